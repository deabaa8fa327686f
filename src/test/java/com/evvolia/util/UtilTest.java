/*
 * Exercises the Util singleton under Robolectric: app-private files by name or by full path,
 * decimal digit splitting, int/byte packing, dp-to-pixel conversion, size formatting, free-space
 * checks against shadowed StatFs figures, device identifiers from shadowed system services, asset
 * bitmaps and toasts. Each check feeds fixed inputs and compares against values traced by hand.
 */
package com.evvolia.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	final Application app = RuntimeEnvironment.getApplication();
	final Util u = Util.getInstance();

	@Test
	public void files() {
		byte[] d = {1, 2, 3, 4, 5};
		assertFalse(u.existFile(app, "f"));
		assertNull(u.loadFile(app, "f"));
		assertNull(u.loadFile(app, "f", 8));
		u.saveFile(app, "f", d);
		assertTrue(u.existFile(app, "f"));
		assertArrayEquals(d, u.loadFile(app, "f"));
		// With a length the result has exactly that size: the 5-byte file read as 8 is padded with
		// three zeros, read as 3 is cut to its first bytes.
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 0, 0, 0}, u.loadFile(app, "f", 8));
		assertArrayEquals(new byte[] {1, 2, 3}, u.loadFile(app, "f", 3));
		// Saving again replaces the file rather than appending to it.
		u.saveFile(app, "f", new byte[] {9});
		assertArrayEquals(new byte[] {9}, u.loadFile(app, "f"));
		assertTrue(u.removeFile(app, "f"));
		assertFalse(u.existFile(app, "f"));
		assertFalse(u.removeFile(app, "f"));
		u.saveFile(app, "g", d);
		// getFileStreamPath gives where saveFile put g, so the full-path overloads are checked on
		// the same file.
		String p = app.getFileStreamPath("g").getPath();
		assertTrue(u.existFile(p));
		assertTrue(u.removeFile(p));
		assertFalse(u.existFile(p));
		assertFalse(u.removeFile(p));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void numbers() {
		// get_int(value, n) gives the n lowest decimal digits, most significant first: 1234 with 6
		// is padded with leading zeros, and 98765 with 3 keeps only 7, 6, 5.
		assertArrayEquals(new int[] {0, 0, 1, 2, 3, 4}, u.get_int(1234, 6));
		assertArrayEquals(new int[] {7, 6, 5}, u.get_int(98765, 3));
		int[] v = {1, -2, 0x12345678};
		byte[] b = u.int2byte(v);
		// Each int takes four bytes, least significant first, so the third value 0x12345678 sits
		// at bytes 8 to 11 as 78 56 34 12.
		assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, java.util.Arrays.copyOfRange(b, 8, 12));
		// With 0 and 0 all three values decode back; with 4 and 4 only the int at byte 4, which is
		// -2.
		assertArrayEquals(v, u.byte2int(b, 0, 0));
		assertArrayEquals(new int[] {-2}, u.byte2int(b, 4, 4));
		// xhdpi gives density 2, so 10 dp becomes 20 px.
		assertEquals(20f, u.get_px(app, 10), 0.01f);
		// 1023 bytes stay a grouped plain count; 1024 and 1 << 20 become 1KiB and 1MiB, and
		// 1234567 MiB is not raised to a larger unit.
		assertEquals("1,023", Util.MemoryStatus.formatSize(1023));
		assertEquals("1KiB", Util.MemoryStatus.formatSize(1024));
		assertEquals("1MiB", Util.MemoryStatus.formatSize(1 << 20));
		assertEquals("1,234,567MiB", Util.MemoryStatus.formatSize(1234567L << 20));
	}

	@Test
	public void sizeChecks() {
		// Ten available blocks of ShadowStatFs's 4096-byte block give 40960 bytes, and only sizes
		// strictly below that pass.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
		assertTrue(u.checkInternalAvailableSize(40959));
		assertFalse(u.checkInternalAvailableSize(40960));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 5, 5);
		// Five blocks give 20480 bytes, with the same strict bound.
		assertTrue(u.checkExternalAvailableSize(20479));
		assertFalse(u.checkExternalAvailableSize(20480));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted external storage fails even for a size of 0.
		assertFalse(u.checkExternalAvailableSize(0));
	}

	@Test
	public void device() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", Util.getSerialNo(app));
		WifiInfo w = ShadowWifiInfo.newInstance();
		shadowOf(w).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(w);
		assertEquals("0a:1b:2c:3d:4e:5f", Util.getMacAddress(app));
		// With no number set, an empty string is expected rather than null.
		assertEquals("", Util.getPhoneNumber(app));
		assertEquals(512, u.loadBitmap(app, "images/android-logo-mask.png").getWidth());
		assertNull(u.loadBitmap(app, "none.png"));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// ShowToast runs on a worker thread; the main looper is idled after the thread ends, so
		// work posted there has run before the toast is read.
		Thread t = new Thread(() -> u.ShowToast(a, "hi"));
		t.start();
		t.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		u.ShowToast(a, "long", Toast.LENGTH_LONG);
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertNotNull(u.getRandom());
	}
}
