/*
 * Rewarded-video adapter that routes MoPub rewarded-video requests to the Immersv SDK. It reports
 * results through MoPubRewardedVideoManager's static callbacks, always naming this class and this
 * instance's id. checkAndInitializeSdk only reads the global kill-switch and debug settings and
 * stores the launcher activity. loadWithSdkInitialized then validates the placement, registers the
 * event listener and starts the load, and showVideo plays the ad on the stored activity. mEnabled,
 * set in the first step, gates both loading and showing.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.immersv.android.IAdEventListener;
import co.immersv.android.ImmersvSDK;

import com.nordanix.plugins.aads.util.log.YLogger;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;
import java.util.UUID;

public class ImmersvRewardedVideo extends CustomEventRewardedVideo {

    private final YLogger mLog = AdapterUtil.getLogger(getClass());
    /**
     * A fresh random UUID per instance serves as the ad network id, so every callback from this
     * adapter is tied to this instance.
     */
    private final String mAdapterId = UUID.randomUUID().toString();

    private boolean mEnabled;
    private boolean mIsDebug;
    private Activity mActivity;

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                            @NonNull Map<String, Object> localExtras,
                                            @NonNull Map<String, String> serverExtras) throws Exception {
        // Unlike the interstitial adapter, this one reads its settings from MoPub's global
        // mediation settings rather than from localExtras.
        mEnabled = AdapterUtil.isEnabled(AdapterUtil.killSwitchForRewardedVideos().immersvEnabled) && ImmersvSDK.GetIsInit();
        mIsDebug = AdapterUtil.debugSettingsForRewardedVideos().isToastEnabled;
        mActivity = launcherActivity;
        // No SDK initialisation is done here, and the method always returns false.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity,
                                          @NonNull Map<String, Object> localExtras,
                                          @NonNull Map<String, String> serverExtras) throws Exception {
        if (!mEnabled) {
            mLog.i("REWARDED_VIDEO", "DISABLE", "CONFIG", "l", "immersv", "adapterId", getAdNetworkId());
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ImmersvRewardedVideo.class, getAdNetworkId(), MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        String placementId = serverExtras.get("placement_id");
        if (TextUtils.isEmpty(placementId)) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ImmersvRewardedVideo.class, getAdNetworkId(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        ImmersvSDK.Ads.SetAdEventListener(new IAdEventListener() {
            @Override
            public void OnAdReady() {
                mLog.d("REWARDED_VIDEO", "LOAD", "OK", "l", "immersv", "adapterId", getAdNetworkId());
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(ImmersvRewardedVideo.class, getAdNetworkId());
            }

            @Override
            public void OnAdError(String e) {
                mLog.e("REWARDED_VIDEO", "LOAD", "ERROR", "l", "immersv", "adapterId", getAdNetworkId(), "e", new Exception(e));
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ImmersvRewardedVideo.class, getAdNetworkId(), MoPubErrorCode.UNSPECIFIED);
            }

            @Override
            public void OnAdFinished(boolean isRewardAdvertisement) {
                // The reward, with an empty label and the fixed amount shown, is reported only for
                // rewarded finishes and always before the close callback.
                if (isRewardAdvertisement) {
                    mLog.d("REWARD", "RECEIVE", null, "l", "immersv", "adapterId", getAdNetworkId());
                    MoPubRewardedVideoManager.onRewardedVideoCompleted(ImmersvRewardedVideo.class, getAdNetworkId(), MoPubReward.success("", -123));
                }
                mLog.d("REWARDED_VIDEO", "DISMISS", null, "l", "immersv", "adapterId", getAdNetworkId());
                // Closed is sent for every finish, rewarded or not.
                MoPubRewardedVideoManager.onRewardedVideoClosed(ImmersvRewardedVideo.class, getAdNetworkId());
            }
        });
        mLog.d("REWARDED_VIDEO", "LOAD", null, "v", serverExtras, "l", "immersv", "adapterId", getAdNetworkId());
        ImmersvSDK.Ads.LoadAd(placementId);
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Stays false until checkAndInitializeSdk has enabled the adapter; after that it mirrors
        // the SDK's own readiness.
        return mEnabled && ImmersvSDK.Ads.GetIsAdReady();
    }

    @Override
    protected void showVideo() {
        if (!hasVideoAvailable()) {
            mLog.w("REWARDED_VIDEO", "SHOW", "ERROR", "l", "immersv", "adapterId", getAdNetworkId());
            // Without a ready ad this reports a playback error instead of starting anything.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(ImmersvRewardedVideo.class, getAdNetworkId(), MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            return;
        }
        AdapterUtil.showDebugMessage(mIsDebug, mActivity, "Immersv rewarded video");
        // MoPub is told that playback started before StartAd is called.
        MoPubRewardedVideoManager.onRewardedVideoStarted(ImmersvRewardedVideo.class, getAdNetworkId());

        ImmersvSDK.Ads.StartAd(mActivity);
    }

    @Override
    protected void onInvalidate() {
        // no op
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return mAdapterId;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }
}
