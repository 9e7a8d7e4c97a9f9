/*
 * Robolectric tests for the firmware-update screen. Its list is read from inside a ViewPager. The
 * first test sets up two own devices and one device that another user owns but which is bound into
 * this user's home. It checks that only the own devices are listed, each row showing online state,
 * sn and versions, with the update button clickable only while the device is online. A pull-down
 * must then pick up a device that came back online. The second test checks that after an update
 * tap the dialog stays up until the success toast, and the row then shows the new version.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.adapter.XinSerManager;

@RunWith(RobolectricTestRunner.class)
public class HardWareUpdateActivityTest {

	private static ListView list(HardWareUpdateActivity a) {
		// The list is the pager's first child, so the pager must already have added its page.
		return (ListView) ((ViewPager) a.findViewById(R.id.vp_list_hardvare)).getChildAt(0);
	}

	/** Row i as the list's adapter makes it. */
	private static View row(HardWareUpdateActivity a, int i) {
		ListView list = list(a);
		// Passing a null convertView makes the adapter build a fresh row from its current data, so
		// the asserts do not depend on which children are laid out on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void pullDown(ListView list) {
		// Press at y 10, drag to y 200 over 100 ms, then release: a 190 px pull starting near the
		// top of the list.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 200, 0));
	}

	@Test
	public void listsOwnDevicesAndAPullShowsOneBackOnline() {
		String user = TestSupport.login();
		String online = "HW" + System.nanoTime();
		String offline = "0123456789-M-K1-KH-0-P1-TT-" + String.valueOf(System.nanoTime()).substring(0, 10);
		TestSupport.server().addDevice(user, online);
		TestSupport.server().addDevice(user, offline);
		TestSupport.server().setOnline(offline, false);
		// a device another user owns, shown in this user's home
		String other = TestSupport.server().addUser("13700000000", "abc123", "other");
		String followed = TestSupport.server().addDevice(other, "HF" + System.nanoTime());
		List<Object> done = new ArrayList<>();
		// Binds the other user's device into this user's home; the callback fills done, and the
		// wait blocks until the bind has answered.
		XinSerManager.bindHomeXiaoXin(null, user, TestSupport.server().homeId(user), followed, done::add);
		TestSupport.waitFor(() -> !done.isEmpty());
		TestSupport.loadHomes(user);

		HardWareUpdateActivity a = Robolectric.buildActivity(HardWareUpdateActivity.class).setup().get();
		// Only two rows: the followed device is not listed.
		assertEquals(2, list(a).getAdapter().getCount());
		// The offline device was added second but shows first.
		View first = row(a, 0); // own devices in reverse order
		assertEquals("离线", text(first, R.id.hardwareItemStdius));
		assertEquals(offline.substring(0, 27) + "\n" + offline.substring(27), text(first, R.id.hardwareItemSn));
		assertEquals("当前版本：2.0", text(first, R.id.hardwareItemLastCurrentVersion));
		assertEquals("可更新至：2.1(离线不可更新)", text(first, R.id.hardwareItemLastToVersion));
		// An offline row's update button does not take clicks.
		assertFalse(first.findViewById(R.id.hardwareItemButton).isClickable());
		View second = row(a, 1);
		assertEquals(online, text(second, R.id.hardwareItemSn));
		assertEquals("在线", text(second, R.id.hardwareItemStdius));
		assertEquals("可更新至：2.1", text(second, R.id.hardwareItemLastToVersion));
		assertEquals(View.VISIBLE, second.findViewById(R.id.hardwareItemNewImageView).getVisibility());
		assertTrue(second.findViewById(R.id.hardwareItemButton).isClickable());

		TestSupport.server().setOnline(offline, true);
		pullDown(list(a));
		// The row is rebuilt on each poll until the refreshed data marks it online.
		TestSupport.waitFor(() -> text(row(a, 0), R.id.hardwareItemStdius).equals("在线"));
		assertEquals("可更新至：2.1", text(row(a, 0), R.id.hardwareItemLastToVersion));
		assertTrue(row(a, 0).findViewById(R.id.hardwareItemButton).isClickable());
	}

	@Test
	public void anUpdateWaitsUntilTheDeviceReportsTheNewVersion() {
		String user = TestSupport.login();
		TestSupport.server().addDevice(user, "HU" + System.nanoTime());
		TestSupport.loadHomes(user);
		HardWareUpdateActivity a = Robolectric.buildActivity(HardWareUpdateActivity.class).setup().get();
		View button = row(a, 0).findViewById(R.id.hardwareItemButton);
		button.performClick();
		// The button stops taking clicks as soon as it is tapped, before the server answers.
		assertFalse(button.isClickable());
		// The wait requires the dialog shown to be the activity's own updateDialog, not just any
		// dialog.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == a.updateDialog && a.updateDialog.isShowing());
		TestSupport.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The success toast comes only with the dialog closed.
		assertFalse(a.updateDialog.isShowing());
		assertEquals("当前版本：2.1(不需要更新)", text(row(a, 0), R.id.hardwareItemLastCurrentVersion));
		assertEquals("最新版本：2.1", text(row(a, 0), R.id.hardwareItemLastToVersion));
	}
}
