/*
 * Records which Play Games snapshot names are open, so a caller can wait until a save is closed
 * before it opens that save again. Both open methods mark the name open before they call the
 * client. The mark is cleared when an open or a conflict resolution fails, and when a commit or
 * discard finishes, whether it succeeds or fails. waitForClosed returns a task that completes at
 * that clearing, or one already complete if the name is not open. The map is guarded by the
 * instance lock, and one shared instance gives every caller the same view.
 */
package com.evvolia.util;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

// 클라우드 저장 파일이 열려 있는 동안 다시 열리지 않도록 관리한다
public class SnapshotCoordinator {
	private static final SnapshotCoordinator instance = new SnapshotCoordinator();

	// 열려 있는 파일 이름 -> 그 파일이 닫히면 완료되는 작업
	private final Map<String, TaskCompletionSource<Result>> openFiles = new HashMap<>();

	public static SnapshotCoordinator getInstance() {
		return instance;
	}

	/**
	 * Waiters on an open name share the stored source, so one setClosed releases them all; for a
	 * name not in the map, a source is made already set to null, so its task is complete at once.
	 */
	public synchronized Task<Result> waitForClosed(String name) {
		TaskCompletionSource<Result> closed = openFiles.get(name);
		if (closed == null) {
			closed = new TaskCompletionSource<>();
			closed.setResult(null);
		}
		return closed.getTask();
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String name, boolean createIfNotFound) {
		setOpen(name);
		// A successful open leaves the name marked open; only commitAndClose or discardAndClose on
		// that snapshot clear it afterwards.
		return client.open(name, createIfNotFound).addOnCompleteListener(closeOnFailure(name));
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
		setOpen(metadata.getUniqueName());
		return client.open(metadata).addOnCompleteListener(closeOnFailure(metadata.getUniqueName()));
	}

	public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		return client.commitAndClose(snapshot, change).addOnCompleteListener(closeOnComplete(snapshot));
	}

	public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
		return client.discardAndClose(snapshot).addOnCompleteListener(closeOnComplete(snapshot));
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId, Snapshot snapshot) {
		// The name comes from the snapshot passed in, so a failed resolution clears that
		// snapshot's mark.
		return client.resolveConflict(conflictId, snapshot).addOnCompleteListener(closeOnFailure(snapshot.getMetadata().getUniqueName()));
	}

	private synchronized void setOpen(String name) {
		// putIfAbsent keeps the first source when a name is opened twice, so waiters from the
		// first open are still released by the single removal in setClosed.
		openFiles.putIfAbsent(name, new TaskCompletionSource<Result>());
	}

	private void setClosed(String name) {
		TaskCompletionSource<Result> closed;
		// The entry is removed under the lock but completed outside it, so no completion work runs
		// while the map lock is held.
		synchronized (this) {
			closed = openFiles.remove(name);
		}
		if (closed != null)
			closed.setResult(null);
	}

	private <T> OnCompleteListener<T> closeOnFailure(final String name) {
		return new OnCompleteListener<T>() {
			@Override
			public void onComplete(Task<T> task) {
				if (!task.isSuccessful())
					setClosed(name);
			}
		};
	}

	private <T> OnCompleteListener<T> closeOnComplete(final Snapshot snapshot) {
		return new OnCompleteListener<T>() {
			@Override
			public void onComplete(Task<T> task) {
				// Runs whether or not the commit or discard succeeded, so a failed close still
				// frees the name.
				setClosed(snapshot.getMetadata().getUniqueName());
			}
		};
	}
}
