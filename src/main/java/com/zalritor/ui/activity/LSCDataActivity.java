/*
 * Shows the LSC areas returned by cityListUrl as a searchable, pull-to-refresh list, and opens
 * SiteViewActivity for a tapped area with its code and name. onCreate runs initViews, then
 * loadData, then registers the line-status receiver, so the views exist before any load callback
 * uses them. Each successful load replaces lscItems and builds a new adapter. It then passes the
 * current search text through filterItems, the same path each keystroke takes. Loading feedback
 * goes through DialogUtils2, and a parse error is reported with a toast.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DataCache;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.PrefsUtils;

import app.activity.BaseActivity;
import app.adapter.SiteListAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.model.SiteItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LSC 区域列表
 */
@SuppressLint("ResourceAsColor")
public class LSCDataActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Full result of the most recent load. It is replaced, not cleared, on each success, and
     * filterItems always filters from it.
     */
    private List<SiteItem> lscItems = new ArrayList<SiteItem>();
    private DataCache dataCache;
    private PinyinUtils pinyinUtils;
    private ImageView backImage;
    private TextView backText;
    private SiteListAdapter lscAdapter;
    private LineStatusReceiver lineStatusReceiver;
    private RelativeLayout lineStatusLayout;
    private AutoCompleteTextView searchEdit;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean receiverRegistered = false;


    /**
     * Keeps a row when its name contains searchText, or when the name's pinyin starts with it;
     * both tests are case-sensitive. For example, "区" keeps "东区". Empty or null text passes
     * lscItems itself to the adapter.
     */
    private void filterItems(String searchText) {
        List<SiteItem> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(searchText)) {
            filterDateList = lscItems;
        } else {
            filterDateList.clear();
            for (SiteItem sortModel : lscItems) {
                String name = sortModel.getName();
                if (name.indexOf(searchText.toString()) != -1 || pinyinUtils.toPinyin(name).startsWith(searchText)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // lscAdapter stays null until the first successful load, so filtering before then ends in
        // this catch; the load applies the current search text then.
        try {
            lscAdapter.setItems(filterDateList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadData() {
        try {
            // The URL takes no parameters, so every load and refresh asks for the same list.
            ApiClient.sendRequest(ApiConfig.cityListUrl, null, new HttpCallback() {
                @Override
                public void onStart() {
                    // The loading dialog is shown and dismissed through DialogUtils2, keyed on
                    // this activity.
                    DialogUtils2.showLoading(LSCDataActivity.this,"正在加载...");
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable error) {
                    // Failure shows no message. The dialog and spinner are cleared and the
                    // previous list stays.
                    DialogUtils2.dismiss(LSCDataActivity.this);
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(String t) {
                    DialogUtils2.dismiss(LSCDataActivity.this);
                    // The spinner is stopped before the body is checked, so an empty or null body
                    // also ends the refresh while leaving the list unchanged.
                    swipeRefreshLayout.setRefreshing(false);
                    if (null != t && t.length() != 0) {
                        lscItems = new ArrayList<SiteItem>();
                        System.out.println("数据请求成功" + t);
                        try {
                            JSONObject obj = new JSONObject(t);
                            // The "info" value is read as text and parsed again as a JSON array of
                            // area objects.
                            String resultObj = obj.getString("info");
                            JSONArray dataArr = new JSONArray(resultObj);
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject itemObj = (JSONObject) dataArr.get(i);
                                // Each area needs "lscname" and "lsccode". getInt accepts a number
                                // or numeric text; any other value throws into the catch below.
                                String name = itemObj.getString("lscname");
                                int lscCode = itemObj.getInt("lsccode");
                                SiteItem item = new SiteItem();
                                item.setName(name);
                                item.setLscCode(lscCode);
                                lscItems.add(item);
                            }
                            // A new adapter over the full list, immediately narrowed to the text
                            // already in the search box, so a refresh keeps the user's filter.
                            lscAdapter = new SiteListAdapter(LSCDataActivity.this, lscItems);
                            listView.setAdapter(lscAdapter);
                            filterItems(searchEdit.getText().toString());
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Rows are read through lscAdapter, which may hold the
                                    // filtered list, rather than through lscItems.
                                    int lscCode = ((SiteItem) lscAdapter.getItem(position)).getLscCode();
                                    String lscState = ((SiteItem) lscAdapter.getItem(position)).getStatusText();
                                    String lscName = ((SiteItem) lscAdapter.getItem(position)).getName();
                                    Intent intent = new Intent(LSCDataActivity.this, SiteViewActivity.class);
                                    // SiteViewActivity receives the code as an int under "LscCode"
                                    // and the name under "LscName".
                                    intent.putExtra("LscCode", lscCode);
                                    intent.putExtra("LscName", lscName);
                                    startActivity(intent);
                                }
                            });
                        } catch (Exception ec) {
                            // A parse error leaves the old adapter on screen, while lscItems may
                            // hold only the rows parsed before the error.
                            ec.printStackTrace();
                            Toast.makeText(LSCDataActivity.this, "数据解析失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Listens for the two line-status actions. onCreate registers it once and onDestroy
     * unregisters it.
     */
    private void registerStatusReceiver() {
        lineStatusReceiver = new LineStatusReceiver();
        IntentFilter myLineStatusFilter = new IntentFilter();
        myLineStatusFilter.addAction("MYLINE_STATUS_CONNECT_ACTION");
        myLineStatusFilter.addAction("MYLINE_STATUS_DISCONNECT_ACTION");
        registerReceiver(lineStatusReceiver, myLineStatusFilter);
    }


    private void initViews() {
        backImage = (ImageView) findViewById(R.id.ala_back);
        backText = (TextView) findViewById(R.id.text_back);
        backImage.setOnClickListener(this);
        backText.setOnClickListener(this);
        lineStatusLayout = (RelativeLayout) findViewById(R.id.rl_linestatus);

        // A stored status above 0 hides the banner; 0 or below shows it.
        int status = PrefsUtils.getInt(LSCDataActivity.this, "LineStatus");
        if (status > 0) {
            // findViewById returns null when the layout lacks rl_linestatus, hence the guards.
            if (null != lineStatusLayout) {
                lineStatusLayout.setVisibility(View.GONE);
            }
        } else {
            if (null != lineStatusLayout) {
                lineStatusLayout.setVisibility(View.VISIBLE);
            }
        }

        listView = (ListView) findViewById(R.id.sulist);
        pinyinUtils = PinyinUtils.getInstance();
        dataCache = new DataCache();

        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters on every text change.
                filterItems(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        swipeRefreshLayout = findViewById(R.id.myswipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setDistanceToTriggerSync(200);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefreshLayout.setProgressBackgroundColor(R.color.white); // 设定下拉圆圈的背景
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
    }

    @Override
    public void onClick(View v) {
        // Both back views close this screen.
        switch (v.getId()) {
            case R.id.text_back:
            case R.id.ala_back:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before loadData, whose callbacks use swipeRefreshLayout, listView and
        // searchEdit.
        setContentView(R.layout.lscdateactivity);
        initViews();
        loadData();
        // The flag lets onDestroy skip unregistering a receiver that was never registered, which
        // would otherwise throw.
        if (!receiverRegistered) {
            registerStatusReceiver();
            receiverRegistered = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(lineStatusReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Reloads the whole list. A successful load reapplies the search text to the new list.
        loadData();
    }


    /**
     * 线路状态广播接收器
     */
    public class LineStatusReceiver extends BroadcastReceiver {
        /**
         * Connect hides the banner and disconnect shows it, matching the preference check in
         * initViews.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("MYLINE_STATUS_CONNECT_ACTION")) {
                if (null != lineStatusLayout) {
                    lineStatusLayout.setVisibility(View.GONE);
                }
            } else if (action.equals("MYLINE_STATUS_DISCONNECT_ACTION")) {
                if (null != lineStatusLayout) {
                    lineStatusLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
