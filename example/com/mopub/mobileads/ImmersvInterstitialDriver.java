package com.mopub.mobileads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays MoPub's part for ImmersvInterstitial, which nothing in the plug-ins drives: loads and
 * shows it, and records what its listener hears. A failed or dismissed ad is invalidated.
 */
public class ImmersvInterstitialDriver implements CustomEventInterstitial.CustomEventInterstitialListener {
    public final List<String> calls = new ArrayList<>();
    private final ImmersvInterstitial mInterstitial = new ImmersvInterstitial();

    public void load(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mInterstitial.loadInterstitial(activity, this, localExtras, serverExtras);
    }

    public void show() {
        mInterstitial.showInterstitial();
    }

    @Override
    public void onInterstitialLoaded() {
        calls.add("onInterstitialLoaded()");
    }

    @Override
    public void onInterstitialFailed(MoPubErrorCode errorCode) {
        calls.add("onInterstitialFailed(" + errorCode + ")");
        mInterstitial.onInvalidate();
    }

    @Override
    public void onInterstitialDismissed() {
        calls.add("onInterstitialDismissed()");
        mInterstitial.onInvalidate();
    }
}
