/*
 * Stand-in for Play Games' SnapshotsClient (not rebuilt here): each player's saved games kept in
 * memory by unique name, as the server would. A commit of a snapshot opened before another commit
 * of the same name becomes a conflict, which every open by name returns until resolveConflict
 * stores the side chosen.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
    /** The action of the saved-games screen's Intent. */
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";
    static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;

    /** What the server keeps of one unique name. */
    private static final class Stored {
        byte[] contents = new byte[0];
        String description = "";
        long lastModified = System.currentTimeMillis();
        int version;
        String conflictId;
        Snapshot conflicting;
    }

    /** Player id, then unique name, to what is stored. */
    private static final Map<String, Map<String, Stored>> server = new HashMap<>();
    /** The version each open snapshot was opened at. */
    private static final Map<Snapshot, Integer> openedAt = new WeakHashMap<>();
    private static int conflicts;

    private final Map<String, Stored> snapshots;

    SnapshotsClient(String playerId) {
        synchronized (server) {
            // Saves live in a static in-memory map, so they last only as long as the process,
            // unlike Play Games, which keeps them on its server.
            snapshots = server.computeIfAbsent(playerId, k -> new HashMap<>());
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound) {
        synchronized (server) {
            Stored stored = snapshots.get(uniqueName);
            if (stored == null && createIfNotFound) {
                stored = new Stored();
                snapshots.put(uniqueName, stored);
            }
            if (stored == null) {
                return Tasks.forException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND)));
            }
            if (stored.conflictId != null) {
                return Tasks.forResult(new DataOrConflict<Snapshot>(null, new SnapshotConflict(
                        stored.conflictId, opened(uniqueName, stored), stored.conflicting)));
            }
            return Tasks.forResult(new DataOrConflict<>(opened(uniqueName, stored), null));
        }
    }

    /** Opens what is stored under the metadata's name. */
    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        // Unlike open by name, and unlike Play Games, this open never reports a pending conflict:
        // it hands back the stored side as plain data.
        synchronized (server) {
            Stored stored = snapshots.get(metadata.getUniqueName());
            if (stored == null) {
                return Tasks.forException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND)));
            }
            return Tasks.forResult(new DataOrConflict<>(opened(metadata.getUniqueName(), stored), null));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        synchronized (server) {
            String uniqueName = snapshot.getMetadata().getUniqueName();
            Stored stored = snapshots.get(uniqueName);
            String description = change.getDescription() != null ? change.getDescription() : snapshot.getMetadata().getDescription();
            SnapshotMetadata metadata = new SnapshotMetadata(uniqueName, description, System.currentTimeMillis());
            Snapshot committed = new Snapshot(metadata, new SnapshotContents(read(snapshot)));
            Integer version = openedAt.remove(snapshot);
            if (version == null || version != stored.version) {
                // Another commit came after this snapshot was opened.
                stored.conflictId = uniqueName + "-conflict-" + (++conflicts);
                stored.conflicting = committed;
            } else {
                store(stored, committed);
            }
            return Tasks.forResult(metadata);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        synchronized (server) {
            openedAt.remove(snapshot);
            return Tasks.forResult(null);
        }
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        synchronized (server) {
            // Resolving here always ends the conflict and returns data; Play Games can answer a
            // resolution with a further conflict.
            for (Map.Entry<String, Stored> entry : snapshots.entrySet()) {
                Stored stored = entry.getValue();
                if (conflictId.equals(stored.conflictId)) {
                    store(stored, snapshot);
                    stored.conflictId = null;
                    stored.conflicting = null;
                    return Tasks.forResult(new DataOrConflict<>(opened(entry.getKey(), stored), null));
                }
            }
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR,
                    "No conflict " + conflictId)));
        }
    }

    /** The saved-games screen; its result holds EXTRA_SNAPSHOT_METADATA or EXTRA_SNAPSHOT_NEW. */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
                                                int maxSnapshots) {
        return Tasks.forResult(new Intent(ACTION_SELECT_SNAPSHOT)
                .putExtra("title", title)
                .putExtra("allowAddButton", allowAddButton)
                .putExtra("allowDelete", allowDelete)
                .putExtra("maxSnapshots", maxSnapshots));
    }

    private static Snapshot opened(String uniqueName, Stored stored) {
        Snapshot snapshot = new Snapshot(new SnapshotMetadata(uniqueName, stored.description, stored.lastModified),
                new SnapshotContents(stored.contents));
        openedAt.put(snapshot, stored.version);
        return snapshot;
    }

    private static void store(Stored stored, Snapshot snapshot) {
        stored.contents = read(snapshot);
        stored.description = snapshot.getMetadata().getDescription();
        stored.lastModified = snapshot.getMetadata().getLastModifiedTimestamp();
        stored.version++;
    }

    private static byte[] read(Snapshot snapshot) {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        /** The side the server holds. */
        public Snapshot getSnapshot() {
            return snapshot;
        }

        /** The side whose commit came later than its open. */
        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
