/*
 * Builds or reuses one cached dialog from the dialog_circle layout, sizes it to the screen through
 * DisplayUtils and hands it to TimeDownUtils.startTimeDown; the caller still has to show it.
 */
package com.dordaro.akne.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.dordaro.akne.R;

/**
 * 
 * 请求时候的圆圈对话框
 */
public class CreatCirCleDialog {

	private static Dialog newDialog;

	private CreatCirCleDialog() {

	}

	public static Dialog getCirCleDialog(Context context) {
		// The cached dialog is reused only when its wrapped base context is the very same object
		// passed in; context must be an Activity, or the casts fail.
		if (newDialog == null || ((ContextWrapper) newDialog.getContext()).getBaseContext() != context) {
			View layout = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_circle, null);
		    newDialog=new Dialog(context,R.style.dialog);
		    newDialog.setContentView(layout);
		    DisplayUtils.getLayoutParams(newDialog,(Activity) context);
		    TimeDownUtils.startTimeDown(newDialog);
			return newDialog;
		}else{
			DisplayUtils.getLayoutParams(newDialog,(Activity) context);
			TimeDownUtils.startTimeDown(newDialog);
		}
		return newDialog;
	}
	

}
