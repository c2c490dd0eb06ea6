/*
 * Contract for uploading an audio file with a language and key, then transcribing by the returned
 * location.
 */
package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.File

interface CaptionsLoader {

    suspend fun upload(
        audioSource: File,
        language: CaptionsLanguage,
        key: String,
    ): CaptionsUploadResult

    suspend fun transcribe(location: String): LoadCaptionsResult
}
