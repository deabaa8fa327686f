// Stand-in for Google Play Games services (com.google.android.gms.games), a game's server that is not rebuilt here: in-memory state shared by the process.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds an invitation id and its inviter, parcelled as the id, the inviter's participant id, then
 * its display name.
 */
public class Invitation implements Parcelable {
	public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
		@Override
		public Invitation createFromParcel(Parcel in) {
			return new Invitation(in.readString(), new Participant(in.readString(), in.readString()));
		}

		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};

	private final String invitationId;
	private final Participant inviter;

	public Invitation(String invitationId, Participant inviter) {
		this.invitationId = invitationId;
		this.inviter = inviter;
	}

	public String getInvitationId() {
		return invitationId;
	}

	public Participant getInviter() {
		return inviter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(invitationId);
		dest.writeString(inviter.getParticipantId());
		dest.writeString(inviter.getDisplayName());
	}
}
