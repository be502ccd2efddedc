package com.nordanix.plugins.asocial;

/**
 * An achievement's progress, in percent (0 to 100).
 */
public interface Achievement {

	void updateProgress(float progressPercent);

	float getProgress();
}
