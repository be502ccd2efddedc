package com.nordanix.plugins.aads;

/**
 * An offer wall. Rewards found by queryRewards go to the callback the wall was created with.
 */
public interface IOfferWall {
    void onPause();

    void onResume();

    void launchOfferWall(String offerWallId);

    void reportActionComplete(String actionId);

    void queryRewards();

    void setUserIdentifier(String userId);
}
