/*
 * Formats a category, an action, an optional result and key-value pairs into one space-separated
 * line, and sends it to a wrapped SLF4J logger at debug, info, warn or error level.
 */
package com.nordanix.plugins.aads.util.log;

import org.slf4j.Logger;

/**
 * Logs structured lines: "CATEGORY ACTION [RESULT] k=v ...".
 */
public class YLogger
{
    private final Logger mLogger;

    YLogger(final Logger logger)
    {
        mLogger = logger;
    }

    public void d(final String category, final String action, final String result, final Object... keyValues)
    {
        // The level is checked first so the line is built only when debug output is on; w and e
        // build it every time.
        if(mLogger.isDebugEnabled())
        {
            mLogger.debug(format(category, action, result, keyValues));
        }
    }

    public void i(final String category, final String action, final String result, final Object... keyValues)
    {
        if(mLogger.isInfoEnabled())
        {
            mLogger.info(format(category, action, result, keyValues));
        }
    }

    public void w(final String category, final String action, final String result, final Object... keyValues)
    {
        mLogger.warn(format(category, action, result, keyValues));
    }

    public void e(final String category, final String action, final String result, final Object... keyValues)
    {
        mLogger.error(format(category, action, result, keyValues));
    }

    private static String format(final String category, final String action, final String result, final Object[] keyValues)
    {
        final StringBuilder sb = new StringBuilder().append(category).append(' ').append(action);
        if(result != null)
        {
            sb.append(' ').append(result);
        }
        // Arguments are read as key, value pairs; with an odd count the last key has no partner
        // and is dropped, so format("AD", "LOAD", "OK", "p", "x", "y") gives "AD LOAD OK p=x".
        for(int i = 0; i + 1 < keyValues.length; i += 2)
        {
            sb.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        return sb.toString();
    }
}
