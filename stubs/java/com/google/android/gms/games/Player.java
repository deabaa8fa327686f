// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games;

public class Player {
	private final String name;

	Player(String name) {
		this.name = name;
	}

	public String getPlayerId() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}
}
