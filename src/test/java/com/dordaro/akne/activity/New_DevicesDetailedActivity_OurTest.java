/*
 * Runs the purifier control screen on the cloud route for both models. Each test gives a new user
 * one device at list position 0, may set its state first through remote, opens the screen with
 * isSocket false so the service its resume asks for is started, and then checks the texts shown,
 * the device state the server holds after taps, or the next screen started. It also covers unbound
 * and missing devices, dial taps, and closing the screen.
 */
package com.dordaro.akne.activity;

import static com.dordaro.akne.activity.New_DevicesKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.data.Global_ScreenData;

/** The purifier control screen over the cloud (MyService), both models. */
@RunWith(RobolectricTestRunner.class)
public class New_DevicesDetailedActivity_OurTest {

	@After
	public void tearDown() {
		stop();
	}

	private static New_DevicesDetailedActivity_Our open(String sn, int num) {
		// isSocket false selects the cloud route; the device is the one own placed at list
		// position 0.
		return New_DevicesKit.open(intent(New_DevicesDetailedActivity_Our.class, num, false));
	}

	@Test
	public void cloudStatusShowsTheDeviceState() {
		String sn = sn(1);
		own(sn, null);
		remote("speed", sn, "3");
		// Set before opening, so the first poll already carries speed 3 and a 4-hour timer.
		remote("ds", sn, "4");
		New_DevicesDetailedActivity_Our a = open(sn, 1);
		waitText(a.findViewById(R.id.new_speedTextView), "风量3");
		waitText(a.findViewById(R.id.new_vTextView), "4小时");
		// The ranking text is filled from the air report and shows a percentage with one decimal.
		assertTrue(((TextView) a.findViewById(R.id.beatPercentPeopleTextView)).getText().toString()
				.matches("你的空气质量击败全国 \\d+\\.\\d%的用户"));
	}

	@Test
	public void cloudControlsReachTheDevice() {
		String sn = sn(1);
		own(sn, null);
		New_DevicesDetailedActivity_Our a = open(sn, 1);
		tap(a.findViewById(R.id.new_speedImageView));
		waitState(sn, "d_speed", "2");
		tap(a.findViewById(R.id.new_vImageView));
		// Timer 1 is the first step of model 1's 0-1-2-4-8 series.
		waitState(sn, "d_ds", "1");
		modesReachTheDevice(a, sn);
		tap(a.findViewById(R.id.new_Image3_2));
		// On model 1 this button sets speed 5 instead of switching quick purify.
		waitState(sn, "d_speed", "5");
	}

	/** Speed wraps after 5 (model 1) or 6 (model 2); the timer steps 0-1-2-4-8 or 0-2-4-6-8 hours from the reported one. */
	@Test
	public void speedAndTimerStepsOfEachModel() {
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
		New_DevicesDetailedActivity_Our a = open(sn, num);
		stepSpeedAndTimer(a, sn, speed, ds, nextDs);
		// Ends this model's screen and service before the next call opens its own.
		stop();
	}

	@Test
	public void model2QuickPurifyAndModes() {
		String sn = sn(2);
		own(sn, null);
		// Quick purify is on before opening; the jisujingyan02 image shows it, and a tap turns it
		// off.
		remote("ctrl1", sn, "1");
		New_DevicesDetailedActivity_Our a = open(sn, 2);
		ImageView quick = a.findViewById(R.id.new_Image3_2);
		waitImage(quick, R.drawable.jisujingyan02);
		tap(quick);
		waitState(sn, "d_ctrl1", "0");
		tap(a.findViewById(R.id.new_Image2));
		waitState(sn, "d_zn", "1");
		tap(a.findViewById(R.id.new_Image3));
		waitState(sn, "d_zn", "2");
		// Checked last, since in zn 2 the speed control is disabled and tap skips disabled views.
		assertFalse(a.findViewById(R.id.new_speedImageView).isEnabled());
	}

	@Test
	public void powerOffOpensThePowerScreen() {
		String sn = sn(2);
		own(sn, null);
		New_DevicesDetailedActivity_Our a = open(sn, 2);
		tap(a.findViewById(R.id.new_powerImageView));
		waitState(sn, "d_switch", "0");
		Intent next = next(New_DevicesPowerActivity.class);
		// The power screen receives model number 2 and isAuto false.
		assertFalse(next.getBooleanExtra("isAuto", true));
		assertEquals(2, next.getIntExtra("antivityNum", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void switchedOffElsewhereGoesToThePowerScreen() {
		String sn = sn(2);
		own(sn, null);
		// Off before opening, so the first poll sends the screen to the power screen.
		remote("switch", sn, "0");
		New_DevicesDetailedActivity_Our a = open(sn, 2);
		Intent next = next(New_DevicesPowerActivity.class);
		assertEquals(2, next.getIntExtra("antivityNum", 0));
		assertTrue(a.isFinishing());
	}

	/** Three failed polls within 15 s: the network toast, and back to the device list. */
	@Test
	public void deviceGoneReturnsToTheList() {
		String sn = sn(1);
		own(sn, null);
		unbind();
		New_DevicesDetailedActivity_Our a = open(sn, 1);
		// The device was unbound before opening, so the answer repeated three times is that of a
		// device missing from the cloud.
		failedPolls(sn);
		// next passes over any other screens started first, waiting for the device list.
		next(DevicesActivity.class);
		assertEquals("请检查手机网络连接是否正常", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/** Below the dial's centre: the speed for the air level (PM 121: level 4); above it: the PM chart. */
	@Test
	public void dialTapSetsSpeedOrOpensChart() {
		String sn = sn(2);
		own(sn, null);
		New_DevicesDetailedActivity_Our a = open(sn, 2);
		dialSetsSpeedThenOpensChart(a, sn);
	}

	@Test
	public void dialTapInCleanAirShares() {
		String sn = sn(1);
		// The SHENZHEN area has clean air, which turns the dial's lower tap into a share.
		own(sn, SHENZHEN);
		New_DevicesDetailedActivity_Our a = open(sn, 1);
		int w = Global_ScreenData.getScreen_width();
		// y = w/4 + h/15 is the dial's centre, as in the kit; adding w/8 puts the tap below it,
		// where clean air shows a ShareDialog instead of setting the speed.
		tapDial(a.findViewById(R.id.rotateView), w / 2, w / 4 + Global_ScreenData.getScreen_height() / 15 + w / 8);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	/** A home without devices: the screen closes at once, and its close ends cleanly. */
	@Test
	public void noDeviceClosesTheScreen() {
		// The user's homes are loaded without any device, so position 0 holds nothing.
		TestSupport.loadHomes(TestSupport.login());
		// closedAtOnce creates the screen without resuming it, records whether it is finishing,
		// then destroys it.
		assertTrue(closedAtOnce(intent(New_DevicesDetailedActivity_Our.class, 1, false)));
	}

	@Test
	public void backLeavesTheScreen() {
		String sn = sn(1);
		own(sn, null);
		New_DevicesDetailedActivity_Our a = open(sn, 1);
		tap(a.findViewById(R.id.newDevicesDetailedBackLayout));
		assertTrue(a.isFinishing());
	}
}
