package com.evvolia.util;

// JNI entry points of libMyGame, the game's C++ half, which MahjongKing loads
public class NativeMethods {
	public static native void NativeSetSoundResume();

	public static native void NativeSetPause();

	public static native void NativeMxPlayGameMessageEnd(String message);

	public static native boolean NativeGetCloudReset();
}
