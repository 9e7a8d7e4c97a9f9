/*
 * Tests for the two ways to log out, both starting from a device list that has loaded the
 * logged-in user's home. Menu item 0 finishes the list, opens the login screen and clears the
 * stored user id. The settings path asks for confirmation, then closes both settings and the
 * device list, resets loginType to 0 and clears the user id.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.utils.ShareUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	/** A stored user's device list, once it has loaded the user's home. */
	private static DevicesActivity deviceList() {
		// The expected home id is read from the server for the user that was just logged in.
		String homeId = TestSupport.server().homeId(TestSupport.login());
		// The screen is recorded in DevicesActivityTest.opened, so that closeScreens can close it
		// after the test.
		DevicesActivityTest.opened.add(Robolectric.buildActivity(DevicesActivity.class).setup());
		DevicesActivity devices = DevicesActivityTest.opened.get(DevicesActivityTest.opened.size() - 1).get();
		// Waits until the loaded homes start with this user's home and the latest dialog has
		// closed.
		TestSupport.waitFor(() -> AppInforBean.homes != null && homeId.equals(AppInforBean.homes.get(0).homeid)
				&& !ShadowDialog.getLatestDialog().isShowing());
		return devices;
	}

	/** Closes the list screen, so that its late timers (10 s) draw nothing during later tests. */
	@After
	public void closeScreens() {
		// closeScreens works on the static opened list, so a fresh DevicesActivityTest instance
		// can run it.
		new DevicesActivityTest().closeScreens();
	}

	@Test
	public void logoutFromListMenuOpensLoginAndForgetsUser() {
		DevicesActivity devices = deviceList();
		shadowOf(devices).clickMenuItem(0);
		assertTrue(devices.isFinishing());
		assertEquals(Login2Activity.class.getName(),
				shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", ShareUtils.getUserId(devices));
	}

	@Test
	public void logoutFromSettingsClosesScreensAndForgetsUser() {
		DevicesActivity devices = deviceList();
		// The view named devicesUpdateButtonImage is the one that opens settings here.
		devices.findViewById(R.id.devicesUpdateButtonImage).performClick();
		ApplicationSettingActivity settings = Robolectric
				.buildActivity(ApplicationSettingActivity.class, shadowOf(devices).getNextStartedActivity()).setup()
				.get();
		settings.findViewById(R.id.SettingLayoutE).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the confirmation, which finishes both screens.
		ShadowLooper.idleMainLooper();
		assertTrue(settings.isFinishing());
		assertTrue(devices.isFinishing());
		assertEquals(0, Global_Data.loginType);
		assertEquals("", ShareUtils.getUserId(settings));
	}
}
