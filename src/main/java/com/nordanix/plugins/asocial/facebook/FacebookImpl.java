/*
 * Wraps the Facebook Android SDK session for a plugin layer: login and logout, permission checks
 * and requests, feed and photo sharing, app-request dialogs, user info and friend lists, purchase
 * and activation events, and forwarding of activity lifecycle calls to UiLifecycleHelper. Every
 * session change is routed through statusCallback into onSessionStateChange. That method caches
 * the app ID and token, starts friend and user-info requests once the session is open, resumes a
 * post that was waiting for publish permission, and reports the state. Results of requests and
 * dialogs go only to mCallbacks, never to return values. setPlatformEnvironmentAndCallbacks must
 * run first and init() second, since init() creates the helper, the event logger and the user-info
 * map that later calls use.
 */
package com.nordanix.plugins.asocial.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.nordanix.plugins.asocial.ASocial;
import com.nordanix.plugins.asocial.ASocialPlatformEnvironment;
import com.nordanix.plugins.asocial.util.Common;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookImpl 
{
    private         ASocialPlatformEnvironment  mPlatformEnvironment;
    /**
     * Receives every outcome reported here: login states, friend lists, user info, and request and
     * post results. It is null until setPlatformEnvironmentAndCallbacks runs.
     */
    private         FacebookCallbacks           mCallbacks;
    
    private final   Logger                      mLog = LoggerFactory.getLogger("com.nordanix.plugins.asocial.facebook.FacebookImpl");

    /**
     * Only this permission name goes through the publish request path in requestPermission; any
     * other name is requested as a read permission.
     */
    private final String        PUBLISH_PERMISSION = "publish_actions";
    /**
     * Bundle key under which mPendingPublishReauthorization survives activity recreation;
     * onSaveInstanceState writes it and init() reads it back.
     */
    private final String        PENDING_PUBLISH_KEY = "pendingPublishReauthorization";

    /**
     * Created in init(); the lifecycle forwarders and the share paths check it for null, so calls
     * made before init() skip the helper.
     */
    private UiLifecycleHelper   mUiHelper;

    /**
     * Progress marker written on login completion, on a publish permission request and on post
     * completion; within this class it is read only by the Login check in onSessionStateChange.
     */
    private States              mCurrentState = States.Invalid;

    /**
     * The single SDK status listener, passed to the migrated session, to each open and permission
     * request and to UiLifecycleHelper, so all of these report to onSessionStateChange.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {

        public void call(Session session, SessionState state, Exception exception) 
        {
            onSessionStateChange(session, state, exception);
        }
    };
    
    /**
     * Last state passed to onSessionStateChange. Repeats of the same state are ignored there, unless
     * they bring a pending post's grant, so each distinct transition is reported once.
     */
    private SessionState        mPreviousState;

    /**
     * True from a publish_actions request until the next OPENED_TOKEN_UPDATED state, which then
     * resumes the stored post even if that state repeats.
     */
    private boolean             mPendingPublishReauthorization;

    // Set when post() is called.
    private Bundle              mPostFeedBundle = null;
    /**
     * Chooses a dialog over silent posting; publishStory clears it as soon as it takes the dialog
     * path.
     */
    private boolean             mShowFeedDialog = false;
    /**
     * The open app-request dialog; its completion listener resets it to null.
     */
    private WebDialog           mRequestDialog = null;

    // Used for data migration
    private SharedPreferences   mPrefs;                     
    
    /**
     * Created in init(); logPurchase does nothing while it is null.
     */
    private AppEventsLogger     mEventLogger;

    /**
     * Filled from the open session in onSessionStateChange; it is null before the first open and
     * an empty string after logout.
     */
    private String              mAppID = null;
    /**
     * Copied from the open session together with mAppID and cleared by logout; getAccessToken
     * reads the session directly instead of this field.
     */
    private String              mAccessToken = null;
    /**
     * Graph fields of the current user as strings, keyed by field name; onUserInfoRequestComplete
     * only adds or overwrites entries, and getUserInfo reads them.
     */
    private HashMap<String, String>      mUserInfo;
    
    /**
     * Must run before init(), which takes the current activity from mPlatformEnvironment.
     */
    public void setPlatformEnvironmentAndCallbacks(ASocialPlatformEnvironment env, FacebookCallbacks callbacks)
    {
        mPlatformEnvironment = env;
        mCallbacks = callbacks;
    }

    //---------------------------------
    // Public methods
    //---------------------------------

    public void init() 
    {
        mLog.trace("init()");
        
        //------------------------------------------------
        // Migrate access token from 2.0 to 3.0

        mPrefs = mPlatformEnvironment.getCurrentActivity().getSharedPreferences("asocial", Context.MODE_PRIVATE);
        
        // A token stored under "access_token" is moved into an SDK session below; null means there
        // is nothing to migrate.
        final String access_token = mPrefs.getString("access_token", null);
        
        if (access_token != null)
        {
            mLog.debug("FacebookImpl.Init() - Migrating accesstoken from 2.0 to 3.0");
            
            // Session work is posted to the UI thread. The migrated session is built only when no
            // active session exists, and in that case the stored token is erased before the open,
            // so the migration does not repeat.
            mPlatformEnvironment.getCurrentActivity().runOnUiThread(new Runnable(){
                public void run(){
                    Session s = Session.getActiveSession();

                    if(s == null)
                    {
                        s = new Session(mPlatformEnvironment.getCurrentActivity());
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("access_token", null);
                        editor.commit();
                        // Only the token string is supplied; the other token fields are left null.
                        AccessToken t = AccessToken.createFromExistingAccessToken(access_token, null, null, null, null);
                        // Opening with statusCallback makes the migrated session report its states
                        // like any other login.
                        s.open(t, statusCallback);
                        Session.setActiveSession(s);
                    }
                }
            });
        }
        
        //------------------------------------------------
        
        // Create UiLifecycleHelper
        if (ASocial.mSavedInstanceState != null) 
        {
            // Restores the flag saved by onSaveInstanceState, so a publish grant that arrives
            // after the activity is recreated still resumes the post.
            mPendingPublishReauthorization = ASocial.mSavedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
        }

        // UiLifecycleHelper.onCreate restores or creates the active session, and the
        // getActiveSession() calls below rely on that having happened.
        mUiHelper = new UiLifecycleHelper(mPlatformEnvironment.getCurrentActivity(), statusCallback);
        mUiHelper.onCreate(ASocial.mSavedInstanceState);

        mLog.debug("SessionState = " + Session.getActiveSession().getState());
        
        // A cached token that is loaded but not yet opened is opened at once through login().
        if (SessionState.CREATED_TOKEN_LOADED == Session.getActiveSession().getState())
            login();

        mEventLogger = AppEventsLogger.newLogger(mPlatformEnvironment.getCurrentActivity());
        
        // getUserInfo and onUserInfoRequestComplete use this map, so both need init() to have
        // finished.
        mUserInfo = new HashMap<String, String>();
    }

    //---------------------------------
    // Login/Logout
    //---------------------------------

    public void login() 
    {
        mLog.trace("login()");
        
        // A session that is neither opened nor closed is opened in place for read with
        // public_profile and user_friends, trying single sign-on first and then a fallback. An
        // opened or closed session goes to openActiveSession instead, which is allowed to show
        // login UI.
        if (!Session.getActiveSession().isOpened() && !Session.getActiveSession().isClosed())
        {
            Session.getActiveSession().openForRead(
                new Session.OpenRequest(mPlatformEnvironment.getCurrentActivity())
                    .setPermissions(Arrays.asList("public_profile", "user_friends"))
                    .setCallback(statusCallback)
                    .setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK));
        }
        else
        {
            Session.openActiveSession(mPlatformEnvironment.getCurrentActivity(), true, statusCallback);
        }
    }

    public void logout() 
    {
        mLog.trace("logout()");
        
        mAppID = "";
        mAccessToken = null;

        Session session = Session.getActiveSession();
        
        // A session that is already closed is left alone; otherwise its cached token is also
        // deleted, so the next init() finds no token to reopen.
        if (!session.isClosed()) 
        {
            session.closeAndClearTokenInformation();
        }
    }

    //---------------------------------
    // Request
    //---------------------------------

    public void request(Bundle params) 
    {
        mLog.trace("request({})", params);
        
        // The params go straight to the requests dialog; the outcome arrives through mCallbacks.
        showDialogWithoutNotificationBar("apprequests", params);
    }

    //---------------------------------
    // Permissions
    //---------------------------------

    public void requestPermission(String permission) 
    {
        mLog.trace("requestPermission({})", permission);
        
        Session s = Session.getActiveSession();
        
        // Refreshes the session's permission list and then checks the one name against it; a
        // permission that is already granted makes the call a no-op.
        s.refreshPermissions();
        List<String> permissions = s.getPermissions();

        List<String> newPermission = Arrays.asList(permission);
        
        if (!isSubsetOf(newPermission, permissions)) 
        {
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mPlatformEnvironment.getCurrentActivity(), newPermission);
            
            newPermissionsRequest.setCallback(statusCallback);
            
            // The publish path also sets the pending flag and state, so the OPENED_TOKEN_UPDATED
            // that follows the grant resumes the post in onSessionStateChange.
            if (permission.equals(PUBLISH_PERMISSION))
            {
                mPendingPublishReauthorization = true;
                mCurrentState = States.PostFeedRequestPermissions;
                s.requestNewPublishPermissions(newPermissionsRequest);
            }
            else
            {
                // Any other name is requested as a read permission, and nothing is resumed
                // afterwards.
                s.requestNewReadPermissions(newPermissionsRequest);
            }
        }
    }

    public boolean hasPermission(String permission) 
    {
        mLog.trace("hasPermission({})", permission);
        
        Session s = Session.getActiveSession();
        
        s.refreshPermissions();
        List<String> permissions = s.getPermissions();

        List<String> newPermission = Arrays.asList(permission);
        
        // Example: with [public_profile, user_friends] granted, asking for publish_actions returns
        // false and asking for user_friends returns true.
        return isSubsetOf(newPermission, permissions); 
    }

    //---------------------------------
    // Feed
    //---------------------------------

    public void post(Bundle postParams, boolean showDialog)
    {
        mLog.trace("post({}, {})", postParams, showDialog);
        
        // The bundle stays stored until the post finishes, because the permission flow may publish
        // it later from onSessionStateChange.
        mPostFeedBundle = postParams;
        mShowFeedDialog = showDialog;
        
        // Without an active session nothing is published now, but the bundle and the dialog flag
        // remain set.
        if (Session.getActiveSession() != null)
        {
            publishStory();
        }
    }
    
    //---------------------------------
    // Metadata
    //---------------------------------
    
    public void retrieveUserInfo()
    {
        mLog.trace("retrieveUserInfo()");
        
        Session session = Session.getActiveSession();

        Bundle params = new Bundle();
        // token_for_business is requested along with id and name; each returned field is stored in
        // mUserInfo under its graph name.
        params.putString("fields", "id,name,token_for_business");

        final Request request = new Request(session, "me", params, HttpMethod.GET, new Request.Callback() {
            public void onCompleted(Response response) 
            {
                onUserInfoRequestComplete(response);
            }
        });
        
        // The request is handed to Common.runOnUIThread for execution, and its callback runs
        // onUserInfoRequestComplete.
        Common.runOnUIThread(new Runnable() {
            public void run() 
            {
                request.executeAsync();
            }
        });
        
    }
    
    public void onUserInfoRequestComplete(Response response)
    {
        mLog.trace("onUserInfoRequestComplete({})", response);
        
        // An error reports only its message and leaves mUserInfo unchanged; on success every
        // top-level field is stored through toString before the success callback.
        if (response.getError() != null)
        {
            mCallbacks.onUserInfoRetrievalFailed(response.getError().getErrorMessage());
        }
        else
        {
            for (Map.Entry<String, Object> entry : response.getGraphObject().asMap().entrySet())
            {
                mUserInfo.put(entry.getKey(), entry.getValue().toString());
            }
            
            mCallbacks.onUserInfoRetrievalSuccess();
        }
    }
    
    public String getUserInfo(String key)
    {
        mLog.trace("getUserInfo({})", key);
        
        // Returns null for a field that has not been retrieved or was not returned.
        return mUserInfo.get(key);
    }
    
    public String getAppID()
    {
        mLog.trace("getAppID()");
        
        return mAppID;
    }
    
    public String getAccessToken()
    {
        // Returns an empty string when there is no active session; otherwise it returns whatever
        // the session reports.
        String ret = "";
        
        Session s = Session.getActiveSession();

        if (s != null)
        {
            ret = s.getAccessToken();
        }
        
        return ret;
    }

    //---------------------------------
    // Activity lifecycle callbacks
    //---------------------------------

    public void onResume() 
    {
        mLog.trace("onResume()");
        
        if (mUiHelper != null)
        {
            mUiHelper.onResume();
        }

        Session session = Session.getActiveSession();
        
        // Replays the state of an opened or closed session to onSessionStateChange, which drops it
        // if it matches the last state, so only a change made since the pause is reported.
        if (session != null &&
           (session.isOpened() || session.isClosed()) ) 
        {
            onSessionStateChange(session, session.getState(), null);
        }
    }

    public void onPause()
    {
        mLog.trace("onPause()");
        
        // The helper's onPause runs only while the session is open.
        if (Session.getActiveSession().isOpened() && mUiHelper != null)
        {
            mUiHelper.onPause();
        }
    }

    public void onDestroy()
    {
        mLog.trace("onDestroy()");
        
        if (mUiHelper != null)
        {
            mUiHelper.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mLog.trace("onActivityResult({}, {}, {})", requestCode, resultCode, data);
        
        if (mUiHelper != null)
        {
            // Share dialogs from postPhoto and publishStoryWithDialog, tracked through
            // trackPendingDialogCall, report their results here as post outcomes.
            mUiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback () {

                @Override
                public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
                {
                    mCallbacks.onFacebookPostFeedFailed(error);
                }

                @Override
                public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
                {
                    // A dialog that did not complete counts as cancelled, and so does one that
                    // completed with a null or "cancel" gesture; otherwise the native post ID is
                    // reported.
                    if (FacebookDialog.getNativeDialogDidComplete(data))
                    {
                        if (FacebookDialog.getNativeDialogCompletionGesture(data) == null ||
                                FacebookDialog.getNativeDialogCompletionGesture(data).equals("cancel"))
                        {
                            mCallbacks.onFacebookPostFeedCancelled();
                        }
                        else
                        {
                            mCallbacks.onFacebookPostFeedComplete(FacebookDialog.getNativeDialogPostId(data));
                        }
                    }
                    else
                    {
                        mCallbacks.onFacebookPostFeedCancelled();
                    }
                }
            });
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        mLog.trace("onSaveInstanceState({})", outState);
        
        // Saves the pending flag for init() to restore; ASocial.SetBundleInstance receives the
        // bundle even when it is null.
        if (outState != null)
        {
            outState.putBoolean(PENDING_PUBLISH_KEY, mPendingPublishReauthorization);
        }

        ASocial.SetBundleInstance(outState);

        if (mUiHelper != null)
        {
            mUiHelper.onSaveInstanceState(outState);
        }
    }

    //---------------------------------
    // App Events
    //---------------------------------

    public void logAppDeactivate(String appId)
    {
        mLog.trace("logAppDeactivate({})", appId);
        
        AppEventsLogger.deactivateApp(mPlatformEnvironment.getCurrentActivity(), appId);
    }

    public void logAppActivate(String appId)
    {
        mLog.trace("logAppActivate({})", appId);
        
        AppEventsLogger.activateApp(mPlatformEnvironment.getCurrentActivity(), appId);
    }

    public void logPurchase(double price, String currency)
    {
        mLog.trace("logPurchase({}, {})", price, currency);
        
        if (mEventLogger != null)
        {
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217
            // and NullPointerException for null. Example: (0.99, "USD") logs a purchase of 0.99 US
            // dollars.
            mEventLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
        }
    }

    //---------------------------------
    // Sharing
    //---------------------------------

    public void postPhoto(File photo)
    {
        // Shares only through the native share dialog; when that dialog cannot present photos,
        // nothing happens and no callback fires.
        if (FacebookDialog.canPresentShareDialog(mPlatformEnvironment.getCurrentActivity(), FacebookDialog.ShareDialogFeature.PHOTOS))
        {
            FacebookDialog.PhotoShareDialogBuilder builder = new FacebookDialog.PhotoShareDialogBuilder(mPlatformEnvironment.getCurrentActivity())
                                .addPhotoFiles(Arrays.asList(photo));
            
            FacebookDialog shareDialog = builder.build();
            
            if (mUiHelper != null)
            {
                // Tracking the pending call lets onActivityResult match this dialog's result.
                mUiHelper.trackPendingDialogCall(shareDialog.present());
            }
        }
    }

    //---------------------------------
    // Helpers
    //---------------------------------
    
    private String getStringFromBundle(Bundle b, String key, String def) 
    {
        // Example: a bundle without "caption" yields def, which publishStoryWithDialog always
        // passes as "".
        String val = b.getString(key);
        
        if (val == null)
            val = def;
        
        return val;
    }

    private void getUserFriends(final String requestType) 
    {
        final Session session = Session.getActiveSession();

        String apiRequest;
        Bundle params = new Bundle();
        
        // Two types are accepted: "friends" asks for id, name and picture, and "invitable_friends"
        // sends no parameters; any other value throws before a request is built.
        if (requestType.equals("friends")) 
        {
            params.putString("fields", "id,name,picture");
            apiRequest = "me/friends";
        }
        else if (requestType.equals("invitable_friends")) 
        {
            params = null;
            apiRequest = "me/invitable_friends";
        }
        else
        {
            throw new IllegalArgumentException(String.format("Unknown request type: %s", requestType));
        }

        final Request request = new Request(session, apiRequest, params, HttpMethod.GET, new Request.Callback() {
            public void onCompleted(Response response) {
                try {
                    GraphObject graphObject = response.getGraphObject();
                    // A response without a graph object ends here with no callback.
                    if (null == graphObject) 
                    {
                        return;
                    }
                    JSONObject jsonObject = graphObject.getInnerJSONObject();
                    if (null != jsonObject) 
                    {
                        // getJSONArray throws when "data" is missing, so that case is logged below
                        // and no list is delivered; the request type is passed on so both lists
                        // can share one callback.
                        JSONArray arr = jsonObject.getJSONArray("data");
                        if (null != arr) 
                        {
                            mCallbacks.onFriendsListRetrieved(arr, requestType);
                        }
                    }
                } catch (JSONException e) {
                    mLog.error("Error while reading JSON object", e);
                }
            }
        });

        Common.runOnUIThread(new Runnable() {
            public void run() {
                request.executeAsync();
            }
        });

    }

    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) 
    {
        for (String string : subset) 
        {
            if (!superset.contains(string)) 
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Builds and shows a requests dialog for the active session on the UI thread and reports its
     * outcome through mCallbacks.
     */
    private void showDialogWithoutNotificationBar(String action, Bundle params) 
    {
        mPlatformEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {

            @SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
            @Override
            public void run() 
            {
                mRequestDialog = (new WebDialog.RequestsDialogBuilder(mPlatformEnvironment.getCurrentActivity(), Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() 
                {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) 
                    {
                        mRequestDialog = null;

                        // There are three outcomes: a cancellation exception reports the request
                        // as cancelled, any other error reports it as failed, and no error sends
                        // the invited IDs before completion is signalled.
                        if (error != null && !(error instanceof FacebookOperationCanceledException)) 
                        {
                            mLog.error("Error while showing RequestsDialog", error);
                            mCallbacks.onFacebookRequestFailed(error);
                        } 
                        else if (error != null) 
                        {
                            mCallbacks.onFacebookRequestCancelled();
                        } 
                        else 
                        {
                            mCallbacks.onInvitedFriendList(buildInvitedFriendList(values));
                            mCallbacks.onFacebookRequestComplete();
                        }
                    }
                }).build();

                // The transparent window background leaves only the dialog's web content visible.
                mRequestDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mRequestDialog.show();
            }
        });
    }

    /**
     * Collects the values of all keys that start with "to", in the bundle's key iteration order;
     * for example, keys to[0]=11 and to[1]=22 plus one other key yield 11 and 22.
     */
    private String[] buildInvitedFriendList(Bundle bundle)
    {
        List<String> friendIds = new ArrayList<String>();
        for (String key : bundle.keySet()) 
        {
            if (key.startsWith("to")) 
            {
                friendIds.add((String) bundle.get(key));
            }
        }

        return friendIds.toArray(new String[friendIds.size()]);
    }

    private void publishStoryWithDialog()
    {
        // Prefers the native share dialog, filling name, description, link, caption and picture
        // from the stored bundle with "" for any missing key. On this path the bundle stays stored
        // and the outcome arrives through onActivityResult.
        if (FacebookDialog.canPresentShareDialog(mPlatformEnvironment.getCurrentActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
        {
            Bundle shareParams = new Bundle(mPostFeedBundle);
            FacebookDialog shareDialog = (new FacebookDialog.ShareDialogBuilder(mPlatformEnvironment.getCurrentActivity()))
                    .setName(getStringFromBundle(shareParams, "name", ""))
                    .setDescription(getStringFromBundle(shareParams, "description", ""))
                    .setLink(getStringFromBundle(shareParams, "link", ""))
                    .setCaption(getStringFromBundle(shareParams, "caption", ""))
                    .setPicture(getStringFromBundle(shareParams, "picture", ""))
                    .build();
            
            if (mUiHelper != null)
            {
                mUiHelper.trackPendingDialogCall(shareDialog.present());
            }
        }
        else
        {
        
        // Fallback: the web feed dialog is built from the stored bundle on the UI thread.
        mPlatformEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {

            @SuppressWarnings({ "rawtypes", "unchecked" })
            public void run() {
                WebDialog feedDialog = 
                        (new WebDialog.FeedDialogBuilder(mPlatformEnvironment.getCurrentActivity(), Session.getActiveSession(), mPostFeedBundle))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        public void onComplete(Bundle values, FacebookException error) {
                            // Clears the stored post whatever the outcome; a result with no error
                            // and no post_id is reported as cancelled.
                            mPostFeedBundle = null;
                            mCurrentState = States.PostFeedComplete;

                            if (error == null) {
                                final String postId = values.getString("post_id");
                                if (postId != null)
                                {
                                    mCallbacks.onFacebookPostFeedComplete(postId);
                                }
                                else
                                {
                                    mCallbacks.onFacebookPostFeedCancelled();
                                }

                            } else if (error instanceof FacebookOperationCanceledException) {
                                mCallbacks.onFacebookPostFeedCancelled();
                            } else {
                                mCallbacks.onFacebookPostFeedFailed(error);
                            }
                        }

                    })
                    .build();

                feedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                feedDialog.show();
            }
        });
        }
    }

    private void publishStoryQuietly() 
    {
        // Posts the stored bundle to me/feed with no UI; publishStory calls this only after
        // hasPermission confirms publish_actions.
        final Request request = new Request(Session.getActiveSession(), "me/feed", mPostFeedBundle, HttpMethod.POST);

        Request.Callback callback = new Request.Callback() 
        {
            public void onCompleted(Response response) 
            {
                FacebookRequestError error = response.getError();
                // On error only a short toast shows the message; no callback fires and
                // mPostFeedBundle stays stored.
                if (error != null) 
                {
                    Toast.makeText(mPlatformEnvironment.getCurrentActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } 
                else 
                {
                    mPostFeedBundle = null;
                    mCurrentState = States.PostFeedComplete;
                    try 
                    {
                        // The new post's ID is the "id" field of the response; if it cannot be
                        // read, the error is logged and no completion callback fires.
                        String postId = response.getGraphObject().getInnerJSONObject().getString("id");
                        mCallbacks.onFacebookPostFeedComplete(postId);
                    } 
                    catch (JSONException e) 
                    {
                        mLog.error("Error while getting inner JSON object", e);
                    }
                }
            }
        };

        request.setCallback(callback);

        Common.runOnUIThread(new Runnable() 
        {
            public void run() {
                request.executeAsync();
            }
        });
    }

    private void publishStory() 
    {
        mLog.trace("publishStory()");
        
        publishStory(Session.getActiveSession());
    }

    /**
     * A requested dialog is checked first and its flag is cleared. Otherwise a granted
     * publish_actions posts silently, and if it is missing the permission is requested and
     * onSessionStateChange calls back here. Example: post(b, false) without the grant leads to
     * requestPermission, then OPENED_TOKEN_UPDATED, then publishStoryQuietly.
     */
    private void publishStory(Session s) 
    {
        if (mShowFeedDialog) {
            mShowFeedDialog = false;
            publishStoryWithDialog();
        } else if (hasPermission(PUBLISH_PERMISSION)) {
            publishStoryQuietly();
        } else {
            requestPermission(PUBLISH_PERMISSION);
        }
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) 
    {
        mLog.trace("onSessionStateChange({}, {}, {})", session, state, exception);
        
        // Moves from Login to LoginComplete only for an opened session whose state is neither
        // OPENING nor CLOSED.
        if (state != SessionState.OPENING && state != SessionState.CLOSED && mCurrentState == States.Login && session.isOpened())
        {
            mCurrentState = States.LoginComplete;
        }

        // Identical consecutive states, such as replays from onResume(), are dropped here, unless the
        // token update carries the grant that a pending post waits for.
        if (!state.equals(mPreviousState) ||
                (mPendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)))
        {
            // Recorded before the handling below, so a replay of this state is dropped by the
            // check above.
            mPreviousState = state;

            if (mPendingPublishReauthorization &&
                    state.equals(SessionState.OPENED_TOKEN_UPDATED)) 
            {
                // The flag is cleared before publishing, so a repeated OPENED_TOKEN_UPDATED does
                // not post the bundle twice.
                mPendingPublishReauthorization = false;
                mCurrentState = States.PostFeedRequestPermissionsComplete;
                publishStory(session);
            }

            // Each accepted state of an opened session refreshes the cached app ID and token and
            // starts three requests: friends, invitable friends and user info, whose results
            // arrive later through mCallbacks.
            if (session.isOpened())
            {
                mAppID = session.getApplicationId();
                mAccessToken = session.getAccessToken();
                
                getUserFriends("friends");
                getUserFriends("invitable_friends");
                
                retrieveUserInfo();
            }
            
            // The state name, such as OPENED or CLOSED, is reported for each accepted transition,
            // including closing ones.
            mCallbacks.onFacebookLoginComplete(state.toString());
        }
    }
}
