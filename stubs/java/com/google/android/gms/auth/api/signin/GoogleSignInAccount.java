// Stand-in for Google sign-in (Google Play services auth), a sign-in service that is not rebuilt here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String email;

	GoogleSignInAccount(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
