package com.nordanix.plugins.aads.nativeads;

/**
 * Native ads.
 */
public interface INativeAdManager {
}
