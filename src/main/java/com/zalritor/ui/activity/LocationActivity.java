/*
 * Shows the locks near the phone on a map and runs the Bluetooth unlock of the lock the user taps,
 * logging each step to a local Record table that is uploaded to the server. One location fix
 * starts the nearby-lock request, and its reply becomes map markers that carry LockInfo. Tapping a
 * marker reverse-geocodes it and opens a detail dialog whose buttons request lock credentials,
 * send a server-side open, or record a leave event. A credential reply starts a BLE scan, and from
 * there numbered handler messages chain the steps: 1 initialises the SDK, 2 connects, 4 opens or
 * closes, 5 and 6 report the result, and 3 and 7 report that no lock was found. The selected
 * lock's fields, the found device, the remaining count and the rowid snapshot used for uploads are
 * instance fields shared by these callbacks, so each step reads what the step before it stored.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.KeyListDialog;
import com.zalritor.ui.utils.KeySuccessDialog;
import com.zalritor.ui.utils.LockDialog;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.OpenLockDetailDialog;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.zxing.CaptureActivity;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.api.JsonObjectRequest;
import app.api.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.BleLogListener;
import app.codec.LockBleClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.BleDataItem;
import app.model.KeyInfoResult;
import app.model.KeyInitResult;
import app.model.KeyNumberResult;
import app.model.LogEntry;
import app.model.BleResponse;
import app.model.SdkInitResult;

import app.model.LockInfo;
import app.model.UnlockRecord;

import app.lock.BleDatabase;

/**
 * The activity is also the BleCallback of its own LockBleClient, so the on* methods near the end
 * receive the lock's replies and turn them into handler messages that drive the next step.
 */
@SuppressLint("ResourceAsColor")
public class LocationActivity extends Activity implements View.OnClickListener,
        app.codec.BleCallback {
    /**
     * Created in onCreate with this activity as its callback. Connect, close and disconnect run on
     * short-lived worker threads, while openLockOne is called straight from the handler on the
     * main thread.
     */
    private LockBleClient bleController;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only by onDeviceFound; connectBle posts message 3 while it is still null. If the scan
     * gives up, this holds the last non-matching device seen, not the selected lock.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Created by handler message 7; its cancel and retry buttons are handled by the
     * tv_dialog_cancel and tv_dialog_retry cases of dialogClickListener.
     */
    private LockDialog scanRetryDialog;
    /**
     * Local store for Record rows; built in onCreate before anything reads or writes it.
     */
    private BleDatabase recordDb = null;
    // rowid of the newest Record row when the last upload read the table.
    private long sentRecordRowId;
    /**
     * Shared by the three upload methods; each one assigns a fresh query to it and closes it
     * before building its request.
     */
    private Cursor cursor = null;
    private MyLocationData locationData;
    private BitmapDescriptor myLocationIcon;
    /**
     * Phone position from the latest fix; sent as the nearby-lock query and used as the origin for
     * calcDistance.
     */
    private double latitude, longitude;
    /**
     * Position of the tapped marker; the lookitems case treats a zero in either value as a missing
     * position.
     */
    private double lockLatitude, lockLongitude;
    private int lockId;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private ImageView unlockImage;
    // 单次定位
    private LocationClient locationClient = null;
    /**
     * Registered with the location client in onCreate and unregistered in onDestroy before the
     * client stops.
     */
    private BDLocationListener locationListener = new BaiduLocationReceiver();
    private List<OverlayOptions> overlayOptions;
    /**
     * Remaining count from the lock-info reply. Message 5 lowers it by one, never below zero, and
     * saveLockRecord sends it as leftNum.
     */
    private int residueDegree;
    /**
     * Remaining count copied from the tapped marker; sent only with leave records from
     * saveUnlockRecord.
     */
    private int leftNum;
    private String address;

    /**
     * Detail dialog for the tapped marker, rebuilt on each reverse-geocode result; most
     * dialogClickListener cases dismiss it first.
     */
    private OpenLockDetailDialog lockInfoDialog;
    private KeyListDialog cancelDialog;
    // 蓝牙开关锁模式
    private int lockMode = 1;
    private int pendingMode = -1;
    private String lockName;
    private String lockSuName;
    /**
     * lockKey and lockSerial come from the marker's bluetoothpwd and bluetoothip and feed only the
     * non-legacy close path. lockPassword and lockIp hold the same keys from the lock-info reply
     * and feed the open path.
     */
    private String lockKey;
    private String lockSerial;
    /**
     * MAC address the scan compares against. The marker sets it, the lock-info reply overwrites it
     * before scanning, and every record written here carries it.
     */
    private String lockAddress;
    private String lockPassword;
    private String lockIp;
    /**
     * taskId comes from the lock-info reply and goes with unlock records and updateLockRecord.
     * lockTaskId comes from the marker and goes with leave records.
     */
    private int taskId;
    private int lockTaskId;
    /**
     * One icon shared by every lock marker; onDestroy recycles it after the map view is destroyed.
     */
    BitmapDescriptor lockMarkerIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.lockp);
    /**
     * lockId as text, sent as the id or lockId query parameter by the b_open and fsu_open cases.
     */
    private String lockIdText;
    /**
     * Result dialog, replaced by a new instance for each result; the sudialog_retry case of
     * dialogClickListener only dismisses it.
     */
    private KeySuccessDialog messageDialog;
    /**
     * Counts named devices since the scan was last started from lockInfoCallback, or since message
     * 7 reset it. Past 15 without a match, the scan is abandoned.
     */
    private int scanCount = 0;
    /**
     * Passed to the controller in onCreate; every log type lands in an empty branch, so the
     * controller's logs go nowhere.
     */
    BleLogListener bleLogListener = new BleLogListener() {
        @Override
        public void onLog(BleLogListener.LogType type, String log) {
            switch (type) {
                case SEND_DATA:
                    break;
                case RECEIVE_DATA:
                    break;
                case SEND_PACKAGE:
                    break;
                case RECEIVED_PACKAGE:
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Earth's equatorial radius in metres, the WGS-84 value, so calcDistance returns metres.
     */
    private final double earthRadius = 6378137;
    /**
     * Handles the nearby-lock reply. Any code other than 0 is read as data, and info is a string
     * holding a JSON array with one object per lock.
     */
    Listener<JSONObject> nearbyCallback = new Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            Log.d("qsnear", response.toString());
            // Dismisses before parsing, so the loading dialog goes away whether or not markers are
            // added.
            DialogUtils2.dismiss(LocationActivity.this);
            try {
                int code = response.getInt("code");
                // Code 0 adds no markers and shows nothing.
                if (code != 0) {
                    String info = response.getString("info");

                    // 对数据进行解析
                    JSONArray blueLockList = new JSONArray(info);
                    JSONObject blueLock = new JSONObject();
                    // A missing key in any element throws JSONException and ends the loop. Markers
                    // already added for earlier elements stay on the map.
                    for (int i = 0; i < blueLockList.length(); i++) {
                        LockInfo lockInfo = new LockInfo();
                        blueLock = (JSONObject) blueLockList.get(i);
                        String lockName = blueLock.getString("lockname");
                        String lockAddr = blueLock
                                .getString("bluetoothadr");
                        String suName = blueLock.getString("suname");
                        String lockIp = blueLock.getString("bluetoothip");
                        String lockPasswordpwd = blueLock
                                .getString("bluetoothpwd");
                        int residueDegree = blueLock
                                .getInt("residuedegree");
                        double latitude = blueLock.getDouble("latitude");
                        double longitude = blueLock.getDouble("longitude");
                        int taskid = blueLock.getInt("taskId");
                        int lockid = blueLock.getInt("lockid");
                        Log.d("hwl", "nTaskId = " + taskid);
                        lockInfo.setLockId(lockid);
                        lockInfo.setBluetoothIp(lockIp);
                        lockInfo.setResidueDegree(residueDegree);
                        lockInfo.setLockName(lockName);
                        lockInfo.setSuName(suName);
                        lockInfo.setBluetoothAdr(lockAddr);
                        lockInfo.setLatitude(latitude);
                        lockInfo.setLongitude(longitude);
                        lockInfo.setBluetoothPwd(lockPasswordpwd);
                        lockInfo.setTaskId(taskid);
                        // Distance in metres from the current fix, computed once when the marker
                        // is built; it is not refreshed if the phone moves.
                        double distance = calcDistance(LocationActivity.this.latitude,
                                LocationActivity.this.longitude, latitude, longitude);
                        lockInfo.setDistance(distance);

                        LatLng point = new LatLng(latitude,
                                longitude);
                        MarkerOptions option = new MarkerOptions().position(point)
                                .icon(lockMarkerIcon);
                        // 在地图上添加Marker，并显示
                        Marker marker = (Marker) baiduMap.addOverlay(option);
                        Bundle mBundle = new Bundle();
                        // putSerializable needs LockInfo to implement Serializable; otherwise this
                        // does not compile.
                        mBundle.putSerializable("marker", lockInfo);
                        marker.setExtraInfo(mBundle);
                        // 在地图上添加标注
                        baiduMap.addOverlays(overlayOptions);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Used by the nearby-lock request and by all three uploads. It only dismisses and toasts, so
     * local Record rows are left in place for the next upload.
     */
    ErrorListener errorCallback = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            DialogUtils2.dismiss(LocationActivity.this);
            Toast.makeText(LocationActivity.this, "服务器/网络请求异常,请稍后再试!",
                    Toast.LENGTH_LONG).show();
        }
    };
    /**
     * One listener is shared by the detail, cancel, retry and result dialogs, and it tells them
     * apart only by the id of the clicked view, so those ids must stay unique across the dialogs.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url;
            switch (v.getId()) {
                // Online Bluetooth open. It resets lockMode to 1 and asks the server for this
                // lock's credentials, and lockInfoCallback carries on from the reply.
                case R.id.b_open:
                    // 根据工号和锁id，获取锁的信息
                    lockMode = 1;
                    lockInfoDialog.dismiss();
                    url = ApiConfig.baseUrl
                            + "BlueToothEntranceGuard/why/whylockSet_FindLockSetByPhone.action?id="
                            + lockIdText + "&memberid="
                            + PrefsUtils.getString(LocationActivity.this,
                            "memberid");
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                            lockInfoCallback, fetchErrorCallback, null);
                    // Inside this anonymous listener, this is the listener, not the activity, so
                    // the request manager is handed a different object than requestNearbyLocks
                    // gives it.
                    RequestManager.getInstance()
                            .addToQueue(jsonRequest, this);
                    break;
                // Remote open through the server, identified by IMEI, memberid and lock id; no
                // Bluetooth is involved and no Record row is written.
                case R.id.fsu_open:
                    lockInfoDialog.dismiss();
                    // 根据工号和锁id，FSU远程开锁
                    TelephonyManager telephonyManager = (TelephonyManager) LocationActivity.this
                            .getWindow().getContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // getDeviceId needs the READ_PHONE_STATE permission and throws
                    // SecurityException without it; the same call appears in requestNearbyLocks
                    // and in each upload.
                    String imei = telephonyManager.getDeviceId();
                    String url1 = ApiConfig.baseUrl
                            + "BlueToothEntranceGuard/app/appSwitch_scanControlByApp.action?imei="
                            + imei
                            + "&userid="
                            + PrefsUtils.getString(LocationActivity.this,
                            "memberid")
                            + "&lockId=" + lockIdText;
                    // Only exceptions thrown while building or sending the request reach this
                    // catch; a failed reply goes to onFailure.
                    try {
                        ApiClient.sendRequest(url1, null,
                                new HttpCallback() {
                                    @Override
                                    public void onStart() {
                                        DialogUtils2
                                                .showLoading(LocationActivity.this,
                                                        "正在发送操作指令...");
                                        super.onStart();
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        DialogUtils2
                                                .dismiss(LocationActivity.this);
                                        // A null or empty body only dismisses the loading dialog;
                                        // the user sees no message.
                                        if (response == null
                                                || response.length() == 0)
                                            return;
                                        System.out.println("数据请求成功" + response);
                                        try {
                                            Log.d("qs", "数据请求成功" + response);
                                            JSONObject uploadjsonObject = new JSONObject(
                                                    response);
                                            // The code is compared as text: "0" means send failed,
                                            // "1" success, "2" no permission, "3" FSU opening
                                            // unsupported. Any other value shows nothing after the
                                            // loading dialog closes.
                                            String code = uploadjsonObject
                                                    .getString("code");
                                            if (code.equals("0")) {
                                                DialogUtils2
                                                        .showMessage(LocationActivity.this,
                                                                "抱歉，指令发送失败！",
                                                                DialogUtils2.DialogStyle.GradientCancel);
                                            }
                                            if (code.equals("1")) {
                                                DialogUtils2
                                                        .showSuccess(LocationActivity.this,
                                                                "操作指令发送成功！");
                                            }
                                            if (code.equals("2")) {
                                                DialogUtils2
                                                        .showMessage(LocationActivity.this,
                                                                "抱歉，没有权限，请重新申请权限！",
                                                                DialogUtils2.DialogStyle.GradientCancel);
                                            }
                                            if (code.equals("3")) {
                                                DialogUtils2
                                                        .showMessage(LocationActivity.this,
                                                                "抱歉，不支持FSU开锁！",
                                                                DialogUtils2.DialogStyle.GradientCancel);
                                            }
                                        } catch (Exception e) {
                                            // A body that is not JSON, or that lacks code, gets
                                            // the same failure message as code "0".
                                            DialogUtils2
                                                    .showMessage(LocationActivity.this,
                                                            "抱歉，指令发送失败！",
                                                            DialogUtils2.DialogStyle.GradientCancel);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        DialogUtils2
                                                .dismiss(LocationActivity.this);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.canle:
                    lockInfoDialog.dismiss();

                    break;
                // A zero latitude or longitude counts as a missing position and stops with a
                // toast; valid coordinates fall through with no further action in this case.
                case R.id.lookitems:
                    if (lockLatitude == 0 || lockLongitude == 0) {
                        Toast.makeText(LocationActivity.this, "位置信息错误，无法导航！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case R.id.dialog_cancel:
                    cancelDialog.dismiss();
                    break;
                case R.id.tv_cancel:
                    // Leave event: results 1 with empty notes. The success message shows at once,
                    // before the upload answers and even when the record was only stored for
                    // later.
                    lockInfoDialog.dismiss();
                    // 保存离开记录
                    saveUnlockRecord(1, "");
                    DialogUtils2.showSuccess(LocationActivity.this, "关门离开操作成功！");
                    break;
                case R.id.tv_dialog_cancel:
                    scanRetryDialog.dismiss();
                    break;
                // Restarts scanning for the same lockAddress; message 7 has already reset
                // scanCount to 0.
                case R.id.tv_dialog_retry:// 继续搜索蓝牙锁
                    scanRetryDialog.dismiss();
                    try {
                        DialogUtils2.showLoading(LocationActivity.this,
                                "正在搜索蓝牙锁，请耐心等待");
                        stopBleScan();
                        try {
                            // Blocks the main thread for 500 ms after stopBleScan has started its
                            // worker, so that worker can stop the old scan and disconnect before
                            // startLeScan runs.
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        bluetoothAdapter.startLeScan(scanCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sudialog_retry:
                    messageDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Failure handler for the lock-info request. Unlike errorCallback, it shows a message dialog
     * and does not call dismiss first.
     */
    ErrorListener fetchErrorCallback = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DialogUtils2.showMessage(LocationActivity.this, "服务数据请求异常",
                    DialogUtils2.DialogStyle.GradientCancel);
        }
    };
    /**
     * Only code 1 continues. It overwrites lockPassword, lockIp, lockAddress, taskId and
     * residueDegree, replacing the address the marker set, and then starts the scan.
     */
    Listener<JSONObject> lockInfoCallback = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.d("qs", "response -------------> " + response.toString());
            try {
                int code = response.getInt("code");
                // Any other code is read as no permission for this lock, and no scan starts.
                if (code == 1) {
                    String info = response.getString("info");
                    JSONObject mJsonObject = new JSONObject(info);
                    lockPassword = mJsonObject.getString("bluetoothpwd");
                    lockIp = mJsonObject.getString("bluetoothip");
                    lockAddress = mJsonObject.getString("bluetoothadr");
                    taskId = mJsonObject.getInt("taskid");
                    residueDegree = mJsonObject.getInt("residuedegree");
                    Log.d("taskid", "" + taskId);
                    Log.d("qsresiduedegree", "" + residueDegree);
                } else {
                    DialogUtils2.showMessage(LocationActivity.this,
                            "抱歉，此锁没有权限，开锁失败！",
                            DialogUtils2.DialogStyle.GradientCancel);
                    return;
                }
            } catch (JSONException e) {
                // A malformed or incomplete reply shows the service error and also stops before
                // scanning.
                e.printStackTrace();
                DialogUtils2.showMessage(LocationActivity.this, "服务数据请求异常",
                        DialogUtils2.DialogStyle.GradientCancel);
                return;
            }

            try {
                DialogUtils2.showLoading(LocationActivity.this, "正在搜索蓝牙锁，请耐心等待");
                // The timestamp is local time with second precision, in the same format as every
                // other record written here.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis()));// 获取当前时间
                // Logs the start of a scan locally (recordType 3, results 3); a match in
                // scanCallback logs the same type with results 1. Both rows go out with later
                // uploads until deleteRecords runs on a code-1 reply.
                UnlockRecord record = new UnlockRecord();
                record.setLockSetBTAdr(lockAddress);
                record.setDeviceType(1);
                record.setRecordType(3);
                record.setResults(3);
                record.setTaskId(taskId);
                record.setLeftNum(0);
                record.setNotes("");
                record.setTime(time);
                recordDb.insertRecord(record);
                // stopBleScan does its work on a worker thread, so the 500 ms sleep below gives it
                // time to finish before the new scan.
                stopBleScan();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Resets the counter so the 15-device limit starts fresh for this scan.
                scanCount = 0;
                bluetoothAdapter.startLeScan(scanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Built while the activity is constructed on the main thread, so each message runs there.
     * Worker threads and BLE callbacks post here instead of touching dialogs themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by scanCallback when the lock's address is seen; starts the SDK, which in
                // turn posts 2.
                case 1:
                    DialogUtils2.showLoading(LocationActivity.this,
                            "正在初始化SDK，请耐心等待");
                    initSdk();
                    break;
                // Posted by initSdk right after it starts its worker thread.
                case 2:
                    DialogUtils2.showLoading(LocationActivity.this,
                            "连接蓝牙锁，请耐心等待");
                    Log.d("hwl", "doConnectBle called");
                    connectBle();
                    break;
                // connectBle found no device; the result dialog reports that the lock was not
                // found, and no record is saved.
                case 3:
                    try {
                        DialogUtils2.dismiss(LocationActivity.this);
                        messageDialog = new KeySuccessDialog(
                                LocationActivity.this, dialogClickListener,
                                "连接蓝牙锁：初始化失败，没有找到蓝牙锁！ ");
                        messageDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Posted one second after a successful connect; lockMode picks open or close.
                case 4:
                    if (lockMode == 1) {
                        DialogUtils2.showLoading(LocationActivity.this,
                                "正在开锁，请耐心等待");
                        try {
                            // A null lockIp, meaning the lock-info reply was never parsed, turns
                            // into failure message 6 instead of an open attempt.
                            if (lockIp != null) {
                                // legacyMode on the controller switches to fixed identifiers in
                                // place of lockIp; the open result comes back through
                                // onOpenLockTwo.
                                if (bleController.legacyMode) {
                                    // 走非标准协议
                                    bleController.openLockOne("00000001", lockPassword, "0764", new Date(), new Date());
                                } else {
                                    bleController.openLockOne(lockIp, lockPassword, "0764", new Date(),
                                            new Date());
                                }
                            } else {
                                Message message = new Message();
                                message.what = 6;
                                Bundle mBundle = new Bundle();
                                mBundle.putString("msginfo",
                                        "在线蓝牙开锁：锁具编号为空！");
                                message.setData(mBundle);
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Close path, run on a worker thread with the marker's lockSerial and
                        // lockKey, or fixed values in legacy mode; its result arrives in
                        // onCloseLockOne or onCloseLockTwo.
                        DialogUtils2.showLoading(LocationActivity.this,
                                "正在关锁，请耐心等待");
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bleController.legacyMode) {
                                        bleController.closeLock("00000001",
                                                "1111222233334444", "0764", new Date(), new Date());
                                    } else {
                                        bleController.closeLock(lockSerial, lockKey,
                                                "0764", new Date(), new Date());
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Open succeeded: shows the result, disconnects on a worker thread, updates the
                // remaining count, then saves an unlock record.
                case 5:
                    try {
                        DialogUtils2.dismiss(LocationActivity.this);
                        messageDialog = new KeySuccessDialog(
                                LocationActivity.this, dialogClickListener,
                                "开锁成功 ！");
                        messageDialog.show();
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    bleController.disconnect();
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The count only goes down while positive, so 0 stays 0. For example, 3
                        // becomes 2, updateLockRecord writes 2 for taskId, and saveLockRecord then
                        // sends leftNum 2.
                        if (residueDegree > 0) {
                            residueDegree = residueDegree - 1;
                            Log.d("qssuccess", "" + residueDegree);
                            updateLockRecord();
                        }
                        // results 1 marks success; message 6 saves results 2 with the error text
                        // as notes.
                        saveLockRecord(1, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Open or connect failed; msginfo carries the serialized controller response or
                // the empty-lockIp text.
                case 6:
                    try {
                        Bundle bundle = msg.getData();
                        String errorInfo = bundle.getString("msginfo");
                        DialogUtils2.dismiss(LocationActivity.this);
                        messageDialog = new KeySuccessDialog(
                                LocationActivity.this, dialogClickListener,
                                "开锁失败 ！\n" + errorInfo);
                        messageDialog.show();
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    bleController.disconnect();
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveLockRecord(2, errorInfo);
                    } catch (Exception e) {
                    }
                    break;
                // Scan gave up: dismisses loading, shows the retry dialog, and resets the counter
                // so a retry gets a fresh count of 15.
                case 7:
                    try {
                        DialogUtils2.dismiss(LocationActivity.this);
                        scanRetryDialog = new LockDialog(LocationActivity.this,
                                dialogClickListener);
                        scanRetryDialog.show();
                        // Reset here because the tv_dialog_retry case restarts the scan without
                        // touching scanCount.
                        scanCount = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Great-circle distance by the haversine formula. Degrees become radians, the half-angle terms
     * are combined, and 2·asin(√h) gives the central angle, which is scaled by earthRadius to
     * metres.
     */
    private double calcDistance(double myLatitude, double myLongitude,
                                double lockLatitude, double lockLongitude) {
        double radLat1 = myLatitude * Math.PI / 180;
        double radLat2 = lockLatitude * Math.PI / 180;
        double a = radLat1 - radLat2;
        double b = myLongitude * Math.PI / 180 - lockLongitude * Math.PI / 180;

        // Example: two points 0.001° of latitude apart on one meridian give a = 1.74533e-5 rad and
        // b = 0; the angle stays about a, and a times 6378137 is about 111.3195 m.
        double s = 2 * Math
                .asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
                        * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));

        // The rounding on the next line keeps four decimals: 111.319492 m times 10000 rounds to
        // 1113195, and dividing by 10000.0 gives 111.3195.
        s = s * earthRadius;
        // 保留四位小数
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * One-shot, high-accuracy fix in the SDK's bd09ll coordinates. It is called from initViews,
     * which onCreate runs after locationClient.start().
     */
    private void initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 返回百度经纬度坐标
        option.setCoorType("bd09ll");
        // 仅定位一次
        option.setScanSpan(0);
        // Address, description and POI list are requested as well, though BaiduLocationReceiver
        // reads only latitude and longitude.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    /**
     * Wires the scan button to onClick, creates the overlay list, and applies the location
     * options.
     */
    private void initViews() {
        unlockImage = (ImageView) findViewById(R.id.imgUnlock);
        unlockImage.setOnClickListener(this);
        overlayOptions = new ArrayList<OverlayOptions>();
        initLocationOption();
    }

    /**
     * Posts userId, IMEI and the current fix as form parameters. The reply goes to nearbyCallback
     * and a failure to errorCallback.
     */
    private void requestNearbyLocks() {
        TelephonyManager telephonyManager = (TelephonyManager) LocationActivity.this
                .getWindow().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // 发送请求，获取数据记录
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", PrefsUtils.getString(LocationActivity.this,
                "memberid"));
        params.put("imei", imei);
        params.put("latitude", "" + latitude);
        params.put("longitude", "" + longitude);
        // This request goes to mirrorBaseUrl, while the lock-info, FSU and upload requests go to
        // baseUrl.
        String url = ApiConfig.mirrorBaseUrl
                + "S3EG/test/appTask_listValidLockByUserId.do";
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                nearbyCallback, errorCallback, params);
        RequestManager.getInstance().addToQueue(jsonRequest,
                this);
    }

    /**
     * Both scan outcomes come through here: it stores the device, matched or not, and stops the
     * scan at once on the calling thread.
     */
    private void onDeviceFound(BluetoothDevice device) {
        bluetoothDevice = device;
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    /**
     * Filters scan results and decides between a match, keep scanning, and give up.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Null devices and unnamed devices return early; they are neither counted nor matched,
            // even when an unnamed device has lockAddress.
            if (device == null) {
                return;
            }
            if (device.getName() == null) {
                return;
            }
            // Counted before the address check, so a match also adds to the total.
            scanCount++;
            // String.equals is case-sensitive, and BluetoothDevice.getAddress returns uppercase
            // hex with colons, so the server's bluetoothadr must use that exact form.
            if (device.getAddress().equals(lockAddress)) {// 判断是否为查询到的蓝牙锁
                // 保存蓝牙搜索记录
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis()));// 获取当前时间
                UnlockRecord record = new UnlockRecord();
                record.setLockSetBTAdr(lockAddress);
                record.setDeviceType(1);
                record.setRecordType(3);
                record.setResults(1);
                record.setTaskId(taskId);
                record.setLeftNum(0);
                record.setNotes("");
                record.setTime(time);
                recordDb.insertRecord(record);
                onDeviceFound(device);
                // Hands off to the main thread; message 1 starts SDK init, which chains on to
                // connect.
                handler.sendEmptyMessage(1);
            } else {
                // With scanCount above 15, for example the 16th named device that does not match,
                // the scan stops and message 7 asks the user to retry.
                if (scanCount > 15) {// 搜索不到蓝牙锁处理
                    onDeviceFound(device);
                    handler.sendEmptyMessage(7);
                }
            }
        }
    };

    /**
     * Returns at once. The stop and the disconnect happen on a new thread, so callers that need
     * them done first have to wait, as both callers do with a 500 ms sleep.
     */
    public void stopBleScan() {
        try {
            new Thread(new Runnable() {
                @Override
                // 停止扫描并断开蓝牙连接
                public void run() {
                    bluetoothAdapter.stopLeScan(scanCallback);
                    bleController.disconnect();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将未上传的开锁记录进行上传
     */
    private void syncUnsentRecords() {
        // Called once from onCreate. With no network, nothing is read and the rows stay for a
        // later upload.
        if (NetworkUtils.isNetworkAvailable(this)) {// 判断网络是否可用
            String memberId = PrefsUtils.getString(this, "memberid");
            String user_name = PrefsUtils.getString(this, "user_name");
            JSONArray mJSONArray = new JSONArray();
            boolean hasData = false;
            // parseInt throws NumberFormatException when the stored memberid is missing or not a
            // decimal number, and nothing in this method catches it.
            int userId = Integer.parseInt(memberId);
            // The newest rowid is taken before the query; syncCallback passes this value to
            // deleteRecords when the server answers code 1.
            sentRecordRowId = recordDb.lastRecordRowId();
            cursor = recordDb.query("select * from Record", null);
            // moveToFirst is false on an empty table, so only the log line runs, hasData stays
            // false, and no request is sent.
            if (cursor.moveToFirst())
                for (int i = 1; ; ++i) {
                    // i counts rows for this log line only.
                    Log.d("qs", "查询到了" + i + "条！！！");
                    String bleAddr = cursor.getString(cursor
                            .getColumnIndex("LockSetBTAdr"));
                    if (bleAddr == null) {
                        bleAddr = "";
                    }
                    int deviceType = cursor.getInt(cursor
                            .getColumnIndex("DeviceType"));
                    int recordType = cursor.getInt(cursor
                            .getColumnIndex("RecordType"));
                    int results = cursor.getInt(cursor.getColumnIndex("Results"));
                    int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
                    int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
                    String notes = cursor.getString(cursor
                            .getColumnIndex("Notes"));
                    if (notes == null) {
                        notes = "";
                    }
                    String time = cursor.getString(cursor.getColumnIndex("Time"));
                    if (time == null) {
                        time = "";
                    }

                    // Each row becomes one JSON object. A JSONException drops that row from the
                    // array, but hasData is still set below.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("lockSetBTAdr", bleAddr);
                        jsonObject.put("deviceType", deviceType);
                        jsonObject.put("recordType", recordType);
                        jsonObject.put("results", results);
                        jsonObject.put("taskId", taskId);
                        jsonObject.put("leftNum", leftNum);
                        jsonObject.put("time", time);
                        jsonObject.put("leftNum", leftNum);
                        jsonObject.put("notes", notes);
                        jsonObject.put("unLockUserId", userId);
                        jsonObject.put("unLockUserName", user_name);
                        mJSONArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hasData = true;
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            else {
                Log.d("qs", "No data in RecordTable!!!");
            }
            cursor.close();
            // The whole array travels as one string in the Info form field, alongside userid and
            // imei.
            if (hasData) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Info", mJSONArray.toString());
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = telephonyManager.getDeviceId();
                params.put("userid", PrefsUtils.getString(this, "memberid"));
                params.put("imei", imei);
                Log.d("qs", mJSONArray.toString());
                String url = ApiConfig.baseUrl
                        + "BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockDataByPhone.action";
                JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                        syncCallback, errorCallback, params);
                RequestManager.getInstance()
                        .addToQueue(jsonRequest, this);
            } else {
                handler.sendEmptyMessage(518);
            }
        } else {
            // Rows stay in the table; the alert asks the user to turn on the network and try
            // later.
            DialogUtils2.dismiss(this);
            showAlert("抱歉！网络连接问题，请打开网络稍后重试！");
        }

    }

    /**
     * Upload reply for syncUnsentRecords. Code 1 clears the uploaded rows, code 0 only closes the
     * loading dialog, and any other code shows an alert.
     */
    Listener<JSONObject> syncCallback = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.d("qs", response.toString());
            try {
                int code = response.getInt("code");
                if (code == 0) {
                    DialogUtils2.dismiss(LocationActivity.this);
                } else if (code == 1) {
                    // Deletes using the snapshot taken in syncUnsentRecords before its query; this
                    // branch does not call dismiss.
                    recordDb.deleteRecords(sentRecordRowId);
                    handler.sendEmptyMessageDelayed(518, 1000);
                } else {
                    DialogUtils2.dismiss(LocationActivity.this);
                    showAlert("上传服务器失败，请稍后再试!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Saves a leave event (recordType 4). Online, it uploads every stored row plus the new event
     * in one request; offline, it stores the event for a later upload.
     */
    private void saveUnlockRecord(int results, String notes) {
        if (NetworkUtils.isNetworkAvailable(this)) {// 判断网络是否可用
            String memberId = PrefsUtils.getString(this, "memberid");
            String user_name = PrefsUtils.getString(this, "user_name");
            JSONArray mJSONArray = new JSONArray();
            int userId = Integer.parseInt(memberId);
            // Snapshot before the query, so saveCallback's delete on code 1 uses the rowid as it
            // was when these rows were read. The new event is never inserted online.
            sentRecordRowId = recordDb.lastRecordRowId();
            cursor = recordDb.query("select * from Record", null);
            if (cursor.moveToFirst())
                for (int i = 1; ; ++i) {
                    Log.d("qs", "查询到了" + i + "条！！！");
                    String bleAddr = cursor.getString(cursor
                            .getColumnIndex("LockSetBTAdr"));
                    if (bleAddr == null) {
                        bleAddr = "";
                    }
                    int deviceType = cursor.getInt(cursor
                            .getColumnIndex("DeviceType"));
                    int recordType = cursor.getInt(cursor
                            .getColumnIndex("RecordType"));
                    int result = cursor.getInt(cursor.getColumnIndex("Results"));
                    int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
                    int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
                    String actionNotes = cursor.getString(cursor
                            .getColumnIndex("Notes"));
                    if (actionNotes == null) {
                        actionNotes = "";
                    }
                    String time = cursor.getString(cursor.getColumnIndex("Time"));
                    if (time == null) {
                        time = "";
                    }

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("lockSetBTAdr", bleAddr);
                        jsonObject.put("deviceType", deviceType);
                        jsonObject.put("recordType", recordType);
                        jsonObject.put("results", result);
                        jsonObject.put("taskId", taskId);
                        jsonObject.put("leftNum", leftNum);
                        jsonObject.put("time", time);
                        jsonObject.put("leftNum", leftNum);
                        jsonObject.put("notes", actionNotes);
                        jsonObject.put("unLockUserId", userId);
                        jsonObject.put("unLockUserName", user_name);
                        mJSONArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            else {
                Log.d("qs", "No data in RecordTable!!!");
            }

            cursor.close();
            // The new event goes last in the array and uses the marker's lockTaskId and leftNum,
            // not the lock-info reply's taskId and residueDegree.
            Map<String, String> params = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();
            try {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis()));// 获取当前时间
                jsonObject.put("lockSetBTAdr", lockAddress);
                jsonObject.put("deviceType", 1);
                jsonObject.put("recordType", 4);
                jsonObject.put("results", results);
                jsonObject.put("taskId", lockTaskId);
                jsonObject.put("leftNum", leftNum);
                jsonObject.put("notes", notes);
                jsonObject.put("time", time);
                jsonObject.put("unLockUserId", userId);
                jsonObject.put("unLockUserName", user_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a put above throws, the partly filled object is still appended and sent.
            mJSONArray.put(jsonObject);
            params.put("Info", mJSONArray.toString());
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            params.put("userid", PrefsUtils.getString(this, "memberid"));
            params.put("imei", imei);
            Log.d("qs", mJSONArray.toString());
            String url = ApiConfig.baseUrl
                    + "BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockDataByPhone.action";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                    saveCallback, errorCallback, params);
            RequestManager.getInstance()
                    .addToQueue(jsonRequest, this);
        } else {
            // 保存离开记录
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis()));// 获取当前时间
            // Offline: the event is inserted with the same fields it would have been sent with and
            // goes out in a later upload.
            Log.d("qs",
                    "Network is not available!So insert RecordInfo Table!");
            UnlockRecord record = new UnlockRecord();
            record.setLockSetBTAdr(lockAddress);
            record.setDeviceType(1);
            record.setRecordType(4);
            record.setResults(results);
            record.setTaskId(lockTaskId);
            record.setLeftNum(leftNum);
            record.setNotes(notes);
            record.setTime(time);
            recordDb.insertRecord(record);
            showAlert("当前无网络，离开信息已保存在数据库，将会在网络正常时上传。");
        }

    }

    /**
     * Upload reply for saveUnlockRecord and saveLockRecord. It always dismisses first, and code 1
     * clears the stored rows up to the snapshot.
     */
    Listener<JSONObject> saveCallback = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.d("qs", response.toString());
            DialogUtils2.dismiss(LocationActivity.this);
            try {
                int code = response.getInt("code");
                if (code == 0) {
                } else if (code == 1) {
                    recordDb.deleteRecords(sentRecordRowId);
                } else {
                    showAlert("上传服务器失败，请稍后再试!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Saves an unlock result (recordType 1) the same way saveUnlockRecord saves a leave event: all
     * stored rows plus this one when online, a local insert when offline.
     */
    private void saveLockRecord(int results, String notes) {
        if (NetworkUtils.isNetworkAvailable(this)) {// 判断网络是否可用
            String memberId = PrefsUtils.getString(this, "memberid");
            String user_name = PrefsUtils.getString(this, "user_name");
            JSONArray mJSONArray = new JSONArray();
            int userId = Integer.parseInt(memberId);
            // Same snapshot rule as saveUnlockRecord; the result row itself is only inserted on
            // the offline path.
            sentRecordRowId = recordDb.lastRecordRowId();
            cursor = recordDb.query("select * from Record", null);
            if (cursor.moveToFirst())
                for (int i = 1; ; ++i) {
                    Log.d("qs", "查询到了" + i + "条！！！");
                    String bleAddr = cursor.getString(cursor
                            .getColumnIndex("LockSetBTAdr"));
                    if (bleAddr == null) {
                        bleAddr = "";
                    }
                    int deviceType = cursor.getInt(cursor
                            .getColumnIndex("DeviceType"));
                    int recordType = cursor.getInt(cursor
                            .getColumnIndex("RecordType"));
                    int result = cursor.getInt(cursor.getColumnIndex("Results"));
                    int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
                    int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
                    String actionNotes = cursor.getString(cursor
                            .getColumnIndex("Notes"));
                    if (actionNotes == null) {
                        actionNotes = "";
                    }
                    String time = cursor.getString(cursor.getColumnIndex("Time"));
                    if (time == null) {
                        time = "";
                    }

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("lockSetBTAdr", bleAddr);
                        jsonObject.put("deviceType", deviceType);
                        jsonObject.put("recordType", recordType);
                        jsonObject.put("results", result);
                        jsonObject.put("taskId", taskId);
                        jsonObject.put("leftNum", leftNum);
                        jsonObject.put("time", time);
                        jsonObject.put("leftNum", leftNum);
                        jsonObject.put("notes", actionNotes);
                        jsonObject.put("unLockUserId", userId);
                        jsonObject.put("unLockUserName", user_name);
                        mJSONArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            else {
                Log.d("qs", "No data in RecordTable!!!");
            }
            cursor.close();
            Map<String, String> params = new HashMap<String, String>();
            // The result row uses the lock-info reply's taskId and the already lowered
            // residueDegree; for example, a count of 3 before a successful open is sent as leftNum
            // 2.
            JSONObject jsonObject = new JSONObject();
            try {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis()));
                jsonObject.put("lockSetBTAdr", lockAddress);
                jsonObject.put("deviceType", 1);
                jsonObject.put("recordType", 1);
                jsonObject.put("results", results);
                jsonObject.put("taskId", taskId);
                jsonObject.put("leftNum", residueDegree);
                jsonObject.put("notes", notes);
                jsonObject.put("time", time);
                jsonObject.put("unLockUserId", userId);
                jsonObject.put("unLockUserName", user_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mJSONArray.put(jsonObject);
            params.put("Info", mJSONArray.toString());
            Log.d("qsarry", mJSONArray.toString());
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            params.put("userid", PrefsUtils.getString(this, "memberid"));
            params.put("imei", imei);
            String url = ApiConfig.baseUrl
                    + "BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockDataByPhone.action";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                    saveCallback, errorCallback, params);
            RequestManager.getInstance()
                    .addToQueue(jsonRequest, this);
        } else {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis()));// 获取当前时间
            Log.d("qs",
                    "Network is not available!So insert RecordInfo Table!");
            // Offline: stores the result with the same fields for a later upload.
            UnlockRecord record = new UnlockRecord();
            record.setLockSetBTAdr(lockAddress);
            record.setDeviceType(1);
            record.setRecordType(1);
            record.setResults(results);
            record.setTaskId(taskId);
            record.setLeftNum(residueDegree);
            record.setNotes(notes);
            record.setTime(time);
            recordDb.insertRecord(record);
            showAlert("当前无网络，离开信息已保存在数据库，将会在网络正常时上传。");
        }

    }

    /**
     * Plain notice dialog; the positive button's listener is empty, and the dialog closes on its
     * own when pressed.
     */
    public void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("温馨提示").show();
    }

    /**
     * Without a device from the scan, this posts 3. Otherwise it connects on a worker thread, and
     * the outcome arrives in onConnect.
     */
    public void connectBle() {
        try {
            if (bluetoothDevice == null) {
                handler.sendEmptyMessage(3);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        bleController.connect(bluetoothDevice);
                    }
                }).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSdk() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The SDK is initialised on a worker thread, and the 2 s sleep after it delays
                    // only that thread.
                    bleController.init(getApplicationContext(), "SDK_KEY_PLACEHOLDER",
                            "SDK_UID_PLACEHOLDER", "12345678");
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Posted right after the thread starts, so connectBle is queued without waiting for init
        // or the sleep to finish; onSdkInit only logs.
        handler.sendEmptyMessage(2);
    }

    /**
     * Just delegates to requestNearbyLocks; the location listener calls this on each fix.
     */
    private void refreshNearbyLocks() {
        requestNearbyLocks();
    }

    @Override
    public void onReportReady() {
    }

    /**
     * This is the callback that finishes an open: success posts 5, failure posts 6 with the
     * serialized response as the error text. onOpenLockOne only serializes its response.
     */
    @Override
    public void onOpenLockTwo(BleResponse response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
        Log.d("hwl", "在线蓝牙开锁：" + result);
        // 发送handler消息，更改锁的图标状态
        if (response.isSuccess()) {
            handler.sendEmptyMessage(5);
        } else {
            Message message = new Message();
            message.what = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msginfo", "在线蓝牙开锁：" + result);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Ends a close. It shows success or failure, and disconnects on a worker thread; no record is
     * saved for a close.
     */
    @Override
    public void onCloseLockOne(BleResponse response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
        try {
            messageDialog = new KeySuccessDialog(LocationActivity.this,
                    dialogClickListener, response.isSuccess() ? "关锁成功 ！" : "关锁失败 ！");
            messageDialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    bleController.disconnect();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("qs", "断开连接：" + result);
    }

    @Override
    public void onReadLockCode(BleResponse response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
    }

    /**
     * Success waits one second on a worker thread, then posts 4 to open or close. Failure posts 6,
     * which saves a failed unlock record with the serialized response.
     */
    @Override
    public void onConnect(BleResponse response) {
        final Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
        Log.d("hwl", "连接蓝牙：" + result);
        // 发送handler消息，更改锁的图标状态
        if (response.isSuccess()) {
            try {
                // The sleep runs on the worker, not the main thread, so the UI stays responsive
                // during the one-second delay.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(4);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // 连接失败
            Message message = new Message();
            message.what = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msginfo", "连接蓝牙：" + result);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Only serializes the response; no step of this flow depends on this callback.
     */
    @Override
    public void onOpenLockOne(BleResponse response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
    }

    @Override
    public void onKeyInit(BleResponse<KeyInitResult> response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
    }

    @Override
    public void onReadKeyV2(BleResponse<KeyInfoResult> response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
    }

    @Override
    public void onInitLockCode(BleResponse<KeyNumberResult> response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
        // On success, it starts a worker that only sleeps one second and then ends; nothing is
        // posted afterwards.
        if (response.isSuccess()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCloseLockTwo(BleResponse response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
        try {

            messageDialog = new KeySuccessDialog(LocationActivity.this,
                    dialogClickListener, response.isSuccess() ? "关锁成功 ！" : "关锁失败 ！");
            messageDialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    bleController.disconnect();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("qs", "断开连接：" + result);
    }

    @Override
    public void onSetKeyTime(BleResponse response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
    }

    /**
     * Logs only. Disconnects are requested after every result and in onDestroy, and none of them
     * changes state here.
     */
    @Override
    public void onDisconnect(BleResponse response) {
        Log.d("hwl",
                "断开连接："
                        + new Gson().toJson(response));
    }

    @Override
    public void onReadKey(BleResponse<BleDataItem> response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
        if (response.isSuccess()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs only; the connect step was already posted by initSdk and does not wait for this.
     */
    @Override
    public void onSdkInit(BleResponse<SdkInitResult> response) {
        Log.d("hwl",
                "初始化SDK：" + new Gson().toJson(response));
    }

    @Override
    public void onOpenLockBatch(final BleResponse response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
    }

    @Override
    public void onReadLog(BleResponse<List<LogEntry>> response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
        if (response.isSuccess()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSetOffline(BleResponse response) {
        Gson jsonSerializer = new Gson();
        String result = jsonSerializer.toJson(response);
    }

    /**
     * Writes the lowered residueDegree for taskId into the local store; called from message 5
     * before saveLockRecord.
     */
    public void updateLockRecord() {
        recordDb.updateResidueByTask(taskId, residueDegree);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Setup order: record store, location client and listener, map and marker-tap handling, start
     * locating, BLE controller and adapter, then upload stored rows, then views and location
     * options.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_activity);
        // Must exist before syncUnsentRecords below and before any scan or record callback, since
        // all of them write or read it.
        recordDb = new BleDatabase(this);
        // 定位初始化
        locationClient = new LocationClient(getApplicationContext());
        // 注册定位监听
        locationClient.registerLocationListener(locationListener);
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // 设置普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Starts the map at zoom level 15.
        MapStatus mMapStatus = new MapStatus.Builder().zoom(15).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        // A marker tap copies the lock's fields into the activity, then shows the detail dialog
        // once the reverse-geocode result arrives.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //获取marker中的经纬度、title等信息
                LockInfo info = (LockInfo) marker.getExtraInfo().get("marker");
                // These fields stay until the next tap; lockInfoCallback later overwrites
                // lockAddress and adds lockPassword, lockIp, taskId and residueDegree.
                lockId = info.getLockId();
                lockName = info.getLockName();
                lockSuName = info.getSuName();
                lockLatitude = info.getLatitude();
                lockLongitude = info.getLongitude();
                lockSerial = info.getBluetoothIp();
                lockAddress = info.getBluetoothAdr();
                lockKey = info.getBluetoothPwd();
                leftNum = info.getResidueDegree();
                lockTaskId = info.getTaskId();
                lockIdText = lockId + "";
                Log.d("qsstr", lockIdText);
                // 获取逆地理编码信息
                final GeoCoder mSearch = GeoCoder.newInstance();
                // A new GeoCoder for each tap; it is destroyed after its first reverse-geocode
                // result.
                ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
                reverseCode.location(marker.getPosition());
                mSearch.reverseGeoCode(reverseCode);
                mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult arg0) {
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        // A null result or address becomes an empty string, so the dialog still
                        // opens.
                        address = (result == null || result.getAddress() == null) ? "" : result.getAddress();
                        Log.d("qs", address);
                        lockInfoDialog = new OpenLockDetailDialog(LocationActivity.this, dialogClickListener, lockName, lockSuName, address);
                        lockInfoDialog.show();
                        mSearch.destroy();

                    }
                });

                // Returning true consumes the tap, so the map does not apply its own marker
                // handling.
                return true;
            }
        });
        // Starts locating; the fix arrives in BaiduLocationReceiver, which requests the nearby
        // locks.
        locationClient.start();
        // The controller takes this activity as its callback, so replies come back to the on*
        // methods above.
        bleController = new LockBleClient(this);
        bleController.setListener(bleLogListener);
        bluetoothManager = (BluetoothManager) getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 检查设备上是否支持蓝牙
        if (bluetoothAdapter == null) {
            // No adapter means no Bluetooth. finish() does not leave onCreate, so
            // syncUnsentRecords and initViews below still run.
            Toast.makeText(LocationActivity.this, "本地蓝牙不可用",
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {// 打开蓝牙功能
            if (!bluetoothAdapter.isEnabled()) {
                // enable() starts turning Bluetooth on and returns without waiting for it to be
                // ready.
                bluetoothAdapter.enable();
            }
        }
        // Uploads stored rows at startup; offline, it shows the network alert instead.
        syncUnsentRecords();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        baiduMap.setMyLocationEnabled(false);
        // Location updates stop before the map is destroyed, so the listener cannot write into a
        // destroyed map.
        locationClient.unregisterLocationListener(locationListener);
        locationClient.stop();
        // The adapter is null when onCreate finished early, so the scan is stopped only when one
        // exists.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        mapView.onDestroy();
        // Recycled after the map view is destroyed, since every marker uses this icon.
        lockMarkerIcon.recycle();
        try {
            // Disconnects on a worker thread, the same way as after each lock result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bleController.disconnect();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes any loading dialog still showing for this activity before the base class finishes
        // teardown.
        DialogUtils2.dismiss(LocationActivity.this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed and does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The unlock image opens the scanner, passing type 0 in the Intent.
            case R.id.imgUnlock:
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * 定位SDK监听函数
     */
    private class BaiduLocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d("gzz", "LocationActivity onReceiveLocation is run!!!");
            // Stores the fix before the request below reads latitude and longitude.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Asks for nearby locks on each fix; with a scan span of 0 only one fix is requested.
            refreshNearbyLocks();
            // 此处设置开发者获取到的方向信息，顺时针0-360
            locationData = new MyLocationData.Builder()
                    .accuracy(0)
                    .direction(360)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            // Shows the phone's position on the map with accuracy 0 and direction 360.
            baiduMap.setMyLocationEnabled(true);
            baiduMap.setMyLocationData(locationData);
            // 设定图标
            myLocationIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.mypation);
            // FOLLOWING keeps the map centred on the phone's position, drawn with the mypation
            // icon.
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.FOLLOWING, true,
                    myLocationIcon);
            baiduMap.setMyLocationConfigeration(config);
        }
    }

}
