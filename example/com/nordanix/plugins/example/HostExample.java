package com.nordanix.plugins.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.helpshift.support.Support;
import com.nordanix.plugins.acustomersupport.CustomerSupport;
import com.nordanix.plugins.acustomersupport.Helpshift;
import com.nordanix.plugins.ajavatools.AJavaToolsFactory;
import com.nordanix.plugins.ajavatools.PlatformEnvironment;
import com.nordanix.plugins.asocial.playgameservices.PlayGameServicesCallbacks;
import com.nordanix.plugins.asocial.playgameservices.PlayGameServicesImpl;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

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
    private Activity mActivity;

    @Test
    public void run() throws Exception
    {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        customerSupport();
        javaTools();
        playGames();
    }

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
        final CustomerSupport.Callbacks callbacks = count -> print("onNotificationReceived(" + count + ")");
        final SharedPreferences prefs = mActivity.getSharedPreferences("game", Context.MODE_PRIVATE);
        prefs.edit().putLong("lifetime-value-cents", 5999).commit();
        final Helpshift support = new Helpshift(() -> mActivity, callbacks, Arrays.asList("vip"), prefs,
            System.currentTimeMillis() / 1000, "", false, "after_view");
        support.init("api-key", "desk.example.com", "app_1", "player-1", false, null);
        idle();
        print("notification count: " + support.getNotificationCount());
        support.setUserData(Collections.singletonMap("level", 12));
        support.launch();
        idle();
        final Intent faq = shadowOf(mActivity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        final Map<String, Object> config = (Map<String, Object>) faq.getSerializableExtra("config");
        @SuppressWarnings("unchecked")
        final Map<String, Object> metadata = (Map<String, Object>) config.get("hs-custom-metadata");
        print(faq.getAction() + " enableContactUs=" + config.get("enableContactUs")
            + " requireEmail=" + config.get("requireEmail"));
        print("  metadata level=" + metadata.get("level") + " lifetimeValue=" + metadata.get("lifetimeValue")
            + " versionCode=" + metadata.get("versionCode"));
        print("  tags " + Arrays.toString((String[]) metadata.get("hs-tags")));
    }

    private void javaTools()
    {
        print("== Java tools");
        final PlatformEnvironment environment = () -> mActivity;
        final AJavaToolsFactory tools = new AJavaToolsFactory(environment, false, () -> print("exitApp()"));
        print("screen " + tools.getScreen().getScreenWidth() + "x" + tools.getScreen().getScreenHeight()
            + " environment " + tools.getEnvironment().getClass().getSimpleName());
    }

    private void playGames()
    {
        print("== Play Games");
        // The game server's data, which the game never writes; span 2 is the game's all-time board.
        Games.Server.reset();
        Games.Server.seedCurrentPlayer("p1", "Alice");
        Games.Server.seedLeaderboard("CgkIlb1", "High Scores", Leaderboard.SCORE_ORDER_LARGER_IS_BETTER);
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
        PlayGameServicesImpl.setPlatformEnvironmentAndCallbacks(() -> mActivity, callbacks);
        final PlayGameServicesImpl games = new PlayGameServicesImpl();
        games.Init(1);
        games.SignIn();
        idle();
        games.LoadTopScores("lb_high", 2, 0, 10);
        idle();
        for(int i = 0; i < games.GetCountForRetrievedLeaderboards("lb_high"); i++)
        {
            print("  " + games.GetLeaderboardInfoForIndex("lb_high", i));
        }
        games.UpdateAchievement("CgkIach1", 50f);
        print("achievement CgkIach1 progress: " + games.GetAchievementProgress("CgkIach1"));
    }
}
