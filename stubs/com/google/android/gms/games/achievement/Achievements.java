// Stand-in for the Play Games services SDK Achievements; only members the project calls. Unlocks
// and steps change the server's achievements; a client that is not connected changes nothing.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

public final class Achievements {
    public static final class LoadAchievementsResult implements Result {
        private final Status mStatus;
        private final AchievementBuffer mAchievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            mStatus = status;
            mAchievements = achievements;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public AchievementBuffer getAchievements() {
            return mAchievements;
        }
    }

    /**
     * forceReload is ignored in this stub, whereas Play Games services uses it to bypass locally
     * cached achievement data.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        synchronized (Games.Server.class) {
            Status status = Games.Server.statusFor(client);
            List<Achievement> copies = new ArrayList<>();
            if (status.isSuccess()) {
                for (Achievement achievement : Games.Server.sAchievements.values()) {
                    copies.add(achievement.copy());
                }
            }
            return new PendingResult<>(new LoadAchievementsResult(status, new AchievementBuffer(copies)));
        }
    }

    /**
     * The client is ignored and the intent carries only a fixed action, unlike Play Games
     * services, whose intent opens its achievements screen.
     */
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("stub.games.SHOW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient client, String id) {
        synchronized (Games.Server.class) {
            Achievement achievement = find(client, id);
            if (achievement != null) {
                achievement.mState = Achievement.STATE_UNLOCKED;
            }
        }
    }

    /**
     * Steps never go back nor past the total; reaching the total unlocks.
     */
    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        synchronized (Games.Server.class) {
            Achievement achievement = find(client, id);
            if (achievement != null && achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                achievement.mCurrentSteps = Math.max(achievement.mCurrentSteps, Math.min(numSteps, achievement.getTotalSteps()));
                if (achievement.mCurrentSteps == achievement.getTotalSteps()) {
                    achievement.mState = Achievement.STATE_UNLOCKED;
                }
            }
        }
    }

    private static Achievement find(GoogleApiClient client, String id) {
        return client.isConnected() ? Games.Server.sAchievements.get(id) : null;
    }
}
