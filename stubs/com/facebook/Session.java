// Stand-in for the social network SDK Session; only members the project calls. A login is granted
// when the app's meta-data names an app id; the token and its permissions are kept in a token cache
// (shared preferences). Callbacks are delivered on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class Session
{
    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest
    {
        private List<String> mPermissions = new ArrayList<String>();
        private StatusCallback mCallback;

        public OpenRequest(Activity activity)
        {
        }

        public OpenRequest setPermissions(List<String> permissions)
        {
            mPermissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback)
        {
            mCallback = callback;
            return this;
        }

        /**
         * The behavior is ignored here; the real SDK uses it to choose between single sign-on
         * through the installed app and the web login dialog.
         */
        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior)
        {
            return this;
        }
    }

    public static final class NewPermissionsRequest
    {
        private final List<String> mPermissions;
        private StatusCallback mCallback;

        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            mPermissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback)
        {
            mCallback = callback;
            return this;
        }
    }

    private static final String APPLICATION_ID_KEY = "com.facebook.sdk.ApplicationId";

    private static Session sActiveSession;

    private final Context mContext;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mToken;
    private List<String> mPermissions = new ArrayList<String>();

    /**
     * Loads the cached token, if any.
     */
    public Session(Context context)
    {
        mContext = context;
        mToken = cache().getString("token", null);
        if (mToken != null)
        {
            mPermissions = new ArrayList<String>(cache().getStringSet("permissions", new HashSet<String>()));
            mState = SessionState.CREATED_TOKEN_LOADED;
        }
    }

    public static Session getActiveSession()
    {
        return sActiveSession;
    }

    public static void setActiveSession(Session session)
    {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
    {
        // Unlike the real SDK, this always makes the new session active and returns it. The real
        // SDK returns null and leaves the active session as it was when neither a cached token nor
        // the login UI lets it open.
        Session session = new Session(activity);
        setActiveSession(session);
        session.addCallback(callback);
        if (allowLoginUI || session.mState == SessionState.CREATED_TOKEN_LOADED)
        {
            session.openForRead(new OpenRequest(activity));
        }
        return session;
    }

    public void open(AccessToken accessToken, StatusCallback callback)
    {
        if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED)
        {
            throw new UnsupportedOperationException("Session is " + mState);
        }
        addCallback(callback);
        store(accessToken.mToken, accessToken.mPermissions);
        moveTo(SessionState.OPENED);
    }

    /**
     * A cached token opens at once. Otherwise the session is OPENING until the login, posted to the
     * main looper, grants the requested permissions or fails for want of an app id.
     */
    public void openForRead(OpenRequest openRequest)
    {
        addCallback(openRequest.mCallback);
        if (mState == SessionState.CREATED_TOKEN_LOADED)
        {
            moveTo(SessionState.OPENED);
            return;
        }
        if (mState != SessionState.CREATED)
        {
            throw new UnsupportedOperationException("Session is " + mState);
        }
        moveTo(SessionState.OPENING);
        final List<String> permissions = openRequest.mPermissions.isEmpty()
                ? Arrays.asList("public_profile") : openRequest.mPermissions;
        // Grants the permissions with no screen and a random token; the real SDK shows a login
        // that the user can cancel and finishes it through the activity's result.
        post(new Runnable()
        {
            public void run()
            {
                if (getApplicationId() == null)
                {
                    mState = SessionState.CLOSED_LOGIN_FAILED;
                    callCallbacks(mState, new FacebookException("No " + APPLICATION_ID_KEY + " in the meta-data"));
                }
                else
                {
                    store(UUID.randomUUID().toString(), permissions);
                    mState = SessionState.OPENED;
                    callCallbacks(mState, null);
                }
            }
        });
    }

    public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest)
    {
        requestNewPermissions(newPermissionsRequest);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest)
    {
        requestNewPermissions(newPermissionsRequest);
    }

    /**
     * Permissions are always up to date here.
     */
    public void refreshPermissions()
    {
    }

    public List<String> getPermissions()
    {
        return new ArrayList<String>(mPermissions);
    }

    public SessionState getState()
    {
        return mState;
    }

    public boolean isOpened()
    {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed()
    {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    /**
     * The app's meta-data "com.facebook.sdk.ApplicationId", or null.
     */
    public String getApplicationId()
    {
        Bundle metaData = mContext.getApplicationInfo().metaData;
        return metaData == null ? null : metaData.getString(APPLICATION_ID_KEY);
    }

    public String getAccessToken()
    {
        return mToken;
    }

    public void closeAndClearTokenInformation()
    {
        mToken = null;
        mPermissions = new ArrayList<String>();
        cache().edit().clear().commit();
        moveTo(SessionState.CLOSED);
    }

    public void addCallback(StatusCallback callback)
    {
        if (callback != null && !mCallbacks.contains(callback))
        {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback)
    {
        mCallbacks.remove(callback);
    }

    private void requestNewPermissions(NewPermissionsRequest newPermissionsRequest)
    {
        if (!isOpened())
        {
            throw new UnsupportedOperationException("Session is " + mState);
        }
        addCallback(newPermissionsRequest.mCallback);
        final List<String> requested = newPermissionsRequest.mPermissions;
        // Adds every requested permission without a prompt, whereas the real SDK asks the user,
        // who may decline some.
        post(new Runnable()
        {
            public void run()
            {
                List<String> permissions = getPermissions();
                for (String permission : requested)
                {
                    if (!permissions.contains(permission))
                    {
                        permissions.add(permission);
                    }
                }
                store(UUID.randomUUID().toString(), permissions);
                mState = SessionState.OPENED_TOKEN_UPDATED;
                callCallbacks(mState, null);
            }
        });
    }

    private SharedPreferences cache()
    {
        return mContext.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
    }

    private void store(String token, List<String> permissions)
    {
        mToken = token;
        mPermissions = new ArrayList<String>(permissions);
        cache().edit().putString("token", token)
                .putStringSet("permissions", new HashSet<String>(permissions)).commit();
    }

    /**
     * Sets the state now and tells the callbacks on the main looper.
     */
    private void moveTo(final SessionState state)
    {
        mState = state;
        post(new Runnable()
        {
            public void run()
            {
                callCallbacks(state, null);
            }
        });
    }

    private void callCallbacks(SessionState state, Exception exception)
    {
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
        {
            callback.call(this, state, exception);
        }
    }

    private static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
