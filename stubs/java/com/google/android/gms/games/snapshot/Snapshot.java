// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final SnapshotMetadata metadata;
	private final SnapshotContents contents;

	public Snapshot(SnapshotMetadata metadata, byte[] data) {
		this.metadata = metadata;
		this.contents = new SnapshotContents(data);
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}
}
