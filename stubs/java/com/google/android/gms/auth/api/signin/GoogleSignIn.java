// Stand-in for Google sign-in (Google Play services auth), a sign-in service that is not rebuilt here.
// The account last signed in is kept for the whole process; the sign-in screen's result names the chosen account in
// the "authAccount" extra.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignIn {
	static final int SIGN_IN_REQUIRED = 4;
	static final int SIGN_IN_CANCELLED = 12501;
	static GoogleSignInAccount lastAccount;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastAccount;
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String name = data == null ? null : data.getStringExtra("authAccount");
		if (name == null)
			return result(null, SIGN_IN_CANCELLED);
		lastAccount = new GoogleSignInAccount(name);
		return result(lastAccount, 0);
	}

	static <T> Task<T> result(T value, int failure) {
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		if (failure == 0)
			source.setResult(value);
		else
			source.setException(new ApiException(failure));
		return source.getTask();
	}
}
