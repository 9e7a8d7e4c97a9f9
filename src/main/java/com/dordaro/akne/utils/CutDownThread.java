/*
 * Dismisses the given dialog after about 9.3 seconds if it is still showing: each pass sleeps 300
 * ms, and the dialog is dismissed once num exceeds 30, that is on pass 31 (31 × 300 ms).
 */
package com.dordaro.akne.utils;

import android.app.Dialog;

/**
 * @功能： 倒计时
 */
 
class CutDownThread extends Thread {
    private int num = 0;
    private Dialog dialog;

    /**
     * 需要超时关闭的对话框
     *
     * @param dialog
     */
    public CutDownThread(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        super.run();
        while (dialog != null && dialog.isShowing()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            num++;
            if (num > 30) {
            	dialog.dismiss();			// 超时之后关闭对话框
                num = 0;
            }
        }
        num = 0;
    }
}
