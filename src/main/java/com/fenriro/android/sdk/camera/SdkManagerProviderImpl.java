/*
 * Keeps at most one CameraSdkManager at a time and builds it lazily from the context and the two
 * providers given at construction. provide and clear are both synchronized on this object, so only
 * one caller at a time can create or tear down the manager.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.AREffectPlayerProvider;
import com.fenriro.sdk.core.pip.PictureInPictureProvider;

public class SdkManagerProviderImpl implements SdkManagerProvider {
    private final Context context;
    private final AREffectPlayerProvider arEffectPlayerProvider;
    private final PictureInPictureProvider pipProvider;
    private CameraSdkManager manager;

    public SdkManagerProviderImpl(@NonNull Context context,
                                  @NonNull AREffectPlayerProvider arEffectPlayerProvider,
                                  @NonNull PictureInPictureProvider pipProvider) {
        this.context = context;
        this.arEffectPlayerProvider = arEffectPlayerProvider;
        this.pipProvider = pipProvider;
    }

    /**
     * Repeated calls return the same manager until clear runs. The first call after that builds a
     * new one.
     */
    @Override
    public synchronized CameraSdkManager provide() {
        if (manager == null) {
            manager = CameraSdkManager.create(context, arEffectPlayerProvider, pipProvider);
        }
        return manager;
    }

    /**
     * The camera effect player goes with the manager, so the next one gets a fresh player.
     */
    @Override
    public synchronized void clear() {
        // When no manager exists, the call changes nothing, so extra calls are harmless. The
        // effect player is cleared only after the manager has been released.
        if (manager != null) {
            manager.release();
            manager = null;
            arEffectPlayerProvider.clearCameraEffectPlayer();
        }
    }
}
