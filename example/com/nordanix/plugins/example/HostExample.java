package com.nordanix.plugins.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.helpshift.support.Support;
import com.nordanix.plugins.acustomersupport.CustomerSupport;
import com.nordanix.plugins.acustomersupport.Helpshift;
import com.nordanix.plugins.ajavatools.AJavaToolsFactory;
import com.nordanix.plugins.ajavatools.PlatformEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game engine's part: implements the plug-ins' environments and callbacks by printing
 * what they are handed, creates each plug-in's entry class and runs a job or two.
 * Run with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    private Activity mActivity;

    @Test
    public void run() throws Exception
    {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        customerSupport();
        javaTools();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(final String line)
    {
        System.out.println(line);
    }

    private void customerSupport()
    {
        print("== Customer support");
        // The desk's data, which the game never writes.
        Support.seedUnreadCount("player-1", 2);
        final CustomerSupport.Callbacks callbacks = count -> print("onNotificationReceived(" + count + ")");
        final SharedPreferences prefs = mActivity.getSharedPreferences("game", Context.MODE_PRIVATE);
        prefs.edit().putLong("lifetime-value-cents", 5999).commit();
        final Helpshift support = new Helpshift(() -> mActivity, callbacks, Arrays.asList("vip"), prefs,
            System.currentTimeMillis() / 1000, "", false, "after_view");
        support.init("api-key", "desk.example.com", "app_1", "player-1", false, null);
        idle();
        print("notification count: " + support.getNotificationCount());
        support.setUserData(Collections.singletonMap("level", 12));
        support.launch();
        idle();
        final Intent faq = shadowOf(mActivity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        final Map<String, Object> config = (Map<String, Object>) faq.getSerializableExtra("config");
        @SuppressWarnings("unchecked")
        final Map<String, Object> metadata = (Map<String, Object>) config.get("hs-custom-metadata");
        print(faq.getAction() + " enableContactUs=" + config.get("enableContactUs")
            + " requireEmail=" + config.get("requireEmail"));
        print("  metadata level=" + metadata.get("level") + " lifetimeValue=" + metadata.get("lifetimeValue")
            + " versionCode=" + metadata.get("versionCode"));
        print("  tags " + Arrays.toString((String[]) metadata.get("hs-tags")));
    }

    private void javaTools()
    {
        print("== Java tools");
        final PlatformEnvironment environment = () -> mActivity;
        final AJavaToolsFactory tools = new AJavaToolsFactory(environment, false, () -> print("exitApp()"));
        print("screen " + tools.getScreen().getScreenWidth() + "x" + tools.getScreen().getScreenHeight()
            + " environment " + tools.getEnvironment().getClass().getSimpleName());
    }
}
