/*
 * Robolectric test of DBInfoHelper on the app's SQLite database. It inserts 31 identical readings
 * for one serial. It then expects selectBySn15 to return 0 and select15 to return an array of 31.
 */
package com.dordaro.akne.Database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBInfoHelperTest {

	@Test
	public void theLatestReadingsQueriesRun() {
		DBInfoHelper db = new DBInfoHelper(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 31; i++) {
			db.insert("1408000001", "我的设备", "01月01日 10:00", "21", "40", "35", "1013");
		}
		assertEquals(0, db.selectBySn15("1408000001"));
		assertEquals(31, db.select15().length); // the latest 30 readings, and the spare row
	}
}
