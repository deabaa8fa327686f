// Stand-in for Firebase (com.google.firebase), a Google service that is not rebuilt here.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	public static FirebaseApp initializeApp(Context context) {
		return new FirebaseApp();
	}
}
