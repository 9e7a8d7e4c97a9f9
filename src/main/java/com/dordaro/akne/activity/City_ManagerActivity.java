/*
 * Shows the user's bound cities in a drag-to-reorder list, with delete and add actions. Every
 * onResume shows a loading dialog and calls getData, which refreshes the city data. initListView
 * then builds arrayList, the names on screen, from the saved order in Global_Data.myCitySortList
 * plus any of the first home's cities that the order lacks. resetList rebuilds myCitySortList from
 * arrayList after each change, so both lists keep the same length and order, which the row views
 * and delete handler rely on when they index both by position.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.dordaro.akne.R;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.City;
import com.dordaro.akne.utils.DialogUtils;
import com.dordaro.akne.utils.DisplayUtils;
import com.dordaro.akne.utils.ShareUtils;
import com.dordaro.akne.utils.TimeDownUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class City_ManagerActivity extends Activity implements View.OnClickListener {
	ImageView backImageView;
	TextView titleTextView;
	LinearLayout addLayout;
	TextView addTextView;
	Activity activity;
	DragSortListView dragSortListView;
	LayoutInflater itemInflater;
	ArrayList<String> arrayList = new ArrayList<String>();
	private Dialog newnewDialog;
	private ArrayAdapter<String> adapter;
	City changeCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, here before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citymanager);
		activity = this;
		initView();
		initDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loading dialog shows on every resume, including the return from City_ListActivity,
		// and DialogUtils closes it once getData gets a reply. TimeDownUtils is handed the same
		// dialog.
		newnewDialog.show();
		DisplayUtils.getLayoutParams(newnewDialog, this.activity);
		TimeDownUtils.startTimeDown(newnewDialog);
		getData();
	}

	public void initDialog() {
		View view = this.getLayoutInflater().inflate(R.layout.dialog_circle,
				null);
		newnewDialog = new Dialog(this, R.style.dialog);
		newnewDialog.setContentView(view);
	}

	private void getData() {
		XinSerManager.getarealist_briefweather(this, ShareUtils.getUserId(this),
				new XinSerManager.onSuccess() {
					@Override
					public void run(JSONObject jsonObject)
							throws JSONException {
						if (XinSerManager.getJsonString(jsonObject, "ret").equals("Ok")) {
							// The area array is passed to getMyCityFromJson before the rows are
							// rebuilt from the shared lists.
							XinSerManager.getMyCityFromJson(jsonObject.getJSONArray("area"));
							initListView();
							DialogUtils.dissmissDialog(City_ManagerActivity.this, newnewDialog);
						}else{
							// Any ret other than "Ok" empties the first home's city list and the
							// saved order, so the screen shows no cities rather than old ones.
							AppInforBean.homes.get(0).citys.clear();
							Global_Data.myCitySortList.clear();
							initListView();
							DialogUtils.dissmissDialog(City_ManagerActivity.this, newnewDialog);
						}
					}
				});
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.cityManagerBackImage);
		titleTextView = (TextView) findViewById(R.id.citymamagerTitleTextView);
		addLayout = (LinearLayout) findViewById(R.id.cityManagerAddLayout);
		
		addTextView = (TextView) findViewById(R.id.cityManagerAddTextView);
		backImageView.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		dragSortListView = (DragSortListView) findViewById(R.id.cityManagerListView);
	}

	private void initListView() {
		// arrayList is cleared and refilled rather than replaced, because the adapter created
		// below is given this same list object.
		this.arrayList.clear();
		if (Global_Data.myCitySortList.size() > 0) {
			for (int i = 0; i < Global_Data.myCitySortList.size(); i++) {
				arrayList.add(Global_Data.myCitySortList.get(i).get(
						"area_name"));
			}
			// The saved order comes first, then any cities it lacks are appended. For example,
			// saved order A, B with cities A, B, C gives A, B, C, and resetList grows the saved
			// order to three entries. A city is added only after the last comparison finds no
			// match, and the just-added name is the next one compared, so it is never added twice.
			if (Global_Data.myCitySortList.size() < AppInforBean.homes
					.get(0).citys.size()) {
				for (int i = 0; i < AppInforBean.homes.get(0).citys.size(); i++) {
					boolean isIn = false;
					for (int j = 0; j < arrayList.size(); j++) {
						if (AppInforBean.homes.get(0).citys.get(i).area_name
								.equals(arrayList.get(j)))
							isIn = true;
						if (j == arrayList.size() - 1 && !isIn) {
							arrayList
									.add(AppInforBean.homes.get(0).citys
											.get(i).area_name);
							this.resetList();
						}
					}
				}
			}
		} else {
			// With no saved order, the first home's cities give the order, and resetList saves it.
			for (int i = 0; i < AppInforBean.homes.get(0).citys.size(); i++) {
				arrayList.add(AppInforBean.homes.get(0).citys.get(i).area_name);
			}
			resetList();
		}
		itemInflater = LayoutInflater.from(this);
		adapter = new ArrayAdapter<String>(this,
				R.layout.citymanager_item, R.id.cityManager_item_cityname,
				arrayList) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A row is inflated anew on each call. super.getView then sets the name from
				// arrayList on this view's cityname field.
				convertView = itemInflater.inflate(
						R.layout.citymanager_item, null);
				final ImageView deleteImageView = (ImageView) convertView
						.findViewById(R.id.cityManager_item_deleteImageView);
				TextView cityNameTextView = (TextView) convertView
						.findViewById(R.id.cityManager_item_cityname);
				TextView dataFromTextView = (TextView) convertView
						.findViewById(R.id.cityManager_item_datafrom);
				final TextView deleteTextView = (TextView) convertView
						.findViewById(R.id.cityManager_item_deteleTextView);
				String areaNameString = Global_Data.myCitySortList.get(position)
						.get("area_name");

				dataFromTextView.setVisibility(View.INVISIBLE);
				// Deleting takes two taps: the icon swaps for a delete label, and only tapping
				// that label sends the unbind request.
				deleteImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteImageView.setVisibility(View.GONE);
						deleteTextView.setVisibility(View.VISIBLE);
					}
				});
				deleteTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						newnewDialog.show();
						DisplayUtils.getLayoutParams(newnewDialog, activity);
						// The area id comes from myCitySortList at the row's position, which
						// matches arrayList as long as resetList has run since the last change. On
						// any reply, whatever its ret, the row is removed from both lists at the
						// same position and getData reloads, which also closes the dialog shown
						// here.
						XinSerManager.unbinduser_area(City_ManagerActivity.this, ShareUtils.getUserId(City_ManagerActivity.this),
								Global_Data.myCitySortList.get(position).get(
										"area_id"), new XinSerManager.onSuccess() {

									@Override
									public void run(JSONObject jsonObject1)
											throws JSONException {
										ShareUtils.setIfRefresh(City_ManagerActivity.this, true);
										arrayList.remove(position);
										Global_Data.myCitySortList.remove(position);
										getData();
									}
								});
					}
				});
				return super.getView(position, convertView, parent);
			}
		};
		dragSortListView.setAdapter(adapter);
		dragSortListView.setDropListener(onDrop);
		// 单选模式
		dragSortListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Moves the dragged name inside the adapter, which edits the same arrayList, then saves the
	 * new order. For example, dragging A, B, C from 0 to 2 gives B, C after removal and B, C, A
	 * after insertion.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				DragSortListView list = dragSortListView;
				String item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				// moveCheckState keeps the single-choice selection on the moved item.
				list.moveCheckState(from, to);
				// 按新顺序重建排序列表
				resetList();
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cityManagerAddLayout:
			Intent toCityListIntent = new Intent(this, City_ListActivity.class);
			startActivity(toCityListIntent);
			break;
		case R.id.cityManagerBackImage:
			// The order is saved before leaving, as in onBackPressed.
			resetList();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// resetList runs after the back press has started finishing the activity. myCitySortList
		// is a static field of Global_Data, so the saved order still outlives this screen.
		super.onBackPressed();
		resetList();
	}

	/**
	 * 重置排序列表
	 */
	public void resetList() {
		// Each name maps to the last city of the first home with that name, and all weather and
		// sort fields are copied from it. A name that no city of the first home has (a city
		// unbound elsewhere) keeps only its name: it takes no other city's id, and the sort list
		// stays as long as arrayList.
		Global_Data.myCitySortList.clear();
		for (int j = 0; j < arrayList.size(); j++) {
			HashMap<String, String> map = new HashMap<String, String>();
			int location = -1;
			for (int i = 0; i < AppInforBean.homes.get(0).citys.size(); i++) {
				if (arrayList.get(j).equals(
						AppInforBean.homes.get(0).citys.get(i).area_name)) {
					location = i;
				}
			}
			if (location < 0) {
				map.put("area_name", arrayList.get(j));
			} else {
				map.put("aqi_us", AppInforBean.homes.get(0).citys.get(location).aqi_us);
				map.put("area_id", AppInforBean.homes.get(0).citys.get(location).area_id);
				map.put("area_name", AppInforBean.homes.get(0).citys.get(location).area_name);
				map.put("pm25", AppInforBean.homes.get(0).citys.get(location).pm25);
				map.put("pm25_cn", AppInforBean.homes.get(0).citys.get(location).pm25_cn);
				map.put("sortseq", AppInforBean.homes.get(0).citys.get(location).sortseq);
				map.put("temp", AppInforBean.homes.get(0).citys.get(location).temp);
				map.put("temp_info", AppInforBean.homes.get(0).citys.get(location).temp_info);
				map.put("weather", AppInforBean.homes.get(0).citys.get(location).weather);
				map.put("weather_level", AppInforBean.homes.get(0).citys.get(location).weather_level);
				map.put("wind_info", AppInforBean.homes.get(0).citys.get(location).wind_info);
			}
			Global_Data.myCitySortList.add(map);
		}
	}

}
