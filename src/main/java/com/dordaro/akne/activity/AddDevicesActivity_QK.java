/*
 * Collects a device serial number, either scanned through CaptureActivity or typed in, plus the
 * Wi-Fi credentials and optional static IP settings, then broadcasts them with FirstTimeConfig2
 * and polls the server through XinSerManager until the device reports in. The SSID and remembered
 * password come from the current Wi-Fi connection and ShareUtils, and onResume asks for a password
 * when none is stored for that SSID. The next-step button in onClick and a scan result in
 * onActivityResult both open the same progress dialog with a 60-second CountDownTimer, run a
 * server check that sets regIs, and then call sendPacketData2. After about five seconds, each tick
 * calls either the registration check or the settings check, depending on regIs. Success sets the
 * refresh flag and finishes the activity, while a timeout or dismissing the dialog stops the
 * transmission; the callbacks share the fields sn, regIs, ip_string, wifiSSID, wifiSSPwd, homeId,
 * flag and wifiFlag.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baozi.Zxing.CaptureActivity;
import com.easylink.android.FirstTimeConfig2;
import com.easylink.android.FirstTimeConfigListener;
import com.easylink.android.FirstTimeConfigListener.FtcEvent;
import com.dordaro.akne.CustomView.RemindDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.adapter.XinSerManager.onSuccess;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.utils.DialogRemindShowUtils;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.IPHelper;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDevicesActivity_QK extends Activity implements OnClickListener,FirstTimeConfigListener{
	LayoutInflater inflater;
	ImageView backImageView;
	TextView titleTextView;
	ImageView ervmarkImageView;
	TextView saoyisaoTextView;
	CheckBox highSetCheckBox;
	CheckBox inputSnCheckBox;
	CheckBox ipSetCheckBox;
	EditText snEditText;
	EditText ipEditText;
	EditText gatewayEditText;
	EditText netmaskEditText;
	
	Intent toErweimaIntent;
	LinearLayout wifiLayout;
	LinearLayout wifipasswordLayout;
	CheckBox wifiSetCheckBox;
	TextView wifiTextView;
	TextView wifiPasswordTextView;
	EditText wifiPasswordEditText;
	TextView wifiEditText;
	LinearLayout snLayout;
	TextView snTextView;
	LinearLayout ipLayout;
	TextView ipTextView;
	LinearLayout gatewayLayout;
	TextView gatewayTextView;
	LinearLayout netmaskLayout;
	TextView netmaskTextView;
	TextView nextStepTextView;
	View layout;
	Dialog selectorDialog;
	Dialog dialog;
	Dialog buildler2;
	Dialog dialog1;
	TextView configurationProcessTextView;
	CountDownTimer timer;
	TextView countDownTextView;
	FirstTimeConfig2 firstConfig2;
	Activity activity;
	String cityId = "";
	/**
	 * True only while the manual serial checkbox is checked. It makes getFirstTimeConfigInstance2
	 * re-read sn from the text field, and it makes onActivityResult just fill that field instead
	 * of starting configuration.
	 */
	boolean flag = false;
	/**
	 * True means the connected SSID (ssidString) and its remembered password are sent. The custom
	 * Wi-Fi checkbox sets it to false, which switches to the typed SSID and password after they
	 * pass checkWIFI.
	 */
	boolean wifiFlag = true;
	ConnectivityManager connectivityManager;
	NetworkInfo mobNetInfoActivity;
	View line;
	/**
	 * Message -1 finishes the activity and -2 shows a toast. The same handler also queues the
	 * scroll runnables, so they run on a later turn of the main thread after the newly shown rows
	 * have been laid out.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					activity.finish();
					break;
				case -2:
					ToastUtils.show(activity,"请先连接可用的WIFI网络");
					break;
				default:
					break;
			}
			return false;
		}
	});
	ScrollView mScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adddevice_qk);
		// homeId comes from the first home and stays null when homes is null or empty.
		if (AppInforBean.homes!=null && AppInforBean.homes.size()>0) {
			homeId = AppInforBean.homes.get(0).homeid;
		}
		activity = this;
		initView();
		connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobNetInfoActivity = connectivityManager.getActiveNetworkInfo();
		// Only a Wi-Fi connection fills in the SSID; no network, an unavailable one, or mobile
		// data just shows a toast. The quotes are stripped because WifiInfo.getSSID wraps UTF-8
		// names in double quotes, and the stripped name is also the key for the remembered
		// password.
		if (mobNetInfoActivity==null||!mobNetInfoActivity.isAvailable()||mobNetInfoActivity.getType()==ConnectivityManager.TYPE_MOBILE) {
			ToastUtils.show(activity,"请连接WIFI，否则无法添加设备");
		}else if (mobNetInfoActivity.getType()==ConnectivityManager.TYPE_WIFI) {
			WifiManager  wifi = (WifiManager) this.getSystemService(WIFI_SERVICE);
	        WifiInfo info = wifi.getConnectionInfo();
	        String SSID = info.getSSID().replace("\"", "");
	        wifiEditText.setText(SSID);
	        wifiPasswordEditText.setText(ShareUtils.getRemeberWifiPassword(activity,SSID));
		}
		// Shows the reminder dialogs one after the other: the second is built only when the first
		// is dismissed.
		Dialog mRemindDialog = new RemindDialog(activity, R.style.dialog, R.layout.adddevieactivity_before_remind);
		DialogRemindShowUtils.productRemindDialog(activity,mRemindDialog);
		mRemindDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Dialog mRemindDialog = new RemindDialog(activity, R.style.dialog, R.layout.add_device_remind);
				DialogRemindShowUtils.productRemindDialog(activity,mRemindDialog);
			}
		});
	}

	/**
	 * The listeners registered here refer to layouts and checkboxes that are assigned further down
	 * in this method. They only run on a later check change, after all these lookups have
	 * finished.
	 */
	private void initView() {
		backImageView = (ImageView) findViewById(R.id.addDevices_qk_BackImageView);
		titleTextView = (TextView) findViewById(R.id.addDevices_qk_TitleTextView);
		ervmarkImageView = (ImageView) findViewById(R.id.addDevices_qk_big_ervmark);
		saoyisaoTextView = (TextView) findViewById(R.id.addDevices_qk_ervmarkISS_TextView);
		mScrollView = (ScrollView) findViewById(R.id.adddevice_qk_scroll);
		highSetCheckBox = (CheckBox) findViewById(R.id.addDevices_qk_HighSetCheckBox);
		line = findViewById(R.id.addDevice_qk_DividingLine0);
		highSetCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking a sub-option that was checked fires its own listener, which hides its
				// section and resets flag or wifiFlag. An already unchecked box fires nothing.
				if (isChecked) {
					wifiSetCheckBox.setVisibility(View.VISIBLE);
					wifiSetCheckBox.setChecked(false);
					ipSetCheckBox.setVisibility(View.VISIBLE);
					ipSetCheckBox.setChecked(false);
					inputSnCheckBox.setVisibility(View.VISIBLE);
					inputSnCheckBox.setChecked(false);
					line.setVisibility(View.VISIBLE);
				}else {
					// Hides every section directly and clears flag, but leaves the sub-checkboxes'
					// checked states alone. A hidden but checked IP box still makes the send path
					// use ipEditText, and a checked Wi-Fi box keeps wifiFlag false.
					line.setVisibility(View.GONE);
					wifiSetCheckBox.setVisibility(View.GONE);
					ipSetCheckBox.setVisibility(View.GONE);
					inputSnCheckBox.setVisibility(View.GONE);
					
					wifiLayout.setVisibility(View.GONE);
					wifipasswordLayout.setVisibility(View.GONE);
					ipLayout.setVisibility(View.GONE);
					gatewayLayout.setVisibility(View.GONE);
					netmaskLayout.setVisibility(View.GONE);
					flag=false;
					snLayout.setVisibility(View.GONE);
					nextStepTextView.setVisibility(View.GONE);
				}
			}
		});
		wifiSetCheckBox = (CheckBox) findViewById(R.id.addDevices_qk_WifiSetCheckBox);
		wifiSetCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking shows the SSID and password rows and a reminder dialog; unchecking
				// returns to the connected network's credentials.
				if (isChecked) {
					wifiFlag = false;
					wifiLayout.setVisibility(View.VISIBLE);
					wifipasswordLayout.setVisibility(View.VISIBLE);
					Dialog mRemindDialog = new RemindDialog(activity, R.style.dialog, R.layout.add_remind_modifi);
					DialogRemindShowUtils.productRemindDialog(activity,mRemindDialog);
				}else {
					wifiFlag = true;
					wifiLayout.setVisibility(View.GONE);
					wifipasswordLayout.setVisibility(View.GONE);
				}
			}
		});
		wifiLayout = (LinearLayout) findViewById(R.id.adddevice_qk_wifi_Layout);
		wifiTextView = (TextView) findViewById(R.id.addDevices_qk_WifiTextView);
		wifiEditText = (TextView) findViewById(R.id.addDevices_qk_input_ssid);
		wifipasswordLayout = (LinearLayout) findViewById(R.id.adddevice_qk_wifipassword_Layout);
		wifiPasswordTextView = (TextView) findViewById(R.id.addDevcies_qk_WifiPasswordTextView);
		wifiPasswordEditText = (EditText) findViewById(R.id.addDevices_qk_input_pwd);
		inputSnCheckBox = (CheckBox) findViewById(R.id.addDevices_qk_SNSetCheckBox);
		inputSnCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The next-step button is visible only while this box is checked, so the
				// typed-serial path in onClick starts only from here.
				if (isChecked) {
					flag = true;
					snLayout.setVisibility(View.VISIBLE);
					nextStepTextView.setVisibility(View.VISIBLE);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}else {
					flag = false;
					snLayout.setVisibility(View.GONE);
					nextStepTextView.setVisibility(View.GONE);
				}
			}
		});
		snLayout = (LinearLayout) findViewById(R.id.adddevice_qk_snLayout);
		snTextView = (TextView) findViewById(R.id.adddevice_qk_snTextView);
		snEditText = (EditText) findViewById(R.id.adddevice_qk_input_sn);
		ipSetCheckBox = (CheckBox) findViewById(R.id.addDevices_qk_ipSetCheckBox);
		ipSetCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The reminder dialog is built inside the posted runnable, so it appears after the
				// scroll.
				if (isChecked) {
					ipLayout.setVisibility(View.VISIBLE);
					gatewayLayout.setVisibility(View.VISIBLE);
					netmaskLayout.setVisibility(View.VISIBLE);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
							Dialog mRemindDialog = new RemindDialog(activity, R.style.dialog, R.layout.add_remind_ipconfirm);
							DialogRemindShowUtils.productRemindDialog(activity,mRemindDialog);
						}
					});
				}else {
					ipLayout.setVisibility(View.GONE);
					gatewayLayout.setVisibility(View.GONE);
					netmaskLayout.setVisibility(View.GONE);
				}
			}
		});
		ipLayout = (LinearLayout) findViewById(R.id.adddevice_qk_ipLayout);
		ipTextView = (TextView) findViewById(R.id.addDevicesDevice_qk_IPTextView);
		ipEditText = (EditText) findViewById(R.id.addDevicesDevice_qk_ip_editText);
		gatewayLayout = (LinearLayout) findViewById(R.id.adddevice_qk_gateLayout);
		gatewayTextView = (TextView) findViewById(R.id.addDevices_qk_GatewayTextView);
		gatewayEditText = (EditText) findViewById(R.id.addDevices_qk_geteway_editText);
		netmaskLayout = (LinearLayout) findViewById(R.id.adddevice_qk_netmaskLayout);
		netmaskTextView = (TextView) findViewById(R.id.addDevices_sn_NetmaskTextView);
		netmaskEditText = (EditText) findViewById(R.id.adddevice_qk_netmask_editText);
		nextStepTextView = (TextView) findViewById(R.id.adddevice_qk_NextStep);
		
		backImageView.setOnClickListener(this);
		ervmarkImageView.setOnClickListener(this);
		saoyisaoTextView.setOnClickListener(this);
		nextStepTextView.setOnClickListener(this);
		wifiEditText.setOnClickListener(this);
		
		
	}

	/**
	 * Rejects an empty SSID, or the "<unknown ssid>" placeholder that Android reports when the
	 * SSID is unavailable, and then an empty password. Each rejection shows a toast.
	 */
	public boolean checkWIFI(){
		if("".equals(wifiEditText.getText().toString())||wifiEditText.getText().toString()==null||"<unknown ssid>".equals(wifiEditText.getText().toString())){
			ToastUtils.show(activity,"输入或选择正确的WIFI账号");
			return false;
		}else if("".equals(wifiPasswordEditText.getText().toString())||wifiPasswordEditText.getText().toString()==null){
			ToastUtils.show(activity,"请输入正确的密码");
			return false;
		}else{
			return true;
		}
	}
	
	public void initResult(boolean result, String SSID, List<ScanResult> scanList) {

		if (result && scannedlist == null) {
		
		}
		// Replaces the stored scan list with the one passed in, whatever the value of result.
		scannedlist = scanList;
	}

	/**
	 * The SSID captured by onResume the first time it sees Wi-Fi. It is set only while it is
	 * empty, so a later network change refreshes the IP fields but keeps this name.
	 */
	String ssidString = "";
	String sn = null;
	/**
	 * "0" selects the registration poll and any other value selects the settings poll. The server
	 * check callbacks set it to "2" or "0", and it is also sent as the flag= field of the payload.
	 */
	String regIs="";
	/**
	 * Sent as ip= when the static IP checkbox is unchecked at send time.
	 */
	String ip_string = "1.1.1.1";
	String wifiSSID = null;
	String wifiSSPwd = null;
	String homeId;
	
	List<ScanResult> scannedlist = new ArrayList<ScanResult>();
	/**
	 * Time of the last accepted next-step click, used for the 500 ms debounce. It starts at 0, so
	 * the first click always passes.
	 */
	long oldTime;

	@Override
	protected void onResume() {
		// Uses the network info captured in onCreate rather than querying it again, so the check
		// reflects the state when the activity was created.
		if (mobNetInfoActivity!=null && mobNetInfoActivity.isAvailable() && mobNetInfoActivity.getType()!=ConnectivityManager.TYPE_MOBILE) {
		if (mobNetInfoActivity.getType()==ConnectivityManager.TYPE_WIFI) {
			WifiManager  wifi = (WifiManager) this.getSystemService(WIFI_SERVICE);
	        WifiInfo info = wifi.getConnectionInfo();
	        String SSID = info.getSSID();
			// ssidString starts empty, so the first resume on Wi-Fi always enters this block. It
			// dismisses the field named dialog, records the SSID, and prefills the IP, gateway and
			// netmask fields.
			if(!ssidString.equals(SSID.replace("\"", ""))){
				if(dialog!=null){
					dialog.dismiss();
				}
				if(ssidString.equals("")){
					ssidString = SSID.replace("\"", "");
				}
				
				String ipAddress = IPHelper.getIPAddress(activity);
				char[] ipAddresss = ipAddress.toCharArray();
				if(!(ipAddresss[ipAddresss.length-1]=='5') && !(ipAddresss[ipAddresss.length-1]=='9')){
				ipAddresss[ipAddresss.length-1] = (char)(ipAddresss[ipAddresss.length-1] + 1);
				}else{
					ipAddresss[ipAddresss.length-1] = (char)(ipAddresss[ipAddresss.length-1] - 1);
				}
				ipAddress = String.valueOf(ipAddresss);
				ipEditText.setText(ipAddress);
				gatewayEditText.setText(IPHelper.getGateway(activity));
				netmaskEditText.setText(IPHelper.getNetmask(activity));
			}
			// Without a remembered password for ssidString, a password dialog opens. Cancelling it
			// with back or its cancel button finishes the activity, and confirming stores the
			// password and fills the main fields.
			if(ShareUtils.getRemeberWifiPassword(this, ssidString)==null||ShareUtils.getRemeberWifiPassword(this, ssidString).equals("")){
				View layout = getLayoutInflater().inflate(R.layout.set_wifi_password, null);
				final TextView setWifiPasswordUserEditText = (TextView) layout.findViewById(R.id.WiFiWordDialogE1);
				final EditText setWifiPasswordpasswordEditText = (EditText) layout.findViewById(R.id.WiFiWordDialogE2);
				final TextView setWifiPasswordmakesureTextView = (TextView) layout.findViewById(R.id.WiFiWordDialogT2);
				final TextView setWffiPasswordcancelTextView = (TextView) layout.findViewById(R.id.WiFiWordDialogT3);
				buildler2 = new AlertDialog.Builder(activity).setView(layout).show();
				buildler2.setCancelable(true);
				// Back can still cancel, which reaches the cancel listener and finishes the
				// activity, but tapping outside does not close the dialog.
				buildler2.setCanceledOnTouchOutside(false);
				//密码输入框获取焦点
				setWifiPasswordpasswordEditText.setFocusable(true);
				setWifiPasswordpasswordEditText.setFocusableInTouchMode(true);
				setWifiPasswordpasswordEditText.requestFocus();
				buildler2.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						buildler2.dismiss();
						activity.finish();
					}
				});
				setWifiPasswordUserEditText.setText(ssidString);
				setWifiPasswordmakesureTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Rejects the placeholder SSID, an empty SSID or an empty password. Only
						// after these checks is the pair saved through ShareUtils under the shown
						// SSID.
						if("<unknown ssid>".equals(setWifiPasswordUserEditText.getText().toString())||"".equals(setWifiPasswordUserEditText.getText().toString())||"".equals(setWifiPasswordpasswordEditText.getText().toString())){
							ToastUtils.show(activity,"账号密码不正确");
						}else{
							ShareUtils.setRemeberWifiPassword(activity, setWifiPasswordUserEditText.getText().toString(), setWifiPasswordpasswordEditText.getText().toString());
							if(setWifiPasswordUserEditText.getText().toString().equals(ssidString)){
								wifiPasswordEditText.setText(ShareUtils.getRemeberWifiPassword(activity, ssidString));
							}
							wifiEditText.setText(ssidString);
							wifiPasswordEditText.setText(ShareUtils.getRemeberWifiPassword(activity, ssidString));
							buildler2.dismiss();
						}
					}
				});
				setWffiPasswordcancelTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						buildler2.dismiss();
						activity.finish();
					}
				});
			}
			}		
		}else {
			ToastUtils.show(activity,"请连接WIFI，否则无法添加设备");
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		WifiManager  wifi = (WifiManager) this.getSystemService(WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        info.getSSID();
		// These locals shadow the fields, so each click tests the network as it is now rather than
		// the state captured in onCreate.
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfoActivity = connectivityManager.getActiveNetworkInfo();
		switch (v.getId()) {
		case R.id.addDevices_qk_BackImageView://点击后退
			finish();
			break;
		// The QR image and its label do the same thing. Both start CaptureActivity for request
		// code 100, and the result is handled in onActivityResult.
		case R.id.addDevices_qk_big_ervmark:
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable() || mobNetInfoActivity.getType()==ConnectivityManager.TYPE_MOBILE) {
				ToastUtils.show(activity, "请先连接WIFI，否则无法配置");
				return;
			}
			if (mobNetInfoActivity.getType()==ConnectivityManager.TYPE_WIFI) {
				toErweimaIntent = new Intent(this, CaptureActivity.class);
				startActivityForResult(toErweimaIntent, 100);				
			}
			break;
		case R.id.addDevices_qk_ervmarkISS_TextView:
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable() || mobNetInfoActivity.getType()==ConnectivityManager.TYPE_MOBILE) {
				ToastUtils.show(activity, "请先连接WIFI，否则无法配置");
				return;
			}
			if (mobNetInfoActivity.getType()==ConnectivityManager.TYPE_WIFI) {
				toErweimaIntent = new Intent(this, CaptureActivity.class);
				startActivityForResult(toErweimaIntent, 100);				
			}
			break;
		case R.id.adddevice_qk_NextStep:
			long currentTime = System.currentTimeMillis();
			// Ignores clicks that come within 500 ms of the last accepted one. For example, clicks
			// at 1000 ms and 1300 ms differ by 300, so the second does nothing.
			if(currentTime - oldTime> 500){
			oldTime= currentTime;
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable() || mobNetInfoActivity.getType()==ConnectivityManager.TYPE_MOBILE) {
				ToastUtils.show(activity, "请先连接WIFI，否则无法配置");
				return;
			}
			if(mobNetInfoActivity.getType()==ConnectivityManager.TYPE_WIFI){
			// inputCheck also sets sn from the field, and onTick and the poll callbacks read that
			// value.
			if(inputCheck()){
				inflater = getLayoutInflater();
				layout = inflater.inflate(R.layout.dialog, null);
				selectorDialog = new Dialog(activity, R.style.dialog);
				selectorDialog.setContentView(layout);
				configurationProcessTextView = (TextView) layout.findViewById(R.id.configurationProcessTextView);
				selectorDialog.show();
				DisplayUtils.getLayoutParams(selectorDialog, activity);
				// Cancel and dismiss both stop the broadcast and the timer. The try also absorbs
				// the case where firstConfig2 has not been created yet, because the server check
				// has not answered.
				selectorDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						selectorDialog.dismiss();
						try {
							firstConfig2.stopTransmitting();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(timer!=null){
							timer.cancel();
						}
						
					}
				});
				selectorDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						selectorDialog.dismiss();
						try {
							firstConfig2.stopTransmitting();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(timer!=null){
							timer.cancel();
						}

					}
				});
				countDownTextView = (TextView) layout.findViewById(R.id.countDownTextView);
				if (timer != null) {
					timer.cancel();
				}
				// Runs 60 seconds with 1-second ticks. While the remaining whole seconds are 59
				// down to 55 it only shows the connecting text. From 54 on, every tick sends one
				// server request; for example, 54900 ms gives 54, which is below 55.
				timer = new CountDownTimer(60 * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if ((millisUntilFinished / 1000)<55) {
							// A null regIs becomes "3", which sends the tick into the settings
							// poll.
							if (regIs==null) {
								regIs="3";
							}
							if (regIs.equals("0")) {//为0时注册设备，否则更改设置
								configurationProcessTextView.setText("注册设备中");
								XinSerManager.checkxiaoxin_exist(activity, ShareUtils.getUserId(activity), sn, new onSuccess() {
									
									@Override
									public void run(JSONObject json)
											throws JSONException {
										// On "Ok", adds a Device with placeholder readings and the
										// server-assigned id to the first home's list. It then
										// stops the broadcast, marks the list for refresh and
										// finishes.
										if (json.getString("ret").equals("Ok")) {
											Device mDevice = new Device();
											mDevice.sn = sn;
											mDevice.name = "您的设备";
											mDevice.pm25 = "40.5";
											mDevice.humi = "30.0";
											mDevice.temp = "10.3";
											mDevice.id = json.getString("xiaoxinid");
											AppInforBean.homes.get(0).xiaoxins.add(mDevice);
											
											try {
												firstConfig2.stopTransmitting();
											} catch (Exception e) {
												e.printStackTrace();
											}
											selectorDialog.dismiss();
											timer.cancel();
											ShareUtils.setIfRefresh(activity,true);
											activity.finish();
										}else{
											String msg = json.getString("errmsg");
											// A non-empty error message shows a toast and stops
											// the dialog and timer, except the one specific
											// not-exist message. That message, or an empty one,
											// leaves the polling running for the next tick.
											if (msg != null && !msg.equals("") && !msg.equals("小新不存在")) {
												ToastUtils.show(activity, msg);
												if (selectorDialog != null) {
													selectorDialog.dismiss();
												}
												if (timer !=  null) {
													timer.cancel();
												}
											}
										}
									}
								});
								} else {
									configurationProcessTextView.setText("更改设置中");
									XinSerManager.checkxiaoxin_settings(activity, ShareUtils.getUserId(activity), sn, new onSuccess() {
										@Override
										public void run(JSONObject json)
												throws JSONException {
											if (json.getString("ret").equals("Ok")) {
												// Only status "1" ends the process. Any other status
												// on an "Ok" reply lets the next tick poll again.
												if (json.getString("status").equals("1")) {
													try {
														firstConfig2.stopTransmitting();
													} catch (Exception e) {
														e.printStackTrace();
													}
														selectorDialog.dismiss();
														timer.cancel();
														ShareUtils.setIfRefresh(activity,true);
														activity.finish();
												}
											}else{
												String msg = json.getString("errmsg");
												if (msg != null && !msg.equals("") && !msg.equals("小新不存在")) {
													ToastUtils.show(activity, msg);
													if (selectorDialog != null) {
														selectorDialog.dismiss();
													}
													if (timer !=  null) {
														timer.cancel();
													}
												}
											}

										}
									});

								}

						} else {
							configurationProcessTextView.setText("连接网络中");
						}
						countDownTextView.setText((millisUntilFinished / 1000) + "秒");
					}
						@Override
						public void onFinish() {
							try {
								firstConfig2.stopTransmitting();
							} catch (Exception e) {
								e.printStackTrace();
							}
							selectorDialog.dismiss();
							timer.cancel();
							ToastUtils.show(activity, "添加失败,请选中高级设置，查看wifi设置中的账号密码是否正确");
						}
					}.start();
				// Sets regIs from the serial lookup: "2" when the server answers "Ok" and "0"
				// otherwise. A "2" is turned back into "0" unless the first home already holds an
				// owned device with this serial.
				XinSerManager.checksn_exist(activity, ShareUtils.getUserId(activity), snEditText.getText().toString(), new onSuccess() {
					
					@Override
					public void run(JSONObject json) throws JSONException {
						if (json.getString("ret").equals("Ok")) {
							regIs = "2";
						}else{
							regIs = "0";
						}
							
						if (regIs.equals("2")) {
							if (checkXiaoExist(sn)) {
								regIs = "0";
							}
						}
						// Nothing is transmitted without at least one home. The countdown and its
						// polling still run.
						if (AppInforBean.homes != null && AppInforBean.homes.size() > 0) {
								// The static IP box is read at send time, so a box that is hidden
								// but still checked keeps the typed IP.
								if (ipSetCheckBox.isChecked()) {
									ip_string = ipEditText.getText().toString();
								}else{
									ip_string = "1.1.1.1";
								}
								if(wifiFlag){
									wifiSSID = ssidString;
									wifiSSPwd = ShareUtils.getRemeberWifiPassword(activity, ssidString);
								}else{
									// With the custom Wi-Fi option, valid typed credentials are
									// also remembered for that SSID. Invalid ones show a toast and
									// return before sendPacketData2, so nothing is sent while the
									// dialog stays open.
									if (checkWIFI()) {
										wifiSSID = wifiEditText.getText().toString();
										wifiSSPwd = wifiPasswordEditText.getText().toString();
										ShareUtils.setRemeberWifiPassword(activity, wifiSSID, wifiSSPwd);
									}else{
										return;
									}
								}
								try {
									sendPacketData2();
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
					}
				});
				
				}
			}
			break;
			}
		default:
			break;
		}
	}



	/**
	 *  发送配网数据
	 * @throws Exception
	 */
	private void sendPacketData2() throws Exception {
		// Any exception while building the config object is swallowed and leaves firstConfig2 as
		// it was. A null result means nothing is transmitted.
		try{
			firstConfig2 = getFirstTimeConfigInstance2((FirstTimeConfigListener) activity);
		}catch(Exception e){
		}
		
		if(firstConfig2 != null){
			firstConfig2.transmitSettings();
		}
	}
	
	private FirstTimeConfig2 getFirstTimeConfigInstance2(FirstTimeConfigListener apiListener)throws Exception {
		// In manual serial mode, sn is re-read and trimmed here, and an empty serial returns null
		// so that no broadcast starts.
		if (flag) {
			sn = snEditText.getText().toString().trim();
			if("".equals(sn)&&sn!=null){
				return null;
			}
		}
		String gateString = gatewayEditText.getText().toString().trim();//网关
		String netMaskString = netmaskEditText.getText().toString().trim();//子网掩码
		// Builds an ampersand-separated payload in a fixed field order: sn, uid, flag (regIs),
		// hid_vsn (homeId), ip, gateway, netmask. Each value is inserted as it stands, including
		// "null" for a null homeId.
		String deviceInput = "sn="+sn+"&uid="+ShareUtils.getUserId(activity)+"&"+"flag="+regIs+"&hid_vsn="+homeId+"&"+"ip="+ip_string+"&gateway="+gateString+"&"+"netmask="+netMaskString+"&";
		// Appends a checksum equal to the sum of the char codes of the trimmed payload. For a
		// payload of "ab&" it would be 97 + 98 + 38 = 233, giving "sum=233&".
		char[] chars = deviceInput.trim().toCharArray();
		int sum = 0;
		for (char c : chars) {
			sum += c;
		}
		deviceInput += "sum="+sum+"&";
		if(deviceInput.length()==0){
			deviceInput = "EMW3161";
		}
		byte iv[] = null;
		// Passes the password, a null iv, the untrimmed gateway text, the SSID and the payload to
		// the FirstTimeConfig2 constructor in that order; the listener is this activity.
		return new FirstTimeConfig2(apiListener, wifiSSPwd, iv,gatewayEditText.getText().toString(), wifiSSID,deviceInput);
	}
	
	/**
	 * Sets sn from the field and checks it before anything else. The IP, gateway and netmask must
	 * be non-empty even when the static IP option is off, which normally holds because onResume
	 * prefills them.
	 */
	private boolean inputCheck(){
		sn = snEditText.getText().toString().trim();//序列号
		if ("".equals(sn)||sn==null) {
			ToastUtils.show(activity, "请扫一扫或手动输入序列号");
			return false;
		}else if ((sn.length()!=19)&&!((sn.length()==37)&&(sn.split("\\-").length==8))&&!((sn.length()==9&&sn.matches("^140([0-9]{6})$")))&&!(sn.length()==8&&sn.matches("^140([0-9]{5})$"))) {
			ToastUtils.show(activity, "请输入正确的序列号");
			return false;
		}else if("".equals(ipEditText.getText().toString())){
			ToastUtils.show(activity, "请输入不冲突的正确IP地址");
			return false;
		}else if("".equals(gatewayEditText.getText().toString())){
			ToastUtils.show(activity, "请输入正确的网关");
			return false;
		}else if("".equals(netmaskEditText.getText().toString())){
			ToastUtils.show(activity, "请输入正确的子网掩码");
			return false;
		}
		return true;
		
	}
	/**
	 * Returns false only when the first home has a device with an equal serial and isOwn == 1. No
	 * homes, a null device list, or no such match return true, which the callers turn into regIs
	 * "0".
	 */
	public boolean checkXiaoExist(String sn){
		if (AppInforBean.homes==null||AppInforBean.homes.size()==0 || AppInforBean.homes.get(0).xiaoxins==null) {
			return true;
		}
		List<Device> devices = AppInforBean.homes.get(0).xiaoxins;
		if (devices != null) {
			for (Device device : devices) {
				if (device.sn.equals(sn)&&device.isOwn==1) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onFirstTimeConfigEvent(FtcEvent event, Exception exception) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles any returned intent that has data, without checking requestCode or resultCode, and
	 * reads the trimmed "result" extra as the serial.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			sn = data.getExtras().getString("result").trim();
			// Uses the same four serial formats as inputCheck.
			if((sn.length()!=19)&&!((sn.length()==37)&&(sn.split("\\-").length==8))&&!((sn.length()==9&&sn.matches("^140([0-9]{6})$")))&&!(sn.length()==8&&sn.matches("^140([0-9]{5})$"))){
				ToastUtils.show(activity, "请扫描正确的序列号二维码");
			}else if(!flag){
				inflater = getLayoutInflater();
				layout = inflater.inflate(R.layout.dialog, null);
				selectorDialog = new Dialog(activity, R.style.dialog);
				selectorDialog.setContentView(layout);
				configurationProcessTextView = (TextView) layout.findViewById(R.id.configurationProcessTextView);
				selectorDialog.show();
				selectorDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						selectorDialog.dismiss();
						try {
							firstConfig2.stopTransmitting();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(timer!=null){
							timer.cancel();
						}
						
					}
				});
				selectorDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						selectorDialog.dismiss();
						try {
							firstConfig2.stopTransmitting();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(timer!=null){
							timer.cancel();
						}

					}
				});
				countDownTextView = (TextView) layout.findViewById(R.id.countDownTextView);
				if (timer != null) {
					timer.cancel();
				}
				timer = new CountDownTimer(60 * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if ((millisUntilFinished / 1000)<55) {
							// regIs is compared without a null guard here. Until the lookup below
							// answers, it still holds its previous value, initially "", which
							// picks the settings poll.
							if (regIs.equals("0")) {//为0时注册设备，否则更改设置
								configurationProcessTextView.setText("注册设备中");
								XinSerManager.checkxiaoxin_exist(activity, ShareUtils.getUserId(activity), sn, new onSuccess() {
									
									@Override
									public void run(JSONObject json)
											throws JSONException {
										if (json.getString("ret").equals("Ok")) {
											Device mDevice = new Device();
											mDevice.sn = sn;
											mDevice.name = "您的设备";
											mDevice.pm25 = "40.5";
											mDevice.humi = "30.0";
											mDevice.temp = "10.3";
											mDevice.id = json.getString("xiaoxinid");
											AppInforBean.homes.get(0).xiaoxins.add(mDevice);
											try {
												firstConfig2.stopTransmitting();
											} catch (Exception e) {
												e.printStackTrace();
											}
											selectorDialog.dismiss();
											timer.cancel();
											ShareUtils.setIfRefresh(activity,true);
											activity.finish();
										}else{
											String msg = json.getString("errmsg");
											if (msg != null && !msg.equals("") && !msg.equals("小新不存在")) {
												ToastUtils.show(activity, msg);
												if (selectorDialog != null) {
													selectorDialog.dismiss();
												}
												if (timer !=  null) {
													timer.cancel();
												}
											}
										}
									}
								});
							} else {
									configurationProcessTextView.setText("更改设置中");
									XinSerManager.checkxiaoxin_settings(activity, ShareUtils.getUserId(activity), sn, new onSuccess() {
									@Override
									public void run(JSONObject json)
											throws JSONException {
										if (json.getString("ret").equals("Ok")) {
											if (json.getString("status").equals("1")) {
												try {
													firstConfig2.stopTransmitting();
												} catch (Exception e) {
													e.printStackTrace();
												}
												selectorDialog.dismiss();
												timer.cancel();
												ShareUtils.setIfRefresh(activity,true);
												activity.finish();
											}
										}else{
											String msg = json.getString("errmsg");
											if (msg != null && !msg.equals("") && !msg.equals("小新不存在")) {
												ToastUtils.show(activity, msg);
												if (selectorDialog != null) {
													selectorDialog.dismiss();
												}
												if (timer !=  null) {
													timer.cancel();
												}
											}
										}
									}
								});
							}

						} else {
							configurationProcessTextView.setText("连接网络中");
						}
						countDownTextView.setText((millisUntilFinished / 1000) + "秒");
					}

					@Override
					public void onFinish() {
						try {
							firstConfig2.stopTransmitting();
						} catch (Exception e) {
							e.printStackTrace();
						}
						selectorDialog.dismiss();
						timer.cancel();
						ToastUtils.show(activity, "添加失败,请选中高级设置，查看wifi设置中的账号密码是否正确");
					}
				}.start();
				// Sets regIs through checkxiaoxin_exist with the scanned serial, whereas the
				// next-step path uses checksn_exist. The "2"/"0" mapping and the owned-device
				// override are the same.
				XinSerManager.checkxiaoxin_exist(activity, ShareUtils.getUserId(activity), sn, new onSuccess() {
					
					@Override
					public void run(JSONObject json) throws JSONException {
						if (json.getString("ret").equals("Ok")) {
							regIs = "2";
						}else{
							regIs = "0";
						}
							
						if (regIs.equals("2")) {
							if (checkXiaoExist(sn)) {
								regIs = "0";
							}
						}
						if (AppInforBean.homes != null && AppInforBean.homes.size() > 0) {
								// The IP choice and Wi-Fi credentials are resolved the same way as
								// in onClick.
								if(!ipSetCheckBox.isChecked()){
									ip_string = "1.1.1.1";
								}else{
									ip_string = ipEditText.getText().toString();
								}
								if(wifiFlag){
									wifiSSID = ssidString;
									wifiSSPwd = ShareUtils.getRemeberWifiPassword(activity, ssidString);
								}else{
									// On this path, invalid custom Wi-Fi credentials finish the
									// whole activity instead of only skipping the send.
									if (checkWIFI()) {
										wifiSSID = wifiEditText.getText().toString();
										wifiSSPwd = wifiPasswordEditText.getText().toString();
										ShareUtils.setRemeberWifiPassword(activity, wifiSSID, wifiSSPwd);
									}else{
										activity.finish();
										return;
									}
								}
								try {
									sendPacketData2();
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
					}
				});
			}else {
				// In manual serial mode a scan only fills the serial field, and the user still
				// starts configuration with the next-step button.
				snEditText.setText(sn);
			}
		}
	}

}
