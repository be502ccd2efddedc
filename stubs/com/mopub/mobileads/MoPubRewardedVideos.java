// Stand-in for the MoPub SDK MoPubRewardedVideos; only members the project calls. The state is
// kept by MoPubRewardedVideoManager.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.util.Set;

public class MoPubRewardedVideos {
    public static void initializeRewardedVideo(Activity activity, MediationSettings... mediationSettings) {
        MoPubRewardedVideoManager.init(activity, mediationSettings);
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.setListener(listener);
    }

    public static void loadRewardedVideo(String adUnitId, MoPubRewardedVideoManager.RequestParameters requestParameters) {
        // The manager ignores requestParameters, whereas the MoPub SDK sends its keywords,
        // location and customer id with the ad request.
        MoPubRewardedVideoManager.load(adUnitId, requestParameters);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return MoPubRewardedVideoManager.hasVideo(adUnitId);
    }

    public static Set<MoPubReward> getAvailableRewards(String adUnitId) {
        return MoPubRewardedVideoManager.availableRewards(adUnitId);
    }

    public static void selectReward(String adUnitId, MoPubReward reward) {
        MoPubRewardedVideoManager.selectReward(adUnitId, reward);
    }

    public static void showRewardedVideo(String adUnitId) {
        MoPubRewardedVideoManager.show(adUnitId);
    }
}
