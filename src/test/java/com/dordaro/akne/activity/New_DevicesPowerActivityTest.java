/*
 * Drives the power screen that a switched-off purifier shows, using the static helpers of
 * New_DevicesKit to own a device, set its remote state, open the screen and follow the screens it
 * starts. Every test ends by checking that the power screen is finishing. It finishes after
 * forwarding to the control screen or to the device list, after the back control is tapped, or
 * after its LAN device goes offline.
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
import org.robolectric.shadows.ShadowToast;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;

/** The power screen of a switched-off purifier, over the cloud (MyService) and the LAN (SocketService). */
@RunWith(RobolectricTestRunner.class)
public class New_DevicesPowerActivityTest {

	@After
	public void tearDown() {
		// The kit's stop runs after every test, pass or fail, so nothing the kit started carries
		// into the next test.
		stop();
	}

	@Test
	public void powerOnOpensTheControlScreen() {
		String sn = sn(2);
		own(sn, null);
		remote("switch", sn, "0");
		New_DevicesPowerActivity p = open(intent(New_DevicesPowerActivity.class, 2, false));
		tap(p.findViewById(R.id.newPowerButton));
		// The tap only sends the request, so the control screen is checked only after waiting for
		// d_switch to read "1".
		waitState(sn, "d_switch", "1");
		Intent on = next(New_DevicesDetailedActivity_Our.class);
		assertFalse(on.getBooleanExtra("isAuto", true));
		// The number given to intent reappears as antivityNum on the control screen's intent.
		assertEquals(2, on.getIntExtra("antivityNum", 0));
		assertTrue(p.isFinishing());
	}

	@Test
	public void switchedOnElsewhereOpensTheControlScreen() {
		String sn = sn(2);
		own(sn, null);
		// Without the switch-off that the other tests send, the device is already on, so opening
		// the screen forwards at once with no tap.
		New_DevicesPowerActivity p = open(intent(New_DevicesPowerActivity.class, 2, false));
		assertEquals(2, next(New_DevicesDetailedActivity_Our.class).getIntExtra("antivityNum", 0));
		assertTrue(p.isFinishing());
	}

	/** Three failed polls within 15 s: the network toast, and back to the device list. */
	@Test
	public void deviceGoneReturnsToTheList() {
		String sn = sn(1);
		own(sn, null);
		remote("switch", sn, "0");
		unbind();
		New_DevicesPowerActivity p = open(intent(New_DevicesPowerActivity.class, 1, false));
		failedPolls(sn);
		next(DevicesActivity.class);
		assertEquals("请检查手机网络连接是否正常", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
	}

	/** The LAN route of a switched-off device opens this screen; losing the device closes it. */
	@Test
	public void lanDeviceLostClosesTheScreen() {
		String sn = sn(1);
		own(sn, null);
		remote("switch", sn, "0");
		assertEquals(1000, lan(sn));
		New_DevicesPowerActivity p = open(intent(New_DevicesPowerActivity.class, 1, true));
		// Taking the device offline on the server is what the LAN route must notice; waitFor polls
		// until the screen finishes.
		TestSupport.server().setOnline(sn, false);
		TestSupport.waitFor(p::isFinishing);
		assertEquals("请检查手机及设备的WIFI网络是否在线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backLeavesTheScreen() {
		String sn = sn(1);
		own(sn, null);
		remote("switch", sn, "0");
		New_DevicesPowerActivity p = open(intent(New_DevicesPowerActivity.class, 1, false));
		tap(p.findViewById(R.id.newDevicesDetailedBeforeBackLayout));
		assertTrue(p.isFinishing());
	}
}
