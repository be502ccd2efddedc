/*
 * Stands in for a real video ad provider. Nothing ever loads, isLoaded is always false, and every
 * load or show immediately reports an IllegalStateException with source "dummy" to each registered
 * Callbacks.
 */
package com.nordanix.plugins.aads.video;

import java.util.Collection;
import java.util.HashSet;

public class DummyVideoAdsManager extends VideoAdsManager
{
    /**
     * A HashSet, so a listener added twice is notified once. destroy empties it, so later requests
     * notify nobody.
     */
    private final Collection<Callbacks> mCallbacks;

    public DummyVideoAdsManager()
    {
        mCallbacks = new HashSet<>();
    }

    @Override
    public void destroy()
    {
        mCallbacks.clear();
    }

    @Override
    public void onResume()
    {
        // stub
    }

    @Override
    public void onPause()
    {
        // stub
    }

    @Override
    public boolean isLoaded(final String placement)
    {
        return false;
    }

    @Override
    public void load(final String placement)
    {
        for(final Callbacks cb : mCallbacks)
        {
            cb.onVideoLoadFinished("dummy", placement, new IllegalStateException("Dummy."));
        }
    }

    @Override
    public void show(final String placement)
    {
        for(final Callbacks cb : mCallbacks)
        {
            cb.onVideoShowFinished("dummy", placement, new IllegalStateException("Dummy."));
        }
    }

    /**
     * The reward item is ignored; the request fails exactly as a plain show does.
     */
    @Override
    public void show(final String placement, final String rewardItem)
    {
        show(placement);
    }

    @Override
    public void setUserIdentifier(final String userId)
    {
        // stub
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
}
