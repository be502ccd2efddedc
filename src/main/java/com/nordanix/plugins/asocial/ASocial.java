package com.nordanix.plugins.asocial;

import android.os.Bundle;

/**
 * State shared by the social plug-ins.
 */
public class ASocial
{
    public static final boolean DEBUG = false;

    /**
     * The activity's saved state, read when a plug-in starts.
     */
    public static Bundle mSavedInstanceState;

    public static void SetBundleInstance(final Bundle savedInstanceState)
    {
        mSavedInstanceState = savedInstanceState;
    }
}
