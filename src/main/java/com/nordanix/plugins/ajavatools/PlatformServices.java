package com.nordanix.plugins.ajavatools;

/**
 * The platform's services for the current activity.
 */
public class PlatformServices {
    private final PlatformEnvironment platformEnvironment;

    public PlatformServices(PlatformEnvironment platformEnvironment) {
        this.platformEnvironment = platformEnvironment;
    }
}
