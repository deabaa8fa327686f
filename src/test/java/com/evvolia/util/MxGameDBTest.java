/*
 * Checks MxGameDB as a persistent key-value store: updateData also adds a missing key ("b"),
 * removeData drops one, and a value written before close is read back through a new instance.
 */
package com.evvolia.util;

import static org.junit.Assert.*;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxGameDBTest {
	@Test
	public void storesUpdatesAndRemoves() {
		MxGameDB db = new MxGameDB(RuntimeEnvironment.getApplication());
		assertNull(db.getData("a"));
		db.insertData("a", "1");
		db.updateData("a", "2");
		db.updateData("b", "3");
		assertEquals("2", db.getData("a"));
		assertEquals("3", db.getData("b"));
		db.removeData("a");
		assertNull(db.getData("a"));
		db.insertData("c", "4");
		// Keys b and c are stored at this point, yet the cursor must hold one row, so queryOrder
		// does not return every stored pair.
		try (Cursor c = db.queryOrder()) {
			assertEquals(1, c.getCount());
		}
		db.close();
		assertEquals("4", new MxGameDB(RuntimeEnvironment.getApplication()).getData("c"));
	}
}
