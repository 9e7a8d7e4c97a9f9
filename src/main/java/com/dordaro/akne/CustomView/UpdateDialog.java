/*
 * Shows an update prompt that turns AppInforBean.updateURL into a 400x400 QR image, states the
 * installed and newest version strings, and offers confirm and cancel buttons. Confirm sends
 * message code 4 to the supplied handler and closes the dialog, while cancel and back only close
 * it. Each closing path recycles the QR bitmap and then nulls the field. The image must therefore
 * not be drawn again after dismissal. The confirm button is hidden while Global_Data.updateAble is
 * false.
 */
package com.dordaro.akne.CustomView;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dordaro.akne.R;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;

import java.util.Hashtable;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
	
	Context context;
	Handler handler;
	Bitmap bitmap;
	
	String news,olds;

	/**
	 * Leaves handler, news and olds unset; only the five-argument constructor supplies them.
	 */
	public UpdateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public UpdateDialog(Context context, int theme, Handler handler,String news,String olds) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
		this.news = news;
		this.olds = olds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		ImageView erweimaImageView = (ImageView) findViewById(R.id.download_erweima);
		// A null or empty updateURL makes createErWeiMaBitmap return null, and the image view then
		// shows nothing.
		bitmap = createErWeiMaBitmap(AppInforBean.updateURL);
		erweimaImageView.setImageBitmap(bitmap);
		
		TextView sure = (TextView) findViewById(R.id.UpdateDialogT2);
		TextView quit = (TextView) findViewById(R.id.UpdateDialogT3);
		TextView view = (TextView) findViewById(R.id.UpdateDialogT1);
		TextView content = (TextView) findViewById(R.id.UpdateDialogT4);

		// With olds "1.0" and news "1.2", the text names 1.0 on the first line and 1.2 on the
		// second, each followed by a comma.
		String updateInfor = "当前版本是"+olds+",\n最新版本是"+news+",";
		
		content.setText(updateInfor);
		sure.setOnClickListener(this);
		quit.setOnClickListener(this);
		// With updates disabled, only cancel or back can close the dialog.
		if(Global_Data.updateAble == false){
			sure.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.UpdateDialogT2:
				// Recycling frees the pixel memory at once, and nulling the field keeps a later
				// path from recycling the same bitmap twice.
				if (bitmap != null) bitmap.recycle();
				bitmap = null;
				// The handler's owner decides what code 4 triggers; the dialog only signals it.
				handler.sendEmptyMessage(4);
				this.dismiss();
				break;
			case R.id.UpdateDialogT3:
				if (bitmap != null) bitmap.recycle();
				bitmap = null;	
				this.dismiss();
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		if (bitmap != null) bitmap.recycle();
		bitmap = null;
		super.onBackPressed();
	}


	/**
	 * 生成数码二维码图片
	 * */
	public Bitmap createErWeiMaBitmap(String erweimaString) {
		BitMatrix bitMatrix = null;
		Bitmap bitmap = null;
		try {
			// Null or empty input skips encoding, and the method returns null.
			if (erweimaString != null && !"".equals(erweimaString)
					&& erweimaString.length() >= 1) {
				// 使用UTF-8的编码格式
				Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();  
				// The UTF-8 hint makes non-ASCII characters in the text encode as UTF-8 bytes.
				hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
				QRCodeWriter writer = new QRCodeWriter();
				bitMatrix = writer.encode(erweimaString, BarcodeFormat.QR_CODE, 400, 400,hst);
				int[] pixels = new int[400 * 400];
				for (int y = 0; y < 400; y++) {
					for (int x = 0; x < 400; x++) {
						if (bitMatrix.get(x, y)) {
							// Pixels are stored row-major, so module (x=3, y=2) lands at 2*400+3 =
							// 803. Set modules become opaque black and unset modules opaque white.
							pixels[y * 400 + x] = 0xff000000;
						} else {
							pixels[y * 400 + x] = 0xffffffff;
						}

					}
				}
				bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, 400, 0, 0, 400, 400);
			}
		} catch (WriterException e) {
			// On an encoding failure the trace is printed and null is returned.
			e.printStackTrace();
		}
		return bitmap;
	}
}
