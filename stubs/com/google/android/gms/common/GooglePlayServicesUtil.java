// Stand-in for the Play Games services SDK GooglePlayServicesUtil; only members the project calls.
// The device's answer is seeded by tests and the example, and is SUCCESS otherwise.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private static volatile int sAvailability = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return sAvailability;
    }

    /**
     * Stand-in addition: what the installed services answer, a ConnectionResult code.
     */
    public static void seedAvailability(int code) {
        sAvailability = code;
    }
}
