/*
 * Wraps the Helpshift support SDK as a CustomerSupport implementation. It opens the FAQ screen
 * with metadata and tags built from the stored lifetime value, the days since install, and the
 * caller's user data and tags, and it caches the unread notification count. The constructor only
 * captures configuration. init saves the credentials, then installs the SDK on the UI thread, sets
 * the user, seeds the count and starts GCM token registration. User data and extra tags sit in
 * atomic references, so they can be replaced from any thread; each launch reads them when it
 * builds its config. Count changes arriving through the SDK handler reach
 * Callbacks.onNotificationReceived once per change.
 */
package com.nordanix.plugins.acustomersupport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nordanix.plugins.acustomersupport.util.Common;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Helpshift implements CustomerSupport
{
    /**
     * Upper bounds in cents. The tier is the index of the first bound the lifetime value is below,
     * so there are five tiers, 0 to 4.
     */
    private static final long[] TIERS = {1, 5000, 10000, 50000}; // cents

    private final Logger mLog = LoggerFactory.getLogger(getClass());

    private final SharedPreferences mPrefs;
    private final int mContactUsOption;
    private final boolean mNotificationsEnabled;
    private final String mGcmProjectId;
    private final Callable<Activity> mActivityGetter;
    private final CustomerSupport.Callbacks mCallbacks;
    private final Collection<String> mTags;
    private final long mInstallTimestamp;
    /**
     * Holds caller metadata with null values already dropped; it may hold null after
     * setUserData(null).
     */
    private final AtomicReference<Map<String, String>> mUserData;
    private final AtomicReference<Collection<String>> mExtraTags;
    /**
     * Starts at 0, so a first reported count of 0 triggers no callback.
     */
    private final AtomicInteger mNotificationCount;
    private final Context mContext;

    public Helpshift
    (
        final Callable<Activity> activityGetter,
        final CustomerSupport.Callbacks callbacks,
        final Collection<String> tags,
        final SharedPreferences prefs,
        final long installTimestamp,
        final String gcmProjectId,
        final boolean notificationsEnabled,
        final String faqContactOption
    )
    {
        mLog.trace("ctor({}, {}, {}, {}, {})", activityGetter, callbacks, tags, prefs, installTimestamp);

        Common.require(activityGetter != null, "activityGetter == null");

        mActivityGetter = activityGetter;
        // The activity getter is called once here, so an activity must already be available when
        // the object is built. Only its application context is kept.
        mContext = Common.call(mActivityGetter).getApplicationContext();

        mPrefs = prefs;
        mCallbacks = callbacks;
        mInstallTimestamp = installTimestamp;

        mTags = new ArrayList<>();

        if(tags != null)
        {
            mTags.addAll(tags);
        }

        final Collection<String> extraTags = Collections.emptyList();

        mUserData = new AtomicReference<>(Collections.<String, String>emptyMap());
        mExtraTags = new AtomicReference<>(extraTags);
        mNotificationCount = new AtomicInteger();

        mGcmProjectId = gcmProjectId;
        mNotificationsEnabled = notificationsEnabled;
        // An unsupported contact option throws IllegalArgumentException from
        // getContactUsFromString, which makes the constructor fail.
        mContactUsOption = getContactUsFromString(faqContactOption);
    }

    public void init
    (
        final String apiKey, final String domain, final String appId, final String userId,
        final boolean campaignsEnabled, final HashMap config
    )
    {
        Common.require(apiKey != null, "apiKey == null");
        Common.require(domain != null, "domain == null");
        Common.require(appId != null, "appId == null");

        // Credentials are written synchronously with commit before any SDK work is posted.
        saveHelpshiftInitializationData(apiKey, domain, appId, campaignsEnabled);

        Common.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The SDK backend is chosen before install: All when campaigns are enabled,
                // Support otherwise.
                if(campaignsEnabled)
                {
                    Core.init(All.getInstance());
                }
                else
                {
                    Core.init(Support.getInstance());
                }
                try
                {
                    Core.install
                    (
                        Common.call(mActivityGetter).getApplication(),
                        apiKey, domain, appId, config
                    );
                }
                catch(final InstallException e)
                {
                    mLog.error("Failed to initialize Helpshift SDK : {}", e);
                    Common.propagate(e);
                }
                Support.clearBreadCrumbs();
                // An empty or null user id leaves the SDK identifier unchanged.
                if(!TextUtils.isEmpty(userId))
                {
                    Support.setUserIdentifier(userId);
                }
                // The count is seeded from the synchronous query, then refreshed through the
                // asynchronous handler. The GCM registration starts last.
                updateNotificationCount(Support.getNotificationCount());
                mLog.debug("Helpshift is initialized");
                getNotificationCountAsync();
                registerGcmDeviceToken();
            }
        });
    }

    @Override
    public void destroy()
    {
        mLog.trace("destroy()");
    }

    @Override
    public void resume()
    {
        mLog.trace("resume()");
        getNotificationCountAsync();
    }

    @Override
    public void pause()
    {
        mLog.trace("pause()");
    }

    @Override
    public Map<String, String> getUserData()
    {
        return buildUserDefaultData();
    }

    @Override
    public void setUserData(final Map<String, ?> userData)
    {
        mLog.trace("setUserData({})", userData);
        final Map<String, String> data;
        // Values are converted with Common.str and null values are skipped. For example, {"level":
        // 7, "name": null} is stored as {"level": "7"}.
        if(userData != null)
        {
            data = Common.mutmap();
            for(final Map.Entry<String, ?> e : userData.entrySet())
            {
                if(e.getValue() != null)
                {
                    data.put(e.getKey(), Common.str(e.getValue()));
                }
            }
        }
        else
        {
            data = null;
        }
        mUserData.set(data);
    }

    @Override
    public void setExtraTags(final Collection<String> tags)
    {
        mLog.trace("setExtraTags({})", tags);
        // The copy keeps later changes to the caller's collection out of the tags.
        mExtraTags.set(tags != null ? new ArrayList<>(tags) : null);
    }

    @Override
    public int getNotificationCount()
    {
        return mNotificationCount.get();
    }

    @Override
    public void launch()
    {
        mLog.trace("launch()");
        // The config, including metadata and tags, is built now on the calling thread; only
        // showing the FAQs is posted.
        launch(createConfig());
    }

    @Override
    public void queryNotifications()
    {
        mLog.trace("queryNotifications()");
        getNotificationCountAsync();
    }

    @Override
    public void setUserId(final String userId)
    {
        mLog.trace("setUserId({})", userId);
        runAfterInit(new Runnable()
        {
            @Override
            public void run()
            {
                Support.setUserIdentifier(userId);
            }
        });
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Walks the bounds until the value is below one. For example, 7500 cents is not below 1 or
     * 5000 but is below 10000, so the result is 2; 0 cents gives 0, and 50000 or more gives 4.
     */
    private static int getUserTier(final long ltvCents)
    {
        int i;
        for(i = 0; i < TIERS.length; ++i)
        {
            if(ltvCents < TIERS[i])
            {
                break;
            }
        }
        return i;
    }

    /**
     * The install timestamp is in seconds and is scaled to milliseconds. Integer division gives
     * whole days, so 0 means under 24 hours since install.
     */
    private static long daysPlaying(final long installTimeStamp)
    {
        final long nowMs = System.currentTimeMillis();
        return (nowMs - (1000L * installTimeStamp)) / (1000L * 60L * 60L * 24L);
    }

    /**
     * Matching ignores case, because the option is upper-cased with Locale.US first. A null option
     * falls back to ALWAYS; for example, "after_view" becomes AFTER_VIEW and maps to
     * AFTER_VIEWING_FAQS.
     */
    private static int getContactUsFromString(final String contactUsOption)
    {
        final String s;
        if(contactUsOption != null)
        {
            s = contactUsOption.toUpperCase(Locale.US);
        }
        else
        {
            s = null;
        }

        final int ret;
        if(s == null || TextUtils.equals(s, "ALWAYS"))
        {
            ret = Support.EnableContactUs.ALWAYS;
        }
        else if(TextUtils.equals(s, "NEVER"))
        {
            ret = Support.EnableContactUs.NEVER;
        }
        else if(TextUtils.equals(s, "AFTER_VIEW"))
        {
            ret = Support.EnableContactUs.AFTER_VIEWING_FAQS;
        }
        else if(TextUtils.equals(s, "AFTER_UNHELPFUL"))
        {
            ret = Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL;
        }
        else if(TextUtils.equals(s, "ALWAYS"))
        {
            ret = Support.EnableContactUs.ALWAYS;
        }
        else
        {
            throw new IllegalArgumentException("Unsupported contact option: " + contactUsOption);
        }
        return ret;
    }

    private void launch(final HashMap<String,Object> config)
    {
        runAfterInit(new Runnable()
        {
            @Override
            public void run()
            {
                mLog.debug("Launch FAQ with config: {}", config);
                Support.showFAQs(Common.call(mActivityGetter), config);
            }
        });
    }

    private BigDecimal getLifetimeValue()
    {
        final long ltv = mPrefs.getLong("lifetime-value-cents", 0);
        // The preference stores cents; for example, 1234 becomes 12.34.
        return BigDecimal.valueOf(ltv).scaleByPowerOfTen(-2);
    }

    private HashMap<String, Object> createConfig()
    {
        final HashMap<String, Object> config = new HashMap<>();
        config.put("hs-custom-metadata", createMetadata());
        config.put("requireEmail", true);
        config.put("enableContactUs", mContactUsOption);
        return config;
    }

    private Map<String, Object> createMetadata()
    {
        final Map<String, Object> metadata = new HashMap<>();
        metadata.putAll(buildUserDefaultData());
        try
        {
            // A versionCode entry from the package info replaces any user-data entry with that
            // key. If the package lookup fails, the entry is left out and the lookup failure is
            // only logged.
            metadata.put("versionCode",
                String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode));
        }
        catch(final PackageManager.NameNotFoundException e)
        {
            mLog.error("Failed to get package info", e);
        }
        metadata.put("hs-tags", createTags());
        return metadata;
    }

    private String[] createTags()
    {
        // The value is scaled back from currency units to cents for the tier lookup, so 12.34
        // becomes 1234.
        final int userTier = getUserTier(getLifetimeValue().scaleByPowerOfTen(2).longValue());
        final long daysPlaying = daysPlaying(mInstallTimestamp);

        final Collection<String> extraTags = mExtraTags.get();
        // The set merges extra tags, constructor tags and derived tags without duplicates; the
        // resulting array order is not defined.
        final Collection<String> tags = extraTags != null ? new HashSet<>(extraTags) : new HashSet<String>();
        tags.addAll(mTags);
        tags.add(String.format(Locale.ENGLISH, "tier%s", userTier));
        if(daysPlaying == 0)
        {
            tags.add("isFirstDayOfPlaying");
        }

        return tags.toArray(new String[tags.size()]);
    }

    private Map<String, String> buildUserDefaultData()
    {
        final BigDecimal ltv = getLifetimeValue();
        final Map<String, String> metadata = new HashMap<>();
        final Map<String, String> userData = mUserData.get();
        if(userData != null)
        {
            metadata.putAll(userData);
        }
        // Written after the user data, so it replaces any caller entry named lifetimeValue.
        metadata.put("lifetimeValue", ltv.toPlainString());
        return metadata;
    }

    private void getNotificationCountAsync()
    {
        runAfterInit(new Runnable()
        {
            @Override
            public void run()
            {
                Support.getNotificationCount
                (
                    new NotificationCountHandler(),
                    new Handler()
                );
            }
        });
    }

    private void runAfterInit(final Runnable runnable)
    {
        Common.runOnUIThread(runnable);
    }

    // called on UI thread
    private void updateNotificationCount(final int count)
    {
        mLog.debug("Updating notification count: {}", count);
        final int prev = mNotificationCount.getAndSet(count);
        if(count != prev)
        {
            mCallbacks.onNotificationReceived(count);
        }
    }

    private class NotificationCountHandler extends Handler
    {
        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            // The count is read from the Bundle in msg.obj under the key "value".
            final int count = ((Bundle)(msg.obj)).getInt("value");
            updateNotificationCount(count);
        }
    }

    private void registerGcmDeviceToken()
    {
        // Registration runs only when a project id is set and notifications are enabled. It uses
        // its own thread because the GCM register call is a blocking network request, and an
        // IOException is only logged.
        if(!TextUtils.isEmpty(mGcmProjectId) && mNotificationsEnabled)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
                    try
                    {
                        final String gcmToken = gcm.register(mGcmProjectId);
                        Core.registerDeviceToken(mContext, gcmToken);
                    }
                    catch(final IOException e)
                    {
                        mLog.error("Failed to register with GCM", e);
                    }
                }
            }.start();
        }
    }

    /**
     * Saves the install credentials and flags to a private preferences file, separate from mPrefs,
     * using a synchronous commit.
     */
    private void saveHelpshiftInitializationData(final String apiKey, final String domain, final String appId, final boolean campaignsEnabled){
        SharedPreferences sharedPref = mContext.getSharedPreferences("glu-helpshift", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("apiKey", apiKey);
        editor.putString("domain", domain);
        editor.putString("appId", appId);
        editor.putBoolean("notificationsEnabled", mNotificationsEnabled);
        editor.putBoolean("campaignsEnabled", campaignsEnabled);

        editor.commit();
    }
}
