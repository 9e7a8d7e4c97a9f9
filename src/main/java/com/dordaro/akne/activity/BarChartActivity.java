/*
 * Shows the history of one device's readings as bar charts, with its current PM2.5, temperature
 * and humidity panels above. onCreate reads the device index and current PM value from the Intent,
 * binds the views, colours the panels, then starts four asynchronous history requests whose
 * callbacks fill the data arrays. The four tab clicks choose which array the chart draws, and set
 * the shared fields timeType, timeTypeString and dataType that the horizontal scroll listener
 * reads to build its tip labels. The share button renders the whole ScrollView into a bitmap and
 * opens ShareDialog, which reports progress back through handler.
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
import com.dordaro.akne.CustomView.Custom_BarChart_MonthImageView;
import com.dordaro.akne.CustomView.Custom_TipsScrollView;
import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.MathAlgorithmUtil;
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

/**
 * 柱状图界面
 */
public class BarChartActivity extends Activity implements View.OnClickListener{
	TextView titleTextView,minuteTextView,hourTextView,dayTextView,monthTextView,dataTextView,fomesTextView,dataJudgeTextView;
	TextView barchart500,barchart400,barchart300,barchart200,barchart100,tipsLeft,tipsRight,healthAddviceContentTextView;
	TextView pm25Title1TextView,pm25Title2TextView,tempTitle1TextView,tempTitle2TextView,humiTitle1TextView,humiTitle2TextView,pm25ContentTextView,tempContentTextView,humiContentTextView;
	TextView healthAddviceTitleTextView,historyTitleTextView,tempTextView;
	ImageView backImageView,shareImageView,windImageView,weatherImageView,healthAddviceContentImageView;
	ScrollView scrollView;
	View pm25ColorView,tempColorView,humiColorView;
	Custom_TipsScrollView horizontalScrollView;
	Custom_BarChartImageView custom_BarChartImageView;
	Custom_BarChart_MonthImageView custom_BarChart_MonthImageView;
	
	/**
	 * Index into AppInforBean.homes.get(0).xiaoxins; it defaults to -1 when the Intent lacks
	 * "position", and every lookup in initView2 and getList uses it unchecked.
	 */
	int position;//表示点击的小新位置
	String type;//历史记录类型，如pm
	/**
	 * PM value passed in by the caller; the headline number and the air-quality band come from
	 * this, not from the stored pm25 string.
	 */
	int current_pm;
	boolean isShare = true;
	Activity activity;
	Dialog dialog;
	
	//客户端显示用
	int[] data1 = new int[60];
	int[] data2 = new int[60];
	int[] data3 = new int[60];
	int[] data4 = new int[60];
	/**
	 * One row per day and 24 columns per row; getHistoryDayFromJson replaces the whole array, so
	 * the row and column counts after a response are whatever that parser returns.
	 */
	int[][] dataMonth = new int[31][24];
	List<String> data1List = new ArrayList<String>();
	List<String> data2List = new ArrayList<String>();
	List<String> data3List = new ArrayList<String>();
	List<String> data4List = new ArrayList<String>();//不使用，月历史记录单独使用数组
	List<String> monthList = new ArrayList<String>();
	int timeType = 1;//1表示分，2表示小时，3表示天，4表示月，默认分
	/**
	 * Evaluated once when the activity object is built, so Global_ScreenData.screen_width must
	 * already hold the screen width by then. With a width of 1080 this gives 980 pixels of scroll
	 * mapped onto 30 data steps.
	 */
	float maxX = Global_ScreenData.screen_width - 100;
	boolean ifGetMaxX = true;
	
	String timeTypeString = "秒";
	/**
	 * Alias of whichever series is showing (data1, data2 or data3), read by the scroll listener;
	 * the month tab leaves it unchanged.
	 */
	int[] dataType = new int[60];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds any content, which is
		// why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barchart);
		
		Intent intent = getIntent();
		activity = this;
		position = intent.getIntExtra("position", -1);
		Global_Data.serviceUseful = false;//设置在非仪表盘界面
		type = intent.getStringExtra("type");
		current_pm = intent.getIntExtra("current_pm", 0);//传递当前小信的pm值
		
		// The order matters: initView2 writes into views that initView looks up, and the getList
		// callbacks draw into the chart views, so both must be bound before the requests start.
		initView();
		initView2();
		getList();//获取各种历史数据
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		custom_BarChartImageView = (Custom_BarChartImageView) findViewById(R.id.custom_BarChartImageView1);
		custom_BarChart_MonthImageView = (Custom_BarChart_MonthImageView) findViewById(R.id.cutom_BarChart_MonthImageView1);
		
		backImageView = (ImageView) findViewById(R.id.barchartBackImageView);
		titleTextView = (TextView) findViewById(R.id.barchartTitleTextView);
		shareImageView = (ImageView) findViewById(R.id.barchartShareImageView);
		shareImageView.setOnClickListener(this);
		dataTextView = (TextView) findViewById(R.id.barchartDataTextView);
		dataJudgeTextView = (TextView) findViewById(R.id.barchartAirJudgeTextView);
		scrollView = (ScrollView) findViewById(R.id.BarChartScroll);
		windImageView = (ImageView) findViewById(R.id.barchartWindImageView);
		weatherImageView = (ImageView)findViewById(R.id.barchartWeatherImageView);
		tempTextView = (TextView) findViewById(R.id.barchartTempTextView);
		fomesTextView = (TextView) findViewById(R.id.barchartFomesTextView);
		pm25Title1TextView = (TextView)findViewById(R.id.barChartPM25Title1);
		pm25Title2TextView = (TextView)findViewById(R.id.barChartPM25Title2);
		pm25ColorView = findViewById(R.id.barChartPM25Color);
		pm25ContentTextView = (TextView)findViewById(R.id.barChartPM25Content);
		tempTitle1TextView = (TextView)findViewById(R.id.barChartTempTitle1);
		tempTitle2TextView = (TextView)findViewById(R.id.barChartTempTitle2);
		tempColorView = findViewById(R.id.barChartTempColor);
		tempContentTextView = (TextView)findViewById(R.id.barChartTempContent);
		humiTitle1TextView = (TextView)findViewById(R.id.barChartHumiTitle1);
		humiTitle2TextView = (TextView)findViewById(R.id.barChartHumiTitle2);
		humiColorView = findViewById(R.id.barChartHumiColor);
		humiContentTextView = (TextView)findViewById(R.id.barChartHUmiContent);
		healthAddviceTitleTextView = (TextView)findViewById(R.id.barchartHeathAddviceTitleTextView);
		healthAddviceContentImageView = (ImageView)findViewById(R.id.barChart_HeathAddviceContentImageView);
		healthAddviceContentTextView = (TextView)findViewById(R.id.barChart_HeathAddviceContentTextView);
		
		historyTitleTextView = (TextView)findViewById(R.id.barchartHistoryTitleTextView);
		minuteTextView = (TextView) findViewById(R.id.barchartMinuteTextView);
		hourTextView = (TextView) findViewById(R.id.barchartHourTextView);
		dayTextView = (TextView) findViewById(R.id.barchartDayTextView);
		monthTextView = (TextView) findViewById(R.id.barchartMonthTextView);
		barchart500 = (TextView) findViewById(R.id.barchart500);
		barchart400 = (TextView) findViewById(R.id.barchart400);
		barchart300 = (TextView) findViewById(R.id.barchart300);
		barchart200 = (TextView) findViewById(R.id.barchart200);
		barchart100 = (TextView) findViewById(R.id.barchart100);
		tipsLeft = (TextView) findViewById(R.id.barchartTipsLeftTextView);
		tipsRight = (TextView) findViewById(R.id.barchartTipsRightTextView);
		tipsLeft.setVisibility(View.GONE);
		horizontalScrollView = (Custom_TipsScrollView) findViewById(R.id.barchartHorizontalScrollView);
		//滑动监听
		horizontalScrollView.setScrollViewListener(new Custom_TipsScrollView.ScrollViewListener() {
			
			@Override
			public void onScrollChanged(Custom_TipsScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				// Maps the scroll offset onto a window of 30 bars out of 60. With maxX 980 and x
				// 490, countf is 15.0, so bars 15 to 44 are highlighted and the right tip reads
				// "16秒前:" followed by dataType[44].
				float countf = x / maxX * 30;
				int count = (int)countf;//滑动位置对应的数据下标
				// Capping at 30 keeps count+29 at 59 or below, the last index of the 60-slot
				// arrays.
				if(count > 30){
					count = 30;
				}
				if(count < 0){
					count = 0;
				}
				if (timeType != 4) {//非月视图
					custom_BarChartImageView.initHighLight(count, count+29);
					tipsLeft.setVisibility(View.GONE);
					// tipsLeft is hidden just above, so this text is set but never shown while
					// scrolling.
					tipsLeft.setText((60-count)+timeTypeString+"前:"+dataType[count]);
					tipsRight.setText((30-count+1)+timeTypeString+"前:"+dataType[count+29]);
				}
			}
		});
	}
	
	/**
	 * Fills the current-reading panel. The PM band follows current_pm: 0-35, 36-75, 76-115,
	 * 116-150, 151-250, above 250. For example, 80 gets the third band's label, yellow swatch and
	 * indoor hint. The top two bands share their drawable, colour and advice, and differ only in
	 * the label.
	 */
	private void initView2() {
		titleTextView.setText(AppInforBean.homes.get(0).xiaoxins.get(position).name);
		float pmf = Float.parseFloat(AppInforBean.homes.get(0).xiaoxins.get(position).pm25);
		int i = (int)pmf;
		dataTextView.setText(String.valueOf(current_pm));
		if(current_pm <=35){
			dataJudgeTextView.setText("空气质量优");
			dataJudgeTextView.setBackgroundResource(R.drawable.air_bg_1_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#0099FF"));
			healthAddviceContentImageView.setImageResource(R.drawable.hint_window);
			healthAddviceContentTextView.setText("室内空气质量清新，适宜在室内进行工作、生活及运动");
		}else if(current_pm <=75){
			dataJudgeTextView.setText("空气质量良");
			dataJudgeTextView.setBackgroundResource(R.drawable.air_bg_2_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#83CA3E"));
			healthAddviceContentImageView.setImageResource(R.drawable.hint_window);
			healthAddviceContentTextView.setText("室内空气质量不错，可以在室内进行活动");
		}else if(current_pm <=115){
			dataJudgeTextView.setText("轻度污染");
			dataJudgeTextView.setBackgroundResource(R.drawable.air_bg_3_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#FDDC2F"));
			healthAddviceContentImageView.setImageResource(R.drawable.hint_indoor);
			healthAddviceContentTextView.setText("室内空气质量一般，建议开启空气净化器");
		}else if(current_pm <=150){
			dataJudgeTextView.setText("室内空气污染，请立即开启净化器");
			dataJudgeTextView.setBackgroundResource(R.drawable.air_bg_5_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#FF8C53"));
			healthAddviceContentImageView.setImageResource(R.drawable.hint_indoor);
			healthAddviceContentTextView.setText("室内空气污染严重，请调高空气净化器的风速");
		}else if(current_pm <=250){
			dataJudgeTextView.setText("重度污染");
			dataJudgeTextView.setBackgroundResource(R.drawable.air_bg_6_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#EE5746"));
			healthAddviceContentImageView.setImageResource(R.drawable.hint_indoor);
			healthAddviceContentTextView.setText("室内空气重度污染，请立即开启净化器，切换到急速净烟模式");
		}else{
			dataJudgeTextView.setText("严重污染");
			dataJudgeTextView.setBackgroundResource(R.drawable.air_bg_6_round);
			pm25ColorView.setBackgroundColor(Color.parseColor("#EE5746"));
			healthAddviceContentImageView.setImageResource(R.drawable.hint_indoor);
			healthAddviceContentTextView.setText("室内空气重度污染，请立即开启净化器，切换到急速净烟模式");
		}
		pm25ContentTextView.setText(String.valueOf(current_pm));
		// Temperature and humidity are parsed from the stored strings and truncated toward zero,
		// so "19.9" becomes 19 and falls in the first (blue) band. Temperature bands split at 20
		// and 30, humidity bands at 30 and 70.
		float tempf = Float.parseFloat(AppInforBean.homes.get(0).xiaoxins.get(position).temp);
		int tempi = (int)tempf;
		if (tempi < 20) {
			tempColorView.setBackgroundColor(Color.parseColor("#0099FF"));
		}else if (tempi < 30) {
			tempColorView.setBackgroundColor(Color.parseColor("#83CA3E"));
		}else {
			tempColorView.setBackgroundColor(Color.parseColor("#EE5746"));
		}
		tempContentTextView.setText(String.valueOf(tempi));
		float humif = Float.parseFloat(AppInforBean.homes.get(0).xiaoxins.get(position).humi);
		int humii = (int)humif;
		if (humii < 30) {
			humiColorView.setBackgroundColor(Color.parseColor("#0099FF"));
		}else if (humii < 70) {
			humiColorView.setBackgroundColor(Color.parseColor("#83CA3E"));
		}else {
			humiColorView.setBackgroundColor(Color.parseColor("#EE5746"));
		}
		humiContentTextView.setText(String.valueOf(humii));
		
		// shareImageView already got this listener in initView; setting it again replaces the same
		// listener.
		backImageView.setOnClickListener(this);
		shareImageView.setOnClickListener(this);
		minuteTextView.setOnClickListener(this);
		hourTextView.setOnClickListener(this);
		dayTextView.setOnClickListener(this);
		monthTextView.setOnClickListener(this);
	}

	/**
	 * 获取历史记录各个数据表，按分、时、天、月
	 */
	private void getList() {
		// Only the "pm" type issues requests; any other type leaves every series at its initial
		// zeros. The four callbacks can arrive in any order, and each writes only its own array.
		if (type.equals("pm")) {//获取pm2.5历史记录
			float pmf = Float.parseFloat(AppInforBean.homes.get(0).xiaoxins.get(position).pm25);
			
			//获取按秒历史数据
			XinSerManager.getxiaoxin_histdata(BarChartActivity.this, ShareUtils.getUserId(this),
			        AppInforBean.homes.get(0).homeid+"",
			        AppInforBean.homes.get(0).xiaoxins.get(position).id+"", "1", "s", "60", new XinSerManager.onSuccess() {
						
						@Override
						public void run(JSONObject response) throws JSONException {
							// Each reply is placed in reverse: list item i goes to slot size-1-i.
							// With 60 items, item 0 lands in slot 59, the right edge where the
							// chart starts scrolled to. With 40 items, slots 0 to 39 are filled
							// and slots 40 to 59 keep their earlier values. Values are truncated
							// to int and capped at 500, the top axis label.
							data1List = XinSerManager.getxiaoxin_histdataFromJson(BarChartActivity.this, response);
							for (int i = 0; i < data1List.size(); i++) {//将字符串数按顺序添加到数组中
								float pm = Float.parseFloat(data1List.get(i));
								data1[data1List.size()-1-i] = (int)pm;
								if (data1[data1List.size()-1-i] > 500) {
									data1[data1List.size()-1-i] = 500;
								}
							}
							//替换掉数组开始的几个0，使之表现不会为空
							data1 = MathAlgorithmUtil.change0ToArrayFront(data1);
							// Drawn only while the seconds tab is selected; another tab keeps its data.
							if (timeType == 1) {
								custom_BarChartImageView.initData2(data1, 10);
								dataType = data1;
								// Scrolls to the chart's full width so the newest bars at the
								// right end are in view.
								horizontalScrollView.scrollTo(custom_BarChartImageView.getWidth(), 0);
							}
							
						}
					});
			//获取60分钟历史数据
			XinSerManager.getxiaoxin_histdata(BarChartActivity.this, ShareUtils.getUserId(this),
			        AppInforBean.homes.get(0).homeid+"",
			        AppInforBean.homes.get(0).xiaoxins.get(position).id+"", "1", "mi", "60", new XinSerManager.onSuccess() {
						
						@Override
						public void run(JSONObject response) throws JSONException {
							// The minute series ("mi") is stored in data2 but only drawn when the
							// hour tab is clicked.
							data2List = XinSerManager.getxiaoxin_histdataFromJson(BarChartActivity.this, response);
							for (int i = 0; i < data2List.size(); i++) {//将字符串数按顺序添加到数组中
								float pm = Float.parseFloat(data2List.get(i));
								data2[data2List.size()-1-i] = (int)pm;
								if (data2[data2List.size()-1-i] > 500) {
									data2[data2List.size()-1-i] = 500;
								}
								
							}
							data2 = MathAlgorithmUtil.change0ToArrayFront(data2);
						}
					});
			//获取按小时历史数据
			XinSerManager.getxiaoxin_histdata(BarChartActivity.this, ShareUtils.getUserId(this),
			        AppInforBean.homes.get(0).homeid+"",
			        AppInforBean.homes.get(0).xiaoxins.get(position).id+"", "1", "h", "60", new XinSerManager.onSuccess() {
						
						@Override
						public void run(JSONObject response) throws JSONException {
							// The hourly series ("h") goes into data3 and is drawn by the day tab.
							data3List = XinSerManager.getxiaoxin_histdataFromJson(BarChartActivity.this, response);
							for (int i = 0; i < data3List.size(); i++) {//将字符串数按顺序添加到数组中
								float pm = Float.parseFloat(data3List.get(i));
								data3[data3List.size()-1-i] = (int)pm;
								if (data3[data3List.size()-1-i] > 500) {
									data3[data3List.size()-1-i] = 500;
								}
							}
							data3 = MathAlgorithmUtil.change0ToArrayFront(data3);
						}
					});
			//获取按天历史数据
			XinSerManager.getxiaoxin_histdaydata(BarChartActivity.this, ShareUtils.getUserId(this),
			        AppInforBean.homes.get(0).homeid+"",
			        AppInforBean.homes.get(0).xiaoxins.get(position).id+"", "1", new XinSerManager.onSuccess() {
						
						@Override
						public void run(JSONObject response) throws JSONException {
							//解析历史月记录方法
							dataMonth = XinSerManager.getHistoryDayFromJson(BarChartActivity.this, response);
							//对各类数据进行赋值
							custom_BarChart_MonthImageView.initData2(dataMonth, 31);
						}
					});
		}
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.barchartBackImageView:
			finish();
			break;
			
		// Skipped when PresentHit.isFastClick() returns true. The snapshot height is the sum of
		// the ScrollView's child heights, so content scrolled out of view is included. Each child
		// gets a background first so the bitmap has no transparent gaps.
		case R.id.barchartShareImageView://分享，全局截图
			if(!PresentHit.isFastClick()){
				int h=0;  
              for (int i = 0; i < scrollView.getChildCount(); i++)   
              {      
                  h += scrollView.getChildAt(i).getHeight();   
                  //对每个child设置背景
                  scrollView.getChildAt(i).setBackgroundResource(R.drawable.device_bg3); 
              } 
              Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);//截屏长度，截图类型
              Canvas canvas = new Canvas(bitmap);
              scrollView.draw(canvas);//将scrollView中的内容画到画布中
				
              // The dialog gets the bitmap, the handler and mController, so its results come back
              // as handler messages.
              dialog = new ShareDialog(activity, R.style.dialog2, handler, bitmap, mController);
				dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
				dialog.getWindow().setWindowAnimations(R.anim.share_null);

				dialog.show();
				DisplayUtils.getLayoutParams(dialog, activity);
			}
			
			break;
			
		// Each tab loads the series one unit finer than its label: this tab shows data1 (the "s"
		// request) with the unit 秒. It sets timeType, timeTypeString and dataType for the scroll
		// listener, restyles all four tabs, swaps which chart is visible and redraws.
		case R.id.barchartMinuteTextView://显示分类型历史数据
			timeType = 1;
			timeTypeString = "秒";
			tipsLeft.setVisibility(View.GONE);
			tipsRight.setVisibility(View.VISIBLE);
			// The initial tips read slot 30 and the last slot. Only the right one is visible, and
			// its text has no colon, unlike the text the scroll listener writes.
			tipsLeft.setText("30秒前:"+data1[30]);
			tipsRight.setText("1秒前"+data1[data1.length-1]);
			
			dataType = data1;
			minuteTextView.setBackgroundResource(R.drawable.white_back_left_round);
			hourTextView.setBackgroundResource(R.drawable.noback_no_round);
			dayTextView.setBackgroundResource(R.drawable.noback_no_round);
			monthTextView.setBackgroundResource(R.drawable.noback_right_round);
			
			minuteTextView.setTextColor(Color.BLACK);
			hourTextView.setTextColor(Color.WHITE);
			dayTextView.setTextColor(Color.WHITE);
			monthTextView.setTextColor(Color.WHITE);
			
			custom_BarChartImageView.setVisibility(View.VISIBLE);
			custom_BarChart_MonthImageView.setVisibility(View.GONE);
			
			custom_BarChartImageView.initData2(data1, 60);//更改历史数据显示
			horizontalScrollView.scrollTo(custom_BarChartImageView.getWidth(), 0);
			break;
		
		// Hour tab: shows data2 (the "mi" request) with the unit 分钟, 60 bars passed to initData2.
		case R.id.barchartHourTextView:
			timeType = 2;
			timeTypeString = "分钟";
			tipsLeft.setVisibility(View.GONE);
			tipsRight.setVisibility(View.VISIBLE);
			tipsLeft.setText("30分钟前:"+data2[30]);
			tipsRight.setText("1分钟前"+data2[data2.length-1]);
			
			dataType = data2;
			minuteTextView.setBackgroundResource(R.drawable.noback_left_round);
			hourTextView.setBackgroundResource(R.drawable.white_back_no_round);
			dayTextView.setBackgroundResource(R.drawable.noback_no_round);
			monthTextView.setBackgroundResource(R.drawable.noback_right_round);
			
			minuteTextView.setTextColor(Color.WHITE);
			hourTextView.setTextColor(Color.BLACK);
			dayTextView.setTextColor(Color.WHITE);
			monthTextView.setTextColor(Color.WHITE);
			
			custom_BarChartImageView.setVisibility(View.VISIBLE);
			custom_BarChart_MonthImageView.setVisibility(View.GONE);
			
			custom_BarChartImageView.initData2(data2, 60);//更改历史数据显示
			horizontalScrollView.scrollTo(custom_BarChartImageView.getWidth(), 0);
			break;
			
		// Day tab: shows data3 (the "h" request) with the unit 小时; initData2 receives 24 here
		// instead of 60.
		case R.id.barchartDayTextView:
			timeType = 3;
			timeTypeString = "小时";
			tipsLeft.setVisibility(View.GONE);
			tipsRight.setVisibility(View.VISIBLE);
			tipsLeft.setText("30小时前:"+data3[30]);
			tipsRight.setText("1小时前"+data3[data3.length-1]);
			
			dataType = data3;
			minuteTextView.setBackgroundResource(R.drawable.noback_left_round);
			hourTextView.setBackgroundResource(R.drawable.noback_no_round);
			dayTextView.setBackgroundResource(R.drawable.white_back_no_round);
			monthTextView.setBackgroundResource(R.drawable.noback_right_round);
			
			minuteTextView.setTextColor(Color.WHITE);
			hourTextView.setTextColor(Color.WHITE);
			dayTextView.setTextColor(Color.BLACK);
			monthTextView.setTextColor(Color.WHITE);
			
			custom_BarChartImageView.setVisibility(View.VISIBLE);
			custom_BarChart_MonthImageView.setVisibility(View.GONE);
			
			custom_BarChartImageView.initData2(data3, 24);//更改历史数据显示
			horizontalScrollView.scrollTo(custom_BarChartImageView.getWidth(), 0);
			break;
			
		// Month tab: both tips are worked out once from dataMonth and no chart data is passed; the
		// scroll listener skips this mode. For the initial 31x24 array, each average is a row's 24
		// values summed and integer-divided by 24. For example, a sum of 1210 gives 50.
		case R.id.barchartMonthTextView:
			timeType = 4;
			timeTypeString = "天";
			tipsLeft.setVisibility(View.GONE);
			tipsRight.setVisibility(View.INVISIBLE);
			int monthSum1 = 0;
			// The bound comes from row 1 but the values summed are from row 0; all rows have the
			// same length in the initial 24-column grid.
			for (int i = 0; i < dataMonth[1].length; i++) {
				monthSum1+=dataMonth[0][i];
			}
			int monthAverage1 = monthSum1/dataMonth[1].length;
			int monthSum31 = 0;
			for (int i = 0; i < dataMonth[30].length; i++) {
				monthSum31+=dataMonth[30][i];
			}
			int monthAverage31 = monthSum31/dataMonth[30].length;
			tipsLeft.setText("31天前:"+monthAverage31);
			tipsRight.setText("1天前:"+monthAverage1);
			minuteTextView.setBackgroundResource(R.drawable.noback_left_round);
			hourTextView.setBackgroundResource(R.drawable.noback_no_round);
			dayTextView.setBackgroundResource(R.drawable.noback_no_round);
			monthTextView.setBackgroundResource(R.drawable.white_back_right_round);
			
			minuteTextView.setTextColor(Color.WHITE);
			hourTextView.setTextColor(Color.WHITE);
			dayTextView.setTextColor(Color.WHITE);
			monthTextView.setTextColor(Color.BLACK);
			
			custom_BarChartImageView.setVisibility(View.GONE);
			custom_BarChart_MonthImageView.setVisibility(View.VISIBLE);	
			// Scrolls by the bar chart's width even though that view is now GONE; the month chart
			// is shown instead.
			horizontalScrollView.scrollTo(custom_BarChartImageView.getWidth(), 0);
			break;
		default:
			break;
		}
	}
	
	//全局分享的变量
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message codes come from ShareDialog: 11 and 0 show toasts, 96 opens the system share
			// chooser. Any other code is ignored, and returning false leaves the message
			// unconsumed.
			switch (msg.what) {
			case 11:
				ToastUtils.show(activity, "正在分享");
				break;
			case 96:// 通信工具选择界面
				// msg.obj is expected to be the String path of the saved screenshot. When that
				// file is missing, the intent is sent without a type or stream, carrying only the
				// subject and text extras.
				String msgString = (String) msg.obj;
				File file = new File(msgString);// 屏幕截图的路径
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				if (file != null && file.exists() && file.isFile()) {
					shareIntent.setType("image/png");
					Uri u = Uri.fromFile(file);
					shareIntent.putExtra(Intent.EXTRA_STREAM, u);
				}
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "示例应用");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "示例应用");
				// A new-task flag is set on the ACTION_SEND intent before it is wrapped in the
				// chooser.
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(Intent.createChooser(shareIntent,
						"示例应用"));
				break;
			case 0:
				ToastUtils.show(activity, "分享成功");
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 根据requestCode获取对应的SsoHandler
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
