// Stand-in for the AdColony SDK; only members the project calls. Configured zones are "loading"
// until the main looper runs, then "active".
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AdColony {
    private static final Map<String, String> sZoneStatus = new HashMap<>();
    private static boolean sConfigured;
    private static String sCustomId;

    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
        synchronized (AdColony.class) {
            sConfigured = true;
            sZoneStatus.clear();
            for (String zone : zoneIds) {
                sZoneStatus.put(zone, "loading");
            }
        }
        // Each zone turns active on the next main-looper pass, whereas the AdColony SDK keeps a
        // zone loading until its ads have downloaded.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (AdColony.class) {
                    for (String zone : zoneIds) {
                        sZoneStatus.put(zone, "active");
                    }
                }
            }
        });
    }

    public static synchronized void setCustomID(String customId) {
        sCustomId = customId;
    }

    public static synchronized String statusForZone(String zoneId) {
        if (!sConfigured) {
            return "unknown";
        }
        String status = sZoneStatus.get(zoneId);
        return status != null ? status : "invalid";
    }
}
