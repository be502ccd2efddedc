package com.nordanix.plugins.aads;

/**
 * Implemented by the host.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
