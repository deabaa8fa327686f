package com.evvolia.util;

import android.app.Activity;

// 크로스 프로모션 매니저 (the promotion service behind it is not part of this code)
public class CrossManager {

	public void init(Activity activity, String packageKey, String imageType, String imageSize, int platform) {
	}

	public static String cross_getCountry() {
		return JniMethods.getCountry();
	}
}
