/*
 * Serializes work on each snapshot name with a queue of pending closes per name. markOpen appends
 * a completion source and returns the task of the source before it. open waits on that task before
 * it calls the client. markClosed completes the oldest source when an open fails or when a commit,
 * discard or conflict resolution ends, and that lets the next waiting open go ahead. Every change
 * to the map goes through synchronized methods of the one shared instance.
 */
package com.solnevik.google;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which snapshot names are open, so that a save and a load of one name never overlap: an
 * open of a name that is open waits until it is closed, and waitForClosed tells when no snapshot
 * of a name is open.
 */
class SnapshotCoordinator {
    /**
     * The result every close completes with; it is always a success, so a task waiting on a close
     * always completes successfully.
     */
    private static final Result CLOSED = new Result() {
        @NonNull
        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    };

    private static final SnapshotCoordinator instance = new SnapshotCoordinator();

    /**
     * For each name, one pending close for each open of it that has not closed, oldest first.
     */
    private final Map<String, ArrayDeque<TaskCompletionSource<Result>>> openNames = new HashMap<>();

    static SnapshotCoordinator getInstance() {
        return instance;
    }

    synchronized Task<Result> waitForClosed(String uniqueName) {
        ArrayDeque<TaskCompletionSource<Result>> closes = openNames.get(uniqueName);
        if (closes == null || closes.isEmpty()) {
            return Tasks.forResult(CLOSED);
        }
        // Closes complete oldest first, so the newest pending close completes last, and its task
        // means every open of the name so far has closed.
        return closes.getLast().getTask();
    }

    Task<SnapshotsClient.DataOrConflict<Snapshot>> open(final SnapshotsClient client, final String uniqueName,
                                                        final boolean createIfNotFound) {
        // The client's open is called only after the earlier opens of the name are closed. A
        // successful open, a conflict included, keeps the name marked until commitAndClose,
        // discardAndClose or resolveConflict ends. A failed open is unmarked at once.
        return markOpen(uniqueName).continueWithTask(
                new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) {
                        return closeOnFailure(uniqueName, client.open(uniqueName, createIfNotFound));
                    }
                });
    }

    Task<SnapshotsClient.DataOrConflict<Snapshot>> open(final SnapshotsClient client, final SnapshotMetadata metadata) {
        final String uniqueName = metadata.getUniqueName();
        return markOpen(uniqueName).continueWithTask(
                new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) {
                        return closeOnFailure(uniqueName, client.open(metadata));
                    }
                });
    }

    Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        return closeOnComplete(snapshot, client.commitAndClose(snapshot, change));
    }

    Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        return closeOnComplete(snapshot, client.discardAndClose(snapshot));
    }

    /**
     * Resolving commits the given open snapshot, so its name is closed when that ends.
     */
    Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId,
                                                                   Snapshot snapshot) {
        return closeOnComplete(snapshot, client.resolveConflict(conflictId, snapshot));
    }

    Task<Intent> getSelectSnapshotIntent(SnapshotsClient client, String title, boolean allowAddButton,
                                         boolean allowDelete, int maxSnapshots) {
        return client.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots);
    }

    /**
     * Marks the name open and gives the task that completes when the earlier opens of it are closed.
     */
    private synchronized Task<Result> markOpen(String uniqueName) {
        // The earlier task is taken before this open's own source is added; if it were taken
        // after, an open would wait on itself. Example: with nothing open for A, the first open
        // gets a finished task and the queue becomes [S1], so it runs at once; a second open gets
        // S1's task and the queue becomes [S1, S2]; when the first commit ends, S1 completes and
        // the second open goes ahead.
        Task<Result> earlier = waitForClosed(uniqueName);
        ArrayDeque<TaskCompletionSource<Result>> closes = openNames.get(uniqueName);
        if (closes == null) {
            closes = new ArrayDeque<>();
            openNames.put(uniqueName, closes);
        }
        closes.add(new TaskCompletionSource<Result>());
        return earlier;
    }

    private synchronized void markClosed(String uniqueName) {
        ArrayDeque<TaskCompletionSource<Result>> closes = openNames.get(uniqueName);
        if (closes != null && !closes.isEmpty()) {
            // Completes the oldest pending entry, whichever open this close belongs to; opens of a
            // name run one at a time in queue order, so the oldest entry belongs to the open one.
            // A close with nothing pending does nothing, and empty queues stay in the map, which
            // waitForClosed treats like an absent name.
            closes.poll().setResult(CLOSED);
        }
    }

    private <T> Task<T> closeOnFailure(final String uniqueName, Task<T> task) {
        return task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                markClosed(uniqueName);
            }
        });
    }

    private <T> Task<T> closeOnComplete(Snapshot snapshot, Task<T> task) {
        // The name is read from the snapshot when the close starts, not when it ends.
        final String uniqueName = snapshot.getMetadata().getUniqueName();
        return task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(@NonNull Task<T> task) {
                markClosed(uniqueName);
            }
        });
    }
}
