/*
 * Binds a list of Device records to rows of the hardware_item layout, showing name, online status,
 * serial number, version text and an update button per device. getView inflates a row only when no
 * recycled view is passed and keeps the looked-up child views in a ViewHolder stored as the view
 * tag. The button is active only when the device needs an update, is online and its entry in the
 * shared HardWareUpdateActivity.isUpdateingList is false. Clicking it sets that entry to true,
 * requests the update through XinSerManager and, on an "Ok" reply, broadcasts the device serial
 * with action cn.abel.action.broadcast_refresh.
 */
package com.dordaro.akne.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordaro.akne.R;
import com.dordaro.akne.activity.HardWareUpdateActivity;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.utils.ShareUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HardSoftWareAdapt extends BaseAdapter {
	
	/**
	 * Must be an Activity, because the click handler casts it to Activity for XinSerManager.
	 */
	Context context;
	List<Device> devices;
	
	/**
	 * Reassigned on every getView call to the holder of the row being bound; the click listener
	 * does not read it.
	 */
	ViewHolder holder;
	
	public HardSoftWareAdapt(Context context,List<Device> devices){
		this.context=context;
		this.devices=devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row, so the layout is inflated and its children looked up
		// once; recycled rows get their holder back from the tag.
		if (convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.hardware_item, null);
			holder.backgroundLayout=(RelativeLayout) convertView.findViewById(R.id.hardwareItemBackRelativeLayout);
			holder.nameTextView=(TextView) convertView.findViewById(R.id.hardwareItemTextName);
			holder.newImageView=(ImageView) convertView.findViewById(R.id.hardwareItemNewImageView);
			holder.snTextView=(TextView) convertView.findViewById(R.id.hardwareItemSn);
			holder.stdiusTextView=(TextView) convertView.findViewById(R.id.hardwareItemStdius);
			holder.currentVertionTextView=(TextView) convertView.findViewById(R.id.hardwareItemLastCurrentVersion);
			holder.toVertionTextView=(TextView) convertView.findViewById(R.id.hardwareItemLastToVersion);
			holder.updateButton=(Button) convertView.findViewById(R.id.hardwareItemButton);
			holder.view1=convertView.findViewById(R.id.hardwareView1);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// view1 is hidden on the first row and shown on every other row.
		if (position==0)
			holder.view1.setVisibility(View.GONE);
		else holder.view1.setVisibility(View.VISIBLE);
		
		// Status "0" shows the offline text and "1" the online text; any other value sets nothing
		// here.
		if (devices.get(position).status.equals("0"))
			holder.stdiusTextView.setText("离线");
		else if (devices.get(position).status.equals("1"))
			holder.stdiusTextView.setText("在线");
		holder.nameTextView.setText(devices.get(position).name);

		// INVISIBLE rather than GONE keeps the badge's space in the row layout.
		if (devices.get(position).update.equals("1")){//需要更新
			holder.newImageView.setVisibility(View.VISIBLE);
		}else holder.newImageView.setVisibility(View.INVISIBLE);
		
		// A 37-character serial is split after its last '-': if that '-' is at index 30, the first
		// line holds characters 0 to 30 (31 characters) and the second line the remaining 6.
		if (devices.get(position).sn.length()==37)
			holder.snTextView.setText(devices.get(position).sn.substring(0, devices.get(position).sn.lastIndexOf("-")+1)+"\n"
				+devices.get(position).sn.substring(devices.get(position).sn.lastIndexOf("-")+1, devices.get(position).sn.length()));
		else holder.snTextView.setText(devices.get(position).sn);
		
		// An update value of "0" takes precedence over status; otherwise the texts depend on
		// whether the device is offline ("0") or online ("1").
		if (devices.get(position).update.equals("0")){
			holder.currentVertionTextView.setText("当前版本："+devices.get(position).versionNow+"(不需要更新)");
			holder.toVertionTextView.setText("最新版本："+devices.get(position).versionNew);
		}else if (devices.get(position).status.equals("0")){
			holder.currentVertionTextView.setText("当前版本："+devices.get(position).versionNow);
			holder.toVertionTextView.setText("可更新至："+devices.get(position).versionNew+"(离线不可更新)");
		}
			else if (devices.get(position).status.equals("1")){
			holder.currentVertionTextView.setText("当前版本："+devices.get(position).versionNow);
			holder.toVertionTextView.setText("可更新至："+devices.get(position).versionNew);
		}

		// isUpdateingList needs an entry for every position up to getCount()-1, or get(position)
		// throws.
		if (devices.get(position).update.equals("1")&&devices.get(position).status.equals("1")
				&&!HardWareUpdateActivity.isUpdateingList.get(position)){//需要更新且在线
			holder.updateButton.setBackgroundResource(R.drawable.blue_background);
			holder.updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing and re-adding at the same index replaces the entry and keeps the
					// list size, so later positions keep their indexes.
					HardWareUpdateActivity.isUpdateingList.remove(position);
					HardWareUpdateActivity.isUpdateingList.add(position,true);
					
					// The button is grayed and made unclickable at once, before any server reply.
					v.setBackgroundResource(R.drawable.gray_background1);
					v.setClickable(false);
					
					ShareUtils.setUpdateAbleHardware(context,false);
					
					String userid=ShareUtils.getUserId(context);
					// The request always uses the first home in AppInforBean.homes, so that list
					// must not be empty.
					String homeid=AppInforBean.homes.get(0).homeid;
					String xiaoxinid=devices.get(position).id;
					
					XinSerManager.setxiaoxin_update((Activity) context, userid, homeid, xiaoxinid,
							devices.get(position).versionNew, new XinSerManager.onSuccess() {
								@Override
								public void run(JSONObject jsonObject) throws JSONException {
									// Only a reply whose "ret" equals "Ok" triggers the refresh
									// broadcast; any other reply sends nothing.
									if (jsonObject.getString("ret").equals("Ok")){
										Intent intent=new Intent();
										intent.putExtra("updating_sn", devices.get(position).sn);
										intent.setAction("cn.abel.action.broadcast_refresh");
										context.sendBroadcast(intent);
									}
								}
					});
				}
			});
		}else {
			// Devices that are up to date, offline or already updating get a gray, unclickable
			// button.
			holder.updateButton.setBackgroundResource(R.drawable.gray_background1);
			holder.updateButton.setClickable(false);
		}
		return convertView;
	}
	
	class ViewHolder{
		RelativeLayout backgroundLayout;
		TextView nameTextView;
		ImageView newImageView;
		TextView snTextView;
		TextView stdiusTextView;
		TextView currentVertionTextView;
		TextView toVertionTextView;
		Button updateButton;
		View view1;
	}
}
