/*
 * Shows the list of camera sites fetched from the server, lets the user narrow it with a search
 * box, and opens a video view for an online camera. onCreate builds the views, then loadCameras
 * requests the list using the role values saved in preferences. Each successful response rebuilds
 * cameraList, makes a new adapter and reapplies the current search text through filterCameras. The
 * search box and pull-to-refresh both lead back into these two methods, so cameraList and adapter
 * are the shared state that each load replaces. initViews must run before the first load, since
 * the callbacks use refreshLayout, listView and searchEdit.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.HCNetSDK.VideoShowActivity;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DataCache;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.PrefsUtils;

import app.adapter.SiteListAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.SiteItem;

@SuppressLint("ResourceAsColor")
public class CameraAreaViewActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout refreshLayout;
	private ImageView backImage;
	private RelativeLayout titleLayout;
	private TextView backText,titleText;
	public TextView okText, noMoreDataText;
	private ListView listView;
	/**
	 * Full, unfiltered list from the latest parsed response; null until the first success.
	 * filterCameras always filters this list, while the adapter may hold a subset of it.
	 */
	private List<SiteItem> cameraList;
	private PinyinUtils pinyinUtils;
	private DataCache dataCache;
	private AutoCompleteTextView searchEdit;
	private SiteListAdapter adapter;

	/**
	 * 过滤摄像头
	 *
	 * @param val
	 */
	private void filterCameras(String val) {
		// With empty text the adapter is given cameraList itself, the same reference and not a
		// copy; otherwise it gets a fresh list of matches.
		List<SiteItem> cameraList1 = new ArrayList<SiteItem>();
		if (TextUtils.isEmpty(val)) {
			cameraList1 = cameraList;
		} else {
			cameraList1.clear();
			// 列表尚未加载成功时不做过滤
			if (cameraList != null) {
				for (SiteItem value : cameraList) {
					String content = value.getName();
					// A site matches when its name contains the text anywhere, or when its pinyin
					// form starts with it, so a short pinyin prefix finds a name that does not
					// contain those letters. String indexOf and startsWith compare exactly, case
					// included.
					if (content.indexOf(val.toString()) != -1 || pinyinUtils.toPinyin(content).startsWith(val)) {
						cameraList1.add(value);
					}
				}
			}
		}
		// adapter stays null until the first successful load, so typing before then ends in this
		// catch; the load applies the current search text then.
		try {
			adapter.setItems(cameraList1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadCameras() {
		try {
			String memberId = PrefsUtils
					.getString(CameraAreaViewActivity.this, "memberid");
			String roleId = PrefsUtils.getString(CameraAreaViewActivity.this, "roleId");
			String roleType = PrefsUtils.getString(CameraAreaViewActivity.this,
					"roleType");
			String url = ApiConfig.findVideoUrl;
			// The parameters are joined straight onto findVideoUrl with no separator added, so any
			// "?" or "&" must already end that value.
			String requestUrl = url + "roleId=" + roleId + "&roleType="
					+ roleType;
			Log.d("wy", "requestUrl = " + requestUrl);
			ApiClient.sendRequest(requestUrl, null, new HttpCallback() {
						@Override
						public void onStart() {
							// The loading dialog opens for each request; both onFailure and
							// onSuccess dismiss it and stop the pull-to-refresh spinner.
							DialogUtils2.showLoading(CameraAreaViewActivity.this, "\u6b63\u5728\u52a0\u8f7d...");
							super.onStart();
						}

						@Override
						public void onFailure(Throwable e) {

							DialogUtils2.dismiss(CameraAreaViewActivity.this);
							refreshLayout.setRefreshing(false);
						}

						@Override
						public void onSuccess(String t) {
							DialogUtils2.dismiss(CameraAreaViewActivity.this);
							refreshLayout.setRefreshing(false);
							// A null or empty body changes nothing: the previous list and adapter
							// stay as they were.
							if (t != null && t.length() != 0) {

								// cameraList is replaced before parsing, so if parsing stops
								// partway the adapter still shows the old items, while later
								// searches filter the partial new list.
								cameraList = new ArrayList<SiteItem>();
								// 响应中含有摄像头密码，不写入日志
								Log.d("wy", "\u6570\u636e\u8bf7\u6c42\u6210\u529f");
								try {
									JSONObject obj = new JSONObject(t);
									int code = obj.getInt("code");
									// Only code 1 counts as success; any other code hides the list
									// rather than showing an error.
									if (code == 1) {
										listView.setVisibility(View.VISIBLE);
										String info = obj.getString("info");
										try {
											// info holds the array as a JSON string, so it is
											// parsed a second time here.
											JSONArray jsonArray = new JSONArray(info);
											for (int i = 0; i < jsonArray.length(); i++) {
												SiteItem site = new SiteItem();
												JSONObject item = (JSONObject) jsonArray.get(i);

												// name, id and type are required: if one is missing
												// the read throws, the loop ends and the parse-error
												// toast is shown. Every field read below is optional
												// and is skipped in silence when absent.
												String siteName = item.getString("name");
												String siteId = item.getString("id");
												int siteType = item.getInt("type");
												try {
													int fsutype = item.getInt("fsuType");
													site.setFsuType(fsutype);
												} catch (Exception e) {

												}
												try {
													String fsuId = item.getString("fsuid");
													site.setFsuId(fsuId);
												} catch (Exception e) {

												}
												try {
													String onlineState = item.getString("OnlineState");
													// For an empty string -1 is set, then parseInt
													// throws and the catch keeps -1. A non-numeric value
													// leaves whatever the item already held.
													if (onlineState == null || onlineState.length() <= 0) {
														site.setOnlineState(-1);
													}
													site.setOnlineState(Integer.parseInt(onlineState));
												} catch (Exception e) {

												}
												try {
													String onlineState = item.getString("state");
													if (onlineState == null || onlineState.length() <= 0) {
														site.setState(-1);
													}
													site.setState(Integer.parseInt(onlineState));
												} catch (Exception e) {

												}

												try {
													String longitude = item.getString("longitude");
													site.setLongitude(longitude);
												} catch (Exception e) {

												}
												try {
													String latitude = item.getString("latitude");
													site.setLatitude(latitude);
												} catch (Exception e) {

												}
												try {
													int nodetype = item.getInt("nodeType");
													site.setNodeType(nodetype);
												} catch (Exception e) {

												}
												try {

													// All five connection fields are read before any
													// setter runs, so if any one is missing none of them
													// is set on the site.
													int channelNo = item.getInt("channelNo");
													String videoIp = item.getString("videoIp");
													String port = item.getString("ClientPort");
													String username = item.getString("username");
													String password = item.getString("password");
													site.setChannelNo(channelNo);
													site.setVideoIp(videoIp);
													site.setClientPort(port);
													site.setUserName(username);
													site.setPassword(password);
												} catch (Exception e) {

												}
												try {

													String areaName = item.getString("areaName");
													site.setAreaName(areaName);
												} catch (Exception e) {

												}
												site.setName(siteName);
												site.setType(siteType);
												site.setId(siteId);
												cameraList.add(site);
											}
											// A new adapter is created on every successful load,
											// and filterCameras updates whichever one is current.
											// Search text already typed is applied to the new list.
											adapter = new SiteListAdapter(
													CameraAreaViewActivity.this,
													cameraList);
											listView.setAdapter(adapter);
											// Reapplies the text already in the search box, so a
											// refresh does not show the full list under a
											// non-empty search.
											filterCameras(searchEdit.getText().toString());
											listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
													// Items come from the adapter, so position refers to
													// the filtered rows on screen and not to an index in
													// cameraList.
													int nodeType = ((SiteItem) adapter.getItem(position)).getNodeType();
													((SiteItem) adapter.getItem(position)).getLatitude();
													((SiteItem) adapter.getItem(position)).getName();
													((SiteItem) adapter.getItem(position)).getId();
													// Node type 3 opens video only when onlineState is
													// 2; any other state does nothing. Every other node
													// type reloads the whole list instead of navigating.
													if (nodeType == 3) {
														int onlineState = ((SiteItem) adapter.getItem(position)).getOnlineState();
														if (onlineState == 2) {
															String videoIp = ((SiteItem) adapter.getItem(position)).getVideoIp();
															String clientPort = ((SiteItem) adapter.getItem(position)).getClientPort();
															String userName = ((SiteItem) adapter.getItem(position)).getUserName();
															// The password is trimmed before it is passed on,
															// which drops any spaces around the server value.
															String password = ((SiteItem) adapter.getItem(position)).getPassword().trim();
															int chanellId = ((SiteItem) adapter.getItem(position)).getChannelNo();
															String areaName = ((SiteItem) adapter.getItem(position)).getAreaName();
															String siteName = ((SiteItem) adapter.getItem(position)).getName();

															// The receiving activity gets the connection data
															// only through these extra keys.
															Intent intent = new Intent(CameraAreaViewActivity.this, VideoShowActivity.class);
															intent.putExtra("userName", userName);
															intent.putExtra("password", password);
															intent.putExtra("videoIp", videoIp);
															intent.putExtra("port", clientPort);
															intent.putExtra("chanellId", chanellId);
															intent.putExtra("areaName", areaName);
															intent.putExtra("siteName", siteName);

															startActivity(intent);
														}


													} else {
														loadCameras();
													}
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(CameraAreaViewActivity.this, "\u6570\u636e\u89e3\u6790\u5931\u8d25", Toast.LENGTH_SHORT).show();
										}
									} else {
										listView.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(CameraAreaViewActivity.this, "\u6570\u636e\u89e3\u6790\u5931\u8d25", Toast.LENGTH_SHORT).show();
								}

							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.r_item);
		titleText = (TextView) findViewById(R.id.devicedateid);
		titleText.setText("\u6444\u50cf\u5934\u5217\u8868");
		backImage = (ImageView) findViewById(R.id.ala_back);
		backText = (TextView) findViewById(R.id.text_back);
		backImage.setOnClickListener(this);
		backText.setOnClickListener(this);
		noMoreDataText = (TextView) findViewById(R.id.no_moredata);
		okText = (TextView) findViewById(R.id.activity_title_ok);
		okText.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.sulist);
		pinyinUtils = PinyinUtils.getInstance();
		dataCache = new DataCache();
		searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
		// Filtering runs on each keystroke against the list in memory; no request is sent.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String val = s.toString();
				filterCameras(val);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.myswipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// 下拉超过此距离(单位像素)时触发刷新
		refreshLayout.setDistanceToTriggerSync(200);
		// 设置下拉头部背景颜色
		refreshLayout.setProgressBackgroundColor(R.color.white);
		// 设置下拉头部大小
		refreshLayout.setSize(SwipeRefreshLayout.LARGE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back arrow and the back text both close the screen.
		if (id == R.id.ala_back || id == R.id.text_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameraview_activity);
		initViews();
		// The views must exist before the load starts, because its callbacks use refreshLayout,
		// listView and searchEdit.
		loadCameras();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reruns the same load; the spinner is stopped in the request callbacks.
		loadCameras();
	}
}
