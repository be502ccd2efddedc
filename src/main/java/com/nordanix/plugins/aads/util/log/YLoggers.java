/*
 * Logging shortcuts over YLogger for a plug-in's version, a caught error and a method entry.
 */
package com.nordanix.plugins.aads.util.log;

import java.util.Arrays;

public final class YLoggers
{
    private YLoggers()
    {
    }

    public static void pluginVersion(final YLogger log, final String plugin, final String version)
    {
        log.i("LIFECYCLE", "VERSION", null, "n", plugin, "v", version);
    }

    public static void error(final YLogger log, final Throwable t, final String category, final String action, final Object... keyValues)
    {
        // Two slots are added for "e" and the throwable, so error(log, t, "AD", "SHOW", "p", "x")
        // logs "AD SHOW ERROR p=x e=" followed by t.
        final Object[] kv = Arrays.copyOf(keyValues, keyValues.length + 2);
        kv[keyValues.length] = "e";
        kv[keyValues.length + 1] = t;
        log.e(category, action, "ERROR", kv);
    }

    /**
     * Logs the calling method's name and its arguments.
     */
    public static void method(final YLogger log, final Object... args)
    {
        // Index 0 is this method itself, so index 1 is the method that called it.
        final String caller = new Throwable().getStackTrace()[1].getMethodName();
        log.d("METHOD", caller, null, "args", Arrays.toString(args));
    }
}
