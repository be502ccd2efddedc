/*
 * Keeps the seven rule values, in final fields that are each set once. No method of this class
 * reads them, and no argument is checked, so zero or negative values are stored exactly as given.
 */
package com.nordanix.plugins.aads;

/**
 * The rules read from the game's properties. Durations are in seconds.
 */
public class DefaultSuppressionRules implements ISuppressionRules {
    private final int mRequiredSessionCount;
    private final long mLifetimeValueSuppressionThreshold;
    private final long mRequiredCurrentLaunchDuration;
    private final long mRequiredCumulativeSessionDuration;
    private final boolean mTutorialCheckEnabled;
    private final long mInterstitialRefreshAllowance;
    private final long mInterstitialFrequency;

    public DefaultSuppressionRules(int requiredSessionCount, long lifetimeValueSuppressionThreshold,
                                   long requiredCurrentLaunchDuration, long requiredCumulativeSessionDuration,
                                   boolean tutorialCheckEnabled, long interstitialRefreshAllowance,
                                   long interstitialFrequency) {
        mRequiredSessionCount = requiredSessionCount;
        mLifetimeValueSuppressionThreshold = lifetimeValueSuppressionThreshold;
        mRequiredCurrentLaunchDuration = requiredCurrentLaunchDuration;
        mRequiredCumulativeSessionDuration = requiredCumulativeSessionDuration;
        mTutorialCheckEnabled = tutorialCheckEnabled;
        mInterstitialRefreshAllowance = interstitialRefreshAllowance;
        mInterstitialFrequency = interstitialFrequency;
    }
}
