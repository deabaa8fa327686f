// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
// An invitation stays pending for its player until accepted (RealTimeMultiplayerClient.join) or withdrawn (its room
// closes); the inbox screen's intent carries the newest pending one as the extra Multiplayer.EXTRA_INVITATION.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InvitationsClient {
	// By player.
	private static final Map<String, Set<InvitationCallback>> callbacks = new HashMap<>();
	private static final Map<String, List<Invitation>> pending = new HashMap<>();

	private final String player;

	InvitationsClient(String player) {
		this.player = player;
	}

	public Task<Void> registerInvitationCallback(InvitationCallback callback) {
		callbacksOf(player).add(callback);
		return Games.done(null);
	}

	public Task<Boolean> unregisterInvitationCallback(InvitationCallback callback) {
		return Games.done(callbacksOf(player).remove(callback));
	}

	public Task<Intent> getInvitationInboxIntent() {
		Intent intent = new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
		List<Invitation> invitations = pendingFor(player);
		if (!invitations.isEmpty())
			intent.putExtra(Multiplayer.EXTRA_INVITATION, invitations.get(invitations.size() - 1));
		return Games.done(intent);
	}

	static void send(String player, Invitation invitation) {
		pendingFor(player).add(invitation);
		for (InvitationCallback callback : new ArrayList<>(callbacksOf(player)))
			callback.onInvitationReceived(invitation);
	}

	static void accept(String player, String invitationId) {
		pendingFor(player).removeIf(invitation -> invitation.getInvitationId().equals(invitationId));
	}

	static void withdraw(String player, String invitationId) {
		accept(player, invitationId);
		for (InvitationCallback callback : new ArrayList<>(callbacksOf(player)))
			callback.onInvitationRemoved(invitationId);
	}

	private static Set<InvitationCallback> callbacksOf(String player) {
		return callbacks.computeIfAbsent(player, p -> new LinkedHashSet<>());
	}

	private static List<Invitation> pendingFor(String player) {
		return pending.computeIfAbsent(player, p -> new ArrayList<>());
	}
}
