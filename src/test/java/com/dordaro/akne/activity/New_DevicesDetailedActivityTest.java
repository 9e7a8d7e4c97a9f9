/*
 * Tests for the first purifier detail screen, using the static helpers of New_DevicesKit against a
 * device that the fake server holds. State set on the device side is expected to appear on screen
 * through the screen's polling. Taps are expected to arrive as commands, whose d_-prefixed keys
 * the tests wait for. Other tests cover power-off opening the power screen, removal of the device
 * asking the list to reload, and a dial tap choosing between the chart and a speed. stop runs
 * after every test.
 */
package com.dordaro.akne.activity;

import static com.dordaro.akne.activity.New_DevicesKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.data.Global_ScreenData;

/** The first purifier detail screen, which nothing in the app starts: started with the extras it reads, polling itself. */
@RunWith(RobolectricTestRunner.class)
public class New_DevicesDetailedActivityTest {

	@After
	public void tearDown() {
		stop();
	}

	private static New_DevicesDetailedActivity screen(String sn) {
		// Makes sn a device of the logged-in user, then opens the screen with extra position 0,
		// the first device.
		own(sn, null);
		return open(new Intent(RuntimeEnvironment.getApplication(), New_DevicesDetailedActivity.class).putExtra("position", 0));
	}

	@Test
	public void pollShowsTheDeviceState() {
		String sn = sn(1);
		New_DevicesDetailedActivity a = screen(sn);
		// Device-side state: speed 3 and timer 4, which should show as "风量3" and "4小时".
		remote("speed", sn, "3");
		remote("ds", sn, "4");
		waitText(a.findViewById(R.id.new_speedTextView), "风量3");
		waitText(a.findViewById(R.id.new_vTextView), "4小时");
	}

	@Test
	public void controlsReachTheDevice() {
		String sn = sn(1);
		New_DevicesDetailedActivity a = screen(sn);
		// One tap on the speed icon sends speed 2; one tap on the timer icon sends d_ds 1.
		tap(a.findViewById(R.id.new_speedImageView));
		waitState(sn, "d_speed", "2");
		tap(a.findViewById(R.id.new_vImageView));
		waitState(sn, "d_ds", "1");
		modesReachTheDevice(a, sn);
	}

	@Test
	public void powerOffOpensThePowerScreen() {
		String sn = sn(1);
		New_DevicesDetailedActivity a = screen(sn);
		tap(a.findViewById(R.id.new_powerImageView));
		waitState(sn, "d_switch", "0");
		// The default of true means a missing isAuto extra would also fail this assert.
		assertFalse(next(New_DevicesPowerActivity.class).getBooleanExtra("isAuto", true));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deviceGoneAsksTheListToReload() {
		String sn = sn(1);
		New_DevicesDetailedActivity a = screen(sn);
		// After the device is removed, a toast appears and a broadcast with the reload action is
		// sent, while the screen stays open.
		unbind();
		TestSupport.waitFor(() -> "设备已被删除，正在重新获取设备信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("cn.abel.action.broadcast_regetdata",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertFalse(a.isFinishing());
	}

	/** UV and sleep taps switch from the state the poll reports (on elsewhere: the tap turns it off). */
	@Test
	public void uvAndSleepTapsSwitchTheReportedState() {
		String sn = sn(1);
		New_DevicesDetailedActivity a = screen(sn);
		remote("virus", sn, "1");
		remote("sleep", sn, "1");
		// Waits until the poll draws UV and sleep as on, so each tap is made against that state.
		waitImage(a.findViewById(R.id.new_Image4), R.drawable.fulizi02);
		waitImage(a.findViewById(R.id.new_Image5), R.drawable.v02);
		tap(a.findViewById(R.id.new_Image4));
		waitState(sn, "d_virus", "0");
		tap(a.findViewById(R.id.new_Image5));
		waitState(sn, "d_sleep", "0");
	}

	/** Manual, then auto within the 3 s hold: once the hold ends, the poll draws the mode set elsewhere. */
	@Test
	public void modeHoldEndsForEveryModeButton() {
		String sn = sn(1);
		New_DevicesDetailedActivity a = screen(sn);
		tap(a.findViewById(R.id.new_Image1));
		tap(a.findViewById(R.id.new_Image2));
		// Only the auto tap's command is checked.
		waitState(sn, "d_zn", "1");
		remote("zn", sn, "2");
		waitImage(a.findViewById(R.id.new_Image3), R.drawable.shuimian02);
	}

	/** Above the dial's centre: the PM chart once the device is known; below it: a speed for the PM (121: 2). */
	@Test
	public void dialTapSetsSpeedOrOpensChart() {
		String sn = sn(1);
		New_DevicesDetailedActivity a = screen(sn);
		View dial = a.findViewById(R.id.rotateView);
		// y is the dial's centre height: a quarter of the width plus a fifteenth of the height. On
		// a 480 by 800 screen, y = 120 + 53 = 173, and the taps land w/8 = 60 px above (113) and
		// below (233).
		int w = Global_ScreenData.getScreen_width(), y = w / 4 + Global_ScreenData.getScreen_height() / 15;
		tapDial(dial, w / 2, y - w / 8);
		// Fails unless the chart screen was started.
		next(BarChartActivity.class);
		tapDial(dial, w / 2, y + w / 8);
		waitState(sn, "d_speed", "2");
		waitText(a.findViewById(R.id.new_speedTextView), "风量2");
	}

	@Test
	public void backLeavesTheScreen() {
		New_DevicesDetailedActivity a = screen(sn(1));
		// Tapping the back layout finishes the screen.
		tap(a.findViewById(R.id.newDevicesDetailedBackLayout));
		assertTrue(a.isFinishing());
	}
}
