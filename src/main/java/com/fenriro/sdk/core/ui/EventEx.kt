package com.fenriro.sdk.core.ui

import androidx.lifecycle.MutableLiveData

/**
 * Posts an event with no content (Unit), for signals such as "recording finished".
 */
fun MutableLiveData<Event<Unit>>.postEmptyEvent() = postValue(Event(Unit))

@JvmName("postEmptyEventTo")
fun postEmptyEvent(liveData: MutableLiveData<Event<Unit>>) = liveData.postEmptyEvent()
