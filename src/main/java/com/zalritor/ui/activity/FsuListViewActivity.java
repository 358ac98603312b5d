/*
 * Lists FSUs from the binding server ten rows at a time, appending a page each time the user
 * scrolls to the bottom. A search from the keyboard restarts paging from page 1 with the text sent
 * as fsuName, while typing filters the loaded rows locally by name substring or pinyin prefix.
 * fsuList accumulates every loaded row, loadedFsus holds the page being parsed, and shownList is
 * whichever of fsuList or the filtered list the adapter shows, so clicks and handler positions
 * index into it. The handler opens bind and unbind dialogs and the QR scanner for rows, and can
 * restart loading from page 1. When GPS is off at start, a dialog offers the location settings.
 */
package com.zalritor.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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

import app.activity.BaseActivity;
import app.adapter.FsuMacListAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import app.dialog.UnbindDialog;
import com.loopj.android.http.RequestParams;
import app.model.DeviceInfo;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.MacBindDialog;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FsuListViewActivity extends BaseActivity implements View.OnClickListener {
    private PromptDialog loadingHelper;
    private TextView emptyView;
    private ListView listView;
    private TextView backView;
    private FsuMacListAdapter adapter;
    /**
     * True when the last row is visible; set by onScroll.
     */
    private boolean isAtBottom;
    private List<DeviceInfo> fsuList;
    // Rows the adapter currently shows, either fsuList or the filtered list.
    private List<DeviceInfo> shownList;
    /**
     * Rows of the page being parsed. loadPage replaces it with a new list on every call, and the
     * parsed rows are then appended to fsuList.
     */
    private List<DeviceInfo> loadedFsus;
    /**
     * Next page to request, starting at 1. It advances only after a page parses.
     */
    private int pageIndex = 1;
    /**
     * Cleared before a scroll-triggered request or the end-of-list toast, and set again after each
     * parsed page or failed request. This keeps repeated idle scroll events from firing twice.
     */
    private boolean canLoadMore = true;
    /**
     * Page count from the server total, rounded up to whole pages of 10; with total 0 it is 0.
     */
    private int totalPages = 0;
    /**
     * Sent as fsuName when non-empty. It is set only by performSearch and kept for every later
     * page and reload.
     */
    private String searchKeyword = "";
    private AutoCompleteTextView searchEdit;
    private PinyinUtils pinyinHelper;
    private LocationManager locationManager;
    private MacBindDialog bindDialog;
    private UnbindDialog unbindDialog;
    /**
     * The handler is given to the adapter and to the dialogs, and each what code below selects one
     * action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Restarts paging with the current searchKeyword. fsuList is a new list, so the
                // adapter keeps showing the old rows until page 1 arrives and replaces shownList.
                case 135235:
                    loadedFsus = new ArrayList<DeviceInfo>();
                    fsuList = new ArrayList<DeviceInfo>();
                    pageIndex = 1;
                    loadPage(1);
                    break;
                // The position from the bundle indexes the rows shown, fsuList or the filtered list.
                case 565656:
                    int pos = msg.getData().getInt("position");
                    String ft_id = shownList.get(pos).getFsuId();
                    // Opens the bind dialog for the row's FSU with placeholder text in place of a
                    // scanned value.
                    bindDialog = new MacBindDialog(FsuListViewActivity.this, ft_id, "暂无信息", handler);
                    bindDialog.show();
                    break;
                case 565655:
                    // Opens UnbindDialog with the row's fsuId and MAC. The position must be inside
                    // shownList.
                    int pos1 = msg.getData().getInt("position");
                    DeviceInfo info = shownList.get(pos1);
                    String fsuIdCus = info.getFsuId();
                    String macCus = info.getMac();
                    unbindDialog = new UnbindDialog(FsuListViewActivity.this, handler, fsuIdCus, macCus);
                    unbindDialog.show();
                    break;
                case 565653:
                    // Same bind dialog, but the fsuId arrives in the bundle instead of as a row
                    // position.
                    String fsuId = msg.getData().getString("fsuId");
                    bindDialog = new MacBindDialog(FsuListViewActivity.this, fsuId, "暂无信息", handler);
                    bindDialog.show();
                    break;
                case 3451:
                    // Starts the scanner with type 1 and the fsuId. The answer arrives in
                    // onActivityResult, which checks result code 166.
                    String fsuIds = msg.getData().getString("fsuId");
                    Intent mIntent = new Intent(FsuListViewActivity.this, CaptureActivity.class);
                    mIntent.putExtra("type", 1);
                    mIntent.putExtra("fsuId", fsuIds);
                    FsuListViewActivity.this.startActivityForResult(mIntent, 166);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fsulistview_activity);
        // initViews must run first, because it creates fsuList, the adapter and the list view that
        // the response handler uses.
        initViews();
        loadPage(pageIndex);
    }

    /*
     * 初始化组件
     */
    private void initViews() {
        loadingHelper = new PromptDialog(this);
        loadingHelper.getConfig().setCancelable(true).setCornerRadius(3f).setDuration(2000L);
        emptyView = (TextView) this
                .findViewById(R.id.txt_nochat);
        backView = (TextView) this.findViewById(R.id.text_back);
        backView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.fsuListview);
        adapter = new FsuMacListAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked position is looked up in the rows shown.
                DeviceInfo data = shownList.get(arg2);
                String delFsuId = data.getFsuId();
                Intent intent = new Intent(FsuListViewActivity.this, DeviceListViewActivity.class);
                intent.putExtra("fsuId", delFsuId);
                FsuListViewActivity.this.startActivity(intent);
            }
        });
        // shownList and fsuList start as the same list, so clicks made before any filtering use
        // the loaded rows.
        fsuList = new ArrayList<DeviceInfo>();
        shownList = fsuList;
        pinyinHelper = PinyinUtils.getInstance();

        searchEdit = (AutoCompleteTextView) this.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, including clearing the field, which restores the full
                // list.
                filterList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a server search, but returning true consumes every
                // editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(searchEdit.getText().toString());
                }
                return true;
            }
        });

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 获取LocationManager对象
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS是否正常启动
        if (!locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            // Shown only when the GPS provider is off at start. Because it is not cancelable, the
            // user must pick one of the two buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("GPS未打开");
            builder.setMessage("请打开GPS，提高定位精度");
            builder.setCancelable(false);
            builder.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);// 设置完成后返回到原来的界面
                            // Uses request code 0. onActivityResult acts only on result code 166,
                            // so returning from the settings screen changes nothing here.
                            startActivityForResult(intent, 0);
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Filters only rows already in fsuList. A row matches when its name contains the text or when
     * the pinyin of its name starts with it, both case-sensitive; for example, "ab" keeps a row
     * named "xabc" by substring. Empty text shows fsuList itself, not a copy.
     */
    private void filterList(String rawSearch) {
        List<DeviceInfo> tmpList = new ArrayList<DeviceInfo>();
        if (TextUtils.isEmpty(rawSearch)) {
            tmpList = fsuList;
        } else {
            tmpList.clear();
            String key;
            for (DeviceInfo ele : fsuList) {
                key = ele.getFsuName();
                if (key.indexOf(rawSearch.toString()) != -1
                        || pinyinHelper.toPinyin(key).startsWith(rawSearch)) {
                    tmpList.add(ele);
                }
            }
        }
        // shownList must follow what the adapter is given, since click and handler positions are
        // looked up in it.
        shownList = tmpList;
        // Any exception from setItems is printed, and the filter result is still kept in
        // shownList.
        try {
            adapter.setItems(tmpList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：执行搜索
     */
    private void performSearch(String raw) {
        // The new keyword is kept for every later page, and both lists are emptied in place before
        // page 1 is requested again.
        searchKeyword = raw;
        pageIndex = 1;
        fsuList.clear();
        // loadedFsus is non-null here because onCreate already ran loadPage.
        loadedFsus.clear();
        loadPage(pageIndex);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 功能：加载当前页
     */
    private void loadPage(int pageIndex) {
        // The parameter shadows the pageIndex field, so the callback uses
        // FsuListViewActivity.this.pageIndex to reach the field.
        loadedFsus = new ArrayList<DeviceInfo>();
        try {
            RequestParams params = new RequestParams();
            params.put("page", "" + pageIndex);
            // This page size of 10 must match the 10 used to compute totalPages below.
            params.put("rows", "" + 10);
            if (searchKeyword != null && searchKeyword.length() > 0) {
                params.put("fsuName", searchKeyword);
            }
            String server_ip = PrefsUtils.getString(this, "BIND_SERVER_IP");
            String server_port = PrefsUtils.getString(this, "BIND_SERVER_PORT");
            ApiClient.sendRequest("http://" + (server_ip != null && server_ip.length() > 0 ? server_ip : ApiConfig.backupHost) + ":" + (server_port != null && server_port.length() > 0 ? server_port : ApiConfig.backupPort) + "/bind/pageFsuLike", params, new HttpCallback() {

                @Override
                public void onSuccess(String response) {
                    // Every answer enables loading again. An empty or unparsable one leaves
                    // pageIndex as it is, so a later scroll asks for the same page again.
                    canLoadMore = true;
                    if (response == null || response.length() == 0) {
                        return;
                    }
                    System.out.println("数据请求成功" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        try {
                            // total is read as a string and parsed. If it is missing or
                            // non-numeric, the exception is caught, the page is dropped and
                            // pageIndex does not advance.
                            int count = Integer.parseInt(json.getString("total"));
                            // rows is read as a string and then parsed again into an array.
                            String strJson = json.getString("rows");
                            JSONArray pJson = new JSONArray(strJson);
                            DeviceInfo model;
                            JSONObject pointObject = new JSONObject();
                            for (int i = 0; i < pJson.length(); i++) {
                                model = new DeviceInfo();
                                pointObject = (JSONObject) pJson.get(i);
                                // Each field is read on its own, so a missing key keeps its
                                // default (an empty string, or 0 for FSUID) and the other fields
                                // still load.
                                String fsuName = "";
                                try {
                                    fsuName = pointObject.getString("FSUName");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A missing FSUID becomes the id "0" after String.valueOf below.
                                long fsuId = 0;
                                try {
                                    fsuId = pointObject.getLong("FSUID");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String fsuMac = "";
                                try {
                                    fsuMac = pointObject.getString("FSUMAC");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String projectID = "";
                                try {
                                    projectID = pointObject.getString("ProjectID");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                model.setProjectId(projectID);
                                try {
                                    pointObject.getString("AreaName");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String scIP = "";
                                try {
                                    scIP = pointObject.getString("SCIP");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                model.setScIp(scIP);
                                String localIP = "";
                                try {
                                    localIP = pointObject.getString("LocalIP");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                model.setLocalIp(localIP);
                                model.setFsuName(fsuName);
                                // The shown MAC text falls back to a placeholder when empty, while
                                // setMac keeps the raw value, so the unbind dialog receives the
                                // empty MAC.
                                if (fsuMac == null || "".equals(fsuMac)) {
                                    model.setMacText("暂未绑定MAC信息");
                                } else {
                                    model.setMacText(fsuMac);
                                }

                                model.setFsuId(String.valueOf(fsuId));
                                model.setMac(fsuMac);

                                loadedFsus.add(model);
                            }
                            // Visibility follows only this page, so an empty later page shows the
                            // empty view even though earlier rows stay in the list.
                            if (loadedFsus != null && loadedFsus.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // Rounds up to whole pages: total 23 gives 3 pages, total 20 gives 2
                            // and total 0 gives 0.
                            if (count % 10 == 0) {
                                totalPages = count / 10;
                                Log.d("===ALLAGE===", totalPages + " ");
                            } else {
                                totalPages = count / 10 + 1;
                                Log.d("===ALLAGE===", totalPages + " ");
                            }
                            // Rows are appended, so fsuList grows by one page per answer. Setting
                            // shownList back to fsuList drops any local filter still typed in the
                            // search box.
                            fsuList.addAll(loadedFsus);
                            adapter.init(FsuListViewActivity.this, fsuList, handler);
                            shownList = fsuList;

                            // The adapter is attached only for the first page, and later pages
                            // just notify it. The field still holds the page just loaded here,
                            // since it advances only after this.
                            if (FsuListViewActivity.this.pageIndex == 1) {
                                listView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                            FsuListViewActivity.this.pageIndex++;
                            // 下滑，加载下一页的数据
                            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {//scrollState滑动的状态码
                                    // A new listener replaces the old one after every page. It
                                    // loads the next page when scrolling stops with the last row
                                    // visible, more pages remain and no request is pending. For
                                    // example, total 23 gives 3 pages; after page 3 parses,
                                    // pageIndex is 4, so the next scroll state change shows the
                                    // end toast once and leaves canLoadMore false until another
                                    // answer arrives. The end toast does not require the list to
                                    // be at the bottom.
                                    if (isAtBottom && scrollState == SCROLL_STATE_IDLE && FsuListViewActivity.this.pageIndex <= totalPages && canLoadMore) {
                                        canLoadMore = false;
                                        loadPage(FsuListViewActivity.this.pageIndex);
                                    } else if (FsuListViewActivity.this.pageIndex > totalPages && canLoadMore) {
                                        canLoadMore = false;
                                        // 底部
                                        Toast.makeText(FsuListViewActivity.this, "加载完了！", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {//firstVisibleItem当前第一个可见项的位置
                                    // True when the last row is on screen. With no rows both sides
                                    // are 0, so it is true.
                                    isAtBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                ;

                @Override
                public void onFailure(Throwable error) {
                    // A toast is shown and pageIndex is left unchanged; loading is enabled
                    // again so a later scroll can ask for the same page.
                    canLoadMore = true;
                    Toast.makeText(FsuListViewActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：窗口点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the back text uses this listener here, and clicking it finishes the activity.
        switch (v.getId()) {
            case R.id.text_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 处理由Zxing扫描生成的二维码
        // Acts on result code 166 whatever the request code was. data must then be non-null; it
        // carries the scanned text as strs and the fsuId, which open the bind dialog.
        if (resultCode == 166) {
            String strs = data.getStringExtra("strs");
            String fsuId = data.getStringExtra("fsuId");
            bindDialog = new MacBindDialog(FsuListViewActivity.this, fsuId, strs, handler);
            bindDialog.show();
        }
        // super runs afterwards in every case.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
