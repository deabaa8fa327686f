// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	// Best score by player, then leaderboard id.
	private static final Map<String, Map<String, Long>> best = new HashMap<>();

	private final String player;

	LeaderboardsClient(String player) {
		this.player = player;
	}

	public void submitScore(String leaderboardId, long score) {
		best.computeIfAbsent(player, p -> new HashMap<>()).merge(leaderboardId, score, Math::max);
	}

	// The leaderboards screen shows the player's best score of each leaderboard: an extra by leaderboard id.
	public Task<Intent> getAllLeaderboardsIntent() {
		Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		best.getOrDefault(player, Map.of()).forEach(intent::putExtra);
		return Games.done(intent);
	}
}
