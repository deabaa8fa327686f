// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	private SnapshotMetadataChange() {
	}

	public static final class Builder {
		// The description is not kept: nothing here shows it.
		public Builder setDescription(String description) {
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange();
		}
	}
}
