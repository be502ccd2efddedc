package com.nordanix.plugins.ajavatools;

import android.app.Activity;

/**
 * Implemented by the host.
 */
public interface PlatformEnvironment {
    Activity getActivity();
}
