/*
 * Robolectric tests for MoPubRewardedVideoAdManager. The test class is also the callbacks
 * listener, logging each event in calls as a short string; the failure is written as "null" on
 * success. setUp clears static state and configures ad unit "unit-1" with the Immersv adapter,
 * placement pl-1 and a 10-coin reward. It then builds a manager mapping "main" to that unit,
 * registers itself and initializes with the kill switch and debug settings. Loads and shows finish
 * on the main looper, so tests idle before asserting.
 */
package com.nordanix.plugins.aads.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.immersv.android.ImmersvSDK;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdapterUtil;
import com.mopub.mobileads.DebugSettings;
import com.mopub.mobileads.ImmersvRewardedVideo;
import com.mopub.mobileads.KillSwitch;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.nordanix.plugins.aads.Reward;
import com.nordanix.plugins.aads.util.Futures;
import com.nordanix.plugins.aads.video.DummyVideoAdsManager;
import com.nordanix.plugins.aads.video.VideoAdsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoPubRewardedVideoAdManagerTest implements VideoAdsManager.Callbacks {
    /**
     * The adapter is named by class name when an ad unit is configured.
     */
    private static final String IMMERSV = ImmersvRewardedVideo.class.getName();
    private final List<String> calls = new ArrayList<>();
    private final KillSwitch killSwitch = new KillSwitch();
    private final DebugSettings debugSettings = new DebugSettings();
    private MoPubRewardedVideoAdManager manager;

    @Before
    public void setUp() throws Exception {
        // The stand-ins keep static state across tests.
        for (String name : new String[] {"sConfigs", "sAdUnits"}) {
            ((Map<?, ?>) field(MoPubRewardedVideoManager.class, name).get(null)).clear();
        }
        // Resets the ready flag so no ad loaded in an earlier test is still ready.
        field(ImmersvSDK.class, "sAdReady").set(null, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImmersvSDK.Init("app-1", null, activity, true, false);
        // A completed future enables the Immersv adapter; loadFailuresReachTheCallbacks swaps in a
        // failed one.
        killSwitch.immersvEnabled = Futures.successful("immersv");
        configure(MoPubReward.success("coins", 10));
        manager = new MoPubRewardedVideoAdManager(() -> activity, Collections.singletonMap("main", "unit-1"), "user-7", "kw");
        manager.addCallbacks(this);
        manager.initialize(killSwitch, debugSettings);
        idle();
    }

    @Test
    public void loadsOnceAndShowsWithTheSeededReward() {
        // The second load comes after the first completed, and it reports success without another
        // idle, so a loaded unit is not fetched again.
        assertFalse(manager.isLoaded("main"));
        manager.load("main");
        idle();
        manager.load("main");
        assertEquals(Arrays.asList("load main null", "load main null"), calls);
        assertTrue(manager.isLoaded("main"));
        calls.clear();
        // One show yields, in order: started, the seeded reward with source "mopub", and then a
        // successful show. After that the placement is no longer loaded.
        manager.show("main");
        idle();
        assertEquals(Arrays.asList("started main", "reward mopub 10 coins", "show main null"), calls);
        assertFalse(manager.isLoaded("main"));
        assertFalse(manager.isLoaded("nope"));
    }

    @Test
    public void loadFailuresReachTheCallbacks() {
        // An unmapped placement fails at once, without the looper.
        manager.load("nope");
        assertEquals("load nope java.lang.IllegalArgumentException: No mapping for nope", calls.get(0));
        // No adapter gives NETWORK_NO_FILL. Immersv without placement_id gives
        // ADAPTER_CONFIGURATION_ERROR. A valid setup with Immersv disabled by a failed future
        // gives INTERNAL_ERROR.
        MoPubRewardedVideoManager.configureAdUnit("unit-1", null, null);
        loadFails("NETWORK_NO_FILL");
        MoPubRewardedVideoManager.configureAdUnit("unit-1", IMMERSV, Collections.emptyMap());
        loadFails("ADAPTER_CONFIGURATION_ERROR");
        configure();
        killSwitch.immersvEnabled = Futures.failed(new IllegalStateException("disabled"));
        loadFails("INTERNAL_ERROR");
    }

    @Test
    public void showSelectsExactlyOneReward() {
        // Both failures are reported synchronously: one for a placement that is not loaded, one
        // for an unmapped placement.
        manager.show("main");
        manager.show("nope");
        assertEquals(Arrays.asList("show main java.lang.IllegalStateException: main is not loaded",
                "show nope java.lang.IllegalArgumentException: No mapping for nope"), calls);
        // With two rewards, a show with no name or with the unknown "hats" fails with "No reward".
        // Naming "gems" selects the 5-gem reward.
        configure(MoPubReward.success("coins", 10), MoPubReward.success("gems", 5));
        manager.load("main");
        idle();
        calls.clear();
        manager.show("main");
        manager.show("main", "hats");
        assertEquals(Collections.nCopies(2, "show main java.lang.Exception: No reward"), calls);
        calls.clear();
        manager.show("main", "gems");
        idle();
        assertEquals(Arrays.asList("started main", "reward mopub 5 gems", "show main null"), calls);
    }

    @Test
    public void removedCallbacksAndDestroyStopDelivery() {
        // Removed callbacks miss the failing load. destroy before idle keeps the pending load of
        // "main" from being delivered, so nothing is logged.
        manager.removeCallbacks(this);
        manager.load("nope");
        manager.addCallbacks(this);
        manager.load("main");
        manager.destroy();
        idle();
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void adaptersReadTheSettingsGivenToInitialize() throws Exception {
        // initialize publishes the settings to AdapterUtil. Clearing sSettings makes the getters
        // fall back to the DEFAULT instances.
        assertSame(killSwitch, AdapterUtil.killSwitchForRewardedVideos());
        assertSame(debugSettings, AdapterUtil.debugSettingsForRewardedVideos());
        field(MoPubRewardedVideoManager.class, "sSettings").set(null, null);
        assertSame(KillSwitch.DEFAULT, AdapterUtil.killSwitchForRewardedVideos());
        assertSame(DebugSettings.DEFAULT, AdapterUtil.debugSettingsForRewardedVideos());
    }

    @Test
    public void dummyManagerFailsEveryRequest() {
        // The dummy fails load and show with "Dummy." and is never loaded. After destroy a load
        // reports nothing, so only two entries are logged.
        DummyVideoAdsManager dummy = new DummyVideoAdsManager();
        dummy.addCallbacks(this);
        dummy.load("x");
        dummy.show("x", "coins");
        assertFalse(dummy.isLoaded("x"));
        dummy.destroy();
        dummy.load("x");
        assertEquals(Arrays.asList("load x java.lang.IllegalStateException: Dummy.",
                "show x java.lang.IllegalStateException: Dummy."), calls);
    }

    /**
     * Each check starts from an empty log and expects exactly one failed load with the given code.
     */
    private void loadFails(String errorCode) {
        calls.clear();
        manager.load("main");
        idle();
        assertEquals(Collections.singletonList("load main java.lang.Exception: Error code=" + errorCode), calls);
    }

    /**
     * With no arguments the unit is configured without rewards.
     */
    private static void configure(MoPubReward... rewards) {
        MoPubRewardedVideoManager.configureAdUnit("unit-1", IMMERSV, Collections.singletonMap("placement_id", "pl-1"), rewards);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onVideoStarted(String source, String placement) {
        calls.add("started " + placement);
    }

    @Override
    public void onVideoRewardReceived(Reward reward) {
        calls.add("reward " + reward.getSource() + " " + reward.getAmount() + " " + reward.getItem());
    }

    /**
     * String concatenation turns a null failure into "null", the success form used in every
     * assertion.
     */
    @Override
    public void onVideoLoadFinished(String source, String placement, Throwable failure) {
        calls.add("load " + placement + " " + failure);
    }

    @Override
    public void onVideoShowFinished(String source, String placement, Throwable failure) {
        calls.add("show " + placement + " " + failure);
    }
}
