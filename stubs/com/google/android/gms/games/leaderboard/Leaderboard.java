// Stand-in for the Play Games services SDK Leaderboard; only members the project calls.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public final class Leaderboard {
    public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;

    private final String mLeaderboardId;
    private final String mDisplayName;
    private final int mScoreOrder;
    private final ArrayList<LeaderboardVariant> mVariants = new ArrayList<>();

    public Leaderboard(String leaderboardId, String displayName, int scoreOrder) {
        mLeaderboardId = leaderboardId;
        mDisplayName = displayName;
        mScoreOrder = scoreOrder;
    }

    /**
     * A copy for a result that covers one time span.
     */
    Leaderboard(Leaderboard leaderboard, int timeSpan) {
        this(leaderboard.mLeaderboardId, leaderboard.mDisplayName, leaderboard.mScoreOrder);
        mVariants.add(new LeaderboardVariant(timeSpan));
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getScoreOrder() {
        return mScoreOrder;
    }

    public ArrayList<LeaderboardVariant> getVariants() {
        return mVariants;
    }
}
