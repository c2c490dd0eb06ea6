/*
 * Forwards license queries to a native object. The static create and instance methods obtain
 * CppProxy objects from native code, and each instance method passes the stored native handle to a
 * matching native function.
 */
package com.fenriro.sdk.x_license_utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LicenseManager singleton
 */
@Keep
public interface LicenseManager {

    /**
     * Create new LicenseManager instance
     */
    public static @NonNull LicenseManager create(@NonNull String licenseDir) {
        return CppProxy.create(licenseDir);
    }

    /**
     * LicenseManager singleton
     */
    public static @Nullable LicenseManager instance() {
        return CppProxy.instance();
    }

    /**
     * Get license info as json
     */
    public @Nullable String getJson();

    /**
     * Check validity time of license
     */
    public @NonNull LicenseStatus isExpired();

    @Keep
    final class CppProxy implements LicenseManager
    {
        /**
         * Handle to the native object; the constructor rejects zero.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes the native destroy run at most once, even when it is called
            // directly, again from finalize, or from several threads.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            // Frees the native object when the proxy is collected, if it was not destroyed
            // earlier.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native @NonNull LicenseManager create(@NonNull String license_dir);

        public static native @Nullable LicenseManager instance();

        @Override
        public @Nullable String getJson()
        {
            return native_getJson(this.nativeRef);
        }
        private native String native_getJson(long _nativeRef);

        @Override
        public @NonNull LicenseStatus isExpired()
        {
            return native_isExpired(this.nativeRef);
        }
        private native LicenseStatus native_isExpired(long _nativeRef);
    }
}
