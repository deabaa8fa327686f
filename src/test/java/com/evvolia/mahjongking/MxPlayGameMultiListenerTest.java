/*
 * Robolectric tests for MxPlayGameMultiListener, which handles the Play Games commands for
 * sign-in, leaderboards, achievements, cloud save and real-time matches. The main player's
 * listener belongs to a MahjongKing activity and gets its commands through the static
 * MahjongKing.mxPlayGameMessage. A second player is a listener on a plain Activity that is called
 * directly, so two accounts can meet in one process. Every screen a listener starts is read from
 * the started-for-result queue of the MahjongKing activity app and answered through that activity
 * or through the listener's onActivityResult. Results are checked by parsing the JSON strings in
 * ShadowNativeMethods.messages, with onsetdata payloads unpacked from ret_msg.
 */
package com.evvolia.mahjongking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.cpp.ShadowNativeMethods;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MxPlayGameMultiListenerTest {
	private static final String GAMES = "com.google.android.gms.games.";
	private static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN", WAIT = GAMES + "SHOW_REAL_TIME_WAITING_ROOM",
			SELECT = GAMES + "SELECT_OPPONENTS_REAL_TIME", INBOX = GAMES + "SHOW_INVITATIONS";
	/**
	 * The static counter plus nanoTime keeps account names distinct across tests and instances.
	 */
	private static int count;
	private final List<String> messages = ShadowNativeMethods.messages;
	private MahjongKing app;
	/**
	 * Two new names per test instance: na for the main player and nb for the second.
	 */
	private final String na = name(), nb = name();
	/**
	 * match stores the main player's waiting-room screen here, so a test can answer it later.
	 */
	private IntentForResult waitA;

	/**
	 * This runs both before and after each test, so no account stays signed in between tests.
	 */
	@Before
	@After
	public void signOut() {
		GoogleSignIn.getClient(null, null).signOut();
	}

	@Test
	public void googleloginSignsInAndLoadsTheCloudSave() throws Exception {
		MxPlayGameMultiListener a = main(null);
		signIn(a, na);
		// ret_code 0 reports a sign-in that succeeded.
		assertEquals(List.of("0"), field(sent("googlelogin"), "ret_code"));
		assertEquals(List.of("{\"m_win\":0,\"m_draw\":0,\"m_lose\":0}"), field(setdata("checksavedata"), "value"));
	}

	@Test
	public void cancelledSignInShowsAMessageAndFails() throws Exception {
		MxPlayGameMultiListener a = main(null);
		cmd(a, "googlelogin");
		answer(a, screen(SIGN_IN), Activity.RESULT_CANCELED, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(List.of("1"), field(sent("googlelogin"), "ret_code"));
	}

	@Test
	public void googlelogoutSignsOut() throws Exception {
		MxPlayGameMultiListener a = main(na);
		cmd(a, "googlelogout");
		assertEquals(List.of("0"), field(sent("googlelogout"), "ret_code"));
		assertNull(GoogleSignIn.getLastSignedInAccount(app));
	}

	@Test
	public void leaderboardScoresAreSubmittedAndShown() throws Exception {
		MxPlayGameMultiListener a = main(na);
		// The leaderboard screen's intent must carry each submitted score as a long extra, keyed
		// by that leaderboard's id string.
		cmd(a, "changeleaderboard_singlestar", "value", 1200);
		cmd(a, "changeleaderboard_multiwin", "value", 7);
		cmd(a, "googleleaderboard");
		Intent board = screen(GAMES + "VIEW_LEADERBOARDS").intent;
		assertEquals(1200L, board.getLongExtra(app.getString(R.string.leaderboard_single_star_point), -1));
		assertEquals(7L, board.getLongExtra(app.getString(R.string.leaderboard_multi_win_point), -1));
	}

	@Test
	public void achievementsUnlockIncrementByNewStepsAndLoadAtSignIn() throws Exception {
		MxPlayGameMultiListener a = main(na);
		cmd(a, "googleachivement");
		screen(GAMES + "VIEW_ACHIEVEMENTS");
		cmd(a, "unlockachivement", "value", "achievement_10_stars", "subvalue", 0);
		// Steps 5, 8 and 8: the progress loaded at the next sign-in is 8, the largest step sent,
		// and not their sum of 21.
		for (int step : new int[] {5, 8, 8})
			cmd(a, "unlockachivement", "value", "achievement_1000_progress_stars", "subvalue", step);
		Set<String> ids = new HashSet<>();
		for (Achievement ac : Games.getAchievementsClient(app, GoogleSignIn.getLastSignedInAccount(app)).load(true).getResult().get())
			ids.add(ac.getAchievementId());
		assertTrue(ids.contains("achievement_10_stars"));
		// second signs in again with the same account, and that sign-in loads the stored
		// achievement progress.
		assertEquals(8, second(na).m_progressData.single_star);
	}

	@Test
	public void cloudSaveConflictKeepsTheMostRecentlyModifiedVersion() throws Exception {
		main(na);
		SnapshotsClient client = Games.getSnapshotsClient(app, GoogleSignIn.getLastSignedInAccount(app));
		// Two copies of the same snapshot are opened; newer is committed first and older last, so
		// older holds the last change, m_win 2, and the conflict must keep it.
		Snapshot older = client.open("mxsaveSnap", true).getResult().getData(), newer = client.open("mxsaveSnap", true).getResult().getData();
		commit(client, newer, "{\"m_win\":1}");
		commit(client, older, "{\"m_win\":2}");
		MxPlayGameMultiListener b = second(na);
		assertEquals(2, new JSONObject(setdata("checksavedata").get(0).getString("value")).getInt("m_win"));
		// the resolved save is closed again: the next save goes through
		cmd(b, "changejavadata", "value", "{\"m_win\":3}");
		// Keys missing from the sent JSON are written as 0, here m_draw and m_lose.
		assertEquals("{\"m_win\":3,\"m_draw\":0,\"m_lose\":0}", new String(client.open("mxsaveSnap", true).getResult().getData().getSnapshotContents().readFully()));
	}

	@Test
	public void quickMatchConnectsBothPlayersAndGamestartEndsTheSpinner() throws Exception {
		MxPlayGameMultiListener[] m = match();
		// Each player gets a setmy record with its own id and a setopp record, and together they
		// cover both names.
		assertEquals(Set.of(na, nb), new HashSet<>(field(setdata("setmy"), "id")));
		assertEquals(Set.of(na, nb), new HashSet<>(field(setdata("setopp"), "name")));
		List<String> mydata = new ArrayList<>();
		for (String s : field(sent("onmessage"), "ret_msg"))
			mydata.add(new JSONObject(s).getString("command") + " " + new JSONObject(s).getString("id"));
		assertEquals(Set.of("sendmydata " + na, "sendmydata " + nb), new HashSet<>(mydata));
		// Answering the main player's waiting room with RESULT_OK shows a dialog that gamestart
		// must dismiss.
		answer(m[0], waitA, Activity.RESULT_OK, null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		cmd(m[0], "gamestart");
		assertFalse(spinner.isShowing());
		leave(m);
	}

	@Test
	public void messagesReachTheOtherPlayer() throws Exception {
		MxPlayGameMultiListener[] m = match();
		// The second player's participant id is read from the setmy record whose id is nb.
		String pid = null;
		for (JSONObject my : setdata("setmy"))
			if (my.getString("id").equals(nb))
				pid = my.getString("parid");
		messages.clear();
		cmd(m[0], "sendmessage", "ret_msg", "m1");
		cmd(m[0], "sendmessage_unreliable", "ret_msg", "m2");
		// Direct sends arrive with udp set to either true or false.
		cmd(m[0], "sendmessageto", "ret_msg", "m3", "pid", pid, "udp", true);
		cmd(m[0], "sendmessageto", "ret_msg", "m4", "pid", pid, "udp", false);
		// m5 is addressed to p_0, which matches neither player here, so only m1 to m4 arrive.
		cmd(m[0], "sendmessageto", "ret_msg", "m5", "pid", "p_0", "udp", false);
		assertEquals(List.of("m1", "m2", "m3", "m4"), field(sent("onmessage"), "ret_msg"));
		leave(m);
	}

	@Test
	public void leavematchEndsTheMatchForTheLeaverAndThePeer() throws Exception {
		MxPlayGameMultiListener[] m = match();
		messages.clear();
		cmd(m[0], "leavematch");
		// Over both players' messages, leaving produces disconroom, myoutend and oppout in this
		// order.
		assertEquals(List.of("disconroom", "myoutend", "oppout"), field(setdata(null), "setdatacom"));
		// The second player also leaves, so no match stays open.
		cmd(m[1], "leavematch");
	}

	@Test
	public void leavingOrCancellingTheWaitingRoomSendsOnerror() throws Exception {
		MxPlayGameMultiListener a = main(na);
		cmd(a, "startmatch");
		// Leaving the room answers with goo_wait_out and cancelling answers with goo_user_cancel,
		// and each also reports myoutend.
		answer(a, screen(WAIT), GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
		cmd(a, "startmatch");
		answer(a, screen(WAIT), Activity.RESULT_CANCELED, null);
		assertEquals(List.of(app.getString(R.string.goo_wait_out), app.getString(R.string.goo_user_cancel)), field(sent("onerror"), "ret_msg"));
		assertEquals(2, setdata("myoutend").size());
	}

	@Test
	public void acceptedInvitationPopupJoinsTheInviter() throws Exception {
		MxPlayGameMultiListener a = main(na), b = second(nb);
		invite(a, nb);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting the popup only reports googleinviteed; the room is joined, and setopp sent,
		// after the native side confirms with googleinviteedok.
		assertEquals(List.of("0"), field(sent("googleinviteed"), "ret_code"));
		assertTrue(setdata("setopp").isEmpty());
		cmd(b, "googleinviteedok");
		assertEquals(Set.of(na, nb), new HashSet<>(field(setdata("setopp"), "name")));
		leave(a, b);
	}

	@Test
	public void invitationChosenInTheInboxIsAccepted() throws Exception {
		MxPlayGameMultiListener a = main(na), b = second(nb);
		invite(a, nb);
		cmd(b, "googleinviteview");
		IntentForResult inbox = screen(INBOX);
		// The inbox intent is returned as its own result data, because it carries the invitation
		// extra.
		answer(b, inbox, Activity.RESULT_OK, inbox.intent);
		assertEquals(Set.of(na, nb), new HashSet<>(field(setdata("setopp"), "name")));
		leave(a, b);
	}

	@Test
	public void openedFromAnInvitationJoinsTheInviterAtGcminviteedok() throws Exception {
		MxPlayGameMultiListener a = main(na);
		invite(a, nb);
		GoogleSignInAccount invitee = GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("authAccount", nb)).getResult();
		// The invitation from the invitee's inbox intent is put on a new activity's launch intent,
		// so the listener finds it at sign-in and reports gcminviteed.
		Invitation invitation = Games.getInvitationsClient(app, invitee).getInvitationInboxIntent().getResult().getParcelableExtra(Multiplayer.EXTRA_INVITATION);
		Activity opened = Robolectric.buildActivity(Activity.class, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation)).setup().get();
		MxPlayGameMultiListener b = new MxPlayGameMultiListener(opened);
		signIn(b, nb);
		assertEquals(List.of("0"), field(sent("gcminviteed"), "ret_code"));
		assertTrue(setdata("setopp").isEmpty());
		cmd(b, "gcminviteedok");
		assertEquals(Set.of(na, nb), new HashSet<>(field(setdata("setopp"), "name")));
		leave(a, b);
	}

	/**
	 * Both players start a quick match, and each must open the waiting room; the room then
	 * connects them.
	 */
	private MxPlayGameMultiListener[] match() throws JSONException {
		MxPlayGameMultiListener a = main(na), b = second(nb);
		cmd(a, "startmatch");
		waitA = screen(WAIT);
		cmd(b, "startmatch");
		screen(WAIT);
		return new MxPlayGameMultiListener[] {a, b};
	}

	private void invite(MxPlayGameMultiListener a, String invitee) throws JSONException {
		cmd(a, "googleinvite");
		answer(a, screen(SELECT), Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(List.of(invitee))));
	}

	private void leave(MxPlayGameMultiListener... players) throws JSONException {
		for (MxPlayGameMultiListener p : players)
			cmd(p, "leavematch");
	}

	/**
	 * Builds a new MahjongKing each time and replaces app, and clears messages after sign-in so
	 * checks see only later traffic.
	 */
	private MxPlayGameMultiListener main(String account) throws JSONException {
		app = Robolectric.buildActivity(MahjongKing.class).setup().get();
		MxPlayGameMultiListener l = app.mxPlayGameMultiListener;
		if (account != null)
			signIn(l, account);
		messages.clear();
		return l;
	}

	/**
	 * The second player's listener sits on a plain Activity, so only the main listener is reached
	 * through MahjongKing's static entry.
	 */
	private MxPlayGameMultiListener second(String account) throws JSONException {
		MxPlayGameMultiListener l = new MxPlayGameMultiListener(Robolectric.buildActivity(Activity.class).setup().get());
		signIn(l, account);
		return l;
	}

	private void signIn(MxPlayGameMultiListener l, String account) throws JSONException {
		cmd(l, "googlelogin");
		answer(l, screen(SIGN_IN), Activity.RESULT_OK, new Intent().putExtra("authAccount", account));
	}

	private void cmd(MxPlayGameMultiListener l, String command, Object... values) throws JSONException {
		JSONObject json = new JSONObject().put("command", command);
		// values alternate between key and value, so they must come in pairs with String keys.
		for (int i = 0; i < values.length; i += 2)
			json.put((String) values[i], values[i + 1]);
		// Every command must answer {} at once, because its real results arrive later as native
		// messages.
		assertEquals("{}", l == app.mxPlayGameMultiListener ? MahjongKing.mxPlayGameMessage(json.toString()) : l.mxPlayGameMessage(json.toString()));
		idle();
	}

	private IntentForResult screen(String action) {
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		return started;
	}

	private void answer(MxPlayGameMultiListener l, IntentForResult started, int resultCode, Intent data) {
		// The main listener gets results through the activity so that MahjongKing's result routing
		// is used; other listeners are called directly with the recorded request code.
		if (l == app.mxPlayGameMultiListener)
			shadowOf(app).receiveResult(started.intent, resultCode, data);
		else
			l.onActivityResult(started.requestCode, resultCode, data);
		idle();
	}

	private static void commit(SnapshotsClient client, Snapshot snapshot, String data) {
		snapshot.getSnapshotContents().writeBytes(data.getBytes());
		client.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String name() {
		// Pre-increment gives mxl1_, mxl2_ and so on across the whole run, each followed by the
		// time.
		return "mxl" + ++count + "_" + System.nanoTime();
	}

	private List<JSONObject> sent(String command) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (String m : messages)
			if (m.startsWith("{") && new JSONObject(m).getString("command").equals(command))
				found.add(new JSONObject(m));
		return found;
	}

	private List<JSONObject> setdata(String com) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : sent("onsetdata")) {
			JSONObject data = new JSONObject(m.getString("ret_msg"));
			// A null com returns every onsetdata payload in the order sent.
			if (com == null || data.getString("setdatacom").equals(com))
				found.add(data);
		}
		return found;
	}

	private static List<String> field(List<JSONObject> list, String key) throws JSONException {
		List<String> values = new ArrayList<>();
		for (JSONObject o : list)
			values.add(o.getString(key));
		return values;
	}
}
