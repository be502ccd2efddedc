package com.mopub.mobileads;

import java.util.concurrent.Future;

/**
 * Which networks the adapters may use: a network is on when its future completed normally
 * (AdapterUtil.isEnabled). null means off.
 */
public class KillSwitch {
    public static final KillSwitch DEFAULT = new KillSwitch();

    public Future<?> adColonyEnabled;
    public Future<?> adMobEnabled;
    public Future<?> appLovinEnabled;
    public Future<?> facebookAudienceNetworkEnabled;
    public Future<?> facebookAudienceNetworkRewardedVideoEnabled;
    public Future<?> millennialMediaEnabled;
    public Future<?> unityAdsEnabled;
    public Future<?> vungleEnabled;
    public Future<?> immersvEnabled;
}
