/*
 * Gives a Func1 that returns its argument unchanged, for callers that need a function but no
 * mapping.
 */
package com.nordanix.plugins.aads.util;

public final class Functions
{
    private Functions()
    {
    }

    public static <T> Func1<T, T> identity()
    {
        return new Func1<T, T>()
        {
            @Override
            public T call(final T val)
            {
                return val;
            }
        };
    }
}
