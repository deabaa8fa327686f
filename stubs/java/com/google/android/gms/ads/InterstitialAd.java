// Stand-in for Google AdMob (com.google.android.gms.ads), an ad service that is not rebuilt here: no ad is fetched.
// A load reports onAdLoaded from the main looper; show() reports onAdOpened, then onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
	}

	public void show() {
		listener.onAdOpened();
		listener.onAdClosed();
	}
}
