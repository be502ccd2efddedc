/*
 * A Robolectric test that acts as the game engine: it builds one Activity, then runs customer
 * support, Java tools, ads, Facebook login and Play Games in that order, printing what each
 * plug-in returns and every callback it fires. Most sections first seed the services' data through
 * the libraries' seed methods, then hand the plug-ins lambdas that read the shared mActivity.
 * After each asynchronous step they drain the main looper with idle(), so posted work and
 * callbacks have run before anything is printed. Started activities are read back from the
 * activity's shadow, one intent per call, oldest first.
 */
package com.nordanix.plugins.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Request;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.helpshift.support.Support;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdapterUtil;
import com.mopub.mobileads.ImmersvInterstitialDriver;
import com.mopub.mobileads.ImmersvRewardedVideo;
import com.mopub.mobileads.KillSwitch;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.nordanix.plugins.aads.AAdsFactory;
import com.nordanix.plugins.aads.AllAds;
import com.nordanix.plugins.aads.Reward;
import com.nordanix.plugins.aads.playhaven.IPlayhaven;
import com.nordanix.plugins.aads.video.VideoAdsManager;
import com.nordanix.plugins.acustomersupport.CustomerSupport;
import com.nordanix.plugins.acustomersupport.Helpshift;
import com.nordanix.plugins.ajavatools.AJavaToolsFactory;
import com.nordanix.plugins.ajavatools.PlatformEnvironment;
import com.nordanix.plugins.asocial.facebook.FacebookCallbacks;
import com.nordanix.plugins.asocial.facebook.FacebookImpl;
import com.nordanix.plugins.asocial.playgameservices.PlayGameServicesCallbacks;
import com.nordanix.plugins.asocial.playgameservices.PlayGameServicesImpl;
import com.tapjoy.Tapjoy;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game engine's part: implements the plug-ins' environments and callbacks by printing
 * what they are handed, creates each plug-in's entry class and runs a job or two.
 * Run with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    /**
     * The one activity that every section passes to the plug-ins. The lambdas read it only when
     * called, so it only needs to be set before the first section runs.
     */
    private Activity mActivity;

    /**
     * Runs the sections one after another on the same activity. Each getNextStartedActivity call
     * takes the oldest intent not yet read, so an intent that an earlier section started and left
     * unread would shift what a later section prints.
     */
    @Test
    public void run() throws Exception
    {
        // setup() takes the activity through create, start and resume, so plug-ins get a visible,
        // resumed activity rather than one that was only constructed.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        customerSupport();
        javaTools();
        allAds();
        socialLogin();
        playGames();
    }

    /**
     * Runs every task queued on the main looper now. Until this is called, callbacks that a
     * plug-in posts to the main thread are not delivered, and results read right after a call
     * would be stale.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(final String line)
    {
        System.out.println(line);
    }

    private void customerSupport()
    {
        print("== Customer support");
        // The desk's data, which the game never writes.
        Support.seedUnreadCount("player-1", 2);
        // CustomerSupport.Callbacks has a single method, so a lambda stands for it. It receives
        // the unread count whenever the plug-in reports one.
        final CustomerSupport.Callbacks callbacks = count -> print("onNotificationReceived(" + count + ")");
        final SharedPreferences prefs = mActivity.getSharedPreferences("game", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the 5999 is in the preferences before Helpshift is
        // built from them, and before the metadata printed below is assembled.
        prefs.edit().putLong("lifetime-value-cents", 5999).commit();
        // The current time is passed in whole seconds: currentTimeMillis() / 1000 turns, for
        // example, 1,700,000,000,123 ms into 1,700,000,000.
        final Helpshift support = new Helpshift(() -> mActivity, callbacks, Arrays.asList("vip"), prefs,
            System.currentTimeMillis() / 1000, "", false, "after_view");
        support.init("api-key", "desk.example.com", "app_1", "player-1", false, null);
        // Lets the work that init posted finish before the notification count is read.
        idle();
        print("notification count: " + support.getNotificationCount());
        support.setUserData(Collections.singletonMap("level", 12));
        support.launch();
        idle();
        // The FAQ intent that launch() started. If launch started nothing, this is null and the
        // next line throws.
        final Intent faq = shadowOf(mActivity).getNextStartedActivity();
        // getSerializableExtra returns a Serializable, so the config map needs an unchecked cast.
        // A config of another type fails with ClassCastException, and a missing one fails with a
        // NullPointerException at config.get.
        @SuppressWarnings("unchecked")
        final Map<String, Object> config = (Map<String, Object>) faq.getSerializableExtra("config");
        @SuppressWarnings("unchecked")
        final Map<String, Object> metadata = (Map<String, Object>) config.get("hs-custom-metadata");
        print(faq.getAction() + " enableContactUs=" + config.get("enableContactUs")
            + " requireEmail=" + config.get("requireEmail"));
        print("  metadata level=" + metadata.get("level") + " lifetimeValue=" + metadata.get("lifetimeValue")
            + " versionCode=" + metadata.get("versionCode"));
        // The tags travel as a String[]. Arrays.toString prints the elements, for example "[vip]",
        // where printing the array directly would show only its identity.
        print("  tags " + Arrays.toString((String[]) metadata.get("hs-tags")));
    }

    private void javaTools()
    {
        print("== Java tools");
        // PlatformEnvironment has one abstract method, so a lambda returning the shared activity
        // implements it.
        final PlatformEnvironment environment = () -> mActivity;
        // The exit hook only prints, so the test process keeps running if the tools ask the app to
        // exit.
        final AJavaToolsFactory tools = new AJavaToolsFactory(environment, false, () -> print("exitApp()"));
        print("screen " + tools.getScreen().getScreenWidth() + "x" + tools.getScreen().getScreenHeight()
            + " environment " + tools.getEnvironment().getClass().getSimpleName());
    }

    private void allAds() throws Exception
    {
        print("== Ads: every provider from the game's properties (AAdsFactory)");
        // The servers' data, which the game never writes: the ad unit's network adapter and
        // reward, and the player's Tapjoy balance.
        MoPubRewardedVideoManager.configureAdUnit("unit-7", ImmersvRewardedVideo.class.getName(),
            Collections.singletonMap("placement_id", "pl-7"), MoPubReward.success("gems", 25));
        Tapjoy.seedPoints("coins", 40);
        // A LinkedHashMap keeps the keys in the order they are put here, so the factory iterates
        // them in this order.
        final Map<String, String> properties = new LinkedHashMap<>();
        properties.put("rewarded-video.type", "mopub");
        // Pairs the game placement "level-end" with ad unit "unit-7", the unit configured above,
        // so the load and show of "level-end" below reach that unit.
        properties.put("mopub.rewarded-video.placement-mapping", "level-end;unit-7");
        properties.put("immersv.app-id", "immersv-app");
        properties.put("adcolony.app-id", "adcolony-app");
        properties.put("adcolony.ad-zones", "zone-1, zone-2");
        properties.put("offer-wall.type", "tapjoy");
        properties.put("tapjoy.app-id", "tapjoy-app");
        properties.put("tapjoy.secret-key", "tapjoy-secret");
        // Entries are separated by "|" and each one is a key and a wall id joined by ";". The loop
        // below launches "coins", which has its own entry, and "daily", which has none, so its
        // output shows how the "*" entry is handled.
        properties.put("tapjoy.offer-wall.id-mapping", "*;wall-main|coins;wall-coins");
        final AAdsFactory factory = new AAdsFactory(() -> mActivity);
        // IPlayhaven.Callbacks declares no methods, so an empty anonymous class is enough. The
        // lambda is the reward callback: the offer wall's rewards are printed through it, not
        // through videoCallbacks.
        final AllAds ads = factory.createAllAds(properties, "player-1", new IPlayhaven.Callbacks()
        {
        }, reward -> print("onResult(" + describe(reward) + ")"));
        // Lets the providers finish the start-up work they posted before the kill switch is read.
        idle();
        // The kill switch as the network adapters see it.
        final KillSwitch killSwitch = AdapterUtil.killSwitchForRewardedVideos();
        final StringBuilder enabled = new StringBuilder("enabled networks:");
        // Only the public Future fields are network flags. getFields() gives no guaranteed order,
        // so the order of the printed network names may vary between runs.
        for(final Field field : KillSwitch.class.getFields())
        {
            if(field.getType() == Future.class && AdapterUtil.isEnabled((Future<?>) field.get(killSwitch)))
            {
                enabled.append(' ').append(field.getName());
            }
        }
        print(enabled.toString());
        // The callbacks are registered before load so that the load result is printed too.
        ads.videoAds.addCallbacks(videoCallbacks());
        ads.videoAds.load("level-end");
        // The load has to complete before show. Without idle, show would run against a video that
        // has not been loaded yet.
        idle();
        ads.videoAds.show("level-end");
        idle();
        // Any rewards found reach the callback passed to createAllAds. The idle that follows
        // delivers them before the walls are launched.
        ads.offerWall.queryRewards();
        idle();
        for(final String offerWallId : Arrays.asList("coins", "daily"))
        {
            ads.offerWall.launchOfferWall(offerWallId);
            // If the wall starts no activity, getNextStartedActivity returns null and this line
            // throws a NullPointerException.
            print("launchOfferWall(" + offerWallId + ") opened "
                + shadowOf(mActivity).getNextStartedActivity().getStringExtra("offerWallId"));
        }

        print("== Ads: Immersv interstitial, driven as MoPub would");
        final ImmersvInterstitialDriver interstitial = new ImmersvInterstitialDriver();
        // The kill switch read above travels in the local extras under "kill-switch". The server
        // extras carry the placement id, the same way an ad server hands it to an adapter.
        interstitial.load(mActivity, Collections.<String, Object>singletonMap("kill-switch", killSwitch),
            Collections.singletonMap("placement_id", "pl-2"));
        idle();
        interstitial.show();
        idle();
        // The driver appends one entry per listener call, so the list shows the calls in the order
        // they happened. For example, a failed load shows an onInterstitialFailed entry.
        print("listener calls: " + interstitial.calls);
    }

    /**
     * Formats a reward as "source, amount, item". For example, new SimpleReward("tapjoy", 40,
     * "coins") prints "tapjoy, 40, coins".
     */
    private static String describe(final Reward reward)
    {
        return reward.getSource() + ", " + reward.getAmount() + ", " + reward.getItem();
    }

    /**
     * Returns a fresh listener each time it is called. A null failure is printed as the word
     * "null" by string concatenation.
     */
    private static VideoAdsManager.Callbacks videoCallbacks()
    {
        return new VideoAdsManager.Callbacks()
        {
            @Override
            public void onVideoStarted(final String source, final String placement)
            {
                print("onVideoStarted(" + source + ", " + placement + ")");
            }

            @Override
            public void onVideoRewardReceived(final Reward reward)
            {
                print("onVideoRewardReceived(" + describe(reward) + ")");
            }

            @Override
            public void onVideoLoadFinished(final String source, final String placement, final Throwable failure)
            {
                print("onVideoLoadFinished(" + source + ", " + placement + ", " + failure + ")");
            }

            @Override
            public void onVideoShowFinished(final String source, final String placement, final Throwable failure)
            {
                print("onVideoShowFinished(" + source + ", " + placement + ", " + failure + ")");
            }
        };
    }

    private void socialLogin() throws Exception
    {
        print("== Social login");
        final ApplicationInfo info = mActivity.getApplicationInfo();
        // metaData is null when the manifest declares none, so an empty Bundle is put in first;
        // otherwise the next line would throw a NullPointerException.
        info.metaData = info.metaData != null ? info.metaData : new Bundle();
        // The application id is placed in the app's metadata before FacebookImpl is created and
        // initialized.
        info.metaData.putString("com.facebook.sdk.ApplicationId", "123");
        // The network's data, which the game never writes.
        Request.seedGraph(new JSONObject("{'me':{'id':'100','name':'Ann','token_for_business':'tfb'},"
            + "'me/friends':[{'id':'201','name':'Bo'}],'me/invitable_friends':[{'id':'inv1','name':'Cy'}]}"));
        final FacebookImpl facebook = new FacebookImpl();
        facebook.setPlatformEnvironmentAndCallbacks(() -> mActivity, new FacebookCallbacks()
        {
            public void onFacebookLoginComplete(String state)
            {
                print("onFacebookLoginComplete(" + state + ")");
            }

            public void onFriendsListRetrieved(JSONArray friends, String requestType)
            {
                print("onFriendsListRetrieved(" + friends + ", " + requestType + ")");
            }

            public void onUserInfoRetrievalSuccess()
            {
                print("onUserInfoRetrievalSuccess()");
            }

            public void onUserInfoRetrievalFailed(String message)
            {
                print("onUserInfoRetrievalFailed(" + message + ")");
            }

            public void onInvitedFriendList(String[] ids)
            {
                print("onInvitedFriendList(" + Arrays.toString(ids) + ")");
            }

            public void onFacebookRequestComplete()
            {
                print("onFacebookRequestComplete()");
            }

            public void onFacebookRequestCancelled()
            {
                print("onFacebookRequestCancelled()");
            }

            public void onFacebookRequestFailed(Exception e)
            {
                print("onFacebookRequestFailed(" + e + ")");
            }

            public void onFacebookPostFeedComplete(String postId)
            {
                print("onFacebookPostFeedComplete(" + postId + ")");
            }

            public void onFacebookPostFeedCancelled()
            {
                print("onFacebookPostFeedCancelled()");
            }

            public void onFacebookPostFeedFailed(Exception e)
            {
                print("onFacebookPostFeedFailed(" + e + ")");
            }
        });
        // init comes before login, and idle runs the posted login work before the user's name is
        // read.
        facebook.init();
        facebook.login();
        idle();
        print("name: " + facebook.getUserInfo("name"));
        final Bundle post = new Bundle();
        post.putString("message", "Reached level 3");
        facebook.post(post, false);
        idle();
    }

    private void playGames()
    {
        print("== Play Games");
        // The game server's data, which the game never writes; span 2 is the game's all-time board.
        Games.Server.reset();
        Games.Server.seedCurrentPlayer("p1", "Alice");
        Games.Server.seedLeaderboard("CgkIlb1", "High Scores", Leaderboard.SCORE_ORDER_LARGER_IS_BETTER);
        // With SCORE_ORDER_LARGER_IS_BETTER, Bob's 7000 ranks above Alice's 5000 on span 2.
        Games.Server.seedScore("CgkIlb1", 2, "p1", "Alice", 5000);
        Games.Server.seedScore("CgkIlb1", 2, "p2", "Bob", 7000);
        Games.Server.seedAchievement("CgkIach1", Achievement.TYPE_INCREMENTAL, 10);
        // Every callback prints its name and what it is handed.
        final PlayGameServicesCallbacks callbacks = (PlayGameServicesCallbacks) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {PlayGameServicesCallbacks.class}, (proxy, method, args) -> {
                print(method.getName() + "(" + (args == null ? "" : Arrays.stream(args).map(String::valueOf)
                    .collect(Collectors.joining(", "))) + ")");
                return null;
            });
        // The environment and callbacks are set statically, before the instance is created.
        PlayGameServicesImpl.setPlatformEnvironmentAndCallbacks(() -> mActivity, callbacks);
        final PlayGameServicesImpl games = new PlayGameServicesImpl();
        games.Init(1);
        games.SignIn();
        idle();
        // The span of 2 matches the span the scores were seeded under. The idle that follows lets
        // the load complete before the count is read.
        games.LoadTopScores("lb_high", 2, 0, 10);
        idle();
        // The count is re-read on every pass. The indices run from 0 to one less than the count
        // that was retrieved.
        for(int i = 0; i < games.GetCountForRetrievedLeaderboards("lb_high"); i++)
        {
            print("  " + games.GetLeaderboardInfoForIndex("lb_high", i));
        }
        games.UpdateAchievement("CgkIach1", 50f);
        print("achievement CgkIach1 progress: " + games.GetAchievementProgress("CgkIach1"));
    }
}
