/*
 * Tests the recorder GetDataService, which writes each device's readings into the xiaoxindevices
 * table. It is started either as the device list asks for it or on its own. Helpers create a fresh
 * owner with devices, catch the service start that DevicesActivity requests, count recorded rows
 * and open the last started screen. stop tears down the service, the list and every opened screen.
 * Tests cover the stored fields, rows still bound to their own devices after repeated and
 * overlapping rounds, no records after a stop, and homes loaded late or after a change of user.
 */
package com.dordaro.akne.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.activity.DevicesActivity;
import com.dordaro.akne.entitys.AppInforBean;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class GetDataServiceTest {

	private ActivityController<DevicesActivity> list;
	private ServiceController<GetDataService> controller;
	private GetDataService service;
	/**
	 * Every screen that open builds is kept here so stop can close it after the test.
	 */
	private final List<ActivityController<Activity>> screens = new ArrayList<>();

	/** A new user, logged in, owning the devices; no home list loaded yet. */
	private String owner(String... sns) {
		TestSupport.reset();
		String user = TestSupport.login();
		for (String sn : sns) {
			TestSupport.server().addDevice(user, sn);
		}
		return user;
	}

	/** A user owning the devices; the list opened, and the recorder it asks for started as Android would. */
	private GetDataService recorder(String... sns) {
		owner(sns);
		// Opening the list is what asks for the recorder; the wait below takes started services
		// until one names GetDataService, passing over any other.
		list = Robolectric.buildActivity(DevicesActivity.class).setup();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] start = new Intent[1];
		ComponentName recorder = new ComponentName(RuntimeEnvironment.getApplication(), GetDataService.class);
		TestSupport.waitFor(() -> (start[0] = app.getNextStartedService()) != null
				&& recorder.equals(start[0].getComponent()));
		// The service is built from the intent the list sent, as Android would deliver it.
		return service = (controller = Robolectric.buildService(GetDataService.class, start[0]).create().startCommand(0, 1)).get();
	}

	/** The recorder started by itself, as Android restarts it. */
	private void start() {
		service = (controller = Robolectric.buildService(GetDataService.class).create().startCommand(0, 1)).get();
	}

	@After
	public void stop() {
		// Every test sets controller through recorder or start; the service is destroyed before
		// the list and the screens are closed.
		controller.destroy();
		if (list != null) {
			list.pause().stop().destroy();
		}
		screens.forEach(ActivityController::close);
	}

	private ListView rows() {
		return (ListView) ((ViewGroup) list.get().findViewById(R.id.vp_list)).getChildAt(0);
	}

	private int records(String where, String... args) {
		SQLiteDatabase db = service.dbInfoHelper.myDBHelper.getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM xiaoxindevices WHERE " + where, args)) {
			// COUNT(*) yields one row, and a missing row counts as 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
	}

	@Test
	public void theDeviceListRecordsEachDevicesReadings() {
		String[] sns = {"GD1" + System.nanoTime(), "GD2" + System.nanoTime()};
		recorder(sns);
		SQLiteDatabase db = service.dbInfoHelper.myDBHelper.getReadableDatabase();
		for (String sn : sns) {
			String[] bySn = {sn};
			TestSupport.waitFor(() -> records("sn = ?", sn) > 0);
			try (Cursor c = db.rawQuery("SELECT name, updatetime, temp, humi FROM xiaoxindevices WHERE sn = ?", bySn)) {
				assertTrue(c.moveToFirst());
				assertEquals("我的设备", c.getString(0));
				// updatetime is stored as month, day, hour and minute text, while temp and humi
				// must be plain decimals.
				assertTrue(c.getString(1).matches("\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
				assertTrue(c.getString(2).matches("\\d+(\\.\\d+)?"));
				assertTrue(c.getString(3).matches("\\d+(\\.\\d+)?"));
			}
		}
	}

	@Test
	public void afterTheRecordersRoundsEachRowStillOpensItsOwnDevice() throws Exception {
		long now = System.nanoTime();
		String[] sns = {"GO1" + now, "GO2" + now, "GO3" + now, "GO4" + now};
		recorder(sns);
		// With the timer cancelled, a round runs only when getAllDevicesData is called here.
		service.timer.cancel(); // the rounds are run here, back to back
		// Only the second device gets 30 hours and one minute of run time, so a supplies screen
		// reading 30小时 proves it was reached from that device's row.
		TestSupport.server().runFor(sns[1], 30 * 3600000L + 60000);
		TestSupport.waitFor(() -> rows() != null && rows().getChildCount() == sns.length + 1); // and the city
		String[] shown = new String[sns.length];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = AppInforBean.homes.get(0).xiaoxins.get(i).sn;
		}
		for (int round = 1; round <= 5; round++) {
			TestSupport.server().holdAnswers(service::getAllDevicesData); // the answers go out together
			// Each round writes one row per device, so after round r there are r × 4 rows, e.g. 20
			// after round 5.
			int records = round * sns.length;
			TestSupport.waitFor(() -> records("sn LIKE ?", "GO_" + now) == records);
			for (int i = 0; i < shown.length; i++) {
				// The home's device order, and so the device each row stands for, must not change
				// between rounds.
				assertEquals(shown[i], AppInforBean.homes.get(0).xiaoxins.get(i).sn);
			}
		}
		// On a slow network the next round asks before the last one's answers are in.
		TestSupport.server().holdAnswers(() -> {
			service.getAllDevicesData();
			service.getAllDevicesData();
		});
		// Two overlapping rounds add two rows per device: 5 × 4 + 2 × 4 = 28, which is 7 × 4.
		TestSupport.waitFor(() -> records("sn LIKE ?", "GO_" + now) == 7 * sns.length);
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], AppInforBean.homes.get(0).xiaoxins.get(i).sn);
		}
		int second = Arrays.asList(shown).indexOf(sns[1]);
		// The row is found by the device's place in the saved order; that row and then new_Image8
		// on the screen it opens lead to the supplies screen.
		rows().getChildAt(second).findViewById(R.id.devicesItemLayout).performClick();
		open().findViewById(R.id.new_Image8).performClick();
		Activity supplies = open();
		TestSupport.waitFor(() -> ((TextView) supplies.findViewById(R.id.allWorkTimeContent)).getText().length() > 0);
		assertEquals("30小时", ((TextView) supplies.findViewById(R.id.allWorkTimeContent)).getText().toString());
	}

	@Test
	public void aSecondStartKeepsOneTimerAndStoppingEndsIt() {
		String sn = "GS" + System.nanoTime();
		TestSupport.loadHomes(owner(sn));
		start();
		controller.startCommand(0, 2);
		// The 2.5 s wait outlasts the first round's one-second delay, so a timer left running by
		// either start would write a row; none may.
		controller.destroy(); // before the first round, a second after the start
		long end = System.currentTimeMillis() + 2500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, records("sn = ?", sn));
	}

	@Test
	public void aRecorderStartedBeforeTheHomesAreLoadedRecordsOnceTheyAre() {
		String sn = "GH" + System.nanoTime();
		String user = owner(sn);
		start();
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end); // its first round finds no home
		TestSupport.loadHomes(user);
		TestSupport.waitFor(() -> records("sn = ?", sn) > 0); // the next round, ten seconds after the first
	}

	@Test
	public void afterAnotherUserLogsInTheRecorderRecordsTheirDevices() {
		TestSupport.loadHomes(owner("GA" + System.nanoTime()));
		start();
		String sn = "GB" + System.nanoTime();
		// owner resets the app state and logs in a new user; the second startCommand reaches the
		// running recorder, and the wait passes only once that user's device is recorded.
		TestSupport.loadHomes(owner(sn)); // logged out, and in as another user, whose list starts the recorder again
		controller.startCommand(0, 2);
		TestSupport.waitFor(() -> records("sn = ?", sn) > 0);
	}

	/** The screen the last one started, opened. */
	@SuppressWarnings("unchecked")
	private Activity open() throws ClassNotFoundException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] next = new Intent[1];
		// The wait assigns the next started activity while polling; its class is then loaded by
		// name and built with that intent.
		TestSupport.waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
		screens.add(Robolectric.buildActivity(
				(Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]).setup());
		return screens.get(screens.size() - 1).get();
	}
}
