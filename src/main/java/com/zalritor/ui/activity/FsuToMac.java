/*
 * Shows a paged, searchable list of FSU devices fetched from a bind server, and lets the user bind
 * or unbind each device's MAC. loadPage asks for ten rows per page and appends them to fsuList. It
 * also hooks a scroll listener that fetches the next page once the list is scrolled to its end,
 * and search resets paging and restarts from page one with a keyword. filterList narrows the
 * loaded rows locally into shownList, so row positions index shownList and are mapped back to
 * fsuList through selectedIndex before edits. The handler takes messages from the adapter and
 * dialogs to open bind, unbind and scan screens and update rows.
 */
package com.zalritor.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.MacBindDialog;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.zxing.CaptureActivity;

import app.activity.BaseActivity;
import app.adapter.FsuMacClickAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import app.dialog.UnbindDialog;
import app.model.DeviceInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FsuToMac extends BaseActivity implements View.OnClickListener {

	// 绑定事件
	private MacBindDialog bindDialog;
	private UnbindDialog unbindDialog;

	// 当前操作的列表项位置
	private int selectedIndex;

	// 页面加载进度框
	private PromptDialog loadingDialog;
	private ListView listView;
	private FsuMacClickAdapter adapter;

	/**
	 * All rows loaded so far across pages, in response order; selectedIndex indexes this list and
	 * search clears it before reloading.
	 */
	private List<DeviceInfo> fsuList;
	// Rows the adapter currently shows, either fsuList or the filtered list.
	private List<DeviceInfo> shownList;
	/**
	 * Rows parsed from the latest response, appended to fsuList on success; it is first created by
	 * the loadPage call in onCreate, which search's clear relies on.
	 */
	private List<DeviceInfo> pendingList;
	// 输入框
	private AutoCompleteTextView searchEdit;

	private LocationManager locationManager;

	// 为空时界面显示
	private TextView emptyView;
	private PinyinUtils pinyinUtils;
	/**
	 * Set by onScroll when the last row is on screen and read by onScrollStateChanged to decide
	 * whether to fetch the next page.
	 */
	private boolean atListEnd;

	// 当前页
	private int page = 1;
	/**
	 * Cleared before a request is sent and set again when that request ends, so one scroll
	 * cannot start two requests.
	 */
	private boolean canLoadMore = true;
	// Number of the latest page request; responses to older requests are ignored.
	private int requestSeq = 0;
	/**
	 * Total pages at ten rows each, derived from the server's total; zero until the first
	 * response.
	 */
	private int pageCount = 0;
	/**
	 * Name filter sent as fsuName; an empty value sends no filter.
	 */
	private String keyword = "";
	private TextView backView;

	// 按名称或拼音首字母过滤列表
	private void filterList(String s) {
		List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

		if (TextUtils.isEmpty(s)) {
			// An empty query reuses fsuList itself rather than a copy, so shownList and fsuList
			// become the same list again.
			deviceList = fsuList;
		} else {
			deviceList.clear();
			for (DeviceInfo deviceInfo : fsuList) {
				String deviceName = deviceInfo.getFsuName();

				// A row matches if its name contains the text or its pinyin starts with it, both
				// case-sensitive.
				if (deviceName.indexOf(s.toString()) != -1 || pinyinUtils.toPinyin(deviceName).startsWith(s)) {
					deviceList.add(deviceInfo);
				}
			}
		}

		// shownList must change together with the adapter, since click and context-menu handlers
		// index it by row position.
		shownList = deviceList;
		try {
			adapter.setItems(deviceList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 分页加载FSU列表，每页10条
	private void loadPage(final int page) {
		pendingList = new ArrayList<DeviceInfo>();
		// The number captured here lets callbacks drop responses of requests superseded by a later
		// loadPage, such as one started by search.
		final int seq = ++requestSeq;
		try {
			RequestParams params = new RequestParams();
			params.put("page", page + "");
			params.put("rows", 10 + "");
			if (keyword != null && keyword.length() > 0) {
				params.put("fsuName", keyword);
			}
			String bindServerIP = PrefsUtils.getString(this, "BIND_SERVER_IP");
			String bindServerPort = PrefsUtils.getString(this, "BIND_SERVER_PORT");
			// Host and port come from saved preferences and fall back to the ApiConfig backup
			// values when missing or empty.
			String url = "http://" + (bindServerIP == null || bindServerIP.length() <= 0 ? ApiConfig.backupHost : bindServerIP) + ":"
					+ (bindServerPort == null || bindServerPort.length() <= 0 ? ApiConfig.backupPort : bindServerPort) + "/bind/pageFsuLike";

			ApiClient.sendRequest(url, params, new HttpCallback() {
				@Override
				public void onSuccess(String result) {
					if (seq != requestSeq) {
						return;
					}
					// An empty body adds nothing but re-enables loading so a later scroll can
					// retry.
					if (result == null || result.length() == 0) {
						canLoadMore = true;
						return;
					}
					System.out.println("数据请求成功" + result);
					try {
						JSONObject json = new JSONObject(result);
						try {
							int totalRows = Integer.parseInt(json.getString("total"));
							String rows = json.getString("rows");
							JSONArray jsonArray = new JSONArray(rows);
							JSONObject jsonObject = new JSONObject();
							for (int i = 0; i < jsonArray.length(); i++) {
								DeviceInfo deviceInfo = new DeviceInfo();
								jsonObject = (JSONObject) jsonArray.get(i);
								String name = "";
								String scip = "";
								Long id = 0L;
								String mac = "";
								String projectID = "";
								String LocalIP = "";
								// Each field is read in its own try, so a missing key leaves that
								// field's default, an empty string or 0, instead of dropping the
								// row.
								try {
									name = jsonObject.getString("FSUName");
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									id = jsonObject.getLong("FSUID");
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									mac = jsonObject.getString("FSUMAC");
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									projectID = jsonObject.getString("ProjectID");
								} catch (Exception e) {
									e.printStackTrace();
								}
								deviceInfo.setProjectId(projectID);
								try {
									jsonObject.getString("AreaName");
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									scip = jsonObject.getString("SCIP");
								} catch (Exception e) {
									e.printStackTrace();
								}
								deviceInfo.setScip(scip);
								try {
									LocalIP = jsonObject.getString("LocalIP");
								} catch (Exception e) {
									e.printStackTrace();
								}
								deviceInfo.setLocalIp(LocalIP);
								deviceInfo.setFsuName(name);
								// A missing or empty MAC shows placeholder text in the row while
								// fsuMac itself stays empty.
								if (mac != null && !"".equals(mac)) {
									deviceInfo.setMacText(mac);
								} else {
									deviceInfo.setMacText("暂未绑定MAC信息");
								}
								deviceInfo.setFsuId(id + "");
								deviceInfo.setFsuMac(mac);
								pendingList.add(deviceInfo);
							}
							if (pendingList != null && pendingList.size() > 0) {
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}

							// Page count is the ceiling of total over ten: 25 rows gives 25 / 10 +
							// 1 = 3 pages, 30 rows gives exactly 3.
							if (totalRows % 10 == 0) {
								pageCount = totalRows / 10;
								Log.d("===ALLAGE===", (pageCount) + " ");
							} else {
								pageCount = totalRows / 10 + 1;
								Log.d("===ALLAGE===", (pageCount) + " ");
							}

							// Rows are appended, so fsuList grows per page; the adapter gets the
							// whole list and shownList is reset to it, dropping any local filter.
							fsuList.addAll(pendingList);
							adapter.init(FsuToMac.this, fsuList, handler);
							shownList = fsuList;
							// The page field, not the parameter, is checked: the adapter is
							// attached only while the first page arrives, later pages just notify
							// it.
							if (FsuToMac.this.page == 1) {
								listView.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
							// The page field now names the next page to request.
							FsuToMac.this.page++;
							canLoadMore = true;

							// 滑到底部时加载下一页
							listView.setOnScrollListener(new AbsListView.OnScrollListener() {

								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {
									// A fetch starts only when scrolling stops at the end, pages
									// remain and no request is running; after the last page, the
									// first such event shows a toast and clears canLoadMore, so it
									// shows once.
									if (atListEnd && scrollState == SCROLL_STATE_IDLE && FsuToMac.this.page <= pageCount && canLoadMore) {
										canLoadMore = false;
										loadPage(FsuToMac.this.page);
									} else if (FsuToMac.this.page > pageCount && canLoadMore) {
										canLoadMore = false;
										Toast.makeText(FsuToMac.this, "加载完了！", Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
									atListEnd = false;
									// The last row is on screen when these sum to the total: rows
									// 5 to 14 visible of 15 gives 5 + 10 = 15.
									if (firstVisibleItem + visibleItemCount == totalItemCount) {
										atListEnd = true;
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							canLoadMore = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						canLoadMore = true;
					}
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t) {
					// Only the latest request's failure re-enables paging; the toast shows for any
					// failure.
					if (seq == requestSeq) {
						canLoadMore = true;
					}
					Toast.makeText(FsuToMac.this, "加载失败！", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fsutomac_activity);
		// Views and fsuList must exist before the first loadPage, whose callback writes into them.
		initViews();
		loadPage(page);
	}

	private void initViews() {
		loadingDialog = new PromptDialog(this);
		loadingDialog.getConfig().setCancelable(true).setCornerRadius(3.0f).setDuration(2000L);

		emptyView = (TextView) findViewById(R.id.txt_nochat);
		backView = (TextView) findViewById(R.id.text_back);
		backView.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.fsuListview);
		adapter = new FsuMacClickAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts rows on screen, so the row comes from shownList; its fsuId is
				// saved in the private data preferences and passed to DeviceListViewActivity.
				DeviceInfo deviceInfo = shownList.get(position);
				SharedPreferences sp = FsuToMac.this.getSharedPreferences("data", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("fsuId", deviceInfo.getFsuId());
				editor.commit();
				String fsuId = deviceInfo.getFsuId();
				Intent intent = new Intent(FsuToMac.this, DeviceListViewActivity.class);
				intent.putExtra("fsuId", fsuId);
				startActivity(intent);
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The visible row is mapped back to its fsuList index so onContextItemSelected
				// edits the right entry.
				selectedIndex = fsuList.indexOf(shownList.get(info.position));
				menu.setHeaderTitle(fsuList.get(selectedIndex).getFsuName());
				menu.add(0, 0, 0, "查看FSU详情");
			}
		});

		fsuList = new ArrayList<DeviceInfo>();
		// shownList starts as the same list as fsuList so positions work before any filter.
		shownList = fsuList;

		pinyinUtils = PinyinUtils.getInstance();
		searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each text change re-filters only the rows already loaded; no request is made
				// until the search action.
				filterList(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(searchEdit.getText().toString());
				}
				// Returning true consumes every editor action, not only search.
				return true;
			}

		});
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		locationManager = ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE));
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// If GPS is off, a non-cancelable dialog offers the location settings screen; cancel just
		// closes it.
		if (!gpsEnabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("GPS未打开");
			builder.setMessage("请打开GPS，提高定位精度");
			builder.setCancelable(false);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
		}
	}

	// 按关键字重新从第一页加载
	private void search(String key) {
		keyword = key;
		// Resetting page lets the next response attach the adapter again and count pages from one.
		page = 1;
		// Clearing fsuList also empties shownList while no filter is active, since both may be the
		// same list.
		fsuList.clear();
		pendingList.clear();
		loadPage(page);
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		return;
	}

	// 处理列表项、绑定对话框和扫码发来的消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Position cases look up the row in shownList and store its fsuList index in
			// selectedIndex, which cases 135235 and 787878 use, so one of those cases or the
			// context menu must run first.
			switch (msg.what) {
			// Opens the unbind dialog with that row's id and MAC.
			case 565655:
				int position = msg.getData().getInt("position");

				DeviceInfo deviceInfo = shownList.get(position);
				String fsuId = deviceInfo.getFsuId();
				String fsuMac = deviceInfo.getFsuMac();

				selectedIndex = fsuList.indexOf(deviceInfo);
				unbindDialog = new UnbindDialog(FsuToMac.this, handler, fsuId, fsuMac);
				unbindDialog.show();
				break;
			// Opens the bind dialog for an fsuId carried in the message, leaving selectedIndex
			// unchanged.
			case 565653:
				fsuId = msg.getData().getString("fsuId");
				bindDialog = new MacBindDialog(FsuToMac.this, fsuId, "暂无信息", handler);
				bindDialog.show();
				break;
			case 565656:
				position = msg.getData().getInt("position");

				deviceInfo = shownList.get(position);
				fsuId = deviceInfo.getFsuId();

				selectedIndex = fsuList.indexOf(deviceInfo);
				bindDialog = new MacBindDialog(FsuToMac.this, fsuId, "暂无信息", handler);
				bindDialog.show();
				break;
			// Writes the bound MAC into both the shown text and the stored MAC of the selected
			// row.
			case 135235:
				fsuMac = msg.getData().getString("fsuMac");
				deviceInfo = fsuList.get(selectedIndex);

				deviceInfo.setMacText(fsuMac);
				deviceInfo.setFsuMac(fsuMac);
				fsuList.set(selectedIndex, deviceInfo);
				adapter.notifyDataSetChanged();
				break;
			// Clears the selected row's MAC and shows the placeholder text.
			case 787878:
				deviceInfo = fsuList.get(selectedIndex);
				deviceInfo.setMacText("暂未绑定MAC信息");
				deviceInfo.setFsuMac("");
				fsuList.set(selectedIndex, deviceInfo);
				adapter.notifyDataSetChanged();
				break;
			// Opens the scan screen with type 1 and the fsuId; its answer comes back through
			// onActivityResult.
			case 3451:
				String fsuid = msg.getData().getString("fsuId");
				Intent intent = new Intent(FsuToMac.this, CaptureActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("fsuId", fsuid);
				startActivityForResult(intent, 166);
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The check is on resultCode 166, not requestCode; the scanned text strs and the fsuId
		// prefill a new bind dialog.
		if (resultCode == 166) {
			String strs = data.getStringExtra("strs");
			String fsuid = data.getStringExtra("fsuId");
			bindDialog = new MacBindDialog(FsuToMac.this, fsuid, strs, handler);
			bindDialog.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		long itemId = itemInfo.id;
		// Item 0 opens the detail screen for the row picked in onCreateContextMenu, sending both
		// coordinates as long zero, and saves its fsuId as the item click does.
		if (menuItem.getItemId() == 0) {
			Log.d("jqp", "查看FSU详情)");
			DeviceInfo deviceInfo = fsuList.get(selectedIndex);
			Intent intent = new Intent(FsuToMac.this, FsuToMacDetailActivity.class);
			intent.putExtra("fsuid", deviceInfo.getFsuId());
			intent.putExtra("LocalIP", deviceInfo.getLocalIp());
			intent.putExtra("Latitude", (long) 0);
			intent.putExtra("Longitude", (long) 0);
			intent.putExtra("FSUName", deviceInfo.getFsuName());
			intent.putExtra("FSUMAC", deviceInfo.getFsuMac());
			intent.putExtra("ProjectID", deviceInfo.getProjectId());
			intent.putExtra("SCIP", deviceInfo.getScip());
			startActivity(intent);
			SharedPreferences sp = FsuToMac.this.getSharedPreferences("data", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("fsuId", deviceInfo.getFsuId());
			editor.commit();
		}
		return super.onContextItemSelected(menuItem);
	}
}
