// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable {
	public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
		@Override
		public SnapshotMetadata createFromParcel(Parcel in) {
			return new SnapshotMetadata(in.readString(), in.readLong());
		}

		@Override
		public SnapshotMetadata[] newArray(int size) {
			return new SnapshotMetadata[size];
		}
	};

	private final String uniqueName;
	private final long lastModifiedTimestamp;

	public SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
		this.uniqueName = uniqueName;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	// Metadata never changes here, so it is already frozen.
	public SnapshotMetadata freeze() {
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uniqueName);
		dest.writeLong(lastModifiedTimestamp);
	}
}
