/*
 * Robolectric tests for the Helpshift wrapper. setUp resets Core's static installed flag, builds
 * an activity and the "game" preferences, and seeds 3 unread messages for user-7. create() wires
 * the wrapper to that activity, a listener that appends counts to mCounts, the tag "vip", those
 * preferences, an install timestamp in seconds, a GCM project id, a notification flag and contact
 * option "never"; setUp(id, flag) also inits as user-7 and drains the looper. Installation and
 * count fetches run on the main looper, and the push token shows up later in the SDK preferences,
 * which awaitToken polls.
 */
package com.nordanix.plugins.acustomersupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftTest
{
    private final List<Integer> mCounts = new ArrayList<>();
    private Activity mActivity;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception
    {
        // Core keeps sInstalled statically, so each test needs it false for init to install again.
        final Field installed = Core.class.getDeclaredField("sInstalled");
        installed.setAccessible(true);
        installed.set(null, false);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mPrefs = mActivity.getSharedPreferences("game", Context.MODE_PRIVATE);
        Support.seedUnreadCount("user-7", 3);
    }

    private Helpshift create(final long installTimestamp, final String gcmProjectId, final boolean notifications)
    {
        return new Helpshift(() -> mActivity, mCounts::add, Arrays.asList("vip"), mPrefs,
            installTimestamp, gcmProjectId, notifications, "never");
    }

    private Helpshift setUp(final String gcmProjectId, final boolean notifications)
    {
        // The current time in seconds, so the wrapper treats the player as installed today.
        final Helpshift hs = create(System.currentTimeMillis() / 1000, gcmProjectId, notifications);
        hs.init("key-1", "desk.example.com", "app_1", "user-7", false, null);
        idle();
        return hs;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initSavesSettingsAndFetchesTheUnreadCount()
    {
        // init writes its settings to the plugin's own preferences file at once. The listener gets
        // nothing until idle, then the seeded 3.
        final Helpshift hs = create(System.currentTimeMillis() / 1000, "", false);
        hs.init("key-1", "desk.example.com", "app_1", "user-7", false, null);
        final SharedPreferences saved = mActivity.getSharedPreferences("glu-helpshift", Context.MODE_PRIVATE);
        assertEquals("key-1", saved.getString("apiKey", null));
        assertEquals("desk.example.com", saved.getString("domain", null));
        assertEquals("app_1", saved.getString("appId", null));
        assertFalse(saved.getBoolean("notificationsEnabled", true));
        assertFalse(saved.getBoolean("campaignsEnabled", true));
        assertTrue(mCounts.isEmpty());
        idle();
        assertEquals(Arrays.asList(3), mCounts);
        assertEquals(3, hs.getNotificationCount());
        assertTrue(hs.isEnabled());
    }

    @Test
    public void badArgumentsAreRefused()
    {
        // A null apiKey is refused before anything is saved or posted: the preferences stay empty
        // and the looper idle.
        final Helpshift hs = create(0, "", false);
        try
        {
            hs.init(null, "desk.example.com", "app_1", "user-7", false, null);
            fail();
        }
        catch(final IllegalArgumentException e)
        {
            assertEquals("apiKey == null", e.getMessage());
        }
        assertTrue(mActivity.getSharedPreferences("glu-helpshift", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // The constructor refuses an unknown contact option and a null activity supplier, each
        // with its own message.
        assertRefused("Unsupported contact option: sometimes",
            () -> new Helpshift(() -> mActivity, mCounts::add, null, mPrefs, 0, "", false, "sometimes"));
        assertRefused("activityGetter == null",
            () -> new Helpshift(null, mCounts::add, null, mPrefs, 0, "", false, "never"));
    }

    private static void assertRefused(final String message, final Runnable r)
    {
        try
        {
            r.run();
            fail();
        }
        catch(final IllegalArgumentException e)
        {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void aBadDomainStopsInstallation()
    {
        // A domain with a scheme makes the posted installation throw. idle rethrows it wrapped in
        // a RuntimeException, and no count is ever reported.
        create(0, "", false).init("key-1", "https://desk.example.com", "app_1", "user-7", false, null);
        try
        {
            idle();
            fail();
        }
        catch(final RuntimeException e)
        {
            assertTrue(e.getCause() instanceof InstallException);
        }
        assertTrue(mCounts.isEmpty());
    }

    @Test
    public void queryReportsOnlyChangedCounts()
    {
        final Helpshift hs = setUp("", false);
        // The query reports the new 5. resume then finds the count unchanged and reports nothing,
        // leaving [3, 5].
        Support.seedUnreadCount("user-7", 5);
        hs.queryNotifications();
        idle();
        hs.resume();
        idle();
        assertEquals(Arrays.asList(3, 5), mCounts);
        assertEquals(5, hs.getNotificationCount());
    }

    @Test
    public void switchingUserFetchesTheirCount()
    {
        final Helpshift hs = setUp("", false);
        Support.seedUnreadCount("user-8", 2);
        // After switching users, the next query fetches user-8's seeded count of 2.
        hs.setUserId("user-8");
        hs.queryNotifications();
        idle();
        assertEquals(Arrays.asList(3, 2), mCounts);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launchShowsFaqsWithPlayerMetadata() throws Exception
    {
        // Stored in cents: 12345 is later reported as lifetimeValue "123.45".
        mPrefs.edit().putLong("lifetime-value-cents", 12345).commit();
        final Helpshift hs = create(System.currentTimeMillis() / 1000, "", false);
        // Before init, launch starts no activity.
        hs.launch();
        idle();
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        hs.init("key-1", "desk.example.com", "app_1", "user-7", false, null);
        final Map<String, Object> userData = new HashMap<>();
        userData.put("level", 7);
        // The integer 7 is sent as "7", and the null "clan" entry is dropped.
        userData.put("clan", null);
        hs.setUserData(userData);
        hs.setExtraTags(Arrays.asList("whale", "vip"));
        hs.launch();
        idle();
        final Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.helpshift.support.SHOW_FAQS", intent.getAction());
        final Map<String, Object> config = (Map<String, Object>) intent.getSerializableExtra("config");
        assertEquals(true, config.get("requireEmail"));
        assertEquals(Support.EnableContactUs.NEVER, config.get("enableContactUs"));
        final Map<String, Object> metadata = (Map<String, Object>) config.get("hs-custom-metadata");
        assertEquals("7", metadata.get("level"));
        assertFalse(metadata.containsKey("clan"));
        assertEquals("123.45", metadata.get("lifetimeValue"));
        assertEquals(String.valueOf(mActivity.getPackageManager()
            .getPackageInfo(mActivity.getPackageName(), 0).versionCode), metadata.get("versionCode"));
        // The tags merge the extra tags, the constructor's "vip", "tier3" and, since installation
        // was now, "isFirstDayOfPlaying".
        assertEquals(new HashSet<>(Arrays.asList("whale", "vip", "tier3", "isFirstDayOfPlaying")),
            new HashSet<>(Arrays.asList((String[]) metadata.get("hs-tags"))));

        // Installed two days ago, so there is no first-day tag, and this instance has no extra
        // tags. It was never initialized, yet its launch starts the activity after hs.init ran
        // above.
        final Helpshift veteran = create(System.currentTimeMillis() / 1000 - 2 * 86400, "", false);
        veteran.launch();
        idle();
        final Map<String, Object> later = (Map<String, Object>) ((Map<String, Object>) shadowOf(mActivity)
            .getNextStartedActivity().getSerializableExtra("config")).get("hs-custom-metadata");
        assertEquals(new HashSet<>(Arrays.asList("vip", "tier3")),
            new HashSet<>(Arrays.asList((String[]) later.get("hs-tags"))));
    }

    @Test
    public void userDataDropsNullsAndCarriesTheLifetimeValue()
    {
        // 250 cents gives "2.50". That value replaces the caller's own lifetimeValue entry "x",
        // survives setUserData(null), and becomes "0.00" once the preferences are cleared.
        mPrefs.edit().putLong("lifetime-value-cents", 250).commit();
        final Helpshift hs = create(0, "", false);
        final Map<String, Object> userData = new HashMap<>();
        userData.put("a", 1);
        userData.put("b", null);
        userData.put("lifetimeValue", "x");
        hs.setUserData(userData);
        final Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("lifetimeValue", "2.50");
        assertEquals(expected, hs.getUserData());
        hs.setUserData(null);
        assertEquals(Map.of("lifetimeValue", "2.50"), hs.getUserData());
        mPrefs.edit().clear().commit();
        assertEquals(Map.of("lifetimeValue", "0.00"), hs.getUserData());
    }

    @Test
    public void pushRegistrationHandsTheGcmTokenToTheDesk() throws Exception
    {
        // The expected token is the lowercase hex SHA-1 of "<package>:123456789", computed here
        // the same way.
        setUp("123456789", true);
        final SharedPreferences sdk = mActivity.getSharedPreferences("com.helpshift.stub", Context.MODE_PRIVATE);
        final StringBuilder expected = new StringBuilder();
        for(final byte b : MessageDigest.getInstance("SHA-1").digest((mActivity.getPackageName() + ":123456789").getBytes("UTF-8")))
        {
            expected.append(String.format("%02x", b));
        }
        assertEquals(expected.toString(), awaitToken(sdk));

        sdk.edit().clear().commit();
        // A non-numeric project id, and notifications turned off, both leave the token unset.
        setUp("my-project", true);
        setUp("123456789", false);
        assertNull(awaitToken(sdk));
    }

    /**
     * Polls up to 20 times, 100 ms apart, about two seconds, and returns null if no token appears.
     */
    private static String awaitToken(final SharedPreferences sdk) throws InterruptedException
    {
        for(int i = 0; i < 20 && sdk.getString("deviceToken", null) == null; ++i)
        {
            Thread.sleep(100);
        }
        return sdk.getString("deviceToken", null);
    }
}
