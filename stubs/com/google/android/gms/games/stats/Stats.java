// Stand-in for the Play Games services SDK Stats; only members the project calls. The player's
// stats are the seeded ones, or none.
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public final class Stats {
    public static final class LoadPlayerStatsResult implements Result {
        private final Status mStatus;
        private final PlayerStats mPlayerStats;

        LoadPlayerStatsResult(Status status, PlayerStats playerStats) {
            mStatus = status;
            mPlayerStats = playerStats;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public PlayerStats getPlayerStats() {
            return mPlayerStats;
        }
    }

    /**
     * forceReload is ignored in this stub, whereas Play Games services uses it to bypass cached
     * stats.
     */
    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        synchronized (Games.Server.class) {
            Status status = Games.Server.statusFor(client);
            return new PendingResult<>(new LoadPlayerStatsResult(status, status.isSuccess() ? Games.Server.sPlayerStats : null));
        }
    }
}
