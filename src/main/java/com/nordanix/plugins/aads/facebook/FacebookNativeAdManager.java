package com.nordanix.plugins.aads.facebook;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.nativeads.INativeAdManager;

import java.util.Map;

/**
 * Native ads from Facebook Audience Network. Placements map to placement ids; others use the
 * default id.
 */
public class FacebookNativeAdManager implements INativeAdManager {
    private final AAdsPlatformEnvironment mPlatformEnvironment;
    private final Map<String, String> mPlacementMapping;
    private final String mDefaultAdId;

    public FacebookNativeAdManager(AAdsPlatformEnvironment platformEnvironment,
                                   Map<String, String> placementMapping, String defaultAdId) {
        mPlatformEnvironment = platformEnvironment;
        mPlacementMapping = placementMapping;
        mDefaultAdId = defaultAdId;
    }
}
