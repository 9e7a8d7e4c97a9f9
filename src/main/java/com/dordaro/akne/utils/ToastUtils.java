/*
 * Shows a short toast with the text of any object and skips null messages.
 */
package com.dordaro.akne.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private ToastUtils(){}
	
	public static void show(Context context,Object msg){
		// A null msg shows nothing; otherwise the text comes from toString.
		if(msg!=null)
			Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT).show();
	}
}
