/*
 * Creates a GameHelper in onCreate and ties it to the given activity by registering
 * application-wide lifecycle callbacks, which forward start, resume, stop and destroy of that one
 * activity to the protected hooks. The helper's success and failure events reach the abstract
 * onSignInSucceeded and onSignInFailed. onCreate must run before any hook or sign-in method that
 * uses mHelper. The snapshot hooks are left to subclasses.
 */
package com.nordanix.plugins.asocial.basegameutils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of a Play Games plug-in: owns the GameHelper, turns its events into the sign-in hooks and
 * follows the game activity's lifecycle, which nothing else hands on.
 */
public abstract class BaseGameImpl {

	protected GameHelper mHelper;
	// Set once a failure is reported, so that it is reported once until the next sign-in.
	protected boolean mHasSignInFailedAlreadyCalled;

	private Activity mActivity;
	private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

	protected void onCreate(int clientsToUse, Activity activity, boolean debugLog) {
		mActivity = activity;
		mHelper = new GameHelper(activity, clientsToUse, debugLog, new GameHelper.GameHelperListener() {
			@Override
			public void onSignInSucceeded() {
				mHasSignInFailedAlreadyCalled = false;
				BaseGameImpl.this.onSignInSucceeded();
			}

			@Override
			public void onSignInFailed() {
				if (!mHasSignInFailedAlreadyCalled) {
					BaseGameImpl.this.onSignInFailed();
				}
			}
		});
		mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
				// The callbacks fire for every activity of the application, so each one checks
				// that the event is for the activity given to onCreate.
				if (a == mActivity) {
					onStart();
				}
			}

			@Override
			public void onActivityResumed(Activity a) {
				if (a == mActivity) {
					onResume();
				}
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
				if (a == mActivity) {
					onStop();
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				if (a == mActivity) {
					onDestroy();
				}
			}
		};
		// Registration goes through the Application, so it outlives the activity until onDestroy
		// unregisters it.
		activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
	}

	protected void beginUserInitiatedSignIn() {
		// Starting a sign-in by hand clears the flag, so a failure of this attempt reaches
		// onSignInFailed.
		mHasSignInFailedAlreadyCalled = false;
		mHelper.beginUserInitiatedSignIn();
	}

	protected void resetSignInCancellations() {
		mHelper.resetSignInCancellations();
	}

	protected void setSignInCancelledToMax() {
		mHelper.setSignInCancelledToMax();
	}

	protected GoogleApiClient getApiClient() {
		// Null before onCreate has built the helper.
		return mHelper == null ? null : mHelper.getApiClient();
	}

	protected GameHelper getGameHelper() {
		return mHelper;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// A result can arrive before any helper exists; it is then dropped.
		if (mHelper != null) {
			mHelper.onActivityResult(requestCode, responseCode, intent);
		}
	}

	protected void onStart() {
		mHelper.onStart();
	}

	protected void onStop() {
		mHelper.onStop();
	}

	protected void onResume() {
	}

	protected void onDestroy() {
		// Disconnects the client first, then unregisters the callbacks so no later event of this
		// activity reaches the helper.
		mHelper.onStop();
		mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	public abstract void onLoadSnapshotSucceeded();

	public abstract void onLoadSnapshotFailed();

	public abstract void onWriteSnapshotSucceeded();

	public abstract void onWriteSnapshotFailed();
}
