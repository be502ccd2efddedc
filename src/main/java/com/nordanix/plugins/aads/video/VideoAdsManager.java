/*
 * Declares the rewarded-video operations a network's implementation provides: lifecycle hooks,
 * loading and showing by placement, a user id and a set of host Callbacks. Outcomes come back
 * through those callbacks rather than return values; isLoaded is the only query.
 */
package com.nordanix.plugins.aads.video;

import com.nordanix.plugins.aads.Reward;

/**
 * Rewarded videos as the host sees them, whichever network serves them.
 */
public abstract class VideoAdsManager
{
    public abstract void destroy();

    public abstract void onResume();

    public abstract void onPause();

    public abstract boolean isLoaded(String placement);

    public abstract void load(String placement);

    public abstract void show(String placement);

    /**
     * Like show(placement), with a reward item name passed along as well.
     */
    public abstract void show(String placement, String rewardItem);

    public abstract void setUserIdentifier(String userId);

    public abstract void addCallbacks(Callbacks callbacks);

    public abstract void removeCallbacks(Callbacks callbacks);

    /**
     * Implemented by the host. A null failure means success.
     */
    public interface Callbacks
    {
        void onVideoStarted(String source, String placement);

        void onVideoRewardReceived(Reward reward);

        void onVideoLoadFinished(String source, String placement, Throwable failure);

        void onVideoShowFinished(String source, String placement, Throwable failure);
    }
}
