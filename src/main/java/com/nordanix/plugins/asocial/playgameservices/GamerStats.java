/*
 * Holds one snapshot of the player's stats as eight final public fields, set in a single
 * constructor call and never changed; the host reads them directly.
 */
package com.nordanix.plugins.asocial.playgameservices;

/**
 * The player's stats, as the host gets them.
 */
public class GamerStats {

	public final float averageSessionLength;
	public final float churnProbability;
	public final int daysSinceLastPlayed;
	public final int numberOfPurchases;
	public final int numberOfSessions;
	public final float sessionPercentile;
	public final float spendPercentile;
	public final float spendProbability;

	public GamerStats(float averageSessionLength, float churnProbability, int daysSinceLastPlayed, int numberOfPurchases,
			int numberOfSessions, float sessionPercentile, float spendPercentile, float spendProbability) {
		// Values are stored as passed, with no range check; the parameters follow the same order
		// as the fields.
		this.averageSessionLength = averageSessionLength;
		this.churnProbability = churnProbability;
		this.daysSinceLastPlayed = daysSinceLastPlayed;
		this.numberOfPurchases = numberOfPurchases;
		this.numberOfSessions = numberOfSessions;
		this.sessionPercentile = sessionPercentile;
		this.spendPercentile = spendPercentile;
		this.spendProbability = spendProbability;
	}
}
