/*
 * Runs the app's settings screen: it sends taps on its rows to other screens, edits the nickname
 * through a dialog, checks for, downloads and installs an app update, and logs the user out.
 * onClick picks the action by view id, and rows that need the network first check the active
 * connection. The update path goes from the update row to XinSerManager, then to handler case 1,
 * which shows UpdateDialog, then case 4, which starts DownLoadApkThread1, and then case 10 with
 * the downloaded File, which leads to the install prompt. The UI thread and the download thread
 * share the cancel flag, downThread and pBar.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.dordaro.akne.CustomView.EditDialog;
import com.dordaro.akne.CustomView.UpdateDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.MyActivityManager;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Listens for both clicks and touches; onTouch never consumes an event, so every tapped row is
 * handled in onClick.
 */
public class ApplicationSettingActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Clickable settings rows. initView binds each to onClick, where its id selects the action.
	 */
	RelativeLayout layoutA, layoutA_ModifyPasswordLayout, layoutB,
			layoutC, layoutD, layoutD_2, layoutD_3;
	LinearLayout layoutE;

	private ImageView SettingSoftWareUpdate, SettingHardWareUpdate;
	ImageView backButton;
	TextView settingTitleTextView, settingTextViewAA,
			settingTextViewA, settingTextViewA_ModifyPassword,
			settingTextViewB, settingTextViewC, settingTextViewD, settingTextViewD_2,
			settingTextViewD_3, settingTextViewE;;
	ImageView headImageView;
	Activity activity;
	
	//临时对话框，用于修改昵称的对话框
	 Dialog dialog;  

	//网络连接类
	NetworkInfo mobNetInfoActivity;

	/**
	 * Non-null while a download runs. doNewVersionUpdate starts a thread only when it is null, and
	 * the download thread sets it back to null when it finishes or fails.
	 */
	Thread downThread;
	//是否取消下载
	boolean flag = true;
	/**
	 * Created in doNewVersionUpdate and also updated by the download thread. Handler cases -10 and
	 * 10 dismiss it, so they expect a download to have been started first.
	 */
	public ProgressDialog pBar;
	//Activity管理类
	private MyActivityManager activityManager;
	//设置头像值
	   int oldIndex = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_setting);
		 // The shared activity tracker; logout uses it to close every tracked screen at once.
		 activityManager = MyActivityManager.getInstance();
		initView();
		activity = this;
		// 获取网络连接对象
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Only a first reading; onClick reads the connection again before any row uses it.
		mobNetInfoActivity = conMan.getActiveNetworkInfo();
		
	}

	/**
	 * findViewById
	 */
	private void initView() {
		backButton = (ImageView) findViewById(R.id.SettingBackLayout);
		layoutA = (RelativeLayout) findViewById(R.id.SettingLayoutA);
		layoutA_ModifyPasswordLayout = (RelativeLayout) findViewById(R.id.SettingLayoutA_modifypassword);
		layoutB = (RelativeLayout) findViewById(R.id.SettingLayoutB);
		layoutC = (RelativeLayout) findViewById(R.id.SettingLayoutC);
		layoutD = (RelativeLayout) findViewById(R.id.SettingLayoutD);
		layoutD_2 = (RelativeLayout) findViewById(R.id.SettingLayoutD_2);
		layoutD_3 = (RelativeLayout) findViewById(R.id.SettingLayoutD_3);
		layoutE = (LinearLayout) findViewById(R.id.SettingLayoutE);
		SettingSoftWareUpdate = (ImageView) findViewById(R.id.SettingLayoutBNewImage);
		SettingHardWareUpdate = (ImageView) findViewById(R.id.SettingLayoutCNewImage);
		settingTitleTextView = (TextView) findViewById(R.id.settingTitleTextView);
		settingTextViewAA = (TextView) findViewById(R.id.settingTextViewAA);
		settingTextViewA = (TextView) findViewById(R.id.settingTextViewA);
		// The row label is set in code, while the current nickname shown beside it comes from
		// ShareUtils below.
		settingTextViewA.setText("修改昵称");
		settingTextViewA_ModifyPassword = (TextView) findViewById(R.id.settingTextViewA_modifypassword);

		settingTextViewB = (TextView) findViewById(R.id.settingTextViewB);
		settingTextViewC = (TextView) findViewById(R.id.settingTextViewC);
		settingTextViewD = (TextView) findViewById(R.id.settingTextViewD);
		settingTextViewD_2 = (TextView) findViewById(R.id.settingTextViewD_2);
		settingTextViewD_3 = (TextView) findViewById(R.id.settingTextViewD_3);
		settingTextViewE = (TextView) findViewById(R.id.settingTextViewE);
		headImageView = (ImageView) findViewById(R.id.settingHeadImageView);
		settingTextViewAA.setText(ShareUtils.getNickName(this));
		backButton.setOnClickListener(this);
		layoutA.setOnClickListener(this);
		layoutA_ModifyPasswordLayout.setOnClickListener(this);
		layoutB.setOnClickListener(this);
		layoutC.setOnClickListener(this);
		layoutD.setOnClickListener(this);
		layoutD_2.setOnClickListener(this);
		layoutD_3.setOnClickListener(this);
		layoutE.setOnClickListener(this);
		// The back button also gets the touch listener, but onTouch returns false, so its click
		// still reaches onClick.
		backButton.setOnTouchListener(this);
		headImageView.setOnClickListener(this);
		
	
		
	}
	
	
	/*
	 * 设置头像值
	 */
	private void setHeadImage(){
		// The stored portrait is a numeric string, for example "7", which selects head_7. Values
		// outside 1 to 20 leave the image as it is, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		oldIndex=Integer.parseInt(ShareUtils.getPortrait(this));
		if(oldIndex==1){
			headImageView.setImageResource(R.drawable.head_1);
		}else if(oldIndex==2){
			headImageView.setImageResource(R.drawable.head_2);
		}else if(oldIndex==3){
			headImageView.setImageResource(R.drawable.head_3);
		}else if(oldIndex==4){
			headImageView.setImageResource(R.drawable.head_4);
		}else if(oldIndex==5){
			headImageView.setImageResource(R.drawable.head_5);
		}else if(oldIndex==6){
			headImageView.setImageResource(R.drawable.head_6);
		}else if(oldIndex==7){
			headImageView.setImageResource(R.drawable.head_7);
		}else if(oldIndex==8){
			headImageView.setImageResource(R.drawable.head_8);
		}else if(oldIndex==9){
			headImageView.setImageResource(R.drawable.head_9);
		}else if(oldIndex==10){
			headImageView.setImageResource(R.drawable.head_10);
		}else if(oldIndex==11){
				headImageView.setImageResource(R.drawable.head_11);
		}else if(oldIndex==12){
			headImageView.setImageResource(R.drawable.head_12);
		}else if(oldIndex==13){
			headImageView.setImageResource(R.drawable.head_13);
		}else if(oldIndex==14){
			headImageView.setImageResource(R.drawable.head_14);
		}else if(oldIndex==15){
			headImageView.setImageResource(R.drawable.head_15);
		}else if(oldIndex==16){
			headImageView.setImageResource(R.drawable.head_16);
		}else if(oldIndex==17){
			headImageView.setImageResource(R.drawable.head_17);
		}else if(oldIndex==18){
			headImageView.setImageResource(R.drawable.head_18);
		}else if(oldIndex==19){
			headImageView.setImageResource(R.drawable.head_19);
		}else if(oldIndex==20){
			headImageView.setImageResource(R.drawable.head_20);
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// 检测是否有新版本
		if (ShareUtils.getUpdateAble(activity)) {
			SettingSoftWareUpdate.setVisibility(View.VISIBLE);
		} else {
			SettingSoftWareUpdate.setVisibility(View.INVISIBLE);
		}
		
		if (ShareUtils.getUpdateAbleHardware(activity)) {
			SettingHardWareUpdate.setVisibility(View.VISIBLE);
		} else {
			SettingHardWareUpdate.setVisibility(View.INVISIBLE);
		}
	
    // Called here rather than in onCreate, so a portrait chosen in HeadImage_SetActivity shows
    // when the user returns.
    setHeadImage();
	
	}

	@Override
	public void onClick(View v) {
		// Read at each tap, so the rows below see the connection as it is now.
		mobNetInfoActivity = ((ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		switch (v.getId()) {
		case R.id.SettingBackLayout:// 返回上层
			activity.finish();
			break;
		case R.id.settingHeadImageView://头像修改
			// 跳转到头像修改头像
			Intent toHeadImageSetIntent = new Intent(ApplicationSettingActivity.this,
			HeadImage_SetActivity.class);
			startActivity(toHeadImageSetIntent);
			break;
		case R.id.SettingLayoutA:// 修改昵称
			// The dialog gets this activity's handler; handler cases 2, 3 and -101 clear the
			// dialog field afterwards.
			dialog = new EditDialog(activity, R.style.dialog_around_translucent,
					handler);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		
		case R.id.SettingLayoutA_modifypassword:// 修改密码
			// Password change is offered only when loginType is 1; logout resets it to 0.
			if(Global_Data.loginType==1){
				// 只有用手机号码登录，才可以修改密码
				//检查是否联网
				if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
					ToastUtils.show(activity, "请连接网络，否则无法修改密码");
					// Returning here has the same effect as break, since nothing follows the
					// switch.
					return;
				}
				// 跳转到密码修改界面
				Intent toModifyPasswordIntent = new Intent(ApplicationSettingActivity.this,
						Modify_Password1Activity.class);
				startActivity(toModifyPasswordIntent);
		
			}else{
				Toast.makeText(ApplicationSettingActivity.this, "只有用手机号登录时才能修改密码哦！", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.SettingLayoutD_2:// 城市管理
			//检查是否联网
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
				ToastUtils.show(activity, "请连接网络，否则无法进行城市管理");
				return;
			}
			Intent intentCityManager = new Intent(activity, City_ManagerActivity.class);
			startActivity(intentCityManager);
			break;
		case R.id.SettingLayoutD_3:// 设备管理
			Intent intentDeviceManager = new Intent(activity, DevicesManagerActivity.class);
			startActivity(intentDeviceManager);
			break;
		case R.id.SettingLayoutB:// 软件更新
			//检查是否联网
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
				ToastUtils.show(activity, "请连接网络，否则无法进行版本更新");
				return;
			}
			// 先从后台获取是否有新版本
			XinSerManager.requesUpDateTCL(activity, handler);
			ToastUtils.show(activity, "检测新版本，请稍后...");
			break;

		case R.id.SettingLayoutC:// 硬件更新

			//检查是否联网
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
				ToastUtils.show(activity, "请连接网络，否则无法进行硬件更新");
				return;
			}
			Intent intentHard = new Intent(activity, HardWareUpdateActivity.class);
			startActivity(intentHard);
			break;
		case R.id.SettingLayoutD:// 关于我们
			Intent intentAbout = new Intent(activity, AboutUsActivity.class);
			startActivity(intentAbout);
			break;
		case R.id.SettingLayoutE:// 退出登录
			
			new AlertDialog.Builder(this)
			.setTitle("确认退出吗？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				        @Override
						public void onClick(
								DialogInterface dialog,
								int which) {

				        	//清除用户信息
			
				        	ShareUtils.cleanAllInfor(activity);
				        	// Logout order: stored user info is cleared, ShareSDK is stopped, all
				        	// tracked activities are finished, the login type is reset, and this
				        	// screen is finished last.
				        	ShareSDK.stopSDK(activity);
				        	//退出所有的Activity
				        	activityManager.finishAllActivity();
				        	//标志现在没有用户在登录
				        	Global_Data.loginType=0;
				        	activity.finish();

						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {

						}
					}).show();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Only drops the reference; the dialog itself is not dismissed here.
		if(this.dialog != null) {  
			dialog=null; 
        }  
		//退出Activity  
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so normal click handling still runs.
		return false;
	}

	//弹出升级提示对话框
	public void preparDownLoad() {
		
		// This local dialog hides the dialog field, so showing it leaves the nickname dialog
		// reference alone. Both version names come from AppInforBean, which handler case 1 fills
		// in.
		Dialog dialog=new UpdateDialog(activity,R.style.dialog_around_translucent,handler,AppInforBean.newVerName,AppInforBean.verName);
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();	
		
	}

	
	/**
	 * 更新新版本
	 */
	private void doNewVersionUpdate() {
		pBar = new ProgressDialog(this); // 定义下载更新进度条
		pBar.setTitle("更新进程");
		pBar.setMessage("正在更新，请稍等。。。");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置进度样式
		/**
		 * int STYLE_HORIZONTAL 水平的进度条，显示在对话框中 int STYLE_SPINNER 默认样式，转动的圆圈
		 */
		pBar.setCancelable(true); // 设置进度条是否可以取消
		pBar.setCanceledOnTouchOutside(false);
		// Cancelling clears flag. The download loop tests it after each read and stops, so no
		// install message is sent.
		pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

				flag = false;
				pBar.dismiss();
			}
		});
		pBar.setProgress(0);
		pBar.show();
		// Prevents a second download thread if an update is started while one is still running.
		if (downThread == null) {

			downThread = new Thread(new DownLoadApkThread1(
					AppInforBean.updateURL, pBar, handler, activity));
			downThread.start();
		}
	}

	// 下载完成后安装界面
	public void showInstallingDialog(final File f) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("立即安装");
		builder.setMessage("现在更新包");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				install(f);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	// 下载完成后，安装程序
	private void install(final File file) {
		// Opens the downloaded file with the package-archive type, so the system installer handles
		// it. This activity finishes before the intent is started.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// 结束原先的应用
		finish();
		startActivity(intent);
	}

	// 接收消息的Handler
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// Case -1 only shows a toast. Case -10 comes from the download thread and also closes
			// the progress dialog.
			case -1:// 网络异常
				ToastUtils.show(activity, "网络异常");
				
				break;
			case -10://网络异常
				ToastUtils.show(activity, "网络异常");
				pBar.dismiss();
				break;
			case 0:// 版本不需要更新
				ToastUtils.show(activity, "版本不需要更新");
				
				break;
			// Case 1 first checks Global_Data.updateAble. msg.obj is a string with the download
			// URL before the "&" and the version name after it, so "X&Y" sets updateURL to X and
			// newVerName to Y before the update dialog opens.
			case 1:
				if(!Global_Data.updateAble){
					Toast.makeText(activity, "已是最新版本，不需要更新", Toast.LENGTH_LONG).show();
					break;
				}
				String[] strs = ((String) msg.obj).split("&");
				AppInforBean.updateURL = strs[0];
				AppInforBean.newVerName = strs[1];
				preparDownLoad();
				break;
			case 2://修改昵称成功
				// The nickname was saved, so the dialog reference is dropped and the label is
				// refreshed from ShareUtils.
				dialog=null;
				ToastUtils.show(activity, "修改昵称成功");
				settingTextViewAA.setText(ShareUtils.getNickName(activity));
				break;
			case 3://修改昵称失败
				dialog=null;
				ToastUtils.show(activity, "修改昵称失败");
				
				break;
			case 10:// 下载完毕，提示安装
				// Closes the progress dialog before offering to install the finished file.
				pBar.dismiss();
				showInstallingDialog((File) msg.obj);
				break;
			case -101:// 关闭修改昵称对话框
				dialog=null;
				
				break;
			case 4://新版本更新
				doNewVersionUpdate();
				break;
			case 90://当前版本不需要更新
				Toast.makeText(activity, "当前版本:" + AppInforBean.newVerName + "不需要更新",
						Toast.LENGTH_SHORT).show();

				break;
				
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	/**
	 * 
	 * 下载线程
	 * 
	 */
	class DownLoadApkThread1 implements Runnable {

		/**
		 * Keeps what the download needs. context is used only to find the app's storage folder
		 * when external storage isn't mounted.
		 */
		public DownLoadApkThread1(String urlStr, ProgressDialog pBar,
				Handler handler, Context context) {
			this.urlStr = urlStr;
			this.pBar = pBar;
			this.handler = handler;
			this.context = context;
		}

		private Handler handler;
		private String urlStr;
		private ProgressDialog pBar;
		private Context context;

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream fileOutputStream = null;
			try {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url
						.openConnection();
				// Progress is counted in kilobytes using integer division. A 3,500,000-byte file
				// gives a max of 3417. An unknown length of -1 gives a max of 0, because -1 / 1024
				// truncates to 0.
				int length = conn.getContentLength();

				pBar.setMax(length / 1024);
				is = conn.getInputStream();
				File file = null;
				// 判断SD卡是否挂载
				String storage = Environment.getExternalStorageState();
				// Saves the file to the external storage root when it is mounted; otherwise it
				// goes in the parent folder of the app's files directory.
				if (storage.equals(Environment.MEDIA_MOUNTED)) {

					file = new File(Environment.getExternalStorageDirectory()
							+ "/家庭空气指数.apk");
					if (file.exists()) {
						file.delete();
						file.createNewFile();
					} else {
						file.createNewFile();
					}
				} else {
					file = new File(context.getFilesDir().getParent() + "/"
							+ "家庭空气指数" + ".apk");
					// An existing file is deleted but not created again here; the FileOutputStream
					// opened below creates it.
					if (file.exists()) {
						file.delete();
					} else {
						file.createNewFile();
					}
				}
				byte[] buf = new byte[1024];
				int temp;
				int sum = 0;
				fileOutputStream = new FileOutputStream(file);
				// The read happens before flag is checked, so after a cancel one more chunk is
				// read but not written.
				while ((temp = is.read(buf)) != -1 && flag) {
					fileOutputStream.write(buf, 0, temp);
					sum += temp;
					// sum counts bytes written; dividing by 1024 matches the kilobyte max set
					// above.
					pBar.setProgress(sum / 1024);
				}
				is.close();
				fileOutputStream.close();
				// Only a download that was not cancelled sends case 10 with the File, which leads
				// to the install prompt.
				if (flag) {
					Message msg = handler.obtainMessage();
					msg.what = 10;
					// 这里要传递一个File to handler
					msg.obj = file;
					msg.sendToTarget();
				}
				// Resets the cancel flag and the thread slot, so a later update can start a new
				// download.
				flag = true;
				downThread = null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				downThread = null;
				// Any failure is reported as -10, which shows "network error" and closes the
				// progress dialog.
				handler.sendEmptyMessage(-10);
			} catch (IOException e) {
				e.printStackTrace();
				downThread = null;
				handler.sendEmptyMessage(-10);
			} catch (Exception e) {

				downThread = null;
				handler.sendEmptyMessage(-10);
			} finally {
				// Also on a failed download, so no stream or connection stays open.
				try {
					if (fileOutputStream != null) fileOutputStream.close();
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) conn.disconnect();
			}

		}
	}

}
