package com.nordanix.plugins.aads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.immersv.android.ISDKInitCallbacks;
import co.immersv.android.ImmersvSDK;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.nordanix.plugins.aads.facebook.FacebookNativeAdManager;
import com.nordanix.plugins.aads.fyber.DummyOfferWall;
import com.nordanix.plugins.aads.fyber.Fyber;
import com.nordanix.plugins.aads.mopub.MoPubGlu;
import com.nordanix.plugins.aads.mopub.MoPubRewardedVideoAdManager;
import com.nordanix.plugins.aads.nativeads.DummyNativeAdManager;
import com.nordanix.plugins.aads.nativeads.INativeAdManager;
import com.nordanix.plugins.aads.playhaven.DummyPlayhaven;
import com.nordanix.plugins.aads.playhaven.IPlayhaven;
import com.nordanix.plugins.aads.playhaven.PlayhavenImpl;
import com.nordanix.plugins.aads.tapjoy.TapjoyGlu;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.Func1;
import com.nordanix.plugins.aads.util.Functions;
import com.nordanix.plugins.aads.util.Futures;
import com.nordanix.plugins.aads.util.StringUtils;
import com.nordanix.plugins.aads.util.log.YLogger;
import com.nordanix.plugins.aads.util.log.YLoggerFactory;
import com.nordanix.plugins.aads.util.log.YLoggers;
import com.nordanix.plugins.aads.video.DummyVideoAdsManager;
import com.nordanix.plugins.aads.video.VideoAdsManager;
import com.jirbo.adcolony.AdColony;
import com.millennialmedia.MMSDK;
import com.mopub.mobileads.DebugSettings;
import com.mopub.mobileads.KillSwitch;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Class implementing complex init logic. This is where you should put all code that decides which 3rd party ads
 * library to init and which one to use when actually displaying the ads.
 */
public class AAdsFactory {
    /**
     * Name used to store shared preferences data.
     */
    private static final String GLU_SHARED_PREFS = "glushared";

    /**
     * Logger.
     */
    private final YLogger mLog;

    /**
     * Current context.
     */
    private final Context mContext;

    /**
     * Access to platform-specific components.
     */
    private final AAdsPlatformEnvironment mPlatformEnvironment;

    /**
     * Create new instance.
     * @param platformEnvironment Access to platform-specific components.
     */
    public AAdsFactory(AAdsPlatformEnvironment platformEnvironment) {
        mLog = YLoggerFactory.getLogger(this.getClass());
        // Checked before the environment is dereferenced below, so a null argument fails through
        // Common.require instead of with a NullPointerException.
        Common.require(platformEnvironment != null, "platformEnvironment == null");
        YLoggers.pluginVersion(mLog, "AAds", "3.1.9");
        mPlatformEnvironment = platformEnvironment;
        // A current activity must exist at construction. Only its application context is kept, so
        // the factory is not tied to that one activity's lifetime.
        mContext = mPlatformEnvironment.getCurrentActivity().getApplicationContext();
    }

    /**
     * Create suppression rules based on supplied map of properties.
     * @param properties Map of key-value pairs.
     * @param isDevelopmentBuild If true then all rules are disabled. Used during development.
     * @return Suppression rules object.
     */
    @NonNull
    public static ISuppressionRules createSuppressionRules(
            @NonNull final Map<String, String> properties,
            boolean isDevelopmentBuild) {
        ISuppressionRules rules;
        // This checks both kill-switch.interstitial.suppression-rules and the parent
        // kill-switch.interstitial, so either one, or a development build, turns off all
        // suppression.
        if (isKilled(properties, "interstitial.suppression-rules") || isDevelopmentBuild) {
            rules = new DisabledSuppressionRules();
        }
        else {
            // Each setting falls back to its default when absent or blank. Text that is present
            // but not numeric makes parseInt or parseLong throw NumberFormatException, which fails
            // the whole call.
            int requiredSessionCount = Integer.parseInt(getProperty(properties, "interstitial.suppression-rules.required-session-count", "2"));
            long requiredCurrentLaunchDuration = Long.parseLong(getProperty(properties, "interstitial.suppression-rules.required-current-launch-duration", "60"));
            long requiredCumulativeSessionDuration = Long.parseLong(getProperty(properties, "interstitial.suppression-rules.required-cumulative-session-duration", "600"));
            long lifetimeValueSuppressionThreshold = Long.parseLong(getProperty(properties, "interstitial.suppression-rules.lifetime-value-threshold", "0"));
            // parseBoolean gives true only for "true" in any letter case, so a typo such as "yes"
            // turns the tutorial check off rather than keeping the default.
            boolean tutorialCheckEnabled = Boolean.parseBoolean(getProperty(properties, "interstitial.suppression-rules.tutorial-check-enabled", "true"));
            long interstitialRefreshAllowance = Long.parseLong(getProperty(properties, "interstitial.suppression-rules.refresh-allowance", "120"));
            long interstitialFrequency = Long.parseLong(getProperty(properties, "interstitial.suppression-rules.frequency", "300"));

            // The constructor's argument order differs from the order the values are read above:
            // the lifetime threshold comes second, before the two durations.
            rules = new DefaultSuppressionRules(requiredSessionCount, lifetimeValueSuppressionThreshold, requiredCurrentLaunchDuration, requiredCumulativeSessionDuration,
                    tutorialCheckEnabled, interstitialRefreshAllowance, interstitialFrequency);
        }
        return rules;
    }

    /**
     * Create all ad providers.
     * @param properties Dictionary with key-value pairs
     * @param userId (Optional) user identifier
     * @param phCallbacks Callbacks for Upsight placement.
     * @param rewardCallback Callback for rewared videos and offer walls.
     * @return All ads object.
     */
    @NonNull
    public AllAds createAllAds(
            @NonNull final Map<String, String> properties,
            @Nullable final String userId,
            @NonNull final IPlayhaven.Callbacks phCallbacks,
            @NonNull final ResultCallback<Reward> rewardCallback) {
        // The development flag decides whether suppression rules are disabled before the full
        // overload builds the providers.
        boolean isDevelopmentBuild = isDevelopmentBuild(properties);
        ISuppressionRules suppressionRules = createSuppressionRules(properties, isDevelopmentBuild);
        return createAllAds(properties, userId, suppressionRules, phCallbacks, rewardCallback);
    }

    /**
     * Create all ad providers.
     * @param properties Dictionary with key-value pairs
     * @param userId (Optional) user identifier
     * @param suppressionRules Rules for suppressing interstitials.
     * @param phCallbacks Callbacks for Upsight placement.
     * @param rewardCallback Callback for rewared videos and offer walls.
     * @return All ads object.
     */
    @NonNull
    public AllAds createAllAds(
            @NonNull final Map<String, String> properties,
            @Nullable final String userId,
            @NonNull final ISuppressionRules suppressionRules,
            @NonNull final IPlayhaven.Callbacks phCallbacks,
            @NonNull final ResultCallback<Reward> rewardCallback) {
        // All four preconditions are checked before any provider is touched, so a bad argument
        // leaves no SDK half-initialized.
        Common.require(suppressionRules != null, "suppressionRules can't be null.");
        Common.require(properties != null, "properties can't be null.");
        Common.require(phCallbacks != null, "phCallbacks can't be null.");
        Common.require(rewardCallback != null, "rewardCallback can't be null.");

        AllAds ret;
        // kill-switch.aads is the top-level switch for the whole plugin. With it set, the empty
        // property map makes both interstitial types absent, so createAdvertising picks its dummy
        // presenters and never looks up the empty manager map.
        if (isKilled(properties, "aads")) {
            Advertising advertising = createAdvertising(Collections.<String, String>emptyMap(), new DisabledSuppressionRules(), Collections.<String, PlacementManagerData>emptyMap());
            ret = new AllAds(advertising, new DummyNativeAdManager(), new DummyOfferWall(), new DummyPlayhaven(), new DummyVideoAdsManager());
        }
        else {
            final boolean isDevelopmentBuild = isDevelopmentBuild(properties);
            // Upsight is created first because the same object is registered below as the
            // "upsight" placement manager and is also returned as the Playhaven member of AllAds.
            final IPlayhaven upsight = createPlayhaven(properties, false, phCallbacks);
            // Each field receives the init future of one network. A disabled network stores a
            // future that has already failed, so consumers can tell enabled networks from disabled
            // ones by whether the future succeeds.
            final KillSwitch killSwitch = new KillSwitch();
            killSwitch.adColonyEnabled = createAdColony(properties, userId);
            killSwitch.adMobEnabled = createAdMob(properties);
            killSwitch.appLovinEnabled = createAppLovin(properties);
            killSwitch.facebookAudienceNetworkEnabled = createFacebookAudienceNetworkInterstitial(properties, isDevelopmentBuild);
            killSwitch.facebookAudienceNetworkRewardedVideoEnabled = createFacebookAudienceNetworkRewardedVideo(properties, isDevelopmentBuild);
            killSwitch.millennialMediaEnabled = createMillennialMedia(properties);
            killSwitch.unityAdsEnabled = createUnityAds(properties);
            killSwitch.vungleEnabled = createVungle(properties);
            killSwitch.immersvEnabled = createImmersv(properties);
            DebugSettings debugSettings = new DebugSettings();
            // Unless debug.toast.enabled is set, the debug toast follows DEVELOPMENT_BUILD.
            debugSettings.isToastEnabled = shouldShowDebugToast(properties);

            // The key strings here must match the ones createVideoAds reads back with casts. A
            // renamed key there would yield a missing or mistyped entry.
            Map<String, Object> extras = Common.mutmap();
            extras.put("kill-switch", killSwitch);
            extras.put("debug-settings", debugSettings);
            // Rewarded video has to come after every killSwitch field is assigned, because it is
            // initialized with that KillSwitch object.
            final VideoAdsManager rewardedVideoAds = createVideoAds(properties, extras, userId);

            final PlacementManagerData moPub = createMoPub(properties, extras);
            final IOfferWall offerWall = createOfferWall(properties, rewardCallback, userId);

            // The keys of this map are the only values accepted for
            // interstitial.advertisement.type and interstitial.non-advertisement.type. Any other
            // value makes createAdvertising fail its require.
            final Map<String, PlacementManagerData> placementManagers = Common.mutmap();
            // The identity function passes placement names to Upsight unchanged, whereas MoPub
            // translates them to ad unit ids.
            placementManagers.put("upsight", new PlacementManagerData(upsight, Functions.<String>identity()));
            placementManagers.put("mopub", moPub);

            final Advertising advertising = createAdvertising(properties, suppressionRules, placementManagers);
            // Native ads are always built in non-test mode from this path.
            final INativeAdManager nativeAdManager = createNativeAdManager(properties, false);
            ret = new AllAds(advertising, nativeAdManager, offerWall, upsight, rewardedVideoAds);
        }

        return ret;
    }

    /**
     * Selects the offer wall from offer-wall.type. A killed or empty type gives a DummyOfferWall,
     * "tapjoy" or "fyber" builds a real one, and any other value throws. The provider-specific
     * switches are checked inside the OrDie methods, which throw instead of falling back. For
     * example, with kill-switch.tapjoy=true and type "tapjoy", the name "tapjoy.offer-wall" is
     * killed through its parent and the call throws "Tapjoy is disabled.".
     */
    @NonNull
    public IOfferWall createOfferWall(
            @NonNull final Map<String, String> properties,
            @NonNull ResultCallback<Reward> rewardCallback,
            @Nullable String userId) {
        IOfferWall ret;
        // Fyber is always built here with its development flag false.
        final String offerWall = getProperty(properties, "offer-wall.type");
        if (isKilled(properties, "offer-wall") || TextUtils.isEmpty(offerWall)) {
            ret = new DummyOfferWall();
        }
        else if (TextUtils.equals(offerWall, "tapjoy")) {
            ret = createTapjoyOfferWallOrDie(properties, userId, rewardCallback);
        }
        else if (TextUtils.equals(offerWall, "fyber")) {
            ret = createFyberOfferWallOrDie(properties, false, userId, rewardCallback);
        }
        else {
            throw new IllegalArgumentException(String.format("Unsupported offer wall type %s.", offerWall));
        }
        return ret;
    }

    /**
     * Resolves the two interstitial presenters by name from placementManagers. An absent type
     * property selects a shared dummy manager, while a type that is present but not registered
     * fails the require. For example, interstitial.advertisement.type=mopub selects the MoPub
     * entry built in createAllAds. The resulting Advertising is initialized before it is returned.
     */
    @NonNull
    public Advertising createAdvertising(
            @NonNull final Map<String, String> properties,
            @NonNull final ISuppressionRules suppressionRules,
            @NonNull final Map<String, PlacementManagerData> placementManagers) {
        final String nonAdPresenterProp = getProperty(properties, "interstitial.non-advertisement.type");
        final String adPresenterProp = getProperty(properties, "interstitial.advertisement.type");
        PlacementManagerData dummyPmd = new PlacementManagerData(new DummyPlacementManager(), Functions.<String>identity());
        final Collection<String> adPlacements = getListProperty(properties, "interstitial.advertisement.placements");
        // Only a null property, meaning absent or blank, falls back to the dummy. A non-null name
        // that is missing from the map yields null here, which the requires below reject.
        PlacementManagerData nonAdInterstitialPresenter = nonAdPresenterProp != null ? placementManagers.get(nonAdPresenterProp) : dummyPmd;
        PlacementManagerData adInterstitialPresenter = adPresenterProp != null ? placementManagers.get(adPresenterProp) : dummyPmd;
        Common.require(nonAdInterstitialPresenter != null, String.format("Unknown non-advertisement type %s", nonAdPresenterProp));
        Common.require(adInterstitialPresenter != null, String.format("Unknown advertisement type %s", adPresenterProp));
        // Interstitial state is persisted in a private preferences file whose name is fixed by
        // GLU_SHARED_PREFS. Changing that name would lose previously stored data.
        final SharedPreferences prefs = mContext.getSharedPreferences(GLU_SHARED_PREFS, Context.MODE_PRIVATE);
        Advertising ret = new Advertising(mContext, prefs, nonAdInterstitialPresenter, adInterstitialPresenter, adPlacements, suppressionRules);
        ret.initialize();
        return ret;
    }

    /**
     * Fyber needs parallel lists indexed by app: app ids and security tokens must be non-empty and
     * of equal length, and currency names and offer wall ids are fitted to that length. For
     * example, two app ids, one currency name and no offer wall ids give currency names [name,
     * null] and two copies of the default id.
     */
    @NonNull
    public IOfferWall createFyberOfferWallOrDie(@NonNull final Map<String, String> properties,
                                                boolean isDevelopmentBuild,
                                                @Nullable final String userId,
                                                @NonNull final ResultCallback<Reward> callbacks) {
        final List<String> appIds = getListProperty(properties, "AADS_FYBER_APPIDS");
        final List<String> securityTokens = getListProperty(properties, "AADS_FYBER_SECURITY_TOKENS");
        final List<String> configuredCurrencyNames = getListProperty(properties, "AADS_FYBER_CURRENCY_NAMES");
        final List<String> configuredOfferWallIds = getListProperty(properties, "AADS_FYBER_CURRENCY_IDS");
        final List<String> pubArgs = getListProperty(properties, "AADS_FYBER_OFFERWALL_PUB_ARGUMENTS");

        // These checks run after parsing but before Fyber is constructed, so a failure leaves
        // nothing initialized.
        Common.require(!isKilled(properties, "fyber.offer-wall"), "Fyber is disabled.");
        Common.require(!appIds.isEmpty(), "AADS_FYBER_APPIDS can't be empty.");
        Common.require(!securityTokens.isEmpty(), "AADS_FYBER_SECURITY_TOKENS can't be empty.");
        Common.require(appIds.size() == securityTokens.size(), "appIds.size() != securityTokens.size().");

        final List<String> currencyNames = setListSize(configuredCurrencyNames, appIds.size(), null);
        final List<String> offerWallIds = setListSize(configuredOfferWallIds, appIds.size(), "hc");

        final Fyber ret = new Fyber(mPlatformEnvironment, callbacks, offerWallIds, appIds, securityTokens, currencyNames, userId, pubArgs, isDevelopmentBuild);
        ret.initialize();
        return ret;
    }

    /**
     * Requires a non-blank app id and secret key and an unkilled tapjoy.offer-wall, otherwise it
     * throws. The SDK is initialized here, and the result is an adapter around it.
     */
    @NonNull
    public IOfferWall createTapjoyOfferWallOrDie(@NonNull final Map<String, String> properties, @Nullable final String userId, @NonNull final ResultCallback<Reward> rewardCallback) {
        final String appId = getProperty(properties, "tapjoy.app-id");
        final String secretkey = getProperty(properties, "tapjoy.secret-key");
        final Map<String, String> offerWallMapping = getMapProperty(properties, "tapjoy.offer-wall.id-mapping");
        // The "*" entry is removed and kept as the fallback id, so the map keeps only explicit
        // placement-to-id pairs. Without a "*" entry the fallback is null.
        final String defaultOfferWallId = offerWallMapping.remove("*");
        String pgsAppId = properties.get("PLAYGAMES_APPID");
        // The raw map value is used here without trimming, so a value made only of spaces still
        // counts as present.
        boolean advertisingIdExists = !TextUtils.isEmpty(pgsAppId);

        Common.require(!isKilled(properties, "tapjoy.offer-wall"), "Tapjoy is disabled.");
        Common.require(!TextUtils.isEmpty(appId), "TAPJOY_APPID can't be empty.");
        Common.require(!TextUtils.isEmpty(secretkey), "TAPJOY_SECRETKEY can't be empty.");

        final TapjoyGlu tapjoy = new TapjoyGlu(mPlatformEnvironment, rewardCallback);
        // Initialization happens before the adapter is returned, so callers never see an
        // uninitialized Tapjoy object.
        tapjoy.init(appId, secretkey, advertisingIdExists, userId);

        // Each method forwards to the same TapjoyGlu instance. Only launchOfferWall translates its
        // argument, using the mapping captured above.
        return new IOfferWall() {
            @Override
            public void onPause() {
                tapjoy.onPause();
            }

            @Override
            public void onResume() {
                tapjoy.onResume();
            }

            @Override
            public void launchOfferWall(String offerWallId) {
                // The caller's offer wall id is looked up in the mapping, with the "*" default
                // passed as the fallback.
                String id = Common.get(offerWallMapping, offerWallId, defaultOfferWallId);
                tapjoy.launchOfferWall(id);
            }

            @Override
            public void reportActionComplete(String actionId) {
                tapjoy.reportActionComplete(actionId);
            }

            @Override
            public void queryRewards() {
                tapjoy.queryRewards();
            }

            @Override
            public void setUserIdentifier(String userId) {
                tapjoy.setUserIdentifier(userId);
            }
        };
    }

    /**
     * Create Playhaven object. Playhaven is created unless it's disabled via kill switch or has no token.
     * @param properties Key-value pairs stored in game settings. Will contain PLAYHAVEN_TOKEN and PLAYHAVEN_SECRET.
     * @param isDevelopmentBuild Not used.
     * @param callbacks Callbacks for Playhaven.
     * @return IPlayhaven implementation.
     */
    @NonNull
    public IPlayhaven createPlayhaven(
            @NonNull final Map<String, String> properties,
            boolean isDevelopmentBuild,
            @NonNull final IPlayhaven.Callbacks callbacks) {
        // A missing token quietly gives a dummy. A token without a secret is treated as a
        // misconfiguration and throws.
        IPlayhaven ret;
        final String token = getProperty(properties, "PLAYHAVEN_TOKEN");
        if (isKilled(properties, "upsight") || TextUtils.isEmpty(token)) {
            ret = new DummyPlayhaven();
        }
        else {
            final String secret = getProperty(properties, "PLAYHAVEN_SECRET");
            Common.require(!TextUtils.isEmpty(secret), "PLAYHAVEN_SECRET can't be empty");
            final String projectNumber = getProperty(properties,  "PLAYGAMES_APPID");
            // A getter is passed rather than an activity, so PlayhavenImpl resolves the current
            // activity each time it needs one.
            final PlayhavenImpl impl = new PlayhavenImpl(activityGetter(), callbacks);
            ret = impl;
            impl.initialize(token, secret, projectNumber);
        }
        return ret;
    }

    /**
     * The checks run in this order. A killed or empty type gives a dummy, and a type other than
     * "mopub" throws on every API level. A device below Jelly Bean is logged and gets a dummy.
     * Otherwise mopub.rewarded-video must not be killed. For example, kill-switch.mopub=true with
     * type "mopub" throws here, because "mopub" is the parent of "mopub.rewarded-video".
     */
    @NonNull
    public VideoAdsManager createVideoAds(
            @NonNull final Map<String, String> properties,
            @NonNull final Map<String, Object> extras,
            @Nullable final String userId) {
        VideoAdsManager ret;
        final String type = getProperty(properties, "rewarded-video.type");
        final boolean apiEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (isKilled(properties, "rewarded-video") || TextUtils.isEmpty(type)) {
            ret = new DummyVideoAdsManager();
        }
        else if (!TextUtils.equals(type, "mopub")) {
            throw new IllegalArgumentException(String.format("Unknown rewarded video type %s", type));
        }
        else if (!apiEnabled) {
            mLog.i("LIFECYCLE", "DISABLE", "API", "l", "mopub", "v", Build.VERSION.SDK_INT);
            ret = new DummyVideoAdsManager();
        }
        else {
            Common.require(!isKilled(properties, "mopub.rewarded-video"), "MoPub rewarded videos are disabled.");
            final Map<String, String> mapping = getMapProperty(properties, "mopub.rewarded-video.placement-mapping");
            final String debugKeywords = getProperty(properties, "mopub.rewarded-video.debug-keywords");
            MoPubRewardedVideoAdManager impl = new MoPubRewardedVideoAdManager(mPlatformEnvironment, mapping, userId, debugKeywords);
            ret = impl;
            // The extras entries are read back by the keys createAllAds used. The casts depend on
            // those entries holding a KillSwitch and a DebugSettings.
            impl.initialize((KillSwitch) Common.get(extras, "kill-switch"), (DebugSettings) Common.get(extras, "debug-settings"));
        }
        return ret;
    }

    /**
     * Create AdColony by calling configure() on it.
     * @param properties Map of key-value pairs.
     * @param userId Unique user identifier used by multiple providers.
     * @return Future which will have non-null value if AdColony has been successfully initialized.
     */
    @NonNull
    public Future<?> createAdColony(
            @NonNull final Map<String, String> properties,
            @Nullable final String userId) {
        // A killed, blank-id or pre-Ice Cream Sandwich setup gives a failed future. Otherwise the
        // zones must be non-empty, and configuration is posted to the UI thread. The returned task
        // yields "adcolony" once configure has run, or throws ExecutionException from get if it
        // failed.
        Future<?> ret;
        final String appId = getProperty(properties, "adcolony.app-id");
        final boolean apiEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (isKilled(properties, "adcolony") || TextUtils.isEmpty(appId)) {
            ret = disabledFuture();
        }
        else if (!apiEnabled) {
            mLog.i("LIFECYCLE", "DISABLE", "API", "l", "adcolony", "v", Build.VERSION.SDK_INT);
            ret = disabledFuture();
        }
        else {
            final List<String> adZones = getListProperty(properties, "adcolony.ad-zones");
            Common.require(!adZones.isEmpty(), "adcolony.ad-zones can't be empty.");

            // The options string and the zones array are built on the calling thread, so the task
            // only captures finished values.
            final String options = buildAdColonyClientOptions(mContext, properties);
            final String zones[] = new String[adZones.size()];
            adZones.toArray(zones);

            FutureTask<?> task = new FutureTask<Object>(new Runnable() {
                @Override
                public void run() {
                    // The custom id is set before configure so it applies to that configuration. A
                    // null or empty id is skipped.
                    if (!TextUtils.isEmpty(userId)) {
                        AdColony.setCustomID(userId);
                    }
                    AdColony.configure(mPlatformEnvironment.getCurrentActivity(), options, appId, zones);
                }
            }, "adcolony");
            ret = task;
            // The future stays incomplete until the UI thread runs the task, so a get call on the
            // UI thread before that point would wait on itself.
            Common.runOnUIThread(task);
        }
        return ret;
    }

    /**
     * Create UnityAds object. This involves calling UnityAds.init() and setting some activity lifecycle callbacks
     * in the app.
     * @param properties Map of key-value pairs.
     * @return Future which will have non-null value if Unity Ads has been successfully initialized.
     */
    @NonNull
    public Future<?> createUnityAds(Map<String, String> properties) {
        // Unity Ads needs a game id, no kill switch and Ice Cream Sandwich or later. Only the last
        // of these is logged when it is missing.
        Future<?> ret;
        final String gameId = getProperty(properties, "unity-ads.game-id");
        final boolean apiEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (isKilled(properties, "unity-ads") || TextUtils.isEmpty(gameId)) {
            ret = disabledFuture();
        }
        else if (!apiEnabled) {
            mLog.i("LIFECYCLE", "DISABLE", "API", "l", "unity-ads", "v", Build.VERSION.SDK_INT);
            ret = disabledFuture();
        }
        else {
            // Debug mode is on only for "true" in any letter case. Any other text, or a missing
            // key, leaves it off.
            final boolean debugMode = Boolean.parseBoolean(getProperty(properties, "unity-ads.debug", "false"));
            ret = doCreateUnityAds(gameId, debugMode);
        }
        return ret;
    }

    /**
     * MoPub interstitials are opt-in through mopub.interstitial.enabled and also need Jelly Bean
     * or later. In every disabled case the result is still a usable PlacementManagerData around a
     * dummy, so the "mopub" name always resolves in createAdvertising.
     */
    @NonNull
    public PlacementManagerData createMoPub(Map<String, String> properties, Map<String, Object> extras) {
        PlacementManagerData ret;
        final boolean enabled = Boolean.parseBoolean(getProperty(properties, "mopub.interstitial.enabled", "false"));
        final boolean apiEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (isKilled(properties, "mopub.interstitial") || !enabled) {
            ret = new PlacementManagerData(new DummyPlacementManager(), Functions.<String>identity());
        }
        else if (!apiEnabled) {
            mLog.i("LIFECYCLE", "DISABLE", "API", "l", "mopub", "v", Build.VERSION.SDK_INT);
            ret = new PlacementManagerData(new DummyPlacementManager(), Functions.<String>identity());
        }
        else {
            final Map<String, String> placementMapping = getMapProperty(properties, "mopub.interstitial.placement-mapping");
            Common.require(!placementMapping.isEmpty(), "mopub.interstitial.placement-mapping can't be empty.");
            // The "*" entry becomes the default ad unit id for placements without their own entry.
            // If the map holds only "*", the mapping left after removal is empty, but every
            // placement still resolves.
            final String defAdUnitId = placementMapping.remove("*");
            final String debugKeywords = getProperty(properties, "mopub.interstitial.debug-keywords");
            MoPubGlu impl = new MoPubGlu(activityGetter(), extras, debugKeywords);
            impl.initialize();
            // The function translates a placement name to a MoPub ad unit id. For example, with
            // mapping "*"→A and "menu"→B, "menu" gives B and "level" gives A.
            ret = new PlacementManagerData(impl, new Func1<String, String>() {
                @Override
                public String call(String val) {
                    return Common.get(placementMapping, val, defAdUnitId);
                }
            });
        }

        return ret;
    }

    /**
     * Create AppLovin object. Basically this just calls initializeSdk().
     * @param properties Map of key-value pairs.
     * @return Future object which will contain "applovin" if the provider has been initialized.
     */
    @NonNull
    public Future<?> createAppLovin(Map<String, String> properties) {
        // Initialization is synchronous on the calling thread, so the future has already succeeded
        // with "applovin" when it is returned.
        Future<?> ret;
        final String sdkKey = getProperty(properties, "applovin.sdk-key");
        if (isKilled(properties, "applovin") || TextUtils.isEmpty(sdkKey)) {
            ret = disabledFuture();
        }
        else {
            AppLovinSdk.initializeSdk(mContext);
            AppLovinSdk.getInstance(mContext);
            ret = Futures.successful("applovin");
        }
        return ret;
    }

    @NonNull
    public Future<?> createMillennialMedia(Map<String, String> properties) {
        Future<?> ret;
        // Boolean.valueOf follows the same rules as parseBoolean: only "true" in any letter case
        // enables Millennial Media.
        final boolean enabled = Boolean.valueOf(getProperty(properties, "millennial-media.enabled", "false"));
        final boolean apiEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (isKilled(properties, "millennial-media") || !enabled) {
            ret = disabledFuture();
        }
        else if (!apiEnabled) {
            mLog.i("LIFECYCLE", "DISABLE", "API", "l", "millennial-media", "v", Build.VERSION.SDK_INT);
            ret = disabledFuture();
        }
        else {
            // The Callable returns null, so on success get yields null. If initialization fails,
            // get throws ExecutionException wrapping the rethrown error.
            FutureTask<?> task = new FutureTask<Object>(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    try {
                        MMSDK.initialize(mPlatformEnvironment.getCurrentActivity().getApplication());
                    }
                    catch (Throwable t) {
                        // The error is logged and then rethrown, so the FutureTask records the
                        // failure instead of reporting success.
                        YLoggers.error(mLog, t, "LIFECYCLE", "INIT", "n", "millennial-media");
                        throw t;
                    }
                    return null;
                }
            });
            ret = task;
            Common.runOnUIThread(task);
        }
        return ret;
    }

    @NonNull
    public Future<?> createFacebookAudienceNetworkInterstitial(Map<String, String> properties, boolean isDevelopmentMode) {
        // Interstitial and rewarded video use separate enable flags.
        // kill-switch.facebook-audience-network disables both, because it is their common parent.
        return doCreateFacebookAudienceNetwork(properties, isDevelopmentMode, "facebook-audience-network.interstitial");
    }

    @NonNull
    public Future<?> createFacebookAudienceNetworkRewardedVideo(Map<String, String> properties, boolean isDevelopmentMode) {
        return doCreateFacebookAudienceNetwork(properties, isDevelopmentMode, "facebook-audience-network.rewarded-video");
    }

    @NonNull
    public Future<?> createAdMob(Map<String, String> properties) {
        // No SDK is initialized for AdMob. The future only signals whether admob.enabled is true
        // and the admob switch is off.
        return !isKilled(properties, "admob") && Boolean.parseBoolean(getProperty(properties, "admob.enabled", "false"))
                ? Futures.successful("admob")
                : disabledFuture();
    }

    @NonNull
    public INativeAdManager createNativeAdManager(Map<String, String> properties, boolean isDebug) {
        INativeAdManager ret;
        final String type = getProperty(properties, "native-ads.type");
        if (isKilled(properties, "native-ads") || TextUtils.isEmpty(type)) {
            ret = new DummyNativeAdManager();
        }
        else if (!TextUtils.equals(type, "facebook-audience-network")) {
            throw new IllegalArgumentException("Unsupported native ads type " + type);
        }
        else {
            ret = createFacebookNativeAdManagerOrDie(properties, isDebug);
        }
        return ret;
    }

    @NonNull
    public INativeAdManager createFacebookNativeAdManagerOrDie(@NonNull Map<String, String> properties, boolean testMode) {
        Common.require(!isKilled(properties, "facebook-audience-network.native-ads"), "facebook-audience-network.native-ads is disabled.");
        Map<String, String> mapping = getMapProperty(properties, "facebook-audience-network.native-ads.placement-mapping");
        Common.require(!mapping.isEmpty(), "facebook-audience-network.native-ads.placement-mapping can't be empty.");
        String defaultAdId = mapping.remove("*");
        FacebookNativeAdManager ret = new FacebookNativeAdManager(mPlatformEnvironment, mapping, defaultAdId);
        return ret;
    }

    @NonNull
    public Future<?> createVungle(Map<String, String> properties) {
        Future<?> ret;
        final String appId = getProperty(properties, "vungle.app-id");
        final boolean apiEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        if (isKilled(properties, "vungle") || TextUtils.isEmpty(appId)) {
            ret = disabledFuture();
        }
        else if (!apiEnabled) {
            mLog.i("LIFECYCLE", "DISABLE", "API", "l", "vungle", "v", Build.VERSION.SDK_INT);
            ret = disabledFuture();
        }
        else {
            FutureTask<?> task = new FutureTask<Object>(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    try {
                        VunglePub.getInstance().init(mContext, appId);
                    }
                    catch (Throwable t) {
                        YLoggers.error(mLog, t, "LIFECYCLE", "INIT", "n", "vungle");
                        throw t;
                    }
                    return null;
                }
            });
            ret = task;
            Common.runOnUIThread(task);
        }
        return ret;
    }

    @NonNull
    public Future<?> createImmersv(Map<String, String> properties) {
        Future<?> ret;
        final String appId = getProperty(properties, "immersv.app-id");
        final boolean apiEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKilled(properties, "immersv") || TextUtils.isEmpty(appId)) {
            ret = disabledFuture();
        }
        else if (!apiEnabled) {
            mLog.i("LIFECYCLE", "DISABLE", "API", "l", "immersv", "v", Build.VERSION.SDK_INT);
            ret = disabledFuture();
        }
        else {
            FutureTask<?> task = new FutureTask<Object>(new Runnable() {
                @Override
                public void run() {
                    ImmersvSDK.Init(appId, new ISDKInitCallbacks() {
                        @Override
                        public void OnSuccess() {
                            mLog.d("IMMERSV", "SDK", "INIT", "m", "success");
                        }

                        @Override
                        public void OnFailure(String s) {
                            // The failure message is wrapped in an Exception only so it can go
                            // through the shared error logger with a stack trace.
                            YLoggers.error(mLog, new Exception(s), "LIFECYCLE", "INIT", "n", "immersv");
                        }
                    }, mPlatformEnvironment.getCurrentActivity(), true, false);
                }
            }, "immersv");
            ret = task;
            Common.runOnUIThread(task);
        }
        return ret;
    }

    private static String getProperty(Map<String, String> properties, String key) {
        // A missing or blank key yields null here, which callers test with TextUtils.isEmpty or a
        // null check.
        return getProperty(properties, key, null);
    }

    private static String getProperty(Map<String, String> properties, String key, String defaultValue) {
        // The value is trimmed before the emptiness test. For example, " 60 " gives "60", and "
        // " gives defaultValue.
        final String val = Common.str(properties.get(key)).trim();
        return !TextUtils.isEmpty(val) ? val : defaultValue ;
    }

    private static List<String> getListProperty(Map<String, String> properties, String key) {
        // When the key is absent, the list is parsed from null. Callers treat that result as an
        // empty list, for example in the isEmpty requires.
        return StringUtils.parseList(getProperty(properties, key));
    }

    private static Map<String, String> getMapProperty(Map<String, String> properties, String key) {
        // The two separators passed to parseMap are a pipe, escaped because the argument is a
        // regular expression, and a semicolon. Callers remove the "*" entry from the returned map.
        return StringUtils.parseMap(getProperty(properties, key), "\\|", ";");
    }

    private static String getFacebookAdsDeviceIdHash(Context context) {
        // Returns the device id hash that the Facebook ads SDK keeps in its own preferences, or
        // null if none is stored yet.
        return context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE).getString("deviceIdHash",null);
    }

    private static String buildAdColonyClientOptions(Context context, Map<String, String> properties) {
        // The store is included only when BUILD_TYPE is exactly "google" or "amazon". Other values
        // leave it out rather than failing.
        final String store = getProperty(properties, "BUILD_TYPE");
        Map<String, String> options = Common.mutmap();
        options.put("version", getPackageVersionName(context));
        if (TextUtils.equals(store, "google") || TextUtils.equals(store, "amazon")) {
            options.put("store", store);
        }
        List<String> pairs = new ArrayList<String>();
        // Each entry becomes "key:value", and the entries are joined with commas in the map's
        // iteration order. With version name 1.2 on the google store, the result holds
        // "version:1.2" and "store:google".
        for (Map.Entry<String, String> p : options.entrySet()) {
            pairs.add(Common.stringJoin(':', new String[]{p.getKey(), p.getValue()}));
        }
        return Common.stringJoin(',', pairs);
    }

    private static String getPackageVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, and the checked exception is rethrown as
            // unchecked through Common.propagate.
            throw Common.propagate(e);
        }
    }

    /**
     * Returns a new list of exactly size elements: the first items of list, then padValue for any
     * missing slots. For example, ["a","b","c"] at size 2 gives ["a","b"], while ["a"] at size 3
     * with "x" gives ["a","x","x"]. A null list gives only padding.
     */
    private static <T> List<T> setListSize(List<T> list, int size, T padValue) {
        List<T> ret = new ArrayList<T>(size);
        if (list != null) {
            int toCopy = Math.min(list.size(), size);
            for (int i = 0; i < toCopy; ++i) {
                ret.add(list.get(i));
            }
        }
        for (int i = ret.size(); i < size; ++i) {
            ret.add(padValue);
        }
        return ret;
    }

    private static boolean isDevelopmentBuild(Map<String, String> properties) {
        return Boolean.parseBoolean(getProperty(properties, "DEVELOPMENT_BUILD", "false"));
    }

    private static boolean shouldShowDebugToast(Map<String, String> properties) {
        // The default is computed from DEVELOPMENT_BUILD, so an explicit debug.toast.enabled
        // overrides it either way.
        return Boolean.parseBoolean(getProperty(properties, "debug.toast.enabled", String.valueOf(isDevelopmentBuild(properties))));
    }

    // A name is killed if its own kill switch or that of any dot-separated parent is set.
    private static boolean isKilled(Map<String,String> properties, String name) {
        boolean ret = false;
        // The loop strips one trailing segment per pass until no dot remains. For example,
        // "mopub.rewarded-video" checks kill-switch.mopub.rewarded-video and then
        // kill-switch.mopub. It stops at the first value parseBoolean reads as true, so any other
        // text, such as "1", does not kill.
        for (String nameIter = name; ; ) {
            final String val = getProperty(properties, "kill-switch." + nameIter);
            if (val != null && Boolean.parseBoolean(val)) {
                ret = true;
                break;
            }
            int lastDot = nameIter.lastIndexOf('.');
            if (lastDot < 0) {
                break;
            }
            nameIter = nameIter.substring(0, lastDot);
        }
        return ret;
    }

    private static Future<?> disabledFuture() {
        // Calling get on this future throws ExecutionException wrapping the IllegalStateException.
        return Futures.failed(new IllegalStateException("disabled"));
    }

    @NonNull
    private Future<?> doCreateFacebookAudienceNetwork(Map<String, String> properties, boolean isDevelopmentMode, String enableProperty) {
        final boolean enabled = Boolean.parseBoolean(getProperty(properties, enableProperty + ".enabled", "false"));
        Future<?> ret;
        if (isKilled(properties, enableProperty) || !enabled) {
            ret = disabledFuture();
        }
        else {
            // The test-device hash is read only in development mode, so production calls pass null
            // and register no test device.
            String facebookAdsDeviceIdHash = isDevelopmentMode ? getFacebookAdsDeviceIdHash(mContext) : null;
            // The test device list is cleared on every enabled call, so a later non-development
            // call removes a device added by an earlier development call.
            AdSettings.clearTestDevices();
            if (!TextUtils.isEmpty(facebookAdsDeviceIdHash)) {
                AdSettings.addTestDevice(facebookAdsDeviceIdHash);
            }
            ret = Futures.successful("facebook-audience-network");
        }
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @NonNull
    private Future<?> doCreateUnityAds(String gameId, boolean debugMode) {
        // The same activity instance is used both for init and for reaching the Application that
        // receives the lifecycle callbacks.
        final Activity activity = mPlatformEnvironment.getCurrentActivity();
        UnityAds.init(activity, gameId, new IUnityAdsListener() {
            @Override
            public void onHide() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onVideoStarted() {

            }

            @Override
            public void onVideoCompleted(String s, boolean b) {

            }

            @Override
            public void onFetchCompleted() {

            }

            @Override
            public void onFetchFailed() {

            }
        });
        // Only onActivityResumed acts: it hands Unity Ads each activity as it resumes, so the SDK
        // follows activity changes after init.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                UnityAds.changeActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Debug mode is applied after init, and the successful future is returned without waiting
        // for any fetch.
        UnityAds.setDebugMode(debugMode);
        return Futures.successful("unity-ads");
    }

    private Callable<Activity> activityGetter() {
        // The current activity is resolved each time call runs rather than once here, so holders
        // of this getter see activity changes.
        return new Callable<Activity>() {
            @Override
            public Activity call() throws Exception {
                return mPlatformEnvironment.getCurrentActivity();
            }
        };
    }
}
