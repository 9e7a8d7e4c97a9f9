/*
 * Shows a purifier that is switched off and lets the user power it on or share a screenshot of the
 * screen. onCreate resolves the device from AppInforBean's first home by position. onResume starts
 * MyService or, in socket mode, SocketService, and registers two receivers; onPause unregisters
 * them. CommandReceiver reads JSON status and SocketReceiver reads key=value status, and both open
 * New_DevicesDetailedActivity_Our once the device reports it is on. State is shared with the rest
 * of the app through Global_Data, and ShareDialog reports back through the handler's message
 * codes.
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
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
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

public class New_DevicesPowerActivity extends Activity implements
		OnClickListener {
	/**
	 * isRun stays true only while this screen is resumed and has not yet navigated away, so later
	 * broadcasts cannot start a second detail screen.
	 */
	boolean isRun = true, flag = true, isShare = true;
	Activity activity;
	ImageButton powerButton;
	RelativeLayout backgroundLayout;
	ImageView backButton;
	ImageView shareButton;
	TextView nameTextView;
	private View view = null;
	CommandReceiver cmdReceiver;
	Intent startIntent;
	List<Device> devices;
	int position;
	Intent socketIntent;
	SocketReceiver socketReceiver;
	/**
	 * isAtuo gates the receiver's jump to the detail screen; isSocket selects the direct socket
	 * path instead of the server path.
	 */
	boolean isAtuo,isSocket;
	String userid,sn;
	ControlActivityManager manager;
	/**
	 * Counts non-Ok replies; a 15 second timer resets it to zero after the first one.
	 */
	private int disappearAccount = 0;
	Dialog dialog;
	final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
	Bitmap bitmap1;
	boolean canClick = true;
	private int mActivityNum = 1;
	/**
	 * Set after the first "9" switch request, so an off status sends that request once per
	 * activity instance.
	 */
	boolean onceClose;
	/**
	 * Receives ShareDialog's results: what 0 and 11 show a toast, and what 96 carries a file path
	 * in obj and opens the system share chooser for it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.show(activity, "分享成功");
				break;
			case 96:
				String path = (String) msg.obj;
				File file = new File(path);
				Intent intent = new Intent(Intent.ACTION_SEND);
				
				// The PNG is attached only when the path names an existing regular file; otherwise
				// the chooser gets only the subject and text.
				if (file != null && file.exists() && file.isFile()) {
					intent.setType("image/png");
					Uri u = Uri.fromFile(file);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, "艾可尼尔空气净化专家");
				intent.putExtra(Intent.EXTRA_TEXT, "艾可尼尔空气净化专家");
				// NEW_TASK lets the chooser start even when activity is not the caller's context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(Intent.createChooser(intent, "艾可尼尔空气净化专家"));
				break;
			case 11:
				ToastUtils.show(activity, "正在分享");
				break;
			}
			return false;
		}
	});
	Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	        try {
	            Thread.sleep(1000);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	            canClick = true;
	        }
	    }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_devices_power);
		activity = this;
		manager = ControlActivityManager.getInstance();
		manager.pushOneActivity(activity);
		Intent intent = getIntent();
		// A missing extra gives -1, which falls back to the last stored
		// Global_Data.currentPosition; a valid position is stored there for later screens.
		position = intent.getIntExtra("position", -1);
		if(position >= 0){
			Global_Data.currentPosition = position;
		}else{
			position = Global_Data.currentPosition;
		}
		isAtuo = intent.getBooleanExtra("isAuto", true);
		isSocket = intent.getBooleanExtra("isSocket", false);
		mActivityNum = intent.getIntExtra("antivityNum", 1);
		cmdReceiver = new CommandReceiver();
		socketReceiver = new SocketReceiver();
		startIntent = new Intent(this,MyService.class);
		if(AppInforBean.homes != null && AppInforBean.homes.size() != 0){
			// With no homes, no devices, or no usable position, every tracked activity is closed,
			// because devices.get(position) below would otherwise fail.
			if(AppInforBean.homes.get(0).xiaoxins.size() == 0 || position <= -1){
				activity.finish();
				manager.finishAllActivity();
				return;
			}else{
				devices = AppInforBean.homes.get(0).xiaoxins;
			}
		}else{
			activity.finish();
			manager.finishAllActivity();
			return;
		}
		userid = ShareUtils.getUserId(this);
		sn = devices.get(position).sn;
		// While isAtuo is false, an "on" status from CommandReceiver does not leave this screen.
		if(!isAtuo){
			// re-enable automatic switching to the detail screen after a delay
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(12000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isAtuo = true;
				}
			}).start();
		}
		initView();
	}

	private void initView() {
		backgroundLayout = (RelativeLayout) findViewById(R.id.new_devices_power_background);
		nameTextView = (TextView) findViewById(R.id.newDevicesDetailedBeforeDevicesNameTextView);
		powerButton = (ImageButton) findViewById(R.id.newPowerButton);
		powerButton.setOnClickListener(this);
		// Returns false so the click listener still fires after the pressed and released images
		// are swapped.
		powerButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch(arg1.getAction()){
				case MotionEvent.ACTION_DOWN:
					powerButton.setImageResource(R.drawable.power_hui_big1);
					break;
				case MotionEvent.ACTION_UP:
					powerButton.setImageResource(R.drawable.power_hui_big0);
					break;
				}
				return false;
			}
		});
		backButton = (ImageView) findViewById(R.id.newDevicesDetailedBeforeBackLayout);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		shareButton = (ImageView) findViewById(R.id.newDevicesDetailedBeforeSetLayout);
		shareButton.setOnClickListener(this);
	}
	
	@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.newPowerButton:
			// The socket path sends switch=1 and 9 in every other field, then also reports switch
			// "9" through XinSerManager.
			if(isSocket){
				final StringBuilder builder = new StringBuilder();
				builder.append("sn=").append(devices.get(position).sn)
						.append("&switch=").append(1).append("&speed=")
						.append(9).append("&mode=").append(9).append("&zn=")
						.append(9).append("&jn=").append(9).append("&ds=")
						.append(9).append("&virus=").append(9).append("&jy=")
						.append(9).append("&disp=").append(9).append("&sleep=")
						.append(9).append("&ctrl1=").append(9).append("&ctrl2=")
						.append("9&");
				// The writer is used on a worker thread because the main thread may not do network
				// I/O.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Global_Data.write.println(builder.toString());
						Global_Data.write.flush();
						XinSerManager.setxiaoxin_switch(activity, userid,
								sn, "9", null);
					}
				}).start();
			}else{
				// Marks the cached device as on before navigating, so the detail screen sees the
				// new state at once.
				devices.get(position).switchOn = 1;
				XinSerManager.setxiaoxin_switch(this, userid, sn, "1", null);
					// Cleared before navigating so a pending status broadcast cannot open the
					// detail screen a second time.
					isRun = false;
					Intent intent = new Intent(this,New_DevicesDetailedActivity_Our.class);
					intent.putExtra("position", position);
					intent.putExtra("isAuto", false);
					intent.putExtra("antivityNum", mActivityNum);
					activity.startActivity(intent);
					activity.finish();
					manager.finishAllActivity();
			}
			break;
		case R.id.newDevicesDetailedBeforeSetLayout:
			// PresentHit.isFastClick blocks repeated taps from opening several dialogs.
			if (!PresentHit.isFastClick()) {
				view = v.getRootView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bitmap = view.getDrawingCache();
				int width, height;
				if (bitmap != null) {
					Rect frame = new Rect();
					activity.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top;
					width = bitmap.getWidth();
					height = bitmap.getHeight();
					// Crops the status bar off the capture; for example a 1080x1920 capture with
					// frame.top 72 becomes 1080x1848 starting at y=72.
					bitmap1 = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
					view.destroyDrawingCache();
					bitmap.recycle();
					view.setDrawingCacheEnabled(false);
				}
				// If the drawing cache was null, bitmap1 keeps its earlier value, which is null on
				// the first share.
				dialog = new ShareDialog(activity, R.style.dialog2, handler,
						bitmap1,mController);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.getAttributes().gravity = Gravity.RIGHT;
				dialogWindow.setWindowAnimations(R.anim.share_null);
				dialog.show();
				DisplayUtils.getLayoutParams(dialog, activity);
			}
			break;
		}
	}
	
	/**
	 * Rewrites a temperature pair: "20°25°" splits into ["20","25"] and returns "20℃25℃". "20°"
	 * splits into ["20"], because trailing empty parts are dropped, and comes back unchanged.
	 */
	public String cutString(String string){
		String[] strings = string.split("°");
		if(strings.length > 1){
			return strings[0]+"℃"+strings[1]+"℃";
		}else{
			return string;
		}
	}
	
	/**
	 * Replaces each "ºC" with the single ℃ character.
	 */
	public String replaceString(String string){
		return string.replace("ºC", "℃");
	}
	
	@Override
	protected void onResume() {
		isRun = true;
		// Publishes the current device's sn and id through Global_Data.
		Global_Data.currentSn = devices.get(position).sn;
		Global_Data.currentXiaoxinId = devices.get(position).id;
		IntentFilter filter = new IntentFilter("com.justel.serviceDetail");
		// Both receivers are registered on every resume, to pair with the unregister calls in
		// onPause.
		activity.registerReceiver(cmdReceiver, filter);
		IntentFilter filter1 = new IntentFilter("com.socket.serviceDetail");
		activity.registerReceiver(socketReceiver, filter1);
		// Socket mode sets the shared socket flags, marks the device status "1" and starts
		// SocketService; otherwise MyService is started.
		if(isSocket){
			Global_Data.powerSocketflag = true;
			Global_Data.detailSocketflag = true;
			Global_Data.pauseFlag = true;
			devices.get(position).status = "1";
			Global_Data.socketChange = true;
			socketIntent = new Intent(activity,SocketService.class);
			activity.startService(socketIntent);
		}else{
			startService(startIntent);
			Global_Data.socketChange = false;
		}
		super.onResume();
		Global_Data.serviceUseful = true;
	}
	
	@Override
	protected void onPause() {
		isRun = false;
		Global_Data.serviceUseful = false;
		Global_Data.pauseFlag = false;
		activity.stopService(startIntent);
		// Unregistering here requires the registration made in the matching onResume.
		activity.unregisterReceiver(cmdReceiver);
		activity.unregisterReceiver(socketReceiver);
		super.onPause();
	}
	
	class CommandReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The "infor" extra is JSON; a parse error is printed and leaves jsonObject null.
			String s = intent.getStringExtra("infor");
			JSONObject jsonObject = null;
			if (s != null) {
				try {
					jsonObject = new JSONObject(s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Status handling runs under the class lock and only while isRun is true.
				synchronized (New_DevicesPowerActivity.class) {
					if(isRun){
						if(XinSerManager.getJsonString(jsonObject, "ret").equals("Ok")){
							try {
								// Both d_switch and status must be present; a missing key throws
								// JSONException, which skips the rest of the handling.
								int i = jsonObject.getInt("d_switch");
								jsonObject.getString("status");
								if(flag){
									if(isAtuo && isRun){
										// d_switch 1 opens the detail screen. d_switch 0 sends
										// switch "9" once, guarded by onceClose.
										if(i == 1){
											isRun = false;
											Intent intent1 = new Intent(activity,New_DevicesDetailedActivity_Our.class);
											intent1.putExtra("position", position);
											intent1.putExtra("antivityNum",mActivityNum);
											activity.startActivity(intent1);
											activity.finish();
											manager.finishAllActivity();
										}else if(i == 0 && !onceClose){
											XinSerManager.setxiaoxin_switch(activity, userid,
													sn, "9", null);
											onceClose = true;
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// Error replies are counted from the first one: errors at 0s, 5s and
							// 10s reach 3, which exceeds 2 before the 15 second reset, so the user
							// is sent back to DevicesActivity with a refresh flag set.
							disappearAccount = disappearAccount + 1;
							if(disappearAccount == 1){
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
							if(disappearAccount > 2){
								ToastUtils.show(activity, "请检查手机网络连接是否正常");
								Intent tent = new Intent(activity,
										DevicesActivity.class);
								activity.startActivity(tent);
								activity.finish();
								manager.finishAllActivity();
								ShareUtils.setIfRefresh(activity, true);;
							}
						}
					}
				}
			}
		}
	}
	
	int timeAccount = 0;
	class SocketReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// The "infor" extra is a string of pairs such as "sn=X&dev_switch=1&"; it is split on
			// & and then on =, and tokens without exactly two parts are ignored.
			String string = intent.getStringExtra("infor");
			String[] strings = string.split("\\&");
			for(String s : strings){
				String[] ss = s.split("\\=");
				if(ss.length == 2){
					if(ss[0].equals("dev_switch")){
						// dev_switch 1 opens the detail screen in socket mode and then writes a
						// command with every field set to 9.
						if(ss[1].equals("1")){
							Intent i = new Intent(activity,New_DevicesDetailedActivity_Our.class);
							i.putExtra("position", Global_Data.currentPosition);
							i.putExtra("isSocket", true);
							i.putExtra("antivityNum",mActivityNum);
							activity.startActivity(i);
							activity.finish();
							manager.finishAllActivity();
							final StringBuilder builder = new StringBuilder();
							builder.append("sn=").append(devices.get(position).sn)
									.append("&switch=").append(9).append("&speed=")
									.append(9).append("&mode=").append(9).append("&zn=")
									.append(9).append("&jn=").append(9).append("&ds=")
									.append(9).append("&virus=").append(9).append("&jy=")
									.append(9).append("&disp=").append(9).append("&sleep=")
									.append(9).append("&ctrl1=").append(9).append("&ctrl2=")
									.append("9&");
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									Global_Data.write.println(builder.toString());
									Global_Data.write.flush();
								}
							}).start();
						}else if(ss[1].equals("0")){
							// timeAccount is a field, so it counts off reports across broadcasts
							// for the life of this activity.
							timeAccount = timeAccount + 1;
						}
					}else if(ss[0].equals("fail")){
						// A "fail" pair shows its value as a toast and closes all tracked
						// activities.
						ToastUtils.show(activity, ss[1]);
						activity.finish();
						manager.finishAllActivity();
					}else if(ss[0].equals("status")){
						
					}
				}
			}
			// After 600 off reports, the screen exits with a notice that the device has been idle
			// too long.
			if(timeAccount >= 600){
				ToastUtils.show(activity, "设备长时间处于无人操作状态已退出");
				activity.finish();
				manager.finishAllActivity();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
	     UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
	     // The callback is forwarded only when the share controller has an SSO handler for this
	     // request code.
	     if(ssoHandler != null){
	        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	     }
	}
	
	@Override
	protected void onDestroy() {
		// Drops the month data and daily log list cached in Global_Data.
		Global_Data.dataMonth = null;
		Global_Data.dailyLogList = null;
		super.onDestroy();
	}
	
	/**
	 * Recycles the bitmaps behind the background and the three buttons, skipping any already
	 * recycled. Each drawable is cast to BitmapDrawable.
	 */
	public void clearBitmap(){
    	if(backgroundLayout != null && !((BitmapDrawable) backgroundLayout.getBackground()).getBitmap().isRecycled()){
    		((BitmapDrawable) backgroundLayout.getBackground()).getBitmap().recycle();
    	}
    	if(powerButton != null && !((BitmapDrawable) powerButton.getDrawable()).getBitmap().isRecycled()){
    		((BitmapDrawable) powerButton.getDrawable()).getBitmap().recycle();
    	}
    	if(backButton != null && !((BitmapDrawable) backButton.getDrawable()).getBitmap().isRecycled()){
    		((BitmapDrawable) backButton.getDrawable()).getBitmap().recycle();
    	}
    	if(shareButton != null && !((BitmapDrawable) shareButton.getDrawable()).getBitmap().isRecycled()){
    		((BitmapDrawable) shareButton.getDrawable()).getBitmap().recycle();
    	}
    }
}
