package com.dordaro.akne.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import com.dordaro.akne.TestSupport;
import com.dordaro.akne.activity.DevicesActivity;

@RunWith(RobolectricTestRunner.class)
public class GetDataServiceTest {

	@Test
	public void theDeviceListRecordsEachDevicesReadings() {
		TestSupport.reset();
		String user = TestSupport.login();
		String[] sns = {"GD1" + System.nanoTime(), "GD2" + System.nanoTime()};
		TestSupport.server().addDevice(user, sns[0]);
		TestSupport.server().addDevice(user, sns[1]);
		ActivityController<DevicesActivity> list = Robolectric.buildActivity(DevicesActivity.class).setup();
		// Android starts the service that the list asks for once the homes are loaded
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] start = new Intent[1];
		ComponentName recorder = new ComponentName(RuntimeEnvironment.getApplication(), GetDataService.class);
		TestSupport.waitFor(() -> (start[0] = app.getNextStartedService()) != null
				&& recorder.equals(start[0].getComponent()));
		GetDataService service = Robolectric.buildService(GetDataService.class, start[0]).create().startCommand(0, 1)
				.get();
		try {
			SQLiteDatabase db = service.dbInfoHelper.myDBHelper.getReadableDatabase();
			for (String sn : sns) {
				String[] bySn = {sn};
				TestSupport.waitFor(() -> {
					try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM xiaoxindevices WHERE sn = ?", bySn)) {
						return c.moveToFirst() && c.getInt(0) > 0;
					}
				});
				try (Cursor c = db.rawQuery("SELECT name, updatetime, temp, humi FROM xiaoxindevices WHERE sn = ?", bySn)) {
					assertTrue(c.moveToFirst());
					assertEquals("我的设备", c.getString(0));
					assertTrue(c.getString(1).matches("\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
					assertTrue(c.getString(2).matches("\\d+(\\.\\d+)?"));
					assertTrue(c.getString(3).matches("\\d+(\\.\\d+)?"));
				}
			}
		} finally {
			service.timer.cancel(); // its onDestroy leaves the timer running
			list.pause().stop().destroy();
		}
	}
}
