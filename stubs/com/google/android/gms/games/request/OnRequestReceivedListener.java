// Stand-in for the Play Games services SDK OnRequestReceivedListener; only members the project calls.
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
    void onRequestReceived(GameRequest request);

    void onRequestRemoved(String requestId);
}
