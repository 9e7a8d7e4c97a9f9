/*
 * Feeds a list view from the first home in AppInforBean.homes: that home's devices come first,
 * then its cities, then one trailing add row. getView picks the row kind from the position. All
 * three kinds share one inflated layout through ViewHolder, and each bind switches which section
 * is visible. Tapping a device row shows the shared newnewDialog and then opens a control screen,
 * chosen from a direct socket exchange on Wi-Fi or from a XinSerManager server check. Long-press
 * offers unbinding and renaming through the server, and most server changes end by sending a
 * broadcast instead of refreshing the list here.
 */
package com.dordaro.akne.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaro.akne.CustomView.AddDeviceDialog;
import com.dordaro.akne.CustomView.RemindDialog;
import com.dordaro.akne.R;
import com.dordaro.akne.activity.City_WeatherDetailedActivity;
import com.dordaro.akne.activity.New_DevicesDetailedActivity_Our;
import com.dordaro.akne.activity.New_DevicesDetailedActivity_XiaoXin;
import com.dordaro.akne.activity.New_DevicesPowerActivity;
import com.dordaro.akne.data.APKInfor;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.City;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.entitys.Home;
import com.dordaro.akne.utils.DialogRemindShowUtils;
import com.dordaro.akne.utils.DialogUtils;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.MatchSNUtils;
import com.dordaro.akne.utils.NearFieldConnectionMatchUtils;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.TimeDownUtils;
import com.dordaro.akne.utils.ToastUtils;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this with the home's own xiaoxins list, so the remove calls below
	 * change that shared list in AppInforBean and not a copy.
	 */
	private List<Device> devices = new ArrayList<Device>();
	private Home home;
	/**
	 * Device count taken at construction time, or 0 when devices is null.
	 */
	private int beforeSize = 0;
	private ProgressDialog progressDialog = null;
	private String[] dialogItem = new String[]{
			"删除","重命名"
	};
	private boolean runFlag = true;
	private List<City> citys = new ArrayList<City>();
	Dialog dialog1;
	private WifiManager manager;
	private ConnectivityManager connectivityManager;
	/**
	 * Read once in the constructor, so a device tap branches on the connection type that was
	 * active when the adapter was built, not on the current one.
	 */
	private NetworkInfo mobNetInfoActivity;
	/**
	 * Shared progress dialog built by initDialog. The tap, unbind and rename flows show it, and
	 * their server callbacks dismiss it.
	 */
	private Dialog newnewDialog;
	private int startX;
	private int endX;
	/**
	 * Unbound UDP socket created with a null address. If creation throws, it stays null after the
	 * stack trace is printed.
	 */
	private DatagramSocket ms;
	
	/**
	 * context must be an Activity, because initDialog and the click handlers cast it. Only
	 * homes.get(0) is read. When homes is null or empty, devices and citys keep their empty
	 * initial lists.
	 */
	public DevicesListAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		progressDialog = new ProgressDialog(context);
		if(AppInforBean.homes != null&&AppInforBean.homes.size()>0){
			this.home = AppInforBean.homes.get(0);
			this.devices = home.xiaoxins;
			this.citys  = home.citys;
		}
		if(devices!=null){
			this.beforeSize = this.devices.size();
		}else{
			this.beforeSize = 0;
		}
		manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobNetInfoActivity = connectivityManager.getActiveNetworkInfo();
		try {
			ms= new DatagramSocket(null);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Runs last so that newnewDialog exists before any row can be clicked.
		this.initDialog();
	}
	
	public void deleteDevices(){
	}
	
	@Override
	public int getCount() {
		if(AppInforBean.homes == null)
			return 1;
		else
			return devices.size()+citys.size()+1;
	}

	/**
	 * getView binds rows straight from the position, so no item object or stable id is supplied
	 * here.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Bound to the looper of the thread that constructs the adapter. Message what 1 makes the view
	 * field transparent, what -10 shows a toast telling the user to check Wi-Fi and re-enter, and
	 * other codes are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				view.setBackgroundColor(Color.parseColor("#00000000"));
				break;
			case -10:
				ToastUtils.show(context, "连接超时，请检查WIFI网络状态并重新进入");
				break;
			default:
				break;
			}
		}
	};
	private View view;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.devices_item, null);
			setFindViewById(holder, convertView);
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		// Device row: any position below devices.size().
		if(position < devices.size()){
			holder.addLayout.setVisibility(View.GONE);
			holder.lineLayout.setVisibility(View.GONE);
			holder.cityItemLayout.setVisibility(View.GONE);
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.btnDel.setVisibility(View.GONE);
			holder.itemNameTextView.setTextColor(Color.parseColor("#FFFFFF"));
			holder.itemSnTextView.setTextColor(Color.parseColor("#FFFFFF"));
			holder.itemPmTitleTextView.setTextColor(Color.parseColor("#FFFFFF"));
			holder.itemPmTextView.setTextColor(Color.parseColor("#FFFFFF"));
			holder.itemTemperatureTitleTextView.setTextColor(Color.parseColor("#FFFFFF"));
			holder.itemTemperatureTextView.setTextColor(Color.parseColor("#FFFFFF"));
			holder.itemNameTextView.setText(devices.get(position).name);
			// Status "1" selects the online image. "0" and any other value select the offline
			// image. The state text is then hidden, so only the head image shows the status.
			if(devices.get(position).status.equals("0")){
				holder.itemStateTextView.setText("离线");
				holder.itemHeadImageView.setImageResource(R.drawable.device_off);
			}else if(devices.get(position).status.equals("1")){
				holder.itemStateTextView.setText("在线");
				holder.itemHeadImageView.setImageResource(R.drawable.device_on);
			}else{
				holder.itemStateTextView.setText("离线");
				holder.itemHeadImageView.setImageResource(R.drawable.device_off);
			}
			holder.itemStateTextView.setVisibility(View.GONE);
			holder.itemSnTextView.setText("设备号:"+devices.get(position).sn);
			// pm1 only feeds the zero check below. An empty pm25 leaves it at 0, and a null value
			// fails the second test, so parseFloat only receives non-empty strings. Readings are
			// truncated to int, and PM is capped at 600.
			int pm1 = 0;
			
			if(!"".equals(devices.get(position).pm25)&&devices.get(position).pm25!=null){
				 pm1 = (int)Float.parseFloat(devices.get(position).pm25);
			}
			if(pm1>600){
				pm1=600;
			}
			int temp1 = 0;
			if(!"".equals(devices.get(position).temp)&&devices.get(position).temp!=null){
				temp1 = (int)Float.parseFloat(devices.get(position).temp);
			}
			
			// Clamps temperature to -40..85. Example: "-52.7" truncates to -52 and becomes -40,
			// and "90.2" becomes 85.
			if(temp1>85){
				temp1 = 85;
			}else if(temp1<-40){
				temp1 = -40;
			}
			// Both readings come out 0 when they are missing or truncate to 0, for example temp
			// "0.4". In that case, if Global_Data.oldList holds exactly one entry per device, the
			// displayed temperature is taken from old_temp at the same position.
			if(pm1 == 0 && temp1 == 0){
				if(Global_Data.oldList.size()==devices.size()){
					float pmOld = Float.parseFloat(Global_Data.oldList.get(position).get("old_pm").toString());
					int i =(int)pmOld;
					float tempOld = Float.parseFloat(Global_Data.oldList.get(position).get("old_temp").toString());
					int tempOld1 = (int)tempOld;
					holder.itemTemperatureTextView.setText(tempOld1+"℃");
				}else{
					holder.itemTemperatureTextView.setText(temp1+"℃");
				}
			}else{
				holder.itemTemperatureTextView.setText(temp1+"℃");
			}
			// The text view named for PM receives humi here, truncated to a whole percent. For
			// example, "45.8" is shown as 45%.
			holder.itemPmTextView.setText((int)Float.parseFloat(devices.get(position).humi)+"%");
			//线条
			holder.lineLayout.setVisibility(View.VISIBLE);
			// Shows the shared dialog, then branches on the network type captured in the
			// constructor. Only Wi-Fi and mobile types are handled. Any other type, or no active
			// network, takes no further step in this handler.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-checks the position because devices may have shrunk after this row was
					// bound, for instance after an unbind removed an entry.
					if(position < devices.size())
							{
						newnewDialog.show();
						DisplayUtils.getLayoutParams(newnewDialog, (Activity)context);
						TimeDownUtils.startTimeDown(newnewDialog);
						if(mobNetInfoActivity!=null&&mobNetInfoActivity.isAvailable()){
							if(mobNetInfoActivity.getType() == ConnectivityManager.TYPE_WIFI){
								// MatchSNUtils maps the serial number to a screen number. Only 1,
								// 2 and 3 are acted on below, and the number is passed to the
								// opened screen as the antivityNum extra.
								final int mSNActivity = MatchSNUtils.getActivityNum(devices.get(position).sn);
								
								if(APKInfor.mControlSystemOut)System.out.println("-------"+mSNActivity);
								// The socket lookup and exchange run on a new thread, so those
								// network calls are not made on the thread that dispatched the
								// click.
								new Thread(){
									@Override
									public void run() {
										super.run();
										if(mSNActivity  == 1||mSNActivity == 2||mSNActivity == 3){
											
											// A non-null address means the device was found on the
											// local network. Null falls through to the server
											// check in the else branch.
											String mNearDeviceIPAddress = NearFieldConnectionMatchUtils.getNearFieldDeviceIP(devices.get(position).sn);
											
											if( mNearDeviceIPAddress !=null ){
												// Only a connection result of 1 goes on to the
												// status query. Any other result ends the thread
												// here.
												int mConnectionResult = NearFieldConnectionMatchUtils.startSocketConnection(mNearDeviceIPAddress);
												
												if( mConnectionResult == 1){
													
													// Screen numbers 1, 2 and 3 all send the same query
													// string, with every control field set to 9.
													String mSocketKey = null;
													
													if( mSNActivity  == 1||mSNActivity == 2 ){
														mSocketKey = "sn="+devices.get(position).sn+"&switch=9&speed=9&mode=9&zn=9&jn=9&ds=9&virus=9&jy=9&disp=9&sleep=9&ctrl1=9&ctrl2=9&";
													}else if( mSNActivity  == 3 ){
														mSocketKey = "sn="+devices.get(position).sn+"&switch=9&speed=9&mode=9&zn=9&jn=9&ds=9&virus=9&jy=9&disp=9&sleep=9&ctrl1=9&ctrl2=9&";
													}
													
													// For screens 1 and 2, status 1001 opens the
													// detailed control screen and 1000 opens the power
													// screen. For screen 3, any positive status opens
													// the XiaoXin screen. Any other status starts
													// nothing.
													int mDeviceStatus = NearFieldConnectionMatchUtils.getSocketStream(mSocketKey);
													
													if( mSNActivity  == 1||mSNActivity == 2){
														if( mDeviceStatus  == 1001){
															Intent intent = new Intent(context, New_DevicesDetailedActivity_Our.class);
															intent.putExtra("antivityNum",mSNActivity );
															intent.putExtra("position", position);
															intent.putExtra("isSocket", true);
															context.startActivity(intent);
															((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
											    		}else if(mDeviceStatus == 1000){
											    			Intent intent = new Intent(context, New_DevicesPowerActivity.class);
											    			intent.putExtra("antivityNum",mSNActivity );
															intent.putExtra("position", position);
															intent.putExtra("isSocket", true);
															context.startActivity(intent);
															((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
											    		}
													}else if( mSNActivity  == 3){
														if( mDeviceStatus  > 0){
															Intent intent = new Intent(context, New_DevicesDetailedActivity_XiaoXin.class);
															intent.putExtra("antivityNum",mSNActivity );
															intent.putExtra("position", position);
															intent.putExtra("isSocket", true);
															context.startActivity(intent);
															((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
											    		}
													}
													
													// Once the socket has connected, the dialog is
													// dismissed after any status, whether or not a
													// screen was started.
													newnewDialog.dismiss();
												}
											}else{
												/**
												 * 局域网内找不到设备时，改为通过远程服务器查询
												 */
												XinSerManager.checkxiaoxin_exist(
														(Activity) context,											
														devices.get(position).bind_user_id, 
														devices.get(position).sn, 											
														new XinSerManager.onSuccess() {
													
													@Override
													public void run(JSONObject response) {
														// Dismissal goes through DialogUtils, and only when
														// both context and the dialog are non-null.
														if(context != null&&newnewDialog != null)
															DialogUtils.dissmissDialog((Activity)context, newnewDialog);
														// ret "Ok" leads to opening a screen, and the
														// position is stored in Global_Data before any
														// screen opens. devicetype "2" opens the XiaoXin
														// screen. Otherwise, d_switch 0 opens the power
														// screen and any other value opens the detailed
														// screen.
														if(XinSerManager.getJsonString(response,"ret").equals("Ok")){
															try {
																Global_Data.currentControlDevicePosition = position;
																if(response.getString("devicetype").equals("2")){
																	Intent i = new Intent(context,New_DevicesDetailedActivity_XiaoXin.class);
																	i.putExtra("position", position);
																	context.startActivity(i);
																	((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
																}else{
																	if(response.getInt("d_switch")==0){
																		Intent intent3 = new Intent(context, New_DevicesPowerActivity.class);
																		intent3.putExtra("antivityNum", mSNActivity);
																		intent3.putExtra("position", position);
																		context.startActivity(intent3);
																		newnewDialog.dismiss();
																		((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
																	}else{
																		Intent intent2 = new Intent(context, New_DevicesDetailedActivity_Our.class);
																		intent2.putExtra("antivityNum", mSNActivity);
																		intent2.putExtra("position", position);
																		context.startActivity(intent2);
																		newnewDialog.dismiss();
																		((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
																	}		
																}
															} catch (JSONException e2) {
																e2.printStackTrace();
															}
														}else{
															// If errmsg is absent, only a stack trace is
															// printed. The finally block still sends the
															// regetdata broadcast in that case.
															try {
																Toast.makeText(context, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
															} catch (JSONException e) {
																e.printStackTrace();
															}finally{
																Intent intent = new Intent();
																intent.setAction("cn.abel.action.broadcast_regetdata");
																context.sendBroadcast(intent);
															}
														}
													}
												});	
											}
											
										}
									}
								}.start();
								
							}else if(mobNetInfoActivity.getType() == ConnectivityManager.TYPE_MOBILE){
								// On mobile data no local lookup is attempted, and the server
								// check runs directly. The opened screens get only the position
								// extra, with no antivityNum. A non-Ok reply shows a fixed toast
								// saying the device was deleted, then sends the regetdata
								// broadcast.
								XinSerManager.checkxiaoxin_exist(
										(Activity) context,											
										devices.get(position).bind_user_id, 
										devices.get(position).sn, 											
										new XinSerManager.onSuccess() {
									
									@Override
									public void run(JSONObject response) {
										if(context != null&&newnewDialog != null)
											DialogUtils.dissmissDialog((Activity)context, newnewDialog);
										if(XinSerManager.getJsonString(response,"ret").equals("Ok")){
											try {
												Global_Data.currentControlDevicePosition = position;
												if(response.getString("devicetype").equals("2")){
													Intent i = new Intent(context,New_DevicesDetailedActivity_XiaoXin.class);
													i.putExtra("position", position);
													context.startActivity(i);
												}else{
													if(response.getInt("d_switch")==0){
														Intent intent3 = new Intent(context, New_DevicesPowerActivity.class);
														intent3.putExtra("position", position);
														context.startActivity(intent3);
													}else{
														Intent intent2 = new Intent(context, New_DevicesDetailedActivity_Our.class);
														intent2.putExtra("position", position);
														context.startActivity(intent2);
													}		
												}
											} catch (JSONException e2) {
												e2.printStackTrace();
											}
										}else{
											Toast.makeText(context, "设备已被删除，正在重新获取设备信息", Toast.LENGTH_SHORT).show();
											Intent intent = new Intent();
											intent.setAction("cn.abel.action.broadcast_regetdata");
											context.sendBroadcast(intent);
										}
									}
								});
							}
						}
							}
				}
			});
			// Returning true consumes the long press, so no click follows it. The choice dialog
			// can be cancelled with back but not by touching outside it.
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
@Override
public boolean onLongClick(View v) {
	View editOrRenameLayout  = inflater.inflate(R.layout.edit_or_delete, null);
	final Dialog editOrRenameDialog = new AlertDialog.Builder(context).setView(editOrRenameLayout).show();
	editOrRenameDialog.setCancelable(true);
	editOrRenameDialog.setCanceledOnTouchOutside(false);
	TextView view = (TextView)editOrRenameLayout.findViewById(R.id.Edit_or_delete_TitleTextView);
	TextView deleteTextView = (TextView)editOrRenameLayout.findViewById(R.id.Edit_or_delete_DeleteTextView);
	TextView renameTextView = (TextView)editOrRenameLayout.findViewById(R.id.Edit_or_delete_RenameTextView);
	deleteTextView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			editOrRenameDialog.dismiss();
			newnewDialog.show();
			DisplayUtils.getLayoutParams(newnewDialog, (Activity)context);
			TimeDownUtils.startTimeDown(newnewDialog);
			// Unbinds this device from the current home on the server, using the stored user id
			// and the home and device ids.
			XinSerManager.unbindhome_xiaoxin((Activity)DevicesListAdapter.this.context ,
					ShareUtils.getUserId(DevicesListAdapter.this.context),
					home.homeid, devices.get(position).id, new XinSerManager.onSuccess() {
						@Override
						public void run(JSONObject response) throws JSONException {
							// Removes the entry as soon as the callback runs, without reading the
							// reply. It then sends the regetdata broadcast and records the
							// shortened device count in Global_Data.
							devices.remove(position);
							if(context!=null)
								newnewDialog.dismiss();
							Intent intent = new Intent();  
							intent.setAction("cn.abel.action.broadcast_regetdata");
							context.sendBroadcast(intent);
							
							Global_Data.addDevicesBeforeDevicesCount = devices.size();
						}
					});
		}
	});
	renameTextView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			editOrRenameDialog.dismiss();
			View editDeviceNameLayout  = inflater.inflate(R.layout.edit_device_name, null);
			final Dialog editDeviceNameDialog = new AlertDialog.Builder(context).setView(editDeviceNameLayout).show();
			editDeviceNameDialog.setCancelable(true);
			editDeviceNameDialog.setCanceledOnTouchOutside(false);
			TextView view = (TextView)editDeviceNameLayout.findViewById(R.id.Edit_Device_Name_TitleTextView);
			final EditText editDeviceNameEditText = (EditText)editDeviceNameLayout.findViewById(R.id.Edit_Device_Name_EditText);
			TextView makeSureTextView = (TextView)editDeviceNameLayout.findViewById(R.id.Edit_Device_Name_MakeSureTextView);
			TextView cancelTextView = (TextView)editDeviceNameLayout.findViewById(R.id.Edit_Device_Name_CancelTextView);
			// Prefills the current name with the cursor placed at its end.
			final String deviceName = devices.get(position).name;
			editDeviceNameEditText.setText(deviceName);
			editDeviceNameEditText.setSelection(deviceName.length());
			makeSureTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeInputMethod((Activity)context);
					// Unchanged text just closes the dialog. Text longer than 9 characters is
					// refused: an 11-character name gets the toast and the dialog stays open.
					if(!editDeviceNameEditText.getText().toString().equals(deviceName)){
						if(editDeviceNameEditText.getText().toString().length()>9){
							Toast.makeText(context, "请输入少于10位的设备名", Toast.LENGTH_LONG).show();
						}else{
							// The refresh flag is true while the rename request is out and goes
							// back to false in the callback, whatever the reply.
							ShareUtils.setIfRefresh(context, true);
							editDeviceNameDialog.dismiss();
							newnewDialog.show();
							DisplayUtils.getLayoutParams(newnewDialog, (Activity)context);
							TimeDownUtils.startTimeDown(newnewDialog);
							XinSerManager.setxiaoxin_nickname(
									(Activity)context, 
									ShareUtils.getUserId(context)+"", 
									home.homeid, 
									devices.get(position).id, 
									editDeviceNameEditText.getText().toString(),
									new XinSerManager.onSuccess() {
										@Override
										public void run(JSONObject response) throws JSONException {
											if(context!=null)
												newnewDialog.dismiss();
											if(XinSerManager.getJsonString(response, "ret").equals("Ok")){
												// The local name changes only on ret "Ok", and the
												// edit text is read again at reply time.
												devices.get(position).name = editDeviceNameEditText.getText().toString();
												Intent intent = new Intent();  
												intent.setAction("cn.abel.action.broadcast_regetdata");
												context.sendBroadcast(intent);
												Toast.makeText(context, "重命名成功", Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(context, "重命名失败，请稍后重试!", Toast.LENGTH_SHORT).show();
											}
											ShareUtils.setIfRefresh(context, false);
										}
									});
						}
					}else{
						editDeviceNameDialog.dismiss();
					}
				}
			});
			cancelTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDeviceNameDialog.dismiss();
				}
			});
		}
	});
	return true;
}
});
			
			// Asks for confirmation first. On ret "Ok" the entry is removed; otherwise a
			// delete-failed toast appears. Either way the plain broadcast action is sent, not the
			// regetdata one, and progressDialog is used here in place of newnewDialog.
			holder.btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
					.setTitle("确定要删除吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog.show();
							XinSerManager.unbindhome_xiaoxin((Activity)DevicesListAdapter.this.context
									, ShareUtils.getUserId(DevicesListAdapter.this.context)
									,home.homeid, devices.get(position).id, new XinSerManager.onSuccess() {
										@Override
										public void run(JSONObject response) throws JSONException {
											if(XinSerManager.getJsonString(response, "ret").equals("Ok")){
												devices.remove(position);
											}
											else{
												ToastUtils.show(context, "删除失败");
											}
											Intent intent = new Intent();  
											intent.setAction("cn.abel.action.broadcast");
											context.sendBroadcast(intent);
											progressDialog.dismiss();
										}
									});
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
						}
					}).show();
				}
			});
			
		}else if(position < devices.size() + citys.size()){
			// City row: the index into citys is position - devices.size(). With 2 devices,
			// position 3 maps to citys.get(1), and that same offset is passed to the weather
			// detail screen.
			holder.addLayout.setVisibility(View.GONE);
			holder.lineLayout.setVisibility(View.VISIBLE);
			holder.itemLayout.setVisibility(View.GONE);
			holder.cityItemLayout.setVisibility(View.VISIBLE);
			
			holder.cityItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toCityWeatherDetailedIntent = new Intent((Activity)context, City_WeatherDetailedActivity.class);
					toCityWeatherDetailedIntent.putExtra("position", position - devices.size());
					context.startActivity(toCityWeatherDetailedIntent);
				}
			});
			
			String area_name = citys.get(position - devices.size()).area_name;
			holder.cityUSPMTitleTextView.setVisibility(View.GONE);
			holder.cityUSPMContentTextView.setVisibility(View.GONE);
			holder.cityTempAndWindTitleTextView.setPadding(10, 0, 0, 0);
			holder.cityNameTextView.setText(citys.get(position - devices.size()).area_name);
			// The hour is read in the Asia/Hong_Kong zone whatever the phone's zone is. Day icons
			// apply from hour 6 through 17 there, so hour 18 already uses the night set.
			Time localTime = new Time("Asia/Hong_Kong");
			localTime.setToNow();
			
			
			
			
			int currentHour = Integer.parseInt(localTime.format("%H"));
			if(currentHour <18&&currentHour>=6){
				// Order matters because contains matches substrings. 晴间多云 is tested before 多云 and
				// 晴, both of which it contains. Unmatched text gets the same icon as 晴. The day
				// and night sets differ only for 晴间多云 and 晴.
				if(citys.get(position - devices.size()).weather.contains("晴间多云")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_02);
				}else if(citys.get(position - devices.size()).weather.contains("霾")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_06);
				}else if(citys.get(position - devices.size()).weather.contains("小雨")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_14);
				}else if(citys.get(position - devices.size()).weather.contains("中雨")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_13);
				}else if(citys.get(position - devices.size()).weather.contains("大雨")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_08);
				}else if(citys.get(position - devices.size()).weather.contains("雷阵雨")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_10);
				}else if(citys.get(position - devices.size()).weather.contains("多云")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_05);
				}else if(citys.get(position - devices.size()).weather.contains("阴")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_04);
				}else if(citys.get(position - devices.size()).weather.contains("晴")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_01);
				}else{
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_01);
				}
			}else{
				if(citys.get(position - devices.size()).weather.contains("晴间多云")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_16);
				}else if(citys.get(position - devices.size()).weather.contains("霾")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_06);
				}else if(citys.get(position - devices.size()).weather.contains("小雨")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_14);
				}else if(citys.get(position - devices.size()).weather.contains("中雨")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_13);
				}else if(citys.get(position - devices.size()).weather.contains("大雨")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_08);
				}else if(citys.get(position - devices.size()).weather.contains("雷阵雨")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_10);
				}else if(citys.get(position - devices.size()).weather.contains("多云")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_05);
				}else if(citys.get(position - devices.size()).weather.contains("阴")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_04);
				}else if(citys.get(position - devices.size()).weather.contains("晴")){
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_15);
				}else{
					holder.cityWeatherImageView.setImageResource(R.drawable.ic_stat_weathericon_graph_15);
				}
			}
			
			// An empty temp is shown as 0℃.
			String tempString = citys.get(position - devices.size()).temp;
			if(tempString.equals("")){
				tempString = "0";
			}
			holder.cityTempTextView.setText(tempString+"℃");
			// An empty pm25_cn leaves the number and the band from a recycled view.
			if(!citys.get(position - devices.size()).pm25_cn.equals("")){
				// Shown truncated to a whole number. For example, "80.5" displays as 80.
				holder.cityAirIndexTextView.setText((int)Float.parseFloat(citys.get(position - devices.size()).pm25_cn)+"");
			}
			if(citys.get(position - devices.size()).pm25_cn.equals("")){
				// no value to judge
			}else if(Float.parseFloat(citys.get(position - devices.size()).pm25_cn)<=35){
				// The band limits are 35, 75, 115, 150 and 250, each inclusive. "80.5" exceeds 75
				// but not 115, so it gets the light-pollution text and air_bg_3_round. Anything
				// above 250 gets the serious band.
				holder.cityAirIndexJudgeTextView.setText((String)context.getResources().getText(R.string.air_quality_optimal));
				holder.cityAirIndexJudgeTextView.setBackgroundResource(R.drawable.air_bg_1_round);
			}else if(Float.parseFloat(citys.get(position - devices.size()).pm25_cn)<=75){
				holder.cityAirIndexJudgeTextView.setText((String)context.getResources().getText(R.string.air_quality_liang));
				holder.cityAirIndexJudgeTextView.setBackgroundResource(R.drawable.air_bg_2_round);
			}else if(Float.parseFloat(citys.get(position - devices.size()).pm25_cn)<=115){
				holder.cityAirIndexJudgeTextView.setText((String)context.getResources().getText(R.string.air_quality_light_polution));
				holder.cityAirIndexJudgeTextView.setBackgroundResource(R.drawable.air_bg_3_round);
			}else if(Float.parseFloat(citys.get(position - devices.size()).pm25_cn)<=150){
				holder.cityAirIndexJudgeTextView.setText((String)context.getResources().getText(R.string.air_quality_zhong_polution));
				holder.cityAirIndexJudgeTextView.setBackgroundResource(R.drawable.air_bg_4_round);
			}else if(Float.parseFloat(citys.get(position - devices.size()).pm25_cn)<=250){
				holder.cityAirIndexJudgeTextView.setText((String)context.getResources().getText(R.string.air_quality_server_polution));
				holder.cityAirIndexJudgeTextView.setBackgroundResource(R.drawable.air_bg_5_round);
			}else{
				holder.cityAirIndexJudgeTextView.setText((String)context.getResources().getText(R.string.air_quality_serious_polution));
				holder.cityAirIndexJudgeTextView.setBackgroundResource(R.drawable.air_bg_6_round);
			}
			// temp_info goes through replaceString, while wind_info is shown as it comes.
			holder.cityTempAndWindContent1TextView.setText(replaceString(citys.get(position - devices.size()).temp_info));
			holder.cityTempAndWindContent2TextView.setText(citys.get(position - devices.size()).wind_info);
		}else{
			// Add row: the single last position, after all devices and cities.
			holder.itemLayout.setVisibility(View.GONE);
			holder.lineLayout.setVisibility(View.GONE);
			holder.cityItemLayout.setVisibility(View.GONE);
			holder.addLayout.setVisibility(View.VISIBLE);
			holder.addLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Debounce: the first tap clears the flag, and clickRunnable restores it about
					// one second later. Taps inside that second do nothing.
					if(ifCanClickAddButton){
						ifCanClickAddButton = false;
						new Thread(clickRunnable).start();
						dialog1 = new AddDeviceDialog(context
							, R.style.dialog2);
					// Gravity and the window animation are set before show(). The width is widened
					// to the full display width after it.
					dialog1.getWindow().getAttributes().gravity = Gravity.CENTER;
					dialog1.getWindow().setWindowAnimations(R.anim.share_null);
					dialog1.show();
					WindowManager windowManager = ((Activity)context).getWindowManager();
	                Display display = windowManager.getDefaultDisplay();
	                WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
	                lp.width = display.getWidth(); //设置宽度
	                dialog1.getWindow().setAttributes(lp);
	                // The remind dialog appears only while ShareUtils.getIsNewTwo is true. The
	                // flag is cleared right after, so it shows a single time.
	                if(ShareUtils.getIsNewTwo(context)){
	                	final Dialog mRemindDialog = new RemindDialog(context
	            			, R.style.dialog
	            			, R.layout.adddeviceactivity_remind);
	                	DialogRemindShowUtils.productRemindDialog((Activity)context, mRemindDialog);
	                	ShareUtils.setIsNewTwo(context, false);
	                }
					}
				}
			});
		}
		return convertView;
	}
	
	boolean ifCanClickAddButton = true;
	
	/**
	 * 1秒后重新允许点击添加按钮
	 */
	Runnable clickRunnable = new Runnable() {
		@Override
		public void run() {
			// Sleeps on the thread started by the add-row click. An interrupt only prints a trace,
			// and the flag is still set back to true.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ifCanClickAddButton = true;
		}
	};
	
	/**
	 * Called once per inflated row. It binds the views of all three row kinds, so a recycled row
	 * can later be shown as any kind.
	 */
	public void setFindViewById(ViewHolder holder, View convertView) {
		holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.devicesItemLayout);
		holder.itemHeadImageView = (ImageView) convertView.findViewById(R.id.devicesItemHeadImageView);
		holder.itemNameTextView = (TextView) convertView.findViewById(R.id.entry_name_label);
		holder.itemSnTextView = (TextView) convertView.findViewById(R.id.entry_sn);
		holder.itemStateTextView = (TextView) convertView.findViewById(R.id.entry_state);
		
		holder.itemPmTitleTextView = (TextView) convertView.findViewById(R.id.entry_pm25_label_title);
		holder.itemPmTextView = (TextView) convertView.findViewById(R.id.entry_pm25_label);
		holder.tempLayout = (LinearLayout) convertView.findViewById(R.id.devicesItemTemperatureLayout);
		holder.itemTemperatureTitleTextView = (TextView) convertView.findViewById(R.id.entry_temp_label_title);
		holder.itemTemperatureTextView = (TextView) convertView.findViewById(R.id.entry_temp_label);
		holder.btnDel = (Button) convertView.findViewById(R.id.devicesItemDeleteButton);
		
		holder.cityItemLayout = (LinearLayout) convertView.findViewById(R.id.devicesItemWeatherLayout);
		holder.cityNameTextView = (TextView) convertView.findViewById(R.id.devicesItemCityName);
		holder.cityTempTextView = (TextView) convertView.findViewById(R.id.devicesItemCityTemp);
		holder.cityWeatherImageView = (ImageView) convertView.findViewById(R.id.devicesItemCityWeatherImage);
		holder.cityAirIndexTextView = (TextView) convertView.findViewById(R.id.devicesItemAirIndex);
		holder.cityAirIndexJudgeTextView = (TextView) convertView.findViewById(R.id.devicesItemAirIndexJudge);
		holder.cityUSPMTitleTextView = (TextView) convertView.findViewById(R.id.devicesItemPmUSTitle);
		holder.cityUSPMContentTextView = (TextView) convertView.findViewById(R.id.devicesItemPmUSContent);
		holder.cityTempAndWindTitleTextView = (TextView) convertView.findViewById(R.id.devicesItemTempAndWindTitle);
		holder.cityTempAndWindContent1TextView = (TextView) convertView.findViewById(R.id.devicesItemTempAndWindContent1);
		holder.cityTempAndWindContent2TextView = (TextView) convertView.findViewById(R.id.devicesItemTempAndWindContent2);
		
		holder.addLayout = (LinearLayout) convertView.findViewById(R.id.devicesItemAddLayout);
		holder.addImageView = (ImageView) convertView.findViewById(R.id.devicesItemAddImageView);
		holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.devices_item_lineLayout);
	}
	
	
	/**
	 * Holds the views of the shared devices_item layout. It is stored as the row's tag, so
	 * recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		RelativeLayout itemLayout;
		ImageView itemHeadImageView;
		TextView itemNameTextView;
		TextView itemSnTextView;
		TextView itemStateTextView;
		TextView itemPmTitleTextView;
		TextView itemPmTextView;
		LinearLayout tempLayout;
		TextView itemTemperatureTitleTextView;
		TextView itemTemperatureTextView;
		Button btnDel;
		
		LinearLayout cityItemLayout;
		TextView cityNameTextView;
		TextView cityTempTextView;
		ImageView cityWeatherImageView;
		TextView cityAirIndexTextView;
		TextView cityAirIndexJudgeTextView;
		TextView cityUSPMTitleTextView;
		TextView cityUSPMContentTextView;
		TextView cityTempAndWindTitleTextView;
		TextView cityTempAndWindContent1TextView;
		TextView cityTempAndWindContent2TextView;
		
		LinearLayout addLayout;
		ImageView addImageView;
		LinearLayout lineLayout;
	}
	
	/**
	 * 关闭输入法
	 * @param activity
	 */
	public static void closeInputMethod(Activity activity) {   
		// Any exception is swallowed, including the NullPointerException thrown when the activity
		// has no focused view.
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);   
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);   
		} catch (Exception e) {
		}
	}
	/**
	 * 替换字符串
	 * @param string
	 * @return
	 */
	public String replaceString(String string){
		// Example: "12ºC~20ºC" becomes "12℃~20℃". A null argument throws.
		return string.replace("ºC", "℃");
	}
	
	
	/**
	 * Requires context to be an Activity for the inflater. The dialog is built once and reused by
	 * the tap, unbind and rename flows.
	 */
	public void initDialog() {
		View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_circle, null);
		newnewDialog = new Dialog(context,R.style.dialog);
		newnewDialog.setContentView(dialogView);
	}

}
