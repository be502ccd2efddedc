// Stand-in for the Play Games services SDK Players; only members the project calls. A client that
// is not connected gets no player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    public Player getCurrentPlayer(GoogleApiClient client) {
        synchronized (Games.Server.class) {
            return client.isConnected() ? Games.Server.sCurrentPlayer : null;
        }
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        Player player = getCurrentPlayer(client);
        return player == null ? null : player.getPlayerId();
    }
}
