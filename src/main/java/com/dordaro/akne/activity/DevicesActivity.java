/*
 * Shows the user's devices on a one-page ViewPager holding a pull-to-refresh list, and keeps that
 * list in step with the server. On the first resume after onCreate sets the stored refresh flag,
 * and on a re-fetch broadcast, it shows a loading dialog and one second later runs getHomeList.
 * getHomeList fetches the user's homes, then requestlist fetches the first home's device details
 * and finally the brief city weather before the page is rebuilt. Worker threads and network
 * callbacks reach the UI through numbered messages to handler, and timed fallbacks close dialogs
 * when replies are late (10 s on first load, 5 s or less on refresh). Results are shared through
 * Global_Data, AppInforBean and ShareUtils preferences; the screen also shares a screenshot,
 * registers a JPush alias and tags, and picks a background from the hour and the weather text.
 */
package com.dordaro.akne.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.easylink.android.utils.ExampleUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dordaro.akne.CustomView.RemindDialog;
import com.dordaro.akne.CustomView.ShareDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.DevicesListAdapter;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.APKInfor;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.entitys.Home;
import com.dordaro.akne.entitys.MyActivityManager;
import com.dordaro.akne.service.GetDataService;
import com.dordaro.akne.service.NotyficationService;
import com.dordaro.akne.utils.CheckUtils;
import com.dordaro.akne.utils.DialogRemindShowUtils;
import com.dordaro.akne.utils.DialogUtils;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.PresentHit;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.TimeDownUtils;
import com.dordaro.akne.utils.ToastUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表
 */
@SuppressLint("NewApi")
public class DevicesActivity extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>
{

	/**
	 * Day or night weather icon, set together with the background in setBackground.
	 */
	private ImageView dayOrNightImageView;
	private TextView userNameTextView;
	private RelativeLayout backgroundLayout;
	/**
	 * Reassigned on every instantiateItem of the pager adapter, so it refers to the newest list
	 * page.
	 */
	private DevicesListAdapter adapter;
	/**
	 * 是否已经从请求到的数据中得到数据
	 */
	private boolean ifGetDataInTime = false;
	/**
	 * 是否可以刷新
	 */
	private boolean ifCanRefresh = true;
	/**
	 * 分享按钮
	 */
	private ImageView deviceShareButton;

	/**
	 * 设置按钮
	 */
	private ImageView updateButton;

	/**
	 * Root view captured for the share screenshot; its drawing cache is switched on and off around
	 * each capture.
	 */
	private View view = null;
	/**
	 * Screenshot without the status bar, handed to ShareDialog; it keeps its previous value when a
	 * capture yields no bitmap.
	 */
	Bitmap bitmap1;
	/**
	 * Share dialog, built anew on each share click and dismissed from the ShareDialogI click case.
	 */
	Dialog dialog;
	Dialog notificationDialog;
	boolean flag = true;
	/**
	 * Preference file in which setGuided records that the guide pages were seen.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private MyActivityManager activityManager;
	private Activity activity;
	List<Device> devices;
	/**
	 * First home from the last successful fetch; getHomeList checks it for null so GetDataService
	 * is started only while it is still unset.
	 */
	Home home;
	boolean ifGetSharedCity = true;
	/**
	 * Hour of day in Hong Kong time, 0 to 23, computed by setBackground.
	 */
	int currentHour;
	/**
	 * Weather text matched by substring in setBackground; the default value picks the sunny branch
	 * by day and the clear-night branch at night.
	 */
	String currentCityWeather = "晴";
	/**
	 * Action the MessageReceiver listens for; KEY_MESSAGE and KEY_EXTRAS name the intent extras it
	 * reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/** 用于存放内存卡上两个路径的string */
	String ourPath;
	String path;
	/** 有SD卡true 没 false */
	boolean sdCardExist;
	/**
	 * Generic progress dialog, dismissed by message 88 and by a failed pull-to-refresh.
	 */
	private ProgressDialog progressDialog;
	private ViewPager mViewPager;
	/**
	 * Loading dialog from initNewDialog; it is created in onCreate so message 88 can call
	 * isShowing on it without a null check.
	 */
	AlertDialog newLoadingDialog;
	/**
	 * Circle loading dialog shown while home data loads; closed by requestlist's callbacks, by
	 * message 88, or on failure in getHomeList.
	 */
	Dialog newnewDialog;
	/**
	 * Listens for the list-refresh and re-fetch broadcasts; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	MyBroadcastReceiver receiver;
	/**
	 * Replaced on every onResume; onDestroy unregisters the last one.
	 */
	private MessageReceiver mMessageReceiver;
	/**
	 * Red dot on the settings button, shown when an app or hardware update is flagged.
	 */
	private ImageView redImageView;
	String sn;
	String userid;
	View titleLayout;
	ImageView shoppingCarImageView, shoppingCarCloseImageView;

	// 新版main_notification_dialog
	ImageView notificationCloseImageView;
	TextView notificationTitleTextView, notificationContentTextView, notificationDialogCancelTextView,
			notificationDialogMakeSureTextView;
	RelativeLayout notificationBottomLayout;
	/**
	 * Slide-in animation attached to the notification dialog's bottom layout.
	 */
	Animation animation; // 声明一个动画  

	/**
	 * Created while the activity is constructed on the main thread, so messages posted from worker
	 * threads and network callbacks are handled on the UI thread. Returning false lets Handler's
	 * own empty handleMessage run too. The handler is also passed to ShareDialog and
	 * requesUpDateTCL, so codes not sent in this class can arrive from there.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 更新列表
			case 95:
				// Message 95 comes from endRefreshRunnable when no data arrived within 5 seconds
				// of a pull; rebuilding the page replaces the list that was refreshing.
				initAdapter();
				break;
			// 正在分享
			case 11:
				ToastUtils.show(activity, "正在分享");
				break;
			// 分享成功
			case 0:
				ToastUtils.show(activity, "分享成功");
				break;
			// 网络异常
			case -10:
				ToastUtils.show(activity, "网络异常");
				break;
			case -1:
				ToastUtils.show(activity, "网络异常");
				break;
			case 12:
				setBackground();

				break;
			// 关闭加载框并刷新列表
			case 88:
			{
				// Message 88 is the timeout path of runnable and runnableFirstTime and also
				// follows a failed pull-to-refresh; it closes whichever loading dialog is up.
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				if (newLoadingDialog.isShowing())
					newLoadingDialog.dismiss();
				if (newnewDialog.isShowing())
				{
					// Dismissing through DialogUtils is skipped when the activity is gone or
					// finishing.
					if (activity == null || activity.isFinishing())
					{
					}
					else
					{
						DialogUtils.dissmissDialog(activity, newnewDialog);
					}
				}

				// The rebuild is queued as message 99, so it runs after these dismissals.
				handler.sendEmptyMessage(99);
				break;
			}
			case 1:
				// Only shows the dot while the global update flag is set; otherwise this message
				// changes nothing.
				if (Global_Data.updateAble)
				{
					redImageView.setVisibility(View.VISIBLE);
					ShareUtils.setUpdateAble(activity, true);
				}
				break;
			case 99:
			{
				initAdapter();
			}
			break;
			case 91:
				ShareUtils.setUpdateAbleHardware(activity, false);
				break;
			case 90:
				ShareUtils.setUpdateAble(activity, false);
				// The dot is hidden only when no hardware update is pending either, since it
				// signals both kinds.
				if (!ShareUtils.getUpdateAbleHardware(activity))
				{
					redImageView.setVisibility(View.INVISIBLE);
				}
				break;
				//设置分享
			case 96:
				// msg.obj must be the image path as a String; a null path makes the File
				// constructor throw.
				File shareFile = new File((String) msg.obj);
				Intent share = new Intent(Intent.ACTION_SEND);
				// When the file is missing or not a regular file the intent carries only the
				// subject and text, with no type or stream.
				if (shareFile != null && shareFile.exists() && shareFile.isFile())
				{
					share.setType("image/png");
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
				}
				share.putExtra(Intent.EXTRA_SUBJECT, "艾可尼尔空气净化专家");
				share.putExtra(Intent.EXTRA_TEXT, "艾可尼尔空气净化专家");
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(Intent.createChooser(share, "艾可尼尔空气净化专家"));
				break;
				//重新获取数据
			case 97:
				// Message 97 arrives one second after the loading dialog is shown in onResume or
				// by the re-fetch broadcast, and starts the full reload.
				getHomeList();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * UMeng social service for the share descriptor; passed to ShareDialog and used in
	 * onActivityResult to finish SSO authorization.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Default display width and height in pixels are cached in Global_ScreenData;
		// mControlSystemOut only gates the debug print.
		Global_ScreenData.setScreen_width(getWindowManager().getDefaultDisplay().getWidth());
		Global_ScreenData.setScreen_height(getWindowManager().getDefaultDisplay().getHeight());
		if (APKInfor.mControlSystemOut)
		{
			System.out.println("screenwidth---" + Global_ScreenData.getScreen_width() + " ,screenheight---"
					+ Global_ScreenData.getScreen_height());
		}
		setContentView(R.layout.devices);
		ShareSDK.initSDK(this);
		// JPush is initialized here; resuming push, the tags and the alias follow in onResume.
		init();//初始化jpush
		// activity must be set before initView, which registers it with MyActivityManager and uses
		// it in listeners.
		activity = this;
		// Turns on the stored refresh flag so the next onResume with a network shows the loading
		// dialog and fetches data once.
		ShareUtils.setIfRefresh(activity, true);
		userid = ShareUtils.getUserId(activity);
		// Dialogs are created here, before any message can arrive, because message 88 calls
		// isShowing on them without null checks.
		initNewDialog();
		initView();
		// The pager is looked up here; initAdapter, which sets its adapter, runs only from later
		// messages and onResume.
		mViewPager = (ViewPager) findViewById(R.id.vp_list);
		initNotificationDialog();
		setGuided();//记录已看过引导页
		// judgeSD must run first because createPathOnly reads sdCardExist.
		judgeSD();
		createPathOnly();
		userNameTextView.setText(ShareUtils.getNickName(this));

		// Both actions go to MyBroadcastReceiver, which tells them apart by suffix.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.abel.action.broadcast");
		filter.addAction("cn.abel.action.broadcast_regetdata");
		receiver = new MyBroadcastReceiver();
		registerReceiver(receiver, filter);
		// Paints the background once now; message 12 repaints it later.
		setBackground();
	}

	/**初始化控件
	 * <p>Title: initView</p>
	 */
	private void initView()
	{
		// Neither dialog is shown here; onResume and the broadcast receiver show newnewDialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage("正在加载");
		View layout = getLayoutInflater().inflate(R.layout.dialog_circle, null);
		newnewDialog = new Dialog(this, R.style.dialog);
		newnewDialog.setContentView(layout);
		backgroundLayout = (RelativeLayout) findViewById(R.id.devicesBackgroundRelativeLayout);
		titleLayout = findViewById(R.id.DeviceTitleLayout);
		updateButton = (ImageView) findViewById(R.id.devicesUpdateButtonImage);
		activityManager = MyActivityManager.getInstance();
		// Registers this activity on the shared MyActivityManager stack.
		activityManager.pushOneActivity(activity);
		updateButton.setOnClickListener(this);
		deviceShareButton = (ImageView) findViewById(R.id.devicesShareButtonLayout);
		deviceShareButton.setOnClickListener(this);
		dayOrNightImageView = (ImageView) findViewById(R.id.devicesDayOrNightImageView);
		userNameTextView = (TextView) findViewById(R.id.devicesUserNameTextView);
		redImageView = (ImageView) findViewById(R.id.devicesUpdateRedImage);
		// Pressing tints the button and lifting clears it; returning false leaves the event to the
		// click listener, which opens settings.
		updateButton.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					updateButton.setBackgroundColor(Color.parseColor("#0452B2"));
					break;
				case MotionEvent.ACTION_UP:
					updateButton.setBackgroundColor(Color.parseColor("#00000000"));
					break;
				}
				return false;
			}

		});
		deviceShareButton.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					deviceShareButton.setBackgroundColor(Color.parseColor("#0452B2"));
					break;
				case MotionEvent.ACTION_UP:
					deviceShareButton.setBackgroundColor(Color.parseColor("#00000000"));
					break;
				}
				return false;
			}

		});
		shoppingCarImageView = (ImageView) findViewById(R.id.devicesShoppingCarImageView);
		shoppingCarCloseImageView = (ImageView) findViewById(R.id.devicesShoppingCarCloseImageView);
		// The shopping entry only shows a not-yet-open toast.
		shoppingCarImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Toast.makeText(activity, "暂未开启", Toast.LENGTH_SHORT).show();

			}
		});
		// Close hides both the entry and its close button until setShowShoppingCar shows them
		// again.
		shoppingCarCloseImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				shoppingCarImageView.setVisibility(View.GONE);
				shoppingCarCloseImageView.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * Setting a fresh adapter each time makes the pager drop its page and inflate a new list with
	 * a new DevicesListAdapter; the nickname is refreshed from preferences at the same time.
	 */
	private void initAdapter()
	{
		userNameTextView.setText(ShareUtils.getNickName(this));
		mViewPager.setAdapter(new ListViewPagerAdapter());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Single menu item with id 0, handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "注销");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		case 0:
			// Logout clears stored user data, sets the login type to 1, opens the login screen and
			// finishes this one.
			ShareUtils.cleanAllInfor(activity);
			Global_Data.loginType = 1;
			startActivity(new Intent(activity, Login2Activity.class));
			activity.finish();
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Global_Data.isForeground = true;
		// Both socket flags are cleared whenever this screen returns to the front.
		Global_Data.detailSocketflag = false;
		Global_Data.powerSocketflag = false;
		JPushInterface.resumePush(getApplicationContext());

		// Registered on each resume; registerMessageReceiver drops the previous receiver first.
		registerMessageReceiver(); // used for receive msg

		Set<String> tagSet2 = new LinkedHashSet<String>();
		tagSet2.add("out");
		// Tags and alias go through mHandler, whose callbacks retry after 60 seconds on a timeout.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet2));
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userid));
		// A pending socket change only rebuilds the page and clears the flag.
		if (Global_Data.socketChange)
		{
			initAdapter();
			Global_Data.socketChange = false;
		}
		ConnectivityManager mobConnManagerActivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfoActivity = mobConnManagerActivity.getActiveNetworkInfo();
		if ((mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()))
		{
			// 初始化一个列表的具体内容
			initAdapter();
			// Without a network the page is rebuilt from data already held and no request is made.
			Toast.makeText(activity, "请连接网络，否则无法加载数据", Toast.LENGTH_LONG).show();
		}
		else
		{
			if (APKInfor.mControlSystemOut)
			{
				System.out.println("userid```````````````````````````" + userid);
			}
			Intent startIntent = new Intent(activity, NotyficationService.class);
			activity.startService(startIntent);

			// The flag set in onCreate is cleared after use, so later resumes of the same instance
			// do not reload; re-fetches then come from the broadcast or pull-to-refresh.
			if (ShareUtils.getIfRefresh(this))
			{
				newnewDialog.show();
				DisplayUtils.getLayoutParams(newnewDialog, activity);
				TimeDownUtils.startTimeDown(newnewDialog);
				handler.sendEmptyMessageDelayed(97, 1000);
				ShareUtils.setIfRefresh(activity, false);
			}
		}

	}

	@Override
	protected void onPause()
	{
		// Global foreground flag, set true again in onResume.
		Global_Data.isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the stored app-update flag and resets the global count of devices taken before an
		// add.
		ShareUtils.setUpdateAble(this, false);
		Global_Data.addDevicesBeforeDevicesCount = 0;
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
		if (mMessageReceiver != null)
		{
			unregisterReceiver(mMessageReceiver);
		}
	}

	/**
	 * 根据当天的访问次数显示或隐藏购物车入口
	 * <p>Title: setShowShoppingCar</p>
	 */
	public void setShowShoppingCar()
	{
		// Stored entry is a two-element array: index 0 the day key, index 1 the visit count as a
		// string.
		String[] currentDayAndVisitQuantity = ShareUtils.getCurrentDayAndVisitQuantity(this);
		// The day key is the sum of the zero-based month and the day of month, e.g. March 5 gives
		// 2 + 5 = "7".
		String curDay = "" + (Calendar.getInstance().get(Calendar.MONTH) + Calendar.getInstance().get(Calendar.DATE));
		// Shown when the stored key differs from today's, or on the same key while the count is
		// "1"; e.g. stored {"7","1"} on key "7" shows it and stores "2", and the next visit reads
		// "2" and hides it.
		if (!currentDayAndVisitQuantity[0].equals(curDay))
		{
			Global_Data.ifShowShoppingCar = true;
		}
		else
		{
			if (currentDayAndVisitQuantity[1].equals("1"))
			{
				Global_Data.ifShowShoppingCar = true;
			}
			else
			{
				Global_Data.ifShowShoppingCar = false;
			}
		}

		// The stored count is incremented in every case; a non-numeric count makes parseInt throw.
		int curVisitQuantity = Integer.parseInt(currentDayAndVisitQuantity[1]) + 1;
		ShareUtils.setCurrentDayAndVisitQuantity(this, curDay, curVisitQuantity + "");
		if (Global_Data.ifShowShoppingCar)
		{
			shoppingCarImageView.setVisibility(View.VISIBLE);
			shoppingCarCloseImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			shoppingCarImageView.setVisibility(View.GONE);
			shoppingCarCloseImageView.setVisibility(View.GONE);
		}
	}

	/* 
	 * 设置屏幕背景色
	 *添加时间判断
	 */
	public void setBackground()
	{
		Time t = new Time("Asia/Hong_Kong");//取得香港时区的当前时间 
		t.setToNow();
		// %H yields 00 to 23, so the day branch covers 06:00 to 17:59; at hour 19 the night branch
		// runs.
		currentHour = Integer.parseInt(t.format("%H"));
		//白天背景
		if (currentHour < 18 && currentHour >= 6)
		{
			// Branch order matters because the tests are substring matches: 晴间多云 must come before
			// 晴, whose branch uses a different picture.
			if (currentCityWeather.contains("晴间多云"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.duoyun);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_02);

			}
			else if (currentCityWeather.contains("霾"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.mai_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_06);

			}
			else if (currentCityWeather.contains("小雨"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.yu_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_14);
			}
			else if (currentCityWeather.contains("中雨"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.yu_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_13);
			}
			else if (currentCityWeather.contains("大雨"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.yu_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_08);
			}
			else if (currentCityWeather.contains("雷阵雨"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.yu_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_12);
			}
			else if (currentCityWeather.contains("多云"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.duoyun);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_02);
			}
			else if (currentCityWeather.contains("阴"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.yin);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_02);

			}
			else if (currentCityWeather.contains("晴"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.qing_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_01);
			}
			else
			{
				backgroundLayout.setBackgroundResource(R.drawable.qing_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_01);

			}

			//夜晚背景
		}
		else
		{
			// Night mirrors the day tests in the same order; rain here uses leiyu_bg, and 晴间多云, 多云
			// and 阴 share one picture.
			if (currentCityWeather.contains("晴间多云"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.yejianduoyun);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_16);
			}
			else if (currentCityWeather.contains("霾"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.mai_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_06);
			}
			else if (currentCityWeather.contains("小雨"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.leiyu_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_14);
			}
			else if (currentCityWeather.contains("中雨"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.leiyu_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_13);
			}
			else if (currentCityWeather.contains("大雨"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.leiyu_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_08);
			}
			else if (currentCityWeather.contains("雷阵雨"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.leiyu_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_10);
			}
			else if (currentCityWeather.contains("多云"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.yejianduoyun);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_16);
			}
			else if (currentCityWeather.contains("阴"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.yejianduoyun);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_16);

			}
			else if (currentCityWeather.contains("晴"))
			{
				backgroundLayout.setBackgroundResource(R.drawable.yejianqing_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_15);
			}
			else
			{
				backgroundLayout.setBackgroundResource(R.drawable.yejianqing_bg);
				dayOrNightImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_15);
			}

		}

	}

	/**
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 * 设备按钮点击事件监听
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Opens the application settings screen.
		case R.id.devicesUpdateButtonImage:
			Intent intentset = new Intent(activity, ApplicationSettingActivity.class);
			startActivity(intentset);
			break;
		// 分享
		case R.id.devicesShareButtonLayout:
			// isFastClick filters rapid repeat taps so a burst starts only one capture and dialog.
			if (!PresentHit.isFastClick())
			{
				view = v.getRootView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bitmap = view.getDrawingCache();
				if (bitmap != null)
				{
					// frame.top is the status bar height; with a 1080x1920 capture and top 72 the
					// copy starts at y 72 and is 1080x1848.
					Rect frame = new Rect();
					activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					// 截屏并去掉状态栏部分
					bitmap1 = Bitmap.createBitmap(bitmap, 0, frame.top, bitmap.getWidth(), bitmap.getHeight()
							- frame.top);
					// The cache is freed and switched off once the copy exists, so the next
					// capture builds a new one.
					view.destroyDrawingCache();
					bitmap.recycle();
					view.setDrawingCacheEnabled(false);
				}
				// The dialog gets the handler so share progress and results can come back as
				// messages; it is pinned to the right edge with the share_null window animation.
				dialog = new ShareDialog(activity, R.style.dialog2, handler, bitmap1, mController);
				dialog.getWindow().getAttributes().gravity = Gravity.RIGHT;
				dialog.getWindow().setWindowAnimations(R.anim.share_null);
				dialog.show();
				DisplayUtils.getLayoutParams(dialog, activity);
			}
			break;

		// Closes the share dialog when a click from that view reaches this listener.
		case R.id.ShareDialogI:
			DialogUtils.dissmissDialog(this, dialog);
			break;

		}
	}

	/**
	 * <p>Title: initNotificationDialog</p>
	 * <p>Description: 显示提醒信息 </p>
	 */
	private void initNotificationDialog()
	{
		// Rebuilt whole each time MessageReceiver gets a push, so the content text shows the
		// latest messge; the dialog is created here but not shown.
		animation = AnimationUtils.loadAnimation(this, R.anim.addevice_slide_in_from_bottom);
		notificationDialog = new Dialog(this, R.style.dialog2);
		View notificationDialogView = LayoutInflater.from(this).inflate(R.layout.main_notification_dialog, null);
		notificationBottomLayout = (RelativeLayout) notificationDialogView
				.findViewById(R.id.main_notification_dialogBottomLayout);
		notificationTitleTextView = (TextView) notificationDialogView
				.findViewById(R.id.main_notification_dialogTitleTextView);
		notificationContentTextView = (TextView) notificationDialogView
				.findViewById(R.id.main_notification_dialogContentTextView);
		notificationContentTextView.setText(messge);
		notificationCloseImageView = (ImageView) notificationDialogView
				.findViewById(R.id.main_notification_dialogCloseImageView);
		// All three controls only dismiss the dialog.
		notificationCloseImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				notificationDialog.dismiss();
			}
		});
		notificationDialogCancelTextView = (TextView) notificationDialogView
				.findViewById(R.id.main_notification_dialogCancel);
		notificationDialogCancelTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				notificationDialog.dismiss();
			}
		});
		notificationDialogMakeSureTextView = (TextView) notificationDialogView
				.findViewById(R.id.main_notification_dialogMakeSure);
		notificationDialogMakeSureTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				notificationDialog.dismiss();
			}
		});
		notificationDialog.setContentView(notificationDialogView);
		// Attaches the slide-in animation to the bottom area of the dialog.
		notificationBottomLayout.setAnimation(animation);
	}

	/**
	 * 首页获取家庭数据，10秒后强制关闭加载框
	 * <p>Title: getHomeList</p>
	 */
	private void getHomeList()
	{
		// startTime marks the load start; onRefresh measures the gap to the next pull from it.
		startTime = System.currentTimeMillis();
		// Fallback thread sends 88 after 10 seconds whether or not the reply came.
		new Thread(runnableFirstTime).start();
		XinSerManager.gethome_structdata(activity, userid, new XinSerManager.onSuccess()
		{

			@Override
			public void run(JSONObject json) throws JSONException
			{
				// getString throws JSONException when "ret" is missing; the callback's signature
				// lets it propagate.
				String ret = json.getString("ret");
				if (ret.equals("Ok"))
				{
					List<Home> h = XinSerManager.getHomeFromJson(activity, json.getJSONArray("home"));
					// Stored in both globals; Global_Data.homes is null here when parsing returns
					// null.
					Global_Data.homes = h;
					if (h != null)
					{
						AppInforBean.homes = h;

						// Only the first home is used; a user without any home has none to send.
						if (h.size() != 0)
						{
							Intent intent = new Intent("com.justel.serviceNotyfication");
							intent.putExtra("userid", userid);
							intent.putExtra("homeid", AppInforBean.homes.get(0).homeid);
							activity.sendBroadcast(intent);
						}
					}
					if (AppInforBean.homes.size() != 0)
					{
						// The readings recorder reads the first home; started on this visit's first load only.
						if (home == null)
							activity.startService(new Intent(activity, GetDataService.class));
						// Each load points home and devices at the first home, then requestlist
						// fetches its details.
						home = AppInforBean.homes.get(0);
						devices = home.xiaoxins;
						requestlist();
					}
				}
				else
				{
					// Failure closes the loading dialog and rebuilds the page from what is already
					// held.
					newnewDialog.dismiss();
					handler.sendEmptyMessage(99);
					ToastUtils.show(activity, "获取数据失败，请检查网络状况");
				}

			}
		});
	}

	/**下拉刷新时获取数据
	* <p>Title: getHomeList2</p>
	*/
	private void getHomeList2()
	{
		// No 10-second fallback is started here; onRefresh starts endRefreshRunnable alongside
		// this call.
		startTime = System.currentTimeMillis();
		XinSerManager.gethome_structdata(activity, userid, new XinSerManager.onSuccess()
		{

			@Override
			public void run(JSONObject json) throws JSONException
			{
				String ret = json.getString("ret");
				if (ret.equals("Ok"))
				{

					// Unlike getHomeList, this neither updates Global_Data.homes nor starts
					// GetDataService.
					AppInforBean.homes = XinSerManager.getHomeFromJson(activity, json.getJSONArray("home"));
					// A user without any home has nothing to request.
					if (AppInforBean.homes != null && AppInforBean.homes.size() != 0)
					{
						home = AppInforBean.homes.get(0);
						devices = home.xiaoxins;
						requestlist();
					}
				}
				else
				{
					// Failure sends 88, which closes the loading dialogs and rebuilds the page,
					// then shows the server's errmsg.
					handler.sendEmptyMessage(88);
					progressDialog.dismiss();
					ToastUtils.show(activity, json.getString("errmsg"));
				}
			}
		});
	}

	private void setGuided()
	{
		// The version code becomes part of the key, e.g. versionCode 12 gives "isFirstIn12".
		String version = "";
		try
		{
			version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		SharedPreferences settings = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes the preference synchronously on this thread; its result is not checked.
		settings.edit().putBoolean("isFirstIn" + version, false).commit();
	}

	/**
	 * 添加旧的数据
	 */
	public void addOldList()
	{
		// Reads each device of the first home; AppInforBean.homes must hold at least one home or
		// get(0) throws.
		Global_Data.oldList.clear();
		for (int i = 0; i < AppInforBean.homes.get(0).xiaoxins.size(); i++)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("old_pm", AppInforBean.homes.get(0).xiaoxins.get(i).pm25);
			map.put("old_temp", AppInforBean.homes.get(0).xiaoxins.get(i).temp);
		}
	}

	public void requestlist()
	{
		if (devices == null)
		{
			handler.sendEmptyMessage(99);
			progressDialog.dismiss();
		}
		// Requests details for the first home's id; home must be set before this call.
		XinSerManager.gethome_detailweather(this, userid, home.homeid, new XinSerManager.onSuccess()
		{

			@Override
			public void run(final JSONObject json) throws JSONException
			{
				// A null reply does nothing, leaving any loading dialog to the timed fallbacks.
				if (json == null)
				{

				}
				else
				{
					String ret = json.getString("ret");
					if (ret.equals("Ok"))
					{
						// The returned list is not used; the devices are read back from
						// AppInforBean.homes afterwards.
						XinSerManager.getHomeFromJson(activity, json);
						devices = AppInforBean.homes.get(0).xiaoxins;
						//当没有设备时，提示别人已删除你的共享
						if (devices.size() == 0 && Global_Data.devices.size() > 0)
						{
							for (int i = 0; i < Global_Data.devices.size(); i++)
							{
								// Only devices with isOwn 0 are reported, naming their
								// bind_user_name as the one who removed them.
								if (Global_Data.devices.get(i).isOwn == 0)
								{
									ToastUtils.show(activity, "“" + Global_Data.devices.get(i).name + "”被主人“"
											+ Global_Data.devices.get(i).bind_user_name + "”删除了");
								}
							}
						}
						else
						{
							// Compares old and new lists by sn; e.g. old [A own, B shared, C
							// shared] and new [A, C] give sns {A, C} and mNums [1], so only B is
							// reported.
							if (Global_Data.devices.size() > devices.size() && devices.size() > 0)
							{
								List<String> sns = new ArrayList<String>();
								List<Integer> mNums = new ArrayList<Integer>();
								for (Device device : devices)
								{
									sns.add(device.sn);
								}
								for (int i = 0; i < Global_Data.devices.size(); i++)
								{
									if (!sns.contains(Global_Data.devices.get(i).sn))
									{
										if (Global_Data.devices.get(i).isOwn == 0)
										{
											mNums.add(i);
										}
									}
								}
								for (int i = 0; i < mNums.size(); i++)
								{
									ToastUtils.show(activity, "“" + Global_Data.devices.get(mNums.get(i)).name
											+ "”被主人“" + Global_Data.devices.get(mNums.get(i)).bind_user_name + "”删除了");
								}
							}
						}
						// The new list becomes the baseline for the next comparison.
						Global_Data.devices = devices;
						if (Global_Data.homes.size() > 0)
						{
							Global_Data.homes.get(0).xiaoxins = devices;

							// Widget update broadcast, sent only when a global home exists to hold
							// the new devices.
							Intent intentupdate = new Intent("com.dordaro.iAirBeta.widget.UPDATE_ALL");
							activity.sendBroadcast(intentupdate);
							//发送一个更新的广播

							addOldList();

						}
						// Any owned device (isOwn 1) whose update field is "1" raises the red dot
						// and stores the hardware flag; otherwise only the flag is cleared and the
						// dot is left as it is.
						boolean updateHardware = false;
						for (Device device : devices)
						{
							if (device.update.equals("1") && device.isOwn == 1)
							{
								updateHardware = true;
							}
						}

						if (updateHardware)
						{
							redImageView.setVisibility(View.VISIBLE);
							ShareUtils.setUpdateAbleHardware(activity, true);
						}
						else
						{
							ShareUtils.setUpdateAbleHardware(activity, false);
						}
						if (ShareUtils.getIsSuper(activity))
						{
							XinSerManager.requesUpDateTCL(activity, handler);
						}
						else
						{
							XinSerManager.requesUpDateTCL(activity, handler);
						}

						// Third request; the page is rebuilt and the loading dialog closed only
						// after it answers.
						XinSerManager.getarealist_briefweather(activity, userid, new XinSerManager.onSuccess()
						{

							@Override
							public void run(JSONObject json) throws JSONException
							{
								if (XinSerManager.getJsonString(json, "ret").equals("Ok"))
								{
									XinSerManager.getMyCityFromJson(json.getJSONArray("area"));
									DialogUtils.dissmissDialog(activity, newnewDialog);
									initAdapter();

									// New users see three remind dialogs in a chain, each opened
									// from the previous one's dismiss listener; isNew is cleared
									// only when the third is dismissed, so leaving midway shows
									// them again next time.
									if (ShareUtils.getIsNew(activity))
									{

										Dialog mRemindDialog = new RemindDialog(activity, R.style.dialog,
												R.layout.deviceactivity_remind);
										DialogRemindShowUtils.productRemindDialog(activity, mRemindDialog);
										mRemindDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
										{
											@Override
											public void onDismiss(DialogInterface dialog)
											{
												Dialog mRemindDialog = new RemindDialog(activity, R.style.dialog,
														R.layout.deviceactivity_remind_two);
												DialogRemindShowUtils.productRemindDialog(activity, mRemindDialog);
												mRemindDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
												{
													@Override
													public void onDismiss(DialogInterface dialog)
													{

														Dialog mRemindDialog = new RemindDialog(activity, R.style.dialog,
																R.layout.deviceactivity_remind_three);
														DialogRemindShowUtils.productRemindDialog(activity, mRemindDialog);
														mRemindDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
														{

															@Override
															public void onDismiss(DialogInterface dialog)
															{
																ShareUtils.setIsNew(activity, false);
															}
														});
													}
												});
											}
										});

									}
									// Tells endRefreshRunnable that data arrived, so it skips its
									// own rebuild.
									ifGetDataInTime = true;
								}
								else
								{
									// A non-Ok reply still closes the dialog and rebuilds with
									// existing data.
									DialogUtils.dissmissDialog(activity, newnewDialog);

									handler.sendEmptyMessage(99);
								}
							}
						});
					}
					else
					{
						DialogUtils.dissmissDialog(activity, newnewDialog);

						handler.sendEmptyMessage(99);
					}
				}
			}
		});

	}

	public void putData(String name, String data)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(name, data);

	}

	@Override
	public void onBackPressed()
	{
		// Stops ShareSDK, started in onCreate, before the default back handling.
		ShareSDK.stopSDK(activity);
		super.onBackPressed();

	}

	/**用于创建一个加载的dialog，在请求成功或失败后消失
	 * <p>Title: initNewDialog</p>
	 */
	public void initNewDialog()
	{
		// Built with the circle layout but never shown in this class; message 88 only dismisses
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = getLayoutInflater().inflate(R.layout.dialog_circle, null);
		builder.setView(layout);
		newLoadingDialog = builder.create();
	}

	/**
	 * 判断有没有sd卡
	 */
	public void judgeSD()
	{
		// True only when the external storage state is mounted.
		sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**创建文件路径
	 * <p>Title: createPathOnly</p>
	 */
	public void createPathOnly()
	{
		if (sdCardExist)
		{
			// Rebuilds the external storage path from its parent and name, e.g.
			// /storage/emulated/0 gives /storage/emulated + "/" + "0".
			path = Environment.getExternalStorageDirectory().getParent().toString() + "/"
					+ Environment.getExternalStorageDirectory().getName();
			ourPath = path + "/" + "xiaoxinair" + "/data";
			File filer = new File(ourPath);
			// mkdirs creates missing parents too; its result is not checked.
			if (!filer.exists())
			{
				filer.mkdirs();
			}

		}
	}

	/**
	 * startTime is set at each load, endTime and sleepLeftTime in onRefresh; sleepLeftTime is 5000
	 * until the first pull.
	 */
	long startTime = 0;
	long endTime = 0;
	long sleepLeftTime = 5000;

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		ConnectivityManager mobConnManagerActivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfoActivity = mobConnManagerActivity.getActiveNetworkInfo();
		if ((mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()))
		{
			// 初始化一个列表的具体内容
			initAdapter();
			Toast.makeText(activity, "请连接网络，否则无法加载数据", Toast.LENGTH_LONG).show();
		}
		else
		{
			endTime = System.currentTimeMillis();
			// Elapsed time since the last load started, e.g. a pull 30000 ms later stores 30000,
			// which runnable turns into a 3000 ms wait.
			sleepLeftTime = endTime - startTime;
			// Only one real refresh runs per 5-second window; pulls in between only close the
			// dialogs after a short wait.
			if (ifCanRefresh)
			{
				getHomeList2();
				new Thread(endRefreshRunnable).start();
				ifCanRefresh = false;
			}
			else
			{
				new Thread(runnable).start();
			}
		}
	}

	Runnable runnable = new Runnable()
	{

		@Override
		public void run()
		{
			// Under 20000 or over 50000 ms the wait is 2000 ms; in between it is a tenth, so 20000
			// to 50000 ms map to 2000 to 5000 ms.
			if (sleepLeftTime < 20000)
			{
				sleepLeftTime = 2000;
			}
			else if (sleepLeftTime > 50000)
			{
				sleepLeftTime = 2000;
			}
			else
			{
				sleepLeftTime = sleepLeftTime / 10;
			}
			try
			{
				Thread.sleep(sleepLeftTime);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// After the wait, 88 closes the dialogs and rebuilds the page.
			handler.sendEmptyMessage(88);
		}
	};
	/**
	 * 首次加载10秒后关闭加载框
	 */
	Runnable runnableFirstTime = new Runnable()
	{

		@Override
		public void run()
		{

			try
			{
				// First-load ceiling: the loading dialog is closed after 10 seconds even without a
				// reply.
				Thread.sleep(10000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			handler.sendEmptyMessage(88);
		}
	};
	/**
	 * <p>Title: endRefreshRunnable</p>
	 * <p>Description: 主页定时器， 5秒后允许再次刷新</p>
	 */
	Runnable endRefreshRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			// Cleared before the wait so that only a successful load within these 5 seconds, which
			// sets it true, stops the rebuild below.
			ifGetDataInTime = false;
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			ifCanRefresh = true;
			// When no brief-weather reply arrived in the window, 95 rebuilds the page so the pull
			// ends.
			if (!ifGetDataInTime)
			{
				handler.sendEmptyMessage(95);
			}
		}
	};

	/**
	 * 
	 * <p>Title: checkUpdateHardware</p>
	 * <p>Description: 服务器返回结果中的版本号比较</p>
	 */
	public boolean checkUpdateHardware(List<Device> devices, String version)
	{
		// Scans from the last device and returns true at the first owned device for which
		// CheckUtils.isUpdate(version, versionNow) holds; isUpdate runs before isOwn is tested,
		// and an empty list gives false.
		for (int i = devices.size() - 1; i >= 0; i--)
		{
			//如果返回的版本号大于记录的版本号，则有更新
			if (CheckUtils.isUpdate(version, devices.get(i).versionNow) && devices.get(i).isOwn == 1)
			{
				return true;
			}
		}
		return false;
	}

	/** ********************************极光推送************************************** */
	String messge = "", extras = "";
	private final static String TAG = "JPush";
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	private void init()
	{
		// JPush is initialized with the application context.
		JPushInterface.init(getApplicationContext());

	}

	// for receive customer msg from jpush server   
	public class MessageReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only MESSAGE_RECEIVED_ACTION is handled; the text and extras are kept and the dialog
			// rebuilt, not shown.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction()))
			{
				messge = intent.getStringExtra(KEY_MESSAGE);
				extras = intent.getStringExtra(KEY_EXTRAS);
				initNotificationDialog();
			}
		}
	}

	public void registerMessageReceiver()
	{
		// 避免每次onResume重复注册
		if (mMessageReceiver != null)
		{
			unregisterReceiver(mMessageReceiver);
		}
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Highest system priority puts this receiver early among ordered receivers of the action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	// 别名
	private final TagAliasCallback mAliasCallback = new TagAliasCallback()

	{
		@Override
		public void gotResult(int code, String alias, Set<String> tags)
		{
			String logs;
			switch (code)
			{
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			// On timeout code 6002 the alias is resent through mHandler after 60 seconds (1000 *
			// 60 ms), only while the network is connected; other codes are just logged.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext()))
				{
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);

				}
				else
				{
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	// 标签
	private final TagAliasCallback mTagsCallback = new TagAliasCallback()
	{
		@Override
		public void gotResult(int code, String alias, Set<String> tags)
		{
			String logs;
			switch (code)
			{
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			// Same timeout handling as the alias callback, resending the tag set after 60 seconds.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext()))
				{
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);

				}
				else
				{
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	/**
	 * Default constructor binds to the constructing thread's looper, the main thread for an
	 * activity field.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Alias and tags are set in separate calls, each with its own callback handling
				// retries.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//使用SSO授权必须添加如下代码 
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		// Only request codes with a registered SSO handler are forwarded to it.
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			//普通通知
			if (intent.getAction().endsWith("cn.abel.action.broadcast"))
			{

				// The plain action only rebuilds the page from current data; broadcast_regetdata
				// does not end with the plain action's text, so it never matches this test.
				handler.sendEmptyMessage(99);

			}
			//删除通知
			else if (intent.getAction().endsWith("cn.abel.action.broadcast_regetdata"))

			{

				// The re-fetch action shows the loading dialog and reloads through message 97 one
				// second later, without checking the network or the refresh flag.
				newnewDialog.show();
				DisplayUtils.getLayoutParams(newnewDialog, activity);
				TimeDownUtils.startTimeDown(newnewDialog);
				handler.sendEmptyMessageDelayed(97, 1000);
			}

		}

	}

	/**
	 * Grey on press and blue on release; returns false so the click still fires.
	 */
	class MyOntouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			switch (event.getAction())
			{

			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.parseColor("#d9d9d9"));
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(Color.parseColor("#0764D6"));
				break;

			}

			return false;

		}

	}

	@SuppressWarnings("deprecation")
	public void clearBitmap()
	{
		// Casts assume both drawables are BitmapDrawable; once recycled those bitmaps must not be
		// drawn again.
		if (backgroundLayout != null)
		{
			if (!((BitmapDrawable) backgroundLayout.getBackground()).getBitmap().isRecycled())
				((BitmapDrawable) backgroundLayout.getBackground()).getBitmap().recycle(); //回收图片所占的内存  
		}
		if (dayOrNightImageView != null)
		{
			if (!((BitmapDrawable) dayOrNightImageView.getDrawable()).getBitmap().isRecycled())
				((BitmapDrawable) dayOrNightImageView.getDrawable()).getBitmap().recycle(); //回收图片所占的内存  
		}

	}

	/**
	 * Always one page: a PullToRefreshListView with a new DevicesListAdapter and this activity as
	 * its refresh listener.
	 */
	private class ListViewPagerAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return 1;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View instantiateItem(ViewGroup container, int position)
		{
			PullToRefreshListView plv = (PullToRefreshListView) LayoutInflater.from(container.getContext()).inflate(
					R.layout.layout_listview_in_viewpager, container, false);
			adapter = new DevicesListAdapter(activity);
			plv.setAdapter(adapter);
			plv.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) activity);
			container.addView(plv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return plv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the page added in instantiateItem; isViewFromObject compares by identity
			// because the page view itself is the key object.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

	}
}
