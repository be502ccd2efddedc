package com.nordanix.plugins.asocial;

import android.app.Activity;

/**
 * Implemented by the host.
 */
public interface ASocialPlatformEnvironment
{
    Activity getCurrentActivity();
}
