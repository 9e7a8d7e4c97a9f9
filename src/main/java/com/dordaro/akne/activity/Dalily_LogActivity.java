/*
 * Shows the operation history of one device, chosen by the "position" extra, as an index into the
 * device list of the first home in AppInforBean. Each time the activity resumes, it uses a list
 * already placed in Global_Data.dailyLogList if there is one. Otherwise it asks XinSerManager to
 * confirm the device binding and then fetches the log. iniList filters raw records and rewrites
 * them into trueList, which initListView binds to the ListView. The share button captures a
 * screenshot for ShareDialog, and the handler answers the dialog's messages with toasts or a
 * system share chooser.
 */
package com.dordaro.akne.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.utils.CreatCirCleDialog;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.PresentHit;
import com.dordaro.akne.utils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click and touch listener for the back, refresh and share controls.
 */
public class Dalily_LogActivity  extends Activity implements OnClickListener, OnTouchListener {

	// 操作记录
	LayoutInflater inflater;
	/**
	 * Raw records as parsed from the server, keyed by "time", "memo", "user_name" and "pm25".
	 */
	List<HashMap<String, String>> dailyLogList;
	ImageView backButton, refreshButton;
	ListView dailyLogListView;
	SimpleAdapter simpleAdapter;
	TextView shareButton, deviceNameTextView, dailyLogTitleTextView;
	Activity activity;
	Dialog newDialog;
	int position;
	/**
	 * Display rows built by iniList, with only the "time", "memo" and "pm25" keys; this is the
	 * list the adapter shows.
	 */
	List<HashMap<String, String>> trueList;
	/**
	 * Refresh clicks are honoured only while this is true; runnable sets it back to true.
	 */
	boolean ifRefreshAble = true;
	
	private View view = null; // 需要绘制的View
	Bitmap bitmap1; // 截屏图片
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去掉标题栏  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_log);
		inflater = LayoutInflater.from(this);
		dailyLogList = new ArrayList<HashMap<String, String>>();
		trueList = new ArrayList<HashMap<String, String>>();
		activity = Dalily_LogActivity.this;
		// Defaults to -1 when the launching intent has no "position" extra.
		position = getIntent().getIntExtra("position", -1);
		Global_Data.serviceUseful = false; // 当前进入查询操作记录activity
		initView();
	}

	@Override
	protected void onResume() {
		// A list handed over by another screen is used once and then set to null, so the next
		// resume fetches from the server.
		if (Global_Data.dailyLogList == null) {
			getList();
		} else {
			iniList(Global_Data.dailyLogList);
			initListView();
			Global_Data.dailyLogList = null;
		}
		super.onResume();
	}

	// 查询列表
	private void getList() {
		// The log is requested only after the existence check returns ret "Ok"; the check uses the
		// device's bind_user_id and sn. The log request passes "40" and "1" as given.
		XinSerManager.checkxiaoxin_exist(activity,
				AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_id,
				AppInforBean.homes.get(0).xiaoxins.get(position).sn,
				new XinSerManager.onSuccess() {
					@Override
					public void run(JSONObject json) {
						String ret = XinSerManager.getJsonString(json, "ret");
						if (ret.equals("Ok")) {
							XinSerManager.getoportlog(
									activity,
									AppInforBean.homes.get(0).xiaoxins
											.get(position).bind_user_id,
									AppInforBean.homes.get(0).homeid,
									AppInforBean.homes.get(0).xiaoxins
											.get(position).id, "40", "1",
									new XinSerManager.onSuccess() {
										@Override
										public void run(JSONObject response) throws JSONException {
											// Both lists are cleared before rebuilding because
											// iniList appends to trueList; without this a refresh
											// would repeat every row.
											newDialog.dismiss();
											dailyLogList.clear();
											trueList.clear();
											dailyLogList = XinSerManager.getOprtLogFromJson(activity, response);
											iniList(dailyLogList);
											// A new adapter is bound over the rebuilt trueList
											// each time, rather than notifying the old one.
											initListView();
										}
									});
						} else {
							// On any other ret, the user is told that the binding user changed the
							// device configuration, and the activity closes.
							newDialog.dismiss();
							Toast.makeText(
									activity,
									"“"
											+ AppInforBean.homes.get(0).xiaoxins
													.get(position).bind_user_name
											+ "”已经更改设备配置，无法获取操作历史的信息",
									Toast.LENGTH_SHORT).show();
							activity.finish();
						}
					}
				});
	}

	private void initView() {
		backButton = (ImageView) findViewById(R.id.dailyLogBackLayout);
		refreshButton = (ImageView) findViewById(R.id.dailyLogRefreshLayout);
		dailyLogListView = (ListView) findViewById(R.id.dailyLogListView);
		shareButton =(TextView)findViewById(R.id.dailyLogShare);
		shareButton.setOnClickListener(this);
		deviceNameTextView = (TextView) findViewById(R.id.dailyLogDevicesNameTextView);
		dailyLogTitleTextView = (TextView) findViewById(R.id.dailyLogTitleTextView);
		// The progress dialog is created here in onCreate, before onResume can start getList,
		// whose callbacks dismiss it.
		newDialog = CreatCirCleDialog.getCirCleDialog(this);

		// Clicks on the bottom layout are consumed without action; onClick has an empty case for
		// it.
		findViewById(R.id.dailyLogBottomLayout).setOnClickListener(this);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);
		refreshButton.setOnTouchListener(this);
		shareButton.setOnTouchListener(this);
	}

	private void initListView() {
		// The from/to arrays map the row keys time, memo and pm25 onto the three TextViews of each
		// item layout.
		simpleAdapter = new SimpleAdapter(this, trueList,
				R.layout.daily_log_item, new String[] { "time", "memo", "pm25" },
				new int[] { R.id.daiyLogItemDate, R.id.daiyLogItemDateAction,
						R.id.daiyLogItemPM }) {
			TextView daiyLogItemDate = null, daiyLogItemDateAction = null,
					daiyLogItemPM = null;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call and passed to super as convertView, so
				// SimpleAdapter fills this new view instead of recycling one.
				View view = inflater.inflate(R.layout.daily_log_item, null);
				daiyLogItemDate = (TextView) view
						.findViewById(R.id.daiyLogItemDate);
				daiyLogItemDateAction = (TextView) view
						.findViewById(R.id.daiyLogItemDateAction);
				daiyLogItemPM = (TextView) view.findViewById(R.id.daiyLogItemPM);
				return super.getView(position, view, parent);
			}
		};
		dailyLogListView.setAdapter(simpleAdapter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the share button changes background, on press and on release or cancel. Returning
		// false leaves the event unconsumed so onClick still fires.
		switch (v.getId()) {
			case R.id.dailyLogShare:
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					 shareButton.setBackgroundResource(R.drawable.noback_all_littlewite_round);
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					shareButton.setBackgroundResource(R.drawable.noback_all_round);
				break;
		}
		return false;
	}

	@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dailyLogBottomLayout:
			break;
		case R.id.dailyLogBackLayout:
			finish();
			break;
		case R.id.dailyLogRefreshLayout:
			if (ifRefreshAble) {
				// Shows the progress dialog, which the getList callbacks dismiss.
				newDialog.show();
				getList();
			}
			break;
		case R.id.dailyLogShare:
			// isFastClick is used to ignore repeated taps on share.
			if(!PresentHit.isFastClick()){
				// 获取当前Activity的界面图片
				view = v.getRootView(); // 获取需要绘制的View
				//创建新的截屏
				 view.setDrawingCacheEnabled(true);
		         view.buildDrawingCache();
		         Bitmap bitmap = view.getDrawingCache();
		         if (bitmap != null) {
		             // 获取状态栏高度
		             Rect frame = new Rect();
		             // The top of the visible display frame gives the status bar height, which is
		             // cut from the capture.
		             activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		             int statusBarHeight = frame.top;
		             // 获取屏幕长和高
		             int width = bitmap.getWidth();
		             int height = bitmap.getHeight();
		             // Crops the status bar off the top, e.g. a 1080x1920 capture with frame.top
		             // 72 gives a 1080x1848 image starting at y 72.
		             bitmap1 = Bitmap.createBitmap(bitmap, 0,
		                     statusBarHeight, width, height - statusBarHeight);
		             // The drawing cache is released once the cropped copy exists.
		             view.destroyDrawingCache();
		             // 释放bitmap
		             bitmap.recycle();
		             view.setDrawingCacheEnabled(false);
		         }
				// If the capture returned null, bitmap1 keeps whatever it held before, possibly
				// null. The dialog reports back through handler.
				dialog = new ShareDialog(activity, R.style.dialog2,handler,bitmap1,mController);
				// Anchors the share dialog to the right edge of the window.
				dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
				dialog.getWindow().setWindowAnimations(R.anim.share_null); // 添加动画
				dialog.show();
				DisplayUtils.getLayoutParams(dialog,activity);
				}
			break;
		}
	}

	/**
	 * Records whose memo contains ":9" are skipped. Keywords are tested in order and the first
	 * match wins, so a memo with both 风 and 启 becomes 调速. User names longer than three characters
	 * are cut, e.g. "abcdef" becomes "abc..". PM2.5 is truncated toward zero, so "35.8" shows as
	 * "35". Rows are appended without clearing trueList.
	 */
	public void iniList(List<HashMap<String, String>> list) {
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).get("memo").contains(":9")) {
				HashMap<String, String> map1 = new HashMap<String, String>();
				// Server times are in seconds, so they are scaled to milliseconds before
				// formatting.
				map1.put("time", secondsToTime(Long.parseLong(list.get(i).get(
						"time")) * 1000));
				String userName = list.get(i).get("user_name");
				if (userName.length() > 3)
					userName = userName.substring(0, 3) + "..";

				if (list.get(i).get("memo").contains("风")) {
					map1.put("memo", userName + "调速");
				} else if (list.get(i).get("memo").contains("启")) {
					map1.put("memo", userName + "开启");
				} else if (list.get(i).get("memo").contains("闭")) {
					map1.put("memo", userName + "关闭");
				} else if (list.get(i).get("memo").contains("添")) {
					map1.put("memo", userName + "添加");
				} else if (list.get(i).get("memo").contains("解")) {
					map1.put("memo", userName + "解绑");
				} else if (list.get(i).get("memo").contains("注")) {
					map1.put("memo", userName + "关注设备");
				} else if (list.get(i).get("memo").contains("模式")) {
					map1.put("memo", userName + "更换模式");
				} else if (list.get(i).get("memo").contains("wifi")) {
					map1.put("memo", userName + "配置");
				} else {
					map1.put("memo", userName + "操作");
				}
				float f = Float.parseFloat(list.get(i).get("pm25"));
				int pm25 = (int) f;
				map1.put("pm25", pm25 + "");
				trueList.add(map1);
			}
		}
	}

	/**
	 * Whole days are dropped and fields are not zero-padded, e.g. 90061000 ms, one day plus 1 h 1
	 * min 1 s, gives "1:1:1".
	 */
	public static String formatDuring(long mss) {
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return hours + ":" + minutes + ":" + seconds;
	}

	@SuppressLint("SimpleDateFormat")
	public static String secondsToTime(long time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		return df.format(date).substring(5, 16);
	}

	/**
	 * 处理分享相关的消息：提示分享状态，或以系统分享发送截图
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Message 96 carries a saved image path in obj. An existing regular file is shared as
			// a PNG stream, otherwise only text is sent.
			case 96:
				String saveImageURL=(String) msg.obj;
				File file = new File(saveImageURL);
				Intent share_intent = new Intent();  
				share_intent.setAction(Intent.ACTION_SEND);//设置分享行为  
				if (file != null && file.exists() && file.isFile()) {
					share_intent.setType( "image/png");//图片  
					Uri u = Uri.fromFile(file);  
					share_intent.putExtra(Intent.EXTRA_STREAM, u);  
				} else {
					share_intent.setType("text/plain");
				}
				share_intent.putExtra(Intent.EXTRA_SUBJECT, "示例应用");//添加分享内容标题  
				share_intent.putExtra(Intent.EXTRA_TEXT, "示例应用");//添加分享内容  
				// NEW_TASK lets the chooser start from the handler callback.
				share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 activity.startActivity(Intent.createChooser(share_intent, "示例应用")); 
				break;

				// Messages 0 and 11 only show a status toast. The callback returns false in every
				// case.
				case 0:
					ToastUtils.show(activity, "分享成功");
					break;
				case 11:
					ToastUtils.show(activity, "正在分享");
					break;
			}
			return false;
		}
	});

	/**
	 * The Umeng share service handed to ShareDialog and used in onActivityResult for SSO
	 * callbacks.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	boolean isShare=true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**使用SSO授权必须添加如下代码 */
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only when the Umeng config has an SSO handler registered for this
		// request code.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Drops the lists, adapter, activity, view and inflater. Any method that uses them afterwards,
	 * such as iniList or initListView, would throw NullPointerException.
	 */
	private void cleanMemory() {
		dailyLogList = null;
		trueList = null;
		simpleAdapter = null;
		activity = null;
		view = null;

		inflater = null;
	}

	/**
	 * Sleeps for two seconds before re-enabling refresh. The sleep blocks whatever thread runs it,
	 * so it must not run on the main thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(2000); // 睡眠2秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			ifRefreshAble = true;
		}
	};
}
