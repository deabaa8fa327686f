// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
	private final String player;

	PlayersClient(String player) {
		this.player = player;
	}

	public Task<Player> getCurrentPlayer() {
		return Games.done(new Player(player));
	}
}
