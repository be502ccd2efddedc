package com.nordanix.plugins.ajavatools;

/**
 * Reads the screen size from the current activity on each call; it keeps the environment, not the
 * activity.
 */
public class DisplayInfo {
    private final PlatformEnvironment platformEnvironment;

    public DisplayInfo(PlatformEnvironment platformEnvironment) {
        this.platformEnvironment = platformEnvironment;
    }

    public int getScreenWidth() {
        return platformEnvironment.getActivity().getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return platformEnvironment.getActivity().getResources().getDisplayMetrics().heightPixels;
    }
}
