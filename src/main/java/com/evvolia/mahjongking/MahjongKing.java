/*
 * Hosts the cocos2d-x game: it loads the native library, fills the static references that other
 * classes reach it through, and in onCreate creates the ad units, helper managers and a screen
 * wake lock. Lifecycle callbacks forward to the shared ad wrapper and the multiplayer listener,
 * and the wake lock is released on pause and taken again on resume. On resume, sound comes back at
 * once unless the lock screen restricts input, in which case a receiver waits for the user-present
 * broadcast first. A web view can be shown, pointed at a URL and removed from any thread, as each
 * step runs its body on the UI thread.
 */
package com.evvolia.mahjongking;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evvolia.util.CrossManager;
import com.evvolia.util.GdprManager;
import com.evvolia.util.JniMethods;
import com.evvolia.util.MoreManager;
import com.evvolia.util.NativeMethods;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MahjongKing extends Cocos2dxActivity{
	private static final String TAG = "MahjongKing";
	public static MahjongKing activity;
	public static final boolean DEBUG_ON =  false;
	public boolean bKor = false;

	//webview 관련
	private WebView m_webView;
	private LinearLayout m_webLayout;

	/**
	 * True while resuming sound waits for the lock screen to be dismissed; onResume sets it and
	 * unlockdone clears it.
	 */
	public boolean bPauseContinue;
	public static final int RESULT_SUCCESS  = 1;
	public static final int RESULT_FAIL     = 0;
	static{
		 try {
			System.loadLibrary("MyGame");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static Handler handler;
	public PowerManager pm;
	/**
	 * Created in onCreate without reference counting, so a single release in onPause or onDestroy
	 * drops it however many times acquire ran.
	 */
	public PowerManager.WakeLock lock=null;

	public CrossManager crossManager;
	public MoreManager moreManager;
	public GdprManager gdprManager;
	public static Activity actInstance;
	public boolean bfirst = true;
	
	public MxPlayGameMultiListener mxPlayGameMultiListener;
	
	@Override
	public void onStart() {
		super.onStart();
		mxPlayGameMultiListener.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mxPlayGameMultiListener.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState); 
	}
	
    @Override
    protected void onPause() {
    	JniMethods.mxAdmob.pause();
        super.onPause();
        mxPlayGameMultiListener.onPause();
        // The screen wake lock is held only while the activity is resumed; onResume acquires it
        // again.
        if (lock != null) 
			lock.release();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        JniMethods.mxAdmob.resume();
		lock.acquire();
	
        mxPlayGameMultiListener.onResume();
		if(bfirst){
			bfirst = false;
		}
		// While the lock screen restricts input, sound is held back and unlockdone resumes it
		// after ACTION_USER_PRESENT; otherwise sound resumes immediately.
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if( myKM.inKeyguardRestrictedInputMode()) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			registerReceiver(unlockdone, filter); // 잠금화면이 끝나는 시점을 받기 위하여
			bPauseContinue = true;
		}else{
			bPauseContinue = false;
			NativeMethods.NativeSetSoundResume();
		}
		JniMethods.refresh_plusBtn();
		if(getCurrentFocus() != Cocos2dxGLSurfaceView.getInstance())	// 포커스를 GL 뷰로 되돌린다
			Cocos2dxGLSurfaceView.getInstance().requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The power key pauses the native game and is consumed, so default handling is skipped.
        if(keyCode == KeyEvent.KEYCODE_POWER){
            NativeMethods.NativeSetPause();
            return true;
        }                   
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
    	// Only the instance that owns the static references tears down the shared ad object, so a
    	// duplicate finished in onCreate leaves it alone.
    	if (JniMethods.mxAdmob != null && activity == this)
    		JniMethods.mxAdmob.destroy();
        if (lock != null)
			lock.release();
        // unregisterReceiver throws when the receiver is not registered, which is the case unless
        // onResume registered it and no unlock has arrived since; the exception is ignored.
        try {
        	unregisterReceiver(unlockdone);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The chooser asks for RGB 565 color, no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // MahjongKing should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A second launch into an existing task finishes here before any static reference is
        // assigned, so the first instance keeps activity, JniMethods.activity and the ads.
        if (!isTaskRoot()) {
        	finish();
        	return;
        }

        activity = this;
        JniMethods.activity = activity;
        
        JniMethods.init_admob();
        JniMethods.initFirebase();
        // bKor is true only for the country code kr, compared without regard to case.
        bKor = JniMethods.getCountry().equalsIgnoreCase("kr");
        bPauseContinue = false;
        actInstance = this;
        handler   = new Handler();
        
        mxPlayGameMultiListener = new MxPlayGameMultiListener(this);

        // webview layout
        this.m_webLayout = new LinearLayout(this); 
        // A full-screen LinearLayout laid over the game view holds any web view that
        // displayWebView creates later.
        actInstance.addContentView(this.m_webLayout , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));		
		
		pm  = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on at full brightness while held.
		lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "global");		
		lock.setReferenceCounted(false);
		lock.acquire();
		
		JniMethods.createAd();
		JniMethods.createMidAd();
		JniMethods.createFullAD();
		
		AudioManager audio;
		int ringer_mode;

		audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		ringer_mode = audio.getRingerMode ();
		// Only the normal ringer mode leaves sound on; silent and vibrate modes both start muted.
		if(ringer_mode == AudioManager.RINGER_MODE_NORMAL)
			JniMethods.bMute = false;
		else
			JniMethods.bMute = true;
		
		gdprManager = new GdprManager();
		gdprManager.init(this);
		crossManager = new CrossManager();
		// Failures in cross-promotion setup are swallowed so they cannot stop onCreate.
		try {
			crossManager.init(this, "AOS_PACKAGE", "webp", "480", 1);
		}
		catch(Exception ppe){
		}
		// MoreManager is built on the GL thread and only when a GL surface exists; its setup
		// failures are swallowed, and it takes the country CrossManager reports.
		if (this.getGLSurfaceView() != null) {
			this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					moreManager = new MoreManager();
					try{
						moreManager.init(activity, "AOS_PACKAGE", "webp", 1, CrossManager.cross_getCountry());
					}
					catch(Exception ppe){
					}
				}
			});
		}
    }
    
    /**
     * Takes a SHA-1 digest of each signing certificate, Base64-encodes and logs it; with several
     * signatures the last is returned, and an empty string comes back if the package or algorithm
     * is not found. Base64.DEFAULT ends the text with a newline.
     */
    public static String getKeyHash(final Context context) {
        PackageInfo packageInfo;
        String key = "";
        try {
        	packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("MY KEY HASH:", key);  
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("ERROR", "NO NAME");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e("ERROR", "NO ALGO");
        }
        return key;
    }
    

    
	/**
	 * Static bridge that hands a JSON message to the current activity's multiplayer listener and
	 * returns its reply; it needs onCreate to have set activity.
	 */
	public static String mxPlayGameMessage(String str_json){
		return activity.mxPlayGameMultiListener.mxPlayGameMessage(str_json);
	}


	protected static void openTapjoy(){
	}

	protected static void engagementTapjoy(){
	}

	protected static int checkTapjoy(){
		return 0;
	}

	/**
	 * Resumes sound once the lock screen is dismissed; it ignores other actions and unregisters
	 * itself, so it fires once per registration made in onResume.
	 */
	BroadcastReceiver unlockdone=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			if( !action.equals(Intent.ACTION_USER_PRESENT))
				return;
			
			if( bPauseContinue ){
				unregisterReceiver(unlockdone);
				bPauseContinue = false;
				NativeMethods.NativeSetSoundResume();
			}
		}
	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		mxPlayGameMultiListener.onActivityResult(requestCode, resultCode, data);
		JniMethods.onActivityResult(requestCode, resultCode, data);
	}

    public static Object getJavaActivity() {
        return actInstance;
    }

	// for webview
    public void displayWebView(final int x, final int y, final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	m_webView = new WebView(actInstance);
            	m_webLayout.addView(m_webView);
            	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
        		
            	params.leftMargin 	= x;
            	params.topMargin 	= y;
            	params.width 		= width;
            	params.height 		= height;
        		
        		m_webView.setLayoutParams (params);
        		// Color 0 is fully transparent, so transparent parts of the page let the game show
        		// through.
        		m_webView.setBackgroundColor(0);
        		m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        		m_webView.getSettings().setAppCacheEnabled(false);
        		// Returning false keeps link navigation inside this WebView instead of handing it
        		// to another app.
        		m_webView.setWebViewClient(new WebViewClient() {
        		    @Override
        		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		        return false;
        		    }
        		});    	
            }
        });
    }
    
    public void updateURL (final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	m_webView.loadUrl(url);
            }
        });
    }
    
    
    /**
     * Detaches and destroys the current web view; m_webView still refers to the destroyed instance
     * until displayWebView replaces it.
     */
    public void removeWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	m_webLayout.removeView(m_webView);
            	m_webView.destroy();
            }
        });
    }
}
