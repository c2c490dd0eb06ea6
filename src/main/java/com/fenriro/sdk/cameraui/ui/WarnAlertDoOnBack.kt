/*
 * Holds a no-op callback taking no arguments; invoking it does nothing.
 */
package com.fenriro.sdk.cameraui.ui

internal val WarnAlertDoOnBack: () -> Unit = {}
