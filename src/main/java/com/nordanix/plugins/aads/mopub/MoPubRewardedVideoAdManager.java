/*
 * Adapts the MoPub rewarded video SDK to the VideoAdsManager contract, translating between the
 * caller's placement names and MoPub ad unit ids through the placement map. initialize must come
 * first: through Common.runOnUIThread it registers the one SDK listener and drives the MoPub
 * lifecycle for the current activity. load and show either answer at once through the registered
 * Callbacks (unmapped placement, already loaded, not loaded, no usable reward) or hand the request
 * to the SDK. SDK results come back through the inner listener, are mapped back to a placement
 * name and go out to every registered Callbacks. destroy detaches that listener and tears the
 * lifecycle down.
 */
package com.nordanix.plugins.aads.mopub;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.Reward;
import com.nordanix.plugins.aads.SimpleReward;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.log.YLogger;
import com.nordanix.plugins.aads.util.log.YLoggerFactory;
import com.nordanix.plugins.aads.util.log.YLoggers;
import com.nordanix.plugins.aads.video.VideoAdsManager;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.DebugSettings;
import com.mopub.mobileads.KillSwitch;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class MoPubRewardedVideoAdManager extends VideoAdsManager
{
    /**
     * Carries the kill switch and debug settings into MoPubRewardedVideos.initializeRewardedVideo
     * as the mediation settings object.
     */
    public static final class VideoAdsMediationSettings implements MediationSettings
    {
        public final KillSwitch killSwitch;
        public final DebugSettings debugSettings;

        public VideoAdsMediationSettings(final KillSwitch killSwitch, final DebugSettings debugSettings)
        {
            this.killSwitch = killSwitch;
            this.debugSettings = debugSettings;
        }
    }

    private static final String SOURCE_NAME = "mopub";

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final AAdsPlatformEnvironment mPlatformEnvironment;
    /**
     * Placement name to MoPub ad unit id. Forward lookups use Common.get, and adUnitIdToPlacement
     * reverses it with a linear scan.
     */
    private final Map<String, String> mPlacementMapping;
    /**
     * Listeners notified by the four private on* fan-out methods. A HashSet, so registering the
     * same instance twice still yields one notification per event.
     */
    private final Collection<Callbacks> mCallbacks;
    /**
     * Read on every load request, so a new id from setUserIdentifier applies only to loads started
     * after the change.
     */
    private final AtomicReference<String> mUserId;
    private final String mDebugKeywords;

    public MoPubRewardedVideoAdManager
    (
        final AAdsPlatformEnvironment platformEnvironment,
        final Map<String, String> placementMapping,
        final String userId,
        final String debugKeywords
    )
    {
        mPlatformEnvironment = platformEnvironment;
        mPlacementMapping = placementMapping;
        mCallbacks = new HashSet<>();
        mUserId = new AtomicReference<>(userId);
        mDebugKeywords = debugKeywords;
    }

    /**
     * Must run before load or show, because the listener that reports asynchronous load and
     * playback results is installed here. The lifecycle calls create, start and resume in that
     * order for whichever activity the environment reports at run time.
     */
    public void initialize(final KillSwitch killSwitch, final DebugSettings debugSettings)
    {
        Common.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                final Activity activity = mPlatformEnvironment.getCurrentActivity();
                MoPubRewardedVideos.initializeRewardedVideo(activity, new VideoAdsMediationSettings(killSwitch, debugSettings));
                MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListenerImpl());
                MoPub.onCreate(activity);
                MoPub.onStart(activity);
                MoPub.onResume(activity);
            }
        });
    }

    @Override
    public void destroy()
    {
        // Listeners are cleared and the SDK listener removed before the lifecycle teardown, so no
        // further events reach callers. Unlike initialize, this runs on the calling thread.
        mCallbacks.clear();
        MoPubRewardedVideos.setRewardedVideoListener(null);
        final Activity activity = mPlatformEnvironment.getCurrentActivity();
        MoPub.onPause(activity);
        MoPub.onStop(activity);
        MoPub.onDestroy(activity);
    }

    @Override
    public void onResume()
    {
        MoPub.onResume(mPlatformEnvironment.getCurrentActivity());
    }

    @Override
    public void onPause()
    {
        MoPub.onPause(mPlatformEnvironment.getCurrentActivity());
    }

    @Override
    public boolean isLoaded(final String placement)
    {
        // An unmapped placement reports false rather than failing.
        final String adUnitId = Common.get(mPlacementMapping, placement);
        return  adUnitId != null
            &&  MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    /**
     * There are three outcomes: an unmapped placement fails at once, an ad already held succeeds
     * at once, and otherwise a request goes to the SDK. In the last case the result arrives later
     * through onRewardedVideoLoadSuccess or onRewardedVideoLoadFailure.
     */
    @Override
    public void load(final String placement)
    {
        YLoggers.method(mLog, placement);
        final String adUnitId = Common.get(mPlacementMapping, placement);
        if(adUnitId == null)
        {
            onVideoLoadFinished(SOURCE_NAME, placement, new IllegalArgumentException("No mapping for " + placement));
        }
        else
        {
            // already loaded
            if(MoPubRewardedVideos.hasRewardedVideo(adUnitId))
            {
                onVideoLoadFinished(SOURCE_NAME, placement, null);
            }
            // proceed to load
            else
            {
                // The request carries the debug keywords and the user id current at this moment.
                MoPubRewardedVideos.loadRewardedVideo
                (
                    adUnitId,
                    new MoPubRewardedVideoManager.RequestParameters(mDebugKeywords, null, mUserId.get())
                );
            }
        }
    }

    @Override
    public void show(final String placement)
    {
        show(placement, null);
    }

    /**
     * Failures are reported synchronously through onVideoShowFinished. A successful start is
     * reported later by the listener's started, closed or playback-error events.
     */
    @Override
    public void show(final String placement, final String rewardItem)
    {
        YLoggers.method(mLog, placement, rewardItem);
        final String adUnitId = Common.get(mPlacementMapping, placement);

        if(adUnitId == null)
        {
            onVideoShowFinished(SOURCE_NAME, placement, new IllegalArgumentException("No mapping for " + placement));
        }
        else if(MoPubRewardedVideos.hasRewardedVideo(adUnitId))
        {
            // Exactly one reward must match; see findReward for how none or several lead to this
            // failure.
            final MoPubReward reward = findReward(placement, rewardItem);
            if(reward == null)
            {
                onVideoShowFinished(SOURCE_NAME, placement, new Exception("No reward"));
            }
            else
            {
                // The reward is selected before showing so the SDK knows which one the completed
                // view grants.
                MoPubRewardedVideos.selectReward(adUnitId, reward);
                MoPubRewardedVideos.showRewardedVideo(adUnitId);
            }
        }
        else
        {
            onVideoShowFinished(SOURCE_NAME, placement, new IllegalStateException(placement + " is not loaded"));
        }
    }

    @Override
    public void setUserIdentifier(final String userId)
    {
        YLoggers.method(mLog, userId);
        mUserId.set(userId);
    }

    @Override
    public void addCallbacks(final Callbacks callbacks)
    {
        if(callbacks != null)
        {
            mCallbacks.add(callbacks);
        }
    }

    @Override
    public void removeCallbacks(final Callbacks callbacks)
    {
        if(callbacks != null)
        {
            mCallbacks.remove(callbacks);
        }
    }

    /**
     * Keeps rewards whose label equals rewardItem, using null-safe TextUtils.equals. A null
     * collection gives an empty list, so callers can test size without a null check.
     */
    private static List<MoPubReward> filterRewards(final Collection<MoPubReward> rewards, final String rewardItem)
    {
        final List<MoPubReward> ret;
        if(rewards == null)
        {
            ret = Collections.emptyList();
        }
        else
        {
            ret = new ArrayList<>();
            for(final MoPubReward r : rewards)
            {
                if(TextUtils.equals(rewardItem, r.getLabel()))
                {
                    ret.add(r);
                }
            }
        }
        return ret;
    }

    private void onVideoStarted(final String source, final String placement)
    {
        for(final Callbacks cb : mCallbacks)
        {
            cb.onVideoStarted(source, placement);
        }
    }

    private void onVideoRewardReceived(final Reward reward)
    {
        for(final Callbacks cb : mCallbacks)
        {
            cb.onVideoRewardReceived(reward);
        }
    }

    private void onVideoLoadFinished(final String source, final String placement, final Throwable failure)
    {
        for(final Callbacks cb : mCallbacks)
        {
            cb.onVideoLoadFinished(source, placement, failure);
        }
    }

    private void onVideoShowFinished(final String source, final String placement, final Throwable failure)
    {
        for(final Callbacks cb : mCallbacks)
        {
            cb.onVideoShowFinished(source, placement, failure);
        }
    }

    /**
     * Returns the first placement whose ad unit id matches, in map iteration order, or null when
     * none does. A null placement is then passed to the callbacks.
     */
    private String adUnitIdToPlacement(final String adUnitId)
    {
        String ret = null;
        for(final Map.Entry<String, String> kv : mPlacementMapping.entrySet())
        {
            if(kv.getValue().equals(adUnitId))
            {
                ret = kv.getKey();
                break;
            }
        }
        return ret;
    }

    /**
     * With rewardItem set, only rewards with that label are kept; otherwise every available reward
     * is kept. Either way, exactly one must remain. For example, with rewards labelled coins and
     * gems, a null rewardItem leaves 2 and gets null, while "gems" leaves 1 and selects it.
     */
    private MoPubReward findReward(final String placement, final String rewardItem)
    {
        final String adUnitID = Common.get(mPlacementMapping, placement);
        final Collection<MoPubReward> rewardSet = MoPubRewardedVideos.getAvailableRewards(adUnitID);
        final List<MoPubReward> rewardList;
        if(rewardItem != null)
        {
            rewardList = filterRewards(rewardSet, rewardItem);
        }
        else
        {
            if(rewardSet != null)
            {
                rewardList = new ArrayList<>(rewardSet);
            }
            else
            {
                rewardList = Collections.emptyList();
            }
        }

        final MoPubReward reward;
        if(rewardList.size() == 1)
        {
            reward = rewardList.get(0);
            final String m = rewardItem != null ? "found mapped" : "default";
            mLog.d("REWARDED_VIDEO", "FIND_REWARD", "OK", "n", placement, "l", SOURCE_NAME, "v", reward.getLabel(), "m", m);
        }
        else
        {
            reward = null;
            final String m = rewardList == null || rewardList.isEmpty() ? "no rewards for placement" : "too many rewards for placement";
            mLog.e("REWARDED_VIDEO", "FIND_REWARD", "ERROR", "n", placement, "l", SOURCE_NAME, "m", m);
        }
        return reward;
    }

    /**
     * Turns each SDK event for an ad unit into the matching fan-out for its placement. Load
     * success and failure finish a load, while closed and playback error finish a show.
     */
    private class MoPubRewardedVideoListenerImpl implements MoPubRewardedVideoListener
    {
        @Override
        public void onRewardedVideoLoadSuccess(@NonNull final String adUnitId)
        {
            onVideoLoadFinished(SOURCE_NAME, adUnitIdToPlacement(adUnitId), null);
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode)
        {
            onVideoLoadFinished(SOURCE_NAME, adUnitIdToPlacement(adUnitId), new Exception("Error code=" + errorCode));
        }

        @Override
        public void onRewardedVideoStarted(@NonNull final String adUnitId)
        {
            onVideoStarted(SOURCE_NAME, adUnitIdToPlacement(adUnitId));
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode)
        {
            onVideoShowFinished(SOURCE_NAME, adUnitIdToPlacement(adUnitId), new Exception("Error code=" + errorCode));
        }

        @Override
        public void onRewardedVideoClosed(@NonNull final String adUnitId)
        {
            onVideoShowFinished(SOURCE_NAME, adUnitIdToPlacement(adUnitId), null);
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull final Set<String> adUnitIds, @NonNull final MoPubReward reward)
        {
            // Only successful rewards are forwarded, with source, amount and label. The set of ad
            // unit ids is not used, so the reward carries no placement.
            if(reward.isSuccessful())
            {
                onVideoRewardReceived(new SimpleReward(SOURCE_NAME, reward.getAmount(), reward.getLabel()));
            }
        }
    }
}
