/*
 * Robolectric tests for AJavaToolsFactory. Each test builds a factory from a PlatformEnvironment
 * lambda that counts its calls and returns the Activity made in setUp, and from an exit callback
 * that records whether it ran. The tests check that every getter returns the same non-null object
 * when called again, and that null arguments are rejected before the environment is asked for
 * anything. They also check that the SDK-log flag selects SdkEnvironment and that createAdRequest
 * gives a new object on each call.
 */
package com.nordanix.plugins.ajavatools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJavaToolsFactoryTest {
    private Activity activity;
    private final AtomicBoolean exited = new AtomicBoolean();
    private final AtomicInteger activityCalls = new AtomicInteger();
    /**
     * Reads the activity field at call time, so it returns whatever setUp assigned; the counter
     * lets refusesMissingArgumentsBeforeUsingThem prove the constructor threw before asking for
     * the Activity.
     */
    private final PlatformEnvironment env = () -> {
        activityCalls.incrementAndGet();
        return activity;
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buildsEveryToolOnce() {
        // With false as the flag, getEnvironment is expected to be a NoopEnvironment; the exit
        // lambda sets exited, so the last assertion shows that building the tools never calls it.
        AJavaToolsFactory factory = new AJavaToolsFactory(env, false, () -> exited.set(true));
        Object[] tools = {factory.getPreferences(), factory.getBridge(), factory.getExitController(),
                factory.getServices(), factory.getScreen(), factory.getConfig(), factory.getAdRouter(),
                factory.getEnvironment()};
        // A second round of getter calls in the same order; assertSame index by index shows each
        // tool is built once and then reused.
        Object[] again = {factory.getPreferences(), factory.getBridge(), factory.getExitController(),
                factory.getServices(), factory.getScreen(), factory.getConfig(), factory.getAdRouter(),
                factory.getEnvironment()};
        for (int i = 0; i < tools.length; i++) {
            assertNotNull(tools[i]);
            assertSame(tools[i], again[i]);
        }
        // Screen width and height are expected to equal the Activity's display metrics in pixels.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, factory.getScreen().getScreenWidth());
        assertEquals(metrics.heightPixels, factory.getScreen().getScreenHeight());
        assertTrue(factory.getEnvironment() instanceof NoopEnvironment);
        assertFalse(exited.get());
    }

    @Test
    public void refusesMissingArgumentsBeforeUsingThem() {
        try {
            new AJavaToolsFactory(null, false, () -> { });
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("platformEnvironment == null", e.getMessage());
        }
        try {
            new AJavaToolsFactory(env, false, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("exitApp == null", e.getMessage());
        }
        // Zero calls shows both null checks happen before the environment is consulted.
        assertEquals(0, activityCalls.get());
    }

    @Test
    public void sdkLogGivesTheSdkEnvironment() {
        Bundle metaData = new Bundle();
        // Puts the SDK key into the application metadata through the package manager shadow; the
        // factory is then built with true as the log flag.
        metaData.putString("com.nordanix.plugins.ajavatools.SDK_KEY", "k-123");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        AJavaToolsFactory factory = new AJavaToolsFactory(env, true, () -> { });
        assertTrue(factory.getEnvironment() instanceof SdkEnvironment);
        assertEquals("k-123", AppUtil.getSdkKey(activity));
    }

    @Test
    public void eachResponderGetsItsOwnAdRequest() {
        AJavaToolsFactory factory = new AJavaToolsFactory(env, false, () -> { });
        AdRequest first = factory.createAdRequest(new AdRequest.Listener() { });
        AdRequest second = factory.createAdRequest(new AdRequest.Listener() { });
        assertNotNull(first);
        assertNotSame(first, second);
    }
}
