/*
 * Lists live sensor readings for one device, identified by fsuId and deviceId from the launching
 * intent. loadData posts both ids to the getDataReal endpoint on the host and port saved in
 * preferences, falling back to ApiConfig's backup values. On a response with code 1 it turns each
 * JSON entry into a LockInfo with a readable type and alarm label, then binds the list to a fresh
 * DeviceInfoAdapter. The refresh button repeats the request and the back area closes the screen.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.DialogUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.activity.BaseActivity;
import app.adapter.DeviceInfoAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;

import app.model.LockInfo;

public class RealDataActivity extends BaseActivity implements
		View.OnClickListener {

	private Button refreshButton;
	private RelativeLayout backLayout;
	private TextView titleView;
	private ListView listView;
	private DeviceInfoAdapter dataAdapter;
	private TextView tipView;
	private String fsuId;
	private String deviceId;
	private String soName;
	private Boolean loaded = false;

	/**
	 * Replaced with a new list on every load, so a refresh never appends to earlier rows.
	 */
	private List<LockInfo> dataItems = new ArrayList<LockInfo>();

	/**
	 * Returns -1 for null, empty or non-numeric text, so such values fall into the default branch
	 * of the label switches.
	 */
	private static int parseCode(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void loadData() {
		dataItems = new ArrayList<LockInfo>();
		try {
			RequestParams params = new RequestParams();
			params.put("fsuId", fsuId);
			params.put("deviceId", deviceId);
			// Each of host and port falls back to its ApiConfig backup when the stored value is
			// null or empty, independently of the other.
			String bind_server_ip = PrefsUtils.getString(RealDataActivity.this,
					"BIND_SERVER_IP");
			String bind_server_port = PrefsUtils.getString(RealDataActivity.this,
					"BIND_SERVER_PORT");
			ApiClient.sendRequest(
					"http://"
							+ ((bind_server_ip != null && bind_server_ip
									.length() > 0) ? bind_server_ip
									: ApiConfig.backupHost)
							+ ":"
							+ ((bind_server_port != null && bind_server_port
									.length() > 0) ? bind_server_port
									: ApiConfig.backupPort)
							+ "/minifsucfg/data/getDataReal", params,
					new HttpCallback() {

						@Override
						public void onStart() {
							// The loading dialog opened here is dismissed in both the failure and
							// success callbacks.
							DialogUtils2.showLoading(RealDataActivity.this,
									"正在加载...");
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t) {
							DialogUtils2.dismiss(RealDataActivity.this);
							Toast.makeText(RealDataActivity.this, "加载失败！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(String result) {
							DialogUtils2.dismiss(RealDataActivity.this);
							// An empty or null body only dismisses the dialog; the list keeps its
							// previous contents.
							if (result == null || result.length() == 0)
								;
							else {
								System.out.println("数据请求成功" + result);
								try {
									JSONObject gson = new JSONObject(result);
									try {
										// Code 1 fills the list and code 0 shows a failure toast;
										// any other code changes nothing.
										int code = gson.getInt("code");
										if (code == 1) {
											// One timestamp is taken per response, so every row
											// shows the same load time.
											DateFormat df = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											String time = df
													.format(new Date(System
															.currentTimeMillis()));
											String data = gson.getString("data");
											JSONArray json = new JSONArray(data);
											JSONObject obj = new JSONObject();
											for (int j = 0; j < json.length(); j++) {
												LockInfo lockInfo = new LockInfo();
												obj = (JSONObject) json.get(j);
												// Each field is read in its own try block, so a
												// missing key leaves that field empty while the rest
												// of the entry still loads.
												String measuredVal = "";
												try {
													measuredVal = obj.getString("measuredval");
												} catch (Exception e2) {
													e2.printStackTrace();
												}
												String setupVal = "";
												try {
													setupVal = obj.getString("setupval");
												} catch (Exception e1) {
													e1.printStackTrace();
												}
												String sensorname = "";
												try {
													sensorname = obj
															.getString("sensorname");
												} catch (Exception e1) {
													e1.printStackTrace();
												}
												String sensorcode = "";
												try {
													sensorcode = obj
															.getString("sensorcode");
												} catch (Exception e1) {
													e1.printStackTrace();
												}
												String actionState;
												String sensortype = "";
												try {
													sensortype = obj.getString("type");
												} catch (Exception e1) {
													e1.printStackTrace();
												}
												String typeName;
												// A missing, non-numeric or unknown type gives a
												// null type name.
												switch (parseCode(sensortype)) {
												case 0:
													typeName = "局、站";
													break;
												case 1:
													typeName = "设备";
													break;
												case 2:
													typeName = "遥信";
													break;
												case 3:
													typeName = "遥测";
													break;
												case 4:
													typeName = "遥控";
													break;
												case 5:
													typeName = "遥调";
													break;
												case 9:
													typeName = "区域";
													break;
												default:
													typeName = null;

												}
												String status = "";
												try {
													status = obj.getString("status");
												} catch (Exception e) {
													e.printStackTrace();
												}
												// Status 0 is normal and 1 to 4 are alarm levels;
												// any other or non-numeric value gives a null status.
												switch (parseCode(status)) {
												case 0:
													actionState = "正常";
													break;
												case 1:
													actionState = "一级告警";
													break;
												case 2:
													actionState = "二级告警";
													break;
												case 3:
													actionState = "三级告警";
													break;
												case 4:
													actionState = "四级告警";
													break;
												default:
													actionState = null;

												}

												lockInfo.setSensorName(sensorname);
												lockInfo.setNumber(sensorcode);
												// The sensor code serves as both the displayed
												// number and the sensor id.
												lockInfo.setSensorId(sensorcode);
												lockInfo.setMeasuredValue(measuredVal);
												lockInfo.setSetupValue(setupVal);
												lockInfo.setSignalType(typeName);
												lockInfo.setStatus(actionState);
												lockInfo.setTime(time);
												dataItems.add(lockInfo);
											}

											// The tip view is shown only when the response held no
											// entries.
											if (dataItems == null
													|| dataItems.size() <= 0) {
												tipView.setVisibility(View.VISIBLE);
											} else
												tipView.setVisibility(View.GONE);
											// A new adapter is bound on each successful load,
											// replacing the previous one.
											dataAdapter = new DeviceInfoAdapter(
													RealDataActivity.this,
													R.layout.device_list_item,
													dataItems);
											listView.setAdapter(dataAdapter);
											dataAdapter.notifyDataSetChanged();
										} else if (code == 0) {
											DialogUtils2.dismiss(RealDataActivity.this);
											Toast.makeText(
													RealDataActivity.this,
													"加载失败！",
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e2) {
										e2.printStackTrace();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		refreshButton = (Button) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);
		tipView = (TextView) findViewById(R.id.tip);
		backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		backLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		// A name longer than 10 characters shows its first 9 plus "...", so a 12-character name
		// becomes 9 characters and the ellipsis; a 10-character name is shown whole.
		if (soName.length() > 10)
			titleView.setText(soName.substring(0, 9) + "...");
		else
			titleView.setText(soName);
		listView = (ListView) findViewById(R.id.device_list);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.task_ac_back) {
			finish();
		} else if (v.getId() == R.id.refresh) {
			loadData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_info_rru_activity);
		Intent intent = getIntent();
		// The extras must be read before initViews, which uses soName, and before loadData, which
		// sends both ids.
		fsuId = intent.getExtras().getString("fsuId");
		deviceId = intent.getExtras().getString("deviceId");
		soName = intent.getExtras().getString("soName");
		initViews();
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
