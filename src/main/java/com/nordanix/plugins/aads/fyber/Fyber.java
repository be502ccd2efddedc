/*
 * Offer walls through the Fyber SDK. Four lists are index-aligned: wall i, app i, security token i
 * and currency name i belong together. initialize starts app 0. launchOfferWall finds the wall's
 * index, restarts the SDK with that app, its token and the current user, then shows the wall with
 * the pub arguments. queryRewards requests the currency of every app and turns each positive
 * amount into a reward for mCallback.
 */
package com.nordanix.plugins.aads.fyber;

import android.app.Activity;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.IOfferWall;
import com.nordanix.plugins.aads.ResultCallback;
import com.nordanix.plugins.aads.Reward;
import com.nordanix.plugins.aads.SimpleReward;
import com.nordanix.plugins.aads.util.Common;
import com.nordanix.plugins.aads.util.log.YLogger;
import com.nordanix.plugins.aads.util.log.YLoggerFactory;

import java.util.List;
import java.util.Map;

/**
 * Fyber offer walls. Offer wall i (a currency id) belongs to app i, which is started with security
 * token i before its wall is shown.
 */
public class Fyber implements IOfferWall {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final AAdsPlatformEnvironment mPlatformEnvironment;
    private final ResultCallback<Reward> mCallback;
    private final List<String> mOfferWallIds;
    private final List<String> mAppIds;
    private final List<String> mSecurityTokens;
    private final List<String> mCurrencyNames;
    private final List<String> mPubArgs;
    private final boolean mIsDevelopmentBuild;
    /**
     * volatile, because setUserIdentifier may write it on one thread while start reads it on
     * another.
     */
    private volatile String mUserId;

    public Fyber(AAdsPlatformEnvironment platformEnvironment, ResultCallback<Reward> callback,
                 List<String> offerWallIds, List<String> appIds, List<String> securityTokens,
                 List<String> currencyNames, String userId, List<String> pubArgs, boolean isDevelopmentBuild) {
        mPlatformEnvironment = platformEnvironment;
        mCallback = callback;
        mOfferWallIds = offerWallIds;
        mAppIds = appIds;
        mSecurityTokens = securityTokens;
        mCurrencyNames = currencyNames;
        mUserId = userId;
        mPubArgs = pubArgs;
        mIsDevelopmentBuild = isDevelopmentBuild;
    }

    public void initialize() {
        // Starts the first app. With an empty mAppIds, get(0) throws IndexOutOfBoundsException.
        start(0);
        mLog.i("FYBER", "INIT", "OK", "apps", mAppIds, "walls", mOfferWallIds, "dev", mIsDevelopmentBuild);
    }

    @Override
    public void onPause() {
        // Nothing to forward: the SDK follows the activity itself.
    }

    @Override
    public void onResume() {
        // Nothing to forward: the SDK follows the activity itself.
    }

    @Override
    public void launchOfferWall(String offerWallId) {
        // indexOf finds the first match, so a duplicate wall id always resolves to its first
        // position. An id that is not in the list is only logged.
        int i = mOfferWallIds.indexOf(offerWallId);
        if (i < 0) {
            mLog.w("FYBER", "LAUNCH", "UNKNOWN", "id", offerWallId);
            return;
        }
        // Restarts the SDK with this wall's own app and token before showing it, so the wall runs
        // under its app and the latest user id.
        start(i);
        Map<String, String> params = Common.mutmap();
        // The pub arguments are keyed by position: ["a", "b"] becomes {pub0=a, pub1=b}.
        for (int j = 0; j < mPubArgs.size(); ++j) {
            params.put("pub" + j, mPubArgs.get(j));
        }
        com.fyber.Fyber.showOfferWall(activity(), mOfferWallIds.get(i), params);
    }

    @Override
    public void reportActionComplete(String actionId) {
        com.fyber.Fyber.reportAction(activity(), actionId);
    }

    @Override
    public void queryRewards() {
        // Loops over the apps. mCurrencyNames and mOfferWallIds must be at least as long as
        // mAppIds, or get(i) throws.
        for (int i = 0; i < mAppIds.size(); ++i) {
            // item is fixed before the request, so each listener keeps the name for its own app
            // and not one from a later pass of the loop.
            final String item = Common.or(mCurrencyNames.get(i), mOfferWallIds.get(i));
            com.fyber.Fyber.requestCurrency(activity(), mAppIds.get(i), mOfferWallIds.get(i), new com.fyber.Fyber.CurrencyListener() {
                @Override
                public void onCurrency(String currencyId, int coins) {
                    mLog.d("FYBER", "CURRENCY", null, "id", currencyId, "coins", coins);
                    // Zero or negative coin counts give no reward. Each positive answer becomes
                    // its own reward, so two apps can produce two rewards from one query.
                    if (coins > 0) {
                        mCallback.onResult(new SimpleReward("fyber", coins, item));
                    }
                }
            });
        }
    }

    @Override
    public void setUserIdentifier(String userId) {
        // Used from the next start on.
        mUserId = userId;
    }

    private void start(int i) {
        com.fyber.Fyber.start(activity(), mAppIds.get(i), mSecurityTokens.get(i), mUserId);
    }

    /**
     * The activity is fetched on every call, so the SDK always gets the host's current one.
     */
    private Activity activity() {
        return mPlatformEnvironment.getCurrentActivity();
    }
}
