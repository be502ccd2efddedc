/*
 * Declares what the host can ask of the customer-support plug-in: lifecycle calls, user data and
 * extra tags, launching support, the user id, and notification counts, which can be read with
 * getNotificationCount or received through Callbacks.
 */
package com.nordanix.plugins.acustomersupport;

import java.util.Collection;
import java.util.Map;

/**
 * The customer-support plug-in as the host sees it.
 */
public interface CustomerSupport
{
    void destroy();

    void resume();

    void pause();

    Map<String, String> getUserData();

    void setUserData(Map<String, ?> userData);

    void setExtraTags(Collection<String> tags);

    int getNotificationCount();

    void launch();

    void queryNotifications();

    void setUserId(String userId);

    boolean isEnabled();

    /**
     * Implemented by the host.
     */
    interface Callbacks
    {
        void onNotificationReceived(int count);
    }
}
