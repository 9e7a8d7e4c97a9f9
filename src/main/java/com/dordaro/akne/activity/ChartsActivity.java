/*
 * Shows a ranking of areas by PM2.5 for the device chosen on the previous screen, and lets the
 * user share a screenshot of it. onCreate reads the device's index from the "position" extra.
 * onResume either uses a list already held in Global_Data.chartList or calls getList, which first
 * checks that the device still exists and then fetches the ranked list. Clicks go to onClick:
 * back, refresh (fetch again) and share, which captures the window into a bitmap and hands it,
 * with handler and mController, to a ShareDialog that reports back through messages to handler.
 */
package com.dordaro.akne.activity;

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
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.PresentHit;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartsActivity extends Activity implements View.OnClickListener {
	TextView shareTextView;
	ListView chartListView;
	ImageView backButton;
	ImageView refreshButton;
	TextView title1TextView;
	TextView title2TextView;
	Activity activity;
	/**
	 * Rows in display order. Each map supplies the "area_name" and "pm25_cn" strings the adapter
	 * binds, and each successful fetch replaces the whole list.
	 */
	List<HashMap<String, String>> chartList = new ArrayList<HashMap<String, String>>();
	LayoutInflater inflater;
	/**
	 * Index into the first home's device list, which getList uses for both requests and the error
	 * toast. It is -1 when the extra is absent.
	 */
	int position;
	boolean isShare = true;
	Bitmap bitmap1;
	Dialog dialog;
	View view;
	SimpleAdapter simpleAdapter;
	/**
	 * Umeng share service passed to ShareDialog, and asked in onActivityResult for the sign-on
	 * handler of a returning request.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.charts);
		activity = this;
		position = getIntent().getIntExtra("position", -1);
		Global_Data.serviceUseful = false;
		inflater = LayoutInflater.from(this);
		initView();
	}

	@Override
	protected void onResume() {
		// A prepared list is used only once: clearing Global_Data.chartList makes the next resume
		// fetch fresh data through getList.
		if (Global_Data.chartList == null) {
			getList();
		} else {
			chartList = Global_Data.chartList;
			initListView();
			Global_Data.chartList = null;
		}
		super.onResume();
	}

	private void initView() {
		backButton = (ImageView) findViewById(R.id.chartsBackLayout);
		refreshButton = (ImageView) findViewById(R.id.chartsRefreshLayout);
		title1TextView = (TextView) findViewById(R.id.chartsTitleTextView);
		title2TextView = (TextView) findViewById(R.id.chartsTitle2TextView);
		shareTextView = (TextView) findViewById(R.id.chartsShare);
		shareTextView.setOnClickListener(this);
		chartListView = (ListView) findViewById(R.id.chartsListView);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		shareTextView.setOnClickListener(this);
		// Only swaps the background for a pressed look. Returning false leaves the event
		// unconsumed, so the click listener set above still receives the click.
		shareTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					shareTextView
							.setBackgroundResource(R.drawable.noback_all_littlewite_round);
					break;
				case MotionEvent.ACTION_UP:
					shareTextView
							.setBackgroundResource(R.drawable.noback_all_round);
					break;
				}
				return false;
			}
		});
	}

	private void initListView() {
		simpleAdapter = new SimpleAdapter(this, chartList,
				R.layout.charts_item, new String[] { "area_name", "pm25_cn",
						}, new int[] { R.id.chartsItemCity,
						R.id.chartsItemPM25, }) {
			TextView chartsItemCity = null;
			TextView chartsItemPM25 = null;
			TextView chartsItemChart = null;

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A fresh row is inflated on every call and the recycled view is ignored. The rank
				// cell is filled here because SimpleAdapter binds only the two mapped keys; for
				// example, position 0 shows "1". super.getView then binds area_name and pm25_cn
				// onto this new view.
				convertView = inflater.inflate(R.layout.charts_item, null);
				chartsItemCity = (TextView) convertView
						.findViewById(R.id.chartsItemCity);
				chartsItemPM25 = (TextView) convertView
						.findViewById(R.id.chartsItemPM25);
				chartsItemChart = (TextView) convertView
						.findViewById(R.id.chartsItemChart);
				chartsItemChart.setText(position + 1 + "");
				return super.getView(position, convertView, parent);
			}
		};
		chartListView.setAdapter(simpleAdapter);
	}

	private void getList() {
		
		// The two requests are chained, and the device check must answer ret "Ok" before the
		// ranking is requested with the user id and "2". A failed check shows the binding user's
		// name in a toast and closes the screen. A failed ranking request only shows a toast and
		// keeps the old rows.
		XinSerManager.checkxiaoxin_exist(this,AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_id,
				AppInforBean.homes.get(0).xiaoxins.get(position).sn,new XinSerManager.onSuccess() {
					@Override
					public void run(JSONObject jsonObject) {
						if(XinSerManager.getJsonString(jsonObject, "ret").equals("Ok")){
							XinSerManager.getarealist_pm25order(ChartsActivity.this,ShareUtils.getUserId(ChartsActivity.this), "2",new XinSerManager.onSuccess() {
								
								@Override
								public void run(JSONObject jsonObject) throws JSONException {
									if(XinSerManager.getJsonString(jsonObject, "ret").equals("Ok")){
										chartList=XinSerManager.getCityChartFromJson(ChartsActivity.this,jsonObject);
										initListView();
									}else{
										Toast.makeText(ChartsActivity.this, "暂时没有城市信息，请稍后", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}else{
							Toast.makeText(ChartsActivity.this, "“"+AppInforBean.homes.get(0).xiaoxins.get(position).bind_user_name+"”"+"已经更改设备配置，无法获取排行榜信息", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chartsBackLayout:
			finish();
			break;
		case R.id.chartsRefreshLayout:
			getList();
			break;
		case R.id.chartsShare:
			// isFastClick keeps a quick double tap from opening a second dialog.
			if (!PresentHit.isFastClick()) {
				view = v.getRootView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bitmap = view.getDrawingCache();
				if (bitmap != null) {
					// 去掉顶部状态栏和标题栏的高度
					Rect frame = new Rect();
					this.activity.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					int statusBarHeight = frame.top; // 状态栏和标题栏的高度
					int width = bitmap.getWidth();
					// The crop drops the rows above the visible frame. With a 1920-pixel capture
					// and frame.top of 75, the copy starts at y 75 and is 1845 pixels tall. The
					// source cache is then recycled and released, so only bitmap1 remains.
					int height = bitmap.getHeight() - statusBarHeight;
					bitmap1 = Bitmap.createBitmap(bitmap, 0, statusBarHeight,
							width, height);
					bitmap.recycle();
					view.destroyDrawingCache();
					view.setDrawingCacheEnabled(false);
				}
				// bitmap1 is passed as it stands: without a new capture it is whatever the last
				// share left, or null on the first share.
				dialog = new ShareDialog(activity, R.style.dialog2, handler,
						bitmap1, mController);
				dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
				dialog.getWindow().setWindowAnimations(R.anim.share_null);
				dialog.show();
				DisplayUtils.getLayoutParams(dialog, activity);
				break;
			}
		}
	}

	/**
	 * Built along with the activity, so it handles messages on that thread. What 0 and 11 only
	 * show toasts; 96 carries a file path in obj.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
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
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// An existing regular file is sent as a PNG stream. Otherwise the chooser gets a
				// text-only share with the same subject and text.
				if (file != null && file.exists()
						&& file.isFile()) {
					shareIntent.setType("image/png");
					Uri u = Uri.fromFile(file);
					shareIntent.putExtra(Intent.EXTRA_STREAM, u);
				} else {
					shareIntent.setType("text/plain");
				}
				shareIntent
						.putExtra(Intent.EXTRA_SUBJECT, "艾可尼尔空气净化专家");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "艾可尼尔空气净化专家");
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(Intent.createChooser(shareIntent, "艾可尼尔空气净化专家"));
				break;
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands the result to the Umeng SSO handler registered for this request code, if there is
		// one, so a sign-on started from the share dialog can complete.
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

	private void clearMemory() {
		inflater = null;
		chartList = null;
		simpleAdapter = null;
		activity = null;
	}

}
