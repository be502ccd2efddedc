package com.nordanix.plugins.ajavatools;

/**
 * The environment that outputs no SDK log.
 */
public class NoopEnvironment implements EnvironmentAdapter {
}
