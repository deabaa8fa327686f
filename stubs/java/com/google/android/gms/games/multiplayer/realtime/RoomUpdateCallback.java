// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.multiplayer.realtime;

public abstract class RoomUpdateCallback {
	public abstract void onRoomCreated(int statusCode, Room room);

	public abstract void onJoinedRoom(int statusCode, Room room);

	public abstract void onLeftRoom(int statusCode, String roomId);

	public abstract void onRoomConnected(int statusCode, Room room);
}
