// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
	private final String senderParticipantId;
	private final byte[] messageData;

	public RealTimeMessage(String senderParticipantId, byte[] messageData) {
		this.senderParticipantId = senderParticipantId;
		this.messageData = messageData;
	}

	public String getSenderParticipantId() {
		return senderParticipantId;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
