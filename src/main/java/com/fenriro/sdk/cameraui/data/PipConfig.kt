/*
 * Parcelable config naming the PiP video and whether to open settings.
 */
package com.fenriro.sdk.cameraui.data

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PipConfig(val video: Uri, val openPipSettings: Boolean = false) : Parcelable
