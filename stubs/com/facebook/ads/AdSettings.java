// Stand-in for the Audience Network SDK AdSettings; only members the project calls.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> sTestDevices = new LinkedHashSet<>();

    public static synchronized void addTestDevice(String deviceIdHash) {
        sTestDevices.add(deviceIdHash);
    }

    public static synchronized void clearTestDevices() {
        sTestDevices.clear();
    }
}
