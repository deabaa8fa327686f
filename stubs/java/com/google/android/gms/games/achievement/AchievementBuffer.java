// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
	private final List<Achievement> achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		this.achievements = achievements;
	}

	@Override
	public Iterator<Achievement> iterator() {
		return achievements.iterator();
	}

	// The list holds nothing that needs freeing.
	public void release() {
	}
}
