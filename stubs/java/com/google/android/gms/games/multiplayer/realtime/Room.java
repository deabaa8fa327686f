// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
// A room as one callback sees it: later joins and leaves give new Room objects.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {
	private final String roomId;
	private final List<Participant> participants;

	public Room(String roomId, List<Participant> participants) {
		this.roomId = roomId;
		this.participants = new ArrayList<>(participants);
	}

	public String getRoomId() {
		return roomId;
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<>(participants);
	}

	// A participant's display name is its player's id here.
	public String getParticipantId(String playerId) {
		for (Participant participant : participants)
			if (participant.getDisplayName().equals(playerId))
				return participant.getParticipantId();
		return null;
	}

	public Participant getParticipant(String participantId) {
		for (Participant participant : participants)
			if (participant.getParticipantId().equals(participantId))
				return participant;
		return null;
	}
}
