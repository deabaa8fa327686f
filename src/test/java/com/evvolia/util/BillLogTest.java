/*
 * Tests BillLog.sendLog by catching its TCP packet on a local ServerSocket and checking a 40-byte
 * layout: a 4-byte header, a length field of 32, and a masked body of fixed-width user, game and
 * code strings followed by an int. Strings are cut to their field width and null strings are sent
 * as NULL. The header is MX followed by the platform letter for the named platforms, or by the
 * number, as in MX7 and MX12. The overload without host and port is expected on port 34599 once
 * billlog.host points at the local address.
 */
package com.evvolia.util;

import static org.junit.Assert.*;

import android.app.Activity;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillLogTest {
	final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	static ServerSocket listen(int port) throws Exception {
		ServerSocket s = new ServerSocket();
		// Address reuse lets the fixed port 34599 be bound again soon after a previous run, and
		// the timeout makes a missing connection fail the test instead of hanging it.
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress("127.0.0.1", port));
		s.setSoTimeout(5000);
		return s;
	}

	static byte[] recv(ServerSocket s) throws Exception {
		try (Socket c = s.accept()) {
			c.setSoTimeout(5000);
			byte[] p = new byte[40];
			new DataInputStream(c.getInputStream()).readFully(p);
			// The sender must close after exactly 40 bytes, so any extra byte fails the check.
			assertEquals(-1, c.getInputStream().read());
			ByteBuffer b = ByteBuffer.wrap(p);
			assertEquals(32, b.getInt(4));
			// Only bytes 8 to 39 are XORed with 0x6D, so the header and the length field stay as
			// sent.
			for (int i = 8; i < 40; i++) p[i] ^= 0x6D;
			return p;
		}
	}

	static String str(byte[] p, int at, int n) {
		// Offsets count from the body at byte 8, so an offset of -8 reads the header; NUL padding
		// is dropped.
		return new String(p, 8 + at, n).replace("\0", "");
	}

	@Test
	public void sendsPacketToGivenServer() throws Exception {
		try (ServerSocket s = listen(0)) {
			BillLog.sendLog(act, "127.0.0.1", s.getLocalPort(), "user01", "12", "CODE9", 0x12345678, BillLog.SKT, false);
			byte[] p = recv(s);
			assertEquals("MXS", str(p, -8, 4));
			assertEquals("user01", str(p, 0, 12));
			assertEquals("12", str(p, 12, 4));
			assertEquals("CODE9", str(p, 16, 12));
			// getInt reads the absolute offset 36, the last four bytes of the body.
			assertEquals(0x12345678, ByteBuffer.wrap(p).getInt(36));
		}
	}

	@Test
	public void defaultServerTestPortCutsAndNulls() throws Exception {
		System.setProperty("billlog.host", "127.0.0.1");
		try (ServerSocket s = listen(34599)) {
			// 36 characters are cut to 12, six digits to 4, and 24 characters to 12; the negative
			// int comes through unchanged.
			BillLog.sendLog(act, "abcdefghijkl".repeat(3), "123456", "0123456789AB".repeat(2), -2, BillLog.GOOGLE, true);
			byte[] p = recv(s);
			assertEquals("MXG", str(p, -8, 4));
			assertEquals("abcdefghijkl", str(p, 0, 12));
			assertEquals("1234", str(p, 12, 4));
			assertEquals("0123456789AB", str(p, 16, 12));
			assertEquals(-2, ByteBuffer.wrap(p).getInt(36));
			// Null user, game and code each arrive as NULL, and platform 7 gives the header MX7.
			BillLog.sendLog(act, null, null, null, 0, 7, true);
			p = recv(s);
			assertEquals("MX7", str(p, -8, 4));
			assertEquals("NULL", str(p, 0, 12));
			assertEquals("NULL", str(p, 12, 4));
			assertEquals("NULL", str(p, 16, 12));
		} finally {
			System.clearProperty("billlog.host");
		}
	}

	@Test
	public void platformHeaders() throws Exception {
		try (ServerSocket s = listen(0)) {
			int[] ids = {BillLog.KT, BillLog.LGU, BillLog.EXTRA, 12};
			String[] h = {"MXK", "MXL", "MX6", "MX12"};
			for (int i = 0; i < ids.length; i++) {
				BillLog.sendLog(act, "127.0.0.1", s.getLocalPort(), "u", "g", "c", 1, ids[i], false);
				assertEquals(h[i], str(recv(s), -8, 4));
			}
		}
	}
}
