/*
 * Shows the user's own devices from the first cached home as a single-page pager holding a
 * pull-to-refresh list, and follows a device update announced by broadcast. Pulling the list calls
 * refresh(), which reloads the home from the server and rebuilds the list. A refresh broadcast
 * stores the updating serial and posts message 0, which shows a progress dialog and starts a
 * worker that polls the server every 2 seconds until the device's version matches its target. The
 * worker then posts 1 (failure) or 2 (success); both dismiss the dialog, reset the per-device
 * update flags and rebuild the list. onDestroy unregisters the receiver and interrupts the poll.
 */
package com.dordaro.akne.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.HardSoftWareAdapt;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.utils.DialogUtils;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning about the anonymous Handler field below, which holds a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class HardWareUpdateActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	ImageView backButton;
	List<Device> devices;
	List<Device> ownDevices;
	LinearLayout checkUpdate;
	TextView hardware_updateTitleTextView;
	private Context activity;
	private ViewPager mViewPager; // 翻页控件
	/**
	 * Set when refresh() gets a response; endRefreshRunnable clears it, waits and reads it back.
	 */
	private boolean ifGetDataInTime = false;
	/**
	 * Static, so one list is shared by every instance: one false per own device, rebuilt only
	 * while initList is false.
	 */
	public static List<Boolean>isUpdateingList=new ArrayList<Boolean>();
	/**
	 * Set by the server callbacks once the polled update is confirmed; read by the worker thread
	 * between polls.
	 */
	boolean ifUpdateIntime=false;
	boolean initList=false;
	/**
	 * Serial number taken from the latest refresh broadcast and passed to each existence check.
	 */
	String updateingSn="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hardware_update);
		activity = this;

		hardware_updateTitleTextView = (TextView) findViewById(R.id.hardware_updateTitleTextView);

		backButton = (ImageView) findViewById(R.id.hardwareBackLayout);
		backButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);


		mViewPager = (ViewPager) findViewById(R.id.vp_list_hardvare);
		init();
		// The dialog is built before the receiver is registered, so a broadcast arriving later
		// always finds updateDialog to show.
		initDialog();


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.abel.action.broadcast_refresh");
        
        receiver1 = new MyBroadcastReceiver1();
        registerReceiver(receiver1, intentFilter);
	} 

	
	Dialog updateDialog;
	public void initDialog(){
		
		LayoutInflater inflater 
					  = getLayoutInflater();
		  View layout = inflater.inflate(R.layout.dialog_circle_updatehardware, null);
		  updateDialog= 
			new Dialog(this, R.style.dialog);
		  updateDialog.setContentView(layout);
	}
	
	/**
	 * Does nothing when no homes are cached, leaving the pager without an adapter.
	 */
	public void init() {
		if (AppInforBean.homes != null) {
			devices = AppInforBean.homes.get(0).xiaoxins;
			ownDevices = new ArrayList<Device>();
			// Walks backwards, so own devices end up in reverse order: A(own), B, C(own) gives
			// ownDevices C, A.
			for (int i = devices.size() - 1; i >= 0; i--) {
				Device device = devices.get(i);
				if (device.isOwn == 1) {
					ownDevices.add(devices.get(i));
				}
			}
			
			//设置正在更新的状态
			if(initList==false){
			// Runs once per update cycle; the handler clears initList after each result so the
			// next init() resets every flag to false.
			isUpdateingList.clear();
			for(int i=0;i<ownDevices.size();i++){
				isUpdateingList.add(false);
			}		
			initList=true;
			}
			
			// A fresh adapter makes the pager rebuild its page from the new ownDevices list.
			mViewPager.setAdapter(new ListViewPagerAdapter()); 
			
			return;
		}

	}
	
	/**
	 * Relies on AppInforBean.homes being non-null; the callback re-parses the home into the shared
	 * cache before rebuilding the list.
	 */
	public void refresh() {
		ShareUtils.setIfRefresh(this, true); 
		XinSerManager.gethome_detailweather(this, ShareUtils.getUserId(this),
				AppInforBean.homes.get(0).homeid, new XinSerManager.onSuccess() {

					@Override
					public void run(JSONObject response) throws JSONException {
						XinSerManager.getHomeFromJson(HardWareUpdateActivity.this, response); 
						ifGetDataInTime = true;
						devices = AppInforBean.homes.get(0).xiaoxins;
						ownDevices = new ArrayList<Device>();
						for (int i = devices.size() - 1; i >= 0; i--) {
							Device device = devices.get(i);
							if (device.isOwn == 1) {
								ownDevices.add(devices.get(i));
							}
						}
						mViewPager.setAdapter(new ListViewPagerAdapter()); 
							
					}

				});

	}


	Thread thread;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hardwareBackLayout:
			finish();
			break; 

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false for every view, so touches go on to the click listener.
		switch (v.getId()) {
		default:
			return false;
		}

	}



	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh(); 
	}
	
	private class ListViewPagerAdapter extends PagerAdapter {
		@Override
		@SuppressLint("InlinedApi")
		public View instantiateItem(ViewGroup container, int position) {
			Context context = container.getContext();
			PullToRefreshListView plv = (PullToRefreshListView) LayoutInflater
					.from(context).inflate(R.layout.layout_listview_in_viewpager,
							container, false);

			// Each page shows the ownDevices list current at the time the adapter was created.
			plv.setAdapter(new HardSoftWareAdapt(activity, ownDevices));
			plv.setOnRefreshListener(HardWareUpdateActivity.this); 

			container.addView(plv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT); 
			return plv;
		} 
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}
		// 判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是 同一个
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 返回页卡的数量
		@Override
		public int getCount() {
			// Always one page, which is the single device list.
			return 1;
		}

	}
	MyBroadcastReceiver1 receiver1;
	class MyBroadcastReceiver1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) { 
			// Matches any action that ends with the refresh action string.
			if(intent.getAction().endsWith("cn.abel.action.broadcast_refresh")){
				updateingSn=intent.getStringExtra("updating_sn");
				handler.sendEmptyMessage(0);
			}			
		}
	}
	 Handler handler=new Handler(){
		 public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				init();
				updateDialog.show();
				// Each broadcast starts a new poll thread; the field keeps only the most recent
				// one, which is the one onDestroy interrupts.
				thread=new Thread(updateIntimeRunnable);
				thread.start();
				ShareUtils.setIfRefresh(HardWareUpdateActivity.this, true);
				break;
			case 1:
				DialogUtils.dissmissDialog(HardWareUpdateActivity.this, updateDialog);
				// Cleared so the init() call below resets the per-device update flags.
				initList=false;
				Toast.makeText(HardWareUpdateActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
				init();
				break;
			case 2:
				DialogUtils.dissmissDialog(HardWareUpdateActivity.this, updateDialog);
				initList=false;
				Toast.makeText(HardWareUpdateActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
				init();
				break;

			default:
				break;
			}
			 
		 }
	 };
	
	
	 /**
	  * Runs off the main thread and reports back only through handler messages 1 and 2.
	  */
	 Runnable updateIntimeRunnable=new Runnable() {
		
		@Override
		public void run() {
			ifUpdateIntime=false;
			// At most 30 checks 2 seconds apart, so the poll gives up after about a minute.
			for(int j=1;j<=30;j++){
				if(ifUpdateIntime==true){
					break;
				}
				XinSerManager.checkxiaoxin_exist((Activity) activity, ShareUtils.getUserId(activity), updateingSn
						, new XinSerManager.onSuccess() {
					
@Override
public void run(JSONObject response) throws JSONException {
	String ret=response.getString("ret");
	if(ret.equals("Ok")){   
		String ver=response.getString("ver");
		String d_ver=response.getString("d_ver");
		// The update counts as done when the reported version equals the target version.
		if(ver.equals(d_ver)){//更新已成功
			
			   XinSerManager.gethome_detailweather((Activity) activity
						, ShareUtils.getUserId(activity),
						AppInforBean.homes.get(0).homeid, new XinSerManager.onSuccess() {

							@Override
							public void run(JSONObject response) throws JSONException { 
								String ret=response.getString("ret");	
								if(ret.equals("Ok")){
									XinSerManager.getHomeFromJson((Activity) activity, response);
									ifUpdateIntime=true;  
								} else {
									// Even a failed home reload marks the update as confirmed,
									// because the version check already succeeded.
									ifUpdateIntime=true;  
								}
							
							}
						});
		}
	}
	else {
		// Any reply other than Ok shows the server's error message, and the loop keeps polling.
		String errmsg=response.getString("errmsg");
		ToastUtils.show(activity, errmsg);
	}
}
				});
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// The screen was closed: stop polling and report nothing.
					return;
				}
			}
 
			// Read once more after the last wait, so a success seen during it is reported.
			if(ifUpdateIntime==false){
				handler.sendEmptyMessage(1);//更新不成功
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	@Override
	protected void onDestroy() { 
		if(receiver1!=null){
			unregisterReceiver(receiver1);
		}   
		// Ends a running update poll, which would otherwise go on requesting for this closed screen.
		if(thread!=null){
			thread.interrupt();
		}
		super.onDestroy();
	}
	/**
	 * Waits 5 seconds after clearing the flag; if refresh() has not answered by then, it rebuilds
	 * the list from the cached data.
	 */
	Runnable endRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			ifGetDataInTime = false;
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (ifGetDataInTime == false) {
				init();
			}
		}
	};

}
