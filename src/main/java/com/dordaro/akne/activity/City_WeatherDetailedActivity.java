/*
 * Shows one city's air quality and weather. onCreate reads the list index from the intent, takes
 * the city list held in AppInforBean, binds the views and fills them from the cached City. It then
 * asks XinSerManager for fresh data; the reply replaces that City and fills the views again. Below
 * the readings, a 60-bar chart of fixed sample values sits in a horizontal scroller whose position
 * picks a highlighted 30-bar window. The share button draws the whole scroll view into a bitmap
 * for ShareDialog, and the handler turns message codes into scrolling, toasts or a system share
 * chooser.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordaro.akne.CustomView.Custom_BarChartImageView;
import com.dordaro.akne.CustomView.Custom_TipsScrollView;
import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.City;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.PresentHit;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class City_WeatherDetailedActivity extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_weather_detailed);
		// Index into citys of the city to show; without the extra it is 0, and every later
		// citys.get(position) relies on it being inside the list.
		position = getIntent().getIntExtra("position", 0);
		activity = this;
		// citys is assigned the same list object as AppInforBean.homes.get(0).citys, not a copy,
		// so the replacement made in getarea_briefweather is also seen by any other code holding
		// that list.
		if (AppInforBean.homes != null && AppInforBean.homes.size() > 0
				&& AppInforBean.homes.get(0).citys != null)
			citys = AppInforBean.homes.get(0).citys;
		// initView3 must run before initView2, because initView2 writes to the PM10, O3, SO2, NO2
		// and CO content views that only initView3 binds.
		initView();
		initView3();
		initView2();
		// The cached City is already on screen at this point; this request only refreshes it.
		getarea_briefweather();
	}

	ScrollView scrollView;
	ImageView backImageView;
	ImageView shareImageView;

	TextView cityNameTextView;// 城市名称TextView
	TextView bigPM25TextView;// 大PM25 TextView
	TextView airJudgeTextView;// 空气质量判断TextView
	TextView tempTextView;// 温度 TextView
	ImageView weatherImageView;
	TextView fomesTitleTextView;// 室内甲醛

	TextView pmTitle1TextView;
	TextView pmTitle2TextView;
	TextView littlePM25TextView;// 小pm25数据
	View pm25ColorView;// 数值的颜色显示

	TextView healthAdviceTitleTextView;
	ImageView healthAdviceContent1ImageView;
	TextView healthAdviceContent1TextView;

	TextView pm10Title1TextView;
	TextView pm10Title2TextView;
	TextView pm10ContentTextView;

	TextView o3Title1TextView;
	TextView o3Title2TextView;
	TextView o3ContentTextView;

	TextView so2Title1TextView;
	TextView so2Title2TextView;
	TextView so2ContentTextView;

	TextView no2Title1TextView;
	TextView no2Title2TextView;
	TextView no2ContentTextView;

	TextView co2Title1TextView;
	TextView co2Title2TextView;
	TextView co2ContentTextView;

	TextView historyTitleTextView;
	Custom_BarChartImageView custom_BarChartImageView;
	Custom_TipsScrollView custom_TipsScrollView;
	TextView leftTipsTextView;
	TextView rightTipsTextView;
	TextView pm500TextView;
	TextView pm400TextView;
	TextView pm300TextView;
	TextView pm200TextView;
	TextView pm100TextView;

	/**
	 * Sixty fixed sample values for the history chart; index 0 is labelled 60 days ago and index
	 * 59 is labelled 2 days ago by the scroll listener below.
	 */
	int[] data = new int[] { 88, 127, 89, 57, 90, 121, 77, 136, 157, 91, 83,
			65, 155, 53, 190, 101, 177, 99, 123, 55, 99, 123, 55, 53, 190,
			101, 88, 127, 191, 11, 188, 122, 79, 66, 78, 157, 210, 133, 152,
			111, 150, 134, 91, 54, 92, 161, 87, 136, 107, 51, 82, 122, 82, 56,
			78, 141, 79, 132, 156, 92 };

	Dialog dialog;
	int position;
	Activity activity;
	boolean isShare = true;

	private List<City> citys = new ArrayList<City>();

	private void getarea_briefweather() {
		// Sends the user id and the shown city's area_id; the callback runs only for a reply that
		// XinSerManager passes on as a JSONObject.
		XinSerManager.getarea_briefweather(activity,
				ShareUtils.getUserId(activity), citys.get(position).area_id,
				new XinSerManager.onSuccess() {

					@Override
					public void run(JSONObject obj) throws JSONException {
						// On "Ok", only the first City parsed from the "area" array is used; any
						// other reply shows its errmsg text as a toast and leaves the list
						// unchanged.
						if (obj.getString("ret").equals("Ok")) {
							City city = XinSerManager.getCityFromJson(obj.getJSONArray("area")).get(0);
							// Removing and then adding at the same index swaps the City in place,
							// so position still points at this city when initView2 reads it.
							citys.remove(position);
							citys.add(position, city);
							initView2();
							System.out
									.println(obj + "--"
											+ citys.get(position).aqi);
						} else
							ToastUtils.show(activity, obj.getString("errmsg"));
					}
				});
	};

	boolean ifGetMaxX = true;
	/**
	 * Computed once when the activity object is created, from whatever
	 * Global_ScreenData.screen_width holds at that moment; the scroll listener treats this many
	 * pixels as a full 30-bar shift.
	 */
	float maxX = Global_ScreenData.screen_width - 100;

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.cityWeatherDetailedScrolled);
		backImageView = (ImageView) findViewById(R.id.cityWeatherDetailedBackImageView);
		shareImageView = (ImageView) findViewById(R.id.cityWeatherDetailedShareImageView);

		cityNameTextView = (TextView) findViewById(R.id.cityWeatherDetailedTitleTextView);
		bigPM25TextView = (TextView) findViewById(R.id.cityWeatherDetailedDataTextView);
		airJudgeTextView = (TextView) findViewById(R.id.cityWeatherDetailedAirJudgeTextView);

		weatherImageView = (ImageView) findViewById(R.id.cityWeatherDetailedImageView);
		tempTextView = (TextView) findViewById(R.id.cityWeatherDetailedTempTextView);

		fomesTitleTextView = (TextView) findViewById(R.id.cityWeatherDetailedFomesTextView);

		pmTitle1TextView = (TextView) findViewById(R.id.cityWeatherDetailedPM25Title1);
		pmTitle2TextView = (TextView) findViewById(R.id.cityWeatherDetailedPM25Title2);
		littlePM25TextView = (TextView) findViewById(R.id.cityWeatherDetailedPM25Content);
		pm25ColorView = findViewById(R.id.cityWeatherDetailedPM25Color);

		healthAdviceTitleTextView = (TextView) findViewById(R.id.cityWeatherDetailedHeathAddviceTitleTextView);
		healthAdviceContent1ImageView = (ImageView) findViewById(R.id.cityWeatherDetailed_HeathAddviceContentImageView);
		healthAdviceContent1TextView = (TextView) findViewById(R.id.cityWeatherDetailed_HeathAddviceContentTextView);

		historyTitleTextView = (TextView) findViewById(R.id.cityWeatherDetailedHistoryTitleTextView);
		custom_BarChartImageView = (Custom_BarChartImageView) findViewById(R.id.cityWeatherDetailed_custom_BarChartImageView1);
		// The chart is given all 60 values; the listener below only moves the highlighted window
		// over them.
		custom_BarChartImageView.initData2(data, 60);

		leftTipsTextView = (TextView) findViewById(R.id.cityWeatherDetailedTipsLeftTextView);
		rightTipsTextView = (TextView) findViewById(R.id.cityWeatherDetailedTipsRightTextView);
		pm500TextView = (TextView) findViewById(R.id.cityWeatherDetailed500);
		pm400TextView = (TextView) findViewById(R.id.cityWeatherDetailed400);
		pm300TextView = (TextView) findViewById(R.id.cityWeatherDetailed300);
		pm200TextView = (TextView) findViewById(R.id.cityWeatherDetailed200);
		pm100TextView = (TextView) findViewById(R.id.cityWeatherDetailed100);

		custom_TipsScrollView = (Custom_TipsScrollView) findViewById(R.id.cityWeatherDetailedHorizontalScrollView);
		// Before the first layout pass the chart's width is still 0, so the handler repeats this
		// scroll once the 100 ms delay started in initView3 has passed.
		custom_TipsScrollView.scrollTo(custom_BarChartImageView.getWidth(), 0);
		custom_TipsScrollView
				.setScrollViewListener(new Custom_TipsScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(
							Custom_TipsScrollView scrollView, int x, int y,
							int oldx, int oldy) {
						// 滚动位置换算为高亮的起始天数（0~30）
						int count = (int) ((x / maxX) * 30);
						// Clamping keeps count + 29 within 0..59, the last index of data. Example:
						// x = maxX / 2 gives count 15, bars 15 to 44 are highlighted, the left
						// label reads "45天前:101" (data[15]) and the right one reads "16天前:92"
						// (data[44]).
						if (count > 30)
							count = 30;
						if (count < 0)
							count = 0;
						custom_BarChartImageView.initHighLight(count,
								(count + 29));
						leftTipsTextView.setText((60 - count) + "天前:" + data[count]);
						rightTipsTextView.setText((31 - count) + "天前:" + data[count + 29]);
					}
				});
		// 添加监听
		backImageView.setOnClickListener(this);
		shareImageView.setOnClickListener(this);
	}

	private void initView2() {
		// Reads the City fresh from citys on every call, so a second call after the server reply
		// shows the replaced entry.
		cityNameTextView.setText(citys.get(position).area_name);
		// The big number starts as aqi and is replaced just below by the whole-number PM2.5
		// whenever pm25_cn is present.
		bigPM25TextView.setText(citys.get(position).aqi);

		// As with the values below, a null or empty PM2.5 value is not parsed: the big number keeps
		// the aqi, and the small number, the band and the advice stay as they were.
		boolean cityPmKnown = citys.get(position).pm25_cn != null
				&& !citys.get(position).pm25_cn.equals("");
		float cityPmF = cityPmKnown ? Float.parseFloat(citys.get(position).pm25_cn) : 0;
		// The cast truncates rather than rounds, so "75.9" becomes 75 and falls in the 良 band, not
		// the 轻度污染 one.
		int cityPmI = (int) cityPmF;
		if (cityPmKnown) {
			bigPM25TextView.setText(String.valueOf(cityPmI));
			littlePM25TextView.setText(String.valueOf(cityPmI));
		}

		// Each pollutant string is parsed as a float and truncated to an int for display; the CO
		// field goes to the view named co2ContentTextView.
		if (citys.get(position).pm10_cn != null
				&& !citys.get(position).pm10_cn.equals(""))
			pm10ContentTextView.setText(String.valueOf((int) Float.parseFloat(citys.get(position).pm10_cn)));
		if (citys.get(position).o3 != null
				&& !citys.get(position).o3.equals(""))
			o3ContentTextView.setText(String.valueOf((int) Float.parseFloat(citys.get(position).o3)));
		if (citys.get(position).so2 != null
				&& !citys.get(position).so2.equals(""))
			so2ContentTextView.setText(String.valueOf((int) Float.parseFloat(citys.get(position).so2)));
		if (citys.get(position).no2 != null
				&& !citys.get(position).no2.equals(""))
			no2ContentTextView.setText(String.valueOf((int) Float.parseFloat(citys.get(position).no2)));
		if (citys.get(position).co != null
				&& !citys.get(position).co.equals(""))
			co2ContentTextView.setText(String.valueOf((int) Float.parseFloat(citys.get(position).co)));

		// Bands are checked in rising order and each bound is inclusive, so 35 is 优, 36 is 良 and
		// 251 is 严重污染. Example: PM2.5 of 120 skips the first three bands and lands in 中度污染 with
		// the #FF8C53 colour and the stay-indoors advice. The last two bands share one colour.
		if (!cityPmKnown) {
			// no PM2.5 value to judge
		} else if (cityPmI <= 35) {
			airJudgeTextView.setText("空气质量优");
			airJudgeTextView.setBackgroundResource(R.drawable.air_bg_1_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#0099FF"));

			healthAdviceContent1ImageView.setImageResource(R.drawable.hint_window);
			healthAdviceContent1TextView.setText("可开窗通风");
		} else if (cityPmI <= 75) {
			airJudgeTextView.setText("空气质量良");
			airJudgeTextView.setBackgroundResource(R.drawable.air_bg_2_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#83CA3E"));

			healthAdviceContent1ImageView.setImageResource(R.drawable.hint_window);
			healthAdviceContent1TextView.setText("可开窗通风");
		} else if (cityPmI <= 115) {
			airJudgeTextView.setText("轻度污染");
			airJudgeTextView.setBackgroundResource(R.drawable.air_bg_3_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#FDDC2F"));

			healthAdviceContent1ImageView.setImageResource(R.drawable.hint_indoor);
			healthAdviceContent1TextView.setText("避免户外运动，老人和小孩避免外出");
		} else if (cityPmI <= 150) {
			airJudgeTextView.setText("中度污染");
			airJudgeTextView.setBackgroundResource(R.drawable.air_bg_4_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#FF8C53"));

			healthAdviceContent1ImageView.setImageResource(R.drawable.hint_indoor);
			healthAdviceContent1TextView.setText("避免户外运动，老人和小孩避免外出");
		} else if (cityPmI <= 250) {
			airJudgeTextView.setText("重度污染");
			airJudgeTextView.setBackgroundResource(R.drawable.air_bg_5_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#EE5746"));

			healthAdviceContent1ImageView.setImageResource(R.drawable.hint_indoor);
			healthAdviceContent1TextView.setText("避免户外运动，老人和小孩避免外出");
		} else {
			airJudgeTextView.setText("严重污染");
			airJudgeTextView.setBackgroundResource(R.drawable.air_bg_6_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#EE5746"));

			healthAdviceContent1ImageView.setImageResource(R.drawable.hint_indoor);
			healthAdviceContent1TextView.setText("避免户外运动，老人和小孩避免外出");
		}

		// Order matters: the exact match for "晴间多云" has to come before the contains("多云") test, or
		// it would get the plain cloudy icon. A mixed text such as "小雨转中雨" takes the first match,
		// graph_14.
		if (citys.get(position).weather.equals("晴间多云"))
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_02);
		else if (citys.get(position).weather.contains("霾"))
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_06);
		else if (citys.get(position).weather.contains("小雨"))
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_14);
		else if (citys.get(position).weather.contains("中雨"))
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_13);
		else if (citys.get(position).weather.contains("大雨"))
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_08);
		else if (citys.get(position).weather.contains("雷阵雨"))
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_10);
		else if (citys.get(position).weather.contains("多云"))
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_04);
		else if (citys.get(position).weather.equals("阴"))
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_04);
		else if (citys.get(position).weather.equals("晴"))
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_01);
		else
			weatherImageView
					.setImageResource(R.drawable.ic_stat_weathericon_graph_01);

		// temp is shown as received, with the unit appended.
		tempTextView.setText(citys.get(position).temp + "℃");
	}

	private void initView3() {
		pm10Title1TextView = (TextView) findViewById(R.id.cityWeatherDetailedPM10Title1);
		pm10Title2TextView = (TextView) findViewById(R.id.cityWeatherDetailedPM10Title2);
		pm10ContentTextView = (TextView) findViewById(R.id.cityWeatherDetailedPM10Content);

		o3Title1TextView = (TextView) findViewById(R.id.cityWeatherDetailedO3Title1);
		o3Title2TextView = (TextView) findViewById(R.id.cityWeatherDetailedO3Title2);
		o3ContentTextView = (TextView) findViewById(R.id.cityWeatherDetailedo3Content);

		so2Title1TextView = (TextView) findViewById(R.id.cityWeatherDetailedSO2Title1);
		so2Title2TextView = (TextView) findViewById(R.id.cityWeatherDetailedSO2Title2);
		so2ContentTextView = (TextView) findViewById(R.id.cityWeatherDetailedSO2Content);

		no2Title1TextView = (TextView) findViewById(R.id.cityWeatherDetailedNO2Title1);
		no2Title2TextView = (TextView) findViewById(R.id.cityWeatherDetailedNO2Title2);
		no2ContentTextView = (TextView) findViewById(R.id.cityWeatherDetailedNO2Content);

		co2Title1TextView = (TextView) findViewById(R.id.cityWeatherDetailedCOTitle1);
		co2Title2TextView = (TextView) findViewById(R.id.cityWeatherDetailedCOTitle2);
		co2ContentTextView = (TextView) findViewById(R.id.cityWeatherDetailedCOContent);

		// The thread only waits 100 ms and then posts message 2; scrolling itself happens on the
		// handler's thread, since views should not be touched from this background thread.
		new Thread(runnable).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cityWeatherDetailedBackImageView:
			finish();
			break;
		case R.id.cityWeatherDetailedShareImageView:
			// PresentHit.isFastClick gates the share action, so a click it reports as fast does
			// nothing.
			if (!PresentHit.isFastClick()) {
				int h = 0;
				// h becomes the full content height of the scroll view, which can exceed its
				// visible height, so the bitmap captures everything that would be scrolled.
				// Setting device_bg3 on each child makes the snapshot draw over that background. h
				// must be above zero, because createBitmap rejects a zero height.
				for (int i = 0; i < scrollView.getChildCount(); i++) {
					h += scrollView.getChildAt(i).getHeight();
					scrollView.getChildAt(i).setBackgroundResource(
							R.drawable.device_bg3);
				}
				final Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(),
						h, Bitmap.Config.ARGB_8888); // 创建与scrollView内容同尺寸的位图
				final Canvas c = new Canvas(bitmap); // 将画布实例化
				scrollView.draw(c); // 将scrollView整个绘制到画布上
				// ShareDialog receives this activity's handler, so the status codes 0, 11 and 96
				// handled below can come back from the sharing flow.
				dialog = new ShareDialog(activity, R.style.dialog2, handler,
						bitmap, mController);
				// Gravity is set on the window attributes before show() so the dialog opens
				// against the right edge; DisplayUtils then adjusts its layout once it is showing.
				dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
				dialog.getWindow().setWindowAnimations(R.anim.share_null);
				dialog.show();
				DisplayUtils.getLayoutParams(dialog, activity);
			}
			break;
		}
	}

	/**
	 * One UMSocialService for this screen, passed to ShareDialog and used again in
	 * onActivityResult to find the SSO handler.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Runs once per initView3 call; an interrupted sleep is only logged, and message 2 is still
	 * sent.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(100);// 线程暂停100毫秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(2);
		}
	};

	/**
	 * Built while the activity object is constructed, so the Handler binds to that thread's Looper
	 * and its callback runs there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each code is handled separately: 2 re-scrolls the history strip to its right end, 0
			// and 11 are sharing status toasts, and 96 carries an image path in msg.obj. Unlisted
			// codes are ignored.
			switch (msg.what) {
			case 2:
				custom_TipsScrollView.scrollTo(
						custom_BarChartImageView.getWidth(), 0);
				break;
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
				// If the path does not point to an existing file, the intent goes out with subject
				// and text only and no type or attached stream.
				if (file != null && file.exists() && file.isFile()) {
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, "清风空气净化专家");
				intent.putExtra(Intent.EXTRA_TEXT, "清风空气净化专家");
				// Set on the share intent, which is then wrapped by Intent.createChooser before
				// startActivity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(Intent.createChooser(intent, "清风空气净化专家"));
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** SSO 授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
