/*
 * Wraps an SLF4J logger, looked up by class or by name, in a new YLogger on each call.
 */
package com.nordanix.plugins.aads.util.log;

import org.slf4j.LoggerFactory;

public final class YLoggerFactory
{
    private YLoggerFactory()
    {
    }

    public static YLogger getLogger(final Class<?> c)
    {
        return new YLogger(LoggerFactory.getLogger(c));
    }

    public static YLogger getLogger(final String name)
    {
        return new YLogger(LoggerFactory.getLogger(name));
    }
}
