// Stand-in for the Immersv SDK IAdEventListener; only members the project calls.
package co.immersv.android;

public interface IAdEventListener {
    void OnAdReady();

    void OnAdError(String message);

    void OnAdFinished(boolean isRewardAdvertisement);
}
