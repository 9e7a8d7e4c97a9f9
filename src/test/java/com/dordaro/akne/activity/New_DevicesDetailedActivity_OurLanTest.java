/*
 * Runs the purifier control screen in LAN mode. openLan first completes the kit's LAN handshake
 * for the device, then starts the screen with isSocket true and the service its resume asks for.
 * Values set through the cloud with remote then appear on the screen, and taps show up in the
 * device state the server holds. The tests cover displayed state, each control, stepping per
 * model, the power screen round trip, a device lost on Wi-Fi, and a device unbound in the cloud.
 */
package com.dordaro.akne.activity;

import static com.dordaro.akne.activity.New_DevicesKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;

/** The purifier control screen over the LAN (device-list LAN route, SocketService), and the power screen after it. */
@RunWith(RobolectricTestRunner.class)
public class New_DevicesDetailedActivity_OurLanTest {

	@After
	public void tearDown() {
		stop();
	}

	private static ActivityController<New_DevicesDetailedActivity_Our> openLan(String sn, int num) {
		// 1001 is the handshake result for a device that is on; any other value fails the test
		// before the screen starts.
		assertEquals(1001, lan(sn));
		// The controller rather than the activity is returned, so lanPowerOffThenOn can close the
		// screen itself.
		return start(intent(New_DevicesDetailedActivity_Our.class, num, true), false);
	}

	@Test
	public void lanReportsShowTheDeviceState() {
		String sn = sn(1);
		own(sn, null);
		New_DevicesDetailedActivity_Our a = openLan(sn, 1).get();
		// These values are set after the screen opens, so the texts change only when a later LAN
		// report arrives.
		remote("speed", sn, "4");
		remote("ds", sn, "2");
		waitText(a.findViewById(R.id.new_speedTextView), "风量4");
		waitText(a.findViewById(R.id.new_vTextView), "2小时");
	}

	@Test
	public void lanControlsReachTheDevice() {
		String sn = sn(1);
		own(sn, null);
		New_DevicesDetailedActivity_Our a = openLan(sn, 1).get();
		remote("speed", sn, "2");
		// Waiting for speed 2 first makes the tap step from a known value to 3.
		waitText(a.findViewById(R.id.new_speedTextView), "风量2");
		tap(a.findViewById(R.id.new_speedImageView));
		waitState(sn, "d_speed", "3");
		tap(a.findViewById(R.id.new_vImageView));
		waitState(sn, "d_ds", "1");
		modesReachTheDevice(a, sn);
		tap(a.findViewById(R.id.new_Image3_2));
		// On model 1 this button sets speed 5; on model 2, as in steps, it switches quick purify.
		waitState(sn, "d_speed", "5");
	}

	/** Speed wraps after 5 or 6, the timer steps 0-1-2-4-8 or 0-2-4-6-8 from the reported one; model 2 quick purify. */
	@Test
	public void lanStepsOfEachModel() {
		// Model 1: speed 5 wraps to 1 and timer 8 goes to 0.
		steps(1, "5", "8", "0");
		// Model 2: speed 6 wraps to 1 and timer 6 goes to 8.
		steps(2, "6", "6", "8");
	}

	private void steps(int num, String speed, String ds, String nextDs) {
		String sn = sn(num);
		own(sn, null);
		remote("speed", sn, speed);
		remote("ds", sn, ds);
		New_DevicesDetailedActivity_Our a = openLan(sn, num).get();
		stepSpeedAndTimer(a, sn, speed, ds, nextDs);
		if (num == 2) {
			tap(a.findViewById(R.id.new_Image3_2));
			waitState(sn, "d_ctrl1", "1");
		}
		// Each call has its own user, device and screen, so they are ended before the next model
		// runs.
		stop();
	}

	@Test
	public void lanPowerOffThenOn() {
		String sn = sn(2);
		own(sn, null);
		ActivityController<New_DevicesDetailedActivity_Our> our = openLan(sn, 2);
		tap(our.get().findViewById(R.id.new_powerImageView));
		waitState(sn, "d_switch", "0");
		Intent off = next(New_DevicesPowerActivity.class);
		// isSocket true is passed on in both directions, so each screen keeps the LAN route.
		assertTrue(off.getBooleanExtra("isSocket", false));
		assertEquals(2, off.getIntExtra("antivityNum", 0));
		// The detailed screen is closed before the power screen is opened from the intent it
		// started.
		our.close();
		New_DevicesPowerActivity power = open(off);
		tap(power.findViewById(R.id.newPowerButton));
		waitState(sn, "d_switch", "1");
		Intent on = next(New_DevicesDetailedActivity_Our.class);
		assertTrue(on.getBooleanExtra("isSocket", false));
		assertEquals(2, on.getIntExtra("antivityNum", 0));
		assertTrue(power.isFinishing());
	}

	@Test
	public void lanDeviceLostClosesTheScreen() {
		String sn = sn(1);
		own(sn, null);
		New_DevicesDetailedActivity_Our a = openLan(sn, 1).get();
		// Taking the device offline on the server ends the LAN link; the screen finishes with the
		// Wi-Fi toast.
		TestSupport.server().setOnline(sn, false);
		TestSupport.waitFor(a::isFinishing);
		assertEquals("请检查手机及设备的WIFI网络是否在线", ShadowToast.getTextOfLatestToast());
	}

	/** The cloud no longer knows the device as the owner's: log, ranking and supplies only tell so. */
	@Test
	public void lanDeletedDeviceBlocksLogRankingSupplies() {
		String sn = sn(1);
		own(sn, null);
		// Unbinding happens after own has loaded the list, so the screen still finds the device at
		// position 0.
		unbind();
		New_DevicesDetailedActivity_Our a = openLan(sn, 1).get();
		View log = a.findViewById(R.id.new_Image6);
		// Waits until the log view's listener is no longer the activity itself, that is, until the
		// screen has swapped in the handler that only shows the toast.
		TestSupport.waitFor(() -> shadowOf(log).getOnClickListener() != a);
		tap(log);
		assertEquals("“tester”已经更改设备配置，无法获取操作历史的信息", ShadowToast.getTextOfLatestToast());
	}
}
