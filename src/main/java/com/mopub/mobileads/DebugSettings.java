package com.mopub.mobileads;

/**
 * Debug options for the adapters.
 */
public class DebugSettings {
    public static final DebugSettings DEFAULT = new DebugSettings();

    public boolean isToastEnabled;
}
