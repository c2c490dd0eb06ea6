package com.fenriro.sdk.testing;

import android.content.res.AssetManager;
import java.io.IOException;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Android's asset listing, as the SDK reads it: a folder's own entries ("Beauty"). Robolectric's listing of the
 * app's APK names each file below the folder with its sub-path ("Beauty/config.json") instead. (Java: it hides
 * a static method.) Registered for every test in robolectric.properties.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AssetListing extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        return all == null ? null : Arrays.stream(all).map(name -> name.split("/", 2)[0]).distinct().toArray(String[]::new);
    }
}
