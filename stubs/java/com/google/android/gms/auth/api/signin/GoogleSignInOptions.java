// Stand-in for Google sign-in (Google Play services auth), a sign-in service that is not rebuilt here.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	public static class Builder {
		public Builder(GoogleSignInOptions options) {
		}

		public Builder requestScopes(Scope scope, Scope... scopes) {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
