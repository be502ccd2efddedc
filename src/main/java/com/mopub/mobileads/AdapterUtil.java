/*
 * Static helpers shared by the MoPub adapter classes. Kill-switch and debug settings come from
 * MoPub's global rewarded-video mediation settings or from an interstitial's localExtras, and a
 * DEFAULT object takes their place when nothing is found. isEnabled then turns a kill-switch
 * Future into a yes/no flag. The other helpers build per-class loggers, show debug toasts on the
 * UI thread, and check an AdColony zone's status.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.nordanix.plugins.aads.mopub.MoPubRewardedVideoAdManager;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.log.YLogger;
import com.nordanix.plugins.aads.util.log.YLoggerFactory;
import com.jirbo.adcolony.AdColony;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdapterUtil {

    @NonNull
    public static KillSwitch killSwitchForRewardedVideos() {
        MoPubRewardedVideoAdManager.VideoAdsMediationSettings videoAdsMediationSettings =
                MoPubRewardedVideoManager.getGlobalMediationSettings(MoPubRewardedVideoAdManager.VideoAdsMediationSettings.class);
        // A missing settings object and a settings object with no killSwitch both give null here,
        // so Common.or is handed KillSwitch.DEFAULT as the alternative.
        KillSwitch killSwitch =
                videoAdsMediationSettings != null &&
                        videoAdsMediationSettings.killSwitch != null
                        ? videoAdsMediationSettings.killSwitch
                        : null;
        return Common.or(killSwitch, KillSwitch.DEFAULT);
    }

    @NonNull
    public static DebugSettings debugSettingsForRewardedVideos() {
        MoPubRewardedVideoAdManager.VideoAdsMediationSettings videoAdsMediationSettings =
                MoPubRewardedVideoManager.getGlobalMediationSettings(MoPubRewardedVideoAdManager.VideoAdsMediationSettings.class);
        DebugSettings debugSettings =
                videoAdsMediationSettings != null &&
                        videoAdsMediationSettings.debugSettings != null
                        ? videoAdsMediationSettings.debugSettings
                        : null;
        return Common.or(debugSettings, DebugSettings.DEFAULT);
    }

    @NonNull
    public static KillSwitch killSwitchForInterstitals(final Map<String, Object> localExtras) {
        // localExtras must hold a KillSwitch, or nothing, under "kill-switch", because the cast
        // fails for any other type.
        KillSwitch killSwitch = (KillSwitch) Common.get(localExtras, "kill-switch");
        return Common.or(killSwitch, KillSwitch.DEFAULT);
    }

    @NonNull
    public static DebugSettings debugSettingsForInterstitals(final Map<String, Object> localExtras) {
        DebugSettings debugSettings =
                (DebugSettings) Common.get(localExtras, "debug-settings");
        return Common.or(debugSettings, DebugSettings.DEFAULT);
    }

    /**
     * Returns true only when the future has already finished normally. Its value is ignored, so a
     * completed future whose result is null still counts as enabled. A null future, one still
     * running, or one that finished by throwing gives false.
     */
    public static boolean isEnabled(Future<?> future) {
        boolean enabled = false;
        if (future != null && future.isDone()) {
            try {
                // The zero timeout never waits: isDone was already checked, so get returns at once
                // or throws the stored failure.
                future.get(0, TimeUnit.MILLISECONDS);
                enabled = true;
            } catch (ExecutionException e) {
                // no op
            } catch (InterruptedException e) {
                // no op
            } catch (TimeoutException e) {
                // no op
            }
        }
        return enabled;
    }

    public static YLogger getLogger(Class<?> c) {
        // Each adapter class gets its own logger, named by a fixed prefix plus the class's simple
        // name.
        return YLoggerFactory.getLogger("com.nordanix.plugins.aads.-" + c.getSimpleName());
    }

    public static void showDebugMessage(final boolean isDebug, Context context, final String message) {
        if (isDebug) {
            // The application context is captured so the posted Runnable holds no reference to the
            // caller's Activity. context is only touched when isDebug is true.
            final Context applicationContext = context.getApplicationContext();
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static boolean isAdColonyAdZoneValid(String zoneId) {
        // Only the statuses "active" and "loading" count as valid. Any other status, including
        // null, gives false.
        List<String> activeStatuses = Arrays.asList("active", "loading");
        String adColonyAdZoneStatus = AdColony.statusForZone(zoneId);

        return activeStatuses.contains(adColonyAdZoneStatus);
    }
}
