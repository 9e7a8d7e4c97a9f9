/*
 * Tests the device list screen DevicesActivity and provides static helpers that
 * DevicesActivityRowsTest imports. Before each test the app's static lists are reset. open()
 * builds the screen, records its controller in the static opened list and waits for a row count,
 * and closeScreens destroys every recorded screen after the test. Rows are read as children of the
 * ListView that is the first child of vp_list. The tests cover the first load, pull-to-refresh, a
 * user with no home, an unknown user, the update dot for app and firmware versions, the settings
 * button, push alias and tag setup, and sharing.
 */
package com.dordaro.akne.activity;

import static com.dordaro.akne.adapter.XinSerManagerTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** The device list screen: loading, refreshing, the update dot, share, settings and push registration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DevicesActivityTest {

	/** The app keeps the lists in static fields; each test starts as a fresh process would. */
	@Before
	public void freshProcess() {
		TestSupport.reset();
	}

	static String sn() {
		// The bound 10^18 keeps values to at most 18 digits, so padding to 19 always leaves a
		// leading "0", for example 42 becomes "0000000000000000042".
		return String.format("%019d", ThreadLocalRandom.current().nextLong(1000000000000000000L));
	}

	static ListView list(DevicesActivity a) {
		return (ListView) ((ViewGroup) a.findViewById(R.id.vp_list)).getChildAt(0);
	}

	static View row(DevicesActivity a, int position) {
		// A child index equals the adapter position only while the list is not scrolled, and the
		// tall h800dp screen keeps every row on screen.
		return list(a).getChildAt(position);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void waitForRows(DevicesActivity a, int rows) {
		// The list itself may not exist before the first load, so it is checked for null before
		// its children are counted.
		TestSupport.waitFor(() -> list(a) != null && list(a).getChildCount() == rows);
	}

	static final List<ActivityController<DevicesActivity>> opened = new ArrayList<ActivityController<DevicesActivity>>();

	/** Starts the list screen as the app does (the stored user) and waits until it shows the given number of rows. */
	static DevicesActivity open(int rows) {
		// The controller is kept so that closeScreens can tear this screen down after the test.
		opened.add(Robolectric.buildActivity(DevicesActivity.class).setup());
		DevicesActivity a = opened.get(opened.size() - 1).get();
		waitForRows(a, rows);
		return a;
	}

	/** Closes the screens a test opened, so that their late timers (10 s, 5 s) draw nothing during later tests. */
	@After
	public void closeScreens() {
		for (ActivityController<DevicesActivity> c : opened) {
			// Screens go through pause, stop and destroy in the order the lifecycle requires.
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	/** Drags the list down by 200 px from its top and lets go. */
	static void pull(DevicesActivity a) {
		ListView l = list(a);
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 110, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 210, 0));
	}

	static boolean visible(DevicesActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void loadShowsHomesDevicesAndCities() {
		String user = TestSupport.login();
		String on = sn(), off = sn();
		TestSupport.server().addDevice(user, on);
		TestSupport.server().addDevice(user, off);
		TestSupport.server().setOnline(off, false);
		answer(cb -> XinSerManager.binduser_area(null, user, "101010100", cb));

		// Four rows: two devices, the bound city and the add row.
		DevicesActivity a = open(4);

		assertEquals(TestSupport.server().homeId(user), AppInforBean.homes.get(0).homeid);
		View first = row(a, 0);
		assertEquals("我的设备", text(first, R.id.entry_name_label));
		assertEquals("设备号:" + on, text(first, R.id.entry_sn));
		assertEquals(R.drawable.device_on, icon(first));
		assertEquals(R.drawable.device_off, icon(row(a, 1)));
		String temp = (String) TestSupport.server().status(on).get("temp");
		String humi = (String) TestSupport.server().status(on).get("humi");
		// The screen shows whole degrees, so the server's value is compared within a delta of 1.
		assertEquals(Float.parseFloat(temp), Integer.parseInt(text(first, R.id.entry_temp_label).replace("℃", "")), 1);
		// Humidity is shown in the pm25 label with a % sign.
		assertEquals(Float.parseFloat(humi), Integer.parseInt(text(first, R.id.entry_pm25_label).replace("%", "")), 1);
		View city = row(a, 2);
		assertEquals("北京", text(city, R.id.devicesItemCityName));
		assertEquals("3℃", text(city, R.id.devicesItemCityTemp));
		assertEquals("121", text(city, R.id.devicesItemAirIndex));
		assertEquals("中度污染", text(city, R.id.devicesItemAirIndexJudge));
		assertEquals("-3~6℃", text(city, R.id.devicesItemTempAndWindContent1));
		assertEquals("北风2级", text(city, R.id.devicesItemTempAndWindContent2));
		// The add row always comes last.
		assertEquals(View.VISIBLE, row(a, 3).findViewById(R.id.devicesItemAddLayout).getVisibility());
	}

	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.devicesItemHeadImageView)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pullToRefreshShowsANewDevice() {
		String user = TestSupport.login();
		DevicesActivity a = open(1);
		String added = sn();
		TestSupport.server().addDevice(user, added);

		pull(a);

		waitForRows(a, 2);
		assertEquals("设备号:" + added, text(row(a, 0), R.id.entry_sn));
	}

	@Test
	public void userWithoutHomeSeesOnlyTheAddRowOnLoadAndRefresh() {
		TestSupport.server().dropHomes(TestSupport.login());
		DevicesActivity a = open(1);
		// Homes are filled asynchronously, so the test waits for the list to exist before checking
		// that it is empty.
		TestSupport.waitFor(() -> AppInforBean.homes != null);
		assertTrue(AppInforBean.homes.isEmpty());

		// The refresh replaces the homes list object, so a change of reference shows that the
		// reload ran even though both lists are empty.
		List<?> before = AppInforBean.homes;
		pull(a);

		TestSupport.waitFor(() -> AppInforBean.homes != before);
		assertTrue(AppInforBean.homes.isEmpty());
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.devicesItemAddLayout).getVisibility());
	}

	@Test
	public void unknownUserShowsLoadFailureAndServerMessageOnRefresh() {
		// User id "1" is unknown to the server.
		ShareUtils.setUserId(RuntimeEnvironment.getApplication(), "1");
		DevicesActivity a = open(1);
		// The first load shows a generic failure toast, while the pull refresh shows the server's
		// own message.
		assertEquals("获取数据失败，请检查网络状况", ShadowToast.getTextOfLatestToast());

		pull(a);

		TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newAppVersionShowsRedDotUntilUpToDate() {
		TestSupport.login();
		// A server version of 1.1 counts as newer than the app, so the red dot appears and the
		// update flag is stored.
		TestSupport.server().setAppVersion("1.1");
		DevicesActivity a = open(1);
		TestSupport.waitFor(() -> visible(a, R.id.devicesUpdateRedImage));
		assertTrue(ShareUtils.getUpdateAble(a));

		TestSupport.server().setAppVersion("1.0");
		try {
			ListView before = list(a);
			// The broadcast makes the screen fetch again, and the list view is replaced as part of
			// that.
			a.sendBroadcast(new Intent("cn.abel.action.broadcast_regetdata"));
			TestSupport.waitFor(() -> !visible(a, R.id.devicesUpdateRedImage) && list(a) != before);
			assertFalse(ShareUtils.getUpdateAble(a));
			// The re-fetch must not produce a share toast.
			assertFalse("分享成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The server version goes back to 1.1, the value the other tests are written for, even
			// if an assertion failed.
			TestSupport.server().setAppVersion("1.1");
		}
	}

	@Test
	public void firmwareUpdateKeepsRedDotWhenAppIsUpToDate() {
		String user = TestSupport.login();
		TestSupport.server().addDevice(user, sn());
		TestSupport.server().setAppVersion("1.0");
		// The app update flag is set beforehand, so the test can see it cleared once the app is
		// found up to date, while the firmware flag keeps the dot visible.
		ShareUtils.setUpdateAble(RuntimeEnvironment.getApplication(), true);
		try {
			DevicesActivity a = open(2);
			TestSupport.waitFor(() -> !ShareUtils.getUpdateAble(a));
			assertTrue(visible(a, R.id.devicesUpdateRedImage));
			assertTrue(ShareUtils.getUpdateAbleHardware(a));
		} finally {
			TestSupport.server().setAppVersion("1.1");
		}
	}

	@Test
	public void settingsButtonOpensSettings() {
		TestSupport.login();
		DevicesActivity a = open(1);

		a.findViewById(R.id.devicesUpdateButtonImage).performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ApplicationSettingActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void resumeRegistersPushAliasAndTags() {
		TestSupport.login();
		DevicesActivity a = open(1);

		List<String> logs = new ArrayList<String>();
		// The push setup writes its progress under the "JPush" log tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
			logs.add(item.msg);
		}
		assertTrue(logs.contains("Set alias in handler."));
		assertTrue(logs.contains("Set tags in handler."));
		// The success line appears twice, once for the alias and once for the tags.
		assertEquals(2, logs.stream().filter(m -> m.equals("Set tag and alias success")).count());
	}

	/** Taps the share icon until the screen takes the tap (it ignores taps within 2 s of the last one). */
	static ShareDialog share(DevicesActivity a) {
		// The dialog from an earlier share is kept, so a changed reference shows that this tap
		// opened a new one.
		ShareDialog before = a.dialog instanceof ShareDialog ? (ShareDialog) a.dialog : null;
		TestSupport.waitFor(() -> {
			a.findViewById(R.id.devicesShareButtonLayout).performClick();
			return a.dialog != before;
		});
		// The shown dialog must be the one the screen holds.
		assertTrue(ShadowDialog.getLatestDialog() == a.dialog && a.dialog.isShowing());
		return (ShareDialog) a.dialog;
	}

	@Test
	public void shareSendsScreenshotThroughShareServiceAndChooser() {
		TestSupport.login();
		DevicesActivity a = open(1);

		share(a).findViewById(R.id.ShareDialog1).performClick();
		// ShareDialog1 only leads to the 正在分享 toast, with no screen started.
		TestSupport.waitFor(() -> "正在分享".equals(ShadowToast.getTextOfLatestToast()));

		share(a).findViewById(R.id.ShareDialog9).performClick();
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The screenshot is written under a path containing /xiaoxinair/image/ and is not empty.
		assertTrue(png.getPath().contains("/xiaoxinair/image/") && png.length() > 0);
	}
}
