package com.evvolia.util;

import android.app.Activity;

// GDPR 동의 매니저 (the consent service behind it is not part of this code)
public class GdprManager {

	public void init(Activity activity) {
	}
}
