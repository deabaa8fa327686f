// Stand-in for the device and libMyGame's side of the start: runs MahjongKing in Robolectric as Android would, then
// hands each JSON command read from standard input (one a line) to MahjongKing.mxPlayGameMessage. Each screen that
// the app starts for a result is answered with RESULT_OK, the sign-in screen with the account -Daccount names.
// ShadowNativeMethods prints what comes back to the native side.
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvolia.mahjongking.MahjongKing;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NativeGame {
	@Test
	public void run() throws Exception {
		ShadowActivity app = shadowOf(Robolectric.buildActivity(MahjongKing.class).setup().get());
		String account = System.getProperty("account", "player");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String answer = MahjongKing.mxPlayGameMessage(line);
			if (!answer.equals("{}"))
				System.out.println("mxPlayGameMessage " + answer);
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowActivity.IntentForResult screen; (screen = app.getNextStartedActivityForResult()) != null; ) {
				app.receiveResult(screen.intent, Activity.RESULT_OK, new Intent(screen.intent).putExtra("authAccount", account));
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
}
