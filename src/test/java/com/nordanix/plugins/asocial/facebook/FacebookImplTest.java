/*
 * Robolectric tests for FacebookImpl that drive login, logout, permission grants, feed posts,
 * photo shares, app requests, app-event logging and pause and resume, and then compare the
 * callbacks that result with an expected string. A dynamic proxy implements FacebookCallbacks and
 * appends each call to mEvents as its method name without the leading "on" or "onFacebook",
 * followed by its arguments. events() joins that list and clears it, so each assertion sees only
 * what happened since the previous one. setUp seeds Graph data for me, friends and invitable
 * friends, and clears the active Session and the saved ASocial state. idle() drains the main
 * looper so queued callbacks run before an assertion.
 */
package com.nordanix.plugins.asocial.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.nordanix.plugins.asocial.ASocial;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookImplTest
{
    /**
     * The tail that a successful open adds after its LoginComplete entry: the friends list, then
     * invitable friends, then user-info success. It is joined with the same "; " separator that
     * events() uses, so it can be concatenated directly.
     */
    private static final String FETCHED = "; FriendsListRetrieved[[{\"id\":\"201\",\"name\":\"Bo\"}], friends]"
        + "; FriendsListRetrieved[[{\"id\":\"inv1\",\"name\":\"Cy\"}], invitable_friends]; UserInfoRetrievalSuccess";

    private final List<String> mEvents = new ArrayList<>();
    private Activity mActivity;

    @Before
    public void setUp() throws Exception
    {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the application an app ID of 123 in its metadata; loginWithoutAnAppIdFails removes
        // it.
        mActivity.getApplicationInfo().metaData = bundle("com.facebook.sdk.ApplicationId", "123");
        Request.seedGraph(new JSONObject("{'me':{'id':'100','name':'Ann','token_for_business':'tfb'},"
            + "'me/friends':[{'id':'201','name':'Bo'}],'me/invitable_friends':[{'id':'inv1','name':'Cy'}]}"));
        // Session and ASocial.mSavedInstanceState are static, so both are reset to keep one test's
        // session or saved bundle out of the next test.
        Session.setActiveSession(null);
        ASocial.mSavedInstanceState = null;
    }

    @After
    public void tearDown()
    {
        ASocial.mSavedInstanceState = null;
    }

    /**
     * A started FacebookImpl whose callbacks record each call as "Name[arguments]".
     */
    private FacebookImpl start()
    {
        final FacebookImpl impl = new FacebookImpl();
        impl.setPlatformEnvironmentAndCallbacks(() -> mActivity, (FacebookCallbacks) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {FacebookCallbacks.class}, (proxy, method, args) -> {
                // Strips the first "on", plus a "Facebook" right after it, so onLoginComplete
                // called with OPENED is logged as LoginComplete[OPENED]; deepToString also prints
                // nested arrays, which is how InvitedFriendList shows [[201, inv1]].
                final String name = method.getName().replaceFirst("on(Facebook)?", "");
                mEvents.add(args == null ? name : name + Arrays.deepToString(args));
                return null;
            }));
        // Callbacks are registered before init, so events that init queues reach mEvents once the
        // looper idles, as the start-up test shows.
        impl.init();
        return impl;
    }

    private FacebookImpl loggedIn()
    {
        final FacebookImpl impl = start();
        impl.login();
        idle();
        // Drops the login events so that tests built on loggedIn start from an empty log.
        mEvents.clear();
        return impl;
    }

    private String events()
    {
        // Clears the list as it reads it, so a bare events() call also serves to discard earlier
        // events.
        final String events = String.join("; ", mEvents);
        mEvents.clear();
        return events;
    }

    private static Bundle bundle(final String... keysAndValues)
    {
        final Bundle b = new Bundle();
        // Arguments come in key, value pairs, so callers pass an even count.
        for(int i = 0; i < keysAndValues.length; i += 2)
        {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installNativeApp()
    {
        // Registers an activity for the platform action, so the package manager reports the native
        // app as installed and shares go through it instead of a web dialog.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(
            new Intent("com.facebook.platform.PLATFORM_ACTIVITY"), new ResolveInfo());
    }

    /**
     * The native app's answer to the share it was started for.
     */
    private Intent answer(final String gesture)
    {
        // Takes the share activity FacebookImpl started and builds its reply, echoing the callId
        // so the reply belongs to that share; the gesture decides the outcome the callers assert.
        final ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        // The share must have been started with this request code, and the tests pass the same
        // code back to onActivityResult.
        assertEquals(64207, started.requestCode);
        return new Intent().putExtra("callId", started.intent.getStringExtra("callId")).putExtra("didComplete", true)
            .putExtra("completionGesture", gesture).putExtra("postId", "100_9");
    }

    @Test
    public void startUpReopensTheCachedTokenAndMigratesTheLegacyOne()
    {
        // A first start with no cached token leaves the session CREATED and emits nothing;
        // getAppID is null before any login.
        FacebookImpl impl = start();
        idle();
        assertEquals("", events());
        assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
        assertNull(impl.getAppID());
        impl.login();
        idle();
        final String token = impl.getAccessToken();
        events();

        // With the active session cleared, a new start reopens from the token cached by the
        // earlier login, reporting OPENED without an OPENING step and keeping the same token.
        Session.setActiveSession(null);
        impl = start();
        idle();
        assertEquals("LoginComplete[OPENED]" + FETCHED, events());
        assertEquals(token, impl.getAccessToken());

        final SharedPreferences prefs = mActivity.getSharedPreferences("asocial", Context.MODE_PRIVATE);
        // A token stored under access_token in the "asocial" preferences stays put while a session
        // is still active. It is moved into the session and removed from the preferences only on a
        // start that has no active session.
        prefs.edit().putString("access_token", "legacy").commit();
        start();
        assertEquals("legacy", prefs.getString("access_token", null));
        Session.setActiveSession(null);
        impl = start();
        idle();
        assertEquals("LoginComplete[OPENED]" + FETCHED, events());
        assertEquals("legacy", impl.getAccessToken());
        assertNull(prefs.getString("access_token", null));
    }

    @Test
    public void loginOpensTheSessionAndFetchesTheUserData()
    {
        final FacebookImpl impl = start();
        impl.login();
        idle();
        // Login reports OPENING, then OPENED, then the three fetches. User info answers from the
        // seeded me object and gives null for a field it lacks.
        assertEquals("LoginComplete[OPENING]; LoginComplete[OPENED]" + FETCHED, events());
        assertEquals("123", impl.getAppID());
        assertTrue(impl.hasPermission("user_friends"));
        assertEquals("Ann", impl.getUserInfo("name"));
        assertEquals("tfb", impl.getUserInfo("token_for_business"));
        assertNull(impl.getUserInfo("email"));
        final String token = impl.getAccessToken();
        // A second login while the session is open emits nothing and keeps the token.
        impl.login();
        idle();
        assertEquals("", events());
        assertEquals(token, impl.getAccessToken());
    }

    @Test
    public void loginWithoutAnAppIdFails()
    {
        mActivity.getApplicationInfo().metaData = null;
        start().login();
        idle();
        // Without metadata there is no app ID, so the session goes from OPENING to
        // CLOSED_LOGIN_FAILED.
        assertEquals("LoginComplete[OPENING]; LoginComplete[CLOSED_LOGIN_FAILED]", events());
    }

    @Test
    public void logoutClosesTheSessionAndForgetsTheToken()
    {
        final FacebookImpl impl = loggedIn();
        // Two logouts give a single CLOSED event, and retrieveUserInfo on the closed session fails
        // with a message instead of fetching.
        impl.logout();
        impl.logout();
        impl.retrieveUserInfo();
        idle();
        assertEquals("LoginComplete[CLOSED]; UserInfoRetrievalFailed[The session is not open]", events());
        // After logout the app ID reads as an empty string, unlike the null seen before any login.
        assertEquals("", impl.getAppID());
        assertNull(impl.getAccessToken());
        // The token is forgotten, so a fresh start with no active session does not reopen it and
        // stays CREATED.
        Session.setActiveSession(null);
        start();
        idle();
        assertEquals(SessionState.CREATED, Session.getActiveSession().getState());
    }

    @Test
    public void requestPermissionUpdatesTheTokenOnlyForANewPermission()
    {
        final FacebookImpl impl = start();
        try
        {
            // Before login, requestPermission throws instead of asking for the permission.
            impl.requestPermission("user_birthday");
            fail();
        }
        catch(final UnsupportedOperationException e)
        {
            // Not logged in.
        }
        impl.login();
        idle();
        events();
        final String token = impl.getAccessToken();
        // A permission that is already granted causes no event and no token change; a new one
        // updates the token and fetches the user data again.
        impl.requestPermission("user_friends");
        idle();
        assertEquals("", events());
        impl.requestPermission("user_birthday");
        idle();
        assertEquals("LoginComplete[OPENED_TOKEN_UPDATED]" + FETCHED, events());
        assertTrue(impl.hasPermission("user_birthday"));
        assertNotEquals(token, impl.getAccessToken());
    }

    @Test
    public void quietPostAsksForPublishPermissionOnce()
    {
        final FacebookImpl impl = loggedIn();
        // The first quiet post first updates the token to gain publish permission, then posts;
        // seeded post ids count up from 100_1. The second post needs no new grant, and an empty
        // bundle posts nothing and shows a toast instead.
        impl.post(bundle("message", "hi"), false);
        idle();
        assertEquals("LoginComplete[OPENED_TOKEN_UPDATED]; PostFeedComplete[100_1]" + FETCHED, events());
        impl.post(bundle("message", "again"), false);
        idle();
        assertEquals("PostFeedComplete[100_2]", events());
        impl.post(new Bundle(), false);
        idle();
        assertEquals("", events());
        assertEquals("The post has no content", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quietPostResumesWhenItsGrantRepeatsTheTokenUpdate()
    {
        final FacebookImpl impl = loggedIn();
        // Another permission is granted first, so the publish grant for the post arrives as a
        // second OPENED_TOKEN_UPDATED, and the post must still go through after it.
        impl.requestPermission("user_birthday");
        idle();
        events();
        impl.post(bundle("message", "after another grant"), false);
        idle();
        assertEquals("LoginComplete[OPENED_TOKEN_UPDATED]; PostFeedComplete[100_1]" + FETCHED, events());
        // Reads the feed back with a Graph GET to confirm the message was stored as post 100_1.
        new Request(Session.getActiveSession(), "me/feed", null, HttpMethod.GET,
            r -> mEvents.add(r.getGraphObject().getInnerJSONObject().toString())).executeAsync();
        idle();
        assertEquals("{\"data\":[{\"message\":\"after another grant\",\"id\":\"100_1\"}]}", events());
    }

    @Test
    public void dialogPostUsesTheWebDialogWithoutTheNativeApp()
    {
        final FacebookImpl impl = loggedIn();
        // Without the native app each post shows a web dialog. Idling completes the first post,
        // cancelling the dialog cancels the second, and an empty bundle reports PostFeedCancelled.
        impl.post(bundle("message", "hi"), true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        impl.post(bundle("message", "hi"), true);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        impl.post(new Bundle(), true);
        idle();
        assertEquals("PostFeedComplete[100_1]; PostFeedCancelled; PostFeedCancelled", events());
    }

    @Test
    public void dialogPostUsesTheNativeAppWhenInstalled()
    {
        final FacebookImpl impl = loggedIn();
        installNativeApp();
        impl.post(bundle("name", "Level 3"), true);
        // Each share's result is fed back by hand. The gesture "post" completes with the returned
        // postId, "cancel" cancels, and an error extra turns the result into a failure carrying a
        // FacebookException.
        impl.onActivityResult(64207, Activity.RESULT_OK, answer("post"));
        impl.post(bundle("name", "Level 3"), true);
        impl.onActivityResult(64207, Activity.RESULT_OK, answer("cancel"));
        impl.post(bundle("name", "Level 3"), true);
        impl.onActivityResult(64207, Activity.RESULT_OK, answer("post").putExtra("error", "denied"));
        assertEquals("PostFeedComplete[100_9]; PostFeedCancelled; PostFeedFailed[com.facebook.FacebookException: denied]",
            events());
    }

    @Test
    public void photoShareNeedsTheNativeAppAndAnExistingFile() throws Exception
    {
        final FacebookImpl impl = loggedIn();
        final File photo = new File(mActivity.getFilesDir(), "shot.png");
        // Without the native app a photo share starts nothing. With the app, a missing file throws
        // FacebookException, and once the file exists the share runs and completes with the
        // reply's postId.
        impl.postPhoto(photo);
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        installNativeApp();
        try
        {
            impl.postPhoto(photo);
            fail();
        }
        catch(final FacebookException e)
        {
            // No such file.
        }
        assertTrue(photo.createNewFile());
        impl.postPhoto(photo);
        impl.onActivityResult(64207, Activity.RESULT_OK, answer("post"));
        assertEquals("PostFeedComplete[100_9]", events());
    }

    @Test
    public void appRequestReportsTheInvitedFriends()
    {
        final FacebookImpl impl = loggedIn();
        // A request with a message and recipients reports InvitedFriendList, then RequestComplete.
        // Cancelling the dialog reports RequestCancelled, and a request without a message fails.
        impl.request(bundle("message", "Join", "to", "201,inv1"));
        idle();
        impl.request(bundle("message", "Join"));
        ShadowDialog.getLatestDialog().cancel();
        impl.request(bundle("to", "201"));
        idle();
        assertEquals("InvitedFriendList[[201, inv1]]; RequestComplete; RequestCancelled; "
            + "RequestFailed[com.facebook.FacebookException: An app request needs a message]", events());
    }

    @Test
    public void appEventsAreLogged()
    {
        final FacebookImpl impl = start();
        impl.logAppActivate("123");
        impl.logPurchase(0.99, "USD");
        impl.logAppDeactivate("123");
        final List<String> logged = new ArrayList<>();
        // Collects the log lines tagged AppEventsLogger, in order, to compare with the three calls
        // above.
        ShadowLog.getLogsForTag("AppEventsLogger").forEach(item -> logged.add(item.msg));
        assertEquals(Arrays.asList("activateApp 123", "purchase 0.99 USD", "deactivateApp 123"), logged);
        try
        {
            // A lower-case currency code is expected to throw.
            impl.logPurchase(1, "usd");
            fail();
        }
        catch(final IllegalArgumentException e)
        {
            // Not an ISO 4217 code.
        }
    }

    @Test
    public void aRecreatedActivityResumesThePendingCalls()
    {
        final FacebookImpl impl = loggedIn();
        installNativeApp();
        // Leaves a native share waiting for its result and a quiet post waiting for publish
        // permission, then pauses and saves state; the saved bundle is expected to be stored as
        // ASocial.mSavedInstanceState.
        impl.post(bundle("name", "Level 3"), true);
        final Intent shared = answer("post");
        impl.post(bundle("message", "hi"), false);
        impl.onPause();
        final Bundle saved = new Bundle();
        impl.onSaveInstanceState(saved);
        assertSame(saved, ASocial.mSavedInstanceState);

        // A new instance started afterwards takes the pending state from that static bundle. It
        // saves pendingPublishReauthorization as true and still completes the earlier share when
        // that share's result arrives.
        final FacebookImpl restored = start();
        final Bundle savedAgain = new Bundle();
        restored.onSaveInstanceState(savedAgain);
        assertTrue(savedAgain.getBoolean("pendingPublishReauthorization"));
        restored.onActivityResult(64207, Activity.RESULT_OK, shared);
        assertEquals("PostFeedComplete[100_9]", events());
    }

    @Test
    public void pauseHoldsSessionChangesUntilResume()
    {
        final FacebookImpl impl = loggedIn();
        // While the instance is paused, session changes raise no events; onResume then delivers
        // the CLOSED change.
        impl.onPause();
        Session.getActiveSession().closeAndClearTokenInformation();
        idle();
        assertEquals("", events());
        impl.onResume();
        assertEquals("LoginComplete[CLOSED]", events());
    }
}
