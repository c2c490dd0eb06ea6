/*
 * Base ViewModel whose coroutine helpers run in viewModelScope, so their work is cancelled when
 * the ViewModel is cleared.
 */
package com.fenriro.sdk.veui.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class EditorBaseViewModel : ViewModel() {

    /**
     * Returns copies of every range with the same extra-audio volume and all other fields
     * unchanged. An empty input gives an empty list.
     */
    fun applyAdditionalAudioVolume(input: List<VideoRecordRange>, volume: Float): List<VideoRecordRange> =
        input.map { videoRecordRange ->
            videoRecordRange.copy(additionalAudioSourceVolume = volume)
        }.toMutableList()

    /**
     * Runs body on the IO dispatcher. The caller awaits the Deferred for the result.
     */
    fun <T> async(body: suspend CoroutineScope.() -> T): Deferred<T> =
        viewModelScope.async(CoroutineDispatcherProvider.IO, block = body)

    /**
     * With the default empty context, the coroutine uses viewModelScope's own dispatcher.
     */
    fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        body: suspend CoroutineScope.() -> Unit,
    ): Job = viewModelScope.launch(context, block = body)

}
