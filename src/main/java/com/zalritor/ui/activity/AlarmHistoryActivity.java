/*
 * Shows a paged history of alarms fetched over HTTP, ten per page, with an optional filter by
 * alarm level chosen in a side drawer. initViews wires the views and starts the first
 * HistoryLoadTask. The task runs requestAlarmJson on a background thread, then on the UI thread
 * runs parseAlarms and refreshes the adapter, and each success moves pageIndex forward. The scroll
 * listener asks for the next page when the list rests at its bottom, and uses canLoadMore so it
 * starts one page request at a time. Submitting the level filter or getting an activity result
 * resets to page one, and loadGeneration lets results of tasks started before a filter submit be
 * dropped.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.StringUtils;

import app.activity.BaseActivity;
import app.adapter.AlarmDetailAdapter;
import app.adapter.AlarmLevelAdapter;
import app.api.ApiConfig;
import app.dialog.PromptDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.AlarmItem;
import app.model.LevelItem;

public class AlarmHistoryActivity extends BaseActivity implements View.OnClickListener {
    private PromptDialog loadingDialog;
    /**
     * Grows across pages: parseAlarms appends each page here, and it is emptied only when the list
     * is reset to page one.
     */
    private List<AlarmItem> loadedAlarms; //装载从网络下载完成的数据集
    private AlarmDetailAdapter alarmAdapter;
    private ListView alarmListView;
    private RelativeLayout backLayout;
    private CheckBox messageCheckBox;
    /**
     * Set by onScroll when the last adapter row, counting the footer if one is attached, is on
     * screen; read when scrolling stops.
     */
    private boolean isLastVisible;
    /**
     * Next page to request, starting at 1; moved on after each successful load and reset to 1 on
     * filter submit or activity result.
     */
    private int pageIndex = 1; //当前页
    /**
     * Derived in parseAlarms from the reported total; stays 0 until a page has parsed.
     */
    private int totalPages; //计算的总页数
    private boolean canLoadMore = true; //判断是否可以加载数据，防止重复调用
    private TextView totalText; //显示条目的总数
    private Button requestButton;
    private TextView choiceText; //显示 请选择字样
    private ImageView choiceImage; //显示 箭头标志
    /**
     * The list the adapter shows and item clicks index into; parseAlarms clears it and
     * onPostExecute refills it from loadedAlarms, so after each load it holds every alarm loaded
     * so far.
     */
    private List<AlarmItem> displayedAlarms;
    private DrawerLayout drawerLayout;
    private List<LevelItem> levelItems;
    private RelativeLayout leftLayout;
    private ListView leftListView;
    private AlarmLevelAdapter leftAdapter;
    /**
     * requestAlarmJson reads this to decide whether to append the alarmlevel parameter.
     */
    private int filterMode = 0; //0=默认查询 1=按level过滤
    private Boolean filterEnabled = true;
    /**
     * Set by the request button from the chosen levels; only sent when filterMode is 1.
     */
    private String selectedLevels = ""; //被选中的级别们

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmhistory_activity);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        //提示框展示
        loadingDialog = new PromptDialog(this);
        loadingDialog.getConfig()
                .setCancelable(true)
                .setCornerRadius(3.0F)
                .setDuration(2000L);
        messageCheckBox = (CheckBox) findViewById(R.id.alarmactivtyadd_message);
        //返回键
        backLayout = (RelativeLayout) findViewById(R.id.alarmactivty_back);
        //提交告警级别
        requestButton = (Button) findViewById(R.id.requestalarmbtn);
        requestButton.setOnClickListener(this);
        loadedAlarms = new ArrayList<AlarmItem>();
        displayedAlarms = new ArrayList<AlarmItem>();
        messageCheckBox.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        //显示告警列表
        alarmListView = (ListView) findViewById(R.id.alarmactivtylistviewid);
        alarmAdapter = new AlarmDetailAdapter();
        //全体告警条数
        totalText = (TextView) findViewById(R.id.alarm_items);
        //请选择箭头
        choiceText = (TextView) findViewById(R.id.alarm_Choice);
        choiceImage = (ImageView) findViewById(R.id.imagealarm_Choice);
        choiceImage.setOnClickListener(this);
        choiceText.setOnClickListener(this);
        //下载告警信息 - 默认模式
        try {
            // Without a connection only a toast is shown and no page is requested here.
            Boolean isConnected = NetworkUtils.isNetworkAvailable(this);
            if (isConnected) {
                loadingDialog.showLoadingMessage("正在加载...");
                if (filterMode == 0) {
                    new HistoryLoadTask().execute(ApiConfig.hisAlarmDataUrl + pageIndex + "&rows=10");
                } else {
                    new HistoryLoadTask().execute(ApiConfig.hisAlarmDataUrl + pageIndex + "&rows=10");
                }
            } else if (!isConnected) {
                Toast.makeText(this, "当前无网络，请设置网络！", Toast.LENGTH_LONG).show();
            }
            // 分页加载数据
            alarmListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 停止滚动在底部且还有数据时加载下一页
                    if (isLastVisible && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && pageIndex <= totalPages && canLoadMore) {
                        // This is cleared before the request so that further idle scroll events
                        // cannot start a second task for the same page. It is set back to true
                        // when the response arrives, or fails.
                        canLoadMore = false;
                        Toast.makeText(AlarmHistoryActivity.this, "正在获取更多数据...", Toast.LENGTH_SHORT).show();
                        if (filterMode == 0) {
                            new HistoryLoadTask().execute(ApiConfig.hisAlarmDataUrl + pageIndex + "&rows=10");
                        } else {
                            new HistoryLoadTask().execute(ApiConfig.hisAlarmDataUrl + pageIndex + "&rows=10");
                        }
                        // The footer shows while the page is in flight; onPostExecute removes it
                        // on both success and failure.
                        alarmListView.addFooterView(footerView);
                    } else if (pageIndex > totalPages && canLoadMore) {
                        canLoadMore = false;
                        loadingDialog.showError("加载完了");
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // 判断滚动到底部
                    isLastVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
                }
            });
            //点击列表项进入设备详情
            alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes displayedAlarms, so that list must stay in step with what
                    // the adapter shows. Taps on the footer row are ignored.
                    if (position >= displayedAlarms.size()) {
                        return;
                    }
                    AlarmItem item = displayedAlarms.get(position);
                    int LsCCode = item.getLscCode();
                    int SoCode = item.getSoCode();
                    int SuCode = item.getSuCode();
                    Log.d("qs", "lsccode=" + LsCCode);
                    Log.d("qs", "socode=" + SoCode);
                    Log.d("qs", "suCode=" + SuCode);
                    String SensorName = item.getSensorName();
                    String SoName = item.getSoName();
                    String LscName = item.getLscName();
                    String CityName = item.getCityName();
                    String SiteName = item.getSiteName();
                    String AreaName = item.getAreaName();
                    // Codes and names are copied into extras for SensorViewActivity; the sensor
                    // name goes under the key RoomName.
                    Intent intent = new Intent(AlarmHistoryActivity.this, SensorViewActivity.class);
                    intent.putExtra("LscCode", LsCCode);
                    intent.putExtra("SuCode", SuCode);
                    intent.putExtra("SoCode", SoCode);
                    intent.putExtra("RoomName", SensorName);
                    intent.putExtra("SoName", SoName);
                    intent.putExtra("LscName", LscName);
                    intent.putExtra("SiteName", SiteName);
                    intent.putExtra("CityName", CityName);
                    intent.putExtra("AreaName", AreaName);
                    startActivity(intent);
                }
            });
        } catch (RuntimeException e) {
            // A runtime failure while wiring the list is logged and setup goes on with the drawer.
            e.printStackTrace();
        }
        //初始化左侧滑动部分
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        leftLayout = (RelativeLayout) findViewById(R.id.left);
        leftListView = (ListView) leftLayout.findViewById(R.id.leftalarm_listview);
        // The four level rows are built in fixed order, so drawer positions 0 to 3 match levels
        // one to four.
        levelItems = new ArrayList<LevelItem>();
        LevelItem item1 = new LevelItem();
        item1.setName("一级告警");
        levelItems.add(item1);
        LevelItem item2 = new LevelItem();
        item2.setName("二级告警");
        levelItems.add(item2);
        LevelItem item3 = new LevelItem();
        item3.setName("三级告警");
        levelItems.add(item3);
        LevelItem item4 = new LevelItem();
        item4.setName("四级告警");
        levelItems.add(item4);
        // levelHandler is handed to the adapter; the per-level counts that the request button
        // checks are set only in that handler.
        leftAdapter = new AlarmLevelAdapter(this, levelItems, levelHandler);
        leftListView.setAdapter(leftAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row flips its selected flag and redraws the list; no request starts
                // until the request button is pressed.
                LevelItem item = levelItems.get(position);
                if (item.isSelected()) {
                    item.setSelected(false);
                } else {
                    item.setSelected(true);
                }
                leftAdapter.notifyDataSetChanged();
            }
        });
    }

    //网络加载完成后解析Json数据形成列表
    public List<AlarmItem> parseAlarms(String alarmJson) {
        // Expects a JSON array of objects, each holding total and info. The last object's total
        // sets the count text and totalPages, and its info string, itself a JSON array, supplies
        // this page's alarms. Returns the cumulative loadedAlarms, not just this page.
        AlarmItem item = null;
        Log.d("qs", alarmJson.toString());
        // Cleared because onPostExecute adds the whole returned list back; keeping old entries
        // would duplicate earlier pages.
        displayedAlarms.clear();
        JSONArray array = null;
        try {
            array = new JSONArray(alarmJson);
        } catch (JSONException e1) {
            e1.printStackTrace();
            // On unparseable text nothing is added and totalPages is unchanged; the caller refills
            // the cleared list from loadedAlarms.
            return this.loadedAlarms;
        }
        try {
            int totalAlarmCount = 0; //总的告警数
            JSONObject object1 = null;
            for (int i = 0; i < array.length(); i++) {
                object1 = (JSONObject) array.get(i);
                String totalInfo = null;
                totalInfo = object1.getString("total");
                totalText.setText("共有" + totalInfo + "条告警");
                totalAlarmCount = Integer.parseInt(totalInfo);
            }
            // An empty outer array leaves object1 null, so the method returns early without
            // touching totalPages.
            if (object1 == null) {
                return this.loadedAlarms;
            }
            String jsonarray = object1.getString("info");
            JSONArray infoArray = new JSONArray(jsonarray);
            for (int i = 0; i < infoArray.length(); i++) {
                item = new AlarmItem();
                JSONObject object = (JSONObject) infoArray.get(i);
                String suName = object.getString("suName"); //设备名称
                String soName = object.getString("soName"); //房间名称
                String sensorName = object.getString("sensorName"); //房间名称
                int alarmLevel = object.getInt("alarmLevel"); //告警等级
                int alarmValue = object.getInt("alarmValue"); //告警值
                String endTime = object.getString("endTime"); //告警结束时间
                String startTime = object.getString("startTime"); //告警开始时间
                String dsc = object.getString("dsc"); //告警描述
                int lscCode = object.getInt("lSCCode");
                int suCode = object.getInt("suCode");
                int soCode = object.getInt("soCode");
                // Level and value are read as ints and stored as their decimal strings.
                String alarmLevelR = alarmLevel + "";
                String alarmValueR = alarmValue + "";
                String LscName = object.getString("lSCName");
                String AreaName = object.getString("areaName");
                String CityName = object.getString("cityName");
                String SiteName = object.getString("siteName");
                item.setSuName(suName);
                item.setSoName(soName);
                item.setSensorName(sensorName);
                item.setAlarmLevel(alarmLevelR);
                item.setAlarmValue(alarmValueR);
                item.setStartTime(startTime);
                item.setEndTime(endTime);
                item.setLscCode(lscCode);
                item.setSuCode(suCode);
                item.setSoCode(soCode);
                item.setDsc(dsc);
                item.setLscName(LscName);
                item.setCityName(CityName);
                item.setAreaName(AreaName);
                item.setSiteName(SiteName);
                loadedAlarms.add(item);
            }
            // Ceiling division by the page size of 10: total 25 gives 2 + 1 = 3 pages, total 30
            // gives 3, total 0 gives 0.
            if (totalAlarmCount % 10 == 0) {
                totalPages = (totalAlarmCount / 10);
                Log.d("===ALLAGE===", totalPages + " ");
            } else {
                totalPages = (totalAlarmCount / 10) + 1;
                Log.d("===ALLAGE===", totalPages + " ");
            }
        } catch (JSONException e) {
            // If a field is missing part way through info, items already added stay in
            // loadedAlarms and totalPages keeps its old value.
            e.printStackTrace();
        }
        return this.loadedAlarms; //返回完成加载后的列表
    }

    //这里进行网络请求加载数据
    public String requestAlarmJson() {
        // Runs on the HistoryLoadTask background thread, so it must not touch views. The URL is
        // built from filterMode, pageIndex and selectedLevels as they are at call time. Returns
        // the body with line breaks dropped, or null for a non-200 status, any exception or an
        // empty body.
        String content = null;
        HttpGet request = null;
        if (filterMode == 0) {
            request = new HttpGet(ApiConfig.hisAlarmDataUrl + pageIndex + "&rows=10");
        } else {
            request = new HttpGet(ApiConfig.hisAlarmDataUrl + pageIndex + "&rows=10&alarmlevel=" + selectedLevels);
        }
        HttpClient client = new DefaultHttpClient();
        StringBuilder builder = null;
        try {
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shut down in finally so the connection is released whether the request succeeded,
            // got another status or threw.
            client.getConnectionManager().shutdown();
        }
        if (builder != null && builder.length() > 0) {
            content = builder.toString();
            return content;
        } else {
            return null;
        }
    }


    /**
     * One page load. The network call happens off the UI thread, and parsing plus list updates
     * happen on it, where the fields it changes are also read by the listeners.
     */
    class HistoryLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Captured when the task is created and compared in onPostExecute, so a task started
         * before the last filter submit drops its result.
         */
        private final int generation = loadGeneration;

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            json = requestAlarmJson();
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (generation != loadGeneration) {
                return;
            }
            if (result != null) { //请求到数据
                List<AlarmItem> items = parseAlarms(result); //解析数据成对象
                displayedAlarms.addAll(items);
                alarmAdapter.setData(AlarmHistoryActivity.this, displayedAlarms);
                // On the first page the footer is added before setAdapter, which makes the list
                // wrap the adapter so the scroll listener can add and remove the footer later. It
                // is then removed at once, so only in-flight page loads show it.
                if (pageIndex == 1) {
                    footerView = View.inflate(AlarmHistoryActivity.this, R.layout.footer, null);
                    alarmListView.addFooterView(footerView);
                    alarmListView.setEmptyView(findViewById(R.id.alarmnoid));
                    alarmListView.setAdapter(alarmAdapter);
                    //关闭提示框
                    loadingDialog.dismiss();
                    alarmListView.removeFooterView(footerView);
                }
                alarmAdapter.notifyDataSetChanged();
                // pageIndex moves on only after success, so after a failure the same page is
                // requested again on the next idle scroll at the bottom.
                pageIndex++;
                canLoadMore = true;
                if (alarmListView.getFooterViewsCount() > 0) {
                    alarmListView.removeFooterView(footerView);
                }
            } else if (result == null) {
                // On failure the dialog is closed and loading is re-enabled, but pageIndex and the
                // lists stay as they were.
                loadingDialog.dismiss();
                canLoadMore = true;
                if (alarmListView.getFooterViewsCount() > 0) {
                    alarmListView.removeFooterView(footerView);
                }
                Toast.makeText(AlarmHistoryActivity.this, "请求数据失败...", Toast.LENGTH_LONG).show();
            }
        }
    }

    private View footerView;  //底部加载
    private int loadGeneration;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result, whatever its codes, reloads from page one. The filter mode and
        // levels are kept because requestAlarmJson reads them.
        pageIndex = 1;
        displayedAlarms.clear();
        loadedAlarms.clear();
        alarmAdapter.notifyDataSetChanged();
        loadingDialog.showLoadingMessage("正在加载...");
        if (filterMode == 0) {
            new HistoryLoadTask().execute(ApiConfig.hisAlarmDataUrl + pageIndex + "&rows=10");
        } else {
            new HistoryLoadTask().execute(ApiConfig.hisAlarmDataUrl + pageIndex + "&rows=10");
        }
    }

    /**
     * Per-level counts delivered to levelHandler; the request button treats a nonzero count as
     * that level being chosen.
     */
    private int level1Count = 0;
    private int level2Count = 0;
    private int level3Count = 0;
    private int level4Count = 0;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may update these fields directly. Messages with any other what value are ignored.
     */
    private Handler levelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (msg.what == 7788) {
                level1Count = bundle.getInt("alarmlever1");
                level2Count = bundle.getInt("alarmlever2");
                level3Count = bundle.getInt("alarmlever3");
                level4Count = bundle.getInt("alarmlever4");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_Choice:
            case R.id.imagealarm_Choice:
                if (drawerLayout.isDrawerOpen(leftLayout)) {
                    drawerLayout.closeDrawer(leftLayout);
                } else {
                    drawerLayout.openDrawer(leftLayout);
                }
                break;
            case R.id.requestalarmbtn: {
                // With no level chosen a dialog asks for at least one, and no request is made.
                if (level1Count == 0 && level2Count == 0 && level3Count == 0 && level4Count == 0) {
                    DialogUtils2.showMessage(AlarmHistoryActivity.this,
                            "至少选择一项",
                            DialogUtils2.DialogStyle.GradientCancel);
                } else {
                    String lever1 = null;
                    String lever2 = null;
                    String lever3 = null;
                    String lever4 = null;
                    if (level1Count == 0) {
                        lever1 = null;
                    } else {
                        lever1 = "1";
                    }
                    if (level2Count == 0) {
                        lever2 = null;
                    } else {
                        lever2 = "2";
                    }
                    if (level3Count == 0) {
                        lever3 = null;
                    } else {
                        lever3 = "3";
                    }
                    if (level4Count == 0) {
                        lever4 = null;
                    } else {
                        lever4 = "4";
                    }
                    // Example: counts 0, 3, 0 and 5 give the list "2", "4", which StringUtils.join
                    // turns into selectedLevels.
                    List<String> strs = new ArrayList<String>();
                    if (lever1 != null)
                        strs.add(lever1);
                    if (lever2 != null)
                        strs.add(lever2);
                    if (lever3 != null)
                        strs.add(lever3);
                    if (lever4 != null)
                        strs.add(lever4);
                    selectedLevels = StringUtils.join(strs);
                    Log.d("qs", selectedLevels);
                    filterMode = 1; //切换下拉过滤处理
                    // Bumping the generation makes any task still running discard its result, so
                    // old unfiltered rows cannot be added after the reset below.
                    loadGeneration++;
                    // The older task is ignored when it returns, so its footer is removed here.
                    if (alarmListView.getFooterViewsCount() > 0) {
                        alarmListView.removeFooterView(footerView);
                    }
                    // Page and both lists are reset before the new task, so the filtered first
                    // page starts a fresh list and recomputes totalPages.
                    pageIndex = 1;
                    loadedAlarms.clear();
                    displayedAlarms.clear();
                    loadingDialog.showLoadingMessage("正在加载...");
                    new HistoryLoadTask().execute(ApiConfig.hisAlarmDataUrl + pageIndex + "&rows=10");
                    drawerLayout.closeDrawer(leftLayout);
                }
            }
            break;
            case R.id.alarmactivty_back:
                finish();
                finishWithAnimation();
                break;
        }
    }

}
