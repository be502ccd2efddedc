// Stand-in for the Play Games services SDK GoogleApiClient; only members the project calls. It
// connects without any UI, on the main looper, unless the seeded services availability says no.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.request.Requests;

public final class GoogleApiClient {
    /**
     * Unlike the SDK interface, which also declares onConnectionSuspended(int), only onConnected
     * is here, so nothing ever reports a suspended connection.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * build() needs no addApi call here, whereas the SDK builder rejects a build with no API
     * added.
     */
    public static final class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Each call replaces the previous callbacks, whereas the SDK builder registers every
            // one it is given.
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private volatile boolean mConnected;
    private boolean mConnecting;
    private boolean mHintGiven;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListener = builder.mFailedListener;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return; // disconnected meanwhile
                }
                mConnecting = false;
                int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                if (code != ConnectionResult.SUCCESS) {
                    mFailedListener.onConnectionFailed(new ConnectionResult(code));
                    return;
                }
                mConnected = true;
                mCallbacks.onConnected(takeConnectionHint());
            }
        });
    }

    /**
     * The first connection hands on the requests that the activity was started with.
     */
    private Bundle takeConnectionHint() {
        String[] requestIds = mHintGiven || !(mContext instanceof Activity) ? null
                : ((Activity) mContext).getIntent().getStringArrayExtra(Requests.EXTRA_REQUESTS);
        mHintGiven = true;
        if (requestIds == null) {
            return null;
        }
        Bundle hint = new Bundle();
        hint.putStringArray(Requests.EXTRA_REQUESTS, requestIds);
        return hint;
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return mConnected;
    }
}
