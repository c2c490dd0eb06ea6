package com.fenriro.sdk.ve.media

/**
 * Where a video decoder puts its frames: a surface ([DecoderOutputSurface]) or buffers
 * ([DecoderOutputBuffer]).
 */
internal sealed class DecoderOutputConfig
