// Stand-in for the Play Games services SDK Snapshot; only members the project calls. The server
// keeps one per saved game, with its version and any conflict a stale commit left.
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    final String mName;
    final int mVersion;
    private final SnapshotContents mContents;
    boolean mClosed;
    String mConflictId;

    Snapshot(String name, int version, byte[] data) {
        mName = name;
        mVersion = version;
        mContents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }

    byte[] data() {
        return mContents.mData.clone();
    }

    Snapshot copy() {
        return new Snapshot(mName, mVersion, data());
    }
}
