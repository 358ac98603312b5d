/*
 * Shows the devices listed in a JSON string passed in the launching Intent, naming each one by
 * looking up its type code in the local DeviceTypeTable. onCreate calls initViews and then
 * parseDeviceList, and this order matters: initViews reads the extras and creates the database
 * helper, the adapter and the deviceInfos list that parseDeviceList fills. parseDeviceList turns
 * each "devicelist" entry into a DeviceInfo, then hands the list to the adapter. Tapping a row
 * opens BTRealDataActivity with that device's ids plus the same JSON and carrier.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.adapter.FsuListAdapter;
import app.lock.ModuleMobileDatabase;
import app.model.DeviceInfo;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *设备列表界面
 */
public class BTDeviceListViewActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView; //主队列
	private TextView emptyTipView, backView;
	private FsuListAdapter adapter;
	private List<DeviceInfo> deviceInfos;
	
	private String jsonData;
	private boolean loaded = true;
	/**
	 * Defaults to 1 and chooses both how a device id is split into type codes and which DictType
	 * rows are searched.
	 */
	private int carrier = 1;
	private String fsuId = "";
	private ModuleMobileDatabase dbHelper;
	/**
	 * Reused for every lookup in the loop and closed right after each read.
	 */
	private Cursor cursor = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deivcelistview_activity);
		initViews();
		parseDeviceList();
	}
	
	private void parseDeviceList(){

		// Any exception, for example an id too short for substring or not numeric, ends the whole
		// parse before the adapter is attached, so the list stays blank.
		try {
			JSONObject json = new JSONObject(jsonData);
			String fsuid = "";
			// A missing key leaves fsuid empty, and then only a device whose id is also empty is
			// labelled FSU.
			try{
				fsuid = json.getString("fsuid");
			}catch(Exception e){
				e.printStackTrace();
				fsuid = "";
			}
			int result = json.getInt("result");
			// Any result other than 1 returns before the empty-tip view is touched, so it keeps
			// its layout default.
			if (result != 1) {
				return;
			}
			String devicelist = json.getString("devicelist");
			JSONArray ja = new JSONArray(devicelist);
			JSONObject dind = new JSONObject();
			for (int i = 0; i < ja.length(); i++) {
				DeviceInfo deviceInfo = new DeviceInfo();
				dind = (JSONObject) ja.get(i);
				String did = "";
				try{
					did = dind.getString("id");
				}catch(Exception e){
					e.printStackTrace();
					did = "";
				}
				
				String name = "";
				// The device whose id equals the FSU id is named "FSU" without a table lookup.
				if (did.equals(fsuid)) {
					name = "FSU";
				} else {
					int deviceType = 0;
					if (carrier == 1) {
						// For carrier 1 the type is characters 7–8 of the id, e.g. "ABCDEFG183"
						// gives type 18, and character 9 gives subtype 3.
						deviceType = Integer.parseInt(did.substring(7, 9));
						if (deviceType == 18) {
							int subid = Integer.parseInt(did.substring(9, 10));
							// Only type 18 is filtered by subtype; other types take the first row
							// for the type alone.
							cursor = dbHelper.queryModuleMobile(
									"select * from DeviceTypeTable where DeviceType = "
											+ deviceType + " and DeviceSubType = "
											+ subid
											+ " and DictType = " + carrier, null);
							// With no matching row the name stays empty, but the device is still
							// listed.
							if (cursor.moveToFirst()) {
								name = cursor.getString(cursor
										.getColumnIndex("DeviceName"));
							} else {
								name = "";
							}
							cursor.close();
						} else {
							cursor = dbHelper.queryModuleMobile(
									"select * from DeviceTypeTable where DeviceType = "
											+ deviceType + " and DictType = "
											+ carrier, null);
							if (cursor.moveToFirst()) {
								name = cursor.getString(cursor
										.getColumnIndex("DeviceName"));
							} else {
								name = "";
							}
							cursor.close();
						}
						
					} else {
						// For other carriers the type is the first two characters and the subtype
						// the next two, e.g. "0712…" gives type 7, subtype 12; type 45 ignores the
						// subtype, and names come from the DeviceSubName column.
						deviceType = Integer.parseInt(did.substring(0, 2));
						if (deviceType == 45) {
							cursor = dbHelper.queryModuleMobile(
									"select * from DeviceTypeTable where DeviceType = "
											+ deviceType + " and DictType = "
											+ carrier, null);
							if (cursor.moveToFirst()) {
								name = cursor.getString(cursor
										.getColumnIndex("DeviceSubName"));
							} else {
								name = "";
							}
							cursor.close();
						} else {
							int subid = Integer.parseInt(did.substring(2, 4));
							cursor = dbHelper.queryModuleMobile(
									"select * from DeviceTypeTable where DeviceType = "
											+ deviceType + " and DeviceSubType = "
											+ subid + " and DictType = "
											+ carrier, null);
							if (cursor.moveToFirst()) {
								name = cursor.getString(cursor
										.getColumnIndex("DeviceSubName"));
							} else {
								name = "";
							}
							cursor.close();
						}

					}
				}
				deviceInfo.setDeviceName(name);
				deviceInfo.setDeviceId(did);
				// Each entry carries the fsuid from the JSON, not the fsuId extra.
				deviceInfo.setFsuId(String.valueOf(fsuid));
				deviceInfos.add(deviceInfo);
			}
			
			if (deviceInfos != null && deviceInfos.size() > 0) {
				emptyTipView.setVisibility(View.GONE);

			} else {
				emptyTipView.setVisibility(View.VISIBLE);
			}
			adapter.setData(this, deviceInfos);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			loaded = true;
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	
	private void initViews() {
		dbHelper = new ModuleMobileDatabase(this);
		Intent intent = getIntent();
		// The carrier falls back to 1 when the extra is absent.
		jsonData = intent.getExtras().getString("json");
		carrier = intent.getExtras().getInt("carrier",1);
		fsuId = intent.getExtras().getString("fsuId");
		emptyTipView = (TextView) findViewById(R.id.txt_nochat);

		backView = (TextView) findViewById(R.id.text_back);
		backView.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.fsuListview);
		adapter = new FsuListAdapter();
		//监听各个列表Item的点击响应
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes deviceInfos directly, the list given to the adapter in
				// parseDeviceList.
				DeviceInfo deviceInfo = deviceInfos.get(position);
		
				Intent intent = new Intent(BTDeviceListViewActivity.this,
						BTRealDataActivity.class);
				intent.putExtra("fsuId", deviceInfo.getFsuId());
				intent.putExtra("deviceId", deviceInfo.getDeviceId());
				intent.putExtra("soName", deviceInfo.getSoName());
				// The full JSON and the carrier go on to the next screen unchanged.
				intent.putExtra("json", jsonData);
				intent.putExtra("carrier", carrier);
				
				startActivity(intent);
			}
		});
		deviceInfos = new ArrayList<DeviceInfo>();
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back view is handled; other clicks are ignored.
		case R.id.text_back:
			finish();
		}
		
	}


}
