/*
 * Shows the rooms under one station and area, lets the user narrow them by typed text and opens
 * the device list for a tapped room. onCreate first calls initViews, which reads the station and
 * area from the starting intent and wires the back controls, pull-to-refresh and the search box.
 * It then calls loadRooms, which fetches the rooms and binds a fresh adapter. Pull-to-refresh runs
 * loadRooms again, and each keystroke runs filterRooms over roomData. roomData holds the last
 * loaded rooms and shownRooms the ones currently listed; the click handler resolves a tapped
 * position against shownRooms, so both the fetch and the filter must keep it current.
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
import android.widget.TextView;

import app.adapter.RoomAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.activity.BaseActivity;
import com.android.volley.Response;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DataCache;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Room;

/**
 * 机房列表管理。
 * <p>
 * 功能：
 * 1、展示机房数据
 * 2、支持刷新
 * 3、支持搜索
 * 4、支持点击某个机房查看设备列表
 */
@SuppressLint("ResourceAsColor")
public class RoomViewActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * 机房列表数据源
     */
    private List<Room> roomData;
    /**
     * 列表当前显示的机房
     */
    private List<Room> shownRooms;
    /**
     * 机房Adapter
     */
    private RoomAdapter roomAdapter;
    /**
     * 机房列表
     */
    private ListView roomList;
    /**
     * 刷新控件
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 提示文本，头部文字描述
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
     * 当前所属局站景区Area Id
     */
    private int areaId;
    /**
     * 当前局站LscCode
     */
    private int lscCode;
    /**
     * 局站名称
     */
    private String lscName;
    /**
     * 局站所属景区名称
     */
    private String siteName;
    /**
     * 拼音库
     */
    private PinyinUtils pinyinUtils;
    /**
     * 机房搜索文本输入框
     */
    private AutoCompleteTextView machineSearch;
    private DataCache dataCache;


    /**
     * Volley listener that reads the response's info field, a JSON array stored as a string, into
     * rooms that carry only a name, then binds them to a new adapter. An exception while parsing
     * is caught silently and stops the loop, and the adapter is not rebound.
     */
    Response.Listener<JSONObject> roomCallback = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {

            Log.d("qs", response.toString());

            refreshLayout.setRefreshing(false);
            roomData.clear();
            try {

                String info = response.getString("info");
                JSONArray jsoninfo = new JSONArray(info);
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < jsoninfo.length(); i++) {
                    Room machineRoom = new Room();
                    jsonObject = (JSONObject) jsoninfo.get(i);
                    String roomName = jsonObject.getString("name");
                    machineRoom.setName(roomName);
                    roomData.add(machineRoom);
                }

//                初始化Adapter
                roomAdapter = new RoomAdapter(RoomViewActivity.this, roomData);
                roomList.setAdapter(roomAdapter);
                roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Room machineRoom = roomData.get(position);
                        machineRoom.getCode();
                        machineRoom.getDescription();
                    }
                });
            } catch (Exception exception) {
            }
        }
    };

    /**
     * 加载数据
     */
    private void loadRooms() {
        try {

            // lscCode is appended straight after siteByAreaUrl, so that constant must end where
            // the value belongs; for example, lscCode 12 and areaId 3 give siteByAreaUrl followed
            // by "12&areaId=3".
            String url = ApiConfig.siteByAreaUrl + lscCode + "&areaId=" + areaId;
            ApiClient.sendRequest(url, null, new HttpCallback() {
                @Override
                public void onStart() {
                    // The loading dialog opened here is dismissed in both onFailure and onSuccess,
                    // and both also stop the refresh spinner, so a pull-to-refresh ends either
                    // way.
                    DialogUtils2.showLoading(RoomViewActivity.this, "正在加载...");
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t) {
                    DialogUtils2.dismiss(RoomViewActivity.this);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(String response) {
                    DialogUtils2.dismiss(RoomViewActivity.this);
                    refreshLayout.setRefreshing(false);
                    // A null or empty body leaves roomData, the adapter and shownRooms as they
                    // were.
                    if (response != null && response.length() != 0) {
                        // A new list replaces roomData instead of clearing the old one, so the
                        // adapter currently bound keeps its own list until it is replaced below.
                        roomData = new ArrayList<Room>();

                        System.out.println("数据请求成功" + response);
                        try {
                            JSONObject jsonObjects = new JSONObject(response);
                            // Each element of info must have suName and sucode. A missing key
                            // throws, is caught below, and skips the adapter setup, so the list
                            // keeps showing the previous adapter.
                            String info = jsonObjects.getString("info");

                            JSONArray jsoninfo = new JSONArray(info);

                            for (int i = 0; i < jsoninfo.length(); i++) {
                                Room machineRoom = new Room();
                                jsonObjects = (JSONObject) jsoninfo.get(i);
                                String roomName = jsonObjects.getString("suName");
                                int roomId = jsonObjects.getInt("sucode");
                                machineRoom.setName(roomName);
                                machineRoom.setCode(roomId);
                                roomData.add(machineRoom);
                            }

                            roomAdapter = new RoomAdapter(RoomViewActivity.this, roomData);
                            roomList.setAdapter(roomAdapter);
                            // From here the click handler resolves positions against the full list
                            // until the next filter replaces shownRooms.
                            shownRooms = roomData;
                            roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Room machineRoom = shownRooms.get(position);
                                    // The room's code is sent to DeviceViewActivity under the key
                                    // "AreaId". This local variable hides the areaId field, while
                                    // LscCode comes from the field.
                                    int areaId = machineRoom.getCode();
                                    String roomName = machineRoom.getName();
                                    Intent intent = new Intent(RoomViewActivity.this, DeviceViewActivity.class);
                                    intent.putExtra("LscCode", lscCode);
                                    intent.putExtra("AreaId", areaId);
                                    intent.putExtra("LscName", lscName);
                                    intent.putExtra("SiteName", siteName);
                                    intent.putExtra("RoomName", roomName);
                                    // 跳转到设备列表。
                                    startActivity(intent);

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 初始化组件
     */
    private void initViews() {

        Intent intent1 = getIntent();
        // The activity must be started with extras, or getExtras() returns null and this line
        // throws. Missing "AreaId" or "LscCode" keys read as 0.
        areaId = intent1.getExtras().getInt("AreaId");
        lscCode = intent1.getExtras().getInt("LscCode");
        lscName = intent1.getStringExtra("LscName");
        siteName = intent1.getStringExtra("SiteName");
        goback = (ImageView) findViewById(R.id.ala_back);
        backText = (TextView) findViewById(R.id.text_back);
        titleText = (TextView) findViewById(R.id.activity_title_txt);

        titleText.setText("机房列表");
        // 绑定事件
        goback.setOnClickListener(this);
        backText.setOnClickListener(this);

        roomList = (ListView) findViewById(R.id.roomlistview);

        // 实例化刷新组件
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.myswipe_container);
        //设置刷新的监听事件。
        refreshLayout.setOnRefreshListener(this);

        // 设置刷新栏显示颜色渐变。
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The pull must travel a distance of 200 before onRefresh fires.
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setProgressBackgroundColor(R.color.white);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);

        // 加载拼音库。
        pinyinUtils = PinyinUtils.getInstance();
        dataCache = new DataCache();
        // 查找机房搜索输入框
        machineSearch = (AutoCompleteTextView) findViewById(R.id.search_edit);

        // Filtering runs on every change and always starts again from roomData, so deleting
        // characters widens the result again.
        machineSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterRooms(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    // 搜索过滤机房列表。

    private void filterRooms(String filter) {
        // If the filter is non-empty but no load has succeeded yet, roomData is null and the
        // result stays empty.
        List<Room> filteredRooms = new ArrayList<Room>();
        if (TextUtils.isEmpty(filter)) {
            // An empty filter shows the full loaded list; this reuses roomData itself rather than
            // a copy.
            filteredRooms = roomData;
        } else if (roomData != null) {
            filteredRooms.clear();
            for (Room machineRoom : roomData) {
                String roomName = machineRoom.getName();
                // A room matches when its name contains the filter, or when the name's pinyin
                // starts with it. Both tests are case-sensitive; for example, "A1" matches the
                // name "机房A1", but "a1" matches it only through the pinyin test.
                if (roomName.indexOf(filter.toString()) != -1 || pinyinUtils.toPinyin(roomName).startsWith(filter)) {
                    filteredRooms.add(machineRoom);
                }
            }
        }
        // Before the first successful load roomAdapter is null. The exception that follows is
        // caught, and shownRooms is left unchanged.
        try {
            roomAdapter.setRooms(filteredRooms);
            // Keeps the click handler's positions in step with the filtered rows.
            shownRooms = filteredRooms;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roomname_activity);
        // 初始化组件
        initViews();
        // 加载数据
        loadRooms();
    }

    /**
     * 刷新事件
     */
    @Override
    public void onRefresh() {
        // A reload binds the full list and sets shownRooms to it; any text left in the search box
        // is not applied again until it changes.
        loadRooms();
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
