// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String id;
	private final int type;
	private final int currentSteps;

	public Achievement(String id, int type, int currentSteps) {
		this.id = id;
		this.type = type;
		this.currentSteps = currentSteps;
	}

	public String getAchievementId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}
}
