/*
 * Adapts one fixed GL texture to the picture-in-picture source contract. Every update returns the
 * same draw data. Every playback, seeking, volume and lifecycle call does nothing, so the
 * texture's owner alone decides what the picture shows.
 */
package com.fenriro.android.sdk.camera;

import android.util.Size;

import com.fenriro.sdk.core.encoding.AudioDataSender;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.pip.PictureInPictureDrawData;
import com.fenriro.sdk.core.pip.PictureInPictureSource;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType;

import java.util.List;

/**
 * The camera picture as a picture-in-picture source: a texture the render thread draws into, with
 * no sound and no timeline of its own.
 */
class TextureInput implements PictureInPictureSource {
    /**
     * Built once in the constructor and never changed. The texture id and size are therefore fixed
     * for this object's life, and a different size needs a new instance.
     */
    private final PictureInPictureDrawData drawData;

    TextureInput(int textureId, Size size) {
        // Uses the identity matrix, so no extra transform is applied, together with the width and
        // height of the given size.
        drawData = new PictureInPictureDrawData(textureId, false, false, BnBGLUtils.getIdentityMatrix(),
                size.getWidth(), size.getHeight());
    }

    @Override
    public PiPParamsSourceType getType() {
        return PiPParamsSourceType.CAMERA;
    }

    @Override
    public void init() {}

    /**
     * Takes no files, because the picture comes from the texture alone.
     */
    @Override
    public void input(List<PictureInPictureSourceParams> files) {}

    @Override
    public boolean isReadyToPlay() {
        // Nothing has to be loaded, so the source counts as ready from construction on.
        return true;
    }

    @Override
    public void prepareToPlay() {}

    @Override
    public void play(AudioDataSender audioDataSender, long timeBaseNs) {}

    @Override
    public PictureInPictureDrawData update(long timestamp) {
        // The timestamp is ignored, and the same draw data is returned for every frame.
        return drawData;
    }

    @Override
    public void onUpdateFinished() {}

    @Override
    public void seekTo(long positionMs) {}

    @Override
    public void setVolume(float volume) {}

    @Override
    public void stop() {}

    @Override
    public void release() {}

    /**
     * No sound: null.
     */
    @Override
    public AudioEncodeSourceParams getAudioEncodeParams() {
        return null;
    }
}
