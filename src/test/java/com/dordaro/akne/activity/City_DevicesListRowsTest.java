/*
 * Tests the followed cities' rows on the device list. Each test resets the server, logs a user in,
 * binds cities and builds DevicesActivity. It waits for the list's child count, then checks the
 * city rows' name, temperature, air label and weather icon. Each opened list is registered with
 * DevicesActivityTest so closeScreens() tears it down after the test.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.DevicesListAdapter;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.utils.ShareUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The followed cities' rows on the device list: shown after the devices, opening their detail, following changes. */
@RunWith(RobolectricTestRunner.class)
public class City_DevicesListRowsTest {

	@After
	public void closeScreens() {
		new DevicesActivityTest().closeScreens();
	}

	@Test
	public void deviceListShowsFollowedCitiesAndOpensTheirDetail() {
		// Clears the server, so only this test's device and cities are listed.
		TestSupport.reset();
		String uid = TestSupport.login();
		// The suffix is nanoTime modulo 10^8, so the serial gets at most eight more digits.
		TestSupport.server().addDevice(uid, "1700" + System.nanoTime() % 100000000L);
		TestSupport.bindCity(uid, "101280601"); // 深圳: 晴间多云
		TestSupport.bindCity(uid, "101070101"); // 沈阳: 晴
		SystemClock.setCurrentTimeMillis(1893506400000L); // 2030-01-01 22:00 in Hong Kong: night icons
		ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class).setup();
		DevicesActivityTest.opened.add(controller);
		DevicesActivity devices = controller.get();
		// The list is built asynchronously; the test waits for all four children before reading
		// them.
		TestSupport.waitFor(() -> list(devices) != null && list(devices).getChildCount() == 4);

		// Child 0 is the device; the cities follow in binding order.
		View shenzhen = list(devices).getChildAt(1);
		assertEquals("深圳", text(shenzhen, R.id.devicesItemCityName));
		assertEquals(R.drawable.ic_stat_weathericon_graph_16, icon(shenzhen));
		View shenyang = list(devices).getChildAt(2);
		assertEquals("沈阳", text(shenyang, R.id.devicesItemCityName));
		assertEquals("0℃", text(shenyang, R.id.devicesItemCityTemp));
		assertEquals("优", text(shenyang, R.id.devicesItemAirIndexJudge));
		assertEquals(R.drawable.ic_stat_weathericon_graph_15, icon(shenyang));

		shenyang.findViewById(R.id.devicesItemWeatherLayout).performClick();
		Intent detail = shadowOf(devices).getNextStartedActivity();
		assertEquals(City_WeatherDetailedActivity.class.getName(), detail.getComponent().getClassName());
		// Position 1 is Shenyang's index among the bound cities, after Shenzhen at 0.
		assertEquals(1, detail.getIntExtra("position", -1));

		// A city removed on the city manager screen (which sets the refresh flag) is gone on return.
		boolean[] done = {false};
		// Unbinds on the server as the city manager would; the refresh flag then makes the list
		// reload on resume.
		XinSerManager.unbinduser_area(null, uid, "101280601", json -> done[0] = true);
		TestSupport.waitFor(() -> done[0]);
		ShareUtils.setIfRefresh(devices, true);
		controller.pause().resume();
		// One child fewer, and Shenyang moves up to child 1.
		TestSupport.waitFor(() -> list(devices).getChildCount() == 3);
		assertEquals("沈阳", text(list(devices).getChildAt(1), R.id.devicesItemCityName));
	}

	@Test
	public void cityRowWithoutPm25IsDrawnWithItsWeather() {
		TestSupport.reset();
		TestSupport.bindCity(TestSupport.login(), "101070101"); // 沈阳
		ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class).setup();
		DevicesActivityTest.opened.add(controller);
		DevicesActivity devices = controller.get();
		TestSupport.waitFor(() -> list(devices) != null && list(devices).getChildCount() == 2);

		// Shown through a fresh adapter: with no device, city 0 is the row at position 0.
		AppInforBean.homes.get(0).citys.get(0).pm25_cn = ""; // as an answer without the value gives it
		View shenyang = new DevicesListAdapter(devices).getView(0, null, list(devices));
		assertEquals("沈阳", text(shenyang, R.id.devicesItemCityName));
		assertEquals("0℃", text(shenyang, R.id.devicesItemCityTemp));
	}

	private static ListView list(DevicesActivity devices) {
		return (ListView) ((ViewGroup) devices.findViewById(R.id.vp_list)).getChildAt(0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// Resource id the weather icon was created from, for comparison with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.devicesItemCityWeatherImage)).getDrawable()).getCreatedFromResId();
	}
}
