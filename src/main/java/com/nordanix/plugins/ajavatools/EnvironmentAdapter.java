package com.nordanix.plugins.ajavatools;

/**
 * The environment the tools run in: with or without the SDK's log.
 */
public interface EnvironmentAdapter {
}
