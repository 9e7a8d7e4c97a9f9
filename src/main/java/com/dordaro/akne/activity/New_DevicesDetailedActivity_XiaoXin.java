/*
 * Shows live air readings for one device taken from the first home's list and sends that device's
 * light power, colour and timer commands through XinSerManager. onCreate resolves the device from
 * the "position" extra, builds the views and the two dialogs, and chooses SocketService or
 * BreatherService by the "isSocket" extra. onResume registers both broadcast receivers and starts
 * that service, and onPause unregisters them; it stops the service only in the non-socket case.
 * Readings arrive either as JSON (CommandReceiver) or as "key=value&..." text (SocketReceiver),
 * and both write into the shared Device object and the labels. A main-thread Handler applies share
 * results, background gradient steps and the delayed seek bar hide, while a short-lived thread
 * reopens the click gate 500 ms after each accepted tap.
 */
package com.dordaro.akne.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dordaro.akne.CustomView.Custom_RotateView_XiaoXin;
import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.service.BreatherService;
import com.dordaro.akne.service.SocketService;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class New_DevicesDetailedActivity_XiaoXin extends Activity implements
		View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts reach
	 * them only while the screen is resumed.
	 */
	CommandReceiver cmdReceiver;
	SocketReceiver socketReceiver;

	LinearLayout backgroundLayout;

	Activity activity;

	/**
	 * Set true in onResume and false in onPause; CommandReceiver drops any data that arrives while
	 * it is false.
	 */
	boolean isRun = true; 

	/**
	 * Index into AppInforBean.homes.get(0).xiaoxins; the same index is forwarded to the daily log
	 * and chart screens.
	 */
	int position;

	Custom_RotateView_XiaoXin custom_RotateView_XiaoXin;

	TextView deviceNameTextView;
	TextView tempTextView;
	TextView humiTextView;
	TextView paTextView;

	ImageView backImageView;
	ImageView shareImageView;

	/**
	 * home Layout
	 */
	RelativeLayout topLayout;

	/**
	 * rotateview button
	 */
	/* 电源 */
	ImageView powerImageView;
	/* 定时 */
	ImageView dingshiImageView;
	/* 调色板 */
	ImageView colorPickerImageView;
	/* 日志 */
	ImageView rizhiImageView;
	/* 排行榜 */
	ImageView paihangbangImageView;

	/**
	 * 调色板
	 */
	ColorPickerDialog dialog2;

	/**
	 * 定时
	 */
	Dialog custom_timePickerDialog;

	/* 定时对话框按钮 */
	TextView timePickerDialogMakeSureTextView;
	TextView timePickerDialogCancelTextView;

	/* TimePick */
	TimePicker timePicker_start;
	TimePicker timePicker_end;

	Intent socketIntent;

	/**
	 * The list element itself, so values written here (pa, temp, humi, pm25, status) also change
	 * the entry in AppInforBean.
	 */
	Device device;
	/**
	 * Chooses which service onResume starts and whether onPause stops it.
	 */
	boolean isSocket;
	Intent startIntent;

	/**
	 * Cleared by each accepted click and set again by clickEnableRunnable after 500 ms; clicks in
	 * between are ignored, including the timer dialog buttons, because they share onClick.
	 */
	boolean ifAllButtonCanClick = true;
	/**
	 * True means the next power press sends "1"; it flips as soon as the request is sent, without
	 * waiting for the response.
	 */
	boolean lightIsOnOff = true;
	boolean timingIsOnOff = true;

	/**
	 * Filled just before the timer request is sent and read later inside its success callback.
	 */
	String timingStartTime = "";
	String timingEndTime = "";

	SeekBar mSeakBar;
	View mSeakBarLayout;

	/**
	 * Cleared by handler message 21 when a gradient run reaches its end colour.
	 */
	boolean isChangeingColor = false;

	/**
	 * Ordered from the blue of the lowest PM2.5 band through green, yellow and orange to the red
	 * of the highest band, which are the same colours judgeBackgroundEnd uses, so an index walk
	 * fades between bands.
	 */
	public String gradientColors[] = {

	"#0099FF", "#00a9ff", "#00b9ff", "#00fff7", "#00c9ff", "#00d9ff",
			"#00e9ff", "#00f9ff", "#00fff9", "#00ffe9", "#00ffd9", "#00ffc9",
			"#00ffb9", "#00ffa9", "#00ff99", "#00ff89", "#00ff79", "#00ff69",
			"#00ff59", "#00ff49", "#00ff39", "#00ff29", "#00ff19", "#13CA3E",
			"#23CA3E", "#33CA3E", "#43CA3E", "#53CA3E", "#63CA3E", "#73CA3E",
			"#83CA3E", "#88CA3E", "#8cCA3E", "#8fCA3E", "#83CA3E", "#98CA3E",
			"#9cCA3E", "#9fCA3E", "#a3CA3E", "#a8CA3E", "#acCA3E", "#afCA3E",
			"#b3CA3E", "#b8CA3E", "#bcCA3E", "#bfCA3E", "#c3CA3E", "#c8CA3E",
			"#ccCA3E", "#cfCA3E", "#d3CA3E", "#d8CA3E", "#dcCA3E", "#dfCA3E",
			"#e3CA3E", "#e8CA3E", "#ecCA3E", "#f3CA3E", "#f8CA3E", "#fcDC3E",

			"#FDDC2F", "#fdda2f", "#fdd82f", "#fdd52f", "#fdd22f", "#fdcc2f",
			"#fdca2f", "#fdc82f", "#fdc52f", "#fdc22f", "#fdbc2f", "#fdba2f",
			"#fdb82f", "#fdb52f", "#fdb22f", "#fdac2f", "#fdaa2f", "#fda82f",
			"#fda52f", "#fda22f", "#fd9c2f", "#fd9a2f", "#fd982f", "#fd952f",
			"#fd922f", "#fd8c2f", "#fd8a2f", "#fd882f", "#fd852f", "#fd822f",

			"#FF8C53", "#ff8a53", "#ff8853", "#ff8653", "#ff8453", "#ff8253",
			"#ff8053", "#ff7c53", "#ee7a46", "#ee7846", "#ff7653", "#ff7453",
			"#ff7253", "#ff7053", "#FF6C53", "#ff6a53", "#ff6853", "#ff6653",
			"#ff6453", "#ff6253", "#ff6053", "#ff5f53", "#ff5e53", "#ff5d53",
			"#ff5c53", "#ff5b53", "#ff5a53", "#ff5953", "#ff5853", "#ff5853",
			"#EE5746" };

	/**
	 * Parsed once in onCreate so that handler message 20 only indexes the array on every gradient
	 * step.
	 */
	public int[] gradientColorsInt = new int[gradientColors.length];

	/**
	 * touchY and distance come from the last ACTION_DOWN in onTouch; circleX, circleY and radius
	 * are computed once in onCreate.
	 */
	int touchY;
	int olderD = 0;
	float distance;
	int circleX;
	int circleY;
	int radius;

	/**
	 * Indexes into gradientColorsInt that currentColorRunnable walks from its current value to the
	 * end value.
	 */
	int startColorIndex = 0;
	int endColorIndex = 0;
	int currentColorIndex = 0;

	/**
	 * 0 steps the gradient index up and any other value steps it down.
	 */
	int upOrDown = 0;

	/**
	 * Milliseconds between gradient steps.
	 */
	int colorSleepTime = 30;
	/**
	 * Last whole-number PM2.5 value; it picks the background band, feeds the rotate view and gates
	 * the rotate-view share tap (35 or less).
	 */
	int oldD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_devices_detailed_xiaoxin);

		// Must run before any handler message 20, which reads this array.
		for (int i = 0; i < gradientColors.length; i++) {
			gradientColorsInt[i] = Color.parseColor(gradientColors[i]);
		}

		activity = this;

		Intent intent = getIntent();
		position = intent.getIntExtra("position", -1);

		
		isSocket = intent.getBooleanExtra("isSocket", false);

		// Only the first home is used. Position -1 is the default when the extra is missing, and
		// any negative value, or one past the end of the list, closes the screen.
		if (AppInforBean.homes==null || AppInforBean.homes.size()==0 || AppInforBean.homes.get(0).xiaoxins.size()==0 || position<=-1
				|| position >= AppInforBean.homes.get(0).xiaoxins.size()) {
			activity.finish();
			return;
		}else {
			device = AppInforBean.homes.get(0).xiaoxins.get(position);
		}
		
		cmdReceiver = new CommandReceiver();
		socketReceiver = new SocketReceiver();

		// Only the intent is built here; onResume starts the service on every resume.
		if (isSocket) {
			startIntent = new Intent(this, SocketService.class);
		} else {
			startIntent = new Intent(this, BreatherService.class);
		}

		
		// initView has to come first because initView2 writes into the views it looks up.
		initView();// 控件初始化
		initView2();// 填充数据
		
		initDialog();
		
		// Example: on a 1080x1920 screen with a top bar h pixels high, the centre is x = 540 and y
		// = 270 + 128 + h, and the radius is 270.
		circleX = Global_ScreenData.getScreen_width() / 2;
		circleY = Global_ScreenData.getScreen_width() / 4
				+ Global_ScreenData.getScreen_height() / 15
				+ topLayout.getHeight();
		radius = Global_ScreenData.getScreen_width() / 4;
	}

	/**
	 * Looks up every view and routes the clicks to onClick; the rotate view also gets the touch
	 * listener, so onTouch records the press point before onClick tests it.
	 */
	private void initView() {
		backgroundLayout = (LinearLayout) findViewById(R.id.newDetailed_XiaoXinBackground);

		backImageView = (ImageView) findViewById(R.id.newDevicesDetailed_XiaoXinBackImageView);
		shareImageView = (ImageView) findViewById(R.id.newDevicesDetailed_XiaoXinShareImageView);

		deviceNameTextView = (TextView) findViewById(R.id.newDevicesDetailed_XiaoXinDevicesNameTextView);

		topLayout = (RelativeLayout) findViewById(R.id.newDetailed_XiaoXinTopLayout);

		tempTextView = (TextView) findViewById(R.id.newDetailed_XiaoXin_tempTextView);
		paTextView = (TextView) findViewById(R.id.newDetailed_XiaoXin_paTextView);
		humiTextView = (TextView) findViewById(R.id.newDetailed_XiaoXin_humiTextView);

		custom_RotateView_XiaoXin = (Custom_RotateView_XiaoXin) findViewById(R.id.rotateView_xiaoxin);

		powerImageView = (ImageView) findViewById(R.id.newDetailed_XiaoXin_PowerImageView);
		dingshiImageView = (ImageView) findViewById(R.id.newDetailed_XiaoXin_DingShiImageView);
		colorPickerImageView = (ImageView) findViewById(R.id.newDetailed_XiaoXin_ColorPickerImageView);
		rizhiImageView = (ImageView) findViewById(R.id.newDetailed_XiaoXin_RiZhiImageView);
		paihangbangImageView = (ImageView) findViewById(R.id.newDetailed_XiaoXin_PaiHangImageView);

		mSeakBarLayout = findViewById(R.id.newDetailed_XiaoXin_ColorPickerImageView_seakBarL);
		mSeakBar = (SeekBar) findViewById(R.id.newDetailed_XiaoXin_seakBar);
		
		beatPercentTextView = (TextView) findViewById(R.id.xiaoxin_beatPercentPeopleTextView);
		beatPercentCloseImageView = (ImageView) findViewById(R.id.xiaoxin_beatPercentPeopleClose_ImageView);

		backImageView.setOnClickListener(this);
		shareImageView.setOnClickListener(this);

		powerImageView.setOnClickListener(this);
		dingshiImageView.setOnClickListener(this);
		colorPickerImageView.setOnClickListener(this);
		custom_RotateView_XiaoXin.setOnClickListener(this);
		rizhiImageView.setOnClickListener(this);
		paihangbangImageView.setOnClickListener(this);
		
		beatPercentCloseImageView.setOnClickListener(this);

		mSeakBar.setOnSeekBarChangeListener(this);

		custom_RotateView_XiaoXin.setOnTouchListener(this);
	}

	/**
	 * 填充数据
	 */
	private void initView2() {

		if (AppInforBean.homes != null) {

			deviceNameTextView.setText(device.name);
			// An empty string means there is no reading yet. The value is parsed as a float and
			// truncated, so "47.8" gives 47, which falls in the 36–75 band and gives the green
			// background.
			if (!device.pm25.equals("")) {
				oldD = (int) Float.parseFloat(device.pm25);
				custom_RotateView_XiaoXin.initData2(oldD);

				if (oldD <= 35) {
					backgroundLayout.setBackgroundColor(Color
							.parseColor("#0099FF"));
				} else if (oldD <= 75) {
					backgroundLayout.setBackgroundColor(Color
							.parseColor("#83CA3E"));
				} else if (oldD <= 115) {
					backgroundLayout.setBackgroundColor(Color
							.parseColor("#FDDC2F"));
				} else if (oldD <= 150) {
					backgroundLayout.setBackgroundColor(Color
							.parseColor("#FF8C53"));
				} else if (oldD <= 250) {
					backgroundLayout.setBackgroundColor(Color
							.parseColor("#EE5746"));
				} else {
					backgroundLayout.setBackgroundColor(Color
							.parseColor("#EE5746"));
				}
			}

			if (!device.temp.equals("")) {
				// Truncated to whole degrees, so "23.9" shows as "23℃".
				tempTextView.setText((int) (Float.parseFloat(device.temp)) + "℃");
			}
			if (!device.humi.equals("")) {
				humiTextView.setText((int) (Float.parseFloat(device.humi)) + "%");
			}

			if (!device.pa.equals("")) {
				float pa = Float.valueOf(device.pa);

				// The value is raised to at least 10 and then scaled. For example, 101325 becomes
				// 75.58845 and shows as "75.58", and 5 is raised to 10, becomes 0.00746 and shows
				// as "0.007".
				if (pa < 10) {
					pa = 10;
				}

				pa = (float) (pa * 0.000746);

				// device.pa keeps the reading itself; only the label shows the scaled value.
				String paText = String.valueOf(pa);

				// The five-character cut counts the decimal point, so it gives about two to four
				// digits.
				if (paText.length() >= 5) {
					paTextView.setText(paText.subSequence(0, 5));
				} else {
					paTextView.setText(paText);
				}
			}
		}
	}
	
	/**
	 * Both dialogs are built once here and only shown from onClick.
	 */
	private void initDialog(){
		
		dialog2 = new ColorPickerDialog(this, R.style.dialog, Color.parseColor("#FF8C53"));
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

			@Override
			public void onColorChanged(int color) {

				// Sends the chosen colour as three decimal strings, so #FF8C53 is sent as "255",
				// "140", "83"; the response is not used.
				XinSerManager
						.setlight_color(
								New_DevicesDetailedActivity_XiaoXin.this,
								ShareUtils
										.getUserId(New_DevicesDetailedActivity_XiaoXin.this),
								AppInforBean.homes.get(0).xiaoxins
										.get(position).id,
								Color.red(color) + "",
								Color.green(color) + "",
								Color.blue(color) + "",
								new XinSerManager.onSuccess() {

									@Override
									public void run(JSONObject response)
											throws JSONException {

									}
								});
			}
		});
		
		// 定时点击
		custom_timePickerDialog = new Dialog(this, R.style.dialog);

		View custom_timePickerLayout = getLayoutInflater().inflate(
				R.layout.dialog_timepicker, null);

		custom_timePickerDialog.setContentView(custom_timePickerLayout);

		timePicker_start = (TimePicker) custom_timePickerLayout
				.findViewById(R.id.dialog_timepicker_begin);
		// 24-hour mode keeps the hours in 0–23 for the minute arithmetic in onClick.
		timePicker_start.setIs24HourView(true);

		timePicker_end = (TimePicker) custom_timePickerLayout
				.findViewById(R.id.dialog_timepicker_end);
		timePicker_end.setIs24HourView(true);

		timePickerDialogMakeSureTextView = (TextView) custom_timePickerLayout
				.findViewById(R.id.dialog_timepicker_makesure);
		timePickerDialogCancelTextView = (TextView) custom_timePickerLayout
				.findViewById(R.id.dialog_timepicker_cancel);

		// These buttons share the activity's onClick and therefore its 500 ms click gate.
		timePickerDialogMakeSureTextView.setOnClickListener(this);
		timePickerDialogCancelTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Each accepted click starts its own thread, which reopens the gate after 500 ms.
		if (ifAllButtonCanClick) {
			ifAllButtonCanClick = false;
			
			clickDelayThread = new Thread(clickEnableRunnable);
			clickDelayThread.start();

			switch (v.getId()) {
			case R.id.newDetailed_XiaoXin_DingShiImageView:

				custom_timePickerDialog.show();

				break;
			case R.id.newDetailed_XiaoXin_ColorPickerImageView:
				// Each press toggles the seek bar row and also opens the colour picker.
				if(mSeakBarLayout.getVisibility()==View.VISIBLE){

					mSeakBarLayout.setVisibility(View.GONE);

				}else {
					mSeakBarLayout.setVisibility(View.VISIBLE);
				} 
				dialog2.show();
				break;
			case R.id.newDetailed_XiaoXin_PowerImageView:
				
				// For example, the first press sends "1" and shows big02, and the second sends "0"
				// and shows big01.
				if(lightIsOnOff){
					
					XinSerManager.setlight_switch(this, ShareUtils.getUserId(this),AppInforBean.homes.get(0).xiaoxins.get(position).id, "1", new XinSerManager.onSuccess() {
					
					@Override
					public void run(JSONObject response) throws JSONException {
						
						if (XinSerManager.getJsonString(response, "ret").equals("Ok")) {
							
						}
						
					}
				});
					lightIsOnOff = false;

					powerImageView.setImageResource(R.drawable.big02);

				}else {
					
					XinSerManager.setlight_switch(this, ShareUtils.getUserId(this),AppInforBean.homes.get(0).xiaoxins.get(position).id, "0", new XinSerManager.onSuccess() {
						
						@Override
						public void run(JSONObject response) throws JSONException {
							
							if (XinSerManager.getJsonString(response, "ret").equals("Ok")) {
								
							}
							
						}
					});
					
					lightIsOnOff = true;

					powerImageView.setImageResource(R.drawable.big01);

				}
		
				break;

			case R.id.newDevicesDetailed_XiaoXinBackImageView:
				finish();
				break;
				
			case R.id.xiaoxin_beatPercentPeopleClose_ImageView:
				
				beatPercentTextView.setVisibility(View.INVISIBLE);
				beatPercentCloseImageView.setVisibility(View.INVISIBLE);
				
				break;
			case R.id.newDevicesDetailed_XiaoXinShareImageView: // 点击分享
				// Captures the whole window from the root view's drawing cache and drops the top
				// statusBarHeight rows, so a 1080x1920 capture with a 72 px status bar gives a
				// 1080x1848 image. If the cache is null, the dialog gets a null bitmap.
				view = v.getRootView();

				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bitmap = null;
				Bitmap map = view.getDrawingCache();

				if (map != null) {
					// 获取状态栏高度
					Rect frame = new Rect();
					activity.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;

					int width = map.getWidth();
					int height = map.getHeight();

					// 根据坐标点和需要的宽和高创建bitmap 去掉状态栏和标题栏
					bitmap = Bitmap.createBitmap(map, 0, statusBarHeight,
							width, height - statusBarHeight);

					map.recycle();
					// Turning the cache off again means the next share builds a fresh capture.
					view.destroyDrawingCache();
					view.setDrawingCacheEnabled(false);
				}

				// The dialog receives this activity's handler and the social service controller.
				dialog = new ShareDialog(activity, R.style.dialog2, handler,
						bitmap, mController);
				dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
				dialog.getWindow().setWindowAnimations(R.anim.share_null);
				dialog.show();
				DisplayUtils.getLayoutParams(dialog, activity);

				break;

			case R.id.rotateView_xiaoxin:

				// Shares only if the press landed inside the circle and at or below its centre
				// line and PM2.5 is 35 or less. With centre (540, 398) and radius 270, a press at
				// (540, 500) is 102 away and below the centre, so it shares when oldD is 20.
				if (distance <= radius && touchY >= circleY && oldD<=35) {

					view = v.getRootView();

					view.setDrawingCacheEnabled(true);
					view.buildDrawingCache();
					Bitmap shareBitmap = null;
					Bitmap bitmap2 = view.getDrawingCache();

					if (bitmap2 != null) {
						// 获取状态栏高度
						Rect frame = new Rect();
						activity.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(frame);
						int statusBarHeight = frame.top;

						int width = bitmap2.getWidth();
						int height = bitmap2.getHeight();

						// 根据坐标点和需要的宽和高创建bitmap 去掉状态栏和标题栏
						shareBitmap = Bitmap.createBitmap(bitmap2, 0,
								statusBarHeight, width, height
										- statusBarHeight);

						bitmap2.recycle();
						view.destroyDrawingCache();
						view.setDrawingCacheEnabled(false);
					}

					dialog = new ShareDialog(activity, R.style.dialog2,
							handler, shareBitmap, mController);
					dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
					dialog.getWindow().setWindowAnimations(R.anim.share_null);
					dialog.show();
					DisplayUtils.getLayoutParams(dialog, activity);

					break;

				}

				break;

			case R.id.newDetailed_XiaoXin_RiZhiImageView:// 点击日志

				Intent toDalilyLogIntent = new Intent(this,
						Dalily_LogActivity.class);
				// Passes the same list index so that the next screen opens the same device.
				toDalilyLogIntent.putExtra("position", position);
				startActivity(toDalilyLogIntent);

				break;

			case R.id.newDetailed_XiaoXin_PaiHangImageView: // 点击排行榜

				Intent toChartsIntent = new Intent(this, ChartsActivity.class);
				toChartsIntent.putExtra("position", position);
				toChartsIntent.putExtra("type", "temp");
				startActivity(toChartsIntent);

				break;
				
			case R.id.dialog_timepicker_makesure: // 定时提交按钮

				// Both times are converted to minutes since midnight, so 22:30 becomes 1350.
				// Against an end of 22:33 (1353), the gap of 3 is rejected.
				int startTimeTemp = (timePicker_start.getCurrentHour()) * 60
						+ timePicker_start.getCurrentMinute();
				int endTimeTemp = (timePicker_end.getCurrentHour()) * 60
						+ timePicker_end.getCurrentMinute();

				// The absolute difference lets the end come before the start: 23:00 to 07:00 gives
				// |420 − 1380| = 960 and is accepted.
				if (Math.abs(endTimeTemp - startTimeTemp) < 5) {
					Toast.makeText(New_DevicesDetailedActivity_XiaoXin.this,
							"结束时间和开始时间需要相隔五分钟哦", Toast.LENGTH_SHORT).show();
				} else {

					// The parts are joined without zero padding, so 7:05 is sent as "7:5".
					timingStartTime = timePicker_start.getCurrentHour() + ":"
							+ timePicker_start.getCurrentMinute();
					timingEndTime = timePicker_end.getCurrentHour() + ":"
							+ timePicker_end.getCurrentMinute();

					// Two requests are chained: the timer switch is turned on with "1", and only
					// its success callback sends the start and end times. The callback reads the
					// fields when it runs, so a second confirmation made before then sends the
					// newer times.
					XinSerManager.setlight_timeswitch(
							New_DevicesDetailedActivity_XiaoXin.this,
							ShareUtils
									.getUserId(New_DevicesDetailedActivity_XiaoXin.this),
							AppInforBean.homes.get(0).xiaoxins.get(position).id,
							"1", new XinSerManager.onSuccess() {

								@Override
								public void run(JSONObject response)
										throws JSONException {

									XinSerManager
											.setlight_timeonoff(
													New_DevicesDetailedActivity_XiaoXin.this,
													ShareUtils
															.getUserId(New_DevicesDetailedActivity_XiaoXin.this),
													AppInforBean.homes.get(0).xiaoxins
															.get(position).id,
													timingStartTime,
													timingEndTime,
													new XinSerManager.onSuccess() {

														@Override
														public void run(
																JSONObject response)
																throws JSONException {

														}
													});

								}
							});

					// The dialog closes as soon as the request is sent, without waiting for either
					// response.
					custom_timePickerDialog.dismiss();
				}

				break;

			case R.id.dialog_timepicker_cancel: // 定时取消按钮

				// Cancel sends "0" to switch the device timer off, not only to close the dialog.
				XinSerManager.setlight_timeswitch(this,
						ShareUtils.getUserId(this),
						AppInforBean.homes.get(0).xiaoxins.get(position).id,
						"0", new XinSerManager.onSuccess() {

							@Override
							public void run(JSONObject response)
									throws JSONException {

							}
						});

				custom_timePickerDialog.dismiss();

				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.rotateView_xiaoxin:

			// Stores the straight-line distance from the circle centre, so a press at (700, 398)
			// against the centre (540, 398) gives 160.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 当按钮被按下的时候发生一次
				touchY = (int) event.getY();
				int x = (int) event.getX();
				int y = (int) event.getY();

				distance = (float) Math.sqrt((x - circleX) * (x - circleX)
						+ (y - circleY) * (y - circleY));

			}

			break;
		}

		// Returning false leaves the event to the view, so its click still fires and reaches
		// onClick.
		return false;
	}

	Thread changeColorThread;

	private void judgeBackground() {

	}

	/**
	 * Uses the same bands as initView2 and records in olderD the value it coloured for.
	 */
	private void judgeBackgroundEnd() {
		/* 精细化弹出背景 */
		if (oldD <= 35) {
			backgroundLayout
					.setBackgroundColor(Color.parseColor("#0099FF"));
		} else if (oldD <= 75) {
			backgroundLayout
					.setBackgroundColor(Color.parseColor("#83CA3E"));
		} else if (oldD <= 115) {
			backgroundLayout
					.setBackgroundColor(Color.parseColor("#FDDC2F"));
		} else if (oldD <= 150) {
			backgroundLayout
					.setBackgroundColor(Color.parseColor("#FF8C53"));
		} else if (oldD <= 250) {
			backgroundLayout
					.setBackgroundColor(Color.parseColor("#EE5746"));
		} else {
			backgroundLayout
					.setBackgroundColor(Color.parseColor("#EE5746"));
		}

		olderD = oldD;
	}

	/**
	 * Moves currentColorIndex one step toward endColorIndex every colorSleepTime ms, posting 20
	 * for each step before the end and 21 when it arrives. For example, from 0 to 3 going up, it
	 * posts 20 at 30 and 60 ms and 21 at 90 ms. If the index runs past either end of the array, it
	 * jumps straight to endColorIndex.
	 */
	Runnable currentColorRunnable = new Runnable() {

		@Override
		public void run() {

			while (currentColorIndex != endColorIndex) {

				try {
					Thread.sleep(colorSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (upOrDown == 0) {
					currentColorIndex++;
				} else {
					currentColorIndex--;
				}

				if (currentColorIndex > gradientColors.length - 1) {
					currentColorIndex = endColorIndex;
				} else if (currentColorIndex < 0) {
					currentColorIndex = endColorIndex;
				}

				if (currentColorIndex != endColorIndex) {
					handler.sendEmptyMessage(20);
				} else {
					handler.sendEmptyMessage(21);
				}
			}

			if (changeColorThread != null) {
				changeColorThread.interrupt();
			}

		}
	};

	@Override
	protected void onResume() {

		isRun = true;
		// Global flags are set before the receivers and service start, so code reading them sees
		// this screen as active.
		Global_Data.serviceUseful = true;

		IntentFilter filter = new IntentFilter("com.justel.serviceDetail");
		// Both receivers are paired with the unregisters in onPause.
		activity.registerReceiver(cmdReceiver, filter);

		IntentFilter filter1 = new IntentFilter("com.socket.serviceDetail");
		activity.registerReceiver(socketReceiver, filter1);

		// In socket mode the current sn and id come from the Device object, using bind_user_id as
		// the id and marking status "1". The other mode takes sn and id from the list entry.
		if (isSocket) {
			Global_Data.powerSocketflag = true;

			Global_Data.detailSocketflag = true;

			Global_Data.pauseFlag = true;

			Global_Data.currentSn = device.sn;
			Global_Data.currentXiaoxinId = device.bind_user_id;
			device.status = "1";
			Global_Data.socketChange = true;

			socketIntent = new Intent(activity, SocketService.class);
			activity.startService(socketIntent);
		} else {
			Global_Data.currentSn = AppInforBean.homes.get(0).xiaoxins.get(position).sn;
			Global_Data.currentXiaoxinId = AppInforBean.homes.get(0).xiaoxins.get(position).id;

			startService(startIntent);
		}

		// The superclass is resumed only after the receivers and service are started.
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cached month and daily log data and the socket flags set in onResume.
		Global_Data.dataMonth = null;
		Global_Data.dailyLogList = null;

		Global_Data.powerSocketflag = false;
		Global_Data.detailSocketflag = false;
	}

	@Override
	protected void onPause() {

		isRun = false;
		Global_Data.serviceUseful = false;

		Global_Data.pauseFlag = false;

		// Only BreatherService is stopped here; a SocketService started in onResume keeps running.
		if (!isSocket) {
			activity.stopService(startIntent);
		}

		// These must balance the two registerReceiver calls in onResume.
		activity.unregisterReceiver(cmdReceiver);
		activity.unregisterReceiver(socketReceiver);

		super.onPause();
	}

	/**
	 * Handed to every ShareDialog this screen opens.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	Dialog dialog;
	/**
	 * Root view reused by both share paths for the screen capture.
	 */
	private View view = null;

	/**
	 * Parses the "infor" extra as JSON; text that is not valid JSON is logged and ignored. The
	 * labels change only when isRun holds and "ret" equals "Ok".
	 */
	class CommandReceiver extends BroadcastReceiver {// 接收返回数据的广播

		@Override
		public void onReceive(Context context, Intent intent) {

			String infor = intent.getStringExtra("infor");

			if (infor != null) {
				JSONObject response = null;
				try {
					response = new JSONObject(infor);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (response != null) {

					// Serialises this block with any other code that locks the same class object.
					synchronized (New_DevicesDetailedActivity_KH.class) {

						if (isRun) {
							if (XinSerManager.getJsonString(response,	"ret").equals("Ok")) {
								try {
									
									int pm25 = response.getInt("pm25");
									
									String beatPercentString = response.getString("pm25percent");
									String[] beatPercentSubstring = beatPercentString.split("\\.");
									
									// A PM2.5 of 0 keeps the previous oldD, so the rotate view and
									// background stay on the last non-zero reading.
									if (pm25!=0) {
										
										oldD = pm25;
										
										if (!isChangeingColor) {										

											judgeBackground();
										}
									}
									custom_RotateView_XiaoXin.initData2(oldD);

									//背景变换
									judgeBackgroundEnd();

									//战胜百分之多少空气的数据
									String resultBeatString = "93%";
									
									// "87.456" splits into "87" and "456" and shows "87.4%"; "87"
									// has no dot and shows "87" as sent. Only a string made
									// entirely of dots splits into an empty array, and then up to
									// four of its characters are shown.
									if (beatPercentSubstring.length==1) {
										
										resultBeatString = beatPercentSubstring[0];
										
									}else if (beatPercentSubstring.length>1) {
										
										resultBeatString = beatPercentSubstring[0]+"."+beatPercentSubstring[1].charAt(0)+"%";
										
									}else if(beatPercentSubstring.length==0){
										
										if (beatPercentString.length()>4) {
											
											resultBeatString = beatPercentString.substring(0, 4)+"%";
										}else {
											if ((beatPercentString.length()>0)) {
												
												resultBeatString = beatPercentString;
											}else {
												resultBeatString = "93%";
											}
										}
									}
									
									beatPercentTextView.setText("你的空气质量击败全国 "+resultBeatString+"的用户");

									
									// Temperature and humidity are shown as received, not
									// truncated as in initView2, while device.pa stores the
									// unscaled pressure.
									String temp = response.getString("temp");
									String pa = response.getString("pa");
									
									float pa2 = Float.valueOf(pa);

									if (pa2<10) {
										pa2 = 10;
									}

									pa2 = (float) (pa2 * 0.000746);

									device.pa = pa;
									String paText = String.valueOf(pa2);

									if (paText.length()>=5) {
										paTextView.setText( paText.subSequence(0, 5));
									}else {
										paTextView.setText( paText);
									}
								
									String humi = response.getString("humi");

									tempTextView.setText(temp + "℃");
									humiTextView.setText(humi + "%");

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 插座通讯广播接收器
	 */
	class SocketReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String[] infors = intent.getStringExtra("infor").split("\\&");

			for (String info : infors) {
				String[] infoString = info.replace(" ", "").split("\\=");

				if (infoString.length == 2) {
					if (infoString[0].equals("temp")) {
						// The Device keeps the integer part, while the label keeps one decimal: in
						// "23.56" the last dot is at index 2, the cut ends at index 4 and the
						// label shows "23.5℃".
						device.temp = infoString[1].split("\\.")[0];
						tempTextView.setText(infoString[1].subSequence(0,
								infoString[1].contains(".") ? infoString[1].lastIndexOf(".") + 2 : infoString[1].length())
								+ "℃");
					} else if (infoString[0].equals("humi")) {
						device.humi = infoString[1].split("\\.")[0];
						humiTextView.setText(infoString[1].subSequence(0,
								infoString[1].contains(".") ? infoString[1].lastIndexOf(".") + 2 : infoString[1].length())
								+ "%");
					} else if (infoString[0].equals("pm25")) {
						// Only the rotate view is updated here; oldD and the background are left
						// as they are.
						device.pm25 = infoString[1].split("\\.")[0];
						custom_RotateView_XiaoXin.initData2(Integer.valueOf(infoString[1]
								.split("\\.")[0]));
					} else if (infoString[0].equals("pa")) {

						float pa2 = Float.valueOf(infoString[1]);

						if (pa2 < 10) {
							pa2 = 10;
						}

						pa2 = (float) (pa2 * 0.000746);

						device.pa = infoString[1];
						String paText = String.valueOf(pa2);
						if (paText.length() >= 5) {
							paTextView.setText(paText.subSequence(0, 5));
						} else {
							paTextView.setText(paText);
						}
					} else if (infoString[0].equals("fail")) {

						// A "fail" entry shows its text and closes the screen.
						ToastUtils.show(activity, infoString[1]);
						activity.finish();
					}

				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Message 1 fills the labels again from the current Device values.
				initView2();
				break;

			case 0:

				ToastUtils.show(activity, "分享成功");

				break;

			case 11:
				// Messages 11 and -101 drop the reference to the share dialog.
				dialog = null;
				ToastUtils.show(activity, "正在分享");
				break;
			case -101:
				dialog = null;
				break;

			case 20:

				// Shows whatever index the gradient thread has reached when the message is
				// handled.
				backgroundLayout.setBackgroundColor(gradientColorsInt[currentColorIndex]);

				break;

			case 21:

				// Settles on the band colour and lets a new gradient run start.
				judgeBackgroundEnd();

				isChangeingColor = false;

				break;
			
			case 101:
				// Sent 500 ms after the user lets go of the seek bar.
				mSeakBarLayout.setVisibility(View.GONE);
				break;
			case 96:// 通过系统分享图片

				// msg.obj carries a file path; an existing file is attached as a PNG stream by
				// file Uri, and otherwise only the subject and text are shared.
				String path = (String) msg.obj;

				File f = new File(path);

				Intent intent = new Intent(Intent.ACTION_SEND);

				if (f != null && f.exists() && f.isFile()) {

					intent.setType("image/png");
					Uri u = Uri.fromFile(f);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, "艾可尼尔空气净化专家");

				intent.putExtra(Intent.EXTRA_TEXT, "艾可尼尔空气净化专家");
				// NEW_TASK lets the chooser start from a context that may not be an activity task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(Intent.createChooser(intent, "艾可尼尔空气净化专家"));

				break;
			default:
				break;

			}

		};
	};

	/**
	 * Runs on its own thread for each accepted click and reopens the click gate after 500 ms.
	 */
	Runnable clickEnableRunnable = new Runnable() {
		
		@Override
		public void run() {

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			ifAllButtonCanClick = true;
		}
	};
	ImageView beatPercentCloseImageView;
	TextView beatPercentTextView;
	Thread clickDelayThread;
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Every release schedules its own hide, so several quick releases post several 101
		// messages.
		handler.sendEmptyMessageDelayed(101, 500);
	}

}
