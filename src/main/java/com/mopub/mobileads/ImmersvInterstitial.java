/*
 * Interstitial adapter that hands MoPub's interstitial requests to the Immersv SDK.
 * loadInterstitial decides whether the network is enabled and stores the context and listener. It
 * then registers an event listener that relays Immersv's ready, error and finished events to
 * MoPub, and starts loading the placement. showInterstitial relies on that stored state, so it
 * must run after a load.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import co.immersv.android.IAdEventListener;
import co.immersv.android.ImmersvSDK;

import com.nordanix.plugins.aads.util.log.YLogger;

import java.util.Map;

public class ImmersvInterstitial extends CustomEventInterstitial {

    private final YLogger mLog = AdapterUtil.getLogger(getClass());

    private boolean mEnabled;
    private boolean mIsDebug;
    private Context mContext;
    private CustomEventInterstitialListener mInterstitialListener;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        // The adapter is enabled only if the kill switch's immersvEnabled future has completed
        // normally and the Immersv SDK reports that it is initialised.
        mEnabled = AdapterUtil.isEnabled(AdapterUtil.killSwitchForInterstitals(localExtras).immersvEnabled) && ImmersvSDK.GetIsInit();
        mIsDebug = AdapterUtil.debugSettingsForInterstitals(localExtras).isToastEnabled;
        mContext = context;
        mInterstitialListener = customEventInterstitialListener;

        if (!mEnabled) {
            mLog.i("PLACEMENT", "DISABLE", "CONFIG", "l", "immersv");
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        String placementId = serverExtras.get("placement_id");
        // TextUtils.isEmpty treats both a missing key (null) and an empty string as a
        // configuration error.
        if (TextUtils.isEmpty(placementId)) {
            mLog.e("PLACEMENT", "LOAD", "ERROR", "l", "immersv", "m", "placement_id is null or empty");
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        ImmersvSDK.Ads.SetAdEventListener(new IAdEventListener() {
            @Override
            public void OnAdReady() {
                mLog.d("PLACEMENT", "LOAD", "OK", "l", "immersv");
                mInterstitialListener.onInterstitialLoaded();
            }

            @Override
            public void OnAdError(String e) {
                mLog.e("PLACEMENT", "LOAD", "ERROR", "l", "immersv", "m", e);
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }

            @Override
            public void OnAdFinished(boolean b) {
                mLog.d("PLACEMENT", "DISMISS", null, "l", "immersv");
                mInterstitialListener.onInterstitialDismissed();
            }
        });
        ImmersvSDK.Ads.LoadAd(placementId);
    }

    @Override
    protected void showInterstitial() {
        // mEnabled is checked too, so an adapter whose load was refused never starts an ad, even
        // if the SDK says one is ready.
        if (!mEnabled || !ImmersvSDK.Ads.GetIsAdReady()) {
            mLog.e("PLACEMENT", "SHOW", "ERROR", "l", "immersv", "m", "Tried to show a Immersv interstitial ad before it finished loading. Please try again.");
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            return;
        }
        AdapterUtil.showDebugMessage(mIsDebug, mContext, "Immersv interstitial");

        // The context given to loadInterstitial must be an Activity, or this cast throws.
        ImmersvSDK.Ads.StartAd((Activity) mContext);
    }

    @Override
    protected void onInvalidate() {
        // no op
    }
}
