/*
 * Tests the daily operation log screen for one device that @Before adds to a freshly logged-in
 * user. Commands are sent through XinSerManager as the detail screens send them, and the screen
 * then lists them newest first. iniList turns raw entries into trueList rows: a memo shortened to
 * the user name prefix plus an action word, PM2.5 cut to its integer part, and the epoch time
 * formatted as MM-dd HH:mm. The refresh test gives the device to another user during the visit and
 * expects the screen to close with a toast.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;

@RunWith(RobolectricTestRunner.class)
public class Dalily_LogActivityTest {

	private String user, sn;

	@Before
	public void ownerWithOneDevice() {
		user = TestSupport.login();
		// nanoTime gives each test its own serial, so devices from earlier tests never collide
		// with this one.
		sn = "DL" + System.nanoTime();
		TestSupport.server().addDevice(user, sn);
		TestSupport.loadHomes(user);
		Global_Data.dailyLogList = null; // nothing fetched ahead by MyService
	}

	private static Dalily_LogActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dalily_LogActivity.class).putExtra("position", 0);
		return Robolectric.buildActivity(Dalily_LogActivity.class, intent).setup().get();
	}

	private static String cell(ListView list, int row, int id) {
		// The row view is built straight from the adapter, so its cells can be read without the
		// ListView laying them out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Sends one cloud command as the detail screens do and waits for the answer. */
	private void command(String endpoint, String value) {
		List<Object> done = new ArrayList<>();
		// Each reply is collected, and the wait below holds until it arrives, so commands reach
		// the device one after another in call order.
		XinSerManager.onSuccess r = json -> done.add(json);
		if (endpoint.equals("speed")) {
			XinSerManager.setxiaoxin_speed(null, user, sn, value, r);
		} else if (endpoint.equals("switch")) {
			XinSerManager.setxiaoxin_switch(null, user, sn, value, r);
		} else {
			XinSerManager.setxiaoxin_zn(null, user, sn, value, r);
		}
		TestSupport.waitFor(() -> !done.isEmpty());
	}

	@Test
	public void showsTheCommandsTheDeviceReceivedNewestFirst() {
		command("speed", "3");
		command("switch", "9"); // no change: logged as 开关:9 and hidden
		command("zn", "1");
		Dalily_LogActivity a = open();
		ListView list = a.findViewById(R.id.dailyLogListView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Three commands were sent, but the switch entry is hidden, which leaves two rows.
		assertEquals(2, list.getAdapter().getCount());
		// The user name "tester" is cut to "tes.." and followed by the action word, and the last
		// command comes first.
		assertEquals("tes..更换模式", cell(list, 0, R.id.daiyLogItemDateAction));
		assertEquals("tes..调速", cell(list, 1, R.id.daiyLogItemDateAction));
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date()), cell(list, 0, R.id.daiyLogItemDate));
		// The PM cell is only checked to be digits, because its value comes from the device
		// status.
		assertTrue(cell(list, 0, R.id.daiyLogItemPM).matches("\\d+"));
	}

	@Test
	public void refreshOnALaterVisitAfterTheDeviceChangedHandsClosesTheScreen() {
		Dalily_LogActivity first = open();
		TestSupport.waitFor(() -> ((ListView) first.findViewById(R.id.dailyLogListView)).getAdapter() != null);
		first.findViewById(R.id.dailyLogBackLayout).performClick();
		Dalily_LogActivity a = open();
		TestSupport.waitFor(() -> ((ListView) a.findViewById(R.id.dailyLogListView)).getAdapter() != null);
		// The serial is added to a new user, so the next refresh finds that the device's setup has
		// changed.
		TestSupport.server().addDevice(TestSupport.server().addUser("13700000000", "abc123", "other"), sn);
		a.findViewById(R.id.dailyLogRefreshLayout).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog's context wraps this activity, which shows the dialog belongs to this
		// visit and not the closed first one.
		assertSame(a, ((ContextWrapper) loading.getContext()).getBaseContext()); // shown on this screen
		TestSupport.waitFor(a::isFinishing);
		assertEquals("“tester”已经更改设备配置，无法获取操作历史的信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logRules() {
		// Only create() runs, so the screen starts no fetch of its own, and iniList is fed
		// directly.
		Dalily_LogActivity a = Robolectric.buildActivity(Dalily_LogActivity.class).create().get();
		// Each pair maps a raw memo to the expected row memo, and the "睡眠:9" entry expects no row.
		String[][] entries = {{"风速:3", "tes..调速"}, {"定时灯光开启", "tes..开启"}, {"关闭", "tes..关闭"},
				{"添加设备", "tes..添加"}, {"解绑设备", "tes..解绑"}, {"关注设备", "tes..关注设备"},
				{"模式:1", "tes..更换模式"}, {"wifi配置", "tes..配置"}, {"固件升级", "tes..操作"}, {"睡眠:9", null}};
		List<HashMap<String, String>> log = new ArrayList<>();
		for (String[] e : entries) {
			log.add(entry(e[0], "tester", "35.8"));
		}
		log.add(entry("开启", "abc", "0"));
		a.iniList(log);
		// Eleven raw entries go in and the ":9" one is dropped, which leaves exactly
		// entries.length rows.
		assertEquals(entries.length, a.trueList.size()); // the ":9" entry left out
		for (int i = 0; i < entries.length - 1; i++) {
			assertEquals(entries[i][1], a.trueList.get(i).get("memo"));
			// "35.8" becomes "35", so the value is truncated and not rounded.
			assertEquals("35", a.trueList.get(i).get("pm25"));
		}
		// The three-letter name "abc" is kept whole with no ".." before the action.
		assertEquals("abc开启", a.trueList.get(entries.length - 1).get("memo"));
		// The stored "1400000000" is in seconds, so it is multiplied by 1000 before being
		// formatted in the default time zone.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1400000000000L)),
				a.trueList.get(0).get("time"));
	}

	private static HashMap<String, String> entry(String memo, String user, String pm25) {
		HashMap<String, String> m = new HashMap<>();
		m.put("time", "1400000000");
		m.put("memo", memo);
		m.put("user_name", user);
		m.put("pm25", pm25);
		return m;
	}
}
