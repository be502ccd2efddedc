package com.nordanix.plugins.aads;

/**
 * No rule applies: nothing is suppressed.
 */
public class DisabledSuppressionRules implements ISuppressionRules {
}
