/*
 * Tests the device rows of DevicesActivity, reusing the static helpers and teardown list of
 * DevicesActivityTest. Each test builds users and devices on the test server, opens the list, and
 * waits for a given row count: devices, then cities, then the add row. It then taps, long-presses
 * or pulls a row. A tap chooses its target screen from the connection type and the server's state
 * for the device, and a server refusal shows the server's message and reloads the list instead of
 * starting a screen.
 */
package com.dordaro.akne.activity;

import static com.dordaro.akne.activity.DevicesActivityTest.open;
import static com.dordaro.akne.activity.DevicesActivityTest.pull;
import static com.dordaro.akne.activity.DevicesActivityTest.row;
import static com.dordaro.akne.activity.DevicesActivityTest.sn;
import static com.dordaro.akne.activity.DevicesActivityTest.text;
import static com.dordaro.akne.activity.DevicesActivityTest.waitForRows;
import static com.dordaro.akne.adapter.XinSerManagerTest.answer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The device rows of the list screen: open a device by the cloud route, rename, delete (unbind). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DevicesActivityRowsTest {

	@Before
	public void freshProcess() {
		// State is reset before each test, as DevicesActivityTest does.
		TestSupport.reset();
	}

	@After
	public void closeScreens() {
		// The opened list is static, so a new instance can destroy the screens that open()
		// registered during this test.
		new DevicesActivityTest().closeScreens();
	}

	static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is made active, so row taps take the Wi-Fi path.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Taps the row and returns the screen it starts. */
	static Intent tap(DevicesActivity a, int position) {
		row(a, position).findViewById(R.id.devicesItemLayout).performClick();
		// Starting the next screen waits on a server answer, so the intent is polled for before it
		// is taken.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void openOnMobileDataRoutesByServerState() {
		String user = TestSupport.login();
		// sn() serials start with "0"; the third serial is "1408" plus the last four digits of
		// another serial, and the test shows that its row opens the XiaoXin detail screen.
		String running = sn(), stopped = sn(), sensor = "1408" + sn().substring(15);
		TestSupport.server().addDevice(user, running);
		TestSupport.server().addDevice(user, stopped);
		TestSupport.server().addDevice(user, sensor);
		// Switching this device off on the server makes its tap open the power screen instead of
		// the control screen.
		answer(cb -> XinSerManager.setxiaoxin_switch(null, user, stopped, "0", cb));
		// Four rows: three devices and the add row.
		DevicesActivity a = open(4);

		Intent control = tap(a, 0);
		assertEquals(New_DevicesDetailedActivity_Our.class.getName(), control.getComponent().getClassName());
		assertEquals(0, control.getIntExtra("position", -1));
		Intent power = tap(a, 1);
		assertEquals(New_DevicesPowerActivity.class.getName(), power.getComponent().getClassName());
		assertEquals(1, power.getIntExtra("position", -1));
		Intent xiaoxin = tap(a, 2);
		assertEquals(New_DevicesDetailedActivity_XiaoXin.class.getName(), xiaoxin.getComponent().getClassName());
		assertEquals(2, xiaoxin.getIntExtra("position", -1));
		// The tap also records the tapped row as the current control position.
		assertEquals(2, Global_Data.currentControlDevicePosition);
	}

	@Test
	public void openOnWifiFallsBackToServerWhenLanIsSilent() {
		String user = TestSupport.login();
		String purifier = sn();
		TestSupport.server().addDevice(user, purifier);
		answer(cb -> XinSerManager.setxiaoxin_switch(null, user, purifier, "0", cb));
		// The device is marked offline, and on Wi-Fi with no LAN reply the tap still reaches the
		// power screen, with antivityNum 1.
		TestSupport.server().setOnline(purifier, false);
		onWifi();
		DevicesActivity a = open(2);

		Intent power = tap(a, 0);

		assertEquals(New_DevicesPowerActivity.class.getName(), power.getComponent().getClassName());
		assertEquals(1, power.getIntExtra("antivityNum", -1));
		assertEquals(0, power.getIntExtra("position", -1));
	}

	@Test
	public void openOnWifiShowsServerMessageAndReloadsWhenDeviceIsGone() {
		String user = TestSupport.login();
		String purifier = sn();
		TestSupport.server().addDevice(user, purifier);
		TestSupport.server().setOnline(purifier, false);
		onWifi();
		DevicesActivity a = open(2);
		// The device is moved to another user only after the list has loaded, so the tap finds it
		// gone.
		TestSupport.server().addDevice(TestSupport.server().addUser(sn(), "abc123", "other"), purifier);

		row(a, 0).findViewById(R.id.devicesItemLayout).performClick();

		TestSupport.waitFor(() -> "小新不存在".equals(ShadowToast.getTextOfLatestToast()));
		waitForRows(a, 1);
		// No screen was started, and the reload leaves only the add row.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	static Dialog longPressAndChoose(DevicesActivity a, int position, int choice) {
		row(a, position).findViewById(R.id.devicesItemLayout).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		// The latest dialog is read again after the choice, so the caller gets the dialog that the
		// choice opened.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void renameDevice() {
		String user = TestSupport.login();
		TestSupport.server().addDevice(user, sn());
		DevicesActivity a = open(2);
		Dialog rename = longPressAndChoose(a, 0, R.id.Edit_or_delete_RenameTextView);
		EditText name = (EditText) rename.findViewById(R.id.Edit_Device_Name_EditText);
		// The rename box starts with the current name.
		assertEquals("我的设备", name.getText().toString());

		// Ten characters are refused, so a new name must be at most nine characters long.
		name.setText("0123456789");
		rename.findViewById(R.id.Edit_Device_Name_MakeSureTextView).performClick();
		assertEquals("请输入少于10位的设备名", ShadowToast.getTextOfLatestToast());
		name.setText("客厅");
		rename.findViewById(R.id.Edit_Device_Name_MakeSureTextView).performClick();

		TestSupport.waitFor(() -> "重命名成功".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor(() -> "客厅".equals(text(row(a, 0), R.id.entry_name_label)));
	}

	@Test
	public void deleteUnbindsDevice() throws Exception {
		String user = TestSupport.login();
		String gone = sn(), kept = sn();
		TestSupport.server().addDevice(user, gone);
		TestSupport.server().addDevice(user, kept);
		DevicesActivity a = open(3);

		longPressAndChoose(a, 0, R.id.Edit_or_delete_DeleteTextView);

		waitForRows(a, 2);
		assertEquals("设备号:" + kept, text(row(a, 0), R.id.entry_sn));
		// After the delete, the remembered device count drops to 1.
		assertEquals(1, Global_Data.addDevicesBeforeDevicesCount);
		// The server then reports the deleted serial as missing, which proves the device was
		// unbound and not only hidden.
		assertEquals("小新不存在", answer(cb -> XinSerManager.checkxiaoxin_exist(null, user, gone, cb)).getString("errmsg"));
	}

	@Test
	public void sharedDeviceRemovedByOwnerIsAnnounced() {
		String owner = TestSupport.login();
		String id = TestSupport.server().addDevice(owner, sn());
		String follower = TestSupport.login();
		// The follower binds the owner's device into the follower's own home, and the list is
		// opened after the follower logs in.
		answer(cb -> XinSerManager.bindHomeXiaoXin(null, follower, TestSupport.server().homeId(follower), id, cb));
		DevicesActivity a = open(2);

		answer(cb -> XinSerManager.unbindhome_xiaoxin(null, owner, TestSupport.server().homeId(owner), id, cb));
		// The owner's unbind is only seen on the pull refresh, which toasts with the owner's name
		// and drops the row.
		pull(a);

		TestSupport.waitFor(() -> "“我的设备”被主人“tester”删除了".equals(ShadowToast.getTextOfLatestToast()));
		waitForRows(a, 1);
	}
}
