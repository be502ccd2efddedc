package com.nordanix.plugins.ajavatools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the application's version and the settings that the host app puts in its manifest as
 * application meta-data.
 */
public final class AppUtil {
    private static final String SDK_KEY = "com.nordanix.plugins.ajavatools.SDK_KEY";

    private AppUtil() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, Object> getSettingsMap(Context context) {
        Map<String, Object> settings = new HashMap<>();
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            for (String key : metaData.keySet()) {
                settings.put(key, metaData.get(key));
            }
        }
        return settings;
    }

    /**
     * Numeric keys arrive as numbers, so the value is turned into a string. Absent gives null.
     */
    public static String getSdkKey(Context context) {
        Object key = getSettingsMap(context).get(SDK_KEY);
        return key != null ? String.valueOf(key) : null;
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
