/*
 * Robolectric tests for PlayGameServicesImpl covering sign-in, how the connection follows the
 * Activity lifecycle, leaderboards, achievements, gifts and wishes, cloud saves and gamer stats.
 * setUp resets the impl's static fields and the seeded Games.Server data, seeds player p1 Alice,
 * makes AsyncTasks run inline and starts an Activity. It then registers a proxy for
 * PlayGameServicesCallbacks that logs each call as name[args] in mCalls and keeps the latest
 * arguments per name in mArgs. The callbacks are set statically on the class, so every instance
 * created in a test reports into the same lists. Most tests begin with signIn(), which calls Init,
 * calls SignIn and drains the main looper.
 */
package com.nordanix.plugins.asocial.playgameservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.stats.PlayerStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayGameServicesImplTest {

	/**
	 * Call log read through count(), so repeated callbacks can be counted exactly, for example
	 * onConnectedToPGS after each reconnect.
	 */
	private final List<String> mCalls = new ArrayList<>();
	/**
	 * Latest arguments per method name; a later call with the same name overwrites the earlier
	 * ones.
	 */
	private final Map<String, Object[]> mArgs = new HashMap<>();
	private ActivityController<Activity> mController;
	private Activity mActivity;
	private PlayGameServicesImpl mGames;

	@Before
	public void setUp() throws Exception {
		// Runs at the start of setUp as well as after each test, because the registered instance
		// and the inbox flag live in static fields that would otherwise carry over between tests.
		clearStatics();
		Games.Server.reset();
		Games.Server.seedCurrentPlayer("p1", "Alice");
		// Runs AsyncTask work on the calling thread, so background work finishes within the call
		// that submits it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start(new Intent());
		// the host's callbacks: each call is noted as name[args]
		PlayGameServicesImpl.setPlatformEnvironmentAndCallbacks(() -> mActivity, (PlayGameServicesCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {PlayGameServicesCallbacks.class}, (proxy, method, args) -> {
					mCalls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					mArgs.put(method.getName(), args);
					return null;
				}));
		// Created after the statics are cleared, so the first Init call records this object as the
		// instance.
		mGames = new PlayGameServicesImpl();
	}

	@After
	public void clearStatics() throws Exception {
		// Uses reflection to reach the private statics; clearing instance lets the next Init
		// register a new object.
		staticField("instance").set(null, null);
		staticField("mGiftingInboxOpened").set(null, false);
	}

	private static Field staticField(String name) throws Exception {
		Field field = PlayGameServicesImpl.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * Builds and sets up a new Activity with the given launch Intent;
	 * requestsTheGameWasStartedWithArePendingAtSignIn passes request IDs through it.
	 */
	private void start(Intent launchIntent) {
		mController = Robolectric.buildActivity(Activity.class, launchIntent).setup();
		mActivity = mController.get();
	}

	private void signIn() {
		mGames.Init(1);
		mGames.SignIn();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int count(String call) {
		return Collections.frequency(mCalls, call);
	}

	private ShadowActivity.IntentForResult nextScreen() {
		return shadowOf(mActivity).getNextStartedActivityForResult();
	}

	/**
	 * Java-serializes a value into the payload form that byteArrayToStringArray reads back.
	 */
	private static byte[] serialize(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		return bytes.toByteArray();
	}

	@Test
	public void signInReportsTheConnectedPlayerOnce() throws Exception {
		signIn();
		assertEquals(1, count("onConnectedToPGS"));
		assertTrue(mGames.isGoogleApiClientConnected());
		assertEquals("p1", mGames.GetCurrentPlayerID());
		assertEquals("Alice", mGames.GetDisplayName());
		// Sign-in is expected to set the keep-screen-on window flag.
		assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// No stats are seeded, so onGamerStatsLoaded must not fire.
		assertFalse(mArgs.containsKey("onGamerStatsLoaded"));

		// Init on a second instance leaves the first one registered as the instance.
		new PlayGameServicesImpl().Init(1);
		assertSame(mGames, staticField("instance").get(null));
	}

	@Test
	public void failedSignInOffersTheUpdateOnlyWhenServicesAreOutOfDate() {
		// With availability seeded as 2, the failed sign-in also shows the update dialog; seeded
		// as 1, the failure callback comes alone.
		GooglePlayServicesUtil.seedAvailability(2);
		signIn();
		assertEquals(1, count("onConnectionFailedToPGS"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Update Google Play services", shadowOf(dialog).getTitle().toString());

		ShadowAlertDialog.reset();
		GooglePlayServicesUtil.seedAvailability(1);
		mGames.SignIn();
		idle();
		assertEquals(2, count("onConnectionFailedToPGS"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theActivityLifecycleAndReconnectRequiredDriveTheConnection() {
		signIn();
		// Pause and stop disconnect the client; start reconnects without a new SignIn call, giving
		// a second connected callback.
		mController.pause().stop();
		assertFalse(mGames.isGoogleApiClientConnected());
		mController.start();
		idle();
		assertEquals(2, count("onConnectedToPGS"));

		// A reconnect-required result with this request code disconnects and reports it once.
		// After that, an Activity restart no longer reconnects by itself; only an explicit SignIn
		// does.
		mGames.onActivityResult(9002, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertEquals(1, count("onDisconnectedFromPGS"));
		assertFalse(mGames.isGoogleApiClientConnected());
		mController.stop().start();
		idle();
		assertFalse(mGames.isGoogleApiClientConnected());
		mGames.SignIn();
		idle();
		assertEquals(3, count("onConnectedToPGS"));
	}

	/**
	 * Seeds leaderboard CgkIlb1 with Alice at 5000 and Bob at 7000, then signs in; the tests query
	 * it as lb_high and get the seeded title and scores back.
	 */
	private void seedHighScores() {
		Games.Server.seedLeaderboard("CgkIlb1", "High Scores", 1);
		Games.Server.seedScore("CgkIlb1", 2, "p1", "Alice", 5000);
		Games.Server.seedScore("CgkIlb1", 2, "p2", "Bob", 7000);
		signIn();
	}

	@Test
	public void leaderboardRowsComeInRankOrder() {
		seedHighScores();
		mGames.LoadTopScores("lb_high", 2, 0, 10);
		idle();
		assertEquals(1, count("onLeaderboardScoresRetrievalComplete[lb_high, 2]"));
		assertEquals(2, mGames.GetCountForRetrievedLeaderboards("lb_high"));
		// Each row joins its fields with "|" and ends with score, rank, display name and player
		// ID; Bob at 7000 ranks 1 and Alice ranks 2.
		assertEquals("lb_high|High Scores|1|7000|1|Bob|p2", mGames.GetLeaderboardInfoForIndex("lb_high", 0));
		assertEquals("lb_high|High Scores|1|5000|2|Alice|p1", mGames.GetLeaderboardInfoForIndex("lb_high", 1));

		// With 1 as its last argument, the player-centred query replaces the stored rows with a
		// single row, Alice's.
		mGames.PlayerCenteredScores("lb_high", 2, 0, 1);
		idle();
		assertEquals(1, mGames.GetCountForRetrievedLeaderboards("lb_high"));
		assertEquals("lb_high|High Scores|1|5000|2|Alice|p1", mGames.GetLeaderboardInfoForIndex("lb_high", 0));

		// An unknown name fails with argument 1 and stores no rows, and an index lookup then
		// returns an empty string.
		mGames.LoadTopScores("no_such_lb", 2, 0, 10);
		idle();
		assertEquals(1, count("onLeaderboardScoresRetrievalFailed[1]"));
		assertEquals(0, mGames.GetCountForRetrievedLeaderboards("no_such_lb"));
		assertEquals("", mGames.GetLeaderboardInfoForIndex("no_such_lb", 0));
	}

	@Test
	public void thePlayersOwnScoreIsZeroForAnUnknownLeaderboard() {
		seedHighScores();
		mGames.LoadPlayerLeaderboardScore("lb_high", 2, 0);
		mGames.LoadPlayerLeaderboardScore("no_such_lb", 2, 0);
		idle();
		// An unknown leaderboard still reports a player score, 0, rather than a failure.
		assertEquals(1, count("onPlayerLeaderboardScoreRetrieved[lb_high, 5000]"));
		assertEquals(1, count("onPlayerLeaderboardScoreRetrieved[no_such_lb, 0]"));
	}

	@Test
	public void achievementProgressReachesTheServer() {
		// Seeds an incremental achievement with 10 steps and a standard one; sign-in loads them
		// and reports once.
		Games.Server.seedAchievement("ach_inc", Achievement.TYPE_INCREMENTAL, 10);
		Games.Server.seedAchievement("ach_std", Achievement.TYPE_STANDARD, 0);
		signIn();
		assertEquals(1, count("onAchievementsRetrievalComplete"));

		// Progress is given as a percentage: 50 on the 10-step achievement sets 5 steps, and 100
		// unlocks the standard one. An unknown ID reads back 0.
		mGames.UpdateAchievement("ach_inc", 50f);
		mGames.UpdateAchievement("ach_std", 100f);
		mGames.UpdateAchievement("nope", 100f);
		assertEquals(50f, mGames.GetAchievementProgress("ach_inc"), 0f);
		assertEquals(5, Games.Server.sAchievements.get("ach_inc").getCurrentSteps());
		assertEquals(100f, mGames.GetAchievementProgress("ach_std"), 0f);
		assertEquals(Achievement.STATE_UNLOCKED, Games.Server.sAchievements.get("ach_std").getState());
		assertEquals(0f, mGames.GetAchievementProgress("nope"), 0f);

		// After the reconnect-required disconnect, the update is not applied and progress stays at
		// 50.
		mGames.onActivityResult(9002, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		mGames.UpdateAchievement("ach_inc", 80f);
		assertEquals(50f, mGames.GetAchievementProgress("ach_inc"), 0f);
	}

	@Test
	public void theServicesScreensAreStartedForResult() {
		signIn();
		// Both screens are started for result with the same request code.
		mGames.onShowAchievementsRequested();
		assertEquals(9002, nextScreen().requestCode);
		mGames.onShowLeaderboardsRequested();
		assertEquals(9002, nextScreen().requestCode);
	}

	@Test
	public void inboundGiftsAndWishesExceptThePlayersOwn() throws Exception {
		// Before sign-in the gift ID list is an empty array, not null.
		assertEquals(0, mGames.getNewGiftRequestIds().length);
		// Request r1 of type 1 from Bob, with a payload that decodes to coins and 5 and a last
		// seed argument of 7.
		Games.Server.seedInboundRequest("r1", 1, "p2", "Bob", serialize(new String[] {"coins", "5"}), 7);
		signIn();
		assertEquals(1, count("onNewGiftsReceived"));
		assertArrayEquals(new String[] {"r1"}, mGames.getNewGiftRequestIds());
		assertArrayEquals(new String[] {"coins", "5"}, mGames.getNewGiftRequestPayloadForRequestID("r1"));
		assertEquals("Bob", mGames.getNewGiftRequestSenderDisplayNameForRequestID("r1"));
		assertEquals("p2", mGames.getNewGiftRequestSenderPlayerIdForRequestID("r1"));
		// Expiry minus creation equals 7 times 86400000 ms, matching the 7 passed when seeding r1.
		assertEquals(7 * 86400000L, mGames.getNewGiftExpirationTimestampForRequestID("r1") - mGames.getNewGiftCreationTimestampForRequestID("r1"));

		// Two wishes seeded after sign-in are picked up once the looper idles; w2 comes from p1,
		// the signed-in player, and is left out.
		Games.Server.seedInboundRequest("w1", 2, "p3", "Carol", null, 3);
		Games.Server.seedInboundRequest("w2", 2, "p1", "Alice", null, 3);
		idle();
		assertEquals(1, count("onNewWishesReceived"));
		assertArrayEquals(new String[] {"w1"}, mGames.getNewWishRequestIds());
	}

	@Test
	public void liveRequestsBeforeTheFirstInboxResultAreKept() {
		mGames.Init(1);
		mGames.SignIn();
		// Steps the looper one task at a time and stops as soon as the connection is reported, so
		// the inbox query has not answered yet.
		while (count("onConnectedToPGS") == 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// the service hands these to the listener before the inbox query answers
		OnRequestReceivedListener listener = Games.Server.sRequestListeners.keySet().iterator().next();
		// Requests delivered live are sorted by type into the gift and wish lists even before the
		// inbox result arrives.
		listener.onRequestReceived(new GameRequest("r1", GameRequest.TYPE_GIFT, null, new Player("p2", "Bob"), 0, Long.MAX_VALUE));
		listener.onRequestReceived(new GameRequest("w1", GameRequest.TYPE_WISH, null, new Player("p3", "Carol"), 0, Long.MAX_VALUE));
		assertArrayEquals(new String[] {"r1"}, mGames.getNewGiftRequestIds());
		assertArrayEquals(new String[] {"w1"}, mGames.getNewWishRequestIds());
	}

	@Test
	public void requestsAcceptedInTheInboxCanBeAcceptedOnce() throws Exception {
		Games.Server.seedInboundRequest("r1", 1, "p2", "Bob", null, 7);
		signIn();
		mGames.viewGiftingInbox();
		// Opening the inbox starts a screen with this request code; returning r1 under
		// EXTRA_REQUESTS makes it pending.
		assertEquals(10002, nextScreen().requestCode);
		mGames.onActivityResult(10002, Activity.RESULT_OK, new Intent().putExtra(Requests.EXTRA_REQUESTS, new String[] {"r1"}));
		idle();
		assertArrayEquals(new String[] {"r1"}, mGames.getPendingAcceptedRequestIds());
		assertFalse(mGames.getPendingAcceptedRequestisConsumedForIndex("r1"));

		// Accepting an ID that is not pending changes nothing. Accepting r1 empties both the
		// pending list and the new-gift list and reports the gifts again, which is the second
		// onNewGiftsReceived.
		mGames.acceptPendingRequest("zzz");
		idle();
		assertArrayEquals(new String[] {"r1"}, mGames.getPendingAcceptedRequestIds());
		mGames.acceptPendingRequest("r1");
		idle();
		assertEquals(0, mGames.getPendingAcceptedRequestIds().length);
		assertEquals(0, mGames.getNewGiftRequestIds().length);
		assertEquals(2, count("onNewGiftsReceived"));

		// the inbox hands back the request this player has already accepted
		mGames.onActivityResult(10002, Activity.RESULT_OK, new Intent().putExtra(Requests.EXTRA_REQUESTS, new String[] {"r1"}));
		// The returned r1 is now flagged as consumed instead of becoming pending again.
		assertTrue(mGames.getPendingAcceptedRequestisConsumedForIndex("r1"));
	}

	@Test
	public void requestsTheGameWasStartedWithArePendingAtSignIn() {
		Games.Server.seedInboundRequest("r1", 1, "p2", "Bob", null, 7);
		// Launching the Activity with request IDs in its Intent makes those requests pending once
		// sign-in completes.
		start(new Intent().putExtra(Requests.EXTRA_REQUESTS, new String[] {"r1"}));
		signIn();
		assertArrayEquals(new String[] {"r1"}, mGames.getPendingAcceptedRequestIds());
	}

	@Test
	public void giftsAndWishesAreSentThroughTheirScreens() {
		signIn();
		// Type 1 starts a gift screen and type 2 a wish screen, each under its own request code,
		// with the payload as serialized bytes plus an icon; type 3 starts no screen.
		mGames.sendGiftingRequest(1, "Free coins", "gift_icon", new String[] {"coins", "5"}, 7);
		ShadowActivity.IntentForResult gift = nextScreen();
		assertEquals(10003, gift.requestCode);
		assertArrayEquals(new String[] {"coins", "5"}, mGames.byteArrayToStringArray(gift.intent.getByteArrayExtra("data")));
		assertNotNull(gift.intent.getParcelableExtra("icon"));
		mGames.sendGiftingRequest(2, "Need lives", "gift_icon", new String[] {"lives", "1"}, 7);
		assertEquals(10004, nextScreen().requestCode);
		mGames.sendGiftingRequest(3, "?", "gift_icon", new String[0], 7);
		assertNull(nextScreen());

		// A send-failure result under the gift screen's code shows a toast.
		mGames.onActivityResult(10003, GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED, null);
		assertEquals("FAILED TO SEND GIFT!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payloadsDecodeOnlyToStrings() throws Exception {
		// A serialized string array decodes to its strings, null gives an empty array, and any
		// other serialized type gives null.
		assertArrayEquals(new String[] {"a", "b"}, mGames.byteArrayToStringArray(serialize(new String[] {"a", "b"})));
		assertArrayEquals(new String[0], mGames.byteArrayToStringArray(null));
		assertNull(mGames.byteArrayToStringArray(serialize(Integer.valueOf(7))));
	}

	@Test
	public void aCloudSaveLoadsBackAndNothingSavedIsNoData() {
		// Loading before sign-in and loading with nothing saved both report onCloudLoadNoData.
		mGames.loadFromCloud();
		signIn();
		mGames.loadFromCloud();
		idle();
		assertEquals(2, count("onCloudLoadNoData[1, 1, null]"));

		// Saving and then loading reports success and exposes the saved bytes through
		// GetcloudSave.
		mGames.saveToCloud("x", new byte[] {1, 2, 3}, null, 0, 0);
		mGames.loadFromCloud();
		idle();
		assertEquals(1, count("onCloudLoadSuccess[1, 1, null]"));
		assertArrayEquals(new byte[] {1, 2, 3}, mGames.GetcloudSave());
	}

	@Test
	public void aConflictingSaveIsResolvedToTheServersCopy() {
		signIn();
		mGames.saveToCloud("x", new byte[] {1, 2, 3}, null, 0, 0);
		// A second client opens the same save before the next write and commits a different copy
		// after it, so the two copies conflict.
		GoogleApiClient otherDevice = new GoogleApiClient.Builder(mActivity).addConnectionCallbacks(hint -> { }).build();
		otherDevice.connect();
		idle();
		Snapshot stale = Games.Snapshots.open(otherDevice, mGames.mCurrentSaveName, false).await().getSnapshot();
		mGames.saveToCloud("x", new byte[] {4, 5}, null, 0, 0);
		stale.getSnapshotContents().writeBytes(new byte[] {9});
		Games.Snapshots.commitAndClose(otherDevice, stale, new SnapshotMetadataChange.Builder().build());

		// The first load after the conflict reports no data; the next one succeeds with {4, 5}.
		mGames.loadFromCloud();
		idle();
		assertEquals(1, count("onCloudLoadNoData[1, 1, null]"));
		mGames.loadFromCloud();
		idle();
		assertEquals(1, count("onCloudLoadSuccess[1, 1, null]"));
		assertArrayEquals(new byte[] {4, 5}, mGames.GetcloudSave());

		// A later resolveConflict(true) is expected to report onCloudLoadNetworkError with zeros.
		mGames.resolveConflict(true);
		assertEquals(1, count("onCloudLoadNetworkError[0, 0, null]"));
	}

	@Test
	public void gamerStatsArriveAtSignIn() {
		// Every stat is seeded with a distinct value, so the field assertions below would catch
		// any two fields being swapped.
		Games.Server.seedPlayerStats(new PlayerStats(12.5f, 0.1f, 3, 2, 40, 0.6f, 0.7f, 0.2f));
		signIn();
		// Takes the GamerStats from the first argument of the latest onGamerStatsLoaded call.
		GamerStats stats = (GamerStats) mArgs.get("onGamerStatsLoaded")[0];
		assertEquals(12.5f, stats.averageSessionLength, 0f);
		assertEquals(0.1f, stats.churnProbability, 0f);
		assertEquals(3, stats.daysSinceLastPlayed);
		assertEquals(2, stats.numberOfPurchases);
		assertEquals(40, stats.numberOfSessions);
		assertEquals(0.6f, stats.sessionPercentile, 0f);
		assertEquals(0.7f, stats.spendPercentile, 0f);
		assertEquals(0.2f, stats.spendProbability, 0f);
	}
}
