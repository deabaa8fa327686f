// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
// Snapshots are kept by account and unique name, each with a version and a last-modified time. A snapshot closes once
// (commitAndClose or discardAndClose). A commit made from an older version than the one stored is kept as a conflict,
// which every open returns until resolveConflict stores the chosen snapshot.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class SnapshotsClient {
	private static final int SNAPSHOT_NOT_FOUND = 26570;
	private static final int SNAPSHOT_CONTENTS_UNAVAILABLE = 26572;
	private static final int SNAPSHOT_CONFLICT_MISSING = 26576;

	// By account, then unique name.
	private static final Map<String, Map<String, Saved>> saved = new HashMap<>();
	// Snapshots opened and not closed yet.
	private static final Map<Snapshot, Opening> open = new IdentityHashMap<>();
	private static long lastModified;
	private static int lastConflict;

	private final String player;

	SnapshotsClient(String player) {
		this.player = player;
	}

	public static class DataOrConflict<T> {
		private final T data;
		private final SnapshotConflict conflict;

		private DataOrConflict(T data, SnapshotConflict conflict) {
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

		private SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
			this.conflictId = conflictId;
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}

		public String getConflictId() {
			return conflictId;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}
	}

	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
		Saved file = files().get(name);
		if (file == null) {
			if (!createIfNotFound)
				return Games.failed(SNAPSHOT_NOT_FOUND);
			file = new Saved();
			files().put(name, file);
		}
		Snapshot snapshot = handOut(name, file, file.data, file.modified);
		if (file.conflictId == null)
			return Games.done(new DataOrConflict<>(snapshot, null));
		Snapshot conflicting = handOut(name, file, file.conflictData, file.conflictModified);
		return Games.done(new DataOrConflict<>(null, new SnapshotConflict(file.conflictId, snapshot, conflicting)));
	}

	public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
		return open(metadata.getUniqueName(), false);
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		Opening opening = open.remove(snapshot);
		if (opening == null)
			return Games.failed(SNAPSHOT_CONTENTS_UNAVAILABLE);
		Saved file = opening.file;
		long modified = tick();
		if (opening.version == file.version) {
			file.data = contents(snapshot);
			file.version++;
			file.modified = modified;
		} else {
			file.conflictId = "conflict_" + ++lastConflict;
			file.conflictData = contents(snapshot);
			file.conflictModified = modified;
		}
		return Games.done(new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), modified));
	}

	public Task<Void> discardAndClose(Snapshot snapshot) {
		if (open.remove(snapshot) == null)
			return Games.failed(SNAPSHOT_CONTENTS_UNAVAILABLE);
		return Games.done(null);
	}

	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
		for (Map.Entry<String, Saved> entry : files().entrySet()) {
			Saved file = entry.getValue();
			if (file.conflictId != null && file.conflictId.equals(conflictId)) {
				open.remove(snapshot);
				file.data = contents(snapshot);
				file.version++;
				file.modified = tick();
				file.conflictId = null;
				file.conflictData = null;
				return Games.done(new DataOrConflict<>(handOut(entry.getKey(), file, file.data, file.modified), null));
			}
		}
		return Games.failed(SNAPSHOT_CONFLICT_MISSING);
	}

	private Map<String, Saved> files() {
		return saved.computeIfAbsent(player, p -> new HashMap<>());
	}

	// A snapshot of the given bytes, opened at the version now stored.
	private static Snapshot handOut(String name, Saved file, byte[] data, long modified) {
		Snapshot snapshot = new Snapshot(new SnapshotMetadata(name, modified), data);
		open.put(snapshot, new Opening(file, file.version));
		return snapshot;
	}

	// Contents are always in memory here: reading them does not fail.
	private static byte[] contents(Snapshot snapshot) {
		try {
			return snapshot.getSnapshotContents().readFully();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Modified times strictly increase, so that two commits can be told apart.
	private static long tick() {
		lastModified = Math.max(System.currentTimeMillis(), lastModified + 1);
		return lastModified;
	}

	private static class Saved {
		byte[] data = new byte[0];
		int version;
		long modified = tick();
		String conflictId; // set while a commit from an older version waits to be resolved
		byte[] conflictData;
		long conflictModified;
	}

	private record Opening(Saved file, int version) {
	}
}
