/*
 * Wraps the Tapjoy SDK with methods named like an offer wall's, though the class does not
 * implement IOfferWall. queryRewards reads the balance, and if it is positive spends all of it.
 * The callback is only told once the spend succeeds, so points are never reported without being
 * spent. Both the read and the spend only log their failures.
 */
package com.nordanix.plugins.aads.tapjoy;

import android.text.TextUtils;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.ResultCallback;
import com.nordanix.plugins.aads.Reward;
import com.nordanix.plugins.aads.SimpleReward;
import com.nordanix.plugins.aads.util.log.YLogger;
import com.nordanix.plugins.aads.util.log.YLoggerFactory;
import com.tapjoy.Tapjoy;

/**
 * Tapjoy offer wall. queryRewards spends the whole balance and hands it to the callback as one
 * reward.
 */
public class TapjoyGlu {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final AAdsPlatformEnvironment mPlatformEnvironment;
    private final ResultCallback<Reward> mCallback;

    public TapjoyGlu(AAdsPlatformEnvironment platformEnvironment, ResultCallback<Reward> callback) {
        mPlatformEnvironment = platformEnvironment;
        mCallback = callback;
    }

    public void init(String appId, String secretKey, boolean advertisingIdExists, String userId) {
        Tapjoy.connect(mPlatformEnvironment.getCurrentActivity().getApplicationContext(), appId, secretKey);
        // A null or empty user id is not sent, so the SDK's own user is kept.
        if (!TextUtils.isEmpty(userId)) {
            Tapjoy.setUserId(userId);
        }
        mLog.i("TAPJOY", "INIT", "OK", "advertisingIdExists", advertisingIdExists);
    }

    /**
     * onPause and onResume are passed straight to the SDK. The host must call them as its activity
     * pauses and resumes.
     */
    public void onPause() {
        Tapjoy.onPause();
    }

    public void onResume() {
        Tapjoy.onResume();
    }

    public void launchOfferWall(String offerWallId) {
        Tapjoy.showOffers(mPlatformEnvironment.getCurrentActivity(), offerWallId);
    }

    public void reportActionComplete(String actionId) {
        Tapjoy.actionComplete(actionId);
    }

    public void setUserIdentifier(String userId) {
        Tapjoy.setUserId(userId);
    }

    public void queryRewards() {
        Tapjoy.getPoints(new Tapjoy.PointsListener() {
            @Override
            public void onPoints(String currencyName, int balance) {
                // A zero or negative balance is skipped, so nothing is spent and no reward is
                // sent.
                if (balance > 0) {
                    // Spends the whole balance. For example, 40 "coins" leads to spendPoints(40),
                    // and on success a reward of ("tapjoy", 40, "coins").
                    spend(currencyName, balance);
                }
            }

            @Override
            public void onPointsFailed(String error) {
                mLog.w("TAPJOY", "POINTS", "ERROR", "e", error);
            }
        });
    }

    private void spend(final String currencyName, final int amount) {
        Tapjoy.spendPoints(amount, new Tapjoy.PointsListener() {
            @Override
            public void onPoints(String name, int balance) {
                // The reward uses the amount requested and the currency name from the first query.
                // The name and balance passed to this listener are ignored.
                mCallback.onResult(new SimpleReward("tapjoy", amount, currencyName));
            }

            @Override
            public void onPointsFailed(String error) {
                // A failed spend sends no reward, and the points stay in the balance for the next
                // query.
                mLog.w("TAPJOY", "SPEND", "ERROR", "e", error, "amount", amount);
            }
        });
    }
}
