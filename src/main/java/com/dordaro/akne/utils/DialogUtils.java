/*
 * Static helper that dismisses a dialog only when its activity is still alive and the dialog is
 * showing.
 */
package com.dordaro.akne.utils;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtils {
	private DialogUtils(){}

	/**
	 * 关闭对话框：界面已关闭时不操作
	 */
	public static void dissmissDialog(Activity activity, Dialog dialog) {
		if (activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
