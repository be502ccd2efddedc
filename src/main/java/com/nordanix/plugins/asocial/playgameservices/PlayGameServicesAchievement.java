/*
 * Copies an achievement's id, type, state and steps when built, then keeps the state and steps
 * current itself as updateProgress sends changes through the client, so getProgress answers from
 * those copies without asking the service.
 */
package com.nordanix.plugins.asocial.playgameservices;

import static com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED;
import static com.google.android.gms.games.achievement.Achievement.TYPE_INCREMENTAL;

import com.nordanix.plugins.asocial.Achievement;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * A loaded Play Games achievement. Progress in percent becomes steps for an incremental one and an
 * unlock at 100 for a standard one; progress never goes back.
 */
public class PlayGameServicesAchievement implements Achievement {

	private final GoogleApiClient mApiClient;
	private final String mId;
	private final int mType;
	private final int mTotalSteps;
	private int mState;
	private int mCurrentSteps;

	public PlayGameServicesAchievement(GoogleApiClient apiClient, com.google.android.gms.games.achievement.Achievement achievement) {
		mApiClient = apiClient;
		mId = achievement.getAchievementId();
		mType = achievement.getType();
		mState = achievement.getState();
		mTotalSteps = achievement.getTotalSteps();
		mCurrentSteps = achievement.getCurrentSteps();
	}

	@Override
	public void updateProgress(float progressPercent) {
		if (mState == STATE_UNLOCKED) {
			return;
		}
		if (mType == TYPE_INCREMENTAL) {
			// For 20 total steps, 37.5 percent gives floor(7.5) = 7 steps; results are clamped to
			// 0..20, so 150 percent gives 20 and a negative percent gives 0.
			int steps = Math.max(0, Math.min(mTotalSteps, (int) Math.floor(progressPercent * mTotalSteps / 100f)));
			if (steps > mCurrentSteps) {
				Games.Achievements.setSteps(mApiClient, mId, steps);
				mCurrentSteps = steps;
				// Reaching the total marks it unlocked locally, so later updates return early and
				// getProgress reports 100.
				if (steps == mTotalSteps) {
					mState = STATE_UNLOCKED;
				}
			}
		} else if (progressPercent >= 100f) {
			Games.Achievements.unlock(mApiClient, mId);
			mState = STATE_UNLOCKED;
		}
	}

	@Override
	public float getProgress() {
		if (mState == STATE_UNLOCKED) {
			return 100f;
		}
		if (mType == TYPE_INCREMENTAL) {
			// With 7 of 20 steps this gives 35.
			return 100f * mCurrentSteps / mTotalSteps;
		}
		return 0f;
	}
}
