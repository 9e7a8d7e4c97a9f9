/*
 * Runs the detail and control screen for one air purifier, picked by position from the first
 * home's device list in AppInforBean. Commands go out over one of two paths. Without a socket,
 * each button calls an XinSerManager setter, and MyService sends status JSON back as a
 * "com.justel.serviceDetail" broadcast to CommandReceiver. With a socket, each button writes one
 * "key=value&" line to Global_Data.write, and SocketService sends "key=value" pairs back as a
 * "com.socket.serviceDetail" broadcast to SocketReceiver. The extra "antivityNum" picks model 1 or
 * model 2, which changes the timer steps, the speed range and what the mode buttons do. Many pairs
 * of boolean flags and hit counters stop incoming status from overwriting a button the user has
 * just pressed. A colour thread and the handler fade the background between PM2.5 bands.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordaro.akne.CustomView.Custom_RotateView_KH;
import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.ControlActivityManager;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.service.MyService;
import com.dordaro.akne.service.SocketService;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.PresentHit;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 你的小新设备详细界面
 */
public class New_DevicesDetailedActivity_Our extends Activity implements View.OnClickListener,View.OnTouchListener {

	/**
	 * Holds this activity so that inner runnables, receivers and listeners can reach it; those
	 * listeners are cast to View.OnClickListener from this field.
	 */
	Activity activity;
	TextView devicesNameTextView;
	ImageView backButton,beatPercentCloseImageView;
	/**
	 * The same list object as AppInforBean.homes.get(0).xiaoxins, not a copy, so writes to speed,
	 * status, switchOn and pm25 change the shared device entries. It is only set once onCreate has
	 * checked that position is in range.
	 */
	List<Device> devices;
	int position;
	LinearLayout backgroundLayout;
	Custom_RotateView_KH rotateView;
	RelativeLayout topLayout;
	ControlActivityManager manager;
	Dialog dialog;
	/**
	 * Hit counters for the non-socket buttons. The first click starts a thread that resets the
	 * counter and clears the matching "ignore status" flag. Later clicks only raise the counter,
	 * which each click handler caps at 2, 3 or 4.
	 */
	int timeHitNum=0,speedHitNum=0,sleepHitNUm=0,znHitNum=0,virusHitNum=0;
	/**
	 * flag is set only here and is read before every XinSerManager call made by a click and before
	 * the status sync in CommandReceiver. flagUV holds the anion (virus) state as this screen last
	 * knew it, for model 1 and model 2 without a socket.
	 */
	boolean flag = true, flagUV = false,isShare = true;
	Thread stop ;
	TextView beatPercentTextView;
	int speed = 1,modelIndex = 0;
	/**
	 * isAuto lets CommandReceiver jump to the power screen when the device reports switch off.
	 * isRun turns CommandReceiver off when false. clickAble and otherClick must both be true
	 * before a speed or timer click changes anything. refreshClickAble limits how often the dial
	 * can share a screenshot.
	 */
	boolean isAuto,clickAble=true,otherClick=true,rotateClickAble = true
			,refreshClickAble=true,refreshAble=true,isRun = true;
	/**
	 * The user id and device serial passed to every XinSerManager call; sn is fixed in onCreate
	 * from the selected device.
	 */
	String sn,userid;
	/**
	 * Distance in pixels from the last ACTION_DOWN on the dial to the circle centre. onTouch sets
	 * it and onClick reads it, so a click is judged by where the finger went down.
	 */
	float distance;
	private View view = null;
	public boolean xiaoXin_exisit = true;
	/**
	 * Counts non-"Ok" status replies within one 15 second window; the third one inside that window
	 * leaves this screen.
	 */
	private int disappearAccount = 0;
	boolean canClick = true;

	/**
	 * Index into times, not a number of hours; 0 means the timer is off.
	 */
	int timingCount = 0;
	/**
	 * Screen-wide click lock: a click clears it and runnable3 sets it again after 500 ms, so any
	 * click in that window is dropped whole.
	 */
	boolean ifAllButtonCanClick = true;

	/**
	 * Written into every socket command field the click does not set, and passed as the value in
	 * all XinSerManager calls made after a socket write or by the status sync.
	 */
	String setNull = "9";
	/**
	 * Air-quality label for the current PM2.5 band. The lower half of the dial compares this exact
	 * text in onClick, so the labels set in both receivers must stay the same strings.
	 */
	String judeStringX = "空气质量1级";
	/**
	 * Sleep state as this screen last knew it (model 1 and 2 without a socket); CommandReceiver
	 * compares it with d_sleep to decide whether to send a sleep call.
	 */
	boolean sleep = false;
	int switchOn;
    
	private ImageView imageView1,imageView2,imageView3,imageView3_2,
						imageView4,imageView5,imageView6,imageView7,imageView8;
	private ImageView DetailedRefresh;
	private ImageView bottomImage1Speed,bottomImage2Power,bottomImage3Timing;

	private TextView newSpeedTextView,newTimingTextView;

	/**
	 * Set after CommandReceiver first sees d_switch == 1, so that switch call goes out once per
	 * screen instance.
	 */
	boolean onceOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_devices_detailed_kh);
		// Parses the colour strings once so the fade can index gradientColorsInt directly; both
		// arrays have the same length because the int array is sized from the string array when
		// the field is set up.
		for (int i = 0; i < gradientColors.length; i++) {
			gradientColorsInt[i] = Color.parseColor(gradientColors[i]);
		}
		
		activity = New_DevicesDetailedActivity_Our.this;
		// Registers this screen with the shared ControlActivityManager, whose finishAllActivity is
		// called on every exit path here to close the whole stack.
		this.manager = ControlActivityManager.getInstance();
		this.manager.pushOneActivity(activity);
		
		Intent intent = getIntent();
		// A missing or negative "position" falls back to Global_Data.currentPosition; a valid one
		// becomes the new global, so the other screens opened from here can use it.
		this.position = intent.getIntExtra("position",-1);

		if (this.position>=0) {
			Global_Data.currentPosition = this.position;
		}else {
			this.position = Global_Data.currentPosition;
		}

		// Leaves at once if there is no home, no device or an out-of-range position. Because it
		// returns here, devices, the receivers and the views are never set up.
		if (AppInforBean.homes == null || AppInforBean.homes.size() ==0 || AppInforBean.homes.get(0).xiaoxins.size() == 0|| this.position <= -1
				|| this.position >= AppInforBean.homes.get(0).xiaoxins.size()) {
			activity.finish();
			this.manager.finishAllActivity();
			return;
		}else {
			this.devices = AppInforBean.homes.get(0).xiaoxins;
		}
		
		// Defaults to true, so CommandReceiver may jump to the power screen on switch off unless
		// the caller passed false.
		this.isAuto = intent.getBooleanExtra("isAuto",true);
		this.isSocket = intent.getBooleanExtra("isSocket",false);
		// The extra key is spelled "antivityNum"; the intents this class sends to
		// New_DevicesPowerActivity use the same spelling.
		this.mActivityNum = intent.getIntExtra("antivityNum", 1);
		this.cmdReceiver = new CommandReceiver();
		this.socketReceiver = new SocketReceiver();
		// Built here once, started in onResume and stopped in onPause with the same intent.
		startIntent = new Intent(this, MyService.class);
		
		this.userid = ShareUtils.getUserId(this.activity);
		this.sn = this.devices.get(this.position).sn;
		
		// When opened with isAuto false, for example from the power button path, this waits 12
		// seconds before setting isAuto. For that time a d_switch of 0 in status does not send the
		// user back to the power screen.
		if (!this.isAuto) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(12000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					New_DevicesDetailedActivity_Our.this.isAuto = true;
				}
			}).start();
		}
		
		// Model 1 uses timer steps 0, 1, 2, 4, 8 hours and model 2 uses 0, 2, 4, 6, 8. Any other
		// number leaves times all zero. Model 1 also sets Global_Data.mHideFlag only when the
		// serial is 37 characters long.
		switch (this.mActivityNum) {
		case 1:
			Global_Data.ourOrKH = 0;
			if (sn.length() == 37) {
				Global_Data.mHideFlag = true;
			}else {
				Global_Data.mHideFlag = false;
			}
			
			times[0] = 0;
			times[1] = 1;
			times[2] = 2;
			times[3] = 4;
			times[4] = 8;
			break;
		case 2:
			Global_Data.ourOrKH = 1;
			Global_Data.mHideFlag = false;
			times[0] = 0;
			times[1] = 2;
			times[2] = 4;
			times[3] = 6;
			times[4] = 8;
			break;
		default:
			break;
		}
		
		
		// initView finds the views and must come first, because initView2 writes the name and the
		// PM2.5 value into those views.
		this.initView();
		this.initView2();

		// Clears the shared refresh flag; CommandReceiver sets it to true when it gives up on
		// failing status and returns to DevicesActivity.
		ShareUtils.setIfRefresh(this, false);

		// Circle used to split dial touches. The centre x is half the screen width, the radius is
		// a quarter of it, and the centre y is width/4 + height/15 + the top bar height. Example
		// with 1080x1920: circleX 540, radius 270, circleY 270 + 128 + the top bar height.
		circleX = Global_ScreenData.getScreen_width()/2;
		circleY = Global_ScreenData.getScreen_width()/4 +Global_ScreenData.getScreen_height()/15 + topLayout.getHeight() ;
		radius = Global_ScreenData.getScreen_width()/4;
	}

	@Override
	protected void onResume() {
		// Lets CommandReceiver act again after onPause or the power path turned it off.
		this.isRun = true;
		Global_Data.serviceUseful = true;
		// Both receivers are registered on every resume and unregistered in onPause, so
		// registration stays paired with the visible period.
		IntentFilter filter = new IntentFilter("com.justel.serviceDetail");
		this.activity.registerReceiver(this.cmdReceiver, filter);
		
		IntentFilter filter2 = new IntentFilter("com.socket.serviceDetail");
		this.activity.registerReceiver(this.socketReceiver, filter2);

		// Socket mode marks the device online in the shared list, uses bind_user_id as the current
		// id and starts SocketService. The other mode uses the device id and starts MyService.
		if (isSocket) {
			Global_Data.powerSocketflag = true;
			Global_Data.detailSocketflag = true;
			Global_Data.pauseFlag = true;
			Global_Data.currentSn = this.devices.get(this.position).sn;
			Global_Data.currentXiaoxinId = this.devices.get(position).bind_user_id;
			this.devices.get(position).status = "1";
            Global_Data.socketChange = true;
			socketIntent = new Intent(activity, SocketService.class);
			activity.startService(socketIntent);
		}else {
			Global_Data.currentSn = this.devices.get(this.position).sn;
			Global_Data.currentXiaoxinId = this.devices.get(position).id;
            Global_Data.socketChange = false;
			startService(startIntent);
		}
		super.onResume();
	}

	private void initView(){
		this.backgroundLayout = (LinearLayout) findViewById(R.id.newDetailedBack);
		this.topLayout = (RelativeLayout) findViewById(R.id.newDetailedTopLayout);
		this.backButton = (ImageView) findViewById(R.id.newDevicesDetailedBackLayout);
		this.devicesNameTextView = (TextView) findViewById(R.id.newDevicesDetailedDevicesNameTextView);
		this.rotateView = (Custom_RotateView_KH) findViewById(R.id.rotateView);
		// The dial and the back button get both a touch listener and a click listener. onTouch
		// returns false, so the click still fires after the touch position has been stored.
		this.backButton.setOnTouchListener(this);
		this.rotateView.setOnTouchListener(this);

		this.DetailedRefresh = (ImageView) findViewById(R.id.newDevicesDetailedRefreshLayout);

		this.backButton.setOnClickListener(this);
		this.rotateView.setOnClickListener(this);

		this.imageView1 = (ImageView) findViewById(R.id.new_Image1);
		this.imageView2 = (ImageView) findViewById(R.id.new_Image2);
		this.imageView3 = (ImageView) findViewById(R.id.new_Image3);
		this.imageView4 = (ImageView) findViewById(R.id.new_Image4);
		this.imageView5 = (ImageView) findViewById(R.id.new_Image5);
		this.imageView6 = (ImageView) findViewById(R.id.new_Image6);
		this.imageView7 = (ImageView) findViewById(R.id.new_Image7);
		this.imageView8 = (ImageView) findViewById(R.id.new_Image8);

		this.bottomImage1Speed = (ImageView) findViewById(R.id.new_speedImageView);
		this.bottomImage2Power = (ImageView) findViewById(R.id.new_powerImageView);
		this.bottomImage3Timing = (ImageView) findViewById(R.id.new_vImageView);

		this.beatPercentTextView = (TextView) findViewById(R.id.beatPercentPeopleTextView);
		// The "beat percent" text and its close icon are hidden in socket mode or when the device
		// status is "0". In socket mode CommandReceiver usually does not fill it.
		this.beatPercentTextView.setBackgroundResource(R.drawable.noback_all_round);
		this.beatPercentCloseImageView = (ImageView) findViewById(R.id.beatPercentPeopleClose_ImageView);
		this.beatPercentCloseImageView.setOnClickListener(this);

		if (isSocket) {
			this.beatPercentTextView.setVisibility(View.GONE);
			this.beatPercentCloseImageView.setVisibility(View.GONE);
		}
		
		if (this.devices.get(this.position).status.equals("0")) {
			this.beatPercentTextView.setVisibility(View.GONE);
			this.beatPercentCloseImageView.setVisibility(View.GONE);
		}

		this.imageView3_2 = (ImageView) findViewById(R.id.new_Image3_2);

		// imageView3_2 is the quick-clean button; it is handled last in onClick.
		this.imageView3_2.setOnClickListener(this);
		
		this.imageView1.setOnClickListener(this);
		this.imageView2.setOnClickListener(this);
		this.imageView3.setOnClickListener(this);
		this.imageView4.setOnClickListener(this);
		this.imageView5.setOnClickListener(this);
		this.imageView6.setOnClickListener(this);
		this.imageView7.setOnClickListener(this);
		this.imageView8.setOnClickListener(this);
		
		this.bottomImage1Speed.setOnClickListener(this);
		this.bottomImage2Power.setOnClickListener(this);
		this.bottomImage3Timing.setOnClickListener(this);
		
		this.DetailedRefresh.setOnClickListener(this);
		
		// The three bottom buttons swap to a pressed image on ACTION_DOWN and back on ACTION_UP in
		// onTouch.
		this.bottomImage1Speed.setOnTouchListener(this);
		this.bottomImage2Power.setOnTouchListener(this);
		this.bottomImage3Timing.setOnTouchListener(this);

		this.newSpeedTextView = (TextView) findViewById(R.id.new_speedTextView);
		this.newTimingTextView = (TextView) findViewById(R.id.new_vTextView);

		// Starts the local speed from the stored device model; model 1 speed clicks then cycle
		// 1..5 and model 2 clicks cycle 1..6.
		this.speed = this.devices.get(this.position).speed;
		this.newSpeedTextView.setText("风量"+speed);
	}
	/**
	 * True from when judgeBackground starts a fade until handler case 21 ends it; while true,
	 * CommandReceiver does not start another fade.
	 */
	boolean isChangeingColor = false;
	// 背景渐变色，0、30、60、90、120 分别对应 1~5 级空气的颜色
	public String gradientColors[] = { 
			"#0099FF",   // 0
			"#00a9ff",
			"#00b9ff",
			"#00fff7",
			"#00c9ff",
			"#00d9ff",   // 5
			"#00e9ff",
			"#00f9ff",
			"#00fff9", 
			"#00ffe9",
			"#00ffd9",   // 10
			"#00ffc9",
			"#00ffb9", 
			"#00ffa9",
			"#00ff99",
			"#00ff89",   // 15
			"#00ff79",
			"#00ff69", 
			"#00ff59",
			"#00ff49",
			"#00ff39",   // 20
			"#00ff29",
			"#00ff19", 
			"#13CA3E",
			"#23CA3E",
			"#33CA3E",   // 25
			"#43CA3E",
			"#53CA3E", 
			"#63CA3E",
			"#73CA3E",
			"#83CA3E",   // 30
			"#88CA3E",
			"#8cCA3E", 
			"#8fCA3E",
			"#83CA3E",
			"#98CA3E",   // 35
			"#9cCA3E",
			"#9fCA3E", 
			"#a3CA3E",
			"#a8CA3E",
			"#acCA3E",   // 40
			"#afCA3E",
			"#b3CA3E", 
			"#b8CA3E",
			"#bcCA3E",
			"#bfCA3E",   // 45
			"#c3CA3E",
			"#c8CA3E", 
			"#ccCA3E",
			"#cfCA3E",
			"#d3CA3E",   // 50
			"#d8CA3E",
			"#dcCA3E", 
			"#dfCA3E",
			"#e3CA3E",
			"#e8CA3E",   // 55
			"#ecCA3E",
			"#f3CA3E", 
			"#f8CA3E",
			"#fcDC3E",
			"#FDDC2F",   // 60
			"#fdda2f",
			"#fdd82f",
			"#fdd52f", 
			"#fdd22f",
			"#fdcc2f",   // 65
			"#fdca2f",
			"#fdc82f",
			"#fdc52f", 
			"#fdc22f",
			"#fdbc2f",   // 70
			"#fdba2f",
			"#fdb82f",
			"#fdb52f", 
			"#fdb22f",
			"#fdac2f",   // 75
			"#fdaa2f",
			"#fda82f",
			"#fda52f", 
			"#fda22f",
			"#fd9c2f",   // 80
			"#fd9a2f",
			"#fd982f",
			"#fd952f", 
			"#fd922f",
			"#fd8c2f",   // 85
			"#fd8a2f",
			"#fd882f",
			"#fd852f", 
			"#fd822f",
			"#FF8C53",   // 90
			"#ff8a53",
			"#ff8853",
			"#ff8653", 
			"#ff8453",
			"#ff8253",   // 95
			"#ff8053",
			"#ff7c53",
			"#ee7a46", 
			"#ee7846",
			"#ff7653",   // 100
			"#ff7453",
			"#ff7253",
			"#ff7053", 
			"#FF6C53",
			"#ff6a53",   // 105
			"#ff6853",
			"#ff6653",
			"#ff6453", 
			"#ff6253",
			"#ff6053",   // 110
			"#ff5f53",
			"#ff5e53",
			"#ff5d53", 
			"#ff5c53",
			"#ff5b53",   // 115
			"#ff5a53",
			"#ff5953",
			"#ff5853", 
			"#ff5853",
			"#EE5746",   // 120
	}; 
	/**
	 * Filled from gradientColors in onCreate; handler case 20 reads it at currentColorIndex.
	 */
	public int[] gradientColorsInt = new int[gradientColors.length];
	/**
	 * oldD is the newest PM2.5 value. olderD is the value the background last settled on; when the
	 * two differ, judgeBackground may start a fade.
	 */
	int oldD = 0,olderD = 0;
	/**
	 * The fade moves one index per colorSleepTime ms. From one band to the next is 30 steps, about
	 * 900 ms at 30 ms a step. upOrDown 0 counts up and 1 counts down.
	 */
	int startColorIndex = 0, endColorIndex = 0, 
			currentColorIndex = 0, upOrDown = 0,colorSleepTime = 30;
	Thread changeColorThread;
	
	/**
	 * Maps the old and new PM2.5 values to band start indexes 0, 30, 60, 90 or 120. It starts a
	 * fade thread only when the bands differ. Example: olderD 40 gives 30 and oldD 100 gives 60,
	 * so the index counts up from 30 to 60. Values above 250 share index 120 with 151..250, so
	 * moving between them does not fade.
	 */
	private void judgeBackground(){
		if (olderD!=oldD) {
			if (olderD <= 35)//1级空气
				startColorIndex = 0;
			else if (olderD <= 75)//2级空气
				startColorIndex = 30;
			else if (olderD <= 115)//3级空气
				startColorIndex = 60;
			else if (olderD <= 150)//4级空气
				startColorIndex = 90;
			else if (olderD <= 250)//5级空气
				startColorIndex = 120;
			else //6级空气
				startColorIndex = 120;

			if (oldD<= 35)//1级空气
				endColorIndex = 0;
			else if (oldD <= 75)//2级空气
				endColorIndex = 30;
			else if (oldD <= 115)//3级空气
				endColorIndex = 60;
			else if (oldD <= 150)//4级空气
				endColorIndex = 90;
			else if (oldD <= 250)//5级空气
				endColorIndex = 120;
			else //6级空气
				endColorIndex = 120;

			// Values in the same band change nothing here; judgeBackgroundEnd still sets the final
			// colour.
			if (startColorIndex!= endColorIndex) {
				currentColorIndex = startColorIndex;
				isChangeingColor =  true;
				if (startColorIndex<endColorIndex) {
					upOrDown = 0;
				}else {
					upOrDown = 1;
				}
				// A new thread each time, all sharing the same currentColorRunnable and the same
				// index fields.
				changeColorThread = new Thread(currentColorRunnable);
				changeColorThread.start();
			}
		}

	}

	/**
	 * Paints the solid colour for oldD's band and then copies oldD into olderD. The next
	 * judgeBackground call measures from this value, so skipping this step would make every later
	 * status look like a band change.
	 */
	private void judgeBackgroundEnd(){
		if (oldD <= 35)//1级空气
			this.backgroundLayout.setBackgroundColor(Color.parseColor("#0099FF"));
			else if (oldD <= 75)//2级空气
			this.backgroundLayout.setBackgroundColor(Color.parseColor("#83CA3E"));
			else if (oldD <= 115)//3级空气
			this.backgroundLayout.setBackgroundColor(Color.parseColor("#FDDC2F"));
			else if (oldD <= 150)//4级空气
			this.backgroundLayout.setBackgroundColor(Color.parseColor("#FF8C53"));
			else if (oldD <= 250)//5级空气
			this.backgroundLayout.setBackgroundColor(Color.parseColor("#EE5746"));
			else //6级空气
			this.backgroundLayout.setBackgroundColor(Color.parseColor("#EE5746"));	
		this.olderD = oldD;
	}
	
	/**
	 * Shows the device name and, if pm25 is not empty, truncates it to an int (for example "37.8"
	 * gives 37). It sets oldD and olderD to the same value so no fade starts, and sets the solid
	 * background. It also runs from handler case 1.
	 */
	private void initView2() {
		if (AppInforBean.homes != null) {
			this.devicesNameTextView.setText(this.devices.get(this.position).name);
			if (!this.devices.get(this.position).pm25.equals("")) {
				float pmf = Float.parseFloat(this.devices.get(this.position).pm25);
				int pmi = (int) pmf;
				oldD = pmi;
				olderD = oldD;
				rotateView.initData2(pmi, "空气质量1级");
				judeStringX = "空气质量1级";
				judgeBackgroundEnd();
			}
			this.switchOn = this.devices.get(this.position).switchOn;
		}
	}

	/**
	 * 点击监听事件
	 */
	@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
	@Override
	public void onClick(View v) {

		// Every click, whatever the button, must pass this lock first; runnable3 opens it again
		// after 500 ms.
		if (this.ifAllButtonCanClick) {
			this.ifAllButtonCanClick = false;
			this.stop = new Thread(this.runnable3);
			this.stop.start();


			switch (v.getId()) {
				// Closes this screen and every activity in ControlActivityManager.
				case R.id.newDevicesDetailedBackLayout:
					finish();
					this.manager.finishAllActivity();
					break;
				// Shares a screenshot of the whole window. The drawing cache is copied without the
				// status bar. Example: a 1920-pixel-high cache with frame.top 72 gives a bitmap
				// 1848 high, starting at row 72. If the cache is null, the dialog gets a null
				// bitmap.
				case R.id.newDevicesDetailedRefreshLayout:
					//点击刷新开始分享
					if (!PresentHit.isFastClick()) {
						view = v.getRootView();
						view.setDrawingCacheEnabled(true);
						view.buildDrawingCache();
						Bitmap bitmap = null ;
						Bitmap tempBitmap = view.getDrawingCache();
						if(tempBitmap != null){
							Rect frame = new Rect();
							//调用这个方法来让frame的值改变，为屏幕去除状态栏和标题栏后的坐标
							this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
							int statusBarHeight = frame.top;
							int width = tempBitmap.getWidth();
							int height = tempBitmap.getHeight();
							//去掉最上面的状态栏部分
							bitmap = Bitmap.createBitmap(tempBitmap,0,statusBarHeight,width,height-statusBarHeight);
							// The cache bitmap is recycled and the cache turned off after copying;
							// only the cropped copy goes to the dialog.
							tempBitmap.recycle();
							view.destroyDrawingCache();
							view.setDrawingCacheEnabled(false);
						}
						// The share dialog gets this class's handler and the social-share
						// controller; the handler's cases 0, 11, -101 and 96 handle messages
						// posted to it.
						dialog = new ShareDialog(activity, R.style.dialog2, handler ,
								bitmap,mController);
						dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
						dialog.getWindow().setWindowAnimations(R.anim.share_null);
						dialog.show();
						DisplayUtils.getLayoutParams(dialog, activity);
					}
					break;
				// Uses the distance and touchY stored on ACTION_DOWN. Touches outside the radius
				// do nothing. Above the centre, only model 2 opens the PM2.5 history chart. Below
				// the centre, the action depends on judeStringX: level 1 shares a screenshot,
				// levels 2 to 5 set the fan speed to the level number, and level 6 sets 5 on model
				// 1 and 6 on model 2.
				case R.id.rotateView:
					if (distance <= radius) {
						if (touchY < circleY){
							//大圈之内，中心之上 -- -- 历史页面
							if (mActivityNum!=1) {
								Intent toBarChartIntent = new Intent(this, BarChartActivity.class);
								toBarChartIntent.putExtra("position", this.position);
								toBarChartIntent.putExtra("type", "pm");
								toBarChartIntent.putExtra("current_pm", oldD);
								startActivity(toBarChartIntent);
							}
						}else {
							if (judeStringX.equals("空气质量1级")) {
								// Limits dial shares to one per 2 seconds: runnable2 sets
								// refreshClickAble again after 2000 ms.
								if (refreshClickAble) {
									refreshClickAble = false;
									new Thread(this.runnable2).start();

									view = v.getRootView();
									view.setDrawingCacheEnabled(true);
									view.buildDrawingCache();
									Bitmap bitmap = null ;
									Bitmap tempBitmap = view.getDrawingCache();
									if(tempBitmap != null){
										Rect frame = new Rect();
										//调用这个方法来让frame的值改变，为屏幕去除状态栏和标题栏后的坐标
										this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
										int statusBarHeight = frame.top;
										int width = tempBitmap.getWidth();
										int height = tempBitmap.getHeight();
										//去掉最上面的状态栏部分
										bitmap = Bitmap.createBitmap(tempBitmap,0,statusBarHeight,width,height-statusBarHeight);
										tempBitmap.recycle();
										view.destroyDrawingCache();
										view.setDrawingCacheEnabled(false);
									}
									dialog = new ShareDialog(activity, R.style.dialog2, handler ,
											bitmap,mController);
									dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
									dialog.getWindow().setWindowAnimations(R.anim.share_null);
									dialog.show();
									DisplayUtils.getLayoutParams(dialog, activity);
								}

							}else if (judeStringX.equals("空气质量2级")) {
								// In socket mode the new speed goes inside the socket line, and
								// the XinSerManager call that follows carries setNull; otherwise
								// the speed goes straight to XinSerManager as a string.
								if (isSocket) {

									// Socket lines hold 13 "key=value&" pairs in a fixed order,
									// sn, switch, speed, mode, zn, jn, ds, virus, jy, disp, sleep,
									// ctrl1, ctrl2, with "9" in every field except the one being
									// set. Here that gives
									// "sn=<sn>&switch=9&speed=2&mode=9&...&ctrl2=9&".
									this.builder = new StringBuilder();
									this.builder.append("sn=");
									this.builder.append(this.devices.get(this.position).sn);
									this.builder.append("&");
									this.builder.append("switch=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("speed=");
									this.builder.append(2);
									this.builder.append("&");
									this.builder.append("mode=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("zn=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("jn=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ds=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("virus=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("jy=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("disp=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("sleep=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ctrl1=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ctrl2=");
									this.builder.append(setNull);
									this.builder.append("&");
									// The write runs off the main thread because Android does not
									// allow network I/O there. The thread reads the shared builder
									// field when it runs, not a copy made at click time. println
									// then flush sends the line at once.
									new Thread(new Runnable() {
										@Override
										public void run() {
											Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
											Global_Data.write.flush();
											XinSerManager.setxiaoxin_speed(
													New_DevicesDetailedActivity_Our.this.activity,
													New_DevicesDetailedActivity_Our.this.userid,
													New_DevicesDetailedActivity_Our.this.sn,
													setNull,
													null);
										}
									}).start();
								}else {
									XinSerManager.setxiaoxin_speed(this.activity,
											this.userid,
											this.sn,
											"2",
											null);
								}
							}else if (judeStringX.equals("空气质量3级")) {
								if (isSocket) {

									this.builder = new StringBuilder();
									this.builder.append("sn=");
									this.builder.append(this.devices.get(this.position).sn);
									this.builder.append("&");
									this.builder.append("switch=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("speed=");
									this.builder.append(3);
									this.builder.append("&");
									this.builder.append("mode=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("zn=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("jn=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ds=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("virus=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("jy=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("disp=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("sleep=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ctrl1=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ctrl2=");
									this.builder.append(setNull);
									this.builder.append("&");
									new Thread(new Runnable() {
										@Override
										public void run() {
											Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
											Global_Data.write.flush();
											XinSerManager.setxiaoxin_speed(
													New_DevicesDetailedActivity_Our.this.activity,
													New_DevicesDetailedActivity_Our.this.userid,
													New_DevicesDetailedActivity_Our.this.sn,
													setNull,
													null);
										}
									}).start();
								}else {
							XinSerManager.setxiaoxin_speed(this.activity,
									this.userid,
									this.sn,
									"3",
									null);
								}
							}else if (judeStringX.equals("空气质量4级")) {
								if (isSocket) {

									this.builder = new StringBuilder();
									this.builder.append("sn=");
									this.builder.append(this.devices.get(this.position).sn);
									this.builder.append("&");
									this.builder.append("switch=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("speed=");
									this.builder.append(4);
									this.builder.append("&");
									this.builder.append("mode=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("zn=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("jn=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ds=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("virus=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("jy=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("disp=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("sleep=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ctrl1=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ctrl2=");
									this.builder.append(setNull);
									this.builder.append("&");
									new Thread(new Runnable() {
										@Override
										public void run() {
											Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
											Global_Data.write.flush();
											XinSerManager.setxiaoxin_speed(
													New_DevicesDetailedActivity_Our.this.activity,
													New_DevicesDetailedActivity_Our.this.userid,
													New_DevicesDetailedActivity_Our.this.sn,
													setNull,
													null);
										}
									}).start();
								}else {
							XinSerManager.setxiaoxin_speed(this.activity,
									this.userid,
									this.sn,
									"4",
									null);
								}
							}else if (judeStringX.equals("空气质量5级")) {
								if (isSocket) {

									this.builder = new StringBuilder();
									this.builder.append("sn=");
									this.builder.append(this.devices.get(this.position).sn);
									this.builder.append("&");
									this.builder.append("switch=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("speed=");
									this.builder.append(5);
									this.builder.append("&");
									this.builder.append("mode=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("zn=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("jn=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ds=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("virus=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("jy=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("disp=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("sleep=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ctrl1=");
									this.builder.append(setNull);
									this.builder.append("&");
									this.builder.append("ctrl2=");
									this.builder.append(setNull);
									this.builder.append("&");
									new Thread(new Runnable() {
										@Override
										public void run() {
											Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
											Global_Data.write.flush();
											XinSerManager.setxiaoxin_speed(
													New_DevicesDetailedActivity_Our.this.activity,
													New_DevicesDetailedActivity_Our.this.userid,
													New_DevicesDetailedActivity_Our.this.sn,
													setNull,
													null);
										}
									}).start();
								}else {
							XinSerManager.setxiaoxin_speed(this.activity,
									this.userid,
									this.sn,
									"5",
									null);
								}
							}else if (judeStringX.equals("空气质量6级")) {
								// Level 6 sends the top speed of each model: 5 on model 1 and 6 on
								// model 2. Other model numbers leave builder as it was before this
								// click.
								if (isSocket) {
									switch (this.mActivityNum) {
										case 1:
											this.builder = new StringBuilder();
											this.builder.append("sn=");
											this.builder.append(this.devices.get(this.position).sn);
											this.builder.append("&");
											this.builder.append("switch=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("speed=");
											this.builder.append(5);
											this.builder.append("&");
											this.builder.append("mode=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("zn=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("jn=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("ds=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("virus=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("jy=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("disp=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("sleep=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("ctrl1=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("ctrl2=");
											this.builder.append(setNull);
											this.builder.append("&");
											break;
										case 2:
											this.builder = new StringBuilder();
											this.builder.append("sn=");
											this.builder.append(this.devices.get(this.position).sn);
											this.builder.append("&");
											this.builder.append("switch=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("speed=");
											this.builder.append(6);
											this.builder.append("&");
											this.builder.append("mode=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("zn=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("jn=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("ds=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("virus=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("jy=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("disp=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("sleep=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("ctrl1=");
											this.builder.append(setNull);
											this.builder.append("&");
											this.builder.append("ctrl2=");
											this.builder.append(setNull);
											this.builder.append("&");
											break;
										default:
											break;
									}
									new Thread(new Runnable() {
										@Override
										public void run() {
											Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
											Global_Data.write.flush();
											XinSerManager.setxiaoxin_speed(
													New_DevicesDetailedActivity_Our.this.activity,
													New_DevicesDetailedActivity_Our.this.userid,
													New_DevicesDetailedActivity_Our.this.sn,
													setNull,
													null);
										}
									}).start();
								} else {
									switch (this.mActivityNum) {
										case 1:
											XinSerManager.setxiaoxin_speed(this.activity,
													this.userid,
													this.sn,
													"5",
													null);
											break;
										case 2:
											XinSerManager.setxiaoxin_speed(this.activity,
													this.userid,
													this.sn,
													"6",
													null);
											break;
										default:
											break;
									}
								}
							}
						}
					}
					break;
				// Manual mode (zn 0). In socket mode it always sends zn=0. In the other mode
				// flagZn11 guards it, and clearing flagZn1 makes CommandReceiver skip the mode
				// sync until the reset thread runs.
				case R.id.new_Image1:
					if (isSocket) {

						this.builder = new StringBuilder();
						this.builder.append("sn=");
						this.builder.append(this.devices.get(this.position).sn);
						this.builder.append("&");
						this.builder.append("switch=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("speed=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("mode=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("zn=");
						this.builder.append(0);
						this.builder.append("&");
						this.builder.append("jn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ds=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("virus=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jy=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("disp=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("sleep=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl1=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl2=");
						this.builder.append(setNull);
						this.builder.append("&");
						new Thread(new Runnable() {
							@Override
							public void run() {
								Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
								Global_Data.write.flush();
								XinSerManager.setxiaoxin_zn(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);
							}
						}).start();
					}else {
					// Removes the click listener from the selected mode button and sets this
					// activity on the other two. The selected mode cannot be pressed again until
					// the device or another button changes mode.
					if (flagZn11) {

						flagZn1 = false;
						znHitNum++;

						imageView1.setOnClickListener(null);
						imageView2.setOnClickListener((View.OnClickListener) this.activity);
						imageView3.setOnClickListener((View.OnClickListener) this.activity);

						// Only the first click in a burst starts the reset thread. Its sleep is
						// worked out when the thread starts, when znHitNum is normally 1, so about
						// 8000 ms. It then sets flagZn1 and clears the counter. The cap keeps the
						// counter at 3 or below.
						if (znHitNum == 1) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(znHitNum*8000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									flagZn1 = true;
									znHitNum = 0;
								}
							}).start();
						}
						if (znHitNum > 3) {
							znHitNum--;
						}

						imageView1.setImageResource(R.drawable.shoudong02);
						imageView2.setImageResource(R.drawable.zidong01);
						imageView3.setImageResource(R.drawable.shuimian01);

						if (flag) {
							XinSerManager.setxiaoxin_zn(this.activity,
									this.userid,
									this.sn,
									"0",
									null);
						}
					}
					}
					break;
				case R.id.new_Image2:
					// Auto mode. In socket mode zn toggles between 1 and 0 using c_zn: if c_zn is
					// 1, 0 is sent; if it is 0 or 2, 1 is sent.
					if (isSocket) {
						this.builder = new StringBuilder();
						this.builder.append("sn=");
						this.builder.append(this.devices.get(this.position).sn);
						this.builder.append("&");
						this.builder.append("switch=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("speed=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("mode=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("zn=");
						c_zn = c_zn ==1?0:1;
						this.builder.append(c_zn);
						this.builder.append("&");
						this.builder.append("jn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ds=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("virus=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jy=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("disp=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("sleep=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl1=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl2=");
						this.builder.append(setNull);
						this.builder.append("&");
						new Thread(new Runnable() {
							@Override
							public void run() {
								Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
								Global_Data.write.flush();
								XinSerManager.setxiaoxin_zn(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);
							}
						}).start();
					}else {
						switch (this.mActivityNum) {
						case 1:
							if (flagZn22) {

								flagZn1 = false;
								znHitNum++;

								imageView1.setOnClickListener((View.OnClickListener) this.activity);
								imageView2.setOnClickListener(null);
								imageView3.setOnClickListener((View.OnClickListener) this.activity);

								if (znHitNum == 1) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(znHitNum*8000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											flagZn1 = true;
											znHitNum = 0;
										}
									}).start();
								}
								if (znHitNum > 3) {
									znHitNum--;
								}

							imageView1.setImageResource(R.drawable.shoudong01);
							imageView2.setImageResource(R.drawable.zidong02);
							imageView3.setImageResource(R.drawable.shuimian01);

							if (flag) {
								XinSerManager.setxiaoxin_zn(this.activity,
										this.userid,
										this.sn,
										"1",
										null);
							}
							}

							break;
						// On model 2 the auto button is a toggle, with a 500 ms flagZn22 lock and
						// an 8 second flagZn2 hold on status. autoFlag false means auto is on: the
						// highlighted image shows and "1" is sent; true sends "0". Turning auto on
						// also clears a highlighted quick-clean button.
						case 2:
							if (flagZn22) {
								flagZn2 = false;
								flagZn22 = false;
								autoHitNum++;

								autoFlag = !autoFlag;

								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagZn22 = true;
									}
								}).start();

								if (autoHitNum == 1) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(autoHitNum*8000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											flagZn2 = true;
											autoHitNum = 0;
										}
									}).start();
								}


								if (!autoFlag) {
									imageView2.setImageResource(R.drawable.zidong02);
								}else {
									imageView2.setImageResource(R.drawable.zidong01);
								}

								// flagclean false means quick clean is on, so this resets the
								// quick-clean image and state when auto takes over.
								if (!flagclean) {
									imageView3_2.setImageResource(R.drawable.jisujingyan01);
									flagclean = true;
								}

								String s = autoFlag?"0":"1";
								if (flag) {
									XinSerManager.setxiaoxin_zn(activity,
											userid,
											sn,
											s,
											null);
								}
							}
							break;

							default:
								break;
						}
					}
					
					break;
				case R.id.new_Image3:
					// Sleep mode. In socket mode zn toggles between 2 and 0 using c_zn. After the
					// write, the thread calls the zn, speed, sleep and virus setters, each with
					// setNull.
					if (isSocket) {
						this.builder = new StringBuilder();
						this.builder.append("sn=");
						this.builder.append(this.devices.get(this.position).sn);
						this.builder.append("&");
						this.builder.append("switch=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("speed=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("mode=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("zn=");
						c_zn = c_zn == 2 ? 0 : 2;
						this.builder.append(c_zn);
						this.builder.append("&");
						this.builder.append("jn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ds=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("virus=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jy=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("disp=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("sleep=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl1=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl2=");
						this.builder.append(setNull);
						this.builder.append("&");
						new Thread(new Runnable() {
							@Override
							public void run() {
								Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
								Global_Data.write.flush();

								XinSerManager.setxiaoxin_zn(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);

								XinSerManager.setxiaoxin_speed(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);

								XinSerManager.setxiaoxin_sleep(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);

								XinSerManager.setxiaoxin_virus(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);
							}
						}).start();
					}else {
					switch (this.mActivityNum) {
					case 1:
						if (flagZn33) {

							flagZn1 = false;
							znHitNum++;

							imageView1.setOnClickListener((View.OnClickListener) this.activity);
							imageView2.setOnClickListener((View.OnClickListener) this.activity);
							imageView3.setOnClickListener(null);

							if (znHitNum == 1) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(znHitNum*8000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagZn1 = true;
										znHitNum = 0;
									}
								}).start();
							}

							if (znHitNum > 3) {
								znHitNum--;
							}

						imageView1.setImageResource(R.drawable.shoudong01);
						imageView2.setImageResource(R.drawable.zidong01);
						imageView3.setImageResource(R.drawable.shuimian02);

						if (flag) {
							XinSerManager.setxiaoxin_zn(this.activity,
									this.userid,
									this.sn,
									"2",
									null);
						}
						}
						break;

					// On model 2 sleep is a toggle. canFlag false means sleep is on: the other
					// mode, anion, sleep-light and quick-clean images are reset and those buttons
					// plus speed and timer are turned off. "2" is sent when canFlag is false and
					// "0" when it is true.
					case 2:
						if (flagZn33) {
							flagZn3 = false;
							flagZn33 = false;

							canFlag = !canFlag;
							// flagOff flips with canFlag. While it is false, CommandReceiver skips
							// the sleep, virus and quick-clean sync and shows those images as off.
							flagOff = !flagOff;
							flagOffNum++;

							if (canFlag == false) {
								imageView3.setImageResource(R.drawable.shuimian02);

								imageView1.setImageResource(R.drawable.shoudong01);
								imageView2.setImageResource(R.drawable.zidong01);
								imageView4.setImageResource(R.drawable.fulizi01);
								imageView5.setImageResource(R.drawable.v01);
								//急速净眼
								imageView3_2.setImageResource(R.drawable.jisujingyan01);
							}else {
								imageView3.setImageResource(R.drawable.shuimian01);
							}

							String s = canFlag?"0":"2";
							//睡眠模式下禁用其他按钮
							imageView1.setEnabled(canFlag);
							imageView2.setEnabled(canFlag);
							imageView3_2.setEnabled(canFlag);
							imageView4.setEnabled(canFlag);
							imageView5.setEnabled(canFlag);
							bottomImage1Speed.setEnabled(canFlag);
							bottomImage3Timing.setEnabled(canFlag);

							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									flagZn33 = true;
								}
							}).start();
							// flagOffNum works like the other hit counters: the first click starts
							// an 8 second hold before flagZn3 lets status set the mode images
							// again.
							if (flagOffNum == 1) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(flagOffNum*8000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagZn3 = true;
										flagOffNum = 0;
									}
								}).start();
							}
							if (flagOffNum > 3) {
								flagOffNum--;
							}
							if (flag) {
								XinSerManager.setxiaoxin_zn(this.activity,
										this.userid,
										this.sn,
										s,
										null);
							}
						}
						break;

					default:
						break;
					}
				}
					
					break;
				case R.id.new_Image4:
					// Anion (virus) toggle. In socket mode c_virus goes 0, 1, 0, ... with (c_virus
					// + 1) % 2. The model 1 and model 2 branches without a socket are the same: a
					// 500 ms lock, an 8 second hold on status, a cap of 2, and "1" or "0" from
					// flagUV.
					if (isSocket) {
						this.builder = new StringBuilder();
						this.builder.append("sn=");
						this.builder.append(this.devices.get(this.position).sn);
						this.builder.append("&");
						this.builder.append("switch=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("speed=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("mode=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("zn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ds=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("virus=");
						c_virus = (c_virus +1)%2;
						this.builder.append(c_virus);
						this.builder.append("&");
						this.builder.append("jy=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("disp=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("sleep=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl1=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl2=");
						this.builder.append(setNull);
						this.builder.append("&");
						new Thread(new Runnable() {
							@Override
							public void run() {
								Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
								Global_Data.write.flush();
								XinSerManager.setxiaoxin_virus(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);
							}
						}).start();
					}else {
					switch (this.mActivityNum) {
					case 1:
						if (flagVirus1) {
							flagVirus = false;
							flagVirus1 = false;
							virusHitNum++;
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									flagVirus1 = true;
								}
							}).start();
							if (virusHitNum == 1) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(virusHitNum*8000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagVirus = true;
										virusHitNum = 0;
									}
								}).start();
							}
							if (virusHitNum > 2) {
								virusHitNum--;
							}

							flagUV = !flagUV;

							if (flagUV) {
								imageView4.setImageResource(R.drawable.fulizi02);
							}else {
								imageView4.setImageResource(R.drawable.fulizi01);
							}

							String s = flagUV?"1":"0";
							if (flag) {
								XinSerManager.setxiaoxin_virus(this.activity,
										this.userid,
										this.sn,
										s,
										null);
							}
						}
						break;

					case 2:
						if (flagVirus1) {
							flagVirus = false;
							flagVirus1 = false;
							virusHitNum++;

							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									flagVirus1 = true;
								}
							}).start();
							if (virusHitNum == 1) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(virusHitNum*8000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagVirus = true;
										virusHitNum = 0;
									}
								}).start();
							}
							if (virusHitNum > 2) {
								virusHitNum--;
							}

							flagUV = !flagUV;

							if (flagUV) {
								imageView4.setImageResource(R.drawable.fulizi02);
							}else {
								imageView4.setImageResource(R.drawable.fulizi01);

							}

							String s = flagUV?"1":"0";
							if (flag) {
								XinSerManager.setxiaoxin_virus(this.activity,
										this.userid,
										this.sn,
										s,
										null);
							}
						}
						break;

					default:
						break;
					}
				}


					break;
				// Sleep-light toggle (the "sleep" field, not the sleep mode). In socket mode
				// c_sleep alternates 0/1. Without a socket, both models flip the sleep flag and
				// send "1" or "0" under the same 500 ms lock and 8 second status hold.
				case R.id.new_Image5:
					if (isSocket) {
						this.builder = new StringBuilder();
						this.builder.append("sn=");
						this.builder.append(this.devices.get(this.position).sn);
						this.builder.append("&");
						this.builder.append("switch=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("speed=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("mode=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("zn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ds=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("virus=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jy=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("disp=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("sleep=");
						c_sleep = (c_sleep +1)%2;
						this.builder.append(c_sleep);
						this.builder.append("&");
						this.builder.append("ctrl1=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl2=");
						this.builder.append(setNull);
						this.builder.append("&");
						new Thread(new Runnable() {
							@Override
							public void run() {
								Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
								Global_Data.write.flush();
								XinSerManager.setxiaoxin_sleep(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);
							}
						}).start();
					}else {
					switch (this.mActivityNum) {
					case 1:
						if (flagSleep1) {
							flagSleep = false;
							flagSleep1 = false;
							sleepHitNUm++;

							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									flagSleep1 = true;
								}
							}).start();
							if (sleepHitNUm == 1) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(sleepHitNUm*8000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagSleep = true;
										sleepHitNUm = 0;
									}
								}).start();
							}
							if (sleepHitNUm > 2) {
								sleepHitNUm--;
							}

							sleep = !sleep;

							if (sleep) {
								imageView5.setImageResource(R.drawable.v02);
							}else {
								imageView5.setImageResource(R.drawable.v01);
							}

							String sleepString = sleep?"1":"0";
							if (flag) {
								XinSerManager.setxiaoxin_sleep(this.activity,
										this.userid,
										this.sn,
										sleepString,
										null);
							}
						}
						break;

					case 2:
						if (flagSleep1) {
							flagSleep = false;
							flagSleep1 = false;
							sleepHitNUm++;

							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									flagSleep1 = true;
								}
							}).start();
							if (sleepHitNUm == 1) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(sleepHitNUm*8000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagSleep = true;
										sleepHitNUm = 0;
									}
								}).start();
							}
							if (sleepHitNUm > 2) {
								sleepHitNUm--;
							}

							sleep = !sleep;
							if (sleep) {
								imageView5.setImageResource(R.drawable.v02);
							}else {
								imageView5.setImageResource(R.drawable.v01);
							}

							String s = sleep?"1":"0";
							if (flag) {
								XinSerManager.setxiaoxin_sleep(this.activity,
										this.userid,
										this.sn,
										s,
										null);
							}
						}
						break;

					default:
						break;
					}
				}


					break;
				// The daily log, chart and supplies screens all get the current position. If the
				// "status" reply was "Fail", SocketReceiver replaces these three click listeners
				// with toasts.
				case R.id.new_Image6:
					Intent toDalilyLogIntent = new Intent(this, Dalily_LogActivity.class);
					toDalilyLogIntent.putExtra("position", this.position);
					startActivity(toDalilyLogIntent);
					break;

				case R.id.new_Image7:
					Intent toChartsIntent = new Intent(this, ChartsActivity.class);
					toChartsIntent.putExtra("position", this.position);
					toChartsIntent.putExtra("type", "temp");
					startActivity(toChartsIntent);
					
					break;
				case R.id.new_Image8:
					Intent toLvCaiIntent = new Intent(this, SuppliesActivity.class);
					toLvCaiIntent.putExtra("position", this.position);
					startActivity(toLvCaiIntent);
					
					break;
					
				// Speed step. In socket mode c_speed counts up and wraps past the model's top
				// speed. Example on model 1: 5 becomes 6, which wraps to 1, so "speed=1" is sent.
				case R.id.new_speedImageView:


					if (isSocket) {

						this.builder = new StringBuilder();
						this.builder.append("sn=");
						this.builder.append(this.devices.get(this.position).sn);
						this.builder.append("&");
						this.builder.append("switch=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("speed=");
						c_speed++;
						switch (this.mActivityNum) {
						case 1:
							if (c_speed > 5) {
								c_speed = 1;
							}

							break;

						case 2:
							if (c_speed > 6) {
								c_speed = 1;
							}

							break;

						default:
							break;
						}
						this.builder.append(c_speed);
						this.builder.append("&");
						this.builder.append("mode=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("zn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ds=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("virus=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jy=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("disp=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("sleep=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl1=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl2=");
						this.builder.append(setNull);
						this.builder.append("&");

						new Thread(new Runnable() {
							@Override
							public void run() {
								Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
								Global_Data.write.flush();
								XinSerManager.setxiaoxin_speed(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid, New_DevicesDetailedActivity_Our.this.sn,
										setNull, null);
							}
						}).start();
					}else {
					switch (this.mActivityNum) {
					case 1:
						if (flagSpeed1) {
							flagSpeed = false;
							flagSpeed1 = false;
							speedHitNum++;

							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									flagSpeed1 = true;
								}
							}).start();
							if (speedHitNum == 1) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(speedHitNum*8000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagSpeed = true;
										speedHitNum = 0;
									}
								}).start();
							}

							if (speedHitNum >3) {
								speedHitNum--;
							}

							// A speed click on model 2 leaves auto: if autoFlag was false (auto
							// on), the auto image is reset and autoFlag becomes true.
							if (!autoFlag) {
								imageView2.setImageResource(R.drawable.zidong01);
								autoFlag = true;
							}
							if (clickAble && otherClick) {
							// Without a socket the local speed cycles 1..5 on model 1. The new
							// value is written into the shared device entry before the request
							// goes out.
							speed++;
							if (speed>5) {
								speed = 1;
							}

							this.newSpeedTextView.setText("风量"+speed);
							this.devices.get(this.position).speed = speed;

							XinSerManager.setxiaoxin_speed(this.activity,
									this.userid, this.sn, speed+"", null);
							}

						}
						break;

					case 2:
						if (flagSpeed1) {
							flagSpeed = false;
							flagSpeed1 = false;
							speedHitNum++;


							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									flagSpeed1 = true;
								}
							}).start();
							if (speedHitNum == 1) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(speedHitNum*8000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagSpeed = true;
										speedHitNum = 0;
									}
								}).start();
							}

							// Model 2 caps this hit counter at 4, where model 1 caps it at 3.
							if (speedHitNum >4) {
								speedHitNum--;
							}

							if (!autoFlag) {
								imageView2.setImageResource(R.drawable.zidong01);
								autoFlag = true;
							}
							if (clickAble && otherClick) {
							speed++;
							if (speed>6) {
								speed = 1;
							}

							this.newSpeedTextView.setText("风量"+speed);
							this.devices.get(this.position).speed = speed;

							XinSerManager.setxiaoxin_speed(this.activity,
									this.userid, this.sn, speed+"", null);
							}

						}
						break;

					default:
						break;
					}
				}


					break;
				case R.id.new_powerImageView:

					// In socket mode c_switch starts at 1, so the first press sends switch=0. The
					// device's dev_switch reply then leads SocketReceiver to the power screen.
					if (isSocket) {
						this.builder = new StringBuilder();
						this.builder.append("sn=");
						this.builder.append(this.devices.get(this.position).sn);
						this.builder.append("&");
						this.builder.append("switch=");
						c_switch = (c_switch + 1)%2;
						this.builder.append(c_switch);
						this.builder.append("&");
						this.builder.append("speed=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("mode=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("zn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ds=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("virus=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jy=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("disp=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("sleep=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl1=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl2=");
						this.builder.append(setNull);
						this.builder.append("&");
						new Thread(new Runnable() {
							@Override
							public void run() {
								Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
								Global_Data.write.flush();
								XinSerManager.setxiaoxin_switch(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);
							}
						}).start();
					}else {

					// Without a socket, power off is sent and the screen leaves at once. isRun is
					// cleared first so CommandReceiver ignores any later status. The power screen
					// is opened with isAuto false.
					XinSerManager.setxiaoxin_switch(this.activity,
							this.userid,
							this.sn,
							"0",
							null);


					isRun = false;
					this.devices.get(this.position).switchOn =0;

					Intent toPower1Intent = new Intent(this, New_DevicesPowerActivity.class);
					toPower1Intent.putExtra("position", this.position);
					toPower1Intent.putExtra("isAuto", false);
					toPower1Intent.putExtra("antivityNum", this.mActivityNum);
					this.activity.startActivity(toPower1Intent);
					this.activity.finish();
					this.manager.finishAllActivity();
					}

					break;
				case R.id.new_vImageView:
					// In socket mode timingCount moves through times and wraps at 5. Example on
					// model 1 starting at 0: the sent values go 1, 2, 4, 8 and then 0.
					if (isSocket) {
						this.builder = new StringBuilder();
						this.builder.append("sn=");
						this.builder.append(this.devices.get(this.position).sn);
						this.builder.append("&");
						this.builder.append("switch=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("speed=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("mode=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("zn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jn=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ds=");
						timingCount++;
						if (timingCount >= 5) {
							timingCount = 0;
						}
						this.builder.append(times[timingCount]);
						this.builder.append("&");
						this.builder.append("virus=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("jy=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("disp=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("sleep=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl1=");
						this.builder.append(setNull);
						this.builder.append("&");
						this.builder.append("ctrl2=");
						this.builder.append(setNull);
						this.builder.append("&");
						new Thread(new Runnable() {
							@Override
							public void run() {
								Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
								Global_Data.write.flush();
								XinSerManager.setxiaoxin_ds(
										New_DevicesDetailedActivity_Our.this.activity,
										New_DevicesDetailedActivity_Our.this.userid,
										New_DevicesDetailedActivity_Our.this.sn,
										setNull,
										null);
							}
						}).start();
					}else {
					if (flagTime1) {
						flagTime = false;
						flagTime1 = false;
						timeHitNum++;

						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flagTime1 = true;
							}
						}).start();
						if (timeHitNum == 1) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(timeHitNum*8000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									flagTime = true;
									timeHitNum = 0;
								}
							}).start();
						}
						if (timeHitNum > 3) {
							timeHitNum--;
						}

						// Without a socket the same index cycle runs; index 0 shows "关" (off) and
						// any other index shows that many hours.
						if (clickAble && otherClick) {
						this.timingCount++;
						if (this.timingCount>=times.length) {
							this.timingCount = 0;
						}
						if (this.timingCount ==0 ) {
							this.newTimingTextView.setText("关");
						}else {
							this.newTimingTextView.setText(this.times[this.timingCount]+"小时");
						}

						if (flag) {
							XinSerManager.setxiaoxin_ds(this.activity,
									this.userid,
									this.sn,
									this.times[this.timingCount]+"",
									null);

						}
						}
					}
					}
					break;
				case R.id.beatPercentPeopleClose_ImageView:
			this.beatPercentCloseImageView.setVisibility(View.GONE);
			this.beatPercentTextView.setVisibility(View.GONE);
			break;
			// Quick clean. In socket mode c_ctrl toggles. On model 1, on sends speed=5, virus=1
			// and sleep=1, and off sends speed=1, virus=0 and sleep=0. On model 2, on sends
			// ctrl1=1 and off sends ctrl1=0.
			case R.id.new_Image3_2://急速净眼
				if (isSocket) {

					c_ctrl = (c_ctrl +1)%2;
					if (c_ctrl == 1) {
						switch (this.mActivityNum) {
							case 1:
								this.builder = new StringBuilder();
								this.builder.append("sn=");
								this.builder.append(this.devices.get(position).sn);
								this.builder.append("&");
								this.builder.append("switch=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("speed=");
								this.builder.append(5);
								this.builder.append("&");
								this.builder.append("mode=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("zn=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("jn=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("ds=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("virus=");
								this.builder.append(1);
								this.builder.append("&");
								this.builder.append("jy=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("disp=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("sleep=");
								this.builder.append(1);
								this.builder.append("&");
								this.builder.append("ctrl1=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("ctrl2=");
								this.builder.append(setNull);
								this.builder.append("&");
								break;
							case 2:
								this.builder = new StringBuilder();
								this.builder.append("sn=");
								this.builder.append(this.devices.get(position).sn);
								this.builder.append("&");
								this.builder.append("switch=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("speed=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("mode=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("zn=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("jn=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("ds=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("virus=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("jy=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("disp=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("sleep=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("ctrl1=");
								this.builder.append(1);
								this.builder.append("&");
								this.builder.append("ctrl2=");
								this.builder.append(setNull);
								this.builder.append("&");
								break;

							default:
								break;
						}
					}else {
						switch (this.mActivityNum) {
							case 1:
								this.builder = new StringBuilder();
								this.builder.append("sn=");
								this.builder.append(this.devices.get(this.position).sn);
								this.builder.append("&");
								this.builder.append("switch=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("speed=");
								this.builder.append(1);
								this.builder.append("&");
								this.builder.append("mode=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("zn=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("jn=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("ds=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("virus=");
								this.builder.append(0);
								this.builder.append("&");
								this.builder.append("jy=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("disp=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("sleep=");
								this.builder.append(0);
								this.builder.append("&");
								this.builder.append("ctrl1=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("ctrl2=");
								this.builder.append(setNull);
								this.builder.append("&");
								break;
							case 2:
								this.builder = new StringBuilder();
								this.builder.append("sn=");
								this.builder.append(this.devices.get(this.position).sn);
								this.builder.append("&");
								this.builder.append("switch=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("speed=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("mode=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("zn=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("jn=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("ds=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("virus=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("jy=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("disp=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("sleep=");
								this.builder.append(setNull);
								this.builder.append("&");
								this.builder.append("ctrl1=");
								this.builder.append(0);
								this.builder.append("&");
								this.builder.append("ctrl2=");
								this.builder.append(setNull);
								this.builder.append("&");
								break;
							default:
								break;
						}
					}
					// After the socket write, the thread calls setNull setters for each field the
					// model touched: zn, speed, sleep and virus on model 1, and ctrl1 on model 2.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
							Global_Data.write.flush();
							switch (New_DevicesDetailedActivity_Our.this.mActivityNum) {
								case 1:

									XinSerManager.setxiaoxin_zn(
											New_DevicesDetailedActivity_Our.this.activity,
											New_DevicesDetailedActivity_Our.this.userid,
											New_DevicesDetailedActivity_Our.this.sn,
											setNull,
											null);

									XinSerManager.setxiaoxin_speed(
											New_DevicesDetailedActivity_Our.this.activity,
											New_DevicesDetailedActivity_Our.this.userid,
											New_DevicesDetailedActivity_Our.this.sn,
											setNull,
											null);

									XinSerManager.setxiaoxin_sleep(
											New_DevicesDetailedActivity_Our.this.activity,
											New_DevicesDetailedActivity_Our.this.userid,
											New_DevicesDetailedActivity_Our.this.sn,
											setNull,
											null);

									XinSerManager.setxiaoxin_virus(
											New_DevicesDetailedActivity_Our.this.activity,
											New_DevicesDetailedActivity_Our.this.userid,
											New_DevicesDetailedActivity_Our.this.sn,
											setNull,
											null);
									break;
								case 2:

									XinSerManager.setxiaoxin_ctrl1(
											New_DevicesDetailedActivity_Our.this.activity,
											New_DevicesDetailedActivity_Our.this.userid,
											New_DevicesDetailedActivity_Our.this.sn,
											setNull,
											null);
									break;

								default:
									break;
							}
						}
					}).start();
				}else {
					switch (this.mActivityNum) {
						case 1:
							// Without a socket, flagclean false means quick clean is on. On model
							// 1, on sends speed 5, sleep 1 and virus 1, and off sends speed 1,
							// sleep 0 and virus 0. CommandReceiver treats speed 5 with sleep 1 and
							// virus 1 as quick clean being on.
							if (flagQuick1) {
								flagQuick = false;
								flagQuick1 = false;

								flagclean = !flagclean;
								quickHitNum++;

								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagQuick1 = true;
									}
								}).start();
								if (quickHitNum == 1) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(quickHitNum*8000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											flagQuick = true;
											quickHitNum = 0;
										}
									}).start();
								}
								if (quickHitNum > 3) {
									quickHitNum--;
								}

								if (!flagclean) {
									imageView3_2.setImageResource(R.drawable.jisujingyan02);
								}else {
									imageView3_2.setImageResource(R.drawable.jisujingyan01);
								}

								if (flag) {
									if (!flagclean) {
										XinSerManager.setxiaoxin_speed(this.activity,
												this.userid,
												this.sn,
												"5",
												null);

										XinSerManager.setxiaoxin_sleep(this.activity,
												this.userid,
												this.sn,
												"1",
												null);

										XinSerManager.setxiaoxin_virus(this.activity,
												this.userid,
												this.sn,
												"1",
												null);

									}else {
										XinSerManager.setxiaoxin_speed(this.activity,
												this.userid,
												this.sn,
												"1",
												null);

										XinSerManager.setxiaoxin_sleep(this.activity,
												this.userid,
												this.sn,
												"0",
												null);

										XinSerManager.setxiaoxin_virus(this.activity,
												this.userid,
												this.sn,
												"0",
												null);

									}
								}
							}
							break;

						case 2:
							if (flagQuick1) {
								flagQuick = false;
								flagQuick1 = false;

								flagclean = !flagclean;
								quickHitNum++;

								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										flagQuick1 = true;
									}
								}).start();
								if (quickHitNum == 1) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(quickHitNum*8000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											flagQuick = true;
											quickHitNum = 0;
										}
									}).start();
								}
								// Model 2 caps the quick-clean hit counter at 2, leaves auto
								// before the toggle and sends ctrl1 "1" when flagclean is false.
								if (quickHitNum > 2) {
									quickHitNum--;
								}

								if (!autoFlag) {
									imageView2.setImageResource(R.drawable.zidong01);
									autoFlag = true;
								}

								if (!flagclean) {
									imageView3_2.setImageResource(R.drawable.jisujingyan02);
								}else {
									imageView3_2.setImageResource(R.drawable.jisujingyan01);
								}

								String s = flagclean?"0":"1";
								if (flag) {
									XinSerManager.setxiaoxin_ctrl1(activity,
											userid,
											sn,
											s,
											null);
								}
							}

							break;

						default:
							break;
					}
				}
				
				break;
			default:
				break;
		}
		}
	}
	
	@Override
	public  boolean onTouch(View v, MotionEvent event) {
		// Returns false in every case, so the click listener set on the same views still gets the
		// gesture.
		switch (v.getId()) {

			case R.id.rotateView:
				// Stores the touch point and its distance from the circle centre for onClick.
				// Example: centre (540, 500) and touch (700, 620) give dx 160 and dy 120, so
				// distance = sqrt(25600 + 14400) = 200. That is within a radius of 270 and below
				// the centre, so the level action runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					this.touchY = (int)event.getY();
					int x0 = (int)event.getX();
					int y0 = (int)event.getY();
					float d1 = (x0-circleX)*(x0-circleX)+(y0-circleY)*(y0-circleY);
					distance = (float) Math.sqrt(d1);
				}
			break;
			
		case R.id.new_speedImageView:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.bottomImage1Speed.setImageResource(R.drawable.fengsu01);
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				this.bottomImage1Speed.setImageResource(R.drawable.fengsu02);
			}
			
			break;

		case R.id.new_powerImageView:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.bottomImage2Power.setImageResource(R.drawable.big02);
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				this.bottomImage2Power.setImageResource(R.drawable.big01);
			}
			
			break;

		case R.id.new_vImageView:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.bottomImage3Timing.setImageResource(R.drawable.dingshi01);
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				this.bottomImage3Timing.setImageResource(R.drawable.dingshi02);
			}
			
			break;
			

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Moves currentColorIndex one step every colorSleepTime ms toward endColorIndex. It posts 20
	 * for each middle colour and 21 on arrival. Example from 0 to 30: 29 messages of 20 and then
	 * one 21. An index past either end of the array jumps straight to endColorIndex.
	 */
	Runnable currentColorRunnable = new Runnable() {
		
		@Override
		public void run() {
			while (currentColorIndex != endColorIndex){
				try {
					Thread.sleep(colorSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (upOrDown == 0)
				{
					currentColorIndex ++; 
				}
				else 
				{
					currentColorIndex --; 
				}
				
				if (currentColorIndex > gradientColors.length-1) {
					currentColorIndex = endColorIndex;
				}else if (currentColorIndex < 0) {
					currentColorIndex = endColorIndex;
				}
				if (currentColorIndex != endColorIndex)
				{
					handler.sendEmptyMessage(20);
				}
				else 
				{
					handler.sendEmptyMessage(21);
				}
			}
			if (changeColorThread!=null) {
				changeColorThread.interrupt();
			}
		}
	};

	
	/**
	 * Sets rotateClickAble again 800 ms after being started.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			rotateClickAble = true;
		}
	};
	
	/**
	 * Sets refreshAble again 800 ms after being started.
	 */
	Runnable runnable1 = new Runnable() {
		
		@Override
		public void run() {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			refreshAble = true;
		}
	};
	
	/**
	 * Opens the dial's share action again 2 seconds after a dial share.
	 */
	Runnable runnable2 = new Runnable() {
		
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			refreshClickAble = true;
		}
	};
	
	/**
	 * Opens the screen-wide click lock again 500 ms after each accepted click.
	 */
	Runnable runnable3 = new Runnable() {
		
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
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					ToastUtils.show(New_DevicesDetailedActivity_Our.this.activity, "分享成功");
					break;
				case -101:
					New_DevicesDetailedActivity_Our.this.dialog = null;
					break;
				case 1:
					New_DevicesDetailedActivity_Our.this.initView2();

					break;
				case 20:
					New_DevicesDetailedActivity_Our.this.backgroundLayout.setBackgroundColor(New_DevicesDetailedActivity_Our.this.gradientColorsInt[New_DevicesDetailedActivity_Our.this.currentColorIndex]);

					break;
				case 21:
					// Ends the fade with the solid band colour, syncs olderD, and lets the next
					// status start a new fade.
					New_DevicesDetailedActivity_Our.this.judgeBackgroundEnd();
					New_DevicesDetailedActivity_Our.this.isChangeingColor = false;

					break;
				case 11:
					New_DevicesDetailedActivity_Our.this.dialog = null;
					ToastUtils.show(New_DevicesDetailedActivity_Our.this.activity, "正在分享");
					break;
				// Opens the system share chooser for the image path in msg.obj. The PNG is
				// attached only if the path is an existing file; otherwise only the subject and
				// text go out. FLAG_ACTIVITY_NEW_TASK is set on the intent.
				case 96:
					String path = (String) msg.obj;
					File file = new File(path);
					//创建Intent，使用android.content.Intent.ACTION_SEND
					Intent intent= new Intent(Intent.ACTION_SEND);
					//设置文件类型
					if(file != null && file.exists() && file.isFile())
					{
						intent.setType("image/png"); 
						Uri u = Uri.fromFile(file);
						//添加附件
						intent.putExtra(Intent.EXTRA_STREAM, u);
					}
					intent.putExtra(Intent.EXTRA_SUBJECT, "艾可尼尔空气净化专家");
					intent.putExtra(Intent.EXTRA_TEXT, "艾可尼尔空气净化专家");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					New_DevicesDetailedActivity_Our.this.activity.startActivity(Intent.createChooser(intent, "艾可尼尔空气净化专家"));
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Model 2 sleep toggle: true means sleep mode is off and the other buttons are on.
	 */
	boolean canFlag = true;
	int quickHitNum = 0,autoHitNum = 0;
	boolean workFlag = true;
	/**
	 * Flags without the "1" suffix (and flagZn2, flagZn3) hold off CommandReceiver's sync for
	 * about 8 seconds after a click. flagclean true means quick clean is off.
	 */
	boolean flagZn1 = true,flagZn3 = true,flagclean = true, flagSleep = true,
			flagVirus = true, flagTime = true, flagSpeed = true;
	/**
	 * Suffixed flags (flagZn22 and flagZn33 too) are 500 ms click locks. flagZn11 is set only
	 * here. autoFlag true means model 2 auto is not selected.
	 */
	boolean flagZn11 = true ,flagZn2 = true,flagZn22 = true,flagZn33 = true,flagSleep1 = true,flagVirus1 = true,
			flagTime1 = true,flagSpeed1 = true,autoFlag = true;
	boolean flagQuick = true,flagQuick1 = true;
	/**
	 * Hit counter and flag for the model 2 sleep toggle; flagOff false means sleep mode is on.
	 */
	int flagOffNum = 0;
	boolean flagOff = true;
	/**
	 * Timer hours by index, filled per model in onCreate; the timer code and both receivers
	 * convert between hours and index through it.
	 */
	int[] times = new int[5];
	@Override
	protected void onPause() {
		// Stops MyService and both receivers together; isRun false also makes any broadcast still
		// queued return early.
		Global_Data.serviceUseful = false;
		Global_Data.pauseFlag = false;
		this.isRun = false;
		this.activity.stopService(startIntent);
		this.activity.unregisterReceiver(this.cmdReceiver);
		this.activity.unregisterReceiver(this.socketReceiver);
		// workFlag is only checked after each sleep, so a running WorkThread can go on for up to
		// 10 more seconds after this.
		if (workThread !=null) {
			this.workFlag = false;
			workThread = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared month and daily-log data so the next screen does not reuse them.
		Global_Data.dataMonth = null;
		Global_Data.dailyLogList = null;
		if (this.rotateView != null) { // null when onCreate closed the screen at once
			this.rotateView.recycleBitmap();
		}
	}

	@Override
	public void onBackPressed() {
		// Drops the dialog reference before the normal back handling closes the screen.
		this.dialog = null;
		super.onBackPressed();
	}

	/**
	 * Splits on the degree sign and rebuilds the first two parts with "℃". Example: "20°25°" gives
	 * "20℃25℃". Text with no degree sign, or only a trailing one, is returned unchanged because
	 * split drops trailing empty parts.
	 */
	public String cutString(String string) {
		String[] x = string.split("°");
		if (x.length>1) {

			string=x[0]+"℃" + x[1]+"℃";
		}

		return string;
	}

	public String replaceString(String string) {
		// Replaces the masculine ordinal sign followed by "C" with the "℃" symbol.
		return string.replace("\u00baC", "℃");
	}

	CommandReceiver cmdReceiver;
	SocketReceiver socketReceiver;
	Intent startIntent,socketIntent;
	/**
	 * Handles status JSON in the "infor" extra. Empty or unparsable text is ignored. An "Ok" reply
	 * syncs the background, dial, speed, timer, modes, sleep light, anion and quick clean, holding
	 * back each one whose flag is down. Any other reply counts toward the network-failure exit.
	 */
	class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String iString = intent.getStringExtra("infor");
			JSONObject response = null;
			if (iString != null && (!iString.equals(""))) {
				try {
					response = new JSONObject(iString);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (response != null) {

					// The lock object is the Class object of New_DevicesDetailedActivity_KH, not
					// of this class.
					synchronized (New_DevicesDetailedActivity_KH.class) {

						if (!New_DevicesDetailedActivity_Our.this.isRun) {
							return;
						}

					String ret = XinSerManager.getJsonString(response, "ret");
					if (ret.equals("Ok")) {
						try {
							int dSwitch = response.getInt("d_switch");
							int dSpeed = Integer.valueOf(response.getString("d_speed"));
							String dStatus = response.getString("status");
							int pm25 = response.getInt("pm25");
							String beatString0 = response.getString("pm25percent");
							String[] beatString = beatString0.split("\\.");

							// A pm25 of 0 keeps the last value. A non-zero value becomes oldD and
							// starts a fade only if none is running. judgeBackgroundEnd then sets
							// the solid colour and syncs olderD straight away.
							if (pm25 != 0) {
								New_DevicesDetailedActivity_Our.this.oldD = pm25;
								if (!New_DevicesDetailedActivity_Our.this.isChangeingColor) {
									judgeBackground();
								}
							}
							judgeBackgroundEnd();
							int ctrl1I = Integer.valueOf(response.getString("d_ctrl1"));
							int ctrl2I = Integer.valueOf(response.getString("d_ctrl2"));
							int d_ds = Integer.valueOf(response.getString("d_ds"));
							int d_sleep = Integer.valueOf(response.getString("d_sleep"));
							int d_virus = Integer.valueOf(response.getString("d_virus"));
							int d_mode = Integer.valueOf(response.getString("d_zn"));

							// 状态连续 100 次未变化时启动 WorkThread 轮换服务状态
							if (d_modeOld == d_mode&&
									d_virusOld == d_virus&&
									d_sleepOld == d_sleep&&
									d_dsOld == d_ds&&
									ctrl1IOld == ctrl1I&&
									d_speedOld == dSpeed&&
									statusOld.equals(dStatus)) {
								keepAccout++;
								if (keepAccout>=100) {
									workFlag = true;
									if (workThread == null) {
										workThread = new WorkThread();
										workThread.start();
									}
								}
							}else {
								if (workThread != null) {
									workFlag = false;
									workThread = null;
								}
								keepAccout = 0;
								Global_Data.serviceUseful = true;
								d_modeOld = d_mode;
								d_virusOld = d_virus;
								d_sleepOld = d_sleep;
								d_dsOld = d_ds;
								ctrl1IOld = ctrl1I;
								d_speedOld = dSpeed;
								statusOld = dStatus;
							}

							// For model 1, ctrl1I is replaced by whether speed 5, sleep 1 and
							// virus 1 are all reported. Example: 5, 1, 1 gives 1, while speed 4
							// gives 0.
							if (mActivityNum == 1 && dSpeed == 5 && d_sleep ==1&& d_virus ==1) {
								ctrl1I = 1;
							}else if (mActivityNum == 1) {
								ctrl1I = 0;
							}


							// Keeps one decimal of the percentage. Example: "85.67" splits into
							// "85" and "67" and gives "85.6%". A plain "85" is used as it is,
							// without "%". "93%" is the default, used only when the value has no
							// other text to show.
							String resultBeatString = "93%";
							if (beatString.length == 1) {
								resultBeatString = beatString[0];
							}else if (beatString.length>1) {
								resultBeatString = beatString[0] + "." + beatString[1].charAt(0) +"%";
							}else if (beatString.length == 0) {
								if (beatString0.length() > 4) {
									resultBeatString = beatString0.substring(0, 4) + "%";
								}else if (beatString0.length() > 0){
									resultBeatString = beatString0;
								}
							}



							beatPercentTextView.setText("你的空气质量击败全国 " + resultBeatString + "的用户");

							// Sets the dial value and the label onClick uses. Example: 120 is
							// above 115 and at most 150, so the label is level 4 and a dial tap
							// below the centre sends speed 4.
							if (oldD <= 35)//1级空气
							{
								rotateView.initData2(oldD);
								judeStringX = "空气质量1级";
							}else if (oldD <= 75)//2级空气
							{
								rotateView.initData2(oldD);
								judeStringX = "空气质量2级";
							}else if (oldD <= 115)//3级空气
							{
								rotateView.initData2(oldD);
								judeStringX = "空气质量3级";
							}else if (oldD <= 150)//4级空气
							{
								rotateView.initData2(oldD);
								judeStringX = "空气质量4级";
							}else if (oldD <= 250)//5级空气
							{
								rotateView.initData2(oldD);
								judeStringX = "空气质量5级";
							}else//6级空气
							{
								rotateView.initData2(oldD);
								judeStringX = "空气质量6级";
							}

							if (New_DevicesDetailedActivity_Our.this.flag == true) {

							// Only when isAuto and isRun: a reported switch-off clears isRun and
							// replaces the whole stack with the power screen. The first switch-on
							// sends one setNull switch call and sets onceOpen.
							if (isAuto&&isRun) {
								if (dSwitch == 0) {
									isRun = false;
									Intent i1 = new Intent(activity, New_DevicesPowerActivity.class);
									i1.putExtra("position", New_DevicesDetailedActivity_Our.this.position);
									i1.putExtra("antivityNum", New_DevicesDetailedActivity_Our.this.mActivityNum);
									activity.startActivity(i1);
									activity.finish();
									manager.finishAllActivity();
								}else if (dSwitch == 1 && !onceOpen) {

									XinSerManager.setxiaoxin_switch(activity,
											userid,
											sn,
											New_DevicesDetailedActivity_Our.this.setNull,
											null);
									onceOpen = true;
								}
							}

							// Quick-clean sync runs only when flagOff is true (no model 2 sleep)
							// and neither the quick-clean hold nor model 2 auto is active. When
							// the device and flagclean disagree, a setNull ctrl1 call goes out
							// before the local state takes the reported value.
							if (flagOff) {
								synchronized (New_DevicesDetailedActivity_KH.class) {
									if (flagQuick&&autoFlag) {
									if (ctrl1I == 0) {
										if (!flagclean) {
											XinSerManager.setxiaoxin_ctrl1(activity,
													userid,
													sn,
													New_DevicesDetailedActivity_Our.this.setNull,
													null);
										}
										flagclean = true;
										imageView3_2.setImageResource(R.drawable.jisujingyan01);
									} else {
										if (flagclean) {
											XinSerManager.setxiaoxin_ctrl1(activity,
													userid,
													sn,
													New_DevicesDetailedActivity_Our.this.setNull,
													null);
										}
										flagclean = false;
										imageView3_2.setImageResource(R.drawable.jisujingyan02);
									}
								}
							}

							} else {
								imageView3_2.setImageResource(R.drawable.jisujingyan01);
							}
							
							synchronized (New_DevicesDetailedActivity_KH.class) {
							if (ctrl2I != 0) {
								switch (ctrl2I) {
									default:
										break;
								}
							}
							}
							synchronized (New_DevicesDetailedActivity_KH.class) {

							// Skipped for about 8 seconds after a speed click. A reported speed
							// from 1 to 6 becomes the local speed and label, with a setNull speed
							// call first if it differs. Other values leave the speed as it is.
							if (flagSpeed) {

							if (dSpeed == 1) {
								if (speed != dSpeed) {
									XinSerManager.setxiaoxin_speed(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);
								}
								speed = 1;
								newSpeedTextView.setText("风量1");
							} else if (dSpeed == 2) {
								if (speed != dSpeed) {
									XinSerManager.setxiaoxin_speed(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);
								}
								speed = 2;
								newSpeedTextView.setText("风量2");
							} else if (dSpeed == 3) {
								if (speed != dSpeed) {
									XinSerManager.setxiaoxin_speed(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);
								}
								speed = 3;
								newSpeedTextView.setText("风量3");
							} else if (dSpeed == 4) {
								if (speed != dSpeed) {
									XinSerManager.setxiaoxin_speed(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);
								}
								speed = 4;
								newSpeedTextView.setText("风量4");
							} else if (dSpeed == 5) {
								if (speed != dSpeed) {
									XinSerManager.setxiaoxin_speed(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);
								}
								speed = 5;
								newSpeedTextView.setText("风量5");
							} else if (dSpeed == 6) {
								if (speed != dSpeed) {
									XinSerManager.setxiaoxin_speed(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);
								}
								speed = 6;
								newSpeedTextView.setText("风量6");
							}
							}
							}
							synchronized (New_DevicesDetailedActivity_KH.class) {

							if (flagTime) {
							// Turns reported hours back into an index by searching times from
							// index 1. Example on model 2: d_ds 6 gives index 3. If no entry
							// matches, the index stays but the label still shows d_ds hours.
							if (d_ds == 0) {
								if (times[timingCount] != d_ds) {
									XinSerManager.setxiaoxin_ds(activity,
											userid,
											sn,
											New_DevicesDetailedActivity_Our.this.setNull,
											null);

								}
								timingCount = 0;
								newTimingTextView.setText("关");
							}
							else {
								if (times[timingCount] != d_ds) {
									XinSerManager.setxiaoxin_ds(activity,
											userid,
											sn,
											New_DevicesDetailedActivity_Our.this.setNull,
											null);
								}
								for (int t = 1; t < times.length; t++) {
									if (times[t] == d_ds) {
										timingCount = t;
									}
								}
								newTimingTextView.setText(d_ds+"小时");
							}
							}
							}

							// Mode sync is skipped during the model 1 mode hold. Manual needs the
							// sleep and auto holds clear. Auto also needs the speed and
							// quick-clean holds clear. Sleep needs only the sleep hold clear.
							// Listeners are swapped in the same way as in the click handlers.
							if (flagZn1) {
							switch (d_mode) {
								case 0:
									if (flagZn3&&flagZn2) {
										XinSerManager.setxiaoxin_zn(activity,
												userid,
												sn,
												New_DevicesDetailedActivity_Our.this.setNull,
												null);
										imageView1.setOnClickListener(null);
										imageView2.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										imageView3.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										imageView1.setImageResource(R.drawable.shoudong02);
										imageView2.setImageResource(R.drawable.zidong01);
										imageView3.setImageResource(R.drawable.shuimian01);
									}
									break;
								case 1:
									//自动
									if (flagZn3&&flagZn2&&flagSpeed&&flagQuick) {
										imageView1.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										imageView2.setOnClickListener(null);
										imageView3.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);

										imageView1.setImageResource(R.drawable.shoudong01);
										imageView2.setImageResource(R.drawable.zidong02);
										imageView3.setImageResource(R.drawable.shuimian01);
									}
									break;
								case 2:
									//睡眠
									if (flagZn3) {
										imageView1.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										imageView2.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										imageView3.setOnClickListener(null);


										imageView1.setImageResource(R.drawable.shoudong01);
										imageView2.setImageResource(R.drawable.zidong01);
										imageView3.setImageResource(R.drawable.shuimian02);
									}
									break;
								default:
									break;
							}
							}

							// Sleep-light and anion sync run only while flagOff is true. Each
							// sends a setNull call when the report disagrees with the local state,
							// then takes the reported value. During model 2 sleep both images show
							// off.
							if (flagOff) {
							if (flagSleep) {
							if (d_sleep == 0) {
								if (sleep) {
									XinSerManager.setxiaoxin_sleep(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);

								}
								sleep = false;

								imageView5.setImageResource(R.drawable.v01);
							}
							else {
								if (!sleep) {
									XinSerManager.setxiaoxin_sleep(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);

								}
								sleep = true;

								imageView5.setImageResource(R.drawable.v02);
							}
							}
							}else {
								imageView5.setImageResource(R.drawable.v01);
							}

							if (flagOff) {
							if (flagVirus) {
							if (d_virus == 0) {
								if (flagUV) {
									XinSerManager.setxiaoxin_virus(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);

								}
								flagUV = false;
								imageView4.setImageResource(R.drawable.fulizi01);
							}
							else {
								if (!flagUV) {
									XinSerManager.setxiaoxin_virus(activity,
											userid, sn, New_DevicesDetailedActivity_Our.this.setNull, null);
								}
								flagUV = true;
								imageView4.setImageResource(R.drawable.fulizi02);
							}
							}
							} else {
								imageView4.setImageResource(R.drawable.fulizi01);
							}
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					} else {
						// The first failure starts a 15 second timer that clears the count. A
						// third failure inside that time shows a network toast, opens
						// DevicesActivity and sets the refresh flag. Example: failures at 0, 3 and
						// 6 seconds cause the exit, while two failures and a pause do not.
						disappearAccount++;
						if (disappearAccount == 1) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(15000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									disappearAccount = 0;
								}
							}).start();
						}

						if (disappearAccount > 2) {
							ToastUtils.show(activity, "请检查手机网络连接是否正常");
							Intent tent = new Intent(activity, DevicesActivity.class);
							activity.startActivity(tent);
							activity.finish();
							manager.finishAllActivity();
							ShareUtils.setIfRefresh(activity, true);
						}
					}

					}
				}
			}
		}
	}

	/**
	 * The last saved device values for the 100-report stillness check; keepAccout counts identical
	 * reports in a row.
	 */
	int d_modeOld = -1,d_virusOld = -1,d_sleepOld = -1,
			d_dsOld = -1,ctrl1IOld = -1,d_speedOld = -1,keepAccout = 0;
	String statusOld = "";
	WorkThread workThread;
	/**
	 * While workFlag is true, flips Global_Data.serviceUseful each pass. After a flip to true it
	 * sleeps 5 seconds and after a flip to false 10 seconds, so one on-off cycle takes 15 seconds.
	 */
	class WorkThread extends Thread{
		@Override
		public void run() {
			super.run();
			while (workFlag) {
				Global_Data.serviceUseful = !Global_Data.serviceUseful;
				long time = 5*1000;
				if (Global_Data.serviceUseful) {
					time = 5*1000;
				}else {
					time = 10*1000;
				}
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	boolean isSocket;
	/**
	 * c_* hold the socket-mode value this screen last sent or received, and o_* the value before
	 * that. c_switch starts at 1, so the first power press sends 0.
	 */
	int c_switch = 1,o_switch = 1,c_sleep,c_virus,c_zn,c_speed,o_speed,c_ctrl,o_ctrl
			,o_virus,o_sleep,o_zn,o_timecount;
	
	/**
	 * timeflag stays true while every field in a message matched in the previous comparison.
	 * quickClean builds up the model 1 quick-clean test across the pairs of one message.
	 */
	boolean timeflag = true,quickClean = true;
	int timeNum = 0;

	private int mActivityNum = 1;
	StringBuilder builder;

	/**
	 * Touch y and circle geometry shared by onTouch and onClick; circleX, circleY and radius are
	 * set at the end of onCreate.
	 */
	int touchY,circleX,circleY,radius;
	/**
	 * Parses "infor" as "key=value" pairs split on "&", with spaces removed first. A pair that
	 * does not split into exactly two parts is skipped. Each known key updates the matching state
	 * and views. After the loop, model 1 quick clean is worked out and the idle check runs.
	 */
	class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String iString = intent.getStringExtra("infor");
			String[] ss = iString.split("\\&");
			String[] pair;
			for (String string : ss) {
				pair = string.replace(" ", "").split("\\=");
				if (pair.length==2) {
					if (pair[0].equals("dev_switch")) {
						// When the device reports switch off, this opens the power screen, closes
						// the stack and then writes an all-9 line for this device.
						if (pair[1].equals("0")) {
							Intent i1 = new Intent(activity, New_DevicesPowerActivity.class);
							i1.putExtra("position", Global_Data.currentPosition);
							i1.putExtra("isSocket", true);
							i1.putExtra("antivityNum", New_DevicesDetailedActivity_Our.this.mActivityNum);
							activity.startActivity(i1);
							activity.finish();
							manager.finishAllActivity();


							New_DevicesDetailedActivity_Our.this.builder = new StringBuilder();
							New_DevicesDetailedActivity_Our.this.builder.append("sn=");
							New_DevicesDetailedActivity_Our.this.builder.append(New_DevicesDetailedActivity_Our.this.devices.get(New_DevicesDetailedActivity_Our.this.position).sn);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("switch=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("speed=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("mode=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("zn=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("jn=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("ds=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("virus=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("jy=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("disp=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("sleep=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("ctrl1=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							New_DevicesDetailedActivity_Our.this.builder.append("ctrl2=");
							New_DevicesDetailedActivity_Our.this.builder.append(9);
							New_DevicesDetailedActivity_Our.this.builder.append("&");
							new Thread(new Runnable() {
								@Override
								public void run() {
									Global_Data.write.println(New_DevicesDetailedActivity_Our.this.builder.toString());
									Global_Data.write.flush();
								}
							}).start();
						}else if (pair[1].equals("1")) {
							c_switch = 1;
						}

					}else if (pair[0].equals("pm25")) {
						// Keeps only the integer part of the value, for example "42.7" becomes 42,
						// which is level 2 (36 to 75). Only model 1 updates the background and
						// dial here, with no fade.
						devices.get(New_DevicesDetailedActivity_Our.this.position).pm25 = pair[1].split("\\.")[0];
						oldD = Integer.valueOf(pair[1].split("\\.")[0]);
						switch (mActivityNum) {
							case 1:
								judgeBackgroundEnd();
								if (oldD <= 35)//1级空气
								{
									rotateView.initData2(oldD);
									judeStringX = "空气质量1级";
								}else if (oldD <= 75)//2级空气
								{
									rotateView.initData2(oldD);
									judeStringX = "空气质量2级";
								}else if (oldD <= 115)//3级空气
								{
									rotateView.initData2(oldD);
									judeStringX = "空气质量3级";
								}else if (oldD <= 150)//4级空气
								{
									rotateView.initData2(oldD);
									judeStringX = "空气质量4级";
								}else if (oldD <= 250)//5级空气
								{
									rotateView.initData2(oldD);
									judeStringX = "空气质量5级";
								}else//6级空气
								{
									rotateView.initData2(oldD);
									judeStringX = "空气质量6级";
								}

								break;
							default:
								break;
						}
					}else if (pair[0].equals("dev_speed")) {
						int speed = Integer.valueOf(pair[1]);
						// Compares the previous value with the one before it, then shifts them, so
						// a change shows up one message late. Example: speeds 3, 3, 4, 4 starting
						// from c = o = 0 give true, false, true, false. Model 1's quickClean test
						// reads c_speed before this message's value is applied.
						timeflag = o_speed == c_speed&timeflag;

						o_speed = c_speed;
						switch (mActivityNum) {
							case 1:
								quickClean = (c_speed==5)&quickClean;
								switch (speed) {
									case 1:
										c_speed = 1;
										newSpeedTextView.setText("风量1");
										break;
									case 2:
										c_speed = 2;
										newSpeedTextView.setText("风量2");
										break;
									case 3:
										c_speed = 3;
										newSpeedTextView.setText("风量3");
										break;
									case 4:
										c_speed = 4;
										newSpeedTextView.setText("风量4");
										break;
									case 5:
										c_speed = 5;
										newSpeedTextView.setText("风量5");
										break;
									case 6:
										c_speed = 6;
										newSpeedTextView.setText("风量6");
										break;

									default:
										break;
								}

								break;
							case 2:

								switch (speed) {
									case 1:
										c_speed = 1;
										newSpeedTextView.setText("风量1");
										break;
									case 2:
										c_speed = 2;
										newSpeedTextView.setText("风量2");
										break;
									case 3:
										c_speed = 3;
										newSpeedTextView.setText("风量3");
										break;
									case 4:
										c_speed = 4;
										newSpeedTextView.setText("风量4");
										break;
									case 5:
										c_speed = 5;
										newSpeedTextView.setText("风量5");
										break;
									case 6:
										c_speed = 6;
										newSpeedTextView.setText("风量6");
										break;

									default:
										break;
								}

								break;

							default:
								break;
						}
					}else if (pair[0].equals("dev_ds")) {
						// Turns reported hours into the model's timer index. Example on model 1: 4
						// gives index 3. Hours not in the table leave the index and label as they
						// are.
						int timer = Integer.valueOf(pair[1]);
						timeflag = o_timecount == timingCount&timeflag;
						o_timecount = timingCount;
						switch (mActivityNum) {
							case 1:
								if (timer == 0) {
									newTimingTextView.setText("关");
									timingCount = 0;
								}else if (timer == 1) {
									newTimingTextView.setText(timer+"小时");
									timingCount = 1;
								}else if (timer == 2) {
									newTimingTextView.setText(timer+"小时");
									timingCount = 2;
								}else if (timer == 4) {
									newTimingTextView.setText(timer+"小时");
									timingCount = 3;
								}else if (timer == 8) {
									newTimingTextView.setText(timer+"小时");
									timingCount = 4;
								}
								break;
							case 2:
								if (timer == 0) {
									newTimingTextView.setText("关");
									timingCount = 0;
								}else if (timer == 2) {
									newTimingTextView.setText(timer+"小时");
									timingCount = 1;
								}else if (timer == 4) {
									newTimingTextView.setText(timer+"小时");
									timingCount = 2;
								}else if (timer == 6) {
									newTimingTextView.setText(timer+"小时");
									timingCount = 3;
								}else if (timer == 8) {
									newTimingTextView.setText(timer+"小时");
									timingCount = 4;
								}
								break;

							default:
								break;
						}
					}else if (pair[0].equals("dev_zn")) {
						int zn = Integer.valueOf(pair[1]);
						timeflag = (o_zn == c_zn)&timeflag;
						o_zn = c_zn;
						c_zn = zn;
						// Model 1 swaps images and click listeners as the mode buttons do. Model 2
						// turns the buttons on for modes 0 and 1 and, for sleep mode 2, resets and
						// turns off the other buttons.
						switch (mActivityNum) {
							case 1:
								switch (zn) {
									case 0:
										imageView3.setImageResource(R.drawable.shuimian01);
										imageView1.setImageResource(R.drawable.shoudong02);
										imageView2.setImageResource(R.drawable.zidong01);

										imageView1.setOnClickListener(null);
										imageView2.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										imageView3.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										break;
									case 1:
										imageView2.setImageResource(R.drawable.zidong02);
										imageView3.setImageResource(R.drawable.shuimian01);
										imageView1.setImageResource(R.drawable.shoudong01);

										imageView1.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										imageView2.setOnClickListener(null);
										imageView3.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										break;
									case 2:
										imageView3.setImageResource(R.drawable.shuimian02);
										imageView1.setImageResource(R.drawable.shoudong01);
										imageView2.setImageResource(R.drawable.zidong01);

										imageView1.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										imageView2.setOnClickListener((View.OnClickListener) New_DevicesDetailedActivity_Our.this.activity);
										imageView3.setOnClickListener(null);
										break;

									default:
										break;
								}

								break;
							case 2:
								switch (zn) {
									case 0:
										imageView2.setImageResource(R.drawable.zidong01);
										imageView3.setImageResource(R.drawable.shuimian01);

										imageView1.setEnabled(true);
										imageView2.setEnabled(true);
										imageView3_2.setEnabled(true);
										imageView4.setEnabled(true);
										imageView5.setEnabled(true);
										bottomImage1Speed.setEnabled(true);
										bottomImage3Timing.setEnabled(true);

										break;
									case 1:
										imageView2.setImageResource(R.drawable.zidong02);
										imageView3.setImageResource(R.drawable.shuimian01);

										imageView1.setEnabled(true);
										imageView2.setEnabled(true);
										imageView3_2.setEnabled(true);
										imageView4.setEnabled(true);
										imageView5.setEnabled(true);
										bottomImage1Speed.setEnabled(true);
										bottomImage3Timing.setEnabled(true);
										break;
									case 2:
										//睡眠模式：复位其他按钮并禁用
										imageView3.setImageResource(R.drawable.shuimian02);
										imageView2.setImageResource(R.drawable.zidong01);
										imageView3_2.setImageResource(R.drawable.jisujingyan01);
										imageView4.setImageResource(R.drawable.fulizi01);
										imageView5.setImageResource(R.drawable.v01);

										imageView1.setEnabled(false);
										imageView2.setEnabled(false);
										imageView3_2.setEnabled(false);
										imageView4.setEnabled(false);
										imageView5.setEnabled(false);
										bottomImage1Speed.setEnabled(false);
										bottomImage3Timing.setEnabled(false);

										break;

									default:
										break;
								}

								break;

							default:
								break;
						}
					}else if (pair[0].equals("dev_virus")) {
						int virus = Integer.valueOf(pair[1]);
						timeflag = o_virus == c_virus&timeflag;
						o_virus = c_virus;
						c_virus = virus;
						switch (mActivityNum) {
							case 1:
								// Unlike speed, the model 1 quick-clean test here uses the new
								// virus value from this message; the sleep branch does the same.
								quickClean = (virus == 1)&quickClean;
								if (virus == 0) {
									imageView4.setImageResource(R.drawable.fulizi01);

								}else if (virus == 1) {
									imageView4.setImageResource(R.drawable.fulizi02);
								}
								break;
							case 2:
								if (virus == 0) {
									imageView4.setImageResource(R.drawable.fulizi01);

								}else if (virus == 1) {
									imageView4.setImageResource(R.drawable.fulizi02);
								}
								break;

							default:
								break;
						}
					}else if (pair[0].equals("dev_sleep")) {
						int sleep = Integer.valueOf(pair[1]);
						timeflag = o_sleep == c_sleep&timeflag;
						o_sleep = c_sleep;
						c_sleep = sleep;
						switch (mActivityNum) {
							case 1:
								quickClean = (sleep == 1)&quickClean;
								if (sleep == 0) {
									imageView5.setImageResource(R.drawable.v01);
								}else if (sleep == 1) {
									imageView5.setImageResource(R.drawable.v02);
								}
								break;

							case 2:
								if (sleep == 0) {
									imageView5.setImageResource(R.drawable.v01);
								}else if (sleep == 1) {
									imageView5.setImageResource(R.drawable.v02);
								}
								break;

							default:
								break;
						}
					}else if (pair[0].equals("dev_ctrl1")) {
						int clean = Integer.valueOf(pair[1]);
						timeflag = o_ctrl == c_ctrl&timeflag;
						o_ctrl = c_ctrl;
						c_ctrl = clean;
						switch (mActivityNum) {
							case 2:
								if (c_ctrl == 0) {
									imageView3_2.setImageResource(R.drawable.jisujingyan01);
								}else if (c_ctrl == 1) {
									imageView3_2.setImageResource(R.drawable.jisujingyan02);
									imageView2.setImageResource(R.drawable.zidong01);
								}
								break;

							default:
								break;
						}
					}else if (pair[0].equals("fail")) {
						ToastUtils.show(activity, pair[1]);

						activity.finish();
						manager.finishAllActivity();
					}else if (pair[0].equals("status")) {
						// The value is JSON; "ret" equal to "Fail" replaces the click listeners of
						// the log, chart and supplies buttons with toasts naming the bound user.
						try {
							JSONObject jo = new JSONObject(pair[1]);
							if (jo.getString("ret").equals("Fail")) {
								imageView8.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ToastUtils.show(activity, "“"+devices.get(New_DevicesDetailedActivity_Our.this.position).bind_user_name+"”已经更改设备配置，无法获取滤材的信息");
									}
								});
								imageView7.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ToastUtils.show(activity, "“"+devices.get(New_DevicesDetailedActivity_Our.this.position).bind_user_name+"”已经更改设备配置，无法获取城市排行榜的信息");
									}
								});
								imageView6.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ToastUtils.show(activity, "“"+devices.get(New_DevicesDetailedActivity_Our.this.position).bind_user_name+"”已经更改设备配置，无法获取操作历史的信息");
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
			
			// Messages without "status=" update the model 1 quick-clean image. It shows on only if
			// every speed, virus and sleep test in this message passed, and quickClean is set back
			// to true for the next message.
			if (!iString.contains("status=")) {
				switch (mActivityNum) {
					case 1:
						if (quickClean) {
							imageView3_2.setImageResource(R.drawable.jisujingyan02);
							c_ctrl = 1;
						}else {
							c_ctrl = 0;
							imageView3_2.setImageResource(R.drawable.jisujingyan01);
							quickClean = true;
						}
						break;

					default:
						break;
				}
			}
			// 状态与上次一致时计数，否则发送一次空指令并重新计数
			if (timeflag) {
				timeNum++;
			}else {


				builder = new StringBuilder();
				builder.append("sn=");
				builder.append(devices.get(position).sn);
				builder.append("&");
				builder.append("switch=");
				builder.append(9);
				builder.append("&");
				builder.append("speed=");
				builder.append(9);
				builder.append("&");
				builder.append("mode=");
				builder.append(9);
				builder.append("&");
				builder.append("zn=");
				builder.append(9);
				builder.append("&");
				builder.append("jn=");
				builder.append(9);
				builder.append("&");
				builder.append("ds=");
				builder.append(9);
				builder.append("&");
				builder.append("virus=");
				builder.append(9);
				builder.append("&");
				builder.append("jy=");
				builder.append(9);
				builder.append("&");
				builder.append("disp=");
				builder.append(9);
				builder.append("&");
				builder.append("sleep=");
				builder.append(9);
				builder.append("&");
				builder.append("ctrl1=");
				builder.append(9);
				builder.append("&");
				builder.append("ctrl2=");
				builder.append(9);
				builder.append("&");
				new Thread(new Runnable() {

					@Override
					public void run() {
						Global_Data.write.println(builder.toString());
						Global_Data.write.flush();
					}
				}).start();

				timeflag = true;
				timeNum = 0;
			}
			if (timeNum == 1800) {
				ToastUtils.show(activity, "设备长时间处于无人操作状态已退出");
				activity.finish();
				manager.finishAllActivity();
			}
		}
	}

	/**
	 * Passes the result to the social-share SSO handler for this request code; results with no
	 * matching handler are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 使用SSO授权必须添加如下代码
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Social-share controller used by the share dialog and by onActivityResult, looked up by the
	 * "com.umeng.share" descriptor.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

}
