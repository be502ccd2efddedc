// Stand-in for the Play Games services SDK Achievement; only members the project calls.
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mAchievementId;
    private final int mType;
    private final int mTotalSteps;
    int mState = STATE_REVEALED;
    int mCurrentSteps;

    public Achievement(String achievementId, int type, int totalSteps) {
        mAchievementId = achievementId;
        mType = type;
        mTotalSteps = totalSteps;
    }

    Achievement copy() {
        Achievement copy = new Achievement(mAchievementId, mType, mTotalSteps);
        copy.mState = mState;
        copy.mCurrentSteps = mCurrentSteps;
        return copy;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public int getType() {
        return mType;
    }

    public int getState() {
        return mState;
    }

    /**
     * Answers for standard achievements too, whereas the SDK throws IllegalStateException unless
     * the type is TYPE_INCREMENTAL.
     */
    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }
}
