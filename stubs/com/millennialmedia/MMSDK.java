// Stand-in for the Millennial Media SDK MMSDK; only members the project calls.
package com.millennialmedia;

import android.app.Application;

public class MMSDK {
    private static Application sApplication;

    public static synchronized void initialize(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application is null");
        }
        sApplication = application;
    }
}
