// Stand-in for the Play Games services SDK Leaderboards; only members the project calls. Scores
// are ranked from the server's data when a call is made; the collection asked for is not kept
// apart.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Play Games services declares Leaderboards and its result types as interfaces; this stub makes
 * them final classes.
 */
public final class Leaderboards {
    public static final class LoadScoresResult implements Result {
        private final Status mStatus;
        private final Leaderboard mLeaderboard;
        private final LeaderboardScoreBuffer mScores;

        LoadScoresResult(Status status, Leaderboard leaderboard, LeaderboardScoreBuffer scores) {
            mStatus = status;
            mLeaderboard = leaderboard;
            mScores = scores;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public Leaderboard getLeaderboard() {
            return mLeaderboard;
        }

        public LeaderboardScoreBuffer getScores() {
            return mScores;
        }
    }

    public static final class LoadPlayerScoreResult implements Result {
        private final Status mStatus;
        private final LeaderboardScore mScore;

        LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            mStatus = status;
            mScore = score;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public LeaderboardScore getScore() {
            return mScore;
        }
    }

    /**
     * forceReload is ignored in this stub, whereas Play Games services uses it to bypass locally
     * cached scores.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        return loadScores(client, leaderboardId, span, maxResults, false);
    }

    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        return loadScores(client, leaderboardId, span, maxResults, true);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        synchronized (Games.Server.class) {
            Status status = status(client, leaderboardId);
            LeaderboardScore own = null;
            if (status.isSuccess()) {
                List<LeaderboardScore> ranked = ranked(leaderboardId, span);
                int index = indexOfCurrentPlayer(ranked);
                own = index < 0 ? null : ranked.get(index);
            }
            return new PendingResult<>(new LoadPlayerScoreResult(status, own));
        }
    }

    /**
     * The client is ignored and the intent carries only a fixed action, unlike Play Games
     * services, whose intent opens its leaderboards screen.
     */
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("stub.games.SHOW_LEADERBOARDS");
    }

    private static PendingResult<LoadScoresResult> loadScores(GoogleApiClient client, String leaderboardId, int span, int maxResults, boolean playerCentered) {
        synchronized (Games.Server.class) {
            Status status = status(client, leaderboardId);
            if (!status.isSuccess()) {
                return new PendingResult<>(new LoadScoresResult(status, null, null));
            }
            List<LeaderboardScore> ranked = ranked(leaderboardId, span);
            int from = 0;
            if (playerCentered) {
                // a window of maxResults rows around the player; none when the player has no score
                int index = indexOfCurrentPlayer(ranked);
                from = index < 0 ? ranked.size() : Math.max(0, Math.min(index - maxResults / 2, ranked.size() - maxResults));
            }
            List<LeaderboardScore> rows = new ArrayList<>(ranked.subList(from, Math.min(ranked.size(), from + maxResults)));
            Leaderboard leaderboard = new Leaderboard(Games.Server.sLeaderboards.get(leaderboardId), span);
            return new PendingResult<>(new LoadScoresResult(status, leaderboard, new LeaderboardScoreBuffer(rows)));
        }
    }

    private static Status status(GoogleApiClient client, String leaderboardId) {
        Status status = Games.Server.statusFor(client);
        if (status.isSuccess() && !Games.Server.sLeaderboards.containsKey(leaderboardId)) {
            return new Status(GamesStatusCodes.STATUS_INTERNAL_ERROR, "unknown leaderboard " + leaderboardId);
        }
        return status;
    }

    /**
     * The span's scores, best first; a score's rank is one more than the number of better ones.
     */
    private static List<LeaderboardScore> ranked(String leaderboardId, int span) {
        final boolean largerIsBetter = Games.Server.sLeaderboards.get(leaderboardId).getScoreOrder() == Leaderboard.SCORE_ORDER_LARGER_IS_BETTER;
        Comparator<LeaderboardScore> better = new Comparator<LeaderboardScore>() {
            @Override
            public int compare(LeaderboardScore a, LeaderboardScore b) {
                return largerIsBetter ? Long.compare(b.getRawScore(), a.getRawScore()) : Long.compare(a.getRawScore(), b.getRawScore());
            }
        };
        List<LeaderboardScore> scores = Games.Server.sScores.get(leaderboardId + "/" + span);
        List<LeaderboardScore> sorted = new ArrayList<>(scores == null ? Collections.<LeaderboardScore>emptyList() : scores);
        Collections.sort(sorted, better);
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (int i = 0; i < sorted.size(); i++) {
            LeaderboardScore score = sorted.get(i);
            long rank = i > 0 && better.compare(sorted.get(i - 1), score) == 0 ? ranked.get(i - 1).getRank() : i + 1;
            ranked.add(new LeaderboardScore(score.getRawScore(), rank, score.getScoreHolder()));
        }
        return ranked;
    }

    private static int indexOfCurrentPlayer(List<LeaderboardScore> ranked) {
        Player player = Games.Server.sCurrentPlayer;
        for (int i = 0; player != null && i < ranked.size(); i++) {
            if (ranked.get(i).getScoreHolder().getPlayerId().equals(player.getPlayerId())) {
                return i;
            }
        }
        return -1;
    }
}
