/*
 * Lists the sites under one code passed in by the launching intent and opens RoomViewActivity for
 * the tapped site. onCreate reads the intent and wires the views, then loadSites fetches the list
 * through ApiClient, parses it into sites and binds a new SiteAdapter; pull-to-refresh calls
 * loadSites again. Typing in the search box runs filterSites, which narrows sites into shownSites
 * and passes that list to the adapter. shownSites has to hold the list the adapter displays,
 * because the item click handler turns a row position into a site through it.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DataCache;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.DialogUtils2;

import app.adapter.SiteAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.activity.BaseActivity;

import app.model.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: SiteViewActivity
 * @Description: 展示局站
 */
@SuppressLint("ResourceAsColor")
public class SiteViewActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout swipeLayout;
	private AutoCompleteTextView searchEdit;
	private ListView siteListView;
	private SiteAdapter siteAdapter;
	private ImageView backImage;
	private TextView backText;
	private TextView titleText;

	/**
	 * Full list from the latest load; loadSites assigns a new list here before it starts parsing.
	 */
	private List<DeviceInfo2> sites = new ArrayList<DeviceInfo2>();
	// 当前列表中显示的站点
	private List<DeviceInfo2> shownSites;
	private PinyinUtils pinyinUtils;
	private DataCache dataCache;

	/**
	 * Taken from the LscCode extra; it is appended to the request URL and forwarded to
	 * RoomViewActivity.
	 */
	private int lscCode;
	private String lscName;

	/**
	 * A site is kept when its name contains filterStr anywhere, or when the string
	 * PinyinUtils.toPinyin returns for the name starts with filterStr; both tests are
	 * case-sensitive. An empty or null filter makes shownSites the very same list object as sites,
	 * not a copy.
	 */
	private void filterSites(String filterStr) {
		List<DeviceInfo2> filteredSites = new ArrayList<DeviceInfo2>();
		if (TextUtils.isEmpty(filterStr)) {
			filteredSites = sites;
		} else {
			filteredSites.clear();
			for (DeviceInfo2 site : sites) {
				String siteName = site.getName();
				if (siteName.indexOf(filterStr.toString()) != -1
						|| pinyinUtils.toPinyin(siteName).startsWith(
								filterStr)) {
					filteredSites.add(site);
				}
			}
		}
		// Kept in step with the list handed to the adapter next, since onItemClick indexes into
		// shownSites by row position.
		shownSites = filteredSites;
		// 通知listView刷新
		try {
			siteAdapter.updateSites(filteredSites);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载站址
	 */
	private void loadSites() {
		try {
			// The code is appended straight after areaByCodeUrl with no separator added here.
			String url = ApiConfig.areaByCodeUrl + this.lscCode;
			ApiClient.sendRequest(url, null, new HttpCallback() {
				@Override
				public void onSuccess(String result) {
					// Success and failure both dismiss the loading dialog shown in onStart and
					// stop the pull-to-refresh spinner.
					DialogUtils2.dismiss(SiteViewActivity.this);
					swipeLayout.setRefreshing(false);

					// A null or empty body returns here, after the refresh indicator is cleared
					// above.
					if ((result == null) || (result.length() == 0)) {
						return;
					}
					try {
						System.out.println("数据请求成功" + result);

						// A fresh list is assigned before parsing, so new rows never mix with
						// those of the previous load.
						sites = new ArrayList<DeviceInfo2>();

						JSONObject object = new JSONObject(result);

						// "info" holds the site array as a JSON string and is parsed a second
						// time. Every element needs areaName and areaId, or the catch drops
						// the whole load and the previous adapter stays.
						String info = object.getString("info");

						JSONArray jsonObjs = new JSONArray(info);
						for (int i = 0; i < jsonObjs.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
							String siteName = jsonObj.getString("areaName");
							int siteCode = jsonObj.getInt("areaId");
							DeviceInfo2 site = new DeviceInfo2();
							site.setName(siteName);
							site.setId(siteCode);
							sites.add(site);
						}

						// After each load, shownSites and the new adapter both use the full list
						// whatever text is still in the search box, so a typed filter is not
						// reapplied until the text changes again.
						shownSites = sites;
						siteAdapter = new SiteAdapter(SiteViewActivity.this,
								sites);
						siteListView.setAdapter(siteAdapter);

						// Set again on every load; it reads shownSites at click time, so it
						// follows later filtering. With a filter leaving two matches, position 0
						// maps to the first match, not to sites.get(0).
						siteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								DeviceInfo2 site = shownSites.get(position);
								int areaid = site.getId();
								String siteName = site.getName();

								// RoomViewActivity receives this screen's code and name unchanged,
								// plus the tapped site's id and name.
								Intent intent = new Intent(
										SiteViewActivity.this,
										RoomViewActivity.class);
								intent.putExtra("LscCode", lscCode);
								intent.putExtra("AreaId", areaid);
								intent.putExtra("LscName", lscName);
								intent.putExtra("SiteName", siteName);
								startActivity(intent);
							}
						});
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(SiteViewActivity.this, "数据解析失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onStart() {
					// Shown before the request goes out; onSuccess and onFailure both dismiss it.
					DialogUtils2.showLoading(SiteViewActivity.this, "正在加载...");
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t) {
					DialogUtils2.dismiss(SiteViewActivity.this);
					swipeLayout.setRefreshing(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		loadSites();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ala_back:
		case R.id.text_back:
			SiteViewActivity.this.finish();
			break;
		}
	}

	private void initViews() {
		// 加载传递过来的数据
		Intent intent = getIntent();
		// getExtras returns null when the intent has no extras, so this screen must be started
		// with at least one extra; a missing LscCode key yields 0 and a missing LscName yields
		// null.
		Bundle bundle = intent.getExtras();
		this.lscCode = bundle.getInt("LscCode");
		this.lscName = intent.getStringExtra("LscName");

		backImage = (ImageView) findViewById(R.id.ala_back);
		backText = (TextView) findViewById(R.id.text_back);
		titleText = (TextView) findViewById(R.id.activity_title_txt);
		titleText.setText("区/站点");
		backImage.setOnClickListener(this);
		backText.setOnClickListener(this);

		// 站点列表
		siteListView = (ListView) findViewById(R.id.sitelistview);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.myswipe_container);
		// Pulling the list down calls onRefresh, which reloads through loadSites.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeLayout.setDistanceToTriggerSync(200);
		swipeLayout.setProgressBackgroundColor(R.color.white);
		swipeLayout.setSize(SwipeRefreshLayout.LARGE);

		pinyinUtils = PinyinUtils.getInstance();
		dataCache = new DataCache();

		// 搜索框
		searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String filterString = s.toString();
				// Runs on every keystroke, deletions included; clearing the box restores the full
				// list.
				filterSites(filterString);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitename_activity);

		initViews();

		// initViews must come first because the request callbacks use swipeLayout and
		// siteListView.
		loadSites();
	}
}
