// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
// Only players who have joined are listed in a room here; a participant's display name is its player's id.
package com.google.android.gms.games.multiplayer;

public class Participant {
	public static final int STATUS_JOINED = 2;

	private final String participantId;
	private final String displayName;

	public Participant(String participantId, String displayName) {
		this.participantId = participantId;
		this.displayName = displayName;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getStatus() {
		return STATUS_JOINED;
	}
}
