/*
 * Lets the user pick an area and bind it to their account. onCreate fetches the full area list
 * into cityList and shows it. The search button filters cityList by name into searchResultList,
 * and emptying the search field shows the full list again. Tapping a row sends a bind request for
 * that row's area_id and, on success, sets the refresh flag and closes the screen.
 */
package com.dordaro.akne.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaro.akne.R;
import com.dordaro.akne.adapter.CityListAdapter;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.utils.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class City_ListActivity extends Activity implements View.OnClickListener {
	ImageView citylistSearchImageView;
	EditText citylistSearchEditText;
	TextView citylistHotCity;
	ListView citylistView;
	/**
	 * Full list from the server, where each map has at least "area_id" and "area_name". It stays
	 * empty until the first fetch succeeds, so a search before then finds nothing and shows the
	 * not-found toast.
	 */
	List<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> searchResultList = new ArrayList<HashMap<String, String>>();
	TextView citylistSearchOverTextView;
	TextView citylistSearchTextView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citylist);
		initView();
		getCityListData();
	}
	private void getCityListData() {
		XinSerManager.getarea_structlist(this, new XinSerManager.onSuccess() {
			
			@Override
			public void run(JSONObject jsonObject) throws JSONException {
				// Any ret other than "Ok" leaves the list empty, with no message.
				if(XinSerManager.getJsonString(jsonObject, "ret").equals("Ok")){
					cityList=XinSerManager.getCityFromJson(City_ListActivity.this,jsonObject);
					initListView(cityList);
				}
			}
		});
	}

	private void initView() {
		citylistSearchOverTextView = (TextView) findViewById(R.id.citylistSearchOverTextView);
		citylistSearchImageView = (ImageView) findViewById(R.id.citylistSearchImageView);
		citylistSearchEditText = (EditText) findViewById(R.id.citylistSearchEditText);
		citylistSearchTextView = (TextView) findViewById(R.id.citylistSearchTextView);
		citylistHotCity = (TextView) findViewById(R.id.citylistHotCity);
		citylistView = (ListView) findViewById(R.id.citylistView);
		citylistSearchOverTextView.setOnClickListener(this);
		citylistSearchImageView.setOnClickListener(this);
		citylistSearchTextView.setOnClickListener(this);
		citylistSearchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only a fully cleared field restores the full list. Edits that leave some text
				// keep the current results until the search button is pressed again.
				if(citylistSearchEditText.getText().toString().equals("")){
					initListView(cityList);
				}
			}
		});
	}

	/**
	 * Both the adapter and the click listener use the list passed in, so a tap indexes into
	 * whatever is on screen, whether the full list or the search results.
	 */
	private void initListView(final List<HashMap<String, String>>list) {
		CityListAdapter adapter=new CityListAdapter(this, list);
		citylistView.setAdapter(adapter);
		citylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					final int position, long arg3) {
				XinSerManager.binduser_area(City_ListActivity.this, ShareUtils.getUserId(City_ListActivity.this),
						list.get(position).get("area_id"),
						new XinSerManager.onSuccess() {
							@Override
							public void run(
									JSONObject jsonObject)
									throws JSONException {
								// The refresh flag is stored through ShareUtils before the screen
								// closes. A reply other than "Ok" leaves the screen open with no
								// message.
								if(XinSerManager.getJsonString(jsonObject, "ret").equals("Ok")){
									ShareUtils.setIfRefresh(City_ListActivity.this, true);
									finish();
									Toast.makeText(
											City_ListActivity.this,
											"添加城市 "
													+ list.get(position).get("area_name") + " 成功",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.citylistSearchOverTextView:
			finish();
			break;
		case R.id.citylistSearchTextView:
			if(!citylistSearchEditText.getText().toString().equals("")){
				// A new list, so the one on screen (perhaps the last results) stays as it is.
				searchResultList=new ArrayList<HashMap<String, String>>();
				for(int i=0;i<cityList.size();i++){
					// This is a plain, case-sensitive substring match on the name; for example, a
					// query of "zhou" keeps both "Hangzhou" and "Guangzhou". Each result carries
					// only the id and the name.
					if(cityList.get(i).get("area_name").contains(citylistSearchEditText.getText().toString())){
						HashMap<String, String>map=new HashMap<String, String>();
						map.put("area_id", cityList.get(i).get("area_id"));
						map.put("area_name", cityList.get(i).get("area_name"));
						searchResultList.add(map);
					}
				}
				// With no match, the toast appears and the previous list stays on screen.
				if(searchResultList.size()!=0){
					initListView(searchResultList);
				}else{
					Toast.makeText(this, "未搜索到城市", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
}
