/*
 * Robolectric tests for the device-manager screen, run against the fake server that TestSupport
 * provides. The first test drags a row to a new place and checks that the new order is stored on
 * the server. The second checks that a user with no home gets an empty list and can leave. The
 * third checks that a row's icon opens a dialog whose image reads back as a QR code of that
 * device's sn. Each test loads the user's homes into AppInforBean.homes before it builds the
 * activity.
 */
package com.dordaro.akne.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.entitys.AppInforBean;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DevicesManagerActivityTest {

	/**
	 * Builds "DM" plus 17 zero-padded digits. The remainder modulo 10^17 always fits in 17 digits.
	 * Math.abs turns a negative remainder positive, and it cannot overflow because the remainder's
	 * magnitude is below 10^17.
	 */
	private static String newSn() {
		return String.format("DM%017d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000000000000L));
	}

	/** A user owning devices with these sns (in this order), homes loaded; returns the user id. */
	private static String userWith(String... sns) {
		// Devices are added in argument order, and the drag test relies on that: a, b and c are
		// expected as rows 0, 1 and 2. Homes are loaded only after every device is added.
		String userId = TestSupport.login();
		for (String sn : sns) {
			TestSupport.server().addDevice(userId, sn);
		}
		TestSupport.loadHomes(userId);
		return userId;
	}

	/**
	 * Taps a third of the way across the view. y is in the view's own coordinates. The event is
	 * recycled after dispatch because it came from the obtain pool.
	 */
	private static void touch(View v, int action, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, v.getWidth() / 3f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static float middle(View row) {
		// getTop is measured from the row's parent, the ListView, so this is the y that touch must
		// send to the list to hit the row's centre.
		return row.getTop() + row.getHeight() / 2f;
	}

	@Test
	public void draggedOrderIsSavedAndTheListComesBackInIt() {
		String a = newSn(), b = newSn(), c = newSn();
		String userId = userWith(a, b, c);
		DevicesManagerActivity manager = Robolectric.buildActivity(DevicesManagerActivity.class).setup().get();
		ListView list = manager.findViewById(R.id.devicesManagerListView);
		touch(list, MotionEvent.ACTION_DOWN, middle(list.getChildAt(0)));
		// Runs the main looper past the long-press timeout, with a 50 ms margin, so the press on
		// row 0 counts as held before the move starts the drag.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
		// Moving to row 2 and releasing there turns a, b, c into b, c, a.
		touch(list, MotionEvent.ACTION_MOVE, middle(list.getChildAt(2)));
		touch(list, MotionEvent.ACTION_UP, middle(list.getChildAt(2)));
		manager.findViewById(R.id.devicesManagerBackImage).performClick();
		// The back image leaves the screen; the test waits until it is finishing before it reads
		// the server.
		TestSupport.waitFor(manager::isFinishing);
		// Reloads from the server, so the asserts check the stored order and not the list in
		// memory.
		TestSupport.loadHomes(userId);
		assertEquals(b, AppInforBean.homes.get(0).xiaoxins.get(0).sn);
		assertEquals(c, AppInforBean.homes.get(0).xiaoxins.get(1).sn);
		assertEquals(a, AppInforBean.homes.get(0).xiaoxins.get(2).sn);
	}

	@Test
	public void userWithoutHomeSeesAnEmptyListAndLeaves() {
		String userId = TestSupport.login();
		TestSupport.server().dropHomes(userId);
		TestSupport.loadHomes(userId);
		DevicesManagerActivity manager = Robolectric.buildActivity(DevicesManagerActivity.class).setup().get();
		assertEquals(0, ((ListView) manager.findViewById(R.id.devicesManagerListView)).getAdapter().getCount());
		manager.findViewById(R.id.devicesManagerBackImage).performClick();
		assertTrue(manager.isFinishing());
	}

	@Test
	public void rowIconShowsTheDevicesSnAsQrCode() throws Exception {
		String sn = newSn();
		userWith(sn);
		DevicesManagerActivity manager = Robolectric.buildActivity(DevicesManagerActivity.class).setup().get();
		ListView list = manager.findViewById(R.id.devicesManagerListView);
		// The row view named deleteImageView is the one whose click opens the QR dialog.
		list.getChildAt(0).findViewById(R.id.devicesManager_item_deleteImageView).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// The dialog text is a fixed label, a newline, and then the sn.
		assertEquals("我的设备\n" + sn, ((TextView) shown.findViewById(R.id.erweima_image_dialogTextView)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.erweima_image_dialogImageView)).getDrawable()).getBitmap();
		// Copies the ARGB pixels for ZXing. decode throws if it finds no QR code, and the test's
		// throws clause turns that into a failure.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(sn, read);
	}
}
