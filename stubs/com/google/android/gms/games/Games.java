// Stand-in for the Play Games services SDK Games; only members the project calls. Games.Server is
// the stand-in's own addition: the game server's data, in memory, which the API classes answer
// from, and the seed calls that tests and the example use for data the project never writes.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Requests Requests = new Requests();
    public static final Snapshots Snapshots = new Snapshots();
    public static final Stats Stats = new Stats();
    public static final Players Players = new Players();

    private Games() {
    }

    /**
     * The game server. The API classes read and change its data while holding Server.class.
     */
    public static final class Server {
        public static Player sCurrentPlayer;
        public static final Map<String, Leaderboard> sLeaderboards = new HashMap<>();
        /** Unranked scores, by leaderboard id and time span: "id/span". */
        public static final Map<String, List<LeaderboardScore>> sScores = new HashMap<>();
        public static final Map<String, Achievement> sAchievements = new LinkedHashMap<>();
        public static final Map<String, GameRequest> sRequests = new LinkedHashMap<>();
        public static final Map<OnRequestReceivedListener, GoogleApiClient> sRequestListeners = new HashMap<>();
        /** Saved games by name; the project writes them. */
        public static final Map<String, Snapshot> sSnapshots = new HashMap<>();
        public static PlayerStats sPlayerStats;

        private Server() {
        }

        public static synchronized void reset() {
            sCurrentPlayer = null;
            sLeaderboards.clear();
            sScores.clear();
            sAchievements.clear();
            sRequests.clear();
            sRequestListeners.clear();
            sSnapshots.clear();
            sPlayerStats = null;
            GooglePlayServicesUtil.seedAvailability(ConnectionResult.SUCCESS);
        }

        public static synchronized void seedCurrentPlayer(String playerId, String displayName) {
            sCurrentPlayer = new Player(playerId, displayName);
        }

        public static synchronized void seedLeaderboard(String leaderboardId, String displayName, int scoreOrder) {
            sLeaderboards.put(leaderboardId, new Leaderboard(leaderboardId, displayName, scoreOrder));
        }

        public static synchronized void seedScore(String leaderboardId, int timeSpan, String playerId, String playerName, long rawScore) {
            String key = leaderboardId + "/" + timeSpan;
            if (!sScores.containsKey(key)) {
                sScores.put(key, new ArrayList<LeaderboardScore>());
            }
            sScores.get(key).add(new LeaderboardScore(rawScore, 0, new Player(playerId, playerName)));
        }

        /**
         * Revealed, with no steps made.
         */
        public static synchronized void seedAchievement(String achievementId, int type, int totalSteps) {
            sAchievements.put(achievementId, new Achievement(achievementId, type, totalSteps));
        }

        /**
         * A request to the current player, made now. Connected clients' listeners hear of it.
         */
        public static synchronized void seedInboundRequest(String requestId, int type, String senderId, String senderName, byte[] data, int lifetimeDays) {
            long now = System.currentTimeMillis();
            final GameRequest request = new GameRequest(requestId, type, data, new Player(senderId, senderName), now, now + lifetimeDays * 86400000L);
            sRequests.put(requestId, request);
            for (Map.Entry<OnRequestReceivedListener, GoogleApiClient> entry : sRequestListeners.entrySet()) {
                if (entry.getValue().isConnected()) {
                    final OnRequestReceivedListener listener = entry.getKey();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestReceived(request.freeze());
                        }
                    });
                }
            }
        }

        public static synchronized void seedPlayerStats(PlayerStats stats) {
            sPlayerStats = stats;
        }

        /**
         * What the server answers a client: only a connected one is served.
         */
        public static Status statusFor(GoogleApiClient client) {
            return client.isConnected() ? new Status(GamesStatusCodes.STATUS_OK, "OK")
                    : new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, "client is not connected");
        }
    }
}
