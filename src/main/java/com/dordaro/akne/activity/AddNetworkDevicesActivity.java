/*
 * Lets the user type or scan a device serial, give it a name, and bind it to the first home in
 * AppInforBean. Next runs checkInput, which stores the trimmed serial and the name in fields that
 * the network callbacks read later. If the serial is already in the home's device list, the screen
 * sets the refresh flag and closes. Otherwise it shows a progress dialog and chains three
 * requests: checksn_exist, then bindHomeXiaoXin with the returned id, then setxiaoxin_nickname
 * when needed. The scan buttons open CaptureActivity for a result, and onActivityResult checks the
 * scanned text against the same serial rules before filling the field.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.Zxing.CaptureActivity;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.entitys.Home;
import com.dordaro.akne.utils.DialogUtils;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.TimeDownUtils;
import com.dordaro.akne.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddNetworkDevicesActivity extends Activity implements OnClickListener, OnTouchListener {

	private EditText deviceId, deviceName;
	TextView addNetworkDevicesTitleTextView;
	private String deviceIdS, deviceNameS;
	private Dialog newnewDialog;
	private Home home;
	private ImageView backLayout;
	private ImageView erWeiMaLayout;
	private Activity activity;
	TextView addNetworkDevicesNextTextView, saoyisaoTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_network_devices);

		// The anonymous network callbacks use this field as their Context.
		activity = this;

		// The first home is the target for binding. If homes is null or empty, home stays null and
		// Next does nothing after validation.
		if (AppInforBean.homes != null && AppInforBean.homes.size() > 0)
			home = AppInforBean.homes.get(0);

		// The tappable views get both click and touch listeners. onTouch only swaps backgrounds
		// and returns false, so the click is still delivered.
		deviceId = (EditText) findViewById(R.id.addNetworkDevicesSNEditText);
		deviceName = (EditText) findViewById(R.id.addNetworkDevicesNameEditText);
		backLayout = (ImageView) findViewById(R.id.addNetworkDevicesBackImageViewLayout);
		backLayout.setOnClickListener(this);
		backLayout.setOnTouchListener(this);
		erWeiMaLayout = (ImageView) findViewById(R.id.addNetworkDevicesSNImageLayout);
		erWeiMaLayout.setOnClickListener(this);
		erWeiMaLayout.setOnTouchListener(this);
		addNetworkDevicesTitleTextView = (TextView) findViewById(R.id.addNetworkDevicesTitleTextView);
		addNetworkDevicesNextTextView = (TextView) findViewById(R.id.addNetworkDevicesNextTextView);
		addNetworkDevicesNextTextView.setOnClickListener(this);
		addNetworkDevicesNextTextView.setOnTouchListener(this);
		saoyisaoTextView = (TextView) findViewById(R.id.addNetworkDevicesErvmarkISS);
		saoyisaoTextView.setOnClickListener(this);
		saoyisaoTextView.setOnTouchListener(this);
		initDialog();
	}

	public void initDialog() {
		// The dialog is built once here and reused for every Next press; onDestroy dismisses it.
		View v = getLayoutInflater().inflate(R.layout.dialog_circle, null);
		newnewDialog = new Dialog(this, R.style.dialog);
		newnewDialog.setContentView(v);
	}

	/**
	 * Returns true only when the serial has an accepted form and the name is non-empty and at most
	 * 8 characters; each failure shows one toast and returns false. The serial is trimmed but the
	 * name is not. Example: "14012345" has length 8 and matches 140 plus five digits. A
	 * 37-character value must split on hyphens into exactly 8 pieces. A 19-character value passes
	 * on length alone.
	 */
	private boolean checkInput() {
		boolean boo = false;
		deviceIdS = deviceId.getText().toString().trim();
		deviceNameS = deviceName.getText().toString();
		if ((deviceIdS.length() == 19)
				|| (deviceIdS.length() == 37 && deviceIdS.split("\\-").length == 8)
				|| (deviceIdS.length() == 9 && deviceIdS.matches("^140([0-9]{6})$"))
				|| (deviceIdS.length() == 8 && deviceIdS.matches("^140([0-9]{5})$"))) {

			if ((deviceNameS.equals("")) || (deviceNameS == null)) {
				ToastUtils.show(this,"设备名称不能为空");
			} else if (deviceNameS.length() > 8) {
				Toast.makeText(this, "请输入少于8位的设备名", Toast.LENGTH_LONG).show();
			} else {
				boo = true;
			}
		} else {
			ToastUtils.show(activity, "请输入正确的序列号");
		}
		return boo;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.addNetworkDevicesBackImageViewLayout:
				finish();
				break;
			case R.id.addNetworkDevicesSNImageLayout:
			case R.id.addNetworkDevicesErvmarkISS:
				Intent toErweimaIntent = new Intent(this, CaptureActivity.class);
				startActivityForResult(toErweimaIntent, 100);
				break;
			case R.id.addNetworkDevicesNextTextView:
				// The home check comes after validation, so input errors still produce toasts when
				// no home is loaded.
				if (checkInput()) {
					if (home != null) {
						boolean flag = false;

						// The trimmed serial, as it is sent, is compared to each device's sn.
						String sn = deviceIdS;

						List<Device> devices = AppInforBean.homes
								.get(0).xiaoxins;

						// The loop does not break, so flag ends true if any device in the first
						// home has a matching sn.
						for (int i = 0; i < devices.size(); i++) {
							Device device = devices.get(i);
							if (sn.equals(device.sn)) {
								flag = true;
							}
						}

						// For an already-bound serial the screen sets the refresh flag and closes
						// without making any request.
						if (flag) {

							ShareUtils.setIfRefresh(AddNetworkDevicesActivity.this,true);
							finish();
						} else {

							// The dialog is shown before the first request starts. Every response
							// path below that finishes the screen dismisses it first.
							newnewDialog.show();
							DisplayUtils.getLayoutParams(newnewDialog,activity);
							TimeDownUtils.startTimeDown(newnewDialog);

							XinSerManager.checksn_exist(
									AddNetworkDevicesActivity.this,
									ShareUtils.getUserId(activity), deviceIdS,
									new XinSerManager.onSuccess() {

										@Override
										public void run(JSONObject response)
												throws JSONException {
											// checksn_exist请求返回
											String ret = response
													.getString("ret");
											// Only "Ok" and "Fail" are handled. "Ok" carries the
											// xiaoxinid needed for binding, and "Fail" carries
											// errmsg.
											if (ret.equals("Ok")) {
												final String xiaoxinId = response
														.getString("xiaoxinid");
												final String userId = ShareUtils
														.getUserId(activity);
												// home is known to be non-null here because of the
												// check before the request.
												final String homeId = home.homeid;
												XinSerManager
														.bindHomeXiaoXin(
																activity,
																userId,
																homeId,
																xiaoxinId,
																new XinSerManager.onSuccess() {

																	@Override
																	public void run(
																			JSONObject response)
																			throws JSONException {
																		String ret = XinSerManager
																				.getJsonString(
																						response,
																						"ret");
																		if (ret.equals("Ok")) {
																			// The nickname request is sent only when the entered
																			// name differs from this literal. Otherwise binding
																			// alone completes the flow.
																			if (!deviceNameS.equals("我的设备")) {
																				XinSerManager
																						.setxiaoxin_nickname(
																								activity,
																								userId,
																								homeId,
																								xiaoxinId,
																								deviceNameS,
																								new XinSerManager.onSuccess() {

																									@Override
																									public void run(
																											JSONObject response)
																											throws JSONException {
																										String ret = XinSerManager
																												.getJsonString(
																														response,
																														"ret");
																										// Both branches do the same thing, so once binding
																										// has succeeded a nickname result of any ret value
																										// still sets the refresh flag and closes the screen.
																										if (ret.equals("Ok")) {
																											DialogUtils.dissmissDialog(AddNetworkDevicesActivity.this,newnewDialog);
																											ShareUtils.setIfRefresh(activity,true);
																											activity.finish();
																										} else {
																											DialogUtils.dissmissDialog(AddNetworkDevicesActivity.this,newnewDialog);
																											ShareUtils.setIfRefresh(activity,true);
																											activity.finish();
																										}
																									}
																								});
																			} else {
																				// The name equals the literal, so no nickname call
																				// is made and binding success ends the flow here.
																				DialogUtils.dissmissDialog(AddNetworkDevicesActivity.this,newnewDialog);
																				ShareUtils.setIfRefresh(activity,true);
																				activity.finish();
																			}
																		} else {
																			// When binding fails, the server's errmsg is shown
																			// and the screen closes without setting the refresh
																			// flag.
																			DialogUtils.dissmissDialog(AddNetworkDevicesActivity.this,newnewDialog);
																			String errmsg = XinSerManager
																					.getJsonString(
																							response,
																							"errmsg");
																			ToastUtils.show(activity,errmsg);
																			activity.finish();
																		}
																	}
																});
											} else if (ret.equals("Fail")) {
												final String failMsg = response
														.getString("errmsg");
												// This path shows the server message and closes
												// without setting the refresh flag.
												DialogUtils.dissmissDialog(AddNetworkDevicesActivity.this,newnewDialog);
												ToastUtils.show(activity, failMsg);
												activity.finish();
											}
										}
									});
						}

					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the scan text and the Next text get a pressed background; the back and scan images
		// keep theirs.
		switch (v.getId()){
		case R.id.addNetworkDevicesErvmarkISS:
			if(event.getAction() ==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.cray_round_background2);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.cray_round_background);
			}
			break;
		case R.id.addNetworkDevicesNextTextView:
			if(event.getAction() ==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.cray_round_background2);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.cray_round_background);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's click handling still runs
		// onClick.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// CaptureActivity is the only activity started for a result here, so requestCode is not
		// examined.
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundle = data.getExtras();
			// The scanned text is trimmed before the length checks, as the typed serial is in
			// checkInput.
			deviceIdS = bundle.getString("result").trim();// 扫描机台编号。
			// These are the same four rules as in checkInput, so a scanned value placed in the
			// field passes the serial part of validation unless it is edited.
			if ((deviceIdS.length() == 19)
					|| (deviceIdS.length() == 37 && deviceIdS.split("\\-").length == 8)
					|| (deviceIdS.length() == 9 && deviceIdS
							.matches("^140([0-9]{6})$"))
					|| (deviceIdS.length() == 8 && deviceIdS
							.matches("^140([0-9]{5})$"))) {
				deviceId.setText(deviceIdS);
			} else {
				ToastUtils.show(activity,"请扫描正确的序列号");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the activity if it is destroyed
		// while a request is pending.
		newnewDialog.dismiss();
	}

	private void clearMemory() {
		deviceIdS = null;
		deviceNameS = null;
		activity = null;
		home = null;
		newnewDialog = null;
	}

}
