/*
 * Checks where the splash screen leads: with no user it opens the login screen and sets
 * AppInforBean.verName to "1.0", and with a logged-in user it opens the device list and moves
 * Global_Data.loginType from 0 to 1.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dordaro.akne.TestSupport;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startWithoutUserOpensLogin() {
		// Clearing verName first makes the "1.0" check prove that the splash screen sets it.
		AppInforBean.verName = null;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper by three seconds so the splash's delayed step runs before the
		// started intent is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Login2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("1.0", AppInforBean.verName);
	}

	@Test
	public void startWithUserOpensDeviceList() {
		TestSupport.login();
		Global_Data.loginType = 0;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(DevicesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, Global_Data.loginType);
	}
}
