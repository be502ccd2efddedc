// Stand-in for the Immersv SDK ISDKInitCallbacks; only members the project calls.
package co.immersv.android;

public interface ISDKInitCallbacks {
    void OnSuccess();

    void OnFailure(String message);
}
