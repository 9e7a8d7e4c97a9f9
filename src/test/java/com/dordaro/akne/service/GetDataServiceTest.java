package com.dordaro.akne.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dordaro.akne.TestSupport;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;

@RunWith(RobolectricTestRunner.class)
public class GetDataServiceTest {

	@Test
	public void recordsTheDevicesReadingsIntoTheDatabase() {
		String user = TestSupport.login();
		String sn = "GD" + System.nanoTime();
		TestSupport.server().addDevice(user, sn);
		TestSupport.loadHomes(user);
		// as Android starts it
		GetDataService service = Robolectric.buildService(GetDataService.class).create().startCommand(0, 1).get();
		try {
			SQLiteDatabase db = service.dbInfoHelper.myDBHelper.getReadableDatabase();
			String[] bySn = {sn};
			TestSupport.waitFor(() -> {
				try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM xiaoxindevices WHERE sn = ?", bySn)) {
					return c.moveToFirst() && c.getInt(0) > 0;
				}
			});
			Device d = AppInforBean.homes.get(0).xiaoxins.get(0);
			try (Cursor c = db.rawQuery("SELECT name, updatetime, temp, humi, pm, pa FROM xiaoxindevices WHERE sn = ?",
					bySn)) {
				assertTrue(c.moveToFirst());
				assertEquals("我的设备", c.getString(0));
				assertEquals(new SimpleDateFormat("MM月dd日 HH:mm").format(new Date()), c.getString(1));
				assertEquals(d.temp, c.getString(2));
				assertEquals(d.humi, c.getString(3));
				assertEquals(d.pm25, c.getString(4));
				assertEquals(d.pa, c.getString(5));
			}
		} finally {
			service.timer.cancel(); // its onDestroy leaves the timer running
		}
	}
}
