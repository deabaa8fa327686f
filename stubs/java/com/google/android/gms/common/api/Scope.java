// Stand-in for Google sign-in (Google Play services auth), a sign-in service that is not rebuilt here.
package com.google.android.gms.common.api;

public class Scope {
	public Scope(String uri) {
	}
}
