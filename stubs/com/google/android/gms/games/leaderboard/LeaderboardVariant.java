// Stand-in for the Play Games services SDK LeaderboardVariant; only members the project calls.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
    private final int mTimeSpan;

    LeaderboardVariant(int timeSpan) {
        mTimeSpan = timeSpan;
    }

    public int getTimeSpan() {
        return mTimeSpan;
    }
}
