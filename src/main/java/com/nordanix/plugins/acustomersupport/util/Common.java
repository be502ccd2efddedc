/*
 * The customer-support plug-in's Common: it inherits every helper and cannot be instantiated.
 */
package com.nordanix.plugins.acustomersupport.util;

public class Common extends com.nordanix.plugins.aads.util.Common
{
    private Common()
    {
    }
}
