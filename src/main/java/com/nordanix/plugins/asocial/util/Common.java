/*
 * Gives the ads util helpers a name in this package, and allows no instances.
 */
package com.nordanix.plugins.asocial.util;

public class Common extends com.nordanix.plugins.aads.util.Common
{
    private Common()
    {
    }
}
