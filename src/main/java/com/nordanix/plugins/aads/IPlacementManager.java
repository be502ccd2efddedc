package com.nordanix.plugins.aads;

/**
 * Presents interstitials for placements.
 */
public interface IPlacementManager {
}
