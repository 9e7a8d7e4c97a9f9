/*
 * Robolectric test of the add-device dialog on the device manager screen. Each of the dialog's
 * three choices is tapped in turn, checking which screen starts and whether the dialog closes. A
 * logged-in user with loaded homes is set up first, so the manager screen has data to open with.
 */
package com.dordaro.akne.CustomView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.activity.AddDevicesActivity_QK;
import com.dordaro.akne.activity.AddNetworkDevicesActivity;
import com.dordaro.akne.activity.DevicesManagerActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceDialogTest {

	/** The manager's add row, tapped after its 2 s guard has passed: the dialog it opens. */
	private static Dialog open(DevicesManagerActivity manager) {
		// Advancing 2100 ms clears the 2000 ms window with 100 ms to spare. Each later open needs
		// this again, because every open taps the row once more.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		manager.findViewById(R.id.deviceManagerAddLayout).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void choicesStartTheNewDeviceAndOnlineDeviceScreensOrCancel() {
		TestSupport.loadHomes(TestSupport.login());
		DevicesManagerActivity manager = Robolectric.buildActivity(DevicesManagerActivity.class).setup().get();
		Dialog add = open(manager);
		add.findViewById(R.id.AddDeviceDialogT1).performClick();
		assertFalse(add.isShowing());
		// getNextStartedActivity pops the intent, so each later check sees only what the following
		// choice started.
		assertEquals(AddDevicesActivity_QK.class.getName(),
				shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
		add = open(manager);
		add.findViewById(R.id.AddDeviceDialogT2).performClick();
		assertEquals(AddNetworkDevicesActivity.class.getName(),
				shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
		add = open(manager);
		add.findViewById(R.id.AddDeviceDialogT3).performClick();
		assertFalse(add.isShowing());
		// Null means the cancel choice started nothing; the two earlier intents were already taken
		// off.
		assertNull(shadowOf(manager).getNextStartedActivity());
	}
}
