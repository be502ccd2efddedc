package com.nordanix.plugins.aads.playhaven;

/**
 * Upsight turned off.
 */
public class DummyPlayhaven implements IPlayhaven {
}
