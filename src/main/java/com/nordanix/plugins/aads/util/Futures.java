/*
 * Makes Future objects that already hold their outcome: successful stores a value, failed stores a
 * cause, and both build a private Done whose get never blocks.
 */
package com.nordanix.plugins.aads.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Futures that are done when they are made.
 */
public final class Futures
{
    private Futures()
    {
    }

    public static <T> Future<T> successful(final T v)
    {
        return new Done<>(v, null);
    }

    public static <T> Future<T> failed(final Throwable cause)
    {
        return new Done<>(null, cause);
    }

    private static final class Done<T> implements Future<T>
    {
        private final T mValue;
        private final Throwable mCause;

        Done(final T value, final Throwable cause)
        {
            mValue = value;
            mCause = cause;
        }

        @Override
        public boolean cancel(final boolean mayInterruptIfRunning)
        {
            // Nothing is running that could be cancelled, so cancelling always fails and
            // isCancelled stays false.
            return false;
        }

        @Override
        public boolean isCancelled()
        {
            return false;
        }

        @Override
        public boolean isDone()
        {
            return true;
        }

        @Override
        public T get() throws ExecutionException
        {
            // A stored cause wins, so failed(t).get() throws an ExecutionException wrapping t, as
            // a failed task would; otherwise the stored value comes back, which may be null.
            if(mCause != null)
            {
                throw new ExecutionException(mCause);
            }
            return mValue;
        }

        @Override
        public T get(final long timeout, final TimeUnit unit) throws ExecutionException
        {
            // The outcome is already there, so this delegates to get without waiting.
            return get();
        }
    }
}
