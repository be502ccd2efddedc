// Stand-in for the Fyber SDK Fyber; only members the project calls. It plays the Fyber server too:
// unclaimed coins per app and currency (seeded), and the actions reported. Currency results are
// posted to the main looper.
package com.fyber;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fyber {
    private static final String ACTION_OFFER_WALL = "com.fyber.OFFER_WALL";

    public interface CurrencyListener {
        void onCurrency(String currencyId, int coins);
    }

    private static final Map<String, Integer> sCoins = new HashMap<>();
    private static final List<String> sActions = new ArrayList<>();
    private static String sAppId;
    private static String sUserId;

    public static synchronized void start(Activity activity, String appId, String securityToken, String userId) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(securityToken)) {
            throw new IllegalArgumentException("appId and securityToken are required");
        }
        sAppId = appId;
        sUserId = userId;
    }

    public static void showOfferWall(Activity activity, String currencyId, Map<String, String> params) {
        Intent intent = new Intent(ACTION_OFFER_WALL).putExtra("currencyId", currencyId);
        synchronized (Fyber.class) {
            intent.putExtra("appId", sAppId).putExtra("userId", sUserId);
        }
        for (Map.Entry<String, String> p : params.entrySet()) {
            intent.putExtra(p.getKey(), p.getValue());
        }
        activity.startActivity(intent);
    }

    public static void requestCurrency(Activity activity, final String appId, final String currencyId,
                                       final CurrencyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Integer coins;
                synchronized (Fyber.class) {
                    coins = sCoins.remove(appId + "/" + currencyId);
                }
                listener.onCurrency(currencyId, coins != null ? coins : 0);
            }
        });
    }

    public static synchronized void reportAction(Activity activity, String actionId) {
        sActions.add(actionId);
    }

    /**
     * Server data: coins that the user earned in an app's currency and has not claimed yet.
     */
    public static synchronized void seedCoins(String appId, String currencyId, int coins) {
        sCoins.put(appId + "/" + currencyId, coins);
    }
}
