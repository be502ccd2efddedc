// Stand-in for the Helpshift SDK Core; only members the project calls.
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.Map;

public final class Core
{
    /**
     * The part of the SDK that Core serves (All or Support).
     */
    public interface ApiProvider
    {
    }

    private static ApiProvider sProvider;
    private static boolean sInstalled;

    private Core()
    {
    }

    public static synchronized void init(final ApiProvider provider)
    {
        if(provider == null)
        {
            throw new IllegalArgumentException("provider == null");
        }
        sProvider = provider;
    }

    public static synchronized void install(final Application app, final String apiKey, final String domain,
                                            final String appId, final Map<?, ?> config) throws InstallException
    {
        if(sProvider == null)
        {
            throw new InstallException("Core.init was not called");
        }
        if(app == null)
        {
            throw new InstallException("application == null");
        }
        if(apiKey == null || apiKey.trim().isEmpty() || appId == null || appId.trim().isEmpty())
        {
            throw new InstallException("apiKey and appId must not be blank");
        }
        if(domain == null || !domain.matches("[^/\\s]*\\.[^/\\s]*"))
        {
            throw new InstallException("Invalid domain: " + domain);
        }
        sInstalled = true;
        Support.startSession();
    }

    public static synchronized boolean isInstalled()
    {
        return sInstalled;
    }

    public static void registerDeviceToken(final Context context, final String token)
    {
        if(!isInstalled() || TextUtils.isEmpty(token))
        {
            return;
        }
        // This stub only writes the token to local preferences, whereas the Helpshift SDK
        // registers it with Helpshift for push notifications.
        context.getSharedPreferences("com.helpshift.stub", Context.MODE_PRIVATE).edit()
            .putString("deviceToken", token).commit();
    }
}
