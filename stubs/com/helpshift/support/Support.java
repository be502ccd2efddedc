// Stand-in for the Helpshift SDK Support; only members the project calls. It plays the support
// desk: unread agent replies per user (seeded) and the count last fetched per user.
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.helpshift.Core;

import java.util.HashMap;
import java.util.Map;

public final class Support implements Core.ApiProvider
{
    public static final class EnableContactUs
    {
        public static final int ALWAYS = 0;
        public static final int NEVER = 1;
        public static final int AFTER_VIEWING_FAQS = 2;
        public static final int AFTER_MARKING_ANSWER_UNHELPFUL = 3;

        private EnableContactUs()
        {
        }
    }

    private static final Support INSTANCE = new Support();
    private static final Map<String, Integer> sUnread = new HashMap<>();
    private static final Map<String, Integer> sFetched = new HashMap<>();
    private static String sUserId = "";

    private Support()
    {
    }

    public static Support getInstance()
    {
        return INSTANCE;
    }

    /**
     * Called by Core.install: the user is anonymous again and no count is cached.
     */
    public static synchronized void startSession()
    {
        sUserId = "";
        sFetched.clear();
    }

    /**
     * This stand-in keeps no breadcrumbs.
     */
    public static void clearBreadCrumbs()
    {
    }

    public static synchronized void setUserIdentifier(final String userId)
    {
        if(Core.isInstalled())
        {
            sUserId = userId != null ? userId : "";
        }
    }

    public static synchronized int getNotificationCount()
    {
        final Integer count = sFetched.get(sUserId);
        return Core.isInstalled() && count != null ? count : 0;
    }

    public static void getNotificationCount(final Handler success, final Handler failure)
    {
        if(!Core.isInstalled())
        {
            if(failure != null)
            {
                failure.sendEmptyMessage(0);
            }
            return;
        }
        final int count;
        synchronized(Support.class)
        {
            final Integer unread = sUnread.get(sUserId);
            count = unread != null ? unread : 0;
            sFetched.put(sUserId, count);
        }
        final Bundle value = new Bundle();
        value.putInt("value", count);
        final Message m = success.obtainMessage();
        m.obj = value;
        success.sendMessage(m);
    }

    public static void showFAQs(final Activity activity, final Map<String, Object> config)
    {
        if(Core.isInstalled())
        {
            activity.startActivity(new Intent("com.helpshift.support.SHOW_FAQS")
                .putExtra("config", new HashMap<>(config)));
        }
    }

    /**
     * Seeding, for tests and the example: the desk's unread replies for a user, which nothing in
     * the project writes.
     */
    public static synchronized void seedUnreadCount(final String userId, final int count)
    {
        if(count < 0)
        {
            throw new IllegalArgumentException("count < 0");
        }
        sUnread.put(userId != null ? userId : "", count);
    }
}
