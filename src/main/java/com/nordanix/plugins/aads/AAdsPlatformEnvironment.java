package com.nordanix.plugins.aads;

import android.app.Activity;

/**
 * Implemented by the host.
 */
public interface AAdsPlatformEnvironment
{
    Activity getCurrentActivity();
}
