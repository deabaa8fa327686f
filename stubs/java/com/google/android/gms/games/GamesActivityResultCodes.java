// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games;

public class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
	public static final int RESULT_LEFT_ROOM = 10005;
}
