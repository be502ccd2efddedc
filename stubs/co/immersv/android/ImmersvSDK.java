// Stand-in for the Immersv SDK; only members the project calls. No UI: a started ad plays to its
// end at once and counts as a reward ad. Results are posted to the main looper.
package co.immersv.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ImmersvSDK {
    private static boolean sIsInit;
    private static boolean sAdReady;
    private static IAdEventListener sListener;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void Init(String appId, final ISDKInitCallbacks callbacks, Activity activity,
                            boolean flag1, boolean flag2) {
        final String failure = TextUtils.isEmpty(appId) ? "appId is empty"
                : activity == null ? "activity is null" : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    synchronized (ImmersvSDK.class) {
                        sIsInit = true;
                    }
                }
                if (callbacks == null) {
                    return;
                }
                if (failure != null) {
                    callbacks.OnFailure(failure);
                } else {
                    callbacks.OnSuccess();
                }
            }
        });
    }

    public static synchronized boolean GetIsInit() {
        return sIsInit;
    }

    public static final class Ads {
        private Ads() {
        }

        public static void SetAdEventListener(IAdEventListener listener) {
            synchronized (ImmersvSDK.class) {
                sListener = listener;
            }
        }

        public static void LoadAd(String placementId) {
            if (!GetIsInit() || TextUtils.isEmpty(placementId)) {
                postError(!GetIsInit() ? "SDK is not initialized" : "placementId is empty");
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ImmersvSDK.class) {
                        sAdReady = true;
                    }
                    IAdEventListener listener = listener();
                    if (listener != null) {
                        listener.OnAdReady();
                    }
                }
            });
        }

        public static boolean GetIsAdReady() {
            synchronized (ImmersvSDK.class) {
                return sAdReady;
            }
        }

        public static void StartAd(Activity activity) {
            if (!GetIsAdReady() || activity == null) {
                postError(!GetIsAdReady() ? "no ad is ready" : "activity is null");
                return;
            }
            synchronized (ImmersvSDK.class) {
                sAdReady = false;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    IAdEventListener listener = listener();
                    if (listener != null) {
                        listener.OnAdFinished(true);
                    }
                }
            });
        }

        private static IAdEventListener listener() {
            synchronized (ImmersvSDK.class) {
                return sListener;
            }
        }

        private static void postError(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    IAdEventListener listener = listener();
                    if (listener != null) {
                        listener.OnAdError(message);
                    }
                }
            });
        }
    }
}
