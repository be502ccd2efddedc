/*
 * Holds the host's exit task and environment, plus a screen width and height fixed when it is
 * built, unlike DisplayInfo, which reads them on every call.
 */
package com.nordanix.plugins.ajavatools;

/**
 * Leaves the game through the host's exit task.
 */
public class ExitController {
    private final PlatformEnvironment platformEnvironment;
    private final Runnable exitApp;
    private final int screenWidth;
    private final int screenHeight;

    public ExitController(PlatformEnvironment platformEnvironment, Runnable exitApp, int screenWidth, int screenHeight) {
        this.platformEnvironment = platformEnvironment;
        this.exitApp = exitApp;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
}
