// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
// A room connects once every expected player has joined: the creator, its invitees and, with auto-match criteria, as
// many auto-matched players as their maximum. Participant ids are "p_" and a number, room ids "room_" and a number.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Simulates real-time rooms in static maps shared by every client in the process, so clients built
 * for different players meet in the same rooms. create fills a waiting auto-match room or opens
 * one and sends an invitation per invitee through InvitationsClient; join consumes such an
 * invitation; connectIfFull fires the connected callbacks once members reach the room's size.
 * leave drops the member and, when the room empties, removes it and withdraws its open
 * invitations. Messages go straight to the recipient's listener, inside the send call.
 */
public class RealTimeMultiplayerClient {
	private static final int INVALID_REAL_TIME_ROOM_ID = 26702;
	private static final int REAL_TIME_ROOM_NOT_JOINED = 26703;

	// By room id, oldest first: auto-match picks the oldest waiting room.
	private static final Map<String, OpenRoom> rooms = new LinkedHashMap<>();
	private static final Map<String, OpenRoom> roomsByInvitation = new HashMap<>();
	private static int lastId;
	private static int lastToken;

	private final String player;

	RealTimeMultiplayerClient(String player) {
		this.player = player;
	}

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	// With auto-match criteria and no invitees, joins a waiting auto-match room of the same variant with a free place.
	public Task<Void> create(RoomConfig config) {
		Bundle criteria = config.getAutoMatchCriteria();
		String[] invitees = config.getInvitedPlayerIds();
		OpenRoom room = null;
		if (criteria != null && invitees.length == 0)
			for (OpenRoom waiting : rooms.values())
				if (waiting.autoMatch && !waiting.connected && waiting.variant == config.getVariant()
						&& waiting.freePlaces() > 0 && waiting.participantIdOf(player) == null) {
					room = waiting;
					break;
				}
		if (room == null) {
			int autoMatched = criteria == null ? 0 : criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
			room = new OpenRoom("room_" + ++lastId, config.getVariant(), 1 + invitees.length + autoMatched, criteria != null);
			rooms.put(room.id, room);
		}
		Participant creator = room.add(player, config);
		config.getRoomUpdateCallback().onRoomCreated(0, room.toRoom());
		for (String invitee : invitees) {
			Invitation invitation = new Invitation("invitation_" + ++lastId, creator);
			room.invited.put(invitation.getInvitationId(), invitee);
			roomsByInvitation.put(invitation.getInvitationId(), room);
			InvitationsClient.send(invitee, invitation);
		}
		connectIfFull(room);
		return Games.done(null);
	}

	public Task<Void> join(RoomConfig config) {
		String invitationId = config.getInvitationId();
		OpenRoom room = roomsByInvitation.get(invitationId);
		if (room == null || !player.equals(room.invited.get(invitationId)))
			return Games.failed(INVALID_REAL_TIME_ROOM_ID);
		roomsByInvitation.remove(invitationId);
		room.invited.remove(invitationId);
		InvitationsClient.accept(player, invitationId);
		room.add(player, config);
		config.getRoomUpdateCallback().onJoinedRoom(0, room.toRoom());
		connectIfFull(room);
		return Games.done(null);
	}

	// The leaver is told through the config it joined with: the one given here may be null.
	public Task<Void> leave(RoomConfig config, String roomId) {
		OpenRoom room = rooms.get(roomId);
		String leaverId = room == null ? null : room.participantIdOf(player);
		if (leaverId == null)
			return Games.failed(REAL_TIME_ROOM_NOT_JOINED);
		RoomConfig leaver = room.members.remove(leaverId).config;
		Room left = room.toRoom();
		if (leaver.getRoomStatusUpdateCallback() != null)
			leaver.getRoomStatusUpdateCallback().onDisconnectedFromRoom(left);
		leaver.getRoomUpdateCallback().onLeftRoom(0, roomId);
		for (Member member : new ArrayList<>(room.members.values())) {
			RoomStatusUpdateCallback callback = member.config.getRoomStatusUpdateCallback();
			if (callback != null)
				callback.onPeerLeft(left, Collections.singletonList(leaverId));
		}
		if (room.members.isEmpty()) {
			rooms.remove(roomId);
			for (Map.Entry<String, String> invitation : room.invited.entrySet()) {
				roomsByInvitation.remove(invitation.getKey());
				InvitationsClient.withdraw(invitation.getValue(), invitation.getKey());
			}
		}
		return Games.done(null);
	}

	public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, String recipientParticipantId,
			ReliableMessageSentCallback callback) {
		if (!deliver(messageData, roomId, recipientParticipantId))
			return Games.failed(REAL_TIME_ROOM_NOT_JOINED);
		int token = ++lastToken;
		if (callback != null)
			callback.onRealTimeMessageSent(0, token, recipientParticipantId);
		return Games.done(token);
	}

	/**
	 * Every message arrives at once, as a reliable one does; the real unreliable send may lose or
	 * reorder messages.
	 */
	public Task<Void> sendUnreliableMessage(byte[] messageData, String roomId, String recipientParticipantId) {
		if (!deliver(messageData, roomId, recipientParticipantId))
			return Games.failed(REAL_TIME_ROOM_NOT_JOINED);
		return Games.done(null);
	}

	/**
	 * minPlayers and maxPlayers are ignored here, while the real intent passes these limits to the
	 * opponent picker.
	 */
	public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
		return Games.done(new Intent("com.google.android.gms.games.SELECT_OPPONENTS_REAL_TIME"));
	}

	/**
	 * The room and minParticipantsToStart are ignored here, while the real intent opens the
	 * waiting room for that room and that start threshold.
	 */
	public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
		return Games.done(new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM"));
	}

	// False when the sender or the recipient is not in the room.
	private boolean deliver(byte[] messageData, String roomId, String recipientParticipantId) {
		OpenRoom room = rooms.get(roomId);
		String senderId = room == null ? null : room.participantIdOf(player);
		Member recipient = room == null ? null : room.members.get(recipientParticipantId);
		if (senderId == null || recipient == null)
			return false;
		OnRealTimeMessageReceivedListener listener = recipient.config.getOnMessageReceivedListener();
		if (listener != null)
			listener.onRealTimeMessageReceived(new RealTimeMessage(senderId, messageData.clone()));
		return true;
	}

	// Every participant is connected to the room before any is told the room is connected: the listener broadcasts then.
	private static void connectIfFull(OpenRoom room) {
		if (room.connected || room.members.size() < room.size)
			return;
		room.connected = true;
		Room connected = room.toRoom();
		List<Member> members = new ArrayList<>(room.members.values());
		for (Member member : members)
			if (member.config.getRoomStatusUpdateCallback() != null)
				member.config.getRoomStatusUpdateCallback().onConnectedToRoom(connected);
		for (Member member : members)
			member.config.getRoomUpdateCallback().onRoomConnected(0, connected);
	}

	private static class Member {
		final String player;
		final RoomConfig config;

		Member(String player, RoomConfig config) {
			this.player = player;
			this.config = config;
		}
	}

	private static class OpenRoom {
		final String id;
		final int variant;
		final int size;
		final boolean autoMatch;
		final Map<String, Member> members = new LinkedHashMap<>(); // by participant id
		final Map<String, String> invited = new HashMap<>(); // invited player by pending invitation id
		boolean connected;

		OpenRoom(String id, int variant, int size, boolean autoMatch) {
			this.id = id;
			this.variant = variant;
			this.size = size;
			this.autoMatch = autoMatch;
		}

		Participant add(String player, RoomConfig config) {
			String participantId = "p_" + ++lastId;
			members.put(participantId, new Member(player, config));
			return new Participant(participantId, player);
		}

		int freePlaces() {
			return size - members.size() - invited.size();
		}

		String participantIdOf(String player) {
			for (Map.Entry<String, Member> member : members.entrySet())
				if (member.getValue().player.equals(player))
					return member.getKey();
			return null;
		}

		Room toRoom() {
			List<Participant> participants = new ArrayList<>();
			for (Map.Entry<String, Member> member : members.entrySet())
				participants.add(new Participant(member.getKey(), member.getValue().player));
			return new Room(id, participants);
		}
	}
}
