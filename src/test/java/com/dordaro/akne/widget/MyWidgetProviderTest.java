/*
 * Robolectric tests of the home-screen widget that MyWidgetProvider draws and WidgetService keeps
 * fed. Before each test a new widget is created while Global_Data holds an empty BaiDuCity and no
 * homes, and after each test that widget is deleted. One test runs end to end against the
 * TestSupport server: it logs in, adds a device, creates the service and waits for the widget to
 * fill. Another test sets Global_Data by hand, sends the update broadcast through show() and reads
 * the drawn view back with text() and icon(). The remaining tests check that widget ids are saved
 * to external storage and that destroying the service drops its TIME_TICK receiver and its
 * sleeping update thread.
 */
package com.dordaro.akne.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.activity.SplashActivity;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.BaiDuCity;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.entitys.Home;
import com.dordaro.akne.service.WidgetService;
import com.dordaro.akne.utils.ShareUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetProviderTest {

	/** 2030-01-01 10:00 in Hong Kong. */
	private static final long HK_10AM = 1893463200000L;

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	/**
	 * Id of the widget created in addWidget; show() and removeWidget both use it.
	 */
	private int id;

	/** A widget put on the home screen, with the app's data as a fresh process holds it. */
	@Before
	public void addWidget() {
		Global_Data.baiDuCity = new BaiDuCity();
		Global_Data.homes = null;
		id = shadowOf(widgets).createWidget(MyWidgetProvider.class, R.layout.widget);
	}

	/** Removes the widget again, so that later broadcasts of other tests find no widget id. */
	@After
	public void removeWidget() {
		// The provider's onDeleted is called directly with the one id, so the shadow manager's
		// widget goes away before the next test.
		shadowOf(widgets).getAppWidgetProviderFor(id).onDeleted(app, new int[] {id});
	}

	@Test
	public void widgetShowsTimeCityWeatherAndTheDevicesAndOpensTheApp() {
		String uid = TestSupport.login();
		// The serial gets a time-based suffix, so repeated runs against the same server are
		// unlikely to add the same serial twice.
		String sn = "1600" + System.nanoTime() % 100000000L;
		TestSupport.server().addDevice(uid, sn);
		ShareUtils.setCurrentCity(app, "315"); // located in 南京, as the notification service's location saves it
		Robolectric.buildService(WidgetService.class).create();
		View widget = shadowOf(widgets).getViewFor(id);
		// Both conditions are needed: the city name shows that the weather arrived, and the
		// visible home PM2.5 row shows that the device data arrived.
		TestSupport.waitFor(() -> "南京".equals(text(widget, R.id.widget_city_name))
				&& widget.findViewById(R.id.widget_home_pm25).getVisibility() == View.VISIBLE);

		// the widget read the clock when it drew, perhaps in the minute before this one
		Date now = new Date(), drawn = new Date(now.getTime() - 60000);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm"), day = new SimpleDateFormat("MM月dd日");
		String shownTime = text(widget, R.id.widget_time_textview), shownDay = text(widget, R.id.widget_date_textview);
		// Both the time and the date are checked against the same Date, for the current minute and
		// the minute before. For example, a widget drawn at 23:59:59 and checked at 00:00:00
		// matches through drawn, on both its time and its day.
		assertTrue(shownTime + " " + shownDay, time.format(now).equals(shownTime) && day.format(now).equals(shownDay)
				|| time.format(drawn).equals(shownTime) && day.format(drawn).equals(shownDay));
		assertEquals("雷阵雨 12℃", text(widget, R.id.widget_city_weather_info));
		assertEquals("PM2.5 : 57", text(widget, R.id.widget_city_weather_pm25));
		assertEquals(R.drawable.wip_thunderstorm, icon(widget));
		String temp = (String) TestSupport.server().status(sn).get("temp");
		// The widget truncates the device temperature toward zero, so a server temp of "23.9" is
		// expected as "23℃".
		assertEquals((int) Float.parseFloat(temp) + "℃", text(widget, R.id.widget_home_temp));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_home_title).getVisibility());

		// A click on the widget's root view is expected to start SplashActivity.
		widget.performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void widgetRulesForWeatherTextMissingValuesAndTheDeviceShown() {
		// Day icons from 6:00 to 17:59 Hong Kong time, night icons after.
		SystemClock.setCurrentTimeMillis(HK_10AM);
		assertEquals(R.drawable.wip_cloudy, icon(show("晴间多云", "20", "深圳", "20")));
		assertEquals(R.drawable.wip_thunderstorm, icon(show("雷阵雨", "12", "南京", "54")));
		assertEquals(R.drawable.wip_cloudy, icon(show("阴", "4", "天津", "92")));
		assertEquals(R.drawable.wip_sunny, icon(show("晴", "0", "沈阳", "24")));
		// Eight hours after 10:00 is 18:00, the first minute that uses night icons.
		SystemClock.setCurrentTimeMillis(HK_10AM + 8 * 3600000L);
		assertEquals(R.drawable.wip_cloudy_n, icon(show("晴间多云", "20", "深圳", "20")));
		assertEquals(R.drawable.wip_sunny_n, icon(show("晴", "0", "沈阳", "24")));
		assertEquals(R.drawable.wip_rain, icon(show("小雨", "12", "重庆", "62")));
		// An empty temperature leaves only the weather word. A PM2.5 of "35.8" is truncated to 35,
		// not rounded.
		View widget = show("晴", "", "沈阳", "35.8");
		assertEquals("晴", text(widget, R.id.widget_city_weather_info));
		assertEquals("PM2.5 : 35", text(widget, R.id.widget_city_weather_pm25));
		// The literal string "null" in every field counts as missing: the weather and PM2.5 show
		// NA and the city falls back to 北京.
		widget = show("null", "null", "null", "null");
		assertEquals("NA", text(widget, R.id.widget_city_weather_info));
		assertEquals("北京", text(widget, R.id.widget_city_name));
		assertEquals("PM2.5 : NA", text(widget, R.id.widget_city_weather_pm25));

		// The home rows show the own online device with the highest PM2.5; offline and followed ones do not count.
		Home home = new Home();
		// The arguments are (isOwn, status, pm25, temp). Only the first and the last device are
		// own and online, and 88.2 beats 40.6, so the widget shows 88 and a temperature of 23.
		home.xiaoxins = new ArrayList<Device>(Arrays.asList(device(1, "1", "40.6", "21.5"), device(1, "0", "300", "30"),
				device(0, "1", "200", "30"), device(1, "1", "88.2", "23.9")));
		Global_Data.homes = new ArrayList<Home>(Arrays.asList(home));
		widget = show("晴", "0", "沈阳", "24");
		assertEquals("PM2.5 : 88", text(widget, R.id.widget_home_pm25));
		assertEquals("23℃", text(widget, R.id.widget_home_temp));
		// With only an offline device of its own, the home PM2.5 row is hidden.
		home.xiaoxins = new ArrayList<Device>(Arrays.asList(device(1, "0", "300", "30")));
		widget = show("晴", "0", "沈阳", "24");
		assertEquals(View.GONE, widget.findViewById(R.id.widget_home_pm25).getVisibility());
		// A PM2.5 of "0" still counts as a device to show, so a zero value is not treated as
		// missing.
		home.xiaoxins = new ArrayList<Device>(Arrays.asList(device(1, "0", "300", "30"), device(1, "1", "0", "18.5")));
		widget = show("晴", "0", "沈阳", "24");
		assertEquals("PM2.5 : 0", text(widget, R.id.widget_home_pm25));
		assertEquals("18℃", text(widget, R.id.widget_home_temp));
	}

	@Test
	public void aSecondWidgetIsSavedWithTheFirst() {
		// External storage is marked as mounted before the second widget is created, because the
		// saved ids are read back through readWidgetIDFromSDCard.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int second = shadowOf(widgets).createWidget(MyWidgetProvider.class, R.layout.widget);
		// the ids a restarted app reads back
		String[] saved = new MyWidgetProvider().readWidgetIDFromSDCard();
		// The ids are read before this delete. The second widget is removed here because
		// removeWidget only deletes id.
		shadowOf(widgets).getAppWidgetProviderFor(second).onDeleted(app, new int[] {second});
		// Both sides are sets, so the order of the saved ids does not matter.
		assertEquals(new HashSet<String>(Arrays.asList(id + "", second + "")), new HashSet<String>(Arrays.asList(saved)));
	}

	@Test
	public void theWidgetServiceLetsGoOfItsClockAndThreadWhenDestroyed() {
		// The baseline counts update threads that are already asleep, so any left over from other
		// tests are not counted as this service's.
		long before = updateThreads(Thread.State.TIMED_WAITING);
		ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class).create();
		TestSupport.waitFor(() -> updateThreads(Thread.State.TIMED_WAITING) > before); // asleep until the next update
		service.destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)));
		// Once the count is back at the baseline, the service's thread has left its timed sleep.
		TestSupport.waitFor(() -> updateThreads(Thread.State.TIMED_WAITING) == before);
	}

	/**
	 * Threads are matched by the class name of WidgetService's nested UpdateThread and by their
	 * current state.
	 */
	private static long updateThreads(Thread.State state) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getState() == state
				&& t.getClass().getName().equals(WidgetService.class.getName() + "$UpdateThread")).count();
	}

	/** Puts the city weather in place and sends the update the device list sends; returns the widget's view. */
	private View show(String weather, String temp, String area, String pm25) {
		Global_Data.baiDuCity.weather = weather;
		Global_Data.baiDuCity.temp = temp;
		Global_Data.baiDuCity.area_name = area;
		Global_Data.baiDuCity.pm25 = pm25;
		// This action is the update the provider listens for. The broadcast is only queued until
		// the looper runs.
		app.sendBroadcast(new Intent("com.dordaro.iAirBeta.widget.UPDATE_ALL"));
		// Idling the main looper runs the provider's receive step, so the view returned next is
		// already redrawn.
		ShadowLooper.idleMainLooper();
		return shadowOf(widgets).getViewFor(id);
	}

	private static Device device(int isOwn, String status, String pm25, String temp) {
		Device d = new Device();
		d.isOwn = isOwn;
		d.status = status;
		d.pm25 = pm25;
		d.temp = temp;
		return d;
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static int icon(View widget) {
		// Robolectric's shadow of the drawable gives the resource id it was inflated from, which
		// the icon assertions compare with.
		return shadowOf(((ImageView) widget.findViewById(R.id.widget_city_weather_imageview)).getDrawable())
				.getCreatedFromResId();
	}
}
