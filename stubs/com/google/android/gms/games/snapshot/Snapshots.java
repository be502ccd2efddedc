// Stand-in for the Play Games services SDK Snapshots; only members the project calls. A commit made
// from an outdated version is kept as a conflict until it is resolved.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

/**
 * Play Games services declares Snapshots and its result types as interfaces; this stub makes them
 * final classes.
 */
public final class Snapshots {
    public static final class OpenSnapshotResult implements Result {
        private final Status mStatus;
        private final Snapshot mSnapshot;
        private final String mConflictId;

        OpenSnapshotResult(Status status, Snapshot snapshot, String conflictId) {
            mStatus = status;
            mSnapshot = snapshot;
            mConflictId = conflictId;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public Snapshot getSnapshot() {
            return mSnapshot;
        }

        public String getConflictId() {
            return mConflictId;
        }
    }

    public static final class CommitSnapshotResult implements Result {
        private final Status mStatus;

        CommitSnapshotResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    /**
     * On a conflict, the snapshot is the server's copy.
     */
    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        synchronized (Games.Server.class) {
            Status status = Games.Server.statusFor(client);
            if (!status.isSuccess()) {
                return result(status, null, null);
            }
            Snapshot snapshot = Games.Server.sSnapshots.get(fileName);
            if (snapshot == null && !createIfNotFound) {
                return result(new Status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, "no snapshot " + fileName), null, null);
            }
            if (snapshot == null) {
                snapshot = new Snapshot(fileName, 0, new byte[0]);
                Games.Server.sSnapshots.put(fileName, snapshot);
            }
            if (snapshot.mConflictId != null) {
                status = new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, "conflict " + snapshot.mConflictId);
            }
            return result(status, snapshot.copy(), snapshot.mConflictId);
        }
    }

    /**
     * metadataChange is ignored in this stub, whereas Play Games services applies its description,
     * cover image and played time to the saved game.
     */
    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        synchronized (Games.Server.class) {
            if (snapshot.mClosed) {
                throw new IllegalStateException("snapshot is already closed");
            }
            snapshot.mClosed = true;
            Status status = Games.Server.statusFor(client);
            if (status.isSuccess()) {
                Snapshot saved = Games.Server.sSnapshots.get(snapshot.mName);
                if (saved != null && saved.mVersion != snapshot.mVersion) {
                    saved.mConflictId = snapshot.mName + "@" + snapshot.mVersion;
                } else {
                    Games.Server.sSnapshots.put(snapshot.mName, new Snapshot(snapshot.mName, snapshot.mVersion + 1, snapshot.data()));
                }
            }
            return new PendingResult<>(new CommitSnapshotResult(status));
        }
    }

    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        synchronized (Games.Server.class) {
            snapshot.mClosed = true;
        }
    }

    /**
     * The given snapshot's data becomes the saved game.
     */
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        synchronized (Games.Server.class) {
            Status status = Games.Server.statusFor(client);
            if (!status.isSuccess()) {
                return result(status, null, null);
            }
            Snapshot saved = Games.Server.sSnapshots.get(snapshot.mName);
            if (saved == null || !conflictId.equals(saved.mConflictId)) {
                return result(new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT_MISSING, "no conflict " + conflictId), null, null);
            }
            Snapshot resolved = new Snapshot(snapshot.mName, saved.mVersion + 1, snapshot.data());
            Games.Server.sSnapshots.put(snapshot.mName, resolved);
            return result(status, resolved.copy(), null);
        }
    }

    private static PendingResult<OpenSnapshotResult> result(Status status, Snapshot snapshot, String conflictId) {
        return new PendingResult<>(new OpenSnapshotResult(status, snapshot, conflictId));
    }
}
