/*
 * Releases native-backed objects by reflectively calling their public _djinni_private_destroy
 * method, directly through recycle or when a try-with-resources block closes a RecycleGuard.
 */
package com.fenriro.sdk;

import androidx.annotation.Keep;

/**
 * Destroys native Fenriro SDK objects by calling their djinni-generated private destroy method.
 */
@Keep
public final class Recycler {

    public static class RecycleGuard<T> implements AutoCloseable {
        public RecycleGuard(T obj) {
            mObj = obj;
        }

        @Override
        public void close(){
            Recycler.recycle(mObj);
        }

        private T mObj;
    }

    private Recycler() {
    }

    /**
     * Always returns null, so callers can clear a reference in one statement; null input is a
     * no-op, and any reflection failure becomes IllegalArgumentException.
     */
    public static <T> T recycle(T obj) {
        if (obj == null) {
            return null;
        }

        try {
            obj.getClass().getMethod("_djinni_private_destroy").invoke(obj);
        } catch (Exception e) {
            throw new IllegalArgumentException(obj.getClass().getName() + " isn't releasable Fenriro SDK class", e);
        }

        return null;
    }

}
