package com.nordanix.plugins.aads;

/**
 * Rules that decide when interstitials are suppressed.
 */
public interface ISuppressionRules {
}
