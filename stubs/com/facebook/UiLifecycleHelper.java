// Stand-in for the social network SDK UiLifecycleHelper; only members the project calls. It keeps
// the status callback on the active session while the activity runs, and the pending native dialog
// call across a restart.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
    private static final String PENDING_CALL_ID_KEY = "fb.pendingCallId";
    private static final String PENDING_CALL_CODE_KEY = "fb.pendingCallCode";

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;
    private FacebookDialog.PendingCall mPendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
    {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Makes a new session active when there is none.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        if (Session.getActiveSession() == null)
        {
            Session.setActiveSession(new Session(mActivity));
        }
        Session.getActiveSession().addCallback(mCallback);
        if (savedInstanceState != null && savedInstanceState.containsKey(PENDING_CALL_ID_KEY))
        {
            mPendingCall = new FacebookDialog.PendingCall(savedInstanceState.getInt(PENDING_CALL_CODE_KEY),
                    savedInstanceState.getString(PENDING_CALL_ID_KEY));
        }
    }

    public void onResume()
    {
        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().addCallback(mCallback);
        }
    }

    public void onPause()
    {
        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().removeCallback(mCallback);
        }
    }

    public void onDestroy()
    {
    }

    public void onSaveInstanceState(Bundle outState)
    {
        if (outState != null && mPendingCall != null)
        {
            outState.putString(PENDING_CALL_ID_KEY, mPendingCall.getCallId());
            outState.putInt(PENDING_CALL_CODE_KEY, mPendingCall.getRequestCode());
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall)
    {
        mPendingCall = pendingCall;
    }

    /**
     * Hands the result of the pending native dialog to callback; results of other calls are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback)
    {
        FacebookDialog.PendingCall call = mPendingCall;
        if (call == null || requestCode != call.getRequestCode()
                || (data != null && !call.getCallId().equals(data.getStringExtra("callId"))))
        {
            return;
        }
        mPendingCall = null;
        if (data == null || resultCode == Activity.RESULT_CANCELED)
        {
            callback.onComplete(call, new Bundle());
        }
        else if (data.hasExtra("error"))
        {
            callback.onError(call, new FacebookException(data.getStringExtra("error")), data.getExtras());
        }
        else
        {
            callback.onComplete(call, data.getExtras());
        }
    }
}
