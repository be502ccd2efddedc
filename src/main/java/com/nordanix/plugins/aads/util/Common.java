package com.nordanix.plugins.aads.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Small helpers shared by the plug-ins. The plug-ins' own Common classes extend this one.
 */
public class Common
{
    protected Common()
    {
    }

    public static void require(final boolean condition, final String message)
    {
        if(!condition)
        {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * null gives "", anything else String.valueOf.
     */
    public static String str(final Object o)
    {
        return o != null ? String.valueOf(o) : "";
    }

    /**
     * A new, empty map that keeps insertion order.
     */
    public static <K, V> Map<K, V> mutmap()
    {
        return new LinkedHashMap<>();
    }

    public static <K, V> V get(final Map<K, V> m, final K key)
    {
        return m.get(key);
    }

    public static <K, V> V get(final Map<K, V> m, final K key, final V def)
    {
        return or(m.get(key), def);
    }

    public static <T> T or(final T value, final T fallback)
    {
        return value != null ? value : fallback;
    }

    public static <T> T call(final Callable<T> c)
    {
        try
        {
            return c.call();
        }
        catch(final Exception e)
        {
            throw propagate(e);
        }
    }

    /**
     * Never returns: unchecked throwables are rethrown as they are, the others wrapped in a
     * RuntimeException. The return type lets callers write "throw Common.propagate(e)".
     */
    public static RuntimeException propagate(final Throwable t)
    {
        if(t instanceof RuntimeException)
        {
            throw (RuntimeException) t;
        }
        if(t instanceof Error)
        {
            throw (Error) t;
        }
        throw new RuntimeException(t);
    }

    /**
     * Always posts to the main looper, so the call returns before the task runs.
     */
    public static void runOnUIThread(final Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static String stringJoin(final char sep, final Object[] items)
    {
        return stringJoin(sep, Arrays.asList(items));
    }

    public static String stringJoin(final char sep, final Iterable<?> items)
    {
        final StringBuilder sb = new StringBuilder();
        String next = "";
        for(final Object item : items)
        {
            sb.append(next).append(str(item));
            next = String.valueOf(sep);
        }
        return sb.toString();
    }
}
