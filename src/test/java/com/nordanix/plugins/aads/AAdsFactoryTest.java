/*
 * Robolectric tests for AAdsFactory. Each builder gets a property map made by props(), and the
 * test checks the type of the result or reads its private fields through the reflection helpers at
 * the bottom. The factory is built around a supplier that returns the test activity. Rewards reach
 * mRewardCallback and are logged in mRewards as "source amount item" strings. Offer-wall balances
 * and network start-up futures complete only after idle() drains the main looper.
 */
package com.nordanix.plugins.aads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.immersv.android.ImmersvSDK;

import com.fyber.Fyber;
import com.mopub.mobileads.AdapterUtil;
import com.mopub.mobileads.DebugSettings;
import com.mopub.mobileads.KillSwitch;
import com.nordanix.plugins.aads.facebook.FacebookNativeAdManager;
import com.nordanix.plugins.aads.fyber.DummyOfferWall;
import com.nordanix.plugins.aads.mopub.MoPubGlu;
import com.nordanix.plugins.aads.mopub.MoPubRewardedVideoAdManager;
import com.nordanix.plugins.aads.nativeads.DummyNativeAdManager;
import com.nordanix.plugins.aads.playhaven.DummyPlayhaven;
import com.nordanix.plugins.aads.playhaven.IPlayhaven;
import com.nordanix.plugins.aads.playhaven.PlayhavenImpl;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.Func1;
import com.nordanix.plugins.aads.util.Functions;
import com.nordanix.plugins.aads.video.DummyVideoAdsManager;
import com.playhaven.android.PlayHaven;
import com.tapjoy.Tapjoy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AAdsFactoryTest {
    /**
     * Values take the form "*;D|shop;S": the "*" entry gives the default id and the other entries
     * map one placement each, as nativeAdsUseTheFacebookPlacementMapping shows.
     */
    private static final String FAN_MAPPING = "facebook-audience-network.native-ads.placement-mapping";

    private Activity mActivity;
    private AAdsFactory mFactory;
    private final List<String> mRewards = new ArrayList<>();
    /**
     * Logs each reward as one string so a test can compare the whole history, e.g. "tapjoy 5
     * gems".
     */
    private final ResultCallback<Reward> mRewardCallback =
            r -> mRewards.add(r.getSource() + " " + r.getAmount() + " " + r.getItem());
    /**
     * An empty anonymous class compiles only if IPlayhaven.Callbacks has no abstract methods, so
     * this is a listener that ignores every event.
     */
    private final IPlayhaven.Callbacks mPhCallbacks = new IPlayhaven.Callbacks() {
    };

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The supplier is called on demand, so the factory always sees the activity that setUp
        // assigned.
        mFactory = new AAdsFactory(() -> mActivity);
    }

    @Test
    public void suppressionRulesComeFromPropertiesUnlessKilledOrInDevelopment() throws Exception {
        ISuppressionRules rules = AAdsFactory.createSuppressionRules(
                props("interstitial.suppression-rules.lifetime-value-threshold", "500"), false);
        // Only the lifetime-value threshold is set, to 500, so the other fields keep their
        // defaults: 2 sessions, 60 and 600 for the launch and cumulative durations, tutorial check
        // on, and 120 and 300 for refresh allowance and frequency.
        assertEquals(Arrays.asList(2, 500L, 60L, 600L, true, 120L, 300L), fields(rules, "mRequiredSessionCount",
                "mLifetimeValueSuppressionThreshold", "mRequiredCurrentLaunchDuration", "mRequiredCumulativeSessionDuration",
                "mTutorialCheckEnabled", "mInterstitialRefreshAllowance", "mInterstitialFrequency"));
        // The interstitial kill switch, or a true second argument even with no properties, gives
        // DisabledSuppressionRules instead of real rules.
        assertTrue(AAdsFactory.createSuppressionRules(props("kill-switch.interstitial", "true"), false) instanceof DisabledSuppressionRules);
        assertTrue(AAdsFactory.createSuppressionRules(props(), true) instanceof DisabledSuppressionRules);
        // A non-numeric value throws instead of falling back to the default.
        assertThrows(NumberFormatException.class, () -> AAdsFactory.createSuppressionRules(
                props("interstitial.suppression-rules.frequency", "x"), false));
    }

    @Test
    public void allAdsAreDummiesWhenKilledAndRealPartsWhenConfigured() throws Exception {
        assertIae("platformEnvironment == null", () -> new AAdsFactory(null));
        // With kill-switch.aads true every part becomes a dummy. Offer-wall type "foo", which
        // offerWallRefusesBadSettings shows is refused otherwise, is not even checked.
        AllAds killed = mFactory.createAllAds(props("kill-switch.aads", "true", "offer-wall.type", "foo"), "u",
                mPhCallbacks, mRewardCallback);
        assertTrue(killed.nativeAdManager instanceof DummyNativeAdManager);
        assertTrue(killed.offerWall instanceof DummyOfferWall);
        assertTrue(killed.playhaven instanceof DummyPlayhaven);
        assertTrue(killed.videoAds instanceof DummyVideoAdsManager);
        assertTrue(manager(killed.advertising, "mAdPresenter") instanceof DummyPlacementManager);

        // A full configuration. Each type key selects a real implementation, and each one has the
        // credentials or mapping that its builder requires.
        AllAds all = mFactory.createAllAds(props("offer-wall.type", "tapjoy", "tapjoy.app-id", "A", "tapjoy.secret-key", "S",
                "PLAYHAVEN_TOKEN", "t", "PLAYHAVEN_SECRET", "s",
                "rewarded-video.type", "mopub", "mopub.rewarded-video.placement-mapping", "main;unit-1",
                "mopub.interstitial.enabled", "true", "mopub.interstitial.placement-mapping", "*;U0",
                "interstitial.advertisement.type", "mopub", "interstitial.non-advertisement.type", "upsight",
                "native-ads.type", "facebook-audience-network", FAN_MAPPING, "*;D",
                "DEVELOPMENT_BUILD", "true"), "u", mPhCallbacks, mRewardCallback);
        assertTrue(all.nativeAdManager instanceof FacebookNativeAdManager);
        assertFalse(all.offerWall instanceof DummyOfferWall);
        assertTrue(all.playhaven instanceof PlayhavenImpl);
        assertTrue(all.videoAds instanceof MoPubRewardedVideoAdManager);
        assertTrue(manager(all.advertising, "mAdPresenter") instanceof MoPubGlu);
        // The non-advertisement presenter wraps the very same Upsight instance that AllAds exposes
        // as playhaven.
        assertSame(all.playhaven, manager(all.advertising, "mNonAdPresenter"));
        // This configuration sets DEVELOPMENT_BUILD, and the advertising object ends up with
        // DisabledSuppressionRules.
        assertTrue(field(all.advertising, "mSuppressionRules") instanceof DisabledSuppressionRules);
        // The null check on the reward callback rejects the call even with empty properties.
        assertIae("rewardCallback can't be null.", () -> mFactory.createAllAds(props(), "u", mPhCallbacks, null));
    }

    @Test
    public void tapjoyOfferWallMapsIdsAndPaysTheBalanceOnce() {
        // Mapping "*;c0|gems;c1" sends "gems" to c1 and any other currency, such as "x", to c0.
        IOfferWall wall = mFactory.createOfferWall(props("offer-wall.type", "tapjoy", "tapjoy.app-id", "A",
                "tapjoy.secret-key", "S", "tapjoy.offer-wall.id-mapping", "*;c0|gems;c1"), mRewardCallback, "u");
        wall.launchOfferWall("gems");
        assertEquals("c1", shadowOf(mActivity).getNextStartedActivity().getStringExtra("offerWallId"));
        wall.launchOfferWall("x");
        assertEquals("c0", shadowOf(mActivity).getNextStartedActivity().getStringExtra("offerWallId"));
        // The seeded balance is paid on the first query only. The second query adds nothing, so
        // mRewards holds one entry.
        Tapjoy.seedPoints("gems", 5);
        wall.queryRewards();
        idle();
        wall.queryRewards();
        idle();
        assertEquals(Arrays.asList("tapjoy 5 gems"), mRewards);
    }

    @Test
    public void fyberPadsItsOfferWallsAndKeepsEachWithItsApp() throws Exception {
        // Three apps and tokens but one currency id: the currency list is padded with "hc" to
        // match, giving c1, hc, hc.
        IOfferWall wall = mFactory.createOfferWall(props("offer-wall.type", "fyber", "AADS_FYBER_APPIDS", "a1,a2,a3",
                "AADS_FYBER_SECURITY_TOKENS", "t1,t2,t3", "AADS_FYBER_CURRENCY_IDS", "c1"), mRewardCallback, "u");
        assertEquals(Arrays.asList("c1", "hc", "hc"), field(wall, "mOfferWallIds"));
        // Launching for "hc" starts the wall of a2, the first app whose currency is hc.
        wall.launchOfferWall("hc");
        assertEquals("a2", shadowOf(mActivity).getNextStartedActivity().getStringExtra("appId"));
        Fyber.seedCoins("a2", "hc", 3);
        wall.queryRewards();
        idle();
        assertEquals(Arrays.asList("fyber 3 hc"), mRewards);
    }

    @Test
    public void offerWallRefusesBadSettings() {
        // With no offer-wall.type the factory returns a dummy rather than refusing.
        assertTrue(mFactory.createOfferWall(props(), mRewardCallback, "u") instanceof DummyOfferWall);
        assertIae("Unsupported offer wall type foo.",
                () -> mFactory.createOfferWall(props("offer-wall.type", "foo"), mRewardCallback, "u"));
        // A Tapjoy wall with an app id but no secret key is refused.
        assertIae("TAPJOY_SECRETKEY can't be empty.", () -> mFactory.createOfferWall(
                props("offer-wall.type", "tapjoy", "tapjoy.app-id", "A"), mRewardCallback, "u"));
        // Fyber app ids and security tokens must pair one to one; three ids with two tokens is
        // refused.
        assertIae("appIds.size() != securityTokens.size().", () -> mFactory.createOfferWall(props("offer-wall.type", "fyber",
                "AADS_FYBER_APPIDS", "a1,a2,a3", "AADS_FYBER_SECURITY_TOKENS", "t1,t2"), mRewardCallback, "u"));
    }

    @Test
    public void advertisingRoutesToTheNamedPlacementManager() throws Exception {
        // An identity mapping passes placement names through unchanged as ad ids.
        PlacementManagerData x = new PlacementManagerData(new DummyPlacementManager(), Functions.<String>identity());
        Map<String, PlacementManagerData> managers = Collections.singletonMap("mopub", x);
        // "a, b" is split on the comma and trimmed to "a" and "b". With no non-advertisement type
        // set, that presenter falls back to a dummy manager.
        Advertising ad = mFactory.createAdvertising(props("interstitial.advertisement.type", "mopub",
                "interstitial.advertisement.placements", "a, b"), new DisabledSuppressionRules(), managers);
        assertSame(x, field(ad, "mAdPresenter"));
        assertTrue(manager(ad, "mNonAdPresenter") instanceof DummyPlacementManager);
        assertEquals(Arrays.asList("a", "b"), field(ad, "mAdPlacements"));
        // The type must be a key of the managers map; "foo" is not.
        assertIae("Unknown advertisement type foo", () -> mFactory.createAdvertising(
                props("interstitial.advertisement.type", "foo"), new DisabledSuppressionRules(), managers));
    }

    @Test
    public void upsightIsConfiguredOnlyWithTokenAndSecret() throws Exception {
        // Token and secret end up in PlayHaven's static fields. The project number stays null in
        // this call.
        IPlayhaven upsight = mFactory.createPlayhaven(props("PLAYHAVEN_TOKEN", "t", "PLAYHAVEN_SECRET", "s"), false, mPhCallbacks);
        assertTrue(upsight instanceof PlayhavenImpl);
        assertEquals(Arrays.asList("t", "s", null), fields(PlayHaven.class, "sToken", "sSecret", "sProjectNumber"));
        assertIae("PLAYHAVEN_SECRET can't be empty",
                () -> mFactory.createPlayhaven(props("PLAYHAVEN_TOKEN", "t"), false, mPhCallbacks));
    }

    @Test
    public void rewardedVideosUseMoPubWithTheKillSwitchFromExtras() {
        Map<String, Object> extras = extras();
        // With no type the result is a dummy. With "mopub" it is the MoPub manager, and after idle
        // AdapterUtil hands out the kill switch from these extras.
        assertTrue(mFactory.createVideoAds(props(), extras, "u") instanceof DummyVideoAdsManager);
        assertTrue(mFactory.createVideoAds(props("rewarded-video.type", "mopub"), extras, "u") instanceof MoPubRewardedVideoAdManager);
        idle();
        assertSame(extras.get("kill-switch"), AdapterUtil.killSwitchForRewardedVideos());
        assertIae("Unknown rewarded video type foo",
                () -> mFactory.createVideoAds(props("rewarded-video.type", "foo"), extras, "u"));
    }

    @Test
    public void startUpFuturesOfDisabledNetworksFailAtOnce() {
        // AdColony and Immersv without an app id, and AdMob enabled but killed, all return futures
        // that are already done and fail with "disabled".
        for (Future<?> f : Arrays.asList(mFactory.createAdColony(props(), "u"), mFactory.createImmersv(props()),
                mFactory.createAdMob(props("admob.enabled", "true", "kill-switch.admob", "true")))) {
            assertTrue(f.isDone());
            assertEquals("disabled", assertThrows(ExecutionException.class, f::get).getCause().getMessage());
        }
    }

    @Test
    public void startUpFuturesOfConfiguredNetworksCompleteOnTheUiThread() throws Exception {
        Future<?> adColony = mFactory.createAdColony(props("adcolony.app-id", "app", "adcolony.ad-zones", "z1, z2"), "u");
        // Clears ImmersvSDK's static init flag, so that GetIsInit below shows createImmersv did
        // the initialization.
        setStatic(ImmersvSDK.class, "sIsInit", false);
        Future<?> immersv = mFactory.createImmersv(props("immersv.app-id", "i"));
        // AdColony completes only when the main looper runs, so the future is still pending before
        // idle.
        assertFalse(adColony.isDone());
        idle();
        assertEquals("adcolony", adColony.get());
        // The comma-separated zones "z1, z2" are registered, trimmed; a zone outside the list is
        // not.
        assertTrue(AdapterUtil.isAdColonyAdZoneValid("z1"));
        assertFalse(AdapterUtil.isAdColonyAdZoneValid("z9"));
        assertEquals("immersv", immersv.get());
        assertTrue(ImmersvSDK.GetIsInit());
        // An AdColony app id without ad zones is refused.
        assertIae("adcolony.ad-zones can't be empty.",
                () -> mFactory.createAdColony(props("adcolony.app-id", "app"), "u"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void moPubInterstitialsMapPlacementsToAdUnits() throws Exception {
        Map<String, Object> extras = extras();
        // The extras map is handed to the MoPub manager as is (assertSame on mLocalExtras), so
        // adapters see the same kill switch.
        PlacementManagerData moPub = mFactory.createMoPub(props("mopub.interstitial.enabled", "true",
                "mopub.interstitial.placement-mapping", "*;U0|menu;U1"), extras);
        assertSame(extras, field(field(moPub, "mManager"), "mLocalExtras"));
        Func1<String, String> toAdUnit = (Func1<String, String>) field(moPub, "mPlacementToId");
        // "menu" has its own entry, U1; any other placement, such as "x", falls to the "*" unit
        // U0.
        assertEquals(Arrays.asList("U1", "U0"), Arrays.asList(toAdUnit.call("menu"), toAdUnit.call("x")));
        assertIae("mopub.interstitial.placement-mapping can't be empty.",
                () -> mFactory.createMoPub(props("mopub.interstitial.enabled", "true"), extras));
    }

    @Test
    public void nativeAdsUseTheFacebookPlacementMapping() throws Exception {
        Object manager = mFactory.createNativeAdManager(props("native-ads.type", "facebook-audience-network",
                FAN_MAPPING, "*;D|shop;S"), false);
        // The "*" entry is split off as the default id, and only the named placements stay in the
        // mapping.
        assertEquals(Arrays.asList(Collections.singletonMap("shop", "S"), "D"),
                fields(manager, "mPlacementMapping", "mDefaultAdId"));
        assertIae("Unsupported native ads type x",
                () -> mFactory.createNativeAdManager(props("native-ads.type", "x"), false));
    }

    @Test
    public void killSwitchCoversDottedChildNamesAndOnlyTrueCounts() {
        // Killing "facebook-audience-network" also disables its dotted child
        // "facebook-audience-network.native-ads".
        assertIae("facebook-audience-network.native-ads is disabled.", () -> mFactory.createNativeAdManager(
                props("native-ads.type", "facebook-audience-network", FAN_MAPPING, "*;D",
                        "kill-switch.facebook-audience-network", "true"), false));
        // Only the value "true" kills: "yes" leaves native ads running.
        assertTrue(mFactory.createNativeAdManager(props("native-ads.type", "facebook-audience-network", FAN_MAPPING, "*;D",
                "kill-switch.native-ads", "yes"), false) instanceof FacebookNativeAdManager);
        // kill-switch.mopub likewise disables MoPub rewarded videos.
        assertIae("MoPub rewarded videos are disabled.", () -> mFactory.createVideoAds(
                props("rewarded-video.type", "mopub", "kill-switch.mopub", "true"), extras(), "u"));
    }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException when
     * it reads the missing value.
     */
    private static Map<String, String> props(String... keyValues) {
        Map<String, String> ret = Common.mutmap();
        for (int i = 0; i < keyValues.length; i += 2) {
            ret.put(keyValues[i], keyValues[i + 1]);
        }
        return ret;
    }

    /**
     * Fresh settings objects for each call, so identity checks compare against this map's own
     * entries.
     */
    private static Map<String, Object> extras() {
        Map<String, Object> ret = Common.mutmap();
        ret.put("kill-switch", new KillSwitch());
        ret.put("debug-settings", new DebugSettings());
        return ret;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the exact message, so a changed wording in the factory fails the test.
     */
    private static void assertIae(String message, ThrowingRunnable r) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, r).getMessage());
    }

    /**
     * The own classes keep what they were built from in private fields; a Class reads static ones.
     */
    private static Field declared(Object o, String name) throws Exception {
        // getDeclaredField searches only the class itself, so a field inherited from a superclass
        // throws NoSuchFieldException.
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object field(Object o, String name) throws Exception {
        // For a Class the field is static and is read with a null receiver.
        return declared(o, name).get(o instanceof Class ? null : o);
    }

    /**
     * Values come back in the order of the names, so a test can compare them with one list.
     */
    private static List<Object> fields(Object o, String... names) throws Exception {
        List<Object> ret = new ArrayList<>();
        for (String name : names) {
            ret.add(field(o, name));
        }
        return ret;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        declared(c, name).set(null, value);
    }

    /**
     * Two hops: the presenter field holds wrapper data, and its mManager is the placement manager
     * itself.
     */
    private static Object manager(Advertising advertising, String presenter) throws Exception {
        return field(field(advertising, presenter), "mManager");
    }
}
