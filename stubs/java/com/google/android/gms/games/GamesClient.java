// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

public class GamesClient {
	private final Activity activity;

	GamesClient(Activity activity) {
		this.activity = activity;
	}

	// The extras of the intent that started the activity (an invitation opened from outside the game is one), or null.
	public Task<Bundle> getActivationHint() {
		Intent intent = activity.getIntent();
		return Games.done(intent == null ? null : intent.getExtras());
	}
}
