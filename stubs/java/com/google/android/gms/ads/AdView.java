// Stand-in for Google AdMob (com.google.android.gms.ads), an ad service that is not rebuilt here: no ad is fetched.
// A load reports onAdLoaded from the main looper, to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
