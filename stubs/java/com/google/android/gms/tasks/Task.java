// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), which
// cannot be had for this build. NOT the real SDK: only what the app calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * An already finished task: either a result or an exception. Listeners run on the main looper.
 */
public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    private Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * The result; throws a RuntimeException wrapping the failure when the task failed.
     */
    public TResult getResult() {
        // The SDK throws RuntimeExecutionException here; catching that exact type misses this
        // RuntimeException.
        if (mException != null)
            throw new RuntimeException(mException);
        return mResult;
    }

    /**
     * The result; throws the failure itself when it is an exceptionType, else as getResult().
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(mException))
            throw exceptionType.cast(mException);
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
