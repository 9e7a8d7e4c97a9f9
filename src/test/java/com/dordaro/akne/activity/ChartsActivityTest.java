/*
 * Tests the city ranking screen opened for the first device of a user who owns exactly one. Each
 * test starts with no ranking fetched ahead, builds the screen, and waits until the list gets an
 * adapter. It then reads rows built straight from the adapter, or changes the device's owner on
 * the server and presses refresh.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.data.Global_Data;

@RunWith(RobolectricTestRunner.class)
public class ChartsActivityTest {

	private String sn;

	@Before
	public void ownerWithOneDevice() {
		String user = TestSupport.login();
		sn = "CH" + System.nanoTime();
		TestSupport.server().addDevice(user, sn);
		TestSupport.loadHomes(user);
		Global_Data.chartList = null; // nothing fetched ahead by MyService
	}

	private static ChartsActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartsActivity.class).putExtra("position", 0)
				.putExtra("type", "temp");
		return Robolectric.buildActivity(ChartsActivity.class, intent).setup().get();
	}

	private static String cell(ListView list, int row, int id) {
		// Builds the row view from the adapter rather than reading visible children, so rows off
		// screen are checked too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void ranksCitiesFromTheCleanestAir() {
		ChartsActivity a = open();
		ListView list = a.findViewById(R.id.chartsListView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		int rows = list.getAdapter().getCount();
		assertTrue(rows > 5);
		for (int i = 0; i < rows; i++) {
			// The rank column must equal the 1-based row number.
			assertEquals(String.valueOf(i + 1), cell(list, i, R.id.chartsItemChart));
			assertFalse(cell(list, i, R.id.chartsItemCity).isEmpty());
			if (i > 0) {
				// Each row's PM2.5 must be at least the previous row's, so the list is in
				// ascending order.
				assertTrue(Double.parseDouble(cell(list, i - 1, R.id.chartsItemPM25)) <= Double
						.parseDouble(cell(list, i, R.id.chartsItemPM25)));
			}
		}
	}

	@Test
	public void refreshAfterTheDeviceChangedHandsClosesTheScreen() {
		ChartsActivity a = open();
		ListView list = a.findViewById(R.id.chartsListView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Gives the same serial to a new user on the server, so a refresh no longer finds it under
		// the current user and the screen closes with a toast.
		TestSupport.server().addDevice(TestSupport.server().addUser("13700000000", "abc123", "other"), sn);
		a.findViewById(R.id.chartsRefreshLayout).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("“tester”已经更改设备配置，无法获取排行榜信息", ShadowToast.getTextOfLatestToast());
	}
}
