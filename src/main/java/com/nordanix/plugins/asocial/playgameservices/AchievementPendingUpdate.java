package com.nordanix.plugins.asocial.playgameservices;

/**
 * An achievement update that waits for the achievements to load.
 */
public class AchievementPendingUpdate {

	public final String achievementId;
	public final float progressPercent;

	public AchievementPendingUpdate(String achievementId, float progressPercent) {
		this.achievementId = achievementId;
		this.progressPercent = progressPercent;
	}
}
