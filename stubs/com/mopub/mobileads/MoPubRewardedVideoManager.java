// Stand-in for the MoPub SDK MoPubRewardedVideoManager; only members the project calls. Holds the
// rewarded-video state in memory. An ad unit's server response (custom event class, server extras,
// offered rewards) is seeded by configureAdUnit; a load routes the ad unit to a new instance of
// that adapter, and the adapter's callbacks are mapped back to the ad unit and posted to the
// listener on the main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class MoPubRewardedVideoManager {
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    private static MediationSettings[] sSettings;
    private static MoPubRewardedVideoListener sListener;
    private static final Map<String, Config> sConfigs = new HashMap<>();
    private static final Map<String, AdUnit> sAdUnits = new HashMap<>();
    private static String sShowingAdUnitId;

    public static final class RequestParameters {
        public final String mKeywords;
        public final Location mLocation;
        public final String mCustomerId;

        public RequestParameters(String keywords, Location location, String customerId) {
            mKeywords = keywords;
            mLocation = location;
            mCustomerId = customerId;
        }
    }

    private static final class Config {
        final String mClassName;
        final Map<String, String> mServerExtras;
        final List<MoPubReward> mRewards;

        Config(String className, Map<String, String> serverExtras, List<MoPubReward> rewards) {
            mClassName = className;
            mServerExtras = serverExtras;
            mRewards = rewards;
        }
    }

    private static final class AdUnit {
        CustomEventRewardedVideo mAdapter;
        boolean mLoading;
        final Set<MoPubReward> mRewards = new LinkedHashSet<>();
        MoPubReward mSelectedReward;
    }

    private MoPubRewardedVideoManager() {
    }

    /** Seeds an ad unit's server response, replacing the last one; a null class removes it. */
    public static synchronized void configureAdUnit(String adUnitId, String customEventClassName,
                                                    Map<String, String> serverExtras, MoPubReward... rewards) {
        if (customEventClassName == null) {
            sConfigs.remove(adUnitId);
        } else {
            sConfigs.put(adUnitId, new Config(customEventClassName, new HashMap<>(serverExtras), Arrays.asList(rewards.clone())));
        }
    }

    public static <T extends MediationSettings> T getGlobalMediationSettings(Class<T> clazz) {
        MediationSettings[] settings;
        synchronized (MoPubRewardedVideoManager.class) {
            settings = sSettings;
        }
        if (settings != null) {
            for (MediationSettings s : settings) {
                if (s != null && s.getClass() == clazz) {
                    return clazz.cast(s);
                }
            }
        }
        return null;
    }

    public static synchronized void updateActivity(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    // A later call replaces the activity and settings.
    static synchronized void init(Activity activity, MediationSettings... settings) {
        sActivity = new WeakReference<>(activity);
        sSettings = settings.clone();
    }

    static synchronized void setListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    // Ignored before init and while the ad unit is loading, with no callback.
    static void load(final String adUnitId, RequestParameters requestParameters) {
        synchronized (MoPubRewardedVideoManager.class) {
            AdUnit adUnit = adUnit(adUnitId);
            if (sSettings == null || adUnit.mLoading) {
                return;
            }
            adUnit.mLoading = true;
        }
        post(() -> route(adUnitId));
    }

    private static void route(String adUnitId) {
        Config config;
        Activity activity;
        synchronized (MoPubRewardedVideoManager.class) {
            // A seeded config takes the place of the ad response that the MoPub SDK requests from
            // its server, so a load here never uses the network and an ad unit with no seeded
            // config fails with NETWORK_NO_FILL.
            config = sConfigs.get(adUnitId);
            activity = sActivity.get();
        }
        if (config == null || activity == null) {
            fail(adUnitId, config == null ? MoPubErrorCode.NETWORK_NO_FILL : MoPubErrorCode.INTERNAL_ERROR);
            return;
        }
        CustomEventRewardedVideo adapter;
        try {
            adapter = (CustomEventRewardedVideo) Class.forName(config.mClassName).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            fail(adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        CustomEventRewardedVideo old;
        synchronized (MoPubRewardedVideoManager.class) {
            AdUnit adUnit = adUnit(adUnitId);
            old = adUnit.mAdapter;
            adUnit.mAdapter = adapter;
            adUnit.mRewards.clear();
            adUnit.mRewards.addAll(config.mRewards);
            adUnit.mSelectedReward = null;
        }
        if (old != null) {
            old.onInvalidate();
        }
        Map<String, Object> localExtras = new HashMap<>();
        Map<String, String> serverExtras = new HashMap<>(config.mServerExtras);
        try {
            adapter.checkAndInitializeSdk(activity, localExtras, serverExtras);
            adapter.loadWithSdkInitialized(activity, localExtras, serverExtras);
        } catch (Exception e) {
            fail(adUnitId, MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    private static void fail(final String adUnitId, final MoPubErrorCode errorCode) {
        CustomEventRewardedVideo adapter;
        synchronized (MoPubRewardedVideoManager.class) {
            AdUnit adUnit = adUnit(adUnitId);
            adUnit.mLoading = false;
            adapter = adUnit.mAdapter;
            adUnit.mAdapter = null;
        }
        if (adapter != null) {
            adapter.onInvalidate();
        }
        deliver(listener -> listener.onRewardedVideoLoadFailure(adUnitId, errorCode));
    }

    static boolean hasVideo(String adUnitId) {
        CustomEventRewardedVideo adapter;
        synchronized (MoPubRewardedVideoManager.class) {
            adapter = adUnit(adUnitId).mAdapter;
        }
        return adapter != null && adapter.hasVideoAvailable();
    }

    static synchronized Set<MoPubReward> availableRewards(String adUnitId) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(adUnit(adUnitId).mRewards));
    }

    // Only a reward that the ad unit offers is selected.
    static synchronized void selectReward(String adUnitId, MoPubReward reward) {
        AdUnit adUnit = adUnit(adUnitId);
        if (adUnit.mRewards.contains(reward)) {
            adUnit.mSelectedReward = reward;
        }
    }

    static void show(final String adUnitId) {
        if (!hasVideo(adUnitId)) {
            deliver(listener -> listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE));
            return;
        }
        final CustomEventRewardedVideo adapter;
        synchronized (MoPubRewardedVideoManager.class) {
            sShowingAdUnitId = adUnitId;
            adapter = adUnit(adUnitId).mAdapter;
        }
        post(adapter::showVideo);
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        for (final String adUnitId : adUnitsOf(customEventClass, adNetworkId)) {
            synchronized (MoPubRewardedVideoManager.class) {
                adUnit(adUnitId).mLoading = false;
            }
            deliver(listener -> listener.onRewardedVideoLoadSuccess(adUnitId));
        }
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId,
                                                  MoPubErrorCode errorCode) {
        for (String adUnitId : adUnitsOf(customEventClass, adNetworkId)) {
            fail(adUnitId, errorCode);
        }
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        for (final String adUnitId : adUnitsOf(customEventClass, adNetworkId)) {
            deliver(listener -> listener.onRewardedVideoStarted(adUnitId));
        }
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId,
                                                    final MoPubErrorCode errorCode) {
        for (final String adUnitId : adUnitsOf(customEventClass, adNetworkId)) {
            synchronized (MoPubRewardedVideoManager.class) {
                sShowingAdUnitId = null;
            }
            deliver(listener -> listener.onRewardedVideoPlaybackError(adUnitId, errorCode));
        }
    }

    /**
     * Goes to the ad unit being shown, else to the adapter's ad units. The reward selected for
     * that ad unit replaces the one the network reports.
     */
    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId,
                                                MoPubReward networkReward) {
        List<String> matched = adUnitsOf(customEventClass, adNetworkId);
        final Set<String> adUnitIds = new LinkedHashSet<>();
        MoPubReward selected;
        synchronized (MoPubRewardedVideoManager.class) {
            if (sShowingAdUnitId != null) {
                adUnitIds.add(sShowingAdUnitId);
            } else {
                adUnitIds.addAll(matched);
            }
            selected = adUnitIds.isEmpty() ? null : adUnit(adUnitIds.iterator().next()).mSelectedReward;
        }
        if (adUnitIds.isEmpty()) {
            return;
        }
        final MoPubReward reward = selected != null ? selected : networkReward;
        deliver(listener -> listener.onRewardedVideoCompleted(Collections.unmodifiableSet(adUnitIds), reward));
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        for (final String adUnitId : adUnitsOf(customEventClass, adNetworkId)) {
            synchronized (MoPubRewardedVideoManager.class) {
                sShowingAdUnitId = null;
            }
            deliver(listener -> listener.onRewardedVideoClosed(adUnitId));
        }
    }

    // Ad units whose current adapter is this one; an invalidated adapter has none.
    private static List<String> adUnitsOf(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        Map<String, CustomEventRewardedVideo> adapters = new HashMap<>();
        synchronized (MoPubRewardedVideoManager.class) {
            for (Map.Entry<String, AdUnit> e : sAdUnits.entrySet()) {
                if (e.getValue().mAdapter != null) {
                    adapters.put(e.getKey(), e.getValue().mAdapter);
                }
            }
        }
        List<String> ret = new ArrayList<>();
        for (Map.Entry<String, CustomEventRewardedVideo> e : adapters.entrySet()) {
            if (e.getValue().getClass() == customEventClass && e.getValue().getAdNetworkId().equals(adNetworkId)) {
                ret.add(e.getKey());
            }
        }
        return ret;
    }

    // Call while holding the class lock.
    private static AdUnit adUnit(String adUnitId) {
        return sAdUnits.computeIfAbsent(adUnitId, k -> new AdUnit());
    }

    // The listener is read when the post runs; with none by then the call is dropped.
    private static void deliver(Consumer<MoPubRewardedVideoListener> call) {
        post(() -> {
            MoPubRewardedVideoListener listener;
            synchronized (MoPubRewardedVideoManager.class) {
                listener = sListener;
            }
            if (listener != null) {
                call.accept(listener);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
