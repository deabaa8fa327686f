// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
// A client acts as the player of its account: player id = display name = the account's name.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Each call builds a new client tied to the account's email, except the events and games clients,
 * which ignore the account; done and failed give Tasks already finished when returned.
 */
public class Games {
	public static final String EXTRA_PLAYER_IDS = "players";

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(account.getEmail());
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(account.getEmail());
	}

	public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
		return new EventsClient();
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient(account.getEmail());
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
		return new SnapshotsClient(account.getEmail());
	}

	public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Activity activity, GoogleSignInAccount account) {
		return new RealTimeMultiplayerClient(account.getEmail());
	}

	public static InvitationsClient getInvitationsClient(Activity activity, GoogleSignInAccount account) {
		return new InvitationsClient(account.getEmail());
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
		return new GamesClient(activity);
	}

	static <T> Task<T> done(T result) {
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		source.setResult(result);
		return source.getTask();
	}

	static <T> Task<T> failed(int statusCode) {
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		source.setException(new ApiException(statusCode));
		return source.getTask();
	}
}
