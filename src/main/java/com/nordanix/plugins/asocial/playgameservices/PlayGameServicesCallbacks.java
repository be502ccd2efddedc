/*
 * Declares the events a host receives about Play Games Services: connecting, failing to connect
 * and disconnecting; achievement and leaderboard score retrieval; a player's score on one
 * leaderboard; new gifts and wishes; cloud loads that succeed, find no data or hit a network
 * error; and gamer stats loads.
 */
package com.nordanix.plugins.asocial.playgameservices;

/**
 * Implemented by the host; PlayGameServicesImpl reports through it.
 */
public interface PlayGameServicesCallbacks {

	void onConnectedToPGS();

	void onConnectionFailedToPGS();

	void onDisconnectedFromPGS();

	void onAchievementsRetrievalComplete();

	void onLeaderboardScoresRetrievalComplete(String leaderboardId, int timeSpan);

	void onLeaderboardScoresRetrievalFailed(int statusCode);

	void onPlayerLeaderboardScoreRetrieved(String leaderboardId, long score);

	void onNewGiftsReceived();

	void onNewWishesReceived();

	void onCloudLoadSuccess(int arg1, int arg2, byte[] data);

	void onCloudLoadNoData(int arg1, int arg2, byte[] data);

	void onCloudLoadNetworkError(int arg1, int arg2, byte[] data);

	void onGamerStatsLoaded(GamerStats stats);

	void onGamerStatsLoadFailed(Exception e);
}
