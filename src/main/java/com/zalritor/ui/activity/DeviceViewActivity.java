/*
 * Requests a device list for the LscCode and AreaId passed in the launching intent, fills sites
 * from the response's info array and shows it through a DeviceAdapter, with a search box that
 * narrows the adapter's items. onCreate must run initViews before loadDevices, because the
 * response handler clears sites and uses the search box and list view created there. Tapping a row
 * forwards that row's codes, plus the names received from the intent, to SensorViewActivity.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DeviceAdapter;
import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;
import app.activity.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.DataCache;
import com.zalritor.ui.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.DeviceInfo2;

@SuppressLint("ResourceAsColor")
public class DeviceViewActivity extends BaseActivity implements View.OnClickListener {
	private ListView siteListView;

	private AutoCompleteTextView searchEdit;

	private PinyinUtils pinyinHelper;

	private DataCache dataCache;

	private TextView titleText;
	private TextView backText;

	private ImageView backImage;
	private String lscName;
	private String siteName;
	private String roomName;

	/**
	 * The full parsed list, cleared and refilled on each response; filtering never changes it.
	 */
	private List<DeviceInfo2> sites;
	/**
	 * Null until the first response is parsed, then replaced by a new adapter on each response.
	 */
	private DeviceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceview_activity);
		initViews();
		loadDevices();
	}

	/**
	 * Same matching as the device list: case-sensitive substring of the name, or a prefix of
	 * pinyinHelper.toPinyin(name).
	 */
	private void filterSites(String filterStr) {
		List<DeviceInfo2> filterDateList = new ArrayList<DeviceInfo2>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty search shows sites itself.
			filterDateList = sites;
		} else {
			filterDateList.clear();
			for (DeviceInfo2 sortModel : sites) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| pinyinHelper.toPinyin(name).startsWith(
								filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		// adapter stays null until the first response arrives; the response handler applies the
		// current search text then.
		if (adapter == null) {
			return;
		}
		try {
			adapter.setItems(filterDateList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadDevices() {
		Intent intent = getIntent();
		// The AreaId extra is sent as suCode; Bundle.getInt yields 0 for a missing key, and
		// missing extras make getExtras return null and throw.
		int suCode = intent.getExtras().getInt("AreaId");
		int lsccode = intent.getExtras().getInt("LscCode");
		// These names are only stored here so the click handler can forward them.
		lscName=intent.getStringExtra("LscName");
		siteName=intent.getStringExtra("SiteName");
		roomName=intent.getStringExtra("RoomName");
		Map<String, String> params = new HashMap<String, String>();
		params.put("lsccode", lsccode + "");
		params.put("suCode", suCode + "");

		// The memberid preference is appended to the URL, while the two codes travel in the params
		// map.
		JsonObjectRequest request = new JsonObjectRequest(ApiConfig.soTableByParamUrl
				+ PrefsUtils.getString(this, "memberid"), successCallback, errorCallback,
				params);
		RequestManager.getInstance().addToQueue(request, this);
	}

	/**
	 * Both listeners are field initializers, created when the activity is constructed, so they
	 * exist before onCreate calls loadDevices.
	 */
	Response.ErrorListener errorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only a toast; sites and the adapter keep whatever they held.
			Toast.makeText(DeviceViewActivity.this, "服务器/网络请求异常,请稍后再试!",
					Toast.LENGTH_LONG).show();
		}
	};
	Response.Listener<JSONObject> successCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// Clearing first keeps a repeated response from duplicating rows.
			sites.clear();
			try {
				String info = response.getString("info");
				// The info field holds the array as a string, so it is parsed a second time.
				JSONArray siteArray = new JSONArray(info);
				JSONObject site = null;
				for (int i = 0; i < siteArray.length(); i++) {
					DeviceInfo2 mySite = new DeviceInfo2();
					site = (JSONObject) siteArray.get(i);
					// All four keys are required: a missing key throws, skipping the remaining
					// rows and the adapter setup, so rows parsed before it stay in sites but are
					// not shown.
					String soName = site.getString("soName");

					int soCode = site.getInt("soCode");

					int lsccode = site.getInt("lsccode");

					int suCode = site.getInt("suCode");

					mySite.setSoName(soName);
					mySite.setSoCode(soCode);
					mySite.setLscCode(lsccode);
					mySite.setSuCode(suCode);

					sites.add(mySite);

				}

				adapter = new DeviceAdapter(DeviceViewActivity.this,
						sites);

				siteListView.setAdapter(adapter);
				// Reapplies any text typed while the request was pending, since filterSites
				// returned early then.
				filterSites(searchEdit.getText().toString());

				siteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// adapter.getItem follows the filtered items, so the position picks the
						// row actually shown.
						int LscCode = ((DeviceInfo2) adapter.getItem(position))
								.getLscCode();
						int SoCode = ((DeviceInfo2) adapter.getItem(position))
								.getSoCode();
						int SuCode = ((DeviceInfo2) adapter.getItem(position))
								.getSuCode();
						Intent intent = new Intent(DeviceViewActivity.this,
								SensorViewActivity.class);
						intent.putExtra("LscCode", LscCode);
						intent.putExtra("SuCode", SuCode);
						intent.putExtra("SoCode", SoCode);
						intent.putExtra("RoomName", roomName);
						intent.putExtra("LscName", lscName);
						intent.putExtra("SiteName", siteName);
						startActivity(intent);

					}

				});
			} catch (Exception e) {
				// a malformed response leaves the list empty
			}
		}
	};

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.ala_back);
		backText = (TextView) findViewById(R.id.text_back);
		titleText = (TextView) findViewById(R.id.activity_title_txt);
		titleText.setText("设备列表");
		backImage.setOnClickListener(this);
		backText.setOnClickListener(this);

		sites = new ArrayList<DeviceInfo2>();
		siteListView = (ListView) findViewById(R.id.sitelistview);

		pinyinHelper = PinyinUtils.getInstance();
		dataCache = new DataCache();

		searchEdit = ((AutoCompleteTextView) findViewById(R.id.search_edit));
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterSites(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the back arrow and the back text close the screen.
		case R.id.ala_back:
		case R.id.text_back:
			finish();
			break;
		default:
			break;
		}

	}

}
