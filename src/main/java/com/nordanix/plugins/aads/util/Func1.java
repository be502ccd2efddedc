/*
 * A one-argument function from T to R, invoked through call.
 */
package com.nordanix.plugins.aads.util;

public interface Func1<T, R>
{
    R call(T val);
}
