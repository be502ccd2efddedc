/*
 * An IOfferWall whose six methods have empty bodies. Any id or user is accepted and ignored, and
 * no reward is ever sent.
 */
package com.nordanix.plugins.aads.fyber;

import com.nordanix.plugins.aads.IOfferWall;

/**
 * Offer wall turned off: every call does nothing.
 */
public class DummyOfferWall implements IOfferWall {
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void launchOfferWall(String offerWallId) {
    }

    @Override
    public void reportActionComplete(String actionId) {
    }

    @Override
    public void queryRewards() {
    }

    @Override
    public void setUserIdentifier(String userId) {
    }
}
