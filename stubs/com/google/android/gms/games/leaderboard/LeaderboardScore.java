// Stand-in for the Play Games services SDK LeaderboardScore; only members the project calls.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
    private final long mRawScore;
    private final long mRank;
    private final Player mScoreHolder;

    public LeaderboardScore(long rawScore, long rank, Player scoreHolder) {
        mRawScore = rawScore;
        mRank = rank;
        mScoreHolder = scoreHolder;
    }

    public long getRawScore() {
        return mRawScore;
    }

    public long getRank() {
        return mRank;
    }

    public Player getScoreHolder() {
        return mScoreHolder;
    }
}
