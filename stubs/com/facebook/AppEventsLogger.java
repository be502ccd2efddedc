// Stand-in for the social network SDK AppEventsLogger; only members the project calls. Each event
// is written to the log under the tag "AppEventsLogger".
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger
{
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger()
    {
    }

    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context, String applicationId)
    {
        Log.i(TAG, "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId)
    {
        Log.i(TAG, "deactivateApp " + applicationId);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency)
    {
        Log.i(TAG, "purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
