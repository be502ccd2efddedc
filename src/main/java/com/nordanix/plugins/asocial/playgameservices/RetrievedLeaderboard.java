package com.nordanix.plugins.asocial.playgameservices;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

/**
 * One loaded leaderboard row: the leaderboard and a player's score on it.
 */
public class RetrievedLeaderboard {

	/** The caller's string id; null for a leaderboard never requested by name. */
	public final String leaderboardId;
	public final String leaderboardDisplayName;
	public final int leaderboardSortOrder;
	public final long leaderboardScore;
	public final long leaderboardRank;
	public final String playerDisplayName;
	public final String playerId;

	public RetrievedLeaderboard(String leaderboardId, Leaderboard lb, LeaderboardScore s) {
		this.leaderboardId = leaderboardId;
		leaderboardDisplayName = lb.getDisplayName();
		leaderboardSortOrder = lb.getScoreOrder();
		leaderboardScore = s.getRawScore();
		leaderboardRank = s.getRank();
		playerDisplayName = s.getScoreHolder().getDisplayName();
		playerId = s.getScoreHolder().getPlayerId();
	}
}
