package com.evvolia.util;

import android.app.Activity;

// 더보기(more games) 매니저 (the promotion service behind it is not part of this code)
public class MoreManager {

	public void init(Activity activity, String packageKey, String imageType, int platform, String country) {
	}
}
