// Stand-in for the Play Games services SDK Requests; only members the project calls. The screens
// are plain intents; the server's requests are all sent to the current player.
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Play Games services declares Requests and its result types as interfaces; this stub makes them
 * final classes.
 */
public final class Requests {
    /** The request ids (String[]) that an inbox result or a connection hint carries. */
    public static final String EXTRA_REQUESTS = "requests";

    public static final class LoadRequestsResult implements Result {
        private final Status mStatus;
        private final Map<Integer, List<GameRequest>> mRequestsByType;

        LoadRequestsResult(Status status, Map<Integer, List<GameRequest>> requestsByType) {
            mStatus = status;
            mRequestsByType = requestsByType;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        /**
         * Null for a type that was not asked for.
         */
        public GameRequestBuffer getRequests(int type) {
            List<GameRequest> requests = mRequestsByType.get(type);
            return requests == null ? null : new GameRequestBuffer(requests);
        }
    }

    public static final class UpdateRequestsResult implements Result {
        private final Status mStatus;
        private final Map<String, Integer> mOutcomes;

        UpdateRequestsResult(Status status, Map<String, Integer> outcomes) {
            mStatus = status;
            mOutcomes = outcomes;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public Set<String> getRequestIds() {
            return mOutcomes.keySet();
        }

        public int getRequestOutcome(String requestId) {
            return mOutcomes.get(requestId);
        }
    }

    /**
     * The client is ignored and the intent carries only a fixed action, whereas Play Games
     * services returns an intent for its request inbox screen.
     */
    public Intent getInboxIntent(GoogleApiClient client) {
        return new Intent("stub.games.SHOW_INBOX");
    }

    /**
     * The arguments go into plain extras under a fixed action, whereas Play Games services returns
     * an intent that opens its screen for sending a request.
     */
    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description) {
        return new Intent("stub.games.SEND_REQUEST").putExtra("type", type).putExtra("data", data)
                .putExtra("lifetimeDays", requestLifetimeDays).putExtra("icon", icon).putExtra("description", description);
    }

    public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent response) {
        return known(response.getStringArrayExtra(EXTRA_REQUESTS));
    }

    public ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
        return known(bundle.getStringArray(EXTRA_REQUESTS));
    }

    private static ArrayList<GameRequest> known(String[] requestIds) {
        ArrayList<GameRequest> requests = new ArrayList<>();
        synchronized (Games.Server.class) {
            for (int i = 0; requestIds != null && i < requestIds.length; i++) {
                GameRequest request = Games.Server.sRequests.get(requestIds[i]);
                if (request != null) {
                    requests.add(request.freeze());
                }
            }
        }
        return requests;
    }

    /**
     * Only a pending request that has not expired can be accepted.
     */
    public PendingResult<UpdateRequestsResult> acceptRequest(GoogleApiClient client, String requestId) {
        synchronized (Games.Server.class) {
            Status status = Games.Server.statusFor(client);
            Map<String, Integer> outcomes = new HashMap<>();
            if (status.isSuccess()) {
                GameRequest request = Games.Server.sRequests.get(requestId);
                boolean accepted = request != null && request.isPending();
                if (accepted) {
                    request.mAcceptedBy = Games.Players.getCurrentPlayerId(client);
                }
                outcomes.put(requestId, accepted ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_REQUEST_UPDATE_TOTAL_FAILURE);
            }
            return new PendingResult<>(new UpdateRequestsResult(status, outcomes));
        }
    }

    public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
        synchronized (Games.Server.class) {
            Games.Server.sRequestListeners.put(listener, client);
        }
    }

    /**
     * Pending requests of each type in the types mask, soonest expiring first. Inbound is
     * direction 0; the server keeps no outbound ones.
     */
    public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection, int types, int sortOrder) {
        // sortOrder is ignored in this stub, whereas Play Games services also offers an order by
        // social aggregation.
        synchronized (Games.Server.class) {
            Status status = Games.Server.statusFor(client);
            Map<Integer, List<GameRequest>> requestsByType = new HashMap<>();
            for (int type : new int[] {GameRequest.TYPE_GIFT, GameRequest.TYPE_WISH}) {
                if (status.isSuccess() && (types & type) != 0) {
                    List<GameRequest> requests = new ArrayList<>();
                    for (GameRequest request : Games.Server.sRequests.values()) {
                        if (requestDirection == 0 && request.getType() == type && request.isPending()) {
                            requests.add(request.freeze());
                        }
                    }
                    Collections.sort(requests, new Comparator<GameRequest>() {
                        @Override
                        public int compare(GameRequest a, GameRequest b) {
                            return Long.compare(a.getExpirationTimestamp(), b.getExpirationTimestamp());
                        }
                    });
                    requestsByType.put(type, requests);
                }
            }
            return new PendingResult<>(new LoadRequestsResult(status, requestsByType));
        }
    }
}
