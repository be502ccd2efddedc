// Stand-in for the Play Games services SDK GameRequest; only members the project calls.
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

/**
 * Play Games services declares GameRequest as an interface; this stub is a concrete class built
 * through a public constructor.
 */
public final class GameRequest {
    public static final int TYPE_GIFT = 1;
    public static final int TYPE_WISH = 2;

    private final String mRequestId;
    private final int mType;
    private final byte[] mData;
    private final Player mSender;
    private final long mCreationTimestamp;
    private final long mExpirationTimestamp;
    /** The player who accepted it, or null while it is pending. */
    String mAcceptedBy;

    public GameRequest(String requestId, int type, byte[] data, Player sender, long creationTimestamp, long expirationTimestamp) {
        mRequestId = requestId;
        mType = type;
        mData = data;
        mSender = sender;
        mCreationTimestamp = creationTimestamp;
        mExpirationTimestamp = expirationTimestamp;
    }

    boolean isPending() {
        return mAcceptedBy == null && mExpirationTimestamp > System.currentTimeMillis();
    }

    public String getRequestId() {
        return mRequestId;
    }

    public int getType() {
        return mType;
    }

    public byte[] getData() {
        return mData;
    }

    public Player getSender() {
        return mSender;
    }

    public long getCreationTimestamp() {
        return mCreationTimestamp;
    }

    public long getExpirationTimestamp() {
        return mExpirationTimestamp;
    }

    public boolean isConsumed(String playerId) {
        return playerId.equals(mAcceptedBy);
    }

    public GameRequest freeze() {
        GameRequest copy = new GameRequest(mRequestId, mType, mData, mSender, mCreationTimestamp, mExpirationTimestamp);
        copy.mAcceptedBy = mAcceptedBy;
        return copy;
    }
}
