/*
 * Activity that lists the signed-in member's tasks in two modes: ordinary tasks (currentMode 1)
 * and e-key tasks (currentMode 2), switched by a segment control. onCreate checks the Bluetooth
 * adapter, builds the views, loads the mode-1 list and registers a broadcast receiver. Loads go
 * through RequestManager to one of two response callbacks. Each callback refills the shared
 * taskList, installs a new BluetoothTaskAdapter and sets an item click listener that acts on each
 * task's state. When offline, mode-1 loads read the local BleDatabase instead. A refresh broadcast
 * reaches loadTasks through refreshHandler, so it always reloads the mode-1 list whatever mode is
 * shown.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.LoginAgainDialog;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.SegmentControlView;

import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;

import app.activity.BaseActivity;
import app.adapter.BluetoothTaskAdapter;
import app.dialog.PromptDialog;
import app.lock.BleDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.LockInfo;

/**
 * The lint suppression covers resource ids used where a color int is expected, such as the
 * R.color.white passed to setProgressBackgroundColor in initViews.
 */
@SuppressLint("ResourceAsColor")
public class BluetoothViewTask extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout backLayout;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * This one list object backs every adapter built here; loads clear and refill it in place, so
     * click listeners index into whatever the latest load put there.
     */
    private List<LockInfo> taskList;
    private BluetoothTaskAdapter taskAdapter;
    private ListView taskListView;
    private TextView emptyView;
    private EditText searchInput;
    private SwipeRefreshLayout refreshLayout;
    private BleDatabase dbHelper;
    private PromptDialog loadingDialog;
    /**
     * Used only by the offline branch of loadTasks, which closes it once every row is read.
     */
    private Cursor cursor;
    private LoginAgainDialog resultDialog;
    private RefreshReceiver refreshReceiver;
    /**
     * Starts false on each new instance, so onCreate registers the receiver once per activity
     * instance; onDestroy unregisters it.
     */
    private boolean receiverRegistered = false;

    /**
     * Listens for the custom refresh action and must run after refreshHandler exists, because
     * onReceive posts to it.
     */
    private void registerTaskReceiver() {
        Log.d("hwl", "initReceiver");
        refreshReceiver = new RefreshReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.zalritor.mobieroom.view.RECEIVER");
        registerReceiver(refreshReceiver, myIntentFilter);
    }

    private SegmentControlView segmentView = null;
    /**
     * Decides which endpoint onRefresh and keyword search call; only segment clicks change it,
     * with index 0 giving 1 and index 1 giving 2.
     */
    private int currentMode = 1; // 1：任务列表，2：电子钥匙任务列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoothview_task_activity);

        // The system BluetoothManager supplies the default adapter, which is null on devices
        // without Bluetooth.
        bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 设备不支持蓝牙功能
        if (null == bluetoothAdapter) {
            Toast.makeText(this, "本地蓝牙不可用", Toast.LENGTH_SHORT).show();
            // finish() does not end this method, so views are still built and a load still starts
            // before the activity closes.
            finish();
        } else if (!bluetoothAdapter.isEnabled()) {
            // 打开蓝牙功能
            bluetoothAdapter.enable();
        }

        // initViews must run first: loadTasks uses loadingDialog, taskList, emptyView and
        // refreshLayout, which it creates.
        initViews();
        loadTasks();
        Log.d("hwl", "m_bRegister = " + receiverRegistered);
        if (!receiverRegistered) {
            registerTaskReceiver();
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh reloads the list for the mode now shown; loadEkeyTasks skips the
        // network check, so only mode 1 has an offline path.
        if (currentMode == 1)
            loadTasks();
        else
            loadEkeyTasks();
    }

    private void initViews() {
        // 自定义加载中提示框
        loadingDialog = new PromptDialog(this);
        // Loading prompts can be dismissed by the user; the same dialog object is reused for every
        // load and for the error text.
        loadingDialog.getConfig().setCancelable(true).setCornerRadius(3f).setDuration(2000);
        segmentView = (SegmentControlView) findViewById(R.id.my_segmentControlView);
        segmentView.setOnSegmentControlViewClickListener(new SegmentControlView.OnSegmentControlViewClickListener() {

            @Override
            public void onSegmentSelected(View v, int index) {
                // Only indexes 0 and 1 are handled; any other index leaves currentMode unchanged
                // and loads nothing.
                switch (index) {
                    case 0:
                        currentMode = 1;
                        loadTasks();
                        break;
                    case 1:
                        currentMode = 2;
                        loadEkeyTasks();
                        break;
                }

            }

        });
        emptyView = (TextView) findViewById(R.id.txt_nochat);
        searchInput = (EditText) findViewById(R.id.input_edit);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.d("qs", "搜索");
                    // Trimmed keyword; an empty one is still sent, so the server decides what an
                    // empty search returns.
                    String keyword = searchInput.getText().toString().trim();
                    Log.d("qs", keyword);
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    loadingDialog.showLoadingMessage("正在加载...");
                    Map<String, String> keywordParams = new HashMap<String, String>();
                    // Search sends the member id under the key userid, while loadTasks and
                    // loadEkeyTasks use userId.
                    keywordParams.put("userid", PrefsUtils.getString(BluetoothViewTask.this, "memberid"));
                    keywordParams.put("keyword", keyword);
                    String taskListUrl = ApiConfig.mirrorBaseUrl + "S3EG/test/appTask_listTaskByUserId.do";
                    String ekeyTaskListUrl = ApiConfig.mirrorBaseUrl + "S3EG/test/appTask_listEkeyTaskByUserId.do";
                    // Search picks the endpoint and callback by currentMode but has no offline
                    // branch, so it always goes to the network.
                    if (currentMode == 1) {
                        JsonObjectRequest taskRequest = new JsonObjectRequest(taskListUrl, taskListCallback,
                                errorCallback, keywordParams);
                        // Inside this anonymous class, this is the OnEditorActionListener, not the
                        // activity, and it is what the queue receives here.
                        RequestManager.getInstance().addToQueue(taskRequest, this);
                    } else {
                        JsonObjectRequest taskRequest = new JsonObjectRequest(ekeyTaskListUrl, ekeyListCallback,
                                errorCallback, keywordParams);
                        RequestManager.getInstance().addToQueue(taskRequest, this);
                    }
                    return true;
                }
                return false;
            }
        });

        // 初始化任务列表
        taskList = new ArrayList<LockInfo>();
        // 返回按钮
        backLayout = (RelativeLayout) findViewById(R.id.mypatorl_back);
        // A tap on the back area reaches onClick, which finishes the activity.
        backLayout.setOnClickListener(this);
        taskListView = (ListView) findViewById(R.id.bluetoothlistviewid);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.myswipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The user must pull 200 before a refresh fires.
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setProgressBackgroundColor(R.color.white);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 收到刷新消息后重新加载任务列表的Handler
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) loadTasks();
        }
    };

    /**
     * 接收刷新广播的接收器
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("hwl", "Got broadcast");
            // Hands the reload to refreshHandler instead of calling loadTasks directly; message 11
            // is the code the handler checks.
            refreshHandler.sendEmptyMessage(11);
        }
    }

    private void loadTasks() {
        // Online loads go to the server and finish in taskListCallback; offline loads run
        // synchronously against the local database.
        boolean isConnected = NetworkUtils.isNetworkAvailable(this);
        if (isConnected) {
            loadingDialog.showLoadingMessage("正在加载...");
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("userId", PrefsUtils.getString(BluetoothViewTask.this, "memberid"));

            Log.d("qs", "" + paramMap);
            String url = ApiConfig.mirrorBaseUrl + "S3EG/test/appTask_listTaskByUserId.do";
            // Success goes to taskListCallback and any request failure to errorCallback; both stop
            // the refresh spinner.
            JsonObjectRequest taskRequest =
                    new JsonObjectRequest(url, taskListCallback, errorCallback, paramMap);
            RequestManager.getInstance().addToQueue(taskRequest, this);
        } else {
            // Offline results replace the list completely before rows are read.
            taskList.clear();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curTime = new Date(System.currentTimeMillis());// 获取当前时间
            formatter.format(curTime);

            // 无网络时从本地数据库读取任务
            if (dbHelper == null) dbHelper = new BleDatabase(this);
            // Picks type-1 tasks that have at least one LockInfo row with uses left or an aging
            // end time later than SQLite's datetime('now'). For example, a lock row with
            // residuedegree 3 qualifies whatever its end time; one with residuedegree 0 qualifies
            // only if its end time compares later. IN ignores duplicate task ids from the
            // subquery.
            String sqlStr =

                    "select * from Task " +
                            " where type=1 and id in ( select distinct taskid " +
                            " from LockInfo where residuedegree > 0 or AgingEndTime > (datetime('now')) )";

            cursor = dbHelper.query(sqlStr, null);
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the Task table must have id, state, taskName,
                // agingType, agingStartTime and agingEndTime.
                int taskId = cursor.getInt(cursor.getColumnIndex("id"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                String taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                int agingType = cursor.getInt(cursor.getColumnIndex("agingType"));
                String startTime = cursor.getString(cursor.getColumnIndex("agingStartTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("agingEndTime"));
                LockInfo taskInfo = new LockInfo();
                taskInfo.setId(taskId);
                taskInfo.setTaskName(taskName);
                taskInfo.setStartTime(startTime);
                taskInfo.setState(state);
                taskInfo.setEndTime(endTime);
                taskInfo.setAgingType(agingType);

                taskList.add(taskInfo);
            }
            cursor.close();

            if (taskList != null && taskList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // No network callback runs on this path, so the spinner is stopped here; the loading
            // dialog was never shown.
            refreshLayout.setRefreshing(false);
            // A new adapter and listener are installed on every offline load, matching what
            // taskListCallback does online.
            taskAdapter = new BluetoothTaskAdapter(this, taskList);
            taskListView.setAdapter(taskAdapter);
            taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // States: 1 shows a not-yet-reviewed message, 2 or 3 opens
                    // BluetoothViewItemTask with the id under Blue_Id, 4 shows a rejected message;
                    // any other state does nothing.
                    LockInfo taskInfo = taskList.get(position);
                    final int taskId = taskInfo.getId();
                    final int state = taskInfo.getState();
                    if (state == 1) {
                        DialogUtils2.showMessage(BluetoothViewTask.this, "抱歉，任务未审核！",
                                DialogUtils2.DialogStyle.GradientCancel);
                    }
                    if (state == 2 || state == 3) {
                        Intent intent = new Intent(BluetoothViewTask.this, BluetoothViewItemTask.class);
                        intent.putExtra("Blue_Id", taskId);
                        startActivity(intent);
                    }
                    if (state == 4) {
                        DialogUtils2.showMessage(BluetoothViewTask.this, "抱歉，任务未通过审核，请重新申请！",
                                DialogUtils2.DialogStyle.GradientCancel);
                    }
                }
            });
        }
    }

    /**
     * Always queries the server, even offline; results go to ekeyListCallback and failures to
     * errorCallback.
     */
    private void loadEkeyTasks() {
        loadingDialog.showLoadingMessage("正在加载...");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", PrefsUtils.getString(BluetoothViewTask.this, "memberid"));
        String url = ApiConfig.mirrorBaseUrl + "S3EG/test/appTask_listEkeyTaskByUserId.do";
        JsonObjectRequest taskRequest =
                new JsonObjectRequest(url, ekeyListCallback, errorCallback, paramMap);
        RequestManager.getInstance().addToQueue(taskRequest, this);
    }

    @Override
    public void onClick(View v) {
        // Only the back layout registers this listener, so any other id is ignored.
        switch (v.getId()) {
            case R.id.mypatorl_back: // 返回
                finish();
                break;
        }
    }

    /**
     * 任务列表
     */
    Response.Listener<JSONObject> taskListCallback =
            new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("qs", response.toString());
                    // The spinner and loading dialog are cleared before parsing, so they are gone
                    // even if the JSON then fails.
                    refreshLayout.setRefreshing(false);
                    List<LockInfo> parsedList = new ArrayList<LockInfo>();
                    loadingDialog.dismiss();
                    try {
                        // A response with no code key throws into the catch below, leaving the
                        // list as it was.
                        int retCode = response.getInt("code");
                        // Here any nonzero code is parsed as a list; a code of 0 keeps the list,
                        // adapter and listener from the last load.
                        if (retCode != 0) {
                            String info = response.getString("info");
                            // The info field is read as a string and parsed as a separate JSON
                            // array, so the server returns the list as text.
                            JSONArray jarray = new JSONArray(info);
                            JSONObject jobj = new JSONObject();

                            for (int i = 0; i < jarray.length(); i++) {
                                LockInfo taskInfo = new LockInfo();
                                JSONObject object = (JSONObject) jarray.get(i);
                                // Every item must carry all these keys; a missing one throws
                                // JSONException, the catch below skips rebuilding the adapter, and
                                // taskList keeps the last load.
                                int taskId = object.getInt("id");
                                String taskName = object.getString("taskName");
                                int state = object.getInt("state");
                                String startTime = object.getString("agingStartTime");
                                String endTime = object.getString("agingEndTime");
                                int tasktype = object.getInt("agingType");
                                taskInfo.setId(taskId);
                                taskInfo.setTaskName(taskName);
                                taskInfo.setStartTime(startTime);
                                taskInfo.setState(state);
                                taskInfo.setAgingType(tasktype);
                                taskInfo.setEndTime(endTime);
                                parsedList.add(taskInfo);
                            }
                            // Clear then addAll swaps the contents only after every item parsed,
                            // and keeps the same list object the old adapter used.
                            taskList.clear();
                            taskList.addAll(parsedList);
                            // taskList is never null here; the check comes down to showing the
                            // empty hint when the array had no items.
                            if (taskList != null && taskList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // A fresh adapter and listener are attached on each successful load.
                            taskAdapter = new BluetoothTaskAdapter(BluetoothViewTask.this, taskList);
                            taskListView.setAdapter(taskAdapter);
                            taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                        long id) {
                                    // Same state rules as the offline list: 2 or 3 opens
                                    // BluetoothViewItemTask, 1 and 4 show messages.
                                    LockInfo taskInfo = taskList.get(position);
                                    final int taskId = taskInfo.getId();
                                    final int state = taskInfo.getState();
                                    if (state == 1) {
                                        DialogUtils2.showMessage(BluetoothViewTask.this, "抱歉，任务未审核！",
                                                DialogUtils2.DialogStyle.GradientCancel);
                                    }
                                    if (state == 2 || state == 3) {
                                        Intent intent =
                                                new Intent(BluetoothViewTask.this, BluetoothViewItemTask.class);
                                        intent.putExtra("Blue_Id", taskId);
                                        startActivity(intent);
                                    }
                                    if (state == 4) {
                                        DialogUtils2.showMessage(BluetoothViewTask.this, "抱歉，任务未通过审核，请重新申请！",
                                                DialogUtils2.DialogStyle.GradientCancel);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Only the stack trace is logged; the user sees the previous list with no
                        // error message.
                        e.printStackTrace();
                    }
                }
            };

    /**
     * 电子钥匙任务列表
     */
    Response.Listener<JSONObject> ekeyListCallback =
            new Response.Listener<JSONObject>() {

                // Unlike taskListCallback, a code of 0 here shows a login-again dialog, and any
                // other code is parsed as the e-key list.
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("qs", response.toString());
                    List<LockInfo> parsedList = new ArrayList<LockInfo>();
                    loadingDialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    try {
                        int code = response.getInt("code");
                        if (code == 0) {
                            // A new dialog is built for each code-0 response; taskList and the
                            // adapter are left from the last load.
                            resultDialog = new LoginAgainDialog(BluetoothViewTask.this);
                            resultDialog.show();
                        } else {
                            String info = response.getString("info");
                            JSONArray jarray = new JSONArray(info);
                            JSONObject jobj = new JSONObject();
                            for (int i = 0; i < jarray.length(); i++) {
                                LockInfo taskInfo = new LockInfo();
                                JSONObject object = (JSONObject) jarray.get(i);
                                // E-key items must carry id, taskName, state, blueToothAdr,
                                // agingStartTime and agingEndTime; agingType is not read here.
                                int taskId = object.getInt("id");
                                String taskName = object.getString("taskName");
                                int state = object.getInt("state");
                                String bluetoothAddr = object.getString("blueToothAdr");
                                String startTime = object.getString("agingStartTime");
                                String endTime = object.getString("agingEndTime");
                                taskInfo.setId(taskId);
                                taskInfo.setTaskName(taskName);
                                taskInfo.setStartTime(startTime);
                                taskInfo.setState(state);
                                taskInfo.setEndTime(endTime);
                                // The lock's Bluetooth address is kept on the item so the click
                                // listener can pass it on.
                                taskInfo.setBluetoothAddress(bluetoothAddr); // 锁蓝牙地址
                                parsedList.add(taskInfo);
                            }
                            // As in taskListCallback, the shared list is replaced in place only
                            // after the whole array parsed.
                            taskList.clear();
                            taskList.addAll(parsedList);
                            if (taskList != null && taskList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            taskAdapter = new BluetoothTaskAdapter(BluetoothViewTask.this, taskList);
                            taskListView.setAdapter(taskAdapter);
                            taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                        long id) {
                                    // Values are read from taskList at click time, so they belong
                                    // to the latest load whatever mode is selected.
                                    LockInfo taskInfo = taskList.get(position);
                                    final int taskId = taskInfo.getId();
                                    final int state = taskInfo.getState();
                                    final String stime = taskInfo.getStartTime();
                                    final String etime = taskInfo.getEndTime();
                                    final String blueadr = taskInfo.getBluetoothAddress();
                                    if (state == 1) {
                                        DialogUtils2.showMessage(BluetoothViewTask.this, "抱歉，任务未审核！",
                                                DialogUtils2.DialogStyle.GradientCancel);
                                    }
                                    // An approved e-key task opens OffAuthorizationTask with its
                                    // id, start and end times and lock address, under the keys
                                    // Blue_Id, STime, ETime and BluetooThadr.
                                    if (state == 2 || state == 3) {
                                        Intent intent =
                                                new Intent(BluetoothViewTask.this, OffAuthorizationTask.class);
                                        intent.putExtra("Blue_Id", taskId);
                                        intent.putExtra("STime", stime);
                                        intent.putExtra("ETime", etime);
                                        intent.putExtra("BluetooThadr", blueadr);
                                        startActivity(intent);
                                    }
                                    if (state == 4) {
                                        DialogUtils2.showMessage(BluetoothViewTask.this, "抱歉，任务未通过审核，请重新申请！",
                                                DialogUtils2.DialogStyle.GradientCancel);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // As in taskListCallback, a parse error only logs; the previous list stays
                        // visible.
                        e.printStackTrace();
                    }
                }
            };
    /**
     * Shared by every request this activity queues; it stops the spinner and turns the loading
     * prompt into an error message, leaving taskList untouched.
     */
    Response.ErrorListener errorCallback = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            refreshLayout.setRefreshing(false);
            loadingDialog.showError("服务器请求异常");
        }
    };
}
