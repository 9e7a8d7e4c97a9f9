/*
 * Tests for the avatar picker opened from the settings screen. Tapping an avatar moves the
 * selection mark and the large preview to it. The back image saves the choice on the server and in
 * ShareUtils, and settings shows the new avatar after a pause and resume. When the server refuses,
 * or the back key is used, the stored avatar stays as it was.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Choosing an avatar from the settings screen: the back image saves it on the server and locally. */
@RunWith(RobolectricTestRunner.class)
public class HeadImage_SetActivityTest {

	static HeadImage_SetActivity open(ApplicationSettingActivity settings) {
		// Taps the avatar on settings and builds the picker from the intent settings started, so
		// the picker gets the same extras.
		settings.findViewById(R.id.settingHeadImageView).performClick();
		return Robolectric.buildActivity(HeadImage_SetActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void pickedAvatarIsSavedAndShownOnSettings() {
		TestSupport.login();
		// Stores portrait 3 first, so the picker must open with avatar 3 marked.
		ShareUtils.setPortrait(RuntimeEnvironment.getApplication(), "3");
		ActivityController<ApplicationSettingActivity> c = ApplicationSettingActivityTest.settings();
		HeadImage_SetActivity h = open(c.get());
		assertEquals(View.VISIBLE, h.findViewById(R.id.headImageView3_select).getVisibility());

		h.findViewById(R.id.headImageView7).performClick();
		assertEquals(View.VISIBLE, h.findViewById(R.id.headImageView7_select).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.headImageView3_select).getVisibility());
		assertEquals(R.drawable.head_7, ApplicationSettingActivityTest.imageRes(h.findViewById(R.id.headImageViewBigHead)));
		h.findViewById(R.id.headImageSetBackImage).performClick();

		TestSupport.waitFor(h::isFinishing);
		assertEquals("7", ShareUtils.getPortrait(h));
		// Reads the account as the server holds it.
		assertEquals("7", ApplicationSettingActivityTest.account().optString("portrait"));
		// The pause and resume let settings redraw from the stored portrait.
		c.pause().resume();
		assertEquals(R.drawable.head_7, ApplicationSettingActivityTest.imageRes(c.get().findViewById(R.id.settingHeadImageView)));
	}

	@Test
	public void refusedOrBackKeyKeepsTheOldAvatar() {
		// A user id the server does not know, so the save is refused, yet the screen still
		// finishes.
		ShareUtils.setUserId(RuntimeEnvironment.getApplication(), "no-such-user");
		ShareUtils.setPortrait(RuntimeEnvironment.getApplication(), "3");
		ApplicationSettingActivity settings = ApplicationSettingActivityTest.settings().get();

		HeadImage_SetActivity refused = open(settings);
		refused.findViewById(R.id.headImageView9).performClick();
		refused.findViewById(R.id.headImageSetBackImage).performClick();
		TestSupport.waitFor(refused::isFinishing);
		assertEquals("3", ShareUtils.getPortrait(refused));

		// The same settings screen is reused; each open takes the next intent it started.
		HeadImage_SetActivity left = open(settings);
		left.findViewById(R.id.headImageView9).performClick();
		// The back key finishes without saving the avatar just tapped.
		left.onBackPressed();
		assertTrue(left.isFinishing());
		assertEquals("3", ShareUtils.getPortrait(left));
	}
}
