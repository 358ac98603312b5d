/*
 * Shows a searchable, pull-to-refresh list of areas and sites, and a tap opens a detail screen
 * chosen by the item type. loadLscList runs on create and on every pull. Its callback replaces
 * lscList and the adapter and attaches the click handler, while typing narrows the shown items
 * through filterList and the adapter's setItems. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, shows or hides a line-status banner whose starting state comes from a
 * stored preference.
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

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DataCache;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.PrefsUtils;

import app.activity.BaseActivity;
import app.adapter.SiteListAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.SiteItem;

@SuppressLint({"ResourceAsColor"})
public class LSCActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    // Starts empty and is replaced by a new list on each successful load. filterList reads
    // whichever list is current.
    private List<SiteItem> lscList = new ArrayList<SiteItem>();
    // Null until the first successful load. Each load creates it again, while filterList only
    // changes its items.
    private SiteListAdapter lscAdapter;
    private RelativeLayout lineStatusLayout;
    // Guards registration in onCreate and unregistration in onDestroy, so unregisterReceiver is
    // called only for a receiver that was registered.
    private boolean receiverRegistered = false;
    private LSCActivity.LineStatusReceiver statusReceiver;
    private ListView lscListView;
    private PinyinUtils pinyinUtils;
    private AutoCompleteTextView searchEdit;
    private DataCache dataCache;
    private String projectId = "";
    private PromptDialog loadingDialog;
    // Appended to the request as its first value. No code in this class changes it from 0.
    private int pageIndex = 0;
    private ImageView backButton;
    private TextView backText;
    private TextView titleText;

    // Keeps names that contain the text or whose pinyin starts with it, case-sensitively. An empty
    // text restores lscList itself. Before the first load lscAdapter is null, so setItems throws;
    // the catch only prints the error, and the keystroke has no visible effect.
    private void filterList(String filterStr) {
        List<SiteItem> filterdList = new ArrayList<SiteItem>();
        String name;
        if (TextUtils.isEmpty(filterStr)) {
            filterdList = lscList;
        } else {
            filterdList.clear();
            for (SiteItem temp : lscList) {
                name = temp.getName();
                // Example: typing "b1" keeps a name "Site-b12" through indexOf.
                if (name.indexOf(filterStr.toString()) != -1 || pinyinUtils.toPinyin(name).startsWith(filterStr)) {
                    filterdList.add(temp);
                }
            }
        }
        try {
            lscAdapter.setItems(filterdList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Reads projectId and the member and role preferences on each call, so a change to them takes
    // effect on the next pull. The outer catch covers only exceptions thrown while sending.
    private void loadLscList() {
        projectId = PrefsUtils.getString(this, "projectId");
        try {
            String id = "1";
            String memberId = PrefsUtils.getString(LSCActivity.this, "memberid");
            String roleId = PrefsUtils.getString(LSCActivity.this, "roleId");
            String rolrType = PrefsUtils.getString(LSCActivity.this, "roleType");
            // fsuTreeUrl must end ready for the page value (its type=). id is fixed at "1", and the stored
            // preference values are appended as they are.
            ApiClient.sendRequest(ApiConfig.fsuTreeUrl + pageIndex + "&id=" + id + "&memberId=" + memberId + "&roleId=" + roleId + "&roleType=" + rolrType, null, new HttpCallback() {

                @Override
                public void onStart() {
                    // The loading dialog is shown for every request, pull refreshes included.
                    // onSuccess closes it and onError replaces it with an error prompt.
                    loadingDialog.showLoadingMessage("正在加载...");
                    super.onStart();
                }

                @Override
                public void onError(Throwable ex) {
                    loadingDialog.showError("加载失败");
                    // The spinner is stopped here as well as in onSuccess; otherwise it keeps
                    // spinning after a failed pull.
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(String callback) {
                    // The dialog and the refresh spinner close on any success callback, even with
                    // an empty body.
                    loadingDialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    if (callback != null && callback.length() != 0) {
                        // A new list is built instead of clearing the old one, so the old adapter
                        // keeps its items until the new adapter is installed below.
                        lscList = new ArrayList<SiteItem>();
                        System.out.println("数据请求成功" + callback);
                        try {
                            JSONObject jsonObject = new JSONObject(callback);
                            String array = jsonObject.getString("info");
                            JSONArray jsonarray = new JSONArray(array);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                SiteItem site = new SiteItem();


                                JSONObject jsonObject1 = (JSONObject) jsonarray.get(i);
                                String name = jsonObject1.getString("name");
                                String id = jsonObject1.getString("id");
                                int type = jsonObject1.getInt("type");
                                // fsuid is optional: when it is missing, the exception is
                                // swallowed and the item keeps no FsuId. name, id and type are
                                // required.
                                try {
                                    String fsuId = jsonObject1.getString("fsuid");
                                    site.setFsuId(fsuId);
                                } catch (Exception ignored) {
                                }
                                site.setName(name);
                                site.setType(type);
                                site.setId(id);
                                lscList.add(site);
                            }

                            // A new adapter drops any active search filter, and the text left in
                            // the search box is not applied again.
                            lscAdapter = new SiteListAdapter(LSCActivity.this, lscList);
                            lscListView.setAdapter(lscAdapter);
                            // Items are looked up through lscAdapter when the click happens, so
                            // the position is resolved against the adapter's items at that moment.
                            lscListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                        int arg2, long arg3) {

                                    int type = ((SiteItem) lscAdapter.getItem(arg2)).getType();
                                    String id = ((SiteItem) lscAdapter.getItem(arg2)).getId();
                                    String name = ((SiteItem) lscAdapter.getItem(arg2)).getName();
                                    // Type 6 opens DeviceDetailViewActivity and sends the fsuid as
                                    // LscName. Any other type opens FsuDetailViewActivity with the
                                    // item name as LscName. Both pass Id and type.
                                    if (type == 6) {
                                        String lscName = ((SiteItem) lscAdapter.getItem(arg2)).getFsuId();
                                        Intent intent = new Intent(LSCActivity.this, DeviceDetailViewActivity.class);
                                        intent.putExtra("Id", id);
                                        intent.putExtra("type", type);
                                        intent.putExtra("LscName", lscName);
                                        startActivity(intent);

                                    } else {
                                        Intent intent = new Intent(LSCActivity.this, FsuDetailViewActivity.class);
                                        intent.putExtra("Id", id);
                                        intent.putExtra("type", type);
                                        intent.putExtra("LscName", name);
                                        startActivity(intent);
                                    }
                                }

                            });

                        } catch (Exception e) {
                            // A parse failure returns silently. The dialog and spinner were
                            // already closed above, and the previous adapter stays on screen.
                            return;
                        }

                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lscdateactivity);
        initViews();
        loadLscList();
        if (!receiverRegistered) {
            registerStatusReceiver();
            receiverRegistered = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A pull runs the full load again, including the loading dialog shown in onStart.
        loadLscList();
    }

    // Only the two actions added in registerStatusReceiver reach this receiver, so action is one
    // of them. The null checks cover a layout that lacks the banner view.
    public class LineStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();

            if (action.equals("MYLINE_STATUS_CONNECT_ACTION")) {
                if (lineStatusLayout != null) {
                    lineStatusLayout.setVisibility(View.GONE);
                }
            } else if (action.equals("MYLINE_STATUS_DISCONNECT_ACTION")) {
                if (lineStatusLayout != null) {
                    lineStatusLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Creates a new receiver on each call. onCreate calls it once, guarded by receiverRegistered.
    private void registerStatusReceiver() {
        statusReceiver = new LSCActivity.LineStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MYLINE_STATUS_CONNECT_ACTION");
        filter.addAction("MYLINE_STATUS_DISCONNECT_ACTION");
        registerReceiver(statusReceiver, filter);
    }

    private void initViews() {
        loadingDialog = new PromptDialog(this);
        loadingDialog.getConfig().setCancelable(true).setCornerRadius(3.0F).setDuration(2000L);
        backButton = (ImageView) findViewById(R.id.ala_back);
        backText = (TextView) findViewById(R.id.text_back);
        titleText = (TextView) findViewById(R.id.activity_title_txt);
        titleText.setText("区域列表");
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        lineStatusLayout = (RelativeLayout) findViewById(R.id.rl_linestatus);
        // A stored LineStatus above 0 hides the banner; any other value shows it until a broadcast
        // changes it.
        if (PrefsUtils.getInt(this, "LineStatus") > 0) {
            if (lineStatusLayout != null) {
                lineStatusLayout.setVisibility(View.GONE);
            }
        } else {
            if (lineStatusLayout != null) {
                lineStatusLayout.setVisibility(View.VISIBLE);
            }
        }

        // The search watcher and refresh listener set up below call filterList and loadLscList,
        // which use the views and helpers found here.
        lscListView = (ListView) findViewById(R.id.sulist);
        pinyinUtils = PinyinUtils.getInstance();
        dataCache = new DataCache();
        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterList(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.myswipe_container);
        refreshLayout.setOnRefreshListener(this);// 设置下拉事件
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(200);// 设置拖动距离
        refreshLayout.setProgressBackgroundColor(R.color.white);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
    }

    @Override
    public void onClick(View v) {
        // Both back controls finish the screen. Other ids do nothing.
        switch (v.getId()) {
            case R.id.ala_back:
            case R.id.text_back:
                finish();
                break;
        }
    }
}
