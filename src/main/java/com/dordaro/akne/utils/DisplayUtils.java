package com.dordaro.akne.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕的显示工具
 */
public class DisplayUtils {
    
    private static WindowManager.LayoutParams lp=null;

    private DisplayUtils(){
    }
    /**
     * @param mDialog
     * @param context
     */
    public static void getLayoutParams(Dialog mDialog , Activity context) {
    	// Each dialog given with its screen is sized on its own attributes, to the display as it is now.
    	if(lp==null||context!=null){
    		if(mDialog!=null&&context!=null){
				// mDialog就是要设置尺寸的Dialog
				WindowManager wm = context.getWindowManager();
				Display display = wm.getDefaultDisplay();
				lp = mDialog.getWindow().getAttributes();
				lp.width = display.getWidth(); // 设置宽度
				lp.height = display.getHeight(); // 设置高度
				// 将改变应用于Dialog
				mDialog.getWindow().setAttributes(lp);
			}
    	}else{
    		if(mDialog!=null){
				mDialog.getWindow().setAttributes(lp);
			}
    	}
    }
}
