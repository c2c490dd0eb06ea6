package com.fenriro.sdk.internal.threads;

import android.util.Log;

import com.fenriro.sdk.internal.BaseWorkThread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SimpleThread extends BaseWorkThread<SimpleThreadHandler> {

    private final static String TAG = SimpleThread.class.getSimpleName();

    private final String mThreadName;

    public SimpleThread(String threadName) {
        super(threadName);
        this.mThreadName = threadName;
    }

    @Override
    public SimpleThreadHandler constructHandler() {
        return new SimpleThreadHandler(this);
    }

    public void handleRunnable(Runnable runnable) {
        runnable.run();
    }

    /**
     * Blocks until the runnable finishes. A failure of the runnable is rethrown to the caller; an
     * interrupt while waiting is logged and the thread's interrupt flag is restored.
     */
    public void runAndWaitForFinish(Runnable runnable) {
        FutureTask<Object> future = new FutureTask<>(runnable, null);
        runAsync(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Log.e(TAG, "runAndWaitForFinish() " + mThreadName + e.getMessage());
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.e(TAG, "runAndWaitForFinish() " + mThreadName + e.getMessage());
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * @param callable The Callable task.
     * @return The result of running the Callable task on this SimpleThread.
     *         If the running of this task on SimpleThread or getting the result is
     *         interrupted or thrown exception, then null value will be returned.
     */
    public <T> T runAndWaitForResult(Callable<T> callable) {
        FutureTask<T> future = new FutureTask<>(callable);
        runAsync(future);
        try {
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "runAndWaitForResult() " + mThreadName + " error: " + e);
        }
        return null;
    }

    public void runAsync(Runnable runnable) {
        // Running inline when already on this thread keeps runAndWaitForFinish and
        // runAndWaitForResult from deadlocking: a posted task could never run while this thread
        // blocks in get().
        if (getId() == Thread.currentThread().getId()) {
            handleRunnable(runnable);
        } else {
            getHandler().sendRunnable(runnable);
        }
    }
}
