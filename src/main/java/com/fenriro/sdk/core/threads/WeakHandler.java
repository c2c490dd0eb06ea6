package com.fenriro.sdk.core.threads;

import android.os.Handler;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * A handler on the current thread's Looper that holds its owner weakly, so queued messages do not
 * keep a finished thread alive.
 */
public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> threadRef;

    public WeakHandler(T thread) {
        threadRef = new WeakReference<>(thread);
    }

    @Nullable
    public T getThread() {
        return threadRef.get();
    }

    /**
     * Upper 32 bits of a long, to send it in a Message's two int arguments.
     */
    public static int getLongHighBits(long value) {
        return (int) (value >>> 32);
    }

    public static int getLongLowBits(long value) {
        return (int) value;
    }

    public static int getIntForBoolean(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean getBooleanFromInt(int value) {
        return value == 1;
    }

    public static long getLongFromInts(int high, int low) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }
}
