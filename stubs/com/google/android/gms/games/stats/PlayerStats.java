// Stand-in for the Play Games services SDK PlayerStats; only members the project calls.
package com.google.android.gms.games.stats;

/**
 * Play Games services declares PlayerStats as an interface; this stub is a concrete class whose
 * getters return the constructor's values as given.
 */
public final class PlayerStats {
    private final float mAverageSessionLength;
    private final float mChurnProbability;
    private final int mDaysSinceLastPlayed;
    private final int mNumberOfPurchases;
    private final int mNumberOfSessions;
    private final float mSessionPercentile;
    private final float mSpendPercentile;
    private final float mSpendProbability;

    public PlayerStats(float averageSessionLength, float churnProbability, int daysSinceLastPlayed, int numberOfPurchases,
            int numberOfSessions, float sessionPercentile, float spendPercentile, float spendProbability) {
        mAverageSessionLength = averageSessionLength;
        mChurnProbability = churnProbability;
        mDaysSinceLastPlayed = daysSinceLastPlayed;
        mNumberOfPurchases = numberOfPurchases;
        mNumberOfSessions = numberOfSessions;
        mSessionPercentile = sessionPercentile;
        mSpendPercentile = spendPercentile;
        mSpendProbability = spendProbability;
    }

    public float getAverageSessionLength() {
        return mAverageSessionLength;
    }

    public float getChurnProbability() {
        return mChurnProbability;
    }

    public int getDaysSinceLastPlayed() {
        return mDaysSinceLastPlayed;
    }

    public int getNumberOfPurchases() {
        return mNumberOfPurchases;
    }

    public int getNumberOfSessions() {
        return mNumberOfSessions;
    }

    public float getSessionPercentile() {
        return mSessionPercentile;
    }

    public float getSpendPercentile() {
        return mSpendPercentile;
    }

    public float getSpendProbability() {
        return mSpendProbability;
    }
}
