// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
