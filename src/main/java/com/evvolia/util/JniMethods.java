/*
 * Static bridge between the native game and the Android side: every ad, Firebase, network and
 * toast call goes through the shared activity field, so it must be assigned before any method
 * runs. init_admob must run before the create methods, because all of them use the single mxAdmob
 * it builds. The network check comes in two forms, a silent one and one that also shows a toast to
 * the player.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import com.evvolia.mahjongking.R;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.FirebaseApp;

import java.util.Locale;

// MahjongKing 과 네이티브 게임이 호출하는 자바 쪽 함수들
public class JniMethods {
	public static Activity activity;
	public static Admob mxAdmob;
	public static boolean bMute = false;

	private static final String BANNER_AD_ID = "ADMOB_BANNER_ID";
	private static final String MIDDLE_AD_ID = "ADMOB_MIDDLE_ID";
	private static final String FULL_AD_ID = "ADMOB_FULL_ID";
	private static final int BANNER_AREA_HEIGHT = 100;	// 게임 화면에서 배너 영역 높이
	private static final int DESIGN_HEIGHT = 720;		// 게임 화면 디자인 높이

	public static void init_admob() {
		mxAdmob = new Admob(activity);
	}

	public static void createAd() {
		// Passes the height of the reserved banner strip together with the design height it is
		// measured against, 100 of 720.
		mxAdmob.createBannerAd(AdSize.SMART_BANNER, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, BANNER_AD_ID, BANNER_AREA_HEIGHT, DESIGN_HEIGHT);
	}

	public static void createMidAd() {
		mxAdmob.createMiddleAd(AdSize.MEDIUM_RECTANGLE, Gravity.CENTER, MIDDLE_AD_ID, null);
	}

	public static void createFullAD() {
		mxAdmob.createFullAd(FULL_AD_ID);
	}

	public static void initFirebase() {
		FirebaseApp.initializeApp(activity);
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static boolean checkNet() {
		// On failure checkNet shows the network_error toast on the shared activity before
		// returning false, so it must run where a toast may be shown.
		if (checkNetSilent())
			return true;
		Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
		return false;
	}

	public static boolean checkNetSilent() {
		// getActiveNetworkInfo gives null when no network is active, and the null check turns that
		// case into false instead of an exception.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void refresh_plusBtn() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
