// Stand-in for the MoPub SDK MoPubReward; only members the project calls.
package com.mopub.common;

public final class MoPubReward {
    private final String mLabel;
    private final int mAmount;

    private MoPubReward(String label, int amount) {
        mLabel = label;
        mAmount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }

    // success is the only factory.
    public boolean isSuccessful() {
        return true;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getAmount() {
        return mAmount;
    }
}
