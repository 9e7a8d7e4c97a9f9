/*
 * Drives the KH model's detail screen under Robolectric through the shared kit. Each test gives a
 * new user one model-2 device, may set its state in the cloud with remote, opens the screen at
 * list position 0, then taps views and waits for the server-held state or the next screen started.
 * tearDown's stop closes what each test opened, so no screen or service carries over.
 */
package com.dordaro.akne.activity;

import static com.dordaro.akne.activity.New_DevicesKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dordaro.akne.R;

/** The KH model's detail screen, which nothing in the app starts: started with the extras it reads, fed by MyService. */
@RunWith(RobolectricTestRunner.class)
public class New_DevicesDetailedActivity_KHTest {

	@After
	public void tearDown() {
		// Closes every screen and service the test started and clears the LAN flags, so the next
		// test's start creates its service anew.
		stop();
	}

	private static New_DevicesDetailedActivity_KH screen() {
		// Unlike the kit's intent helper, this intent carries no antivityNum or isSocket extras.
		return open(new Intent(RuntimeEnvironment.getApplication(), New_DevicesDetailedActivity_KH.class)
				.putExtra("position", 0));
	}

	/** The reported state, and the steps from it: speed 6 wraps to 1, the timer 8 h to off. */
	@Test
	public void pollStateAndStepsFromIt() {
		// sn(2) gives the KH-shaped serial, which own binds to a new user at list position 0.
		String sn = sn(2);
		own(sn, null);
		remote("speed", sn, "6");
		remote("ds", sn, "8");
		New_DevicesDetailedActivity_KH a = screen();
		// The texts change only once a poll reports the values set through the cloud.
		waitText(a.findViewById(R.id.new_speedTextView), "风量6");
		waitText(a.findViewById(R.id.new_vTextView), "8小时");
		tap(a.findViewById(R.id.new_speedImageView));
		// From speed 6 a single tap gives 1: the KH speed wraps after 6.
		waitState(sn, "d_speed", "1");
		tap(a.findViewById(R.id.new_vImageView));
		// From 8 hours a single tap gives 0, turning the timer off.
		waitState(sn, "d_ds", "0");
	}

	@Test
	public void controlsReachTheDevice() {
		String sn = sn(2);
		own(sn, null);
		New_DevicesDetailedActivity_KH a = screen();
		tap(a.findViewById(R.id.new_speedImageView));
		waitState(sn, "d_speed", "2");
		tap(a.findViewById(R.id.new_vImageView));
		// Timer 2 is the first step of this model's 0-2-4-6-8 series.
		waitState(sn, "d_ds", "2");
		tap(a.findViewById(R.id.new_Image4));
		waitState(sn, "d_virus", "1");
		tap(a.findViewById(R.id.new_Image5));
		waitState(sn, "d_sleep", "1");
		tap(a.findViewById(R.id.new_Image3_2));
		waitState(sn, "d_ctrl1", "1");
		tap(a.findViewById(R.id.new_Image2));
		waitState(sn, "d_zn", "1");
		tap(a.findViewById(R.id.new_Image1));
		waitState(sn, "d_zn", "0");
		tap(a.findViewById(R.id.new_Image2));
		waitState(sn, "d_zn", "1");
		tap(a.findViewById(R.id.new_Image3));
		waitState(sn, "d_zn", "2");
		// Checked last: in zn 2 the speed control is disabled, and tap does nothing on a disabled
		// view.
		assertFalse(a.findViewById(R.id.new_speedImageView).isEnabled());
	}

	@Test
	public void powerOffOpensThePowerScreen() {
		String sn = sn(2);
		own(sn, null);
		New_DevicesDetailedActivity_KH a = screen();
		tap(a.findViewById(R.id.new_powerImageView));
		waitState(sn, "d_switch", "0");
		Intent off = next(New_DevicesPowerActivity.class);
		assertFalse(off.getBooleanExtra("isAuto", true));
		// The power screen receives model number 2 and isAuto false.
		assertEquals(2, off.getIntExtra("antivityNum", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void switchedOffElsewhereGoesToThePowerScreen() {
		String sn = sn(2);
		own(sn, null);
		// The device is already off when the screen opens, so its first state report sends it to
		// the power screen.
		remote("switch", sn, "0");
		New_DevicesDetailedActivity_KH a = screen();
		assertEquals(2, next(New_DevicesPowerActivity.class).getIntExtra("antivityNum", 0));
		assertTrue(a.isFinishing());
	}

	/** Below the dial's centre: the speed for the reported air grade (PM 121: grade 4); above it: the PM chart. */
	@Test
	public void dialTapSetsSpeedOrOpensChart() {
		String sn = sn(2);
		own(sn, null);
		New_DevicesDetailedActivity_KH a = screen();
		dialSetsSpeedThenOpensChart(a, sn);
	}

	@Test
	public void backLeavesTheScreen() {
		String sn = sn(2);
		own(sn, null);
		New_DevicesDetailedActivity_KH a = screen();
		tap(a.findViewById(R.id.newDevicesDetailedBackLayout));
		assertTrue(a.isFinishing());
	}
}
