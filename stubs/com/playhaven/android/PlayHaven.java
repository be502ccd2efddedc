// Stand-in for the PlayHaven (Upsight) SDK PlayHaven; only members the project calls.
package com.playhaven.android;

import android.content.Context;
import android.text.TextUtils;

public class PlayHaven {
    private static String sToken;
    private static String sSecret;
    private static String sProjectNumber;

    public static synchronized void configure(Context context, String token, String secret, String projectNumber) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)) {
            throw new IllegalArgumentException("token and secret are required");
        }
        sToken = token;
        sSecret = secret;
        sProjectNumber = projectNumber;
    }
}
