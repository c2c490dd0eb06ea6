/*
 * The calls an app makes on the camera screen. They cover the preview surface, the event listener,
 * camera options and facing, opening the camera and following the screen's start, stop and
 * release. They also cover recording to a file, screenshots, AR effects with their intensity and
 * text masks, LUT color filters, blur, and picture-in-picture playback with its source, layout,
 * volume and seeking. The effect player used by the editor is also reached through this interface.
 */
package com.fenriro.android.sdk.camera;

import android.net.Uri;
import android.util.Size;
import android.view.SurfaceView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.OnEffectActivatedListener;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;

import java.io.File;

/**
 * The camera SDK: preview, camera control, recording and photos, AR effects and LUTs, and
 * picture-in-picture. CameraSdkManager implements it.
 */
public interface CameraSdk {
    void setPreviewView(SurfaceView surfaceView);

    void releaseSurface();

    void setEventListener(@Nullable CameraEventListener listener);

    void setHardwareClass(HardwareClass hardwareClass);

    void setPreviewSize(Size size);

    void setCameraParams(@NonNull CameraParams config);

    void setShouldOpenCamera(boolean shouldOpenCamera);

    void openCamera();

    void onStart();

    void onStop();

    void release();

    /**
     * CameraFacing.NONE stands for a closed camera and opens nothing.
     */
    void setCameraFacing(@NonNull CameraFacing cameraFacing);

    void setFlash(boolean flashOn);

    /**
     * @param progressValue 0 (no zoom) to 1000 (the maximum)
     */
    void setZoomLevel(int progressValue);

    void setFocusArea(float focusX, float focusY, int viewWidth, int viewHeight, boolean isFullScreen);

    /**
     * recordOptions may be null; otherwise it chooses no microphone, the microphone, or the
     * microphone with the echo canceler.
     */
    void startRecording(@NonNull File dir, @NonNull String fileName, @Nullable RecordOptions recordOptions,
                        float speed, boolean useHevcIfPossible);

    void stopRecording();

    void takeScreenshot();

    boolean canApplyEffects();

    /**
     * Loads an AR effect and reports its activation to the listener, unlike setBackgroundPath,
     * which sets a LUT image.
     */
    void loadEffect(String fullPath, OnEffectActivatedListener listener);

    void unloadEffect();

    void suspendEffect();

    void restoreEffect();

    void setEffectIntensity(float intensity);

    boolean supportsTextOnMask(@NonNull Uri effectUri);

    void loadTextOnMaskEffect(@NonNull Uri arMaskUri, @NonNull String text, @ColorInt int textColor);

    void enableBlur();

    /**
     * A LUT (color filter) image path; null removes the LUT.
     */
    void setBackgroundPath(String path);

    /**
     * LUT intensity, 0 to 1.
     */
    void setIntensity(float intensity);

    /**
     * Picture-in-picture volume.
     */
    void setStrength(float paramValue);

    void setPipSource(@NonNull PictureInPictureSourceParams pipSourceParams);

    void setPipComposition(@NonNull PiPParamsComposition pipComposition);

    void seekToTime(long positionMs);

    @NonNull
    EditorEffectPlayer getEditorEffectPlayer();
}
