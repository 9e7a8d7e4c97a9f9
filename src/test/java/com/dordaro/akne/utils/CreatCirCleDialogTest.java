/*
 * Checks the circle dialog cache: getCirCleDialog returns the same dialog for repeated calls on a
 * live activity, and once that activity is destroyed, a new activity gets a different dialog
 * rather than the finished screen's.
 */
package com.dordaro.akne.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The waiting circle shown during requests: one per screen, reused while that screen lives. */
@RunWith(RobolectricTestRunner.class)
public class CreatCirCleDialogTest {

	@Test
	public void aLaterScreenGetsItsOwnCircleNotTheFinishedScreens() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		Dialog firstCircle = CreatCirCleDialog.getCirCleDialog(first.get());
		assertSame(firstCircle, CreatCirCleDialog.getCirCleDialog(first.get()));
		// pause, stop and destroy run in lifecycle order, so the first screen is fully finished
		// before the second is built.
		first.pause().stop().destroy();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog secondCircle = CreatCirCleDialog.getCirCleDialog(second);
		assertNotSame(firstCircle, secondCircle);
	}
}
