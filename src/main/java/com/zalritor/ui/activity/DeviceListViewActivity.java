/*
 * Lists the devices under one FSU, whose id comes from the launching intent, fetching them ten at
 * a time from the bind server saved in preferences. onCreate builds the views and requests page 1.
 * Each parsed response appends its rows to devices, recomputes pageCount, advances pageNo and
 * re-registers a scroll listener. That listener requests the next page once the list comes to rest
 * on its last row. Typing in the search box hands the adapter a subset, and shownDevices is kept
 * equal to the adapter's list so a tapped row maps to the device passed on to RealDataActivity.
 */
package com.zalritor.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.FsuListAdapter2;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.activity.BaseActivity;
import app.dialog.PromptDialog;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.DeviceInfo;

public class DeviceListViewActivity extends BaseActivity implements View.OnClickListener {
	private ListView fsuListView;
	private AutoCompleteTextView searchEdit;
	private PinyinUtils pinyinHelper;

	private FsuListAdapter2 adapter;
	/**
	 * Every device received so far across all pages, in arrival order; filtering passes sublists
	 * to the adapter but never changes this list.
	 */
	private List<DeviceInfo> devices;
	private LocationManager locationManager;
	private PromptDialog progressDialog;
	private TextView backText, noChatText;
	private String fsuId;

	/**
	 * Next page to request, 1-based; it advances only after a parsed response, so after a failed
	 * later page the next idle scroll asks for the same number again.
	 */
	private int pageNo = 1;
	/**
	 * Stays 0 until the first response, then holds the page count derived from that response's
	 * total.
	 */
	private int pageCount = 0;
	/**
	 * Cleared before a page request or the end-of-list toast, so repeated idle scroll events
	 * trigger each at most once. A parsed response or a failed request sets it back to true.
	 */
	private boolean canLoadMore = true;
	/**
	 * Written by onScroll: true while the last row is on screen, read when scrolling stops.
	 */
	private boolean atListEnd;
	/**
	 * Rows of the latest response only, used to decide whether the empty-list text is shown.
	 */
	private List<DeviceInfo> pageDevices;
	/**
	 * Whatever list the adapter currently shows, so a click position indexes the same items the
	 * user sees.
	 */
	private List<DeviceInfo> shownDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deivcelistview_activity);
		initViews();
		// The scroll listener does not exist until this first page arrives, so no paging can start
		// before then.
		loadPage(pageNo);
	}

	/**
	 * Keeps a device when filterStr occurs in its name (case-sensitive) or when
	 * pinyinHelper.toPinyin(name) starts with filterStr; e.g. filter "12" keeps "Rack-12" by the
	 * substring test.
	 */
	private void filterDevices(String filterStr) {
		List<DeviceInfo> filterDateList = new ArrayList<DeviceInfo>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty search restores the full list itself, not a copy.
			filterDateList = devices;
		} else {
			filterDateList.clear();
			for (DeviceInfo sortModel : devices) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| pinyinHelper.toPinyin(name).startsWith(
								filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		try {
			// shownDevices is updated only after setData succeeds, so click positions never refer
			// to a list the adapter did not accept.
			adapter.setData(filterDateList);
			shownDevices = filterDateList;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter shadows the pageNo field; the callbacks below read and advance the field. A
	 * saved IP or port that is null or empty falls back to the ApiConfig backup value.
	 */
	private void loadPage(int pageNo) {
		// A fresh list per call keeps rows from an earlier page out of this response's count.
		pageDevices = new ArrayList<DeviceInfo>();
		try {
			RequestParams params = new RequestParams();
			params.put("page", "" + pageNo);
			// The page size 10 here must match the divisor 10 used to compute pageCount below.
			params.put("rows", "10");
			String ip = PrefsUtils.getString(this, "BIND_SERVER_IP");
			String port = PrefsUtils.getString(this, "BIND_SERVER_PORT");
			if (ip == null || ip.length() <= 0) {
				ip = ApiConfig.backupHost;
			}
			if (port == null || port.length() <= 0) {
				port = ApiConfig.backupPort;
			}
			ApiClient
					.sendRequest("http://" + ip + ":" + port + "/bind/getSo?fsuId=" + fsuId, params, new HttpCallback() {
						@Override
						public void onSuccess(String str) {
							// A null or empty body changes nothing: no rows are added and pageNo
							// does not advance.
							if (str != null && str.length() != 0) {

								System.out.println("数据请求成功" + str);
								try {

									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(str);
										// A non-numeric total throws and lands in the outer catch,
										// so the whole page is dropped.
										int total = Integer.parseInt(jsonObject.getString("total"));
										JSONArray deviceArray = new JSONArray(
												jsonObject.getString("rows"));
										JSONObject device = null;
										for (int i = 0; i < deviceArray.length(); i++) {
											DeviceInfo myDevice = new DeviceInfo();
											device = (JSONObject) deviceArray
													.get(i);

											// A missing soName, deviceId or deviceNo is logged and
											// left as "" or -1; the row is still added.
											String soName = "";
											try {
												soName = device.getString("soName");
											} catch (Exception e) {
												e.printStackTrace();
											}

											try {
												device.getString("soCode");
											} catch (Exception e) {
												e.printStackTrace();
											}
											String deviceId = "";
											try {
												deviceId = device.getString("deviceId");
											} catch (Exception e) {
												e.printStackTrace();
											}
											int deviceNo = -1;
											try {
												deviceNo = device.getInt("deviceNo");
											} catch (Exception e) {
												e.printStackTrace();
											}
											try {
												device.getString("id");
											} catch (Exception e) {
												e.printStackTrace();
											}

											myDevice.setSoName(soName);
											myDevice.setDeviceId(deviceId);
											// Every row is tagged with this screen's fsuId rather
											// than a value from the response.
											myDevice.setFsuId(String.valueOf(fsuId));

											myDevice.setDeviceNo(deviceNo);
											pageDevices.add(myDevice);

										}

										// Visibility reflects this page alone, not the accumulated
										// list.
										if (pageDevices != null && pageDevices.size() > 0) {
											noChatText.setVisibility(View.GONE);
										} else {
											noChatText.setVisibility(View.VISIBLE);
										}

										// Ceiling division by the page size: total 23 gives 23 /
										// 10 = 2 plus one, so 3 pages; total 20 gives exactly 2.
										if (total % 10 == 0) {
											pageCount = total / 10;
											Log.d("===ALLAGE===", pageCount + " ");
										} else {
											pageCount = (total / 10) + 1;
											Log.d("===ALLAGE===", pageCount + " ");
										}
										devices.addAll(pageDevices);
										// The adapter gets the full accumulated list again, so any
										// search filter in effect is replaced and shownDevices
										// follows.
										adapter.setup(DeviceListViewActivity.this, devices);
										shownDevices = devices;
										// The adapter is attached only once, on the first page;
										// later pages just notify it of the added rows.
										if (DeviceListViewActivity.this.pageNo == 1) {
											fsuListView.setAdapter(adapter);
										}
										adapter.notifyDataSetChanged();
										DeviceListViewActivity.this.pageNo++;
										DeviceListViewActivity.this.canLoadMore = true;

										// A new listener replaces the previous one on each
										// success; its state lives in the activity's fields, so
										// nothing is lost.
										fsuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(AbsListView view,
													int scrollState) {
												// 当不滚动时
												if (atListEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
														&& DeviceListViewActivity.this.pageNo <= pageCount && canLoadMore) {
													canLoadMore = false;
													loadPage(DeviceListViewActivity.this.pageNo);
												} else if (DeviceListViewActivity.this.pageNo > pageCount && canLoadMore) {
													canLoadMore = false;
													Toast.makeText(DeviceListViewActivity.this,
															"加载完了！",
															Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onScroll(AbsListView view, int firstVisibleItem,
													int visibleItemCount,
													int totalItemCount) {
												// 判断所有item的总数和当前可见的item的个数相等，说明已经滚动到最底部了
												atListEnd = firstVisibleItem
														+ visibleItemCount == totalItemCount;
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

						@Override
						public void onFailure(Throwable err) {
							// Re-enabling the flag lets the next idle scroll at the end retry the
							// same pageNo.
							Toast.makeText(DeviceListViewActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
							DeviceListViewActivity.this.canLoadMore = true;
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initViews() {
		// The launching intent must carry extras, since getExtras returns null otherwise and this
		// call would throw.
		fsuId = getIntent().getExtras().getString("fsuId");
		progressDialog = new PromptDialog(this);
		progressDialog.getConfig().setCancelable(true).setCornerRadius(3.0f).setDuration(2000L);
		noChatText = (TextView) findViewById(R.id.txt_nochat);

		backText = ((TextView) findViewById(R.id.text_back));
		backText.setOnClickListener(this);
		fsuListView = ((ListView) findViewById(R.id.fsuListview));
		adapter = new FsuListAdapter2();
		fsuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				// Indexes shownDevices, not devices, so a tap on a filtered list opens the device
				// actually shown at that row.
				DeviceInfo device = shownDevices.get(position);
				Intent intent = new Intent(DeviceListViewActivity.this, RealDataActivity.class);
				intent.putExtra("fsuId", device.getFsuId());
				intent.putExtra("deviceId", device.getDeviceId());
				intent.putExtra("soName", device.getSoName());
				startActivity(intent);
			}
		});

		// Created here, before loadPage runs, because the response handler appends to this list
		// and uses the adapter and views set up above.
		devices = new ArrayList<DeviceInfo>();
		shownDevices = devices;

		pinyinHelper = PinyinUtils.getInstance();
		searchEdit = ((AutoCompleteTextView) findViewById(R.id.search_edit));
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterDevices(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		// 判断GPS模块是否开启，如果没有则开启
		if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("GPS未打开");
			builder.setMessage("请打开GPS，提高定位精度");
			builder.setCancelable(false);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builder.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back text closes the screen; no other view is routed here.
		case R.id.text_back:
			finish();
			break;
		default:
			break;
		}

	}

}
