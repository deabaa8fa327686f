// Stand-in for libMyGame, the game's C++ half on cocos2d-x, which is not rebuilt here: a Robolectric shadow of
// NativeMethods that prints each call it receives and keeps the messages (or the names of the calls without one).
package org.cocos2dx.cpp;

import com.evvolia.util.NativeMethods;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NativeMethods.class)
public class ShadowNativeMethods {
	public static final List<String> messages = new ArrayList<>();

	@Implementation
	protected static void NativeSetSoundResume() {
		receive("NativeSetSoundResume", "NativeSetSoundResume");
	}

	@Implementation
	protected static void NativeSetPause() {
		receive("NativeSetPause", "NativeSetPause");
	}

	@Implementation
	protected static void NativeMxPlayGameMessageEnd(String message) {
		receive("NativeMxPlayGameMessageEnd " + message, message);
	}

	@Implementation
	protected static boolean NativeGetCloudReset() {
		receive("NativeGetCloudReset -> false", "NativeGetCloudReset");
		return false;
	}

	private static void receive(String call, String message) {
		System.out.println(call);
		messages.add(message);
	}

	@Resetter
	public static void reset() {
		messages.clear();
	}
}
