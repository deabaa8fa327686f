package com.evvolia.mahjongking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.evvolia.util.JniMethods;
import com.evvolia.util.NativeMethods;
import com.evvolia.util.SnapshotCoordinator;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is built per host Activity; its fields are shared by the handler cases, the Play
 * Games callbacks and onActivityResult, so changing one flow usually means checking the others
 * that read the same field.
 */
public class MxPlayGameMultiListener {
	
    public static final String TAG = "MxPlayGameMultiListener";
    public static final boolean DEBUG_ON = false;
    
	/**
	 * Starts true and turns false only in onSignInSucceeded; onSignInFailed, onSignOut and the
	 * RESULT_RECONNECT_REQUIRED branches set it back to true. changeSaveData, loadFromSnapshot and
	 * saveSnapshot return early while it is true, so no snapshot traffic happens before a reported
	 * sign-in.
	 */
	private boolean 						m_bDisconnected;
    private AlertDialog mAlertDialog;
    private ProgressDialog mProgressDialog;
    private boolean mIntentInProgress;
    
    public int payid = 0;
    
    // request codes we use when invoking an external activity
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request codes for the multiplayer UIs; onActivityResult matches on them in its first switch,
     * which runs whatever checkNetSilent returns.
     */
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_WAITING_ROOM = 10002;
    
    /**
     * Snapshot request codes handled in the second switch of onActivityResult, which runs only
     * when JniMethods.checkNetSilent returns true. RC_LOAD_SNAPSHOT and RC_SAVE_SNAPSHOT also act
     * as mode flags in processSnapshotOpenResult and are passed back into onActivityResult by
     * resolveSnapshotConflict.
     */
    private static final int RC_LIST_SAVED_GAMES = 9002;
	private static final int RC_SELECT_SNAPSHOT = 9003;
	private static final int RC_SAVE_SNAPSHOT = 9004;
	private static final int RC_LOAD_SNAPSHOT = 9005;

    /**
     * Built by handleSelectPlayersResult, acceptInviteToRoom or startQuickGame, and passed to
     * leave() in leaveRoom; it is set back to null when leaving completes or the room disconnects.
     */
    RoomConfig mRoomConfig;
    
    // Play game Sign In Option
	public GoogleSignInClient mGoogleSignInClient;
	public AchievementsClient mAchievementsClient;
	public LeaderboardsClient mLeaderboardsClient;
	public EventsClient mEventsClient;
	public PlayersClient mPlayersClient;
	/**
	 * The Play Games clients stay null until onConnected creates them for the signed-in account,
	 * and onDisconnected sets them back to null; handler cases that call them before sign-in
	 * throw, and the handler's catch swallows that.
	 */
	public RealTimeMultiplayerClient mRealTimeMultiplayerClient = null;
	public InvitationsClient mInvitationsClient = null;
	private SnapshotsClient mSnapshotsClient = null;
	/**
	 * Compared by reference in onConnected; when the same account object arrives again, none of
	 * the clients are rebuilt and no success is reported.
	 */
	GoogleSignInAccount mSignedInAccount = null;
	
	// Room ID where the currently active game is taking place; null if we're
    // not in a game.
    String mRoomId = null;
    
    public Activity activity;
    
    /**
     * Request code for the achievements and leaderboards screens; their result is only examined
     * for RESULT_RECONNECT_REQUIRED.
     */
    static final int RC_UNUSED = 5001;
    
    /**
     * Participant list taken from the room in onConnectedToRoom and onRoomConnected;
     * broadcastMessage and sendToMessage iterate it, so it has to be set whenever mRoomId is
     * non-null.
     */
    ArrayList<Participant> mParticipants = null;

    // My participant ID in the currently active game
    String mMyId = null;
    /**
     * mMyPlayerId and mMyPlayerName come from PlayersClient.getCurrentPlayer in onConnected;
     * mMyDisplayName comes from the room participant in onConnectedToRoom. onConnectedToRoom uses
     * mMyPlayerId to find this device's participant id.
     */
    String mMyPlayerId = null;
    String mMyDisplayName = null;
    String mMyPlayerName = null;

    // If non-null, this is the id of the invitation we received via the
    // invitation listener
    String mIncomingInvitationId = null;
    
    /**
     * Set true after a snapshot has been read into m_saveData; onSignInSucceeded loads the cloud
     * save only while it is false, so a later sign-in in the same instance does not reload it.
     */
    boolean mAlreadyLoadedState = false;
	
    private static final int OUR_STATE_KEY = 0;
    /**
     * Intent extra keys read by the RC_SAVE_SNAPSHOT and RC_LOAD_SNAPSHOT cases.
     * resolveSnapshotConflict puts only SNAPSHOT_METADATA on the intent it builds, so that intent
     * has no conflict id and takes the plain save or load branch.
     */
    public static final String CONFLICT_ID = "conflictId";
    public static final String RETRY_COUNT = "retrycount";
    public static final String SNAPSHOT_METADATA = "snapshotmeta";
    public static final String SNAPSHOT_METADATA_LIST = "snapshotmetaList";
    
    /**
     * Limit checked in processSnapshotOpenResult: starting from processOpenDataOrConflict with 0,
     * nested calls run with retryCount 1, 2 and 3, and once the continuation sees 3 it fails the
     * task with an exception rather than going deeper. It is also the fallback retry count when an
     * intent lacks RETRY_COUNT.
     */
    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    
    /**
     * m_saveData is what changeSaveData fills and writeSnapshot serialises. m_progressData caches
     * the current steps of the incremental achievements, so MSG_ACHIEVEMENT_UNLOCK can send only
     * the difference.
     */
    public SaveData m_saveData = null;
    public AchiveProgressServerData m_progressData = null;
    /**
     * Holds the value last returned by NativeMethods.NativeGetCloudReset in changeSaveData.
     */
    public boolean b_cloudReset = false;
    
    // Shows a popup when an invitation arrives while the game is running
    private InvitationCallback mInvitationCallback = new InvitationCallback() {
        @Override
        public void onInvitationReceived(@NonNull Invitation invitation) {
            // The id is kept so a later MSG_GAMEINVITEOK can accept this exact invitation; a newer
            // invitation overwrites it.
            mIncomingInvitationId = invitation.getInvitationId();
            // The dialog cannot be cancelled, so the player has to press one of the two buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.goo_invite_rcv_msg) + "\n("
                    + invitation.getInviter().getDisplayName() + ")")
                    .setCancelable(false)
                    .setPositiveButton(R.string.goo_invite_rcv_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Accepting only tells the native side (googleinviteed); the room is
                            // joined after the native side answers with googleinviteedok, which
                            // posts MSG_GAMEINVITEOK.
                            setAcceptPopupInvitation();
                        }
                    })
                    .setNegativeButton(R.string.goo_invite_rcv_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining forgets the pending id, so a later accept command has no
                            // invitation to join.
                            mIncomingInvitationId = null;
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle(R.string.goo_invite_rcv_title);
            alert.setIcon(R.drawable.icon);
            alert.show();
        }

        @Override
        public void onInvitationRemoved(@NonNull String invitationId) {
            // Only the pending invitation is cleared; removal of any other invitation leaves
            // mIncomingInvitationId untouched.
            if (mIncomingInvitationId != null && mIncomingInvitationId.equals(invitationId)) {
                mIncomingInvitationId = null;
            }
        }
    };
    
    private RoomStatusUpdateCallback mRoomStatusUpdateCallback = new RoomStatusUpdateCallback() {
        @Override
        public void onConnectedToRoom(Room room) {
            // The participant lookup needs mMyPlayerId from getCurrentPlayer in onConnected;
            // getParticipant(mMyId) then gives the name that room shows for this player.
            mParticipants = room.getParticipants();
            mMyId = room.getParticipantId(mMyPlayerId);
            mMyDisplayName = room.getParticipant(mMyId).getDisplayName();
            // A creator already stored the id in onRoomCreated; a player who joined by invitation
            // gets it here, because acceptInviteToRoom and onJoinedRoom do not set it.
            if (mRoomId == null) {
                mRoomId = room.getRoomId();
            }
            // Reports this player's identity to the native side as a setmy entry wrapped by
            // setData, for example
            // {"setdatacom":"setmy","realname":...,"name":...,"id":...,"parid":...}.
            JSONObject reJSon = new JSONObject();
            try {
                reJSon.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_SETMY);
                reJSon.put(PLAYGAME_SETDATA_SETOPP_KEY_REALNAME, mMyDisplayName);
                reJSon.put(PLAYGAME_SETDATA_SETOPP_KEY_NAME, mMyPlayerName);
                reJSon.put(PLAYGAME_SETDATA_SETOPP_KEY_ID, mMyPlayerId);
                reJSon.put(PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID, mMyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setData(reJSon.toString());
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
            // Clearing the room id stops broadcastMessage, sendToMessage and the message listener,
            // which all return early without it; the native side then gets a disconroom entry.
            mRoomId = null;
            mRoomConfig = null;
            JSONObject reJSon = new JSONObject();
            try {
                reJSon.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setData(reJSon.toString());
        }

        @Override
        public void onPeerDeclined(Room room, @NonNull List<String> peers) {
            // Any decline abandons the whole room rather than waiting for the other players.
            leaveRoom();
        }

        @Override
        public void onPeerLeft(Room room, @NonNull List<String> peers) {
            // A peer leaving is passed on as an oppout entry; a peer disconnecting, below, only
            // hides the spinner.
            dismissSpinner();
            JSONObject reJSon = new JSONObject();
            try {
                reJSon.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setData(reJSon.toString());
        }

        @Override
        public void onPeersDisconnected(Room room, @NonNull List<String> peers) {
            dismissSpinner();
        }

        @Override
        public void onP2PConnected(@NonNull String participantId) {
        }

        @Override
        public void onP2PDisconnected(@NonNull String participantId) {
        }

        @Override
        public void onPeerInvitedToRoom(Room room, @NonNull List<String> peers) {
        }

        @Override
        public void onPeerJoined(Room room, @NonNull List<String> peers) {
        }

        @Override
        public void onPeersConnected(Room room, @NonNull List<String> peers) {
        }

        @Override
        public void onRoomAutoMatching(Room room) {
        }

        @Override
        public void onRoomConnecting(Room room) {
        }
    };
    
    private RoomUpdateCallback mRoomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            dismissSpinner();
            // Status 0 means success; any other value is shown through showErrorMessage and
            // reported to the native side with the status appended in brackets to the localized
            // text.
            if (statusCode != 0) {
                showErrorMessage(statusCode, "onRoomCreated room:" + statusCode);
                onError(statusCode, activity.getString(R.string.goo_roomcreatefail) + "[" + statusCode + "]");
                return;
            }
            // The creator keeps the room id and opens the waiting room UI, whose outcome arrives
            // in onActivityResult as RC_WAITING_ROOM.
            mRoomId = room.getRoomId();
            showWaitingRoom(room);
        }

        @Override
        public void onRoomConnected(int statusCode, Room room) {
            dismissSpinner();
            if (statusCode != 0) {
                showErrorMessage(statusCode, "onRoomConnected room:" + room);
                onError(statusCode, activity.getString(R.string.goo_roomconfail) + "[" + statusCode + "]");
                return;
            }
            // The participant list is refreshed now that everyone has connected, so the loop below
            // and later sends see the final statuses.
            mParticipants = room.getParticipants();
            // When the room id is known, this player's identity is first sent to the peers under
            // command sendmydata, each peer's listener passing it to its own native side as an
            // onmessage reply, and then each other joined participant is reported locally as a
            // setopp entry carrying just the display name.
            if (mRoomId != null) {
                JSONObject reJSon = new JSONObject();
                try {
                    reJSon.put(PLAYGAME_KEY_COMMAND, PLAYGAME_GAMEMSG_KEY_MYDATA);
                    reJSon.put(PLAYGAME_SETDATA_SETOPP_KEY_REALNAME, mMyDisplayName);
                    reJSon.put(PLAYGAME_SETDATA_SETOPP_KEY_NAME, mMyPlayerName);
                    reJSon.put(PLAYGAME_SETDATA_SETOPP_KEY_ID, mMyPlayerId);
                    reJSon.put(PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID, mMyId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // false selects reliable delivery for the identity message.
                broadcastMessage(reJSon.toString(), false);
                // Tell the native side about every other joined participant
                for (Participant p : mParticipants) {
                    // Skips this device's own entry and anyone not in STATUS_JOINED, the same
                    // filter the send methods use.
                    if (p.getParticipantId().equals(mMyId) || p.getStatus() != Participant.STATUS_JOINED) {
                        continue;
                    }
                    String oppName = p.getDisplayName();
                    JSONObject oppJSon = new JSONObject();
                    try {
                        oppJSon.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP);
                        oppJSon.put(PLAYGAME_SETDATA_SETOPP_KEY_NAME, oppName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setData(oppJSon.toString());
                }
            }
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            // Unlike the other failure paths, 0 is passed as onError's code and the real status
            // appears only in brackets inside the message text.
            if (statusCode != 0) {
                showErrorMessage(statusCode, "onJoinedRoom room:" + room);
                onError(0, activity.getString(R.string.goo_waitroom_in_fail) + "[" + statusCode + "]");
                return;
            }
            showWaitingRoom(room);
        }

        @Override
        public void onLeftRoom(int statusCode, @NonNull String roomId) {
            // Leaving ends with a myoutend entry whatever the status code.
            dismissSpinner();
            JSONObject reJSon = new JSONObject();
            try {
                reJSon.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setData(reJSon.toString());
        }
    };

    //define command
    public static final String PLAYGAME_KEY_COMMAND					=	"command";
    /**
     * The payload key of incoming commands: a score for the leaderboard commands, an achievement
     * kind, or save text for changejavadata. checkSaveData reuses it for the serialised save data.
     */
    public static final String PLAYGAME_KEY_DATA					=	"value";
    public static final String PLAYGAME_KEY_SUB_DATA				=	"subvalue";
    /**
     * Every reply to the native side carries ret_code with one of the values below; ret_msg
     * carries the body, which is the payload of incoming sendmessage commands and the text of
     * outgoing onsetdata, onmessage and onerror replies.
     */
    public static final String PLAYGAME_KEY_RETURN					=	"ret_code";
    public static final String PLAYGAME_KEY_MESSAGE					=	"ret_msg";
    /**
     * 0 is success, 1 a failed login, and 50001 is returned for malformed commands and sent with
     * onerror.
     */
    public static final String PLAYGAME_VALUE_RETURN_SUCCESS		=	"0";
    public static final String PLAYGAME_VALUE_RETURN_FAIL			=	"1";
	public static final String PLAYGAME_VALUE_RETURN_ERROR			=	"50001";
    /**
     * Command names accepted by mxPlayGameMessage. onsetdata, onmessage, onerror, googleinviteed
     * and gcminviteed flow the other way, from Java to the native side.
     */
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGIN		=	"googlelogin";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LOGOUT	=	"googlelogout";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA	=	"changejavadata";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD		=	"googleleaderboard";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_STAR_POINT		=	"changeleaderboard_singlestar";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_MULTI_WIN_POINT		=	"changeleaderboard_multiwin";
    public static final String PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT		=	"googleachivement";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT	=	"unlockachivement";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE			=	"googleinvite";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW		=	"googleinviteview";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED			=	"googleinviteed";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK	=	"googleinviteedok";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED		=	"gcminviteed";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK	=	"gcminviteedok";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH		=	"startmatch";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_GAMESTART			=	"gamestart";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH		=	"leavematch";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SETDATA			=	"onsetdata";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE			=	"onmessage";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE		=	"sendmessage";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE		=	"sendmessage_unreliable";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO		=	"sendmessageto";
	public static final String PLAYGAME_VALUE_COMMAND_GOO_ONERROR			=	"onerror";
	

	//setdata command
	public static final String PLAYGAME_SETDATA_COMMAND									=	"setdatacom";
	/**
	 * Values of the setdatacom key. They are nested inside onsetdata replies: setData turns
	 * {"setdatacom":"oppout"} into
	 * {"command":"onsetdata","ret_code":"0","ret_msg":"{\"setdatacom\":\"oppout\"}"}, so the
	 * native side parses the inner JSON from the ret_msg string.
	 */
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_GAMESTART					=	"gamestart";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETOPP					=	"setopp";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_OPPOUT					=	"oppout";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_MYOUTEND					=	"myoutend";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_DISCONNECTROOM			=	"disconroom";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETMY						=	"setmy";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_SETSAVEDATA				=	"setsavedata";
	public static final String PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA				=	"checksavedata";
	
	/**
	 * Field names shared by the setmy and setopp entries and by the sendmydata message sent to
	 * peers.
	 */
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_NAME							=	"name";
	
	//SNAPSHOT_DATA
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_VALUE						=	"value";
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_REALNAME						=	"realname";
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_ID							=	"id";
	public static final String PLAYGAME_SETDATA_SETOPP_KEY_PARTI_ID					=	"parid";

	

	/**
	 * Message commands sent between peers under the command key; the receiving listener hands the
	 * raw text to its native side without reading it.
	 */
	public static final String PLAYGAME_GAMEMSG_KEY_MYDATA				=	"sendmydata";
	public static final String PLAYGAME_GAMEMSG_KEY_SAVEDATA			=	"sendsavedata";
	public static final String PLAYGAME_GAMEMSG_VALUE					=	"value";
	
	/**
	 * Set as the room variant in startQuickGame and acceptInviteToRoom; handleSelectPlayersResult
	 * builds its config without a variant.
	 */
	public static final int VAR_GAMEID = 1189;
	
	/**
	 * Snapshot name used when no metadata is given; RC_LIST_SAVED_GAMES and RC_SELECT_SNAPSHOT
	 * results replace it with the name the player picked or a newly generated one.
	 */
	private String currentSaveName = "mxsaveSnap";
	
	
	//Handler
	public final int MSG_GOOLOGIN			= 1101;
	/**
	 * MSG_GOOLOGOUT signs out and then reports the logout, while MSG_GOOLOGOUT_BACK reports first
	 * and signs out afterwards; the latter is posted when a Play Games screen returns
	 * RESULT_RECONNECT_REQUIRED.
	 */
	public final int MSG_GOOLOGOUT			= 1102;
	public final int MSG_GOOLOGOUT_BACK		= 1103;
	
	/**
	 * The remaining what-codes are posted by mxPlayGameMessage, one per command, and decoded from
	 * the message's Bundle in handleMessage.
	 */
	public final int MSG_GAMESTART			= 1301;
	public final int MSG_SENDTOMESSAGE		= 1401;
	public final int MSG_SENDBROADMESSAGE	= 1402;
	public final int MSG_SENDBROADMESSAGE_UNREACH = 1403;
	public final int MSG_GAMESCENESTART		= 1410;
	public final int MSG_PING				= 1499;
	public final int MSG_GAMEEND			= 1501;
	public final int MSG_CHANGEJAVADATA		= 1580;
	
	public final int MSG_LEADERBOARD		= 1610;
	public final int MSG_LEADERBOARD_SINGLE_STAR	= 1612;
	public final int MSG_LEADERBOARD_MULTI_WIN	= 1613;
	
	public final int MSG_ACHIEVEMENT		= 1710;
	public final int MSG_ACHIEVEMENT_UNLOCK	= 1711;
	
	public final int MSG_INVITE				= 1810;
	public final int MSG_INVITE_VIEW		= 1820;
	
	public final int MSG_LOGININVITEOK		= 1910;
	public final int MSG_GAMEINVITEOK		= 1920;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * construction has to happen on a looper thread and every case below runs there, whichever
     * thread called mxPlayGameMessage.
     */
    public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
        // Any exception thrown by a case, such as a null client before sign-in or a missing
        // m_saveData field, is caught and dropped, so the command simply has no effect.
        try {
    		switch(msg.what) {
	    		case MSG_GOOLOGIN:
					// Login uses JniMethods.checkNet, whereas every other case uses
					// checkNetSilent; when the check fails the native side gets a login failure,
					// from onSignInFailed, instead of a sign-in screen.
					if(JniMethods.checkNet()){
	    				beginUserInitiatedSignIn();
					} else {
						onSignInFailed(); //network checked
					}
	    			break;
	    		case MSG_GOOLOGOUT:
	    			// signOut runs only when checkNetSilent is true, but onSignOut is called on
	    			// both branches, so the native side is told about the logout either way.
	    			if(JniMethods.checkNetSilent()){
						signOut();
						onSignOut();
					} else {
						onSignOut(); //network checked
					}
	    			break;
	    		case MSG_GOOLOGOUT_BACK:
	    			onSignOut();
	    			if(JniMethods.checkNetSilent()){
						signOut();
					}
	    			break;
	    			
	    		case MSG_GAMESTART:
	    			setQuickGame(0);
	    			break;
	    		case MSG_SENDTOMESSAGE:
	    			{
	    				String smsg = msg.getData().getString("msg");
	    				String pid = msg.getData().getString("pid");
	    				// Missing text or recipient become empty strings; an empty pid matches no
	    				// participant in sendToMessage, so nothing is sent.
	    				boolean b_unreliable = msg.getData().getBoolean("udp", false);
	    				if (smsg == null) smsg = "";
	    				if (pid == null) pid = "";
	    				sendToMessage(pid, smsg, b_unreliable);
	    			}
	    			
	    			break;
	    		case MSG_SENDBROADMESSAGE:
	    			{
	    				String smsg = msg.getData().getString("msg");
	    				if (smsg == null) smsg = "";
	    				broadcastMessage(smsg, false);
	    			}
	    			break;
	    		case MSG_SENDBROADMESSAGE_UNREACH:
	    			{
	    				String smsg = msg.getData().getString("msg");
	    				broadcastMessage(smsg, true);
	    			}
	    			break;
	    		case MSG_GAMESCENESTART:
	    			startGame();
	    			break;
	    			
	    		case MSG_GAMEEND:
	    			leaveRoom();
	    			break;
	    		
	    		case MSG_CHANGEJAVADATA:
	    			{
	    				String smsg = msg.getData().getString("msg");
	    				if (smsg == null) smsg = "";
	    				// The text becomes the new m_saveData contents and is uploaded when signed
	    				// in; see changeSaveData.
	    				changeSaveData(smsg);
	    			}
	    			break;
	    		case MSG_LEADERBOARD:
	    			if(JniMethods.checkNetSilent()){
	    				onShowLeaderboardsRequested();
	    			}
	    			break;
	    		case MSG_LEADERBOARD_SINGLE_STAR:
	    			// The value is submitted as the score as given.
	    			if(JniMethods.checkNetSilent()){
		    			int ndata = msg.getData().getInt("data");
		    			
		    			mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_single_star_point), ndata);
	    			}
	    			break;
	    		case MSG_LEADERBOARD_MULTI_WIN:
	    			if(JniMethods.checkNetSilent()){
		    			int ndata = msg.getData().getInt("data");

		    			mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_multi_win_point), ndata);

	    			}
	    			break;
	    			
	    		case MSG_ACHIEVEMENT:
	    			if(JniMethods.checkNetSilent()){
	    				onShowAchievementsRequested();
	    			}
	    			break;

	    		case MSG_ACHIEVEMENT_UNLOCK:
	    			if(JniMethods.checkNetSilent()){
	    				// break here leaves the switch, so no achievement call is made while
	    				// signed out.
	    				if(isSignedIn() == false){
	    					break;
	    				}
	    				String kind = msg.getData().getString("kind");
	    				int nstep = msg.getData().getInt("step");
	    				if (kind == null) kind = "";
	    				// Unlock kinds are matched by exact string against a fixed list and mapped
	    				// to resource ids; an unknown kind does nothing.
	    				if(kind.equals("achievement_10_stars")){
	    					mAchievementsClient.unlock(activity.getString(R.string.achievement_10_stars));
	    				} else if(kind.equals("achievement_50_stars")){
	    					mAchievementsClient.unlock(activity.getString(R.string.achievement_50_stars));
	    				} else if(kind.equals("achievement_100_stars")){
	    					mAchievementsClient.unlock(activity.getString(R.string.achievement_100_stars));
	    				} else if(kind.equals("achievement_addmap_1_open")){
	    					mAchievementsClient.unlock(activity.getString(R.string.achievement_addmap_1_open));
	    				} else if(kind.equals("achievement_addmap_5_open")){
	    					mAchievementsClient.unlock(activity.getString(R.string.achievement_addmap_5_open));
	    				} else if(kind.equals("achievement3st_multiplayer_win")){
	    					mAchievementsClient.unlock(activity.getString(R.string.achievement3st_multiplayer_win));
	    				} else if(kind.equals("achievement10st_multiplayer_win")){
	    					mAchievementsClient.unlock(activity.getString(R.string.achievement10st_multiplayer_win));
	    				} else if(kind.equals("achievement100st_multiplayer_win")){
	    					mAchievementsClient.unlock(activity.getString(R.string.achievement100st_multiplayer_win));
	    				} else if(kind.equals("achievement_1000_progress_stars")){
	    					// nstep is the absolute count from the native side, and only the
	    					// increase over the cached step count is sent. Example: cached
	    					// single_star 40, nstep 55 gives nkeep 15, so 15 is incremented and
	    					// the cache becomes 55; a later nstep of 50 gives -5 and nothing is
	    					// sent.
	    					int nkeep = nstep - m_progressData.single_star;
	    					if(nkeep > 0){
	    						m_progressData.single_star += nkeep;
	    						mAchievementsClient.increment(activity.getString(R.string.achievement_1000_progress_stars), nkeep);
	    					}
	    				} else if(kind.equals("achievement_easy_pregress_complete")){
	    					int nkeep = nstep - m_progressData.single_esay_complete;
	    					if(nkeep > 0){
	    						m_progressData.single_esay_complete += nkeep;
	    						mAchievementsClient.increment(activity.getString(R.string.achievement_easy_pregress_complete), nkeep);
	    					}
	    				} else if(kind.equals("achievement_normal_pregress_complete")){
	    					int nkeep = nstep - m_progressData.single_normal_complete;
	    					if(nkeep > 0){
	    						m_progressData.single_normal_complete += nkeep;
	    						mAchievementsClient.increment(activity.getString(R.string.achievement_normal_pregress_complete), nkeep);
	    					}
	    				} else if(kind.equals("achievement_hard_pregress_complete")){
	    					int nkeep = nstep - m_progressData.single_hard_complete;
	    					if(nkeep > 0){
	    						m_progressData.single_hard_complete += nkeep;
	    						mAchievementsClient.increment(activity.getString(R.string.achievement_hard_pregress_complete), nkeep);
	    					}
	    				} else if(kind.equals("achievement_addmap_pregress_complete")){
	    					int nkeep = nstep - m_progressData.single_addmap_complete;
	    					if(nkeep > 0){
	    						m_progressData.single_addmap_complete += nkeep;
	    						mAchievementsClient.increment(activity.getString(R.string.achievement_addmap_pregress_complete), nkeep);
	    					}
	    				} else if(kind.equals("achievement1000_progress_multiplayer_win")){
	    					int nkeep = nstep - m_progressData.multi_win;
	    					if(nkeep > 0){
	    						m_progressData.multi_win += nkeep;
	    						mAchievementsClient.increment(activity.getString(R.string.achievement1000_progress_multiplayer_win), nkeep);
	    					}
	    				}
	    			}
	    			break;
	    		case MSG_INVITE:
	    			if(JniMethods.checkNetSilent()){
	    				setInvitePlayers();
	    			}
	    			break;
	    		case MSG_INVITE_VIEW:
	    			// The result is ignored here; setSeeInvitations repeats the check and returns
	    			// when it is false.
	    			JniMethods.checkNetSilent();
	    			setSeeInvitations();
	    			break;
	    		// Accepts the invitation stored from the activation hint in onConnected; the id is
	    		// kept afterwards.
	    		case MSG_LOGININVITEOK:
	    			if(JniMethods.checkNetSilent()){
	    				acceptInviteToRoom(mIncomingInvitationId);
	    			}
	    			break;
	    		// Accepts the invitation stored by the invitation popup and then forgets it, so a
	    		// repeated command has nothing left to join.
	    		case MSG_GAMEINVITEOK:
	    			if(JniMethods.checkNetSilent()){
			    		acceptInviteToRoom(mIncomingInvitationId);
	    				mIncomingInvitationId = null;
	    				
	    			}
	    			break;
    		}
        } catch (Exception e) {
		}
    	// Runs after every case, including when an exception was swallowed.
    	super.handleMessage(msg);
		}
	};
	
    /**
     * Only prepares state and the sign-in client; nothing signs in until onResume calls
     * signInSilently or a login command arrives.
     */
    public MxPlayGameMultiListener(Activity activity) {
        this.activity = activity;
        this.m_saveData = new SaveData();
        this.m_progressData = new AchiveProgressServerData();
        this.m_bDisconnected = true;
        // The APPFOLDER scope is requested alongside the games sign-in because the snapshot calls
        // need it.
        mGoogleSignInClient = GoogleSignIn.getClient(this.activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        // Add the APPFOLDER scope for Snapshot support.
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());
    }
    
    /**
     * Based on the account cached by GoogleSignIn, not on m_bDisconnected, so the two can
     * disagree; the snapshot methods check both.
     */
    public boolean isSignedIn() {
		return (GoogleSignIn.getLastSignedInAccount(this.activity) != null);
	}
    
    /**
     * Success goes to onConnected and failure to onDisconnected, which clears the clients and may
     * report a login failure to the native side.
     */
    private void signInSilently() {
    	mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
    			new OnCompleteListener<GoogleSignInAccount>() {
    				@Override
    				public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
    					if (task.isSuccessful()) {
    						// The signed in account is stored in the task's result.
    						onConnected(task.getResult());
    					} else {
    						// Player will need to sign-in explicitly using via UI.
    						onDisconnected();
    					}
    				}
    			});
    }
    
    /**
     * The result comes back through onActivityResult with RC_SIGN_IN, so the host activity has to
     * forward it.
     */
    public void startSignInIntent(){
    	activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }
    
	/**
	 * Does nothing without a cached account. Whether sign-out succeeds or not, the completion
	 * calls onDisconnected, so after MSG_GOOLOGOUT the native side first gets the logout reply and
	 * later a login failure when checkNetSilent is true.
	 */
	public void signOut() {
		if (!isSignedIn()) {
			return;
		}
		mGoogleSignInClient.signOut().addOnCompleteListener(activity,
				new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						task.isSuccessful();
						onDisconnected();
					}
				});
	}
	
	/**
	 * Requires mAchievementsClient from onConnected; the screen is started with RC_UNUSED, and
	 * failure to get its intent shows a dialog through handleException.
	 */
	public void onShowAchievementsRequested() {
		mAchievementsClient.getAchievementsIntent()
		.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				activity.startActivityForResult(intent, RC_UNUSED);
			}
		})
		.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				handleException(e, activity.getString(R.string.achievements_exception));
			}
		});
	}

	/**
	 * Same pattern as the achievements screen, for all leaderboards.
	 */
	public void onShowLeaderboardsRequested() {
		mLeaderboardsClient.getAllLeaderboardsIntent()
		.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				activity.startActivityForResult(intent, RC_UNUSED);
			}
		})
		.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				handleException(e, activity.getString(R.string.leaderboards_exception));
			}
		});
	}
	
	/**
	 * Only an ApiException provides a status code; any other exception is shown with status 0.
	 */
	private void handleException(Exception exception, String details) {
		int status = 0;
		
		if (exception instanceof ApiException) {
			ApiException apiException = (ApiException) exception;
			status = apiException.getStatusCode();
		}
		
		// The localized format string receives the detail text, the status and the exception.
		String message = activity.getString(R.string.status_exception_error, details, status, exception);
		
		new AlertDialog.Builder(activity)
		.setMessage(message)
		.setNeutralButton(android.R.string.ok, null)
		.show();
	}
	
    public void pushAccomplishments(String data) {
        if (!isSignedIn()) {
            return;
        }
    }
    
    // ****************************************************************************
    //  Callback. It will be called when sign-in is done.
    // ****************************************************************************
    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        // Reference comparison: if the same account object is passed again, nothing below runs,
        // including the success report and the snapshot load.
        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount;

            // update the clients
            mAchievementsClient = Games.getAchievementsClient(activity, googleSignInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);
            mEventsClient = Games.getEventsClient(activity, googleSignInAccount);
            mPlayersClient = Games.getPlayersClient(activity, googleSignInAccount);
            mSnapshotsClient = Games.getSnapshotsClient(activity, googleSignInAccount);
            mRealTimeMultiplayerClient = Games.getRealTimeMultiplayerClient(activity, googleSignInAccount);
            mInvitationsClient = Games.getInvitationsClient(activity, googleSignInAccount);
            
            // get the playerId from the PlayersClient
            mPlayersClient.getCurrentPlayer()
                    .addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            mMyPlayerId = player.getPlayerId();
                            mMyPlayerName = player.getDisplayName();
                        }
                    })
                    .addOnFailureListener(createFailureListener("There was a problem getting the player id!"));
            
            
            // Makes the invitation popup appear while signed in; onPause unregisters it.
            mInvitationsClient.registerInvitationCallback(mInvitationCallback);
            
    		GamesClient gamesClient = Games.getGamesClient(activity, googleSignInAccount);
    		// When the app was opened from an invitation, the activation hint holds it: its id is
    		// stored and the native side is told gcminviteed, and the native answer gcminviteedok
    		// posts MSG_LOGININVITEOK, which joins that invitation.
    		gamesClient.getActivationHint()
    		.addOnSuccessListener(new OnSuccessListener<Bundle>() {
    			@Override
    			public void onSuccess(Bundle bundle) {
    				if (bundle != null) {
    					Invitation inv =
    							bundle.getParcelable(Multiplayer.EXTRA_INVITATION);
    					if (inv != null && inv.getInvitationId() != null) {
    						mIncomingInvitationId = inv.getInvitationId();
    						
    	        	        // ok, ready for game, send message
	    	        		JSONObject reJSon = new JSONObject();
	    					try {
	    						reJSon.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED);
	    						reJSon.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    					}
    						NativeMethods.NativeMxPlayGameMessageEnd(reJSon.toString());
    					}
    				}
    			}
    		})
    		.addOnFailureListener(
    				createFailureListener("There was a problem getting the activation hint!"));
            
            // true forces a fresh load, so m_progressData starts from the server's current steps
            // and the delta logic in MSG_ACHIEVEMENT_UNLOCK does not resend earlier progress.
            mAchievementsClient.load(true)
            .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
				@Override
				public void onSuccess(AnnotatedData<AchievementBuffer> achievementData) {
					AchievementBuffer ab = achievementData.get();
					for(Achievement ac : ab){
						if(ac.getType() == Achievement.TYPE_INCREMENTAL){
							if(ac.getAchievementId().equals(activity.getString(R.string.achievement_1000_progress_stars))){
								m_progressData.single_star = ac.getCurrentSteps();
							} else if(ac.getAchievementId().equals(activity.getString(R.string.achievement_easy_pregress_complete))){
								m_progressData.single_esay_complete = ac.getCurrentSteps();
							} else if(ac.getAchievementId().equals(activity.getString(R.string.achievement_normal_pregress_complete))){
								m_progressData.single_normal_complete = ac.getCurrentSteps();
							} else if(ac.getAchievementId().equals(activity.getString(R.string.achievement_hard_pregress_complete))){
								m_progressData.single_hard_complete = ac.getCurrentSteps();
							} else if(ac.getAchievementId().equals(activity.getString(R.string.achievement_addmap_pregress_complete))){
								m_progressData.single_addmap_complete = ac.getCurrentSteps();
							} else if(ac.getAchievementId().equals(activity.getString(R.string.achievement1000_progress_multiplayer_win))){
								m_progressData.multi_win = ac.getCurrentSteps();
							}
						}
					}
					// The buffer is released once the steps have been copied, since the loop reads
					// directly from it.
					ab.release();
				}
			});
            
            // Reported immediately, without waiting for the asynchronous player, activation-hint
            // and achievement requests started above.
            onSignInSucceeded();
        }

    }
	
    /**
     * Wraps handleException so each asynchronous step shows its own detail text in the error
     * dialog.
     */
    private OnFailureListener createFailureListener(final String string) {
		return new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				handleException(e, string);
			}
		};
	}
	
	/**
	 * Drops every client so later calls fail instead of using a stale account, then reports the
	 * sign-in failure.
	 */
	private void onDisconnected() {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mEventsClient = null;
        mPlayersClient = null;
  	  	mRealTimeMultiplayerClient = null;
	    mInvitationsClient = null;
	    mSnapshotsClient = null;

        onSignInFailed();
    }
    
    
    public void beginUserInitiatedSignIn() {
    	startSignInIntent();
    }

    // ****************************************************************************
    //  On MxPlayGame Message
    // ****************************************************************************
    public String mxPlayGameMessage(String str_json){
    	
    	// The reply is built synchronously and the real work is only queued on the handler. It
    	// stays "{}" for accepted commands, for unknown commands and when a command's own fields
    	// are missing, because those inner failures are caught per branch; only unparsable JSON or
    	// a missing command key gives {"ret_code":"50001"}.
    	JSONObject reJSon = new JSONObject();
    	try {
    		JSONObject json;
			json = new JSONObject(str_json);
			String command = json.getString(PLAYGAME_KEY_COMMAND);
			if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGIN)){
				try {
					Message msg = Message.obtain(handler, MSG_GOOLOGIN);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_LOGOUT)){
				try {
					Message msg = Message.obtain(handler, MSG_GOOLOGOUT);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEADERBOARD)){
				try {
					Message msg = Message.obtain(handler, MSG_LEADERBOARD);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_SINGLE_STAR_POINT)){
				try {
					// value has to be an integer, otherwise getInt throws and nothing is queued.
					int totalScore = json.getInt(PLAYGAME_KEY_DATA);
					Message msg = Message.obtain(handler, MSG_LEADERBOARD_SINGLE_STAR);
					Bundle data = new Bundle();
					data.putInt("data", totalScore);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGELEADERBOARD_MULTI_WIN_POINT)){
				try {
					int totalScore = json.getInt(PLAYGAME_KEY_DATA);
					Message msg = Message.obtain(handler, MSG_LEADERBOARD_MULTI_WIN);
					Bundle data = new Bundle();
					data.putInt("data", totalScore);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_ACHIVEMENT)){
				try {
					Message msg = Message.obtain(handler, MSG_ACHIEVEMENT);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_UNLOCKACHIVEMENT)){
				try {
					// Unlock commands carry the kind in value and the absolute step count in
					// subvalue; a missing subvalue drops the command, even for non-incremental
					// kinds.
					String kind = json.getString(PLAYGAME_KEY_DATA);
					int nstep = json.getInt(PLAYGAME_KEY_SUB_DATA);
					Message msg = Message.obtain(handler, MSG_ACHIEVEMENT_UNLOCK);
					Bundle data = new Bundle();
					data.putString("kind", kind);
					data.putInt("step", nstep);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE)){
				try {
					Message msg = Message.obtain(handler, MSG_INVITE);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITE_VIEW)){
				try {
					Message msg = Message.obtain(handler, MSG_INVITE_VIEW);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_GCMINVITEED_PROCOK)){
				try {
					Message msg = Message.obtain(handler, MSG_LOGININVITEOK);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_INVITEED_PROCOK)){
				try {
					Message msg = Message.obtain(handler, MSG_GAMEINVITEOK);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
			} else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_STARTMATCH)){
				try {
					Message msg = Message.obtain(handler, MSG_GAMESTART);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
			} else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_LEAVEMATCH)){
				try {
					Message msg = Message.obtain(handler, MSG_GAMEEND);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
			} else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_GAMESTART)){
				try {
					Message msg = Message.obtain(handler, MSG_GAMESCENESTART);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
			} else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_CHANGEJAVADATA)){
				try {
		    		String value = json.getString(PLAYGAME_KEY_DATA);
					Message msg = Message.obtain(handler, MSG_CHANGEJAVADATA);
					Bundle data = new Bundle();
					data.putString("msg", value);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
			} else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE)){
				try {
		    		// Message text comes from the ret_msg key, not from value.
		    		String value = json.getString(PLAYGAME_KEY_MESSAGE);
					Message msg = Message.obtain(handler, MSG_SENDBROADMESSAGE);
					Bundle data = new Bundle();
					data.putString("msg", value);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
			} else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGE_UNRELIABLE)){
				try {
		    		String value = json.getString(PLAYGAME_KEY_MESSAGE);
					Message msg = Message.obtain(handler, MSG_SENDBROADMESSAGE_UNREACH);
					Bundle data = new Bundle();
					data.putString("msg", value);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}
	        } else if(command.equals(PLAYGAME_VALUE_COMMAND_GOO_SENDMESSAGETO)){
				try {
		    		String value = json.getString(PLAYGAME_KEY_MESSAGE);
		    		// pid and udp are both required here; without either, the command is dropped.
		    		String pid = json.getString("pid");
		    		boolean b_unreliable = json.getBoolean("udp");
					Message msg = Message.obtain(handler, MSG_SENDTOMESSAGE);
					Bundle data = new Bundle();
					data.putString("msg", value);
					data.putString("pid", pid);
					data.putBoolean("udp", b_unreliable);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception msge) {
				}	        }
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				reJSon.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
        // Callers can tell only whether the command was parsed, not whether its queued action
        // succeeded; outcomes arrive later as separate native messages.
        return reJSon.toString();
    }
    
    /**
     * Wraps an already serialised JSON string as the ret_msg text of an onsetdata reply; callers
     * build the inner object with a setdatacom key.
     */
    public void setData(String data){
		
		JSONObject reJSon = new JSONObject();
		try {
			reJSon.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_SETDATA);
			reJSon.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
			reJSon.put(PLAYGAME_KEY_MESSAGE, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NativeMethods.NativeMxPlayGameMessageEnd(reJSon.toString());
    }
    // ****************************************************************************
    //  Google Login procedure
    // ****************************************************************************
    public void onSignInFailed() {
        // State is updated and the spinner hidden before the network gate, so they change even
        // when no reply is sent.
        m_bDisconnected = true;
        dismissSpinner();
    	
		// When checkNetSilent is false the native side receives no login failure at all.
		if(JniMethods.checkNetSilent() == false) return;
    	
		JSONObject reJSon = new JSONObject();
		try {
			reJSon.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
			reJSon.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_FAIL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NativeMethods.NativeMxPlayGameMessageEnd(reJSon.toString());
    }
    
    /**
     * Marks the session connected, reports login success when checkNetSilent is true, and then
     * loads the cloud save once per instance; passing null makes the load use currentSaveName.
     */
    public void onSignInSucceeded() {
        m_bDisconnected = false;
        dismissSpinner();
        
		if(JniMethods.checkNetSilent() == false) return;
    	
		JSONObject reJSon = new JSONObject();
		try {
			reJSon.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGIN);
			reJSon.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NativeMethods.NativeMxPlayGameMessageEnd(reJSon.toString());
		
		if(!mAlreadyLoadedState) {
			loadFromSnapshot(null);
		}
    }

    /**
     * Sent without the network gate that the sign-in reports use.
     */
    public void onSignOut() {
    	m_bDisconnected = true;
		JSONObject reJSon = new JSONObject();
		try {
			reJSon.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_LOGOUT);
			reJSon.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NativeMethods.NativeMxPlayGameMessageEnd(reJSon.toString());
    }
    
    /**
     * The native side receives only the message text, as ret_msg with ret_code 50001.
     */
    public void onError(int errorCode, String message) {
        dismissSpinner();
        JSONObject reJSon = new JSONObject();
    	try {
            reJSon.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_ONERROR);
			reJSon.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_ERROR);
        	// message is the localized text, with the status in brackets when the caller added it.
        	reJSon.put(PLAYGAME_KEY_MESSAGE, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NativeMethods.NativeMxPlayGameMessageEnd(reJSon.toString());
    }
    
    /**
     * The first switch handles sign-in and multiplayer screens unconditionally; the snapshot codes
     * in the second switch are processed only when checkNetSilent is true. resolveSnapshotConflict
     * also calls this method directly with RESULT_OK and a constructed intent.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode) {
            case RC_SIGN_IN:
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(intent);

                try {
                    // getResult throws an ApiException when sign-in was cancelled or failed; the
                    // handler then clears the clients, reports the failure and shows the message,
                    // using the generic text when the exception has none.
                    GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                    onConnected(signInAccount);
                } catch (ApiException apiException) {
                    String message = apiException.getMessage();
                    if (message == null || message.isEmpty()) {
                        message = activity.getString(R.string.signin_other_error);
                    }
                    onDisconnected();
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setNeutralButton(android.R.string.ok, null)
                            .show();
                }
                break;
            case RC_UNUSED:
                dismissSpinner();
                // Apart from reconnect, a non-OK result from these screens is ignored;
                // RESULT_RECONNECT_REQUIRED logs the player out through MSG_GOOLOGOUT_BACK.
                if(responseCode != Activity.RESULT_OK){
                    if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    	try {
                            Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
                            handler.sendMessage(msg);
                        } catch (Exception msge) {
                        }
                    	m_bDisconnected = true;
                    }
                }
                break;
            case RC_SELECT_PLAYERS:
                dismissSpinner();

                if (responseCode == Activity.RESULT_OK) {
                    handleSelectPlayersResult(responseCode, intent);
                } else {
                	if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    	try {
                            Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
                            handler.sendMessage(msg);
                        } catch (Exception msge) {
                        }
                    	m_bDisconnected = true;
                    }
                }
                break;
            case RC_INVITATION_INBOX:
                dismissSpinner();

                if (responseCode == Activity.RESULT_OK) {
                    handleInvitationInboxResult(responseCode, intent);
                } else {
                	if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    	try {
                            Message msg = Message.obtain(handler, MSG_GOOLOGOUT_BACK);
                            handler.sendMessage(msg);
                        } catch (Exception msge) {
                        }
                    	m_bDisconnected = true;
                    }
                }
                break;
            case RC_WAITING_ROOM:
                dismissSpinner();

                // OK leaves the spinner up until the native gamestart command dismisses it in
                // startGame, or the ten-second timer in showSpinner does.
                if (responseCode == Activity.RESULT_OK) {
                	// start game!
                    waitGameStart();
                } else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                	// player indicated that they want to leave the room
                    leaveRoom();
                    onError(responseCode, activity.getString(R.string.goo_wait_out));
                } else {
                	// Only RESULT_CANCELED is handled here; any other code leaves the room as it
                	// is.
                	if (responseCode == Activity.RESULT_CANCELED) {
                		leaveRoom();
                		onError(responseCode, activity.getString(R.string.goo_user_cancel));
                    }
                }
                break;
        }
        
		if(JniMethods.checkNetSilent() == false){
            return;
        }
		switch (requestCode) {
		// responseCode is not consulted here; the extras decide whether an existing snapshot is
		// loaded or a new one is created.
		case RC_LIST_SAVED_GAMES:
			if (intent != null) {
				if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
					// Load a snapshot.
					SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
		            currentSaveName = snapshotMetadata.getUniqueName();
		            
					loadFromSnapshot(snapshotMetadata);
				} else if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
					// Create a new snapshot named with a unique string
					String unique = new BigInteger(281, new Random()).toString(13);
					// A large random number turned into text makes the new snapshot name unlikely
					// to collide; saveSnapshot(null) then opens and creates it by that name.
					currentSaveName = "snapshotTemp-" + unique;
					saveSnapshot(null);
				}
			}
			break;
		case RC_SELECT_SNAPSHOT:
			if (responseCode == Activity.RESULT_OK) {
				if(intent != null && intent.hasExtra(SNAPSHOT_METADATA)){
					SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SNAPSHOT_METADATA);
		            currentSaveName = snapshotMetadata.getUniqueName();
		            loadFromSnapshot(snapshotMetadata);
				}
			}
			break;
		case RC_SAVE_SNAPSHOT:
			if (responseCode == Activity.RESULT_OK) {
				if (intent != null && intent.hasExtra(SNAPSHOT_METADATA)) {
					// Without a conflict id the snapshot is saved directly; with one, the conflict
					// is resolved first and the result re-enters this method. RETRY_COUNT defaults
					// to the maximum when absent.
					String conflictId = intent.getStringExtra(CONFLICT_ID);
					int retryCount = intent.getIntExtra(RETRY_COUNT,
							MAX_SNAPSHOT_RESOLVE_RETRIES);
					SnapshotMetadata snapshotMetadata = intent
							.getParcelableExtra(SNAPSHOT_METADATA);
					if (conflictId == null) {
						saveSnapshot(snapshotMetadata);
					} else {
						// Load the snapshot and attempt to resolve the conflict
						resolveSnapshotConflict(requestCode, conflictId,
								retryCount, snapshotMetadata);
					}
				}
			}
			break;
		case RC_LOAD_SNAPSHOT:
			// Same dispatch as the save case, ending in loadFromSnapshot when no conflict id is
			// present.
			if (responseCode == Activity.RESULT_OK) {
				if (intent != null && intent.hasExtra(SNAPSHOT_METADATA)) {
					String conflictId = intent.getStringExtra(CONFLICT_ID);
					int retryCount = intent.getIntExtra(RETRY_COUNT,
							MAX_SNAPSHOT_RESOLVE_RETRIES);
					SnapshotMetadata snapshotMetadata = intent
							.getParcelableExtra(SNAPSHOT_METADATA);
					if (conflictId == null) {
						loadFromSnapshot(snapshotMetadata);
					} else {
						// Load the snapshot and attempt to resolve the conflict
						resolveSnapshotConflict(requestCode, conflictId,
								retryCount, snapshotMetadata);
					}
				}
			}
			break;
		}
    }

    
    // Handle the result of the "Select players UI" we launched when the user clicked the
    // "Invite friends" button. We react by creating a room with those players.
    public void handleSelectPlayersResult(int response, Intent data) {
        // onActivityResult already checks for RESULT_OK, so this guard matters only for other
        // callers.
        if (response != Activity.RESULT_OK) {
            return;
        }

        // get the invitee list
        final ArrayList<String> invitees =
            data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        
        // Both counts default to 0, and with 0 and 0 no auto-match criteria are set, so the room
        // holds only the invited players; picking one auto-match slot gives min 1, max 1 and
        // creates criteria.
        int minAutoPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
        
        Bundle autoMatchCriteria;
        if (minAutoPlayers > 0 || maxAutoPlayers > 0) {
            autoMatchCriteria =
                RoomConfig.createAutoMatchCriteria(minAutoPlayers, maxAutoPlayers, 0L);
        } else {
            autoMatchCriteria = null;
        }
        // Any room built here, for joining or quick match too, shares the same callback and
        // listener objects, so all rooms update the same fields.
        mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                .addPlayersToInvite(invitees)
                .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                .setAutoMatchCriteria(autoMatchCriteria)
                .build();
        showSpinner();
        // prevent screen from sleeping
        keepScreenOn();
        resetGameVars();
        // The outcome arrives in onRoomCreated, which hides the spinner and opens the waiting
        // room.
        mRealTimeMultiplayerClient.create(mRoomConfig);
    }
    
    // Handle the result of the invitation inbox UI, where the player can pick an invitation
    // to accept. We react by accepting the selected invitation, if any.
    public void handleInvitationInboxResult(int response, Intent data) {
        if (response != Activity.RESULT_OK) {
            return;
        }

        // Accepts the picked invitation through the same path as a popup or notification
        // invitation.
        Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

        // accept invitation
        if(inv != null) {
            acceptInviteToRoom(inv.getInvitationId());
        }
    }
	
    /**
     * The spinner shown here is hidden by onActivityResult for RC_SELECT_PLAYERS or by its own
     * timer.
     */
    public void setInvitePlayers(){
    	
		if(JniMethods.checkNetSilent() == false) return;
    	
        showSpinner();
        
        // 1 and 1 limit the picker to exactly one opponent.
        mRealTimeMultiplayerClient.getSelectOpponentsIntent(1, 1)
        .addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                activity.startActivityForResult(intent, RC_SELECT_PLAYERS);
            }
        })
        .addOnFailureListener(createFailureListener("There was a problem selecting opponents."));
    }

    /**
     * The picked invitation comes back as RC_INVITATION_INBOX and is handled by
     * handleInvitationInboxResult.
     */
    public void setSeeInvitations(){
    	
		if(JniMethods.checkNetSilent() == false) return;
    	
        showSpinner();
        
        mInvitationsClient.getInvitationInboxIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
		                activity.startActivityForResult(intent, RC_INVITATION_INBOX);
					}
				})
				.addOnFailureListener(
						createFailureListener("There was a problem getting the inbox."));
    }

    /**
     * Only informs the native side; joining happens once the native side answers googleinviteedok.
     */
    public void setAcceptPopupInvitation(){
   		JSONObject reJSon = new JSONObject();
		try {
			reJSon.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_INVITEED);
			reJSon.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NativeMethods.NativeMxPlayGameMessageEnd(reJSon.toString());
    }
    
    /**
     * Joining reports through onJoinedRoom, which opens the waiting room; mRoomId is filled later
     * by onConnectedToRoom. The room config carries VAR_GAMEID as its variant.
     */
    public void acceptInviteToRoom(String invitationId) {
        // accept the invitation
        mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                .setInvitationIdToAccept(invitationId)
                .setVariant(VAR_GAMEID)
                .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                .build();
        showSpinner();
        // prevent screen from sleeping
        keepScreenOn();
        resetGameVars();
        // Only success is logged; a failure here gets no listener.
        mRealTimeMultiplayerClient.join(mRoomConfig)
		.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				Log.d(TAG, "Room Joined Successfully!");
			}
		});
    }

    // ****************************************************************************
    //  Callback. If there is callback, you can call relating function
    // ****************************************************************************
	public void onStart() {
    }

    /**
     * Leaving the room and clearing the screen flag on stop means a backgrounded game does not
     * stay in the room.
     */
    public void onStop() {
        leaveRoom();
        stopKeepingScreenOn();
    }
    
    /**
     * Unregisters the popup callback while the activity is not in front; onResume signs in
     * silently again, which reaches onConnected.
     */
    public void onPause() {
        if (mInvitationsClient != null) {
            mInvitationsClient.unregisterInvitationCallback(mInvitationCallback);
        }
    }

    /**
     * Runs a silent sign-in each time the activity resumes.
     */
    public void onResume() {
        signInSilently();
    }
    
    /**
     * Keeps the dialog in mAlertDialog; its OK button only closes it.
     */
    public void showWarning(String title, String message) {
        AlertDialog.Builder alertDialogLocBuilder = new AlertDialog.Builder(activity);
        alertDialogLocBuilder.setTitle(title)
                .setMessage(message);
        alertDialogLocBuilder.setCancelable(false).setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                    int id) {
                }
            }
        );

        mAlertDialog = alertDialogLocBuilder.create();
        mAlertDialog.show();
    }
    
    public void resetGameVars() {
    }

    
    /**
     * Auto-matches exactly one opponent under VAR_GAMEID; creation continues in onRoomCreated and
     * then the waiting room.
     */
    public void startQuickGame() {
        // quick-start a game with 1 randomly selected opponent
        final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS,
                MAX_OPPONENTS, 0);
        mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                .setVariant(VAR_GAMEID)
                .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                .setAutoMatchCriteria(autoMatchCriteria)
                .build();
        showSpinner();
        // prevent screen from sleeping
        keepScreenOn();
        resetGameVars();
        mRealTimeMultiplayerClient.create(mRoomConfig);
    }
    
    /**
     * Only id 0 starts a quick game; any other value does nothing.
     */
    public void setQuickGame(int id){
    	if(id == 0){
    		startQuickGame();
    	}
    }

    /**
     * Does nothing when the multiplayer client is null.
     */
    public void showWaitingRoom(Room room) {
        if(mRealTimeMultiplayerClient != null){
            // 2 is the minimum participant count for the waiting room UI to consider the game
            // ready, meaning this player plus one opponent.
            mRealTimeMultiplayerClient.getWaitingRoomIntent(room, 2)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // show waiting room UI
                            activity.startActivityForResult(intent, RC_WAITING_ROOM);
                        }
                    })
                    .addOnFailureListener(createFailureListener("There was a problem getting the waiting room!"));
        }
    }
    
    /**
     * The spinner covers the gap between the waiting room finishing and the native side sending
     * gamestart.
     */
    public void waitGameStart(){
    	showSpinner();
    }
    
    public void startGame(){
    	dismissSpinner();
    }

    /**
     * The spinner and screen flag are reset before the network gate so the UI recovers even
     * offline; the room fields are cleared only when leave() completes or onDisconnectedFromRoom
     * fires, so an offline call leaves them set.
     */
    public void leaveRoom() {
        dismissSpinner();
        stopKeepingScreenOn();
		if(JniMethods.checkNetSilent() == false) return;
        try {
            if (mRoomId != null && mRealTimeMultiplayerClient != null) {
                mRealTimeMultiplayerClient.leave(mRoomConfig, mRoomId)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                mRoomId = null;
                                mRoomConfig = null;
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /*
     * COMMUNICATIONS SECTION. Methods that implement the game's network
     * protocol.
     */

    // Called when we receive a real-time message from the network.
    // The message text is forwarded unchanged to the native side.
    
    OnRealTimeMessageReceivedListener mOnRealTimeMessageReceivedListener =
            new OnRealTimeMessageReceivedListener() {
                @Override
                public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
                    // Bytes are decoded with the platform default charset, matching getBytes() in
                    // the send methods.
                    byte[] buf = realTimeMessage.getMessageData();
                    String sender = realTimeMessage.getSenderParticipantId();
                    String responseString = new String(buf);
    				// Messages arriving after the room was cleared are dropped rather than
    				// forwarded.
    				if (mRoomId == null) {
						return;
					}
    				
    				JSONObject reJSon = new JSONObject();
            		try {
            			reJSon.put(PLAYGAME_KEY_COMMAND, PLAYGAME_VALUE_COMMAND_GOO_ONMESSAGE);
            			reJSon.put(PLAYGAME_KEY_RETURN, PLAYGAME_VALUE_RETURN_SUCCESS);
            			reJSon.put(PLAYGAME_KEY_MESSAGE, responseString);
            		} catch (JSONException e) {
            			e.printStackTrace();
            		}
            		NativeMethods.NativeMxPlayGameMessageEnd(reJSon.toString());
                }
            };
    
    /**
     * bspeed true sends unreliable messages, false sends reliable ones; both need a room id and a
     * client, and otherwise the call silently does nothing.
     */
    public void broadcastMessage(final String message, final boolean bspeed) {
        if (mRoomId == null) {
            return;
        }
        if (mRealTimeMultiplayerClient == null) {
            return;
        }
    	// Encoded once and reused for every recipient.
    	byte[] bytes = message.getBytes();
        // Send to every other participant.
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId)) {
                continue;
            }
            // Only participants in STATUS_JOINED receive anything, and this device's own entry is
            // skipped above, so a two-player room sends exactly one copy.
            if (p.getStatus() != Participant.STATUS_JOINED) {
                continue;
            }
            if(bspeed){
            	mRealTimeMultiplayerClient.sendUnreliableMessage(bytes, mRoomId, p.getParticipantId());
            } else {
            	mRealTimeMultiplayerClient.sendReliableMessage(bytes, mRoomId, p.getParticipantId(), 
            			new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
                            @Override
                            public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                            } })
                            .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                @Override
                                public void onSuccess(Integer tokenId) {
                                } }
                    );
            }
        }
    }
    
    /**
     * Same filters as broadcastMessage plus a match on recId, so with unique participant ids at
     * most one message is sent; an unknown or empty recId sends none.
     */
    public void sendToMessage(final String recId, final String message, final boolean bspeed)
    {
        if (mRoomId == null) {
            return;
        }
        if (mRealTimeMultiplayerClient == null) {
            return;
        }
    	byte[] bytes = message.getBytes();
        // Send only to the given participant.
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId)) {
                continue;
            }
            if (p.getStatus() != Participant.STATUS_JOINED) {
                continue;
            }
            if(!p.getParticipantId().equals(recId)) continue;
            
            
            if(bspeed){
            	mRealTimeMultiplayerClient.sendUnreliableMessage(bytes, mRoomId, p.getParticipantId());
            } else {
            	mRealTimeMultiplayerClient.sendReliableMessage(bytes, mRoomId, p.getParticipantId(), 
            			new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
                            @Override
                            public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                            } })
                            .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                @Override
                                public void onSuccess(Integer tokenId) {
                                } }
                    );
            }
        }
    }

    /**
     * Safe to call repeatedly: dismissing an already closed dialog has no further effect.
     */
    public void dismissSpinner() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * Each call replaces any open spinner and schedules a dismiss of this particular dialog ten
     * seconds later, so a stuck flow cannot leave the UI blocked; the captured reference keeps the
     * timer from closing a newer spinner.
     */
    public void showSpinner() {
        dismissSpinner();
        mProgressDialog = ProgressDialog.show(activity, "", "Please Wait", false);
        final ProgressDialog spinner = mProgressDialog;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                spinner.dismiss();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 10000);
    }

    /**
     * Set when entering a room and cleared by leaveRoom and onStop.
     */
    public void keepScreenOn() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void stopKeepingScreenOn() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The new data is kept locally even when disconnected; the upload happens only while signed in
     * and uses currentSaveName, since null metadata is passed.
     */
    public void changeSaveData(String data){
    	m_saveData.setData(data);
    	b_cloudReset = NativeMethods.NativeGetCloudReset();
    	
    	if(m_bDisconnected) {
    		return;
    	}
    	saveSnapshot(null);
    }
    /**
     * Serialises the whole m_saveData with Gson and sends it as a checksavedata entry, so the
     * native side sees exactly what was loaded.
     */
    public void checkSaveData(){
    	JSONObject json = new JSONObject();
    	try {
    		String value = new Gson().toJson(m_saveData);
    		json.put(PLAYGAME_SETDATA_COMMAND, PLAYGAME_SETDATA_COMMAND_VALUE_CHECKSAVEDATA);
    		json.put(PLAYGAME_KEY_DATA, value);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	setData(json.toString());
    }

    /**
     * Chains on SnapshotCoordinator.waitForClosed for the name and then opens the snapshot, by
     * metadata when it has a unique name, otherwise by currentSaveName with creation allowed. Each
     * step shows its own error dialog, and the failure still propagates to the returned task.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(final SnapshotMetadata snapshotMetadata) {
        final boolean useMetadata = snapshotMetadata != null && snapshotMetadata.getUniqueName() != null;
        if (useMetadata) {
            Log.i(TAG, "Opening snapshot using metadata: " + snapshotMetadata);
        } else {
            Log.i(TAG,"Opening snapshot using currentSaveName: " + currentSaveName);
        }
        // The name is fixed before the asynchronous wait, so a later change to currentSaveName
        // does not affect this open.
        final String filename = useMetadata ? snapshotMetadata.getUniqueName() : currentSaveName;
        return SnapshotCoordinator.getInstance().waitForClosed(filename).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(e, "There was a problem waiting for the file to close!");
            }
        }).continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
            @Override
            public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) throws Exception {
                SnapshotCoordinator coordinator = SnapshotCoordinator.getInstance();
                Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =
                        useMetadata
                                ? coordinator.open(mSnapshotsClient, snapshotMetadata)
                                : coordinator.open(mSnapshotsClient, filename, true);
                return openTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        handleException(e, useMetadata ? activity.getString(R.string.error_opening_metadata)
                                : activity.getString(R.string.error_opening_filename));
                    }
                });
            }
        });
    }

    // Loads the save game data from the network.
    void loadFromSnapshot(final SnapshotMetadata snapshotMetadata) {
        // Three gates: a cached account, the checkNetSilent check and a reported sign-in; any
        // failing gate skips the load without telling the native side.
        if (!isSignedIn()){
            return;
        }
		if(JniMethods.checkNetSilent() == false) return;
        if(m_bDisconnected) {
    		return;
    	}
    	waitForClosedAndOpen(snapshotMetadata).addOnSuccessListener(
                new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                    // Starts the retry count at 0; a conflict yields null here, and
                    // processSnapshotOpenResult then resolves it and reads the data itself for
                    // RC_LOAD_SNAPSHOT.
                    Snapshot snapshot = processOpenDataOrConflict(RC_LOAD_SNAPSHOT, result, 0);
                    if (snapshot != null) {
                        // Load our buffer
                        try {
                            m_saveData.setData(new String(snapshot.getSnapshotContents().readFully()));
                            mAlreadyLoadedState = true;
                            checkSaveData();
                        } catch (IOException e) {
                            handleException(e, "There was a problem reading the snapshot!");
                        }
                        // A load never changes the snapshot, so it is closed with discard rather
                        // than committed.
                        SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        handleException(e, "There was a problem discarding the snapshot!");
                                    }
                                });
                    }
                }
            });
    }
    
    /**
     * Returns the snapshot when there is no conflict; otherwise it starts asynchronous resolution
     * with retryCount + 1 and returns null, so the caller must stop and leave the follow-up to
     * processSnapshotOpenResult.
     */
    Snapshot processOpenDataOrConflict(int requestCode, SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
        if (!result.isConflict()) {
            return result.getData();
        }
        processSnapshotOpenResult(requestCode, result, retryCount + 1);
        return null;
    }

    /**
     * With no conflict, the mode given by requestCode is carried out here (read and discard for
     * RC_LOAD_SNAPSHOT, write for RC_SAVE_SNAPSHOT) and an already completed task with the
     * snapshot is returned. With a conflict, one version is resolved and the result is processed
     * again recursively.
     */
    Task<Snapshot> processSnapshotOpenResult(final int requestCode, SnapshotsClient.DataOrConflict<Snapshot> result, final int retryCount) {
        if (!result.isConflict()) {
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
            source.setResult(result.getData());
            if (requestCode == RC_LOAD_SNAPSHOT) {
                try {
                    m_saveData.setData(new String(result.getData().getSnapshotContents().readFully()));
                    mAlreadyLoadedState = true;
                    checkSaveData();
                } catch (IOException e) {
                    handleException(e, "There was a problem reading the snapshot!");
                }
                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, result.getData());
            } else if (requestCode == RC_SAVE_SNAPSHOT) {
                writeSnapshot(result.getData()).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                        if (!task.isSuccessful()) {
                            handleException(task.getException(), activity.getString(R.string.write_snapshot_error));
                        }
                    }
                });
            }
            return source.getTask();
        }
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshotData = conflict.getConflictingSnapshot();
        // Keep the most recently modified version
        Snapshot resolvedSnapshot = snapshot;
        // Keeps whichever copy was modified later; with timestamps 1000 for the snapshot and 2000
        // for the conflicting one, the conflicting copy is kept, and on a tie the original
        // snapshot is kept.
        if (snapshot.getMetadata().getLastModifiedTimestamp() <
            conflictSnapshotData.getMetadata().getLastModifiedTimestamp()) {
            resolvedSnapshot = conflictSnapshotData;
        }
        // A fresh client is obtained from the last signed-in account instead of mSnapshotsClient.
        SnapshotsClient client = Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        return SnapshotCoordinator.getInstance().resolveConflict(client,
                conflict.getConflictId(), resolvedSnapshot)
                .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                            @Override
                            public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                                // Each resolution leads to another pass with a higher count; once
                                // it reaches the limit the task fails instead of looping.
                                if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                                    return processSnapshotOpenResult(requestCode, result, retryCount + 1);
                                } else {
                                    throw new Exception("Could not resolve snapshot conflicts");
                                }
                            }
                        }
                );
    }
    
    /**
     * Reached from onActivityResult when an intent carries a conflict id: the snapshot is
     * reopened, its data is used to resolve that conflict, and a resulting snapshot is fed back
     * into onActivityResult with only its metadata, so the plain load or save branch runs.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveSnapshotConflict(
            final int requestCode, final String conflictId, final int retryCount,
            final SnapshotMetadata snapshotMetadata) {
        return waitForClosedAndOpen(snapshotMetadata).continueWithTask(
                new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                        Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveFuture =
                                SnapshotCoordinator.getInstance().resolveConflict(
                                        mSnapshotsClient, conflictId, result.getData())
                                        .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                                            @Override
                                            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                                if (!task.isSuccessful()) {
                                                    handleException(task.getException(), "There was a problem opening a file for resolving the conflict!");
                                                } else {
                                                    // Passing the current retryCount lets a new conflict
                                                    // continue the same count rather than restart at 0.
                                                    Snapshot snapshot = processOpenDataOrConflict(requestCode, task.getResult(), retryCount);
                                                    if (snapshot != null) {
                                                        Intent intent = new Intent("");
                                                        // freeze() gives an immutable copy of the metadata
                                                        // that can be put in the intent.
                                                        intent.putExtra(SNAPSHOT_METADATA, snapshot.getMetadata().freeze());
                                                        onActivityResult(requestCode, Activity.RESULT_OK, intent);
                                                    }
                                                }
                                            }
                                        });
                        return resolveFuture;
                    }
                });
    }

    // Writes the current save data to the cloud snapshot.
    void saveSnapshot(final SnapshotMetadata snapshotMetadata) {
        // Same three gates as loadFromSnapshot; with any gate failing, changes stay only in
        // m_saveData.
        if (!isSignedIn()){
            return;
        }
		if(JniMethods.checkNetSilent() == false) return;
        if(m_bDisconnected) {
    		return;
    	}
    	waitForClosedAndOpen(snapshotMetadata).addOnCompleteListener(
                new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        // task.getResult throws if opening failed; that exception is caught and
                        // dropped here because waitForClosedAndOpen already showed a dialog.
                        if (task != null) {
                            try {
                                SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                                if (result != null) {
                                    // A conflict gives null and returns; resolution then writes
                                    // the data itself for RC_SAVE_SNAPSHOT.
                                    Snapshot snapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT, result, 0);
                                    if(snapshot == null) { return; }
                                    // Write out our snapshot.
                                    writeSnapshot(snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                            @Override
                                            public void onComplete(@NonNull Task<SnapshotMetadata> task) {
                                                if (!task.isSuccessful()) {
                                                    handleException(task.getException(), activity.getString(R.string.write_snapshot_error));
                                                }
                                            }
                                        });
                                }
                            } catch (Exception e) {}
                        }
                    }
                });
    }

    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {
        // The full m_saveData bytes replace the snapshot contents; nothing is merged with what was
        // stored.
        snapshot.getSnapshotContents().writeBytes(m_saveData.toBytes());
        // The description records the local time of the write.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                .build();
        // commitAndClose both stores the change and closes the snapshot, which the next
        // waitForClosedAndOpen on the same name waits for.
        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
    }

    public void showErrorMessage(int statusCode, String message) {
    }
}
