/*
 * Shows a dialog with three choices for adding a device. The first two each start an activity
 * through the context passed to the constructor and then close the dialog, and the third only
 * closes it. The click listeners are attached in onCreate, which runs when the dialog is first
 * shown.
 */
package com.dordaro.akne.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.activity.AddDevicesActivity_QK;
import com.dordaro.akne.activity.AddNetworkDevicesActivity;

/**
 * 添加设备对话框：配置新设备的WIFI，或添加已联网的设备，或取消
 */
public class AddDeviceDialog extends Dialog implements View.OnClickListener {
	/**
	 * The context the dialog was built with; onClick starts the chosen activity from it.
	 */
	Context context;

	public AddDeviceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_dialog);
		TextView newDevice = (TextView) findViewById(R.id.AddDeviceDialogT1);
		TextView networkDevice = (TextView) findViewById(R.id.AddDeviceDialogT2);
		TextView quit = (TextView) findViewById(R.id.AddDeviceDialogT3);
		newDevice.setOnClickListener(this);
		networkDevice.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AddDeviceDialogT1:// 新设备，配置WIFI
			context.startActivity(new Intent(context, AddDevicesActivity_QK.class));
			// Dismissing after startActivity keeps the launch request tied to a context that is
			// still valid.
			dismiss();
			break;
		case R.id.AddDeviceDialogT2:// 已联网设备，输入或扫描序列号
			context.startActivity(new Intent(context, AddNetworkDevicesActivity.class));
			dismiss();
			break;
		case R.id.AddDeviceDialogT3:
			dismiss();
			break;
		default:
			// A click from any other view leaves the dialog open.
			break;
		}
	}
}
