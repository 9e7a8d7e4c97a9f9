/*
 * Exercises the supplies screen for a purifier that has run ten hours. Setup logs in, adds a
 * device, runs it on the server and loads the homes, and open builds the screen for position 0.
 * Tests read the work and filter times and reset the filter through the confirm dialog. Others
 * remove the device from the cloud before a refresh or a reset, or share the screen as a PNG
 * through a chooser.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.utils.PresentHit;

@RunWith(RobolectricTestRunner.class)
public class SuppliesActivityTest {

	/**
	 * Set again before each test, so every test has its own user and serial.
	 */
	private String user, sn;

	/** An owner whose purifier has run for ten hours on its filter. */
	@Before
	public void ownerWithADeviceThatRan() {
		user = TestSupport.login();
		// nanoTime gives each test a serial that no earlier device used.
		sn = "SU" + System.nanoTime();
		TestSupport.server().addDevice(user, sn);
		// Ten hours plus one minute of run time: the screen shows whole hours, 10小时, and the
		// filter time left as 1490小时, which the reset raises to 1500小时.
		TestSupport.server().runFor(sn, 10 * 3600000L + 60000);
		TestSupport.loadHomes(user);
	}

	private static SuppliesActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuppliesActivity.class).putExtra("position", 0);
		List<SuppliesActivity> a = new ArrayList<>();
		// Built inside holdAnswers so the server's answers to the requests made during setup go
		// out together after it; the list carries the activity out of the lambda.
		TestSupport.server().holdAnswers(() -> a.add(Robolectric.buildActivity(SuppliesActivity.class, intent).setup().get()));
		return a.get(0);
	}

	private static String text(SuppliesActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks 确定 on the reset question. */
	private static void confirmReset(SuppliesActivity a) {
		a.findViewById(R.id.suppliesResetButton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("如您还未更换耗材，建议不使用重置功能。您确定要重置吗？", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The owner removes the device from the cloud, as the device manager screen does. */
	private void release() {
		List<Object> done = new ArrayList<>();
		XinSerManager.unbindhome_xiaoxin(null, user, AppInforBean.homes.get(0).homeid,
				AppInforBean.homes.get(0).xiaoxins.get(0).id, done::add);
		// unbindhome_xiaoxin answers through done::add, so the wait ends once its callback has
		// run.
		TestSupport.waitFor(() -> !done.isEmpty());
	}

	@Test
	public void showsWorkAndFilterTimeAndResetsTheFilter() {
		SuppliesActivity a = open();
		TestSupport.waitFor(() -> text(a, R.id.suppliesChangeContent).length() > 0);
		assertEquals("10小时", text(a, R.id.allWorkTimeContent));
		assertEquals("1490小时", text(a, R.id.suppliesChangeContent));
		confirmReset(a);
		TestSupport.waitFor(() -> text(a, R.id.suppliesChangeContent).equals("1500小时"));
		assertEquals("10小时", text(a, R.id.allWorkTimeContent));
	}

	@Test
	public void aDeviceTakenOverByAnotherOwnerGivesNoTimes() {
		// The same serial is also added under a second user, so the screen's request for times
		// ends in the failure toast and no filter time is shown.
		TestSupport.server().addDevice(TestSupport.server().addUser("13700000000", "abc123", "other"), sn);
		SuppliesActivity a = open();
		TestSupport.waitFor(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(a, R.id.suppliesChangeContent));
	}

	@Test
	public void aRemovedDeviceClosesTheScreenOnRefresh() {
		SuppliesActivity a = open();
		TestSupport.waitFor(() -> text(a, R.id.suppliesChangeContent).length() > 0);
		release();
		a.findViewById(R.id.suppliesRefreshLayout).performClick();
		TestSupport.waitFor(a::isFinishing);
		// The toast names the user who changed the device, here the test login's name.
		assertEquals("“tester”已经更改设备配置，无法获取滤材信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRemovedDeviceIsNotReset() {
		SuppliesActivity a = open();
		TestSupport.waitFor(() -> text(a, R.id.suppliesChangeContent).length() > 0);
		release();
		confirmReset(a);
		TestSupport.waitFor(a::isFinishing);
		// The reset is confirmed after the removal, and the screen answers with the removed-device
		// toast and closes instead of resetting.
		assertEquals("设备已被删除，正在重新获取设备信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSavesTheScreenAndOffersIt() throws Exception {
		SuppliesActivity a = open();
		int[][] empty = a.dataMonth;
		// The reference taken before loading differs once the month data arrives, which is what
		// the wait checks.
		TestSupport.waitFor(() -> a.dataMonth != empty); // the month chart is loaded
		Field last = PresentHit.class.getDeclaredField("lastClickTime"); // no share tapped in the last 2 s
		last.setAccessible(true);
		// Setting the static lastClickTime to 0 makes the share tap count as the first within the
		// click guard's window.
		last.setLong(null, 0);
		a.findViewById(R.id.suppliesShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ShareDialog9).performClick();
		List<Intent> started = new ArrayList<>();
		TestSupport.waitFor(() -> {
			Intent next = shadowOf(a).getNextStartedActivity();
			// started.add always returns true, so the first started activity both ends the wait
			// and is kept for the checks below.
			return next != null && started.add(next);
		});
		assertEquals("正在分享", ShadowToast.getTextOfLatestToast());
		Intent chooser = started.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertEquals("艾可尼尔空气净化专家", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream points at the saved screen image, whose file must not be empty.
		assertTrue(new File(image.getPath()).length() > 0);
	}
}
