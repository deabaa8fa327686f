// Stand-in for Google AdMob (com.google.android.gms.ads), an ad service that is not rebuilt here: no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	public static final AdSize BANNER = new AdSize(50);
	public static final AdSize SMART_BANNER = new AdSize(50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

	private final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
	}
}
