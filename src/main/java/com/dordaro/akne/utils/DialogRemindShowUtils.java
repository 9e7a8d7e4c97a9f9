/*
 * Shows a given dialog centred with the share_null window animation, then sizes it to the screen
 * through DisplayUtils.
 */
package com.dordaro.akne.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;

import com.dordaro.akne.R;

/**
 * 产品协议显示工具
 * @功能：产品说明对话框的工具显示
 */
public class DialogRemindShowUtils {

    private DialogRemindShowUtils(){
    }
    /**
     * 产品说明的提醒对话框
     * @param mActivity
     * @param mDialog
     */
    public static void productRemindDialog(Activity mActivity , Dialog mDialog){
        // 设置显示位置和动画
        mDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        mDialog.getWindow().setWindowAnimations(R.anim.share_null);
        mDialog.show();		// 显示提醒对话框

        // Applied after show, so the full-screen width and height land on the window already
        // displayed.
        DisplayUtils.getLayoutParams(mDialog, mActivity);
    }
}
