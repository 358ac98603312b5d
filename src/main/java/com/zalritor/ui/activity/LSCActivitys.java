/*
 * Shows the sites of the project saved in preferences as a searchable, pull-to-refresh list, and
 * opens a site's cross list when a row in state "2" is tapped. onCreate runs initViews, then
 * loadData, then registers the line-status receiver. initViews must come first because loadData's
 * callbacks use loadingDialog, swipeRefreshLayout, listView and searchEdit. Each successful load
 * replaces lscItems and builds a new adapter. It then sends the current search text through
 * filterItems, the same path each keystroke takes, so the visible rows always match the search
 * box. The receiver and the LineStatus preference both toggle the same status banner.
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
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.PrefsUtils;

import app.activity.BaseActivity;
import app.adapter.SiteStateAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import app.model.SiteItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 站点状态列表
 */
@SuppressLint("ResourceAsColor")
public class LSCActivitys extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Full result of the most recent load. It is replaced with a new list rather than cleared, and
     * filterItems always filters from it, so the search works on the newest data.
     */
    private List<SiteItem> lscItems = new ArrayList<SiteItem>();
    private DataCache dataCache;
    private PinyinUtils pinyinUtils;
    private ImageView backImage;
    private TextView backText;
    private SiteStateAdapter siteAdapter;
    private LineStatusReceiver lineStatusReceiver;
    private RelativeLayout lineStatusLayout;
    private AutoCompleteTextView searchEdit;
    private ListView listView;
    private PromptDialog loadingDialog;
    private TextView titleText;
    private boolean receiverRegistered = false;
    /**
     * Overwritten from preferences at the start of every loadData, so this initial value never
     * reaches a request.
     */
    private String projectId=" ";
    /**
     * This class never changes queryType or siteId, so every request sends type 0 and an empty
     * siteId.
     */
    private int queryType=0;
    private String siteId="";
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Keeps a row when its name contains searchText anywhere, or when the pinyin form of the name
     * starts with it; both tests are case-sensitive. For example, "站" keeps "东站" through the
     * substring test. Empty or null text hands the adapter lscItems itself rather than a copy.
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
        // siteAdapter stays null until the first successful load, so filtering before then ends in
        // this catch; the load applies the current search text then.
        try {
            siteAdapter.setItems(filterDateList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadData() {
        // Read on every load, so a pull-to-refresh uses whatever project is saved at that moment.
        projectId = PrefsUtils.getString(LSCActivitys.this,"projectId");
        try {
            // queryType is appended straight after fsuTreeAppUrl, and id and siteId follow as
            // parameters. With projectId "12" the URL ends in "0&id=12&siteId=".
            ApiClient.sendRequest(ApiConfig.fsuTreeAppUrl+queryType+"&id="+projectId+"&siteId="+siteId, null, new HttpCallback() {
                @Override
                public void onStart() {
                    loadingDialog.showLoadingMessage("正在加载...");
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable error) {
                    // On failure the list and adapter keep their previous contents; only the
                    // dialog and the refresh spinner change.
                    loadingDialog.showError("加载失败");
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(String t) {
                    // The dialog is dismissed whatever the body holds. An empty or null body
                    // leaves lscItems and the adapter untouched.
                    loadingDialog.dismiss();
                    if (null != t && t.length() != 0) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A new list is built, so the adapter still on screen keeps its old rows
                        // until the new adapter below replaces it.
                        lscItems = new ArrayList<SiteItem>();
                        System.out.println("数据请求成功" + t);
                        try {
                            // The body must be an object whose "info" value is read as text and
                            // parsed again as a JSON array of row objects. A missing key or wrong
                            // type throws into the empty catch below before the adapter is
                            // rebuilt. lscItems may then hold only the rows parsed before the
                            // error, while the old adapter stays on screen.
                            JSONObject obj = new JSONObject(t);
                            String resultObj = obj.getString("info");
                            JSONArray dataArr = new JSONArray(resultObj);
                            for (int i = 0; i < dataArr.length(); i++) {
                                SiteItem item = new SiteItem();
                                JSONObject itemObj = (JSONObject) dataArr.get(i);
                                String name = itemObj.getString("name");
                                String id = itemObj.getString("id");
                                int type = itemObj.getInt("type");
                                // Only type 4 rows carry "state". Other types leave stateCode
                                // unset, which is why the click handler checks the type first.
                                if (type==4){
                                    String state =itemObj.getString("state");
                                    item.setStateCode(state);
                                }
                                item.setName(name);
                                item.setType(type);
                                item.setId(id);
                                lscItems.add(item);
                            }
                            // The adapter starts with the full list. The next call narrows it to
                            // the text already in the search box, so a refresh keeps the user's
                            // filter.
                            siteAdapter = new SiteStateAdapter(LSCActivitys.this, lscItems);
                            listView.setAdapter(siteAdapter);
                            filterItems(searchEdit.getText().toString());
                            // Rows are read through siteAdapter rather than lscItems, because
                            // filterItems may have handed the adapter a shorter list than
                            // lscItems.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    int type = ((SiteItem) siteAdapter.getItem(position)).getType();
                                    String fsuId = ((SiteItem) siteAdapter.getItem(position)).getId();
                                    String lscName = ((SiteItem) siteAdapter.getItem(position)).getName();
                                    // Only type 4 rows (the ones that carry a state) react. State
                                    // "2" opens the cross list for that FSU, state "3" only shows
                                    // a notice, and any other state or type does nothing.
                                    if(type==4){
                                        String state = ((SiteItem) siteAdapter.getItem(position)).getStateCode();
                                        if("2".equals(state)){
                                            Intent intent = new Intent(LSCActivitys.this, CrossListActivity.class);
                                            // The target screen receives the tapped row's id under
                                            // the key "FsuId".
                                            intent.putExtra("FsuId", fsuId);
                                            startActivity(intent);
                                        }
                                        if("3".equals(state)){
                                            Toast.makeText(LSCActivitys.this,"非测试态，无法交维",Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                }
                            });
                        } catch (Exception ec) {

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
        // Created and configured once here, then reused by every load's start, failure and success
        // callbacks.
        loadingDialog = new PromptDialog(this);
        loadingDialog.getConfig().setCancelable(true)
                .setCornerRadius(3.0F)
                .setDuration(2000L);
        backImage = (ImageView) findViewById(R.id.ala_back);
        backText = (TextView) findViewById(R.id.text_back);
        titleText = (TextView) findViewById(R.id.activity_title_txt);
        titleText.setText("区域列表");
        backImage.setOnClickListener(this);
        backText.setOnClickListener(this);
        lineStatusLayout = (RelativeLayout) findViewById(R.id.rl_linestatus);

        // A stored status above 0 hides the banner; 0 or below shows it. For example, status 1
        // sets it to GONE.
        int status = PrefsUtils.getInt(LSCActivitys.this, "LineStatus");
        if (status > 0) {
            // findViewById returns null when the layout has no rl_linestatus, so every banner
            // change is guarded.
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
                // Filters on each text change, so the list follows the search box keystroke by
                // keystroke.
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
        // Both back views simply close this screen.
        switch (v.getId()) {
            case R.id.text_back:
            case R.id.ala_back:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found before loadData starts, since its callbacks touch them.
        setContentView(R.layout.lscdateactivity);
        initViews();
        loadData();
        // The flag lets onDestroy unregister only a receiver that was registered; unregistering an
        // unknown receiver throws IllegalArgumentException.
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
        // Reloads with the same query parameters. A successful load reapplies the search text to the
        // new list.
        loadData();
    }


    /**
     * 线路状态广播接收器
     */
    public class LineStatusReceiver extends BroadcastReceiver {
        /**
         * Connect hides the banner and disconnect shows it, matching the preference check in
         * initViews. The filter admits only these two actions.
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
