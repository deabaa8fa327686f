// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.multiplayer;

public abstract class InvitationCallback {
	public abstract void onInvitationReceived(Invitation invitation);

	public abstract void onInvitationRemoved(String invitationId);
}
