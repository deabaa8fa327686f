// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

public abstract class RoomStatusUpdateCallback {
	public abstract void onRoomConnecting(Room room);

	public abstract void onRoomAutoMatching(Room room);

	public abstract void onPeerInvitedToRoom(Room room, List<String> participantIds);

	public abstract void onPeerDeclined(Room room, List<String> participantIds);

	public abstract void onPeerJoined(Room room, List<String> participantIds);

	public abstract void onPeerLeft(Room room, List<String> participantIds);

	public abstract void onConnectedToRoom(Room room);

	public abstract void onDisconnectedFromRoom(Room room);

	public abstract void onPeersConnected(Room room, List<String> participantIds);

	public abstract void onPeersDisconnected(Room room, List<String> participantIds);

	public abstract void onP2PConnected(String participantId);

	public abstract void onP2PDisconnected(String participantId);
}
