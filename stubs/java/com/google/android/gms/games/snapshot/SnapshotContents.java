// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	private byte[] data;

	public SnapshotContents(byte[] data) {
		this.data = data.clone();
	}

	public byte[] readFully() throws IOException {
		return data.clone();
	}

	public boolean writeBytes(byte[] content) {
		data = content.clone();
		return true;
	}
}
