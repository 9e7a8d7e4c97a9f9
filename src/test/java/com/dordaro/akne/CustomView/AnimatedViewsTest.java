package com.dordaro.akne.CustomView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The blinking light and the bobbing cloud: each frame asks for the next one at the animation's pace. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedViewsTest {

	/** Draws one frame of the view on screen, then checks that the next frame comes only after pace ms. */
	private static void nextFrameComesAfter(View view, Activity screen, long pace) {
		screen.setContentView(view);
		ShadowLooper.idleMainLooper();
		view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		shadowOf(view).clearWasInvalidated();
		ShadowLooper.idleMainLooper(pace - 1, TimeUnit.MILLISECONDS);
		assertFalse(shadowOf(view).wasInvalidated());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(shadowOf(view).wasInvalidated());
	}

	@Test
	public void lightAndCloudFramesAreScheduledNotSleptFor() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		nextFrameComesAfter(new Custom_LightView(screen, null), screen, 100);
		nextFrameComesAfter(new Custom_CloudView(screen, null), screen, 10);
	}
}
