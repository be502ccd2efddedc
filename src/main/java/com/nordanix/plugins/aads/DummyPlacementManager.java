package com.nordanix.plugins.aads;

/**
 * Placement manager with no ad network.
 */
public class DummyPlacementManager implements IPlacementManager {
}
