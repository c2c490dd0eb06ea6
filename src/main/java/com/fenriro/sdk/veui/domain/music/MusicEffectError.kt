/*
 * Singleton music error kinds under EffectError: track limit, source file, voice recording,
 * recording duration and voice effect failures.
 */
package com.fenriro.sdk.veui.domain.music

import com.fenriro.sdk.veui.domain.EffectError

sealed class MusicEffectError : EffectError() {
    object TrackLimitReachedError : MusicEffectError()
    object SourceFileError : MusicEffectError()
    object VoiceRecordingError : MusicEffectError()
    object InvalidVoiceRecordingDurationError : MusicEffectError()
    object VoiceEffectError : MusicEffectError()
}
