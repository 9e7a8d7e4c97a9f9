/*
 * Reaches the about screen the way a user does: it taps the settings row and builds the activity
 * from the intent that tap started. Then it taps each of the three link views, and finally the
 * back row.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordaro.akne.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About us, opened from the settings screen: its links open the web site in a browser; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	@Test
	public void linksOpenTheWebSiteAndBackCloses() {
		// Reuses the settings builder from ApplicationSettingActivityTest, so the screen starts as
		// that test sets it up.
		ApplicationSettingActivity settings = ApplicationSettingActivityTest.settings().get();
		settings.findViewById(R.id.SettingLayoutD).performClick();
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();

		for (int id : new int[] {R.id.newLinkContent, R.id.aboutUsLinkTitle, R.id.aboutUsLink}) {
			a.findViewById(id).performClick();
			// Popping the next started intent after every tap checks each link on its own, not
			// just the last one.
			Intent web = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("http://www.company.example", web.getDataString());
		}
		a.findViewById(R.id.aboutUsBackLayout).performClick();
		assertTrue(a.isFinishing());
	}
}
