/*
 * Debounces interest searches. Each non-empty query cancels the pending search, waits taskDelayMs
 * on a background dispatcher, then posts the loader's result to interestsData for observers.
 */
package com.fenriro.sdk.veui.ui.interaction

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.veui.data.InterestLoader
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class InteractionOnVideoViewModel(
    private val interestLoader: InterestLoader,
    private val taskDelayMs: Long,
) : EditorBaseViewModel() {

    internal val interestsData = MutableLiveData<InterestResult>()
    fun getInterestsData() = interestsData

    private var searchInterestsJob: Job? = null

    fun processQuery(query: String?) {
        // Null or empty queries are ignored and leave any pending search running.
        if (query.isNullOrEmpty()) {
            return
        }

        // Cancelling first means only the last query typed within the delay window reaches the
        // loader.
        searchInterestsJob?.cancel()
        searchInterestsJob = viewModelScope.launch(Dispatchers.Default) {
            delay(taskDelayMs)
            val result = interestLoader.loadInterests(query)
            interestsData.postValue(result)
        }
    }
}
