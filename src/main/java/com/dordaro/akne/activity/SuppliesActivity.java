/*
 * Shows the supplies status of one device, picked by the "position" intent extra: two hour counts
 * from the server and a monthly bar chart of history data. Each resume and each refresh tap run
 * refreshData. It first checks that the device's serial still exists, then fetches part status,
 * while initData separately loads the chart. The reset button asks for confirmation, repeats the
 * serial check and resets the part status. Share draws the ScrollView into a bitmap for
 * ShareDialog, which reports back through the handler. Two boolean flags block repeated refresh
 * and reset taps until background threads set them true again after a sleep.
 */
package com.dordaro.akne.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaro.akne.CustomView.Custom_BarChart_MonthImageView;
import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.PresentHit;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both click and touch listener for its own buttons; touches only change backgrounds,
 * and all actions run in onClick.
 */
public class SuppliesActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	private TextView suppliesTitleTextView;
	private TextView buyAddressTitleTextView;
	private TextView suppliesChangeTitletTextView;
	// 重置按钮
	TextView allWorkTimeResetButton;
	TextView suppliesChangeResetButton;
	ScrollView scrollView;
	ImageView backButton;
	ImageView refreshButton;
	HorizontalScrollView horizontalScrollView;
	// 购买
	ImageView buyJD;
	ImageView buyWeixin;
	ImageView buyTaoBao;
	/**
	 * Read in onCreate and sent with the reset request; refreshData and initData look the user id
	 * up again instead.
	 */
	String userid = null;
//	固定请求 参数 家庭 小新 及 该小新的索引
	String homeid = null;
	String xiaoxinid = null;
	/**
	 * Index into the first home's device list, used by every request; it is -1 when the launching
	 * intent has no "position" extra.
	 */
	int position;
	// 刷新按钮
	private boolean refrshclickable = true;
	/**
	 * Cleared by a reset tap and set back to true by runnable1 about 500 ms later.
	 */
	private boolean freshable = true;
	// 设备名称
	TextView deviceNameTextView;
	Activity activity;
	// 获取数据
	int[][] dataMonth = new int[31][24];
	// 底图
	Custom_BarChart_MonthImageView custom_BarChart_MonthImageView; 
	
	/**
	 * Shared by ShareDialog and onActivityResult, which asks its config for the sign-in handler
	 * that matches a request code.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	// 分享
	Dialog dialog;
	boolean isShare = true;
	TextView share;
	Bitmap bitmap1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supplies);
		activity = this;
		position = getIntent().getIntExtra("position", -1);
		Global_Data.serviceUseful = false;
		// 初始化组件
		initView();
	 	userid = ShareUtils.getUserId(this);
		// Home and device ids are always taken from the first home (index 0), so the device list
		// is read from that home only.
		homeid = AppInforBean.homes.get(0).homeid;
		xiaoxinid = AppInforBean.homes.get(0).xiaoxins.get(position).id;
		
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so the numbers reload
		// whenever the screen comes back into view.
		refreshData();
		super.onResume();
	}

	// *****************初始化布局***************
	private void initView() {
		backButton = (ImageView) findViewById(R.id.suppliesBackLayout);
		refreshButton = (ImageView) findViewById(R.id.suppliesRefreshLayout);
		allWorkTimeTextView = (TextView) findViewById(R.id.allWorkTimeContent);
		allWorkTimeResetButton = (TextView) findViewById(R.id.suppliesResetButton);
		suppliesChangeTextView = (TextView) findViewById(R.id.suppliesChangeContent);
		suppliesChangeResetButton = (TextView) findViewById(R.id.suppliesChangeResetButton);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.barchartHorizontalScrollView_supplies);
		buyJD = (ImageView) findViewById(R.id.suppliesBuyByjd);
		scrollView = (ScrollView) findViewById(R.id.SuppliseScroll);
		buyJD.setOnClickListener(this);
		buyWeixin = (ImageView) findViewById(R.id.suppliesBuyByWeixin);
		buyWeixin.setOnClickListener(this);
		buyTaoBao = (ImageView) findViewById(R.id.suppliesBuyByTaobao);
		buyTaoBao.setOnClickListener(this);
		custom_BarChart_MonthImageView = (Custom_BarChart_MonthImageView) findViewById(R.id.cutom_BarChart_MonthImageView_supplies);
		share = (TextView) findViewById(R.id.suppliesShare);
		deviceNameTextView = (TextView) findViewById(R.id.suppliesDevicesNameTextView);
		
		suppliesTitleTextView = (TextView) findViewById(R.id.suppliesTitleTextView);
		suppliesChangeTitletTextView = (TextView) findViewById(R.id.suppliesChangeTitle);
		buyAddressTitleTextView = (TextView) findViewById(R.id.buyAddressTitle);

		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		allWorkTimeResetButton.setOnClickListener(this);
		suppliesChangeResetButton.setOnClickListener(this);
		share.setOnClickListener(this);
		
		// Touch feedback is set on the same five views that get click listeners; the three buy
		// buttons get clicks only.
		backButton.setOnTouchListener(this);
		refreshButton.setOnTouchListener(this);
		allWorkTimeResetButton.setOnTouchListener(this);
		suppliesChangeResetButton.setOnTouchListener(this);
		share.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.suppliesResetButton){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.noback_all_littlewite_round);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.noback_all_round);
			}
		}else if(v.getId() == R.id.suppliesChangeResetButton){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.parseColor("#0452B2"));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.parseColor("#E0E0E1"));
			}
		}
		else if(v.getId() == R.id.suppliesShare){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.noback_all_littlewite_round);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.noback_all_round);
			}
		}
		else{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.parseColor("#0452B2"));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.parseColor("#00000000"));
			}
		}
		return false;
	}

	@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// *****************退出********************
		case R.id.suppliesBackLayout:
			finish();
			break;
		// *****************刷新组装********************
		case R.id.suppliesRefreshLayout:
			// The flag is cleared before refreshing, so further taps do nothing until runnable2
			// restores it; onResume calls refreshData without checking this flag.
			if (refrshclickable) {
				refrshclickable = false;
				new Thread(runnable2).start();
				refreshData();
			}
			break;
		// *****************所有设备用量重置********************
		case R.id.suppliesResetButton:
			if (freshable) {
				freshable = false;
				// The timer thread starts before the dialog appears, so the flag comes back after
				// 500 ms whichever button is pressed; it only stops a fast double tap from opening
				// two dialogs.
				new Thread(runnable1).start();
				new AlertDialog.Builder(this).setTitle("如您还未更换耗材，建议不使用重置功能。您确定要重置吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 验证sn号存在并重置
								XinSerManager.checksn_exist(SuppliesActivity.this,
										AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_id,
										AppInforBean.homes.get(0).xiaoxins.get(position).sn,
										new XinSerManager.onSuccess() {

											@Override
											public void run(JSONObject jsonString) {
												if (XinSerManager.getJsonString(jsonString, "ret").equals("Ok")) {
													XinSerManager.initxiaoxin_partstatus(SuppliesActivity.this, userid,
															homeid, xiaoxinid, new XinSerManager.onSuccess() {

																@Override
																public void run(JSONObject jsonString)
																		throws JSONException {
																	// The reset reply has the same worktime and lefttime
																	// fields as the status fetch, so both text views are
																	// filled from it in the same way.
																	if (jsonString.getString("ret").equals("Ok")) {
																		allWorkTimeTextView
																				.setText(jsonString.getString("worktime") + "小时");
																		suppliesChangeTextView
																				.setText(jsonString.getString("lefttime") + "小时");

																	} else {
																		ToastUtils.show(SuppliesActivity.this, "重置失败");
																	}
																}
															});
												} else {
													Toast.makeText(SuppliesActivity.this, "设备已被删除，正在重新获取设备信息",
															Toast.LENGTH_SHORT).show();
													finish();
												}
											}
										});

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
			break;
		// ********************点击购买照片******************
		case R.id.suppliesBuyByjd:
			// All three buy buttons show the same short toast and do nothing else.
			Toast.makeText(this, "暂未开启", Toast.LENGTH_SHORT).show();
			break;
		case R.id.suppliesBuyByWeixin:
			Toast.makeText(this, "暂未开启", Toast.LENGTH_SHORT).show();
			break;
		case R.id.suppliesBuyByTaobao:
			Toast.makeText(this, "暂未开启", Toast.LENGTH_SHORT).show();
			break;
		// ***********************分享布局************************
		case R.id.suppliesShare:
			if (!PresentHit.isFastClick()) {
				int h = 0;
				// The bitmap height is the total height of the ScrollView's children, so the image
				// covers the whole content and not just the visible part. Each child gets the
				// device_bg3 background before it is drawn, so that background appears in the
				// image. For example, a 1080-pixel-wide view with one 3000-pixel child gives a
				// 1080×3000 ARGB_8888 bitmap, about 13 MB at 4 bytes per pixel.
				for (int i = 0; i < scrollView.getChildCount(); i++) {
					h += scrollView.getChildAt(i).getHeight();
					scrollView.getChildAt(i).setBackgroundResource(R.drawable.device_bg3);
				}
				// 创建对应大小的bitmap
				Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(bitmap);
				scrollView.draw(canvas);
				// ShareDialog gets the handler together with the bitmap, and it reports its
				// results back through the message codes handled below.
				dialog = new ShareDialog(activity, R.style.dialog2, handler, bitmap, mController);
				dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
				dialog.getWindow().setWindowAnimations(R.anim.share_null);
				dialog.show();
				DisplayUtils.getLayoutParams(dialog, activity);
			}
			break;
		}
	}

	/**
	 * This handler is passed to ShareDialog. what 0 means success and 11 means sharing is in
	 * progress. 96 carries a file path in obj to send through the system chooser.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {
			// Message codes that are not listed are ignored. Returning false lets the Handler go
			// on with its own handling.
			switch (msg.what) {
			case 0:
				ToastUtils.show(activity, "分享成功");
				break;
			case 11:
				ToastUtils.show(activity, "正在分享");
				break;
			case 96:
				String path = (String) msg.obj;
				File file = new File(path);
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The image and its MIME type are attached only when the path names an existing
				// file; otherwise the chooser gets the subject and text only, with no type set.
				if (file != null && file.exists() && file.isFile()) {
					intent.setType("image/png");
					Uri u = Uri.fromFile(file);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, "艾可尼尔空气净化专家");
				intent.putExtra(Intent.EXTRA_TEXT, "艾可尼尔空气净化专家");
				// This flag is set because the chooser is started from a Handler callback rather
				// than from a click on the screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(Intent.createChooser(intent, "艾可尼尔空气净化专家"));
				break;
			}
			return false;
		}
	});

	/**
	 * Finds the status bar height through reflection: it loads the internal dimen resource class,
	 * reads the integer id held in its status_bar_height field, and turns that id into pixels. Any
	 * exception is caught and printed, and the result stays 0.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Declared here but assigned in initView, which runs in onCreate before any callback can write
	 * to them.
	 */
	TextView allWorkTimeTextView;
	TextView suppliesChangeTextView;


	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			refrshclickable = true;
		}
	};
	Runnable runnable1 = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			freshable = true;
		}
	};
	
	/**
	 * initData is called right away, without waiting for the serial check, so the history request
	 * runs alongside the check. If the check fails, a toast names the bound user and the screen is
	 * closed.
	 */
	public void refreshData() {

		XinSerManager.checksn_exist(this, ShareUtils.getUserId(this),
				AppInforBean.homes.get(0).xiaoxins.get(position).sn, new XinSerManager.onSuccess() {

					@Override
					public void run(JSONObject jsonString) {
						if (XinSerManager.getJsonString(jsonString, "ret").equals("Ok")) {
							XinSerManager.getxiaoxin_partstatus(SuppliesActivity.this,
									ShareUtils.getUserId(SuppliesActivity.this), homeid, xiaoxinid, new XinSerManager.onSuccess() {

										@Override
										public void run(JSONObject jsonString) throws JSONException {
											if (jsonString.getString("ret").equals("Ok")) {
												allWorkTimeTextView.setText(jsonString.getString("worktime") + "小时");
												suppliesChangeTextView
														.setText(jsonString.getString("lefttime") + "小时");
											} else {
												ToastUtils.show(SuppliesActivity.this, "获取失败");
											}
										}
									});

						} else {
							Toast.makeText(SuppliesActivity.this,
									"“" + AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_name
											+ "”已经更改设备配置，无法获取滤材信息",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});

		initData();
	}

	/** 获取历史数据 **/
	public void initData() {
		// The ids are turned into strings by joining them to ""; the fixed "1" is passed to the
		// history request unchanged.
		XinSerManager.getxiaoxin_histdaydata(this, ShareUtils.getUserId(this),
				"" + AppInforBean.homes.get(0).homeid, "" + AppInforBean.homes.get(0).xiaoxins.get(position).id,
				"1", new XinSerManager.onSuccess() {

					@Override
					public void run(JSONObject jsonString) throws JSONException {
						dataMonth = XinSerManager.getHistoryDayFromJson(SuppliesActivity.this, jsonString);
						custom_BarChart_MonthImageView.initData2(dataMonth, 31);
						// Scrolling by the full width moves the chart to its right end once the
						// data is loaded.
						horizontalScrollView.scrollTo(horizontalScrollView.getWidth(), 0);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request codes that the share service knows about get a sign-in handler; results for
		// any other code are passed to super and nothing more.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);

		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**内存管理**/
	private void clearMemory(){
		userid = null;
		homeid = null;
		xiaoxinid = null;
		activity = null;
		dataMonth = null;
	}

}
