/*
 * Launches body as a coroutine in the ViewModel's viewModelScope, with the given context added, so
 * it is cancelled when the ViewModel is cleared, and returns its Job.
 */
package com.fenriro.sdk.core.ext

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun ViewModel.launchCoroutine(
    context: CoroutineContext = EmptyCoroutineContext,
    body: suspend CoroutineScope.() -> Unit,
) : Job = viewModelScope.launch(context) {
    body(this)
}
