// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
// An achievement that was incremented is incremental; one only unlocked is standard.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
	// By player, then achievement id.
	private static final Map<String, Map<String, Achievement>> progress = new HashMap<>();

	private final String player;

	AchievementsClient(String player) {
		this.player = player;
	}

	public void unlock(String id) {
		achievements().putIfAbsent(id, new Achievement(id, Achievement.TYPE_STANDARD, 0));
	}

	public void increment(String id, int numSteps) {
		Achievement old = achievements().get(id);
		int steps = old == null ? 0 : old.getCurrentSteps();
		achievements().put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, steps + numSteps));
	}

	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
		return Games.done(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements().values()))));
	}

	public Task<Intent> getAchievementsIntent() {
		return Games.done(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
	}

	private Map<String, Achievement> achievements() {
		return progress.computeIfAbsent(player, p -> new LinkedHashMap<>());
	}
}
