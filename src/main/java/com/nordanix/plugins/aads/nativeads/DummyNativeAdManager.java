package com.nordanix.plugins.aads.nativeads;

/**
 * Native ads turned off.
 */
public class DummyNativeAdManager implements INativeAdManager {
}
