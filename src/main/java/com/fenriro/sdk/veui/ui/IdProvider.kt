package com.fenriro.sdk.veui.ui

/**
 * Gives a new id on each call.
 */
interface IdProvider {
    fun provideId(): Long
}
