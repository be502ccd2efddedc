package com.nordanix.plugins.aads;

import com.nordanix.plugins.aads.util.Func1;

/**
 * A placement manager and the function that maps a game placement to the manager's id.
 */
public class PlacementManagerData {
    private final IPlacementManager mManager;
    private final Func1<String, String> mPlacementToId;

    public PlacementManagerData(IPlacementManager manager, Func1<String, String> placementToId) {
        mManager = manager;
        mPlacementToId = placementToId;
    }

    @Override
    public String toString() {
        return mManager.getClass().getSimpleName();
    }
}
