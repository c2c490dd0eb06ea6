/*
 * Lets Java callers reach the log tag as SessionKt.LOG_TAG_SESSION.
 */
@file:JvmName("SessionKt")

package com.fenriro.sdk.core.data

const val LOG_TAG_SESSION = "Session"
