/*
 * Drives the settings screen's update prompt three times with an empty download address.
 * Cancelling closes it, and the back key closes it. Confirming ends in a failure toast, with the
 * dialog closed and the screen still open.
 */
package com.dordaro.akne.CustomView;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.dordaro.akne.R;
import com.dordaro.akne.TestSupport;
import com.dordaro.akne.activity.ApplicationSettingActivity;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update prompt when the server names no download address (no QR code to show). */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

	@Test
	public void emptyUrlDialogClosesAndItsDownloadReportsFailure() {
		ApplicationSettingActivity a = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
		// Set before preparDownLoad is first called, so each prompt is built with an empty address
		// and version 1.1.
		AppInforBean.updateURL = "";
		AppInforBean.newVerName = "1.1";
		Global_Data.updateAble = true;

		a.preparDownLoad();
		Dialog cancelled = ShadowDialog.getLatestDialog();
		cancelled.findViewById(R.id.UpdateDialogT3).performClick();
		assertFalse(cancelled.isShowing());

		a.preparDownLoad();
		Dialog backed = ShadowDialog.getLatestDialog();
		backed.onBackPressed();
		assertFalse(backed.isShowing());

		a.preparDownLoad();
		ShadowDialog.getLatestDialog().findViewById(R.id.UpdateDialogT2).performClick();
		// The download result arrives later than the tap, so the toast is polled for, for up to 15
		// s.
		TestSupport.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}
}
