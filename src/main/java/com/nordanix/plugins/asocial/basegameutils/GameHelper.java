/*
 * Wraps one GoogleApiClient that reports back to this object, and turns its connection events into
 * onSignInSucceeded or onSignInFailed on the listener. onStart connects on its own unless a stored
 * cancellation count has reached its maximum, onStop disconnects, and a sign-in started by hand
 * connects or, when already connected, reports success at once. The count lives in the activity's
 * shared preferences, so it lasts across launches.
 */
package com.nordanix.plugins.asocial.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signs the player in through one GoogleApiClient and reports the outcome to its listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {

		void onSignInSucceeded();

		void onSignInFailed();
	}

	final private Logger mLog = LoggerFactory.getLogger(GameHelper.class.getName());

	// Once this many sign-ins are counted as cancelled, onStart no longer connects by itself.
	private static final int MAX_SIGN_IN_CANCELLATIONS = 3;
	private static final String PREFS_NAME = "GameHelper";
	private static final String KEY_SIGN_IN_CANCELLATIONS = "sign_in_cancellations";

	private final Activity mActivity;
	private final boolean mDebugLog;
	private final GameHelperListener mListener;
	private final GoogleApiClient mGoogleApiClient;
	// The requests the last connection came with, until clearRequests.
	private ArrayList<GameRequest> mRequests;

	/**
	 * @param clientsToUse
	 *            the services the game asks for; the one client serves them all
	 */
	public GameHelper(Activity activity, int clientsToUse, boolean debugLog, GameHelperListener listener) {
		mActivity = activity;
		mDebugLog = debugLog;
		mListener = listener;
		// This object is both the connection listener and the failure listener, so onConnected and
		// onConnectionFailed below receive the client's outcome.
		mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		debugLog("GameHelper created for clients " + clientsToUse);
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public void beginUserInitiatedSignIn() {
		if (mGoogleApiClient.isConnected()) {
			// already signed in: report it again
			mListener.onSignInSucceeded();
		} else {
			mGoogleApiClient.connect();
		}
	}

	public void reconnectClient() {
		mGoogleApiClient.reconnect();
	}

	public void onStart() {
		// With a stored count of 2 the client connects; after setSignInCancelledToMax the count is
		// 3 and only beginUserInitiatedSignIn connects.
		if (!mGoogleApiClient.isConnected() && getSignInCancellations() < MAX_SIGN_IN_CANCELLATIONS) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Only a failed sign-in result is handled, by disconnecting and reporting failure; any
		// other result is left alone.
		if (responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
			mGoogleApiClient.disconnect();
			mListener.onSignInFailed();
		}
	}

	public ArrayList<GameRequest> getRequests() {
		// Null until the first connection and after clearRequests; after a connection it is a
		// list, empty when the hint was null.
		return mRequests;
	}

	public void clearRequests() {
		mRequests = null;
	}

	public void resetSignInCancellations() {
		setSignInCancellations(0);
	}

	public void setSignInCancelledToMax() {
		setSignInCancellations(MAX_SIGN_IN_CANCELLATIONS);
	}

	private int getSignInCancellations() {
		return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_SIGN_IN_CANCELLATIONS, 0);
	}

	private void setSignInCancellations(int count) {
		// apply saves asynchronously, but the in-memory value that getSignInCancellations reads is
		// updated at once.
		mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_SIGN_IN_CANCELLATIONS, count).apply();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected(" + connectionHint + ")");
		// A game started from a request gets it in the hint.
		mRequests = connectionHint == null ? new ArrayList<GameRequest>() : Games.Requests.getGameRequestsFromBundle(connectionHint);
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Any connection failure goes straight to the listener; the ConnectionResult is only
		// logged.
		debugLog("onConnectionFailed(" + result.getErrorCode() + ")");
		mListener.onSignInFailed();
	}

	private void debugLog(String message) {
		// Messages appear only when the helper was built with debugLog set and SLF4J debug output
		// is enabled.
		if (mDebugLog) {
			mLog.debug(message);
		}
	}
}
