/*
 * Robolectric tests for the AdapterUtil helpers and for an Immersv interstitial driver. setUp
 * builds an activity, initializes ImmersvSDK, and enables Immersv in the kill switch with an
 * already completed future. It then puts the kill switch and debug settings into the extras map
 * under "kill-switch" and "debug-settings", the keys that AdapterUtil looks up. Work posted to the
 * main looper runs only when a test calls idle(), so each test drains the looper before it checks
 * an asynchronous result.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.immersv.android.ImmersvSDK;
import com.jirbo.adcolony.AdColony;
import com.nordanix.plugins.aads.util.Futures;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdapterUtilTest {
    private final KillSwitch killSwitch = new KillSwitch();
    private final DebugSettings debugSettings = new DebugSettings();
    private final Map<String, Object> extras = new HashMap<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImmersvSDK.Init("app-1", null, activity, true, false);
        // Runs whatever Init posted to the main looper, so no pending SDK work spills into a test.
        idle();
        // isEnabled counts only a completed, successful future as enabled, so this future switches
        // Immersv on for the drivers.
        killSwitch.immersvEnabled = Futures.successful("immersv");
        extras.put("kill-switch", killSwitch);
        extras.put("debug-settings", debugSettings);
    }

    @Test
    public void interstitialSettingsComeFromLocalExtras() {
        assertSame(killSwitch, AdapterUtil.killSwitchForInterstitals(extras));
        assertSame(debugSettings, AdapterUtil.debugSettingsForInterstitals(extras));
        // A map without the keys falls back to the shared DEFAULT instances, not to null.
        assertSame(KillSwitch.DEFAULT, AdapterUtil.killSwitchForInterstitals(Collections.emptyMap()));
        assertSame(DebugSettings.DEFAULT, AdapterUtil.debugSettingsForInterstitals(Collections.emptyMap()));
        // A value of the wrong type under "kill-switch" is not skipped: the lookup casts it and
        // throws ClassCastException.
        try {
            AdapterUtil.killSwitchForInterstitals(Collections.singletonMap("kill-switch", "x"));
            fail();
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void onlyCompletedFuturesEnable() {
        assertTrue(AdapterUtil.isEnabled(Futures.successful("a")));
        assertFalse(AdapterUtil.isEnabled(Futures.failed(new IllegalStateException("disabled"))));
        assertFalse(AdapterUtil.isEnabled(null));
        // A FutureTask that was never run is not done, so it counts as disabled even though it
        // would succeed.
        assertFalse(AdapterUtil.isEnabled(new FutureTask<>(() -> "a")));
    }

    @Test
    public void debugToastOnlyWhenEnabled() {
        // A disabled message must not post a toast, even after the looper is drained.
        AdapterUtil.showDebugMessage(false, activity, "no");
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        AdapterUtil.showDebugMessage(true, activity, "hi");
        idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adColonyZonesAreValidWhileLoadingOrActive() {
        // Zone "z1" is already valid right after configure and stays valid once the looper has
        // run; "z9" was never configured.
        AdColony.configure(activity, "", "app", "z1");
        assertTrue(AdapterUtil.isAdColonyAdZoneValid("z1"));
        idle();
        assertTrue(AdapterUtil.isAdColonyAdZoneValid("z1"));
        assertFalse(AdapterUtil.isAdColonyAdZoneValid("z9"));
    }

    @Test
    public void immersvInterstitialLoadsShowsAndDismisses() {
        ImmersvInterstitialDriver driver = new ImmersvInterstitialDriver();
        driver.load(activity, extras, Collections.singletonMap("placement_id", "pl-2"));
        idle();
        driver.show();
        idle();
        assertEquals(Arrays.asList("onInterstitialLoaded()", "onInterstitialDismissed()"), driver.calls);
        // Here show runs before the looper has delivered the load, so the first recorded call is a
        // NETWORK_INVALID_STATE failure.
        ImmersvInterstitialDriver early = new ImmersvInterstitialDriver();
        early.load(activity, extras, Collections.singletonMap("placement_id", "pl-2"));
        early.show();
        assertEquals("onInterstitialFailed(NETWORK_INVALID_STATE)", early.calls.get(0));
    }

    @Test
    public void immersvInterstitialFailsWhenDisabledOrUnconfigured() {
        ImmersvInterstitialDriver driver = new ImmersvInterstitialDriver();
        // Without local extras the kill switch is KillSwitch.DEFAULT, and the load fails with
        // INTERNAL_ERROR. An empty placement_id fails with ADAPTER_CONFIGURATION_ERROR. Both
        // failures are recorded without an idle.
        driver.load(activity, Collections.emptyMap(), Collections.singletonMap("placement_id", "pl-2"));
        driver.load(activity, extras, Collections.singletonMap("placement_id", ""));
        assertEquals(Arrays.asList("onInterstitialFailed(INTERNAL_ERROR)",
                "onInterstitialFailed(ADAPTER_CONFIGURATION_ERROR)"), driver.calls);
    }

    /**
     * Runs every task currently queued on the main looper, so posted callbacks happen before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
