/*
 * Robolectric tests that start MahjongKing so that JniMethods.mxAdmob holds the banner, middle and
 * full-screen ads, then switch them through Admob's show methods and check view visibility and how
 * often the interstitial opens. The banner and middle views start hidden. On a screen 300dp tall
 * no banner is made, and banner requests are ignored without stopping the other ads.
 */
package com.evvolia.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.evvolia.mahjongking.MahjongKing;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
	int shown;

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adsShowAndHide() throws Exception {
		Robolectric.buildActivity(MahjongKing.class).setup();
		Admob a = JniMethods.mxAdmob;
		View b = a.getBannerAd(), m = a.getMiddleAd();
		InterstitialAd f = a.getFullAd();
		assertEquals(View.GONE, b.getVisibility());
		assertEquals(View.GONE, m.getVisibility());
		// The interstitial's own listener is read by reflection and wrapped, so opens can be
		// counted while Admob's handling still runs.
		Field lf = InterstitialAd.class.getDeclaredField("listener");
		lf.setAccessible(true);
		AdListener in = (AdListener) lf.get(f);
		f.setAdListener(new AdListener() {
			public void onAdOpened() { shown++; in.onAdOpened(); }
			public void onAdClosed() { in.onAdClosed(); }
			public void onAdLoaded() { in.onAdLoaded(); }
		});
		a.bannerOnlyView(true);
		a.middleOnlyView(true);
		idle();
		assertEquals(View.VISIBLE, b.getVisibility());
		assertEquals(View.VISIBLE, m.getVisibility());
		a.bannerOnlyView(false);
		a.middleOnlyView(false);
		idle();
		assertEquals(View.GONE, b.getVisibility());
		assertEquals(View.GONE, m.getVisibility());
		a.fullOnlyView();
		assertEquals(1, shown);
		a.fullOnlyView(); // closed: reload still pending, so no show
		assertEquals(1, shown);
		idle();
		// After idle the full ad has loaded again, so admobsView with banner and full shows the
		// interstitial a second time and hides the middle view.
		a.admobsView(true, false, true);
		idle();
		assertEquals(2, shown);
		assertEquals(View.VISIBLE, b.getVisibility());
		assertEquals(View.GONE, m.getVisibility());
		a.admobsView(false, true, false);
		idle();
		// With full false the interstitial is not shown again, so the count stays at 2.
		assertEquals(2, shown);
		assertEquals(View.GONE, b.getVisibility());
		assertEquals(View.VISIBLE, m.getVisibility());
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void noBannerOnSmallScreen() {
		Robolectric.buildActivity(MahjongKing.class).setup();
		Admob a = JniMethods.mxAdmob;
		assertNull(a.getBannerAd());
		// Asking for a missing banner must not throw, and admobsView still shows the middle ad.
		a.bannerOnlyView(true);
		a.admobsView(true, true, true);
		idle();
		assertEquals(View.VISIBLE, a.getMiddleAd().getVisibility());
	}
}
