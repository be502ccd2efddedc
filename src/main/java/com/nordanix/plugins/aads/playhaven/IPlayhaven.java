package com.nordanix.plugins.aads.playhaven;

import com.nordanix.plugins.aads.IPlacementManager;

/**
 * Upsight (PlayHaven) placements.
 */
public interface IPlayhaven extends IPlacementManager {
    /**
     * Implemented by the host.
     */
    interface Callbacks {
    }
}
