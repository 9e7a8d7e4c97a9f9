/*
 * Shows a layout resource chosen by the caller and closes when its root view, remind_linear, is
 * tapped, so every layout passed in must contain that id. For the add-device reminder layout it
 * also fills in the step-two text with a blue underlined phrase and opens a web page of setup
 * steps when that text is tapped.
 */
package com.dordaro.akne.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dordaro.akne.R;

public class RemindDialog extends Dialog implements View.OnClickListener {
	private int mLayoutXML;// 要显示的布局资源
	private View mLaouout;
	private Context context;

	public RemindDialog(Context context) {
		super(context);
	}

	public RemindDialog(Context context, int theme, int mLayoutXML) {
		super(context, theme);
		this.mLayoutXML = mLayoutXML;
		// Kept so that tapping the step-two text can start the browsing activity.
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutXML);

		mLaouout = findViewById(R.id.remind_linear);
		mLaouout.setOnClickListener(this);
		// 添加设备提示布局时，显示配置步骤说明
		if (mLayoutXML == R.layout.adddevieactivity_before_remind) {
			TextView T5 = (TextView) this
					.findViewById(R.id.adddevice_dialog_step2);
			// Html.fromHtml turns the font and u tags into colour and underline spans in the
			// TextView.
			T5.setText(Html
					.fromHtml("首次添加空气设备："
							+ "请确认已接通电源，不要开机，等待10秒后长按<font color='blue'><u>初始化键</u></font>(点击查看)3秒，使设备进入配置模式。"));
			T5.setOnClickListener(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remind_linear:
			this.dismiss();
			break;
		case R.id.adddevice_dialog_step2:
			// 跳转到网页，查看设备设置说明
			Intent moreIntent = new Intent();
			// ACTION_VIEW with an http URI passes the page to whichever installed app handles it.
			moreIntent.setAction(Intent.ACTION_VIEW);
			moreIntent.setData(Uri.parse("http://www.vendor.example/wifiset01.html"));
			context.startActivity(moreIntent);
			break;
		default:
			break;
		}
	}
}
