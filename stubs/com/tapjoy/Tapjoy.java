// Stand-in for the Tapjoy SDK Tapjoy; only members the project calls. It plays the Tapjoy server
// too: one virtual currency with a balance (seeded), and the actions reported complete. Point
// results are posted to the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Tapjoy {
    private static final String ACTION_OFFER_WALL = "com.tapjoy.OFFER_WALL";
    private static final String EXTRA_OFFER_WALL_ID = "offerWallId";

    public interface PointsListener {
        void onPoints(String currencyName, int balance);

        void onPointsFailed(String error);
    }

    private static final List<String> sCompletedActions = new ArrayList<>();
    private static String sAppId;
    private static String sUserId;
    private static String sCurrencyName;
    private static int sBalance;

    public static synchronized void connect(Context context, String appId, String secretKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("appId and secretKey are required");
        }
        sAppId = appId;
    }

    public static synchronized void setUserId(String userId) {
        sUserId = userId;
    }

    public static void onPause() {
        // No session timing in this stand-in.
    }

    public static void onResume() {
        // No session timing in this stand-in.
    }

    public static void showOffers(Activity activity, String offerWallId) {
        activity.startActivity(new Intent(ACTION_OFFER_WALL).putExtra(EXTRA_OFFER_WALL_ID, offerWallId));
    }

    public static synchronized void actionComplete(String actionId) {
        sCompletedActions.add(actionId);
    }

    public static void getPoints(PointsListener listener) {
        spendPoints(0, listener);
    }

    public static void spendPoints(final int amount, final PointsListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String name;
                int balance;
                synchronized (Tapjoy.class) {
                    name = sCurrencyName;
                    balance = amount <= sBalance ? sBalance - amount : -1;
                    if (balance >= 0) {
                        sBalance = balance;
                    }
                }
                if (balance < 0) {
                    listener.onPointsFailed("balance too low");
                } else {
                    listener.onPoints(name, balance);
                }
            }
        });
    }

    /**
     * Server data: the currency and the balance that the user has earned.
     */
    public static synchronized void seedPoints(String currencyName, int points) {
        sCurrencyName = currencyName;
        sBalance = points;
    }
}
