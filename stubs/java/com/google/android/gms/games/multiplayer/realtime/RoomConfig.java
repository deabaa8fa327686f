// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Built once from its Builder, which copies the invited ids into an array, and getInvitedPlayerIds
 * hands out a fresh copy each call. The criteria Bundle and the callbacks are kept as given.
 * Auto-match criteria hold the minimum and maximum player counts and the exclusive bit mask, and
 * the variant stays -1 unless set.
 */
public class RoomConfig {
	private final RoomUpdateCallback roomUpdateCallback;
	private final RoomStatusUpdateCallback roomStatusUpdateCallback;
	private final OnRealTimeMessageReceivedListener messageReceivedListener;
	private final String[] invitedPlayerIds;
	private final Bundle autoMatchCriteria;
	private final String invitationId;
	private final int variant;

	private RoomConfig(Builder builder) {
		roomUpdateCallback = builder.roomUpdateCallback;
		roomStatusUpdateCallback = builder.roomStatusUpdateCallback;
		messageReceivedListener = builder.messageReceivedListener;
		invitedPlayerIds = builder.invitedPlayerIds.toArray(new String[0]);
		autoMatchCriteria = builder.autoMatchCriteria;
		invitationId = builder.invitationId;
		variant = builder.variant;
	}

	public static Builder builder(RoomUpdateCallback roomUpdateCallback) {
		return new Builder(roomUpdateCallback);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public RoomUpdateCallback getRoomUpdateCallback() {
		return roomUpdateCallback;
	}

	public RoomStatusUpdateCallback getRoomStatusUpdateCallback() {
		return roomStatusUpdateCallback;
	}

	public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() {
		return messageReceivedListener;
	}

	public String[] getInvitedPlayerIds() {
		return invitedPlayerIds.clone();
	}

	public Bundle getAutoMatchCriteria() {
		return autoMatchCriteria;
	}

	public String getInvitationId() {
		return invitationId;
	}

	public int getVariant() {
		return variant;
	}

	public static final class Builder {
		private final RoomUpdateCallback roomUpdateCallback;
		private RoomStatusUpdateCallback roomStatusUpdateCallback;
		private OnRealTimeMessageReceivedListener messageReceivedListener;
		private final List<String> invitedPlayerIds = new ArrayList<>();
		private Bundle autoMatchCriteria;
		private String invitationId;
		private int variant = -1; // the default variant

		private Builder(RoomUpdateCallback roomUpdateCallback) {
			this.roomUpdateCallback = roomUpdateCallback;
		}

		// null invites no one.
		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			if (playerIds != null)
				invitedPlayerIds.addAll(playerIds);
			return this;
		}

		public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
			messageReceivedListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
			roomStatusUpdateCallback = callback;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			autoMatchCriteria = criteria;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			this.invitationId = invitationId;
			return this;
		}

		public Builder setVariant(int variant) {
			this.variant = variant;
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
