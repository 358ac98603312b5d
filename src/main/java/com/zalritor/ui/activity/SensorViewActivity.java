/*
 * Shows the realtime readings for one code from the starting intent, fetched 50 per page and
 * appended as the user scrolls to the bottom. onCreate runs initViews, which creates the lists and
 * adapter, then setupLoading, which starts page 1 and installs a scroll listener that asks for the
 * next page. SensorPageTask downloads a page through fetchPage on a background thread, then on the
 * main thread parses it with parseSensors, appends it to allSensors and advances currentPage.
 * currentPage, totalPages and canLoadMore are shared by the listener, the task and
 * onActivityResult. onActivityResult resets paging and reloads from page 1.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.SensorListAdapter;
import app.api.ApiConfig;
import app.activity.BaseActivity;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.NetworkUtils;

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

import app.model.RealtimeItem;

/**
 * 监控信息列表，滚动到底部时分页加载实时数据。
 */
@SuppressLint("ResourceAsColor")
public class SensorViewActivity extends BaseActivity implements View.OnClickListener {


//实时信息的使用的类

    /**
     * 文本组件 - title
     */
    private TextView titleText;
    /**
     * 返回按钮
     */
    private ImageView goback;
    /**
     * 文本组件 - 返回
     */
    private TextView backText;
    /**
     * 监控信息页面ListView
     */
    private ListView sensorList;
    /**
     * 监控信息Adapter
     */
    private SensorListAdapter sensorAdapter;
    /**
     * 监控信息页面数据源
     */
    private List<RealtimeItem> allSensors;
    // 加载分页显示数据
    private List<RealtimeItem> pageSensors;
    /**
     * 列表最后一个可见条目
     */
    private boolean atListEnd;

    /**
     * Loading footer. It is inflated when page 1 arrives, attached while a later page is fetched,
     * and removed when that page's result comes in.
     */
    private View footerView;
    /**
     * 总页数
     */
    private int totalPages;
    /**
     * 当前页
     */
    private int currentPage = 1;
    /**
     * Read from the starting intent. soCode selects the readings to fetch, and all three codes are
     * handed to the adapter.
     */
    private int soCode;
    private int lscCode, suCode;


    // 布尔变量，表示是否要下载
    private boolean canLoadMore = true;


    /**
     * 自定义设置 - 数据加载
     */
    private void setupLoading() {

        Intent intent1 = getIntent();
        // Needs extras on the starting intent, or getExtras() returns null and this throws.
        // Missing keys read as 0.
        soCode = intent1.getExtras().getInt("SoCode");
        lscCode = intent1.getExtras().getInt("LscCode");
        suCode = intent1.getExtras().getInt("SuCode");

        try {
            // Without a network only a toast is shown. totalPages then stays 0, so the scroll
            // listener never fetches, and nothing loads until onActivityResult.
            Boolean isNet = NetworkUtils.isNetworkAvailable(this);
            if (isNet) {
                DialogUtils2.showLoading(this, "正在加载...");

                // For soCode 7 this gives realDataPageUrl followed by "7&page=1".
                String path = ApiConfig.realDataPageUrl + soCode + "&page=" + currentPage;
                new SensorPageTask().execute(path);
            } else if (!isNet) {
                // 提示用户无网络
                Toast.makeText(SensorViewActivity.this, "当前无网络，请设置网络！", Toast.LENGTH_LONG).show();
            }
            sensorList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // More is fetched only when the last row is visible, scrolling has stopped,
                    // pages remain and no request is in flight. totalPages is 0 until the first
                    // page is parsed, so with currentPage 1 nothing fires before then. canLoadMore
                    // is cleared first so repeated idle events don't start duplicate tasks. It is
                    // set true again once the response arrives.
                    if (atListEnd && scrollState == SCROLL_STATE_IDLE && currentPage <= totalPages && canLoadMore) {
                        Toast.makeText(SensorViewActivity.this, "正在获取更多数据...", Toast.LENGTH_SHORT).show();
                        canLoadMore = false;
//                        在滚动到底部后，能继续加载分页数据
                        String path = ApiConfig.realDataPageUrl + soCode + "&page=" + currentPage;
                        new SensorPageTask().execute(path);
                        // The footer is added after the task starts; the task's result removes it
                        // again.
                        sensorList.addFooterView(footerView);
                    } else if (currentPage > totalPages) {
                        // After the last page, canLoadMore stays false until some page result sets
                        // it back, such as a reload from page 1.
                        if (canLoadMore)
                            canLoadMore = false;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Counts footers too. An empty list also reads as at the end, because 0 + 0 ==
                    // 0.
                    atListEnd = (firstVisibleItem + visibleItemCount == totalItemCount);

                }
            });

        } catch (RuntimeException re) {
            re.printStackTrace();
        }

    }

    /**
     * The page fetched comes from currentPage when doInBackground runs. The path passed to execute
     * is not read. A result whose task was started for another page than currentPage (a reload
     * from page 1 came in between) is dropped.
     */
    class SensorPageTask extends AsyncTask<String, Void, String> {

        /**
         * Read on the main thread when the task is created, before doInBackground can run.
         */
        private final int page = currentPage;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (page != currentPage) {
                return;
            }
            if (s != null) {
                List<RealtimeItem> list = parseSensors(s);
                // allSensors keeps growing across pages; pageSensors is reused by the next parse,
                // so its rows are copied here first.
                allSensors.addAll(list);
                // The adapter is given the whole accumulated list on every page, not just the new
                // rows.
                sensorAdapter.setup(SensorViewActivity.this, allSensors, lscCode, suCode, soCode);
                // Adding the footer before setAdapter and removing it right after lets later
                // addFooterView calls work on platform versions that accept footers only before
                // the adapter is set.
                if (currentPage == 1) {
                    // 进入页面第一次加载。
                    footerView = View.inflate(SensorViewActivity.this, R.layout.footer, null);
                    sensorList.addFooterView(footerView);
                    sensorList.setEmptyView(findViewById(R.id.alarmnoid));

                    sensorList.setAdapter(sensorAdapter);
                    // The loading dialog is dismissed here only for page 1. Later pages show a
                    // toast and the footer instead.
                    DialogUtils2.dismiss(SensorViewActivity.this);
                    sensorList.removeFooterView(footerView);
                }

                sensorAdapter.notifyDataSetChanged();
                // 响应事件后，页数自增，允许加载。
                currentPage++;
                // For example, page 1 with size 120 sets totalPages to 3 and currentPage to 2.
                // Scrolling then fetches pages 2 and 3, and at currentPage 4 the listener stops.
                canLoadMore = true;

                if (sensorList.getFooterViewsCount() > 0) {
                    sensorList.removeFooterView(footerView);
                }
            } else {
                // A null result means a failed request, a non-200 status or an empty body.
                // currentPage is not advanced and canLoadMore is restored, so the next idle scroll
                // at the bottom asks for the same page again.
                if (s == null) {
                    DialogUtils2.dismiss(SensorViewActivity.this);
                    canLoadMore = true;
                    if (sensorList.getFooterViewsCount() > 0) {
                        sensorList.removeFooterView(footerView);
                    }

                    Toast.makeText(SensorViewActivity.this, "请求数据失败...", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... str) {
            return fetchPage();
        }
    }

    /**
     * 获取监控信息页面列表
     */

    public List<RealtimeItem> parseSensors(String response) {

        Log.d("qs", response.toString());

        // The same list object is cleared and returned on every call, so a caller must copy it
        // before the next parse.
        pageSensors.clear();
        JSONArray jsoninfo = null;
        int sizes = 0;
        try {
            // Unlike the room response, the body itself is the array. Text that is not a JSON
            // array returns an empty list and leaves totalPages unchanged.
            jsoninfo = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return pageSensors;
        }
        try {

            for (int i = 0; i < jsoninfo.length(); i++) {
                JSONObject jsonObject = new JSONObject();
                RealtimeItem sensorItem = new RealtimeItem();

                jsonObject = (JSONObject) jsoninfo.get(i);


//                获取分页页面大小
                String size = jsonObject.getString("size");
                // Read from every element, so the last one wins. The value is treated as the total
                // record count. An empty array leaves it at 0, so totalPages becomes 0 and no more
                // pages are requested.
                sizes = Integer.parseInt(size);

                int iscontrol = jsonObject.getInt("iscontrol");
                String name = jsonObject.getString("name");
                String datatime = jsonObject.getString("valuetime");
                String formatvalue = jsonObject.getString("fvalue");
                String rawstr = jsonObject.getString("datadesc");

                sensorItem.setName(name);
                sensorItem.setIsControl(iscontrol);
                sensorItem.setFormatValue(formatvalue);
                sensorItem.setDataDesc(rawstr);
                sensorItem.setValueTime(datatime);
                sensorItem.setSensorCode(jsonObject.getInt("sensorcode"));
                pageSensors.add(sensorItem);

            }
//                计算页面总数／每页50条数据，表示共几页,+1表示有余数的时候，需要新建一页。
            if (sizes % 50 == 0) {
                totalPages = sizes / 50;
                Log.d("===ALLAGE===", totalPages + " ");


            } else {
                totalPages = sizes / 50 + 1;
                Log.d("===ALLAGE===", totalPages + " ");
            }

        } catch (JSONException e) {
            // A missing key ends the loop: the items read so far are kept and totalPages is not
            // updated.
            e.printStackTrace();
        }
        return pageSensors;
    }

    /**
     * Builds the URL from currentPage as it is when this runs on the background thread. It returns
     * null on an exception, a non-200 status or an empty body. Lines are joined without
     * separators, which is harmless for JSON.
     */
    public String fetchPage() {
        //请求实时数据接口
        String url = ApiConfig.realDataPageUrl + soCode + "&page=" + currentPage;
        HttpGet request = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        StringBuilder sensorBuilder = null;
        try {
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                sensorBuilder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sensorBuilder.append(line);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // A new client is created for each call, and its connections are closed here whether
            // or not the request succeeded.
            client.getConnectionManager().shutdown();
        }
        if (sensorBuilder != null && sensorBuilder.length() > 0) {
            return sensorBuilder.toString();
        }
        return null;

    }


    /**
     * Every result from a launched activity reloads from page 1. A task still running for another
     * page is dropped by SensorPageTask's page check, and canLoadMore is set true again when page
     * 1 arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //重新请求数据，刷新界面
        // 把默认页设置为第一页，清空列表。
        currentPage = 1;

        // Clearing both lists before notifyDataSetChanged empties the visible rows at once, while
        // the reload is still running.
        allSensors.clear();
        pageSensors.clear();
        //通知adapter数据已变更。
        sensorAdapter.notifyDataSetChanged();
        // 重新从网络请求数据
        DialogUtils2.showLoading(SensorViewActivity.this, "正在加载...");
        String path = ApiConfig.realDataPageUrl + soCode + "&page=" + currentPage;

        new SensorPageTask().execute(path);
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        goback = (ImageView) findViewById(R.id.ala_back);
        backText = (TextView) findViewById(R.id.text_back);
        titleText = (TextView) findViewById(R.id.activity_title_txt);
        titleText.setText("监控信息");
        goback.setOnClickListener(this);
        backText.setOnClickListener(this);

        // pageSensors is scratch space for one parse; allSensors holds every row shown.
        pageSensors = new ArrayList<RealtimeItem>();
        allSensors = new ArrayList<RealtimeItem>();
        sensorAdapter = new SensorListAdapter();
        sensorList = (ListView) findViewById(R.id.sensorlistview);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_activity);
        initViews();
        setupLoading();
    }


    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // Both back controls close the screen.
        switch (v.getId()) {
            case R.id.ala_back:
                finish();
                break;
            case R.id.text_back:
                finish();
                break;
            default:
                break;
        }
    }

}
