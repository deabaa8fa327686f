// Stand-in for Google sign-in (Google Play services auth), a sign-in service that is not rebuilt here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	GoogleSignInClient() {
	}

	// Each sign-in hands out a new account object for the account last signed in.
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.lastAccount;
		if (account == null)
			return GoogleSignIn.result(null, GoogleSignIn.SIGN_IN_REQUIRED);
		return GoogleSignIn.result(new GoogleSignInAccount(account.getEmail()), 0);
	}

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	public Task<Void> signOut() {
		GoogleSignIn.lastAccount = null;
		return GoogleSignIn.result(null, 0);
	}
}
