/*
 * An immutable bundle of the five providers. Each public final field is set once in the
 * constructor and is read directly by the host.
 */
package com.nordanix.plugins.aads;

import com.nordanix.plugins.aads.nativeads.INativeAdManager;
import com.nordanix.plugins.aads.playhaven.IPlayhaven;
import com.nordanix.plugins.aads.video.VideoAdsManager;

/**
 * Every ad provider that AAdsFactory.createAllAds built. The host reads the parts.
 */
public class AllAds {
    public final Advertising advertising;
    public final INativeAdManager nativeAdManager;
    public final IOfferWall offerWall;
    public final IPlayhaven playhaven;
    public final VideoAdsManager videoAds;

    /**
     * No argument is checked, so a null provider is stored as given and fails only when the host
     * uses it.
     */
    public AllAds(Advertising advertising, INativeAdManager nativeAdManager, IOfferWall offerWall,
                  IPlayhaven playhaven, VideoAdsManager videoAds) {
        this.advertising = advertising;
        this.nativeAdManager = nativeAdManager;
        this.offerWall = offerWall;
        this.playhaven = playhaven;
        this.videoAds = videoAds;
    }
}
