/*
 * Robolectric tests that drive the MahjongKing activity through its lifecycle and through JSON
 * commands given to mxPlayGameMessage, and check what reached the native side by reading the
 * messages that ShadowNativeMethods records. The helpers start activities with setup, send
 * commands, and idle the main looper after each step, because sign-in, save and UI results arrive
 * as posted work. Accounts are built from intents that carry authAccount, and names get a
 * System.nanoTime suffix so that tests sharing static state do not see each other's accounts.
 */
package com.evvolia.mahjongking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evvolia.util.Admob;
import com.evvolia.util.JniMethods;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.ShadowNativeMethods;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MahjongKingTest {
	/**
	 * Static list shared by every test, so entries from earlier tests remain unless a test clears
	 * it first; checks either clear it or look for one specific entry.
	 */
	static final List<String> msgs = ShadowNativeMethods.messages;

	@Before
	public void signOut() {
		// Each test starts signed out, so the silent sign-in at start has no account to find.
		GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
	}

	static void idle() {
		// Runs all work posted to the main looper, which is where most results of commands and
		// lifecycle steps are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String send(String json) {
		String r = MahjongKing.mxPlayGameMessage(json);
		idle();
		return r;
	}

	static ActivityController<MahjongKing> start() {
		ActivityController<MahjongKing> c = Robolectric.buildActivity(MahjongKing.class).setup();
		idle();
		return c;
	}

	static GoogleSignInAccount account(String name) {
		return GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("authAccount", name)).getResult();
	}

	/**
	 * Picks the direct child of the content view whose class is exactly LinearLayout, not a
	 * subclass, and treats it as the web view container; returns null if there is none.
	 */
	static LinearLayout webLayout(Activity a) {
		ViewGroup content = a.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i).getClass() == LinearLayout.class)
				return (LinearLayout) content.getChildAt(i);
		return null;
	}

	/**
	 * Only entries that start with { are parsed, and ret_msg must equal msg exactly, so the
	 * expected text needs the same key order and escaping as the sent one.
	 */
	static boolean has(String msg) throws Exception {
		for (String m : msgs)
			if (m.startsWith("{") && new JSONObject(m).optString("ret_msg").equals(msg))
				return true;
		return false;
	}

	@Test
	public void startSetsUpAppAndTriesSilentSignIn() throws Exception {
		MahjongKing a = start().get();
		assertFalse(JniMethods.bMute);
		assertNotNull(JniMethods.mxAdmob.getBannerAd());
		assertNotNull(JniMethods.mxAdmob.getMiddleAd());
		assertNotNull(JniMethods.mxAdmob.getFullAd());
		// The wake lock is taken during start and released again on pause and on destroy.
		assertTrue(a.lock.isHeld());
		assertEquals(0, webLayout(a).getChildCount());
		assertNotNull(a.gdprManager);
		assertNotNull(a.crossManager);
		assertNotNull(a.moreManager);
		// ret_code 1 answers the silent sign-in tried at start while no account is signed in.
		assertTrue(msgs.contains("{\"command\":\"googlelogin\",\"ret_code\":\"1\"}"));
		((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// bMute is read from the ringer mode when an activity is created, so a second activity
		// created after switching to silent sets it to true.
		Robolectric.buildActivity(MahjongKing.class).create();
		assertTrue(JniMethods.bMute);
	}

	@Test
	public void lifecycleHandlesAdsWakeLockInvitationsAndRoom() throws Exception {
		// A unique host name means the guest invites an account no other test has used.
		String host = "host" + System.nanoTime();
		GoogleSignInAccount guest = account("guest" + host);
		account(host);
		ActivityController<MahjongKing> c = start();
		StringBuilder ads = new StringBuilder();
		// Swaps in an Admob that records p, r and d, so the final string shows the order of pause,
		// resume and destroy calls.
		JniMethods.mxAdmob = new Admob(c.get()) {
			public void pause() { ads.append('p'); }
			public void resume() { ads.append('r'); }
			public void destroy() { ads.append('d'); }
		};
		PowerManager.WakeLock lock = c.get().lock;
		c.pause();
		assertFalse(lock.isHeld());
		RoomConfig invite = RoomConfig.builder(new RoomUpdateCallback() {
			public void onRoomCreated(int s, Room r) {}
			public void onJoinedRoom(int s, Room r) {}
			public void onLeftRoom(int s, String id) {}
			public void onRoomConnected(int s, Room r) {}
		}).addPlayersToInvite(new ArrayList<>(List.of(host))).build();
		// An invitation that arrives while the activity is paused shows no popup; the same
		// invitation sent after resume does.
		Games.getRealTimeMultiplayerClient(c.get(), guest).create(invite);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		c.resume();
		assertTrue(lock.isHeld());
		Games.getRealTimeMultiplayerClient(c.get(), guest).create(invite);
		idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Pausing and stopping while a match is being started must report myoutend to the native
		// side.
		send("{\"command\":\"startmatch\"}");
		c.pause().stop();
		idle();
		assertTrue(has("{\"setdatacom\":\"myoutend\"}"));
		c.destroy();
		assertFalse(lock.isHeld());
		// p and r come from the first pause and resume, then p from pause before stop and d from
		// destroy.
		assertEquals("prpd", ads.toString());
	}

	@Test
	public void launchIntoARunningTaskFinishesAndLeavesTheGameAlone() {
		MahjongKing game = start().get();
		StringBuilder ads = new StringBuilder();
		JniMethods.mxAdmob = new Admob(game) {
			public void destroy() { ads.append('d'); }
		};
		ActivityController<MahjongKing> c = Robolectric.buildActivity(MahjongKing.class);
		// A new activity that is not the task root finishes during create.
		shadowOf(c.get()).setIsTaskRoot(false);
		c.create();
		assertTrue(c.get().isFinishing());
		c.destroy();
		// Destroying that finished second instance must not replace the static activity and must
		// not destroy the running game's ads.
		assertSame(game, MahjongKing.activity);
		assertEquals("", ads.toString());
	}

	@Test
	public void powerKeyPausesNativeGame() {
		MahjongKing a = start().get();
		msgs.clear();
		// Key code 26 is KEYCODE_POWER: it is consumed and sends exactly NativeSetPause, while
		// another key sends nothing.
		assertTrue(a.onKeyDown(26, new KeyEvent(KeyEvent.ACTION_DOWN, 26)));
		assertEquals(List.of("NativeSetPause"), msgs);
		a.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals(1, msgs.size());
	}

	@Test
	public void resumeOnLockedScreenWaitsForUserPresent() {
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		start();
		assertTrue(msgs.contains("NativeSetSoundResume"));
		msgs.clear();
		// With the keyguard in restricted input mode, resume holds back NativeSetSoundResume until
		// ACTION_USER_PRESENT arrives; two broadcasts still produce one resume.
		shadowOf((KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		start();
		assertEquals(0, Collections.frequency(msgs, "NativeSetSoundResume"));
		ctx.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ctx.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(1, Collections.frequency(msgs, "NativeSetSoundResume"));
	}

	@Test
	public void webViewIsShownLoadedAndRemoved() {
		MahjongKing a = start().get();
		a.displayWebView(10, 20, 300, 200);
		idle();
		LinearLayout layout = webLayout(a);
		WebView web = (WebView) layout.getChildAt(0);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) web.getLayoutParams();
		// The web view is placed through margins, so left and top become leftMargin and topMargin,
		// and the size becomes width and height.
		assertEquals(List.of(10, 20, 300, 200), List.of(p.leftMargin, p.topMargin, p.width, p.height));
		a.updateURL("https://example.com/news");
		idle();
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
		a.removeWebView();
		idle();
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void keyHashIsBase64Sha1OfSignature() throws Exception {
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		Signature sig = new Signature("0102");
		// A known signature is planted, so the expected value can be computed independently as the
		// SHA-1 of its bytes, Base64 encoded with DEFAULT flags.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures = new Signature[] {sig};
		byte[] sha = MessageDigest.getInstance("SHA-1").digest(sig.toByteArray());
		assertEquals(Base64.encodeToString(sha, Base64.DEFAULT), MahjongKing.getKeyHash(ctx));
	}

	@Test
	public void googleloginWithoutNetworkOnlyTellsThePlayer() {
		MahjongKing a = start().get();
		// A null active network makes checkNet false, so googlelogin stops at the toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		msgs.clear();
		send("{\"command\":\"googlelogin\"}");
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// No native reply and no sign-in screen show that the command went no further than the
		// network check.
		assertTrue(msgs.isEmpty());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void savedDataIsLoadedBackAtNextSignIn() throws Exception {
		MahjongKing a = start().get();
		send("{\"command\":\"googlelogin\"}");
		ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
		// RESULT_OK with an authAccount extra stands in the sign-in screen's answer, which gives a
		// new account.
		shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "saver" + System.nanoTime()));
		idle();
		assertTrue(msgs.contains("{\"command\":\"googlelogin\",\"ret_code\":\"0\"}"));
		// A new account's save starts at zero wins, draws and losses.
		assertTrue(has("{\"setdatacom\":\"checksavedata\",\"value\":\"{\\\"m_win\\\":0,\\\"m_draw\\\":0,\\\"m_lose\\\":0}\"}"));
		send("{\"command\":\"changejavadata\",\"value\":\"{\\\"m_win\\\":3,\\\"m_draw\\\":1,\\\"m_lose\\\":2}\"}");
		msgs.clear();
		// A new activity signs in silently and must load back the record of 3, 1 and 2 that
		// changejavadata stored; the last onsetdata message found is the one checked.
		start();
		JSONObject ret = null;
		for (String m : msgs)
			if (m.contains("onsetdata"))
				ret = new JSONObject(new JSONObject(m).getString("ret_msg"));
		assertEquals("checksavedata", ret.getString("setdatacom"));
		JSONObject save = new JSONObject(ret.getString("value"));
		assertEquals(List.of(3, 1, 2), List.of(save.getInt("m_win"), save.getInt("m_draw"), save.getInt("m_lose")));
	}

	@Test
	public void malformedCommandAnswersError() {
		start();
		// Text that is not JSON and JSON without a command both answer ret_code 50001, while an
		// unknown command answers an empty object.
		assertEquals("{\"ret_code\":\"50001\"}", send("not json"));
		assertEquals("{\"ret_code\":\"50001\"}", send("{\"value\":1}"));
		assertEquals("{}", send("{\"command\":\"nosuch\"}"));
	}
}
