/*
 * Drives one task's lock screen. It loads the task's locks from the server or, offline, from the
 * local LockInfo table, sorts them by distance from the device position, and takes the user
 * through opening or closing a chosen lock over Bluetooth LE or through a server request. Most
 * steps are messages to the handler, which runs on the thread that built the activity: a list
 * action posts an index, the handler scans for the lock's address, the scan callback posts SDK
 * init, init posts connect, onConnect posts the open or close command, and onOpenLockTwo posts
 * success or failure. Fields such as lockMac, lockSerial, leftNum, selectedIndex and operationType
 * carry the chosen lock from one step to the next, so each step reads what the previous one
 * stored. Each outcome becomes an unlock record that is either sent at once along with every row
 * of the local Record table or, without network, stored there for a later upload.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.adapter.BluetoothLockAdapter;
import app.activity.BaseActivity;
import app.codec.BleLogListener;
import app.codec.LockBleClient;
import app.codec.BleCallback;
import app.lock.BleDatabase;
import app.dialog.MessageDialog;
import app.model.LockInfo;
import app.model.UnlockRecord;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.api.JsonObjectRequest;
import app.api.RequestManager;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.KeyListDialog;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.KeySuccessDialog;
import com.zalritor.ui.utils.LockDialog;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.LoginAgainDialog;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * Acts as its own BLE result callback (BleCallback), pull-to-refresh listener and click listener
 * for the back bar; the dialogs use the separate dialogClickListener instead.
 */
@SuppressLint({"HandlerLeak", "ResourceAsColor"})
public class BluetoothViewItemTask extends BaseActivity implements View.OnClickListener,
        BleCallback, SwipeRefreshLayout.OnRefreshListener {

    // Values of msg.what that the handler below switches on. Codes 1 to 8 are steps of the
    // Bluetooth sequence posted from this class; the larger ones carry an index or a key address
    // in the message's Bundle.
    private static final int MESSAGE_SDKINIT = 1;
    private static final int MESSAGE_LOCKCONNECT = 2;
    private static final int MESSAGE_LOCKINIT = 3;
    private static final int MESSAGE_LOCKOPEN = 4;
    private static final int MESSAGE_LOCKOPENSUCCESS = 5;
    private static final int MESSAGE_LOCKOPENFAILED = 6;
    private static final int MESSAGE_LOCKTEMP = 7;
    private static final int MESSAGE_LOCKLISTSHOW = 8;
    private static final int MESSAGE_GETDATA = 518;
    private static final int MESSAGE_LOCATION = 33335555;
    private static final int MESSAGE_LOCKCLOSE = 66665555;
    private static final int MESSAGE_KEYSELECTED = 88889999;
    private static final int MESSAGE_SETOPEN = 99990000;
    private static final int MESSAGE_BLUETOOTHOPEN = 99998888;

    // Metres. It is set once in the constructor and read only by calculateDistance.
    private final double earthRadius;// 地球半径
    private RelativeLayout backLayout;

    // Shared by the Record and LockInfo queries; each method that opens it also closes it before
    // returning.
    private Cursor cursor = null;
    // Locks shown in the list, kept sorted nearest first. Indices in handler messages and
    // selectedIndex are positions in this list, so a re-sort in LocationReceiver or a reload
    // changes which lock a given index names.
    private List<LockInfo> lockList;
    private LockBleClient bluetoothHelper;
    private ListView lockListView;
    // Progress dialog of the current step. Each step replaces it with a new one, so a dismiss()
    // call reaches only the most recent dialog.
    private MessageDialog loadingDialog;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothDevice selectedDevice;
    private BluetoothLockAdapter lockAdapter;
    // Dialog listing the keys found by the key scan; created in MESSAGE_LOCKLISTSHOW and dismissed
    // by its own retry and cancel buttons or by MESSAGE_KEYSELECTED.
    private KeyListDialog lockListDialog;
    // Named advertisements seen by lockScanCallback; once it passes 15 without the wanted address
    // the scan ends. Only MESSAGE_LOCKTEMP resets it, so after a match the next scan starts
    // counting from the value already reached.
    private int lockScanCount = 0;
    // Named advertisements seen by keyScanCallback; MESSAGE_LOCKLISTSHOW sets it back to 0.
    private int keyScanCount = 0;
    // Keys found by the key scan, each device once. keyDeviceMaps gets one name/mac map per added
    // device, in the same order, for the key list dialog.
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private List<Map<String, Object>> keyDeviceMaps = new ArrayList<Map<String, Object>>();
    // Serial and password of the chosen lock, trimmed copies of its LockInfo fields, sent to the
    // lock by MESSAGE_LOCKOPEN.
    private String lockSerial;
    private String lockPassword;
    // Result dialog for open, close and failure outcomes; its resubmit and sudialog_retry buttons
    // only dismiss it.
    private KeySuccessDialog messageDialog;
    private SwipeRefreshLayout refreshLayout;
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new LocationReceiver();
    // Both stay 0.0 until LocationReceiver gets a fix. Distances computed before then are measured
    // from latitude 0, longitude 0; they are worked out again when the fix arrives.
    private double longitude;// 经度
    private double latitude;// 纬度
    // Address of the chosen lock. lockScanCallback compares each advertisement against it, and
    // every unlock record built here stores it.
    private String lockMac = null;
    // Task from the intent extra Blue_Id; it selects the locks to load and is written into every
    // record built from the current fields.
    private int taskId;
    private int lockId;
    // Set by MESSAGE_BLUETOOTHOPEN, MESSAGE_LOCKCLOSE and MESSAGE_SETOPEN before updateLeftNumber
    // reads it.
    private int selectedIndex = -1;// 数组中不存在的下标
    // 1 opens and any other value closes. MESSAGE_BLUETOOTHOPEN sets 1, MESSAGE_LOCKCLOSE sets 0,
    // and MESSAGE_LOCKOPEN reads it to choose the command.
    private int operationType = 1;
    // Remaining opens for the chosen lock. Zero refuses an open before any scan or request; a
    // success lowers it only while it is above zero, and updateLeftNumber then writes it to the
    // list and the database.
    private int leftNum;
    // Created in onCreate before anything queries it; loadLocks creates it again if it is null.
    private BleDatabase lockDatabase = null;
    // rowid of the newest Record row when the last upload read the table.
    private long sentRecordRowId;
    // Shown when the startup upload gets reply code 0.
    private LoginAgainDialog loginAgainDialog;

    // Query parameters for the server-side open in MESSAGE_SETOPEN, copied from the chosen
    // LockInfo just before the request.
    private int lscCode;
    private int suCode;
    private int soCode;
    private int sensorCode;
    private int sensorValue;

    // Shown when the lock scan gives up; its retry button restarts the scan and its cancel button
    // closes it.
    private LockDialog errorDialog;

    // Sets the only value earthRadius ever holds; 6378137 m is the WGS-84 equatorial radius.
    public BluetoothViewItemTask() {
        super();
        this.earthRadius = 6378137;
    }


    // Maps each SDK log type to a prefix before handing the text to logMessage; any other type is
    // dropped. initViews attaches it to bluetoothHelper.
    BleLogListener sdkLogListener = new BleLogListener() {

        @Override
        public void onLog(BleLogListener.LogType logType, String message) {
            switch (logType) {
                case SEND_DATA:
                    logMessage(":发送数据：" + message);
                    break;
                case RECEIVE_DATA:
                    logMessage(":接收数据：" + message);
                    break;
                case SEND_PACKAGE:
                    logMessage(":发送包：" + message);
                    break;
                case RECEIVED_PACKAGE:
                    logMessage(":接收包：" + message);
                    break;
                default:
                    break;
            }
        }
    };
    // Collects named key advertisements. A first sighting adds the device to both lists; a repeat
    // sighting, once more than 15 named advertisements have arrived, stops the scan and shows the
    // list. Example: with three keys in range the list holds all three after their first
    // sightings, and the 16th named callback, if it repeats a known device, opens the dialog.
    private BluetoothAdapter.LeScanCallback keyScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            if (device != null && device.getName() != null) {
                keyScanCount++;
                if (device.getName() != null) {
                    // contains() relies on BluetoothDevice.equals, which compares hardware
                    // addresses, so one key is listed once however often it advertises.
                    if (!foundDevices.contains(device)) {// 未在列表
                        foundDevices.add(device);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("name", device.getName());
                        map.put("mac", device.getAddress());
                        keyDeviceMaps.add(map);

                    } else {
                        Log.d("==", device.getName() + "已经在列表中！");
                        // More than 15 means the 16th named callback at the earliest; a repeat
                        // before that only logs.
                        if (keyScanCount > 15) {// 已经在列表中
                            onKeyFound(device);
                            loadingDialog.dismiss();
                            handler.sendEmptyMessage(MESSAGE_LOCKLISTSHOW);
                            Log.d("qs", "获取全部蓝牙钥匙信息");
                        }
                    }
                }
            }

            Log.d("qs", "onLeScan exit");
        }
    };
    // Looks for the chosen lock's address. A match stores a local record (recordType 3, results
    // 1), keeps the device and stops the scan, then posts MESSAGE_SDKINIT to start init, connect
    // and open. Once the count passes 15 without a match, the scan stops with the last device seen
    // kept in selectedDevice and MESSAGE_LOCKTEMP is posted.
    private BluetoothAdapter.LeScanCallback lockScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            Log.d("qs", "onLeScan called");
            if (device != null && device.getName() != null) {
                lockScanCount++;
                String deviceMac = device.getAddress();
                Log.d("qs", lockMac);
                // Exact, case-sensitive comparison. getAddress returns upper-case hex pairs
                // separated by colons, so lockMac must be stored in that form for a match.
                if (deviceMac.equals(lockMac)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    String time = dateFormat.format(new Date(System
                            .currentTimeMillis()));

                    // This row is only stored here; it reaches the server with the next upload,
                    // since every upload sends all rows of the Record table.
                    UnlockRecord unlockRecord = new UnlockRecord();
                    unlockRecord.setLockSetBTAdr(lockMac);
                    unlockRecord.setDeviceType(1);
                    unlockRecord.setRecordType(3);
                    unlockRecord.setResults(1);
                    unlockRecord.setTaskId(taskId);
                    unlockRecord.setLeftNum(0);
                    unlockRecord.setNotes("");
                    unlockRecord.setTime(time);

                    lockDatabase.insertRecord(unlockRecord);
                    onLockFound(device);
                    loadingDialog.dismiss();
                    handler.sendEmptyMessage(MESSAGE_SDKINIT);
                } else {
                    // Matches also raise the count, but a match ends the scan at once, so in
                    // practice this threshold is reached by other devices.
                    if (lockScanCount > 15) {
                        onLockFound(device);
                        loadingDialog.dismiss();
                        handler.sendEmptyMessage(MESSAGE_LOCKTEMP);
                    }
                }
            }
        }
    };
    // Runs every step on the thread that created the activity, which lets scan, SDK and dialog
    // callbacks hand work to the UI by posting a what code. Some cases hold this thread:
    // MESSAGE_BLUETOOTHOPEN and MESSAGE_LOCKCLOSE sleep for 1 s, and the open command in
    // MESSAGE_LOCKOPEN is called here directly.
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by uploadPendingRecords when the Record table is empty and by
                // recordCallback 1 s after its reply.
                case MESSAGE_GETDATA:
                    Log.d("hwl", "MESSAGE_GETDATA got");
                    loadLocks();

                    break;

                // Posted by lockScanCallback after a match; initSdk in turn posts
                // MESSAGE_LOCKCONNECT.
                case MESSAGE_SDKINIT:
                    loadingDialog = new MessageDialog(BluetoothViewItemTask.this,
                            "正在初始化SDK...", dialogClickListener);
                    loadingDialog.show();
                    initSdk();
                    break;

                // connectLock either starts the connection or, when no device was kept, posts
                // MESSAGE_LOCKINIT.
                case MESSAGE_LOCKCONNECT:
                    loadingDialog = new MessageDialog(BluetoothViewItemTask.this,
                            "正在连接蓝牙锁...", dialogClickListener);
                    loadingDialog.show();
                    connectLock();
                    break;

                // Reached when connectLock had no device to connect to; the failure is shown but
                // no record is submitted.
                case MESSAGE_LOCKINIT:
                    try {
                        loadingDialog.dismiss();
                        messageDialog = new KeySuccessDialog(
                                BluetoothViewItemTask.this,
                                dialogClickListener, "连接蓝牙锁：初始化失败，没有找到蓝牙锁！ ");
                        messageDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Posted from onConnect 1 s after a successful connection. operationType chooses
                // open or close; both send the lock's serial and password, except in legacyMode,
                // where fixed values are sent in their place.
                case MESSAGE_LOCKOPEN:
                    if (operationType == 1) {// 开锁
                        loadingDialog = new MessageDialog(
                                BluetoothViewItemTask.this, "正在开锁...",
                                dialogClickListener);
                        loadingDialog.show();
                        try {
                            // A missing serial skips the Bluetooth command and reports failure
                            // with a note, so the outcome still reaches submitUnlockRecord.
                            if (lockSerial != null) {
                                if (bluetoothHelper.legacyMode) {
                                    bluetoothHelper.openLockOne(
                                            "00000001",
                                            lockPassword,
                                            "0764",
                                            new Date(), new Date());
                                } else {
                                    bluetoothHelper.openLockOne(
                                            lockSerial,
                                            lockPassword,
                                            "0764",
                                            new Date(), new Date());
                                }
                            } else {
                                Message message = new Message();
                                message.what = MESSAGE_LOCKOPENFAILED;
                                Bundle bundle = new Bundle();
                                bundle.putString("msginfo", "锁具编号为空");
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {// 关锁
                        // The close command runs on a worker thread, unlike the open above. The
                        // close replies handled in this class, onCloseLockOne and onCloseLockTwo,
                        // show a result but store or send no record.
                        try {
                            loadingDialog = new MessageDialog(
                                    BluetoothViewItemTask.this, "正在关锁...",
                                    dialogClickListener);
                            loadingDialog.show();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bluetoothHelper.legacyMode) {
                                        bluetoothHelper
                                                .closeLock(
                                                        "00000001",
                                                        "1111222233334444",
                                                        "0764",
                                                        new Date(), new Date());
                                    } else {
                                        bluetoothHelper.closeLock(lockSerial,
                                                lockPassword,
                                                "0764",
                                                new Date(), new Date());
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                // The scan gave up: shows the LockDialog with retry and cancel and resets the
                // counter, so a retry again needs more than 15 other named advertisements before
                // giving up.
                case MESSAGE_LOCKTEMP:
                    try {
                        loadingDialog.dismiss();
                        errorDialog = new LockDialog(BluetoothViewItemTask.this, dialogClickListener);
                        errorDialog.show();
                        lockScanCount = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Runs after onOpenLockTwo reports success: shows the result, disconnects on a
                // worker thread, spends one use and submits a record with results 1. Example:
                // leftNum 3 becomes 2 in the list and in the database; a leftNum of 0 or below is
                // left as it is.
                case MESSAGE_LOCKOPENSUCCESS:
                    try {

                        loadingDialog.dismiss();
                        messageDialog = new KeySuccessDialog(
                                BluetoothViewItemTask.this,
                                dialogClickListener, "开锁成功 ！");
                        messageDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                bluetoothHelper.disconnect();
                            }
                        }).start();
                        if (leftNum > 0) {
                            leftNum--;
                            Log.d("qs", leftNum + "");
                            updateLeftNumber();
                        }

                        Log.d("qs", leftNum + "进来啦");
                        submitUnlockRecord(1, "");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Shared by every failure path: missing serial, failed connect and failed open.
                // The note in msginfo is shown and then stored as the record's notes with results
                // 2; leftNum is not changed.
                case MESSAGE_LOCKOPENFAILED:
                    try {
                        Bundle mybundle = msg.getData();
                        String info = mybundle.getString("msginfo");
                        loadingDialog.dismiss();
                        messageDialog = new KeySuccessDialog(
                                BluetoothViewItemTask.this,
                                dialogClickListener, "开锁失败 ！" + info);
                        messageDialog.show();
                        Log.d("qs", leftNum + "进来啦");
                        submitUnlockRecord(2, info);
                    } catch (Exception e) {

                    }
                    break;

                // Posted by keyScanCallback; hands keyDeviceMaps and the handler to the key list
                // dialog.
                case MESSAGE_LOCKLISTSHOW:
                    try {
                        loadingDialog.dismiss();
                        lockListDialog = new KeyListDialog(
                                BluetoothViewItemTask.this, dialogClickListener,
                                keyDeviceMaps, handler);
                        lockListDialog.show();
                        keyScanCount = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Open request for the lock at index selIndex. It copies the lock's fields into
                // the shared fields, refuses when no uses remain, stores a local record with
                // results 3, stops any earlier scan and connection, and starts a new lock scan.
                // Example: residueDegree 0 shows the refusal and leaves before any scan; 2 goes on
                // to scan.
                case MESSAGE_BLUETOOTHOPEN:
                    int openIndex = msg.getData().getInt("selIndex");
                    selectedIndex = openIndex;
                    LockInfo openLockInfo = lockList.get(openIndex);
                    // Each of these three fields must be non-null, since trim() is called on it;
                    // trimming keeps stray whitespace out of the address comparison in
                    // lockScanCallback and out of the lock command.
                    lockMac = openLockInfo.getBlueToothAdr().trim();
                    lockSerial = openLockInfo.getLockNumber().trim();
                    lockPassword = openLockInfo.getBlueToothPwd().trim();
                    leftNum = openLockInfo.getResidueDegree();
                    lockId = openLockInfo.getLockId();//锁id
                    operationType = 1;
                    if (leftNum == 0) {
                        messageDialog = new KeySuccessDialog(
                                BluetoothViewItemTask.this,
                                dialogClickListener, "当前次数用完，无法开锁！ ");
                        messageDialog.show();
                        break;
                    }
                    try {
                        loadingDialog = new MessageDialog(
                                BluetoothViewItemTask.this, "正在搜索蓝牙锁...",
                                dialogClickListener);
                        loadingDialog.show();

                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String time = dateFormat.format(new Date(System
                                .currentTimeMillis()));

                        // Records the attempt before the scan; a match later adds a second row
                        // with results 1. Both rows wait in the Record table for the next upload.
                        UnlockRecord unlockRecord = new UnlockRecord();
                        unlockRecord.setLockSetBTAdr(lockMac);
                        unlockRecord.setDeviceType(1);
                        unlockRecord.setRecordType(3);
                        unlockRecord.setResults(3);
                        unlockRecord.setTaskId(taskId);
                        unlockRecord.setLeftNum(0);
                        unlockRecord.setNotes("");
                        unlockRecord.setTime(time);

                        lockDatabase.insertRecord(unlockRecord);

                        // The stop runs on a worker thread and returns at once; the 1 s sleep on
                        // this thread gives it time to finish before the new scan starts, and the
                        // UI does not respond meanwhile.
                        stopLockScanAndClose();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The scan runs until lockScanCallback stops it by a match or after its
                        // count passes 15; nothing here ends it on a timer.
                        bluetoothAdapter
                                .startLeScan(lockScanCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Close request for the lock at index myselIndex, a different bundle key from the
                // open request's selIndex. It sends or stores a close record through
                // syncUnlockRecord, using the fields just set, then scans like the open path with
                // operationType 0.
                case MESSAGE_LOCKCLOSE:

                    int closeIndex = msg.getData().getInt("myselIndex");
                    selectedIndex = closeIndex;
                    LockInfo lockinfo = lockList.get(closeIndex);
                    lockMac = lockinfo.getBlueToothAdr().trim();
                    lockSerial = lockinfo.getLockNumber().trim();
                    lockPassword = lockinfo.getBlueToothPwd().trim();
                    leftNum = lockinfo.getResidueDegree();
                    lockId = lockinfo.getLockId();//锁id
                    // Runs before the scan, so the close record exists even if the lock is never
                    // found; the leftNum check of the open path does not apply to closing.
                    syncUnlockRecord(1, "");
                    operationType = 0;
                    try {
                        loadingDialog = new MessageDialog(
                                BluetoothViewItemTask.this, "正在搜索蓝牙锁...",
                                dialogClickListener);
                        loadingDialog.show();

                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String time = dateFormat.format(new Date(System
                                .currentTimeMillis()));

                        UnlockRecord unlockRecord = new UnlockRecord();
                        unlockRecord.setLockSetBTAdr(lockMac);
                        unlockRecord.setDeviceType(1);
                        unlockRecord.setRecordType(3);
                        unlockRecord.setResults(3);
                        unlockRecord.setTaskId(taskId);
                        unlockRecord.setLeftNum(0);
                        unlockRecord.setNotes("");
                        unlockRecord.setTime(time);


                        lockDatabase.insertRecord(unlockRecord);


                        stopLockScanAndClose();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        bluetoothAdapter
                                .startLeScan(lockScanCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Dismisses the key list and shows a loading dialog; the chosen address in key_Mac
                // is only logged here.
                case MESSAGE_KEYSELECTED:
                    lockListDialog.dismiss();
                    Log.d("qs", msg.getData().getString("key_Mac"));
                    try {
                        DialogUtils2.showLoading(BluetoothViewItemTask.this, "正在查看权限，请耐心等待");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Asks the server to switch the lock instead of using Bluetooth. The lock's codes,
                // lockId and task, plus the user's memberid and the device IMEI, go into the query
                // string; leftNum 0 refuses before any request is made.
                case MESSAGE_SETOPEN:
                    selectedIndex = msg.getData().getInt("selIndex");

                    lscCode = lockList.get(selectedIndex).getLscCode();
                    suCode = lockList.get(selectedIndex).getSuCode();
                    soCode = lockList.get(selectedIndex).getSoCode();
                    sensorCode = lockList.get(selectedIndex).getSensorCode();
                    sensorValue = lockList.get(selectedIndex).getSensorValue();
                    lockId = lockList.get(selectedIndex).getLockId();
                    // The lock's own task from its list entry is sent as taskid, while
                    // updateLeftNumber still uses the screen's taskId field.
                    int task_Id = lockList.get(selectedIndex).getTaskId();
                    leftNum = lockList.get(selectedIndex).getResidueDegree();
                    if (leftNum == 0) {
                        messageDialog = new KeySuccessDialog(
                                BluetoothViewItemTask.this,
                                dialogClickListener, "当前次数用完，无法开锁！ ");
                        messageDialog.show();

                    } else {
                        // getDeviceId can return null, and string concatenation then sends the
                        // text null as the imei value.
                        TelephonyManager tm = (TelephonyManager) getWindow().getContext().getSystemService(TELEPHONY_SERVICE);
                        String imei = tm.getDeviceId();
                        String url = ApiConfig.mirrorBaseUrl + "BlueToothEntranceGuard/app/appSwitch_switchControlByApp.action?lscCode=";
                        try {
                            ApiClient.sendRequest(url + lscCode + "&suCode=" + suCode + "&soCode=" + soCode + "&sensorCode=" + sensorCode + "&value=" + sensorValue
                                    + "&lockId=" + lockId + "&imei=" + imei + "&userid=" + PrefsUtils.getString(BluetoothViewItemTask.this, "memberid") + "&taskid=" + task_Id, null, new HttpCallback() {

                                @Override
                                public void onStart() {
                                    DialogUtils2.showLoading(BluetoothViewItemTask.this, "正在开锁...");
                                    super.onStart();
                                }

                                @Override
                                public void onSuccess(String t) {
                                    if (t == null || t.length() == 0) {
                                        return;
                                    } else {
                                        System.out.println("数据请求成功" + t);
                                    }
                                    try {
                                        DialogUtils2.dismiss(BluetoothViewItemTask.this);
                                        JSONObject jSONObject = new JSONObject(t);
                                        DialogUtils2.dismiss(BluetoothViewItemTask.this);
                                        // getString also accepts a numeric code and returns its
                                        // decimal text, so both "1" and 1 from the server match
                                        // the checks below.
                                        String code = jSONObject.getString("code");
                                        if (code.equals("0")) {
                                            DialogUtils2.showMessage(BluetoothViewItemTask.this, "抱歉，设置失败！", DialogUtils2.DialogStyle.GradientCancel);
                                        }
                                        if (code.equals("1")) {
                                            DialogUtils2.showSuccess(BluetoothViewItemTask.this, "操作指令发送成功！");
                                            if (leftNum > 0) {
                                                leftNum--;
                                                Log.d("qs", leftNum + "");
                                                updateLeftNumber();

                                            }
                                        }
                                        if (code.equals("2")) {
                                            DialogUtils2.showMessage(BluetoothViewItemTask.this, "抱歉，没有权限，请重新申请权限！", DialogUtils2.DialogStyle.GradientCancel);
                                        }
                                        if (code.equals("3")) {
                                            DialogUtils2.showMessage(BluetoothViewItemTask.this, "抱歉，不支持FSU开锁！", DialogUtils2.DialogStyle.GradientCancel);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    DialogUtils2.dismiss(BluetoothViewItemTask.this);
                                    Toast.makeText(BluetoothViewItemTask.this, "服务器/网络请求异常,请稍后再试!",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // A stored coordinate of exactly 0 on either axis counts as no position, and only
                // a toast is shown.
                case MESSAGE_LOCATION:
                    int seleIndex = msg.getData().getInt("myselIndex");
                    LockInfo lockinfo2 = lockList.get(seleIndex);
                    double lockid_Longitude = lockinfo2.getLongitude();
                    double lockid_Latitude = lockinfo2.getLatitude();
                    lockinfo2.getLockPca();
                    lockinfo2.getLockName();
                    lockinfo2.getBlueToothAdr();
                    if (lockid_Longitude == 0 || lockid_Latitude == 0) {
                        Toast.makeText(BluetoothViewItemTask.this, "位置信息错误，无法导航！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // One listener shared by every dialog created here; it dispatches on the clicked view's id, so
    // a view with one of these ids in any of those dialogs triggers the action listed for it.
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Retry after the lock scan gave up: restarts the lock scan for the same lockMac,
                // stopping the old scan and connection first on a worker thread.
                case R.id.tv_dialog_retry:
                    errorDialog.dismiss();
                    try {
                        loadingDialog = new MessageDialog(
                                BluetoothViewItemTask.this, "正在搜索蓝牙锁...",
                                dialogClickListener);
                        loadingDialog.show();
                        stopLockScanAndClose();
                        startScanAfterPause(lockScanCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_dialog_cancel:
                    errorDialog.dismiss();
                    break;
                // Cancel on a loading dialog: dismisses it and drops any Bluetooth connection on a
                // worker thread. A lock scan still running is not stopped by this branch.
                case R.id.mytv_dialog_cancel:
                    loadingDialog.dismiss();
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                bluetoothHelper.disconnect();
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Retry on the key list: stops the key scan and starts it again after
                // startScanAfterPause's wait, with the DialogUtils2 loading dialog shown
                // meanwhile.
                case R.id.dialog_retry:
                    lockListDialog.dismiss();
                    try {
                        DialogUtils2.showLoading(BluetoothViewItemTask.this,"正在搜索蓝牙钥匙，请耐心等待");
                        stopKeyScanAndClose();
                        startScanAfterPause(keyScanCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.dialog_cancel:
                    lockListDialog.dismiss();
                    break;

                // Both buttons only close the result dialog; leftNum is logged but not changed.
                case R.id.resubmit:
                    messageDialog.dismiss();
                    break;
                case R.id.sudialog_retry:
                    messageDialog.dismiss();
                    Log.d("qs", leftNum + "");

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The database is created before initViews, whose loadData may read it offline, and
        // uploadPendingRecords runs after initViews, so the loading dialog it may dismiss is
        // already shown and lockList exists for the reload it triggers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoothitemview_task_activity);
        lockDatabase = new BleDatabase(this);

        initViews();
        uploadPendingRecords();

    }

    // Uploads every stored Record row plus one close record (recordType 4) built from the current
    // fields, all in one "Info" JSON array. The new record is never stored when online; on code 1
    // unlockRecordCallback deletes the stored rows that were sent. Offline, only the new record is
    // stored, and the user is told it will be uploaded later.
    private void syncUnlockRecord(int results, String notes) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String memberId = PrefsUtils.getString(this, "memberid");
            String user_name = PrefsUtils.getString(this, "user_name");
            JSONArray array = new JSONArray();
            // Parsed before the query, so a non-numeric memberid throws before the cursor opens.
            int userId = Integer.parseInt(memberId);
            // Each upload overwrites this shared value, so whichever callback answers next uses
            // the bound from the most recent upload.
            sentRecordRowId = lockDatabase.lastRecordRowId();
            cursor = lockDatabase.query("select * from Record", null);
            // Each stored row becomes one JSON object; with an empty table the array holds only
            // the new record.
            if (cursor.moveToFirst()) {
                int i = 1;
                do {
                    Log.d("qs", "查询到了" + i++ + "条！！！");
                    String lockAdr = cursor.getString(cursor.getColumnIndex("LockSetBTAdr"));
                    if (lockAdr == null) {
                        lockAdr = "";
                    }
                    int deviceType = cursor.getInt(cursor.getColumnIndex("DeviceType"));
                    int recordType = cursor.getInt(cursor.getColumnIndex("RecordType"));

                    int recordResults = cursor.getInt(cursor.getColumnIndex("Results"));
                    // These locals hide the fields taskId and leftNum only inside the loop; the
                    // record built after the loop reads the fields again.
                    int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
                    int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
                    String recordNotes = cursor.getString(cursor.getColumnIndex("Notes"));
                    if (recordNotes == null) {
                        recordNotes = "";
                    }
                    String time = cursor.getString(cursor.getColumnIndex("Time"));
                    if (time == null) {
                        time = "";
                    }
                    // A JSONException drops only that row from the array; the loop goes on with
                    // the next row.
                    try {
                        JSONObject recordInfo = new JSONObject();
                        recordInfo.put("lockSetBTAdr", lockAdr);
                        recordInfo.put("deviceType", deviceType);
                        recordInfo.put("recordType", recordType);
                        recordInfo.put("results", recordResults);
                        recordInfo.put("taskId", taskId);
                        recordInfo.put("leftNum", leftNum);
                        recordInfo.put("time", time);
                        recordInfo.put("leftNum", leftNum);
                        recordInfo.put("notes", recordNotes);
                        recordInfo.put("unLockUserId", userId);
                        recordInfo.put("unLockUserName", user_name);
                        array.put(recordInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            } else {
                Log.d("qs", "No data in RecordTable!!!");
            }
            cursor.close();
            Map<String, String> params = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = dateFormat.format(new Date(System.currentTimeMillis()));
                jsonObject.put("lockSetBTAdr", lockMac);
                jsonObject.put("deviceType", 1);
                jsonObject.put("recordType", 4);
                jsonObject.put("results", results);
                jsonObject.put("taskId", taskId);
                jsonObject.put("leftNum", leftNum);

                jsonObject.put("notes", notes);
                jsonObject.put("time", time);
                jsonObject.put("unLockUserId", userId);
                jsonObject.put("unLockUserName", user_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The new record goes last, after the stored rows.
            array.put(jsonObject);
            // The whole array travels as one string form field named Info, with userid and imei
            // beside it.
            params.put("Info", array.toString());

            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            params.put("userid", PrefsUtils.getString(this, "memberid"));
            params.put("imei", imei);
            Log.d("qs", array.toString());
            String url = ApiConfig.mirrorBaseUrl + "S3EG/test/unLockData_SaveUnLockDataByPhone.do";
            // unlockRecordCallback handles the reply and errorListener a network error; no loading
            // dialog is shown on this path.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, unlockRecordCallback,
                    errorListener, params);
            RequestManager.getInstance().addToQueue(jsonRequest, this);
        } else {
            // Offline, only the new close record is stored, built from the current fields; the
            // rows already in the table wait for a later upload.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String time = dateFormat.format(new Date(System.currentTimeMillis()));
            Log.d("qs", "Network is not available!So insert RecordInfo Table!");
            UnlockRecord unlockRecord = new UnlockRecord();
            unlockRecord.setLockSetBTAdr(lockMac);
            unlockRecord.setDeviceType(1);
            unlockRecord.setRecordType(4);
            unlockRecord.setResults(results);
            unlockRecord.setTaskId(taskId);
            unlockRecord.setLeftNum(leftNum);
            unlockRecord.setNotes(notes);
            unlockRecord.setTime(time);


            lockDatabase.insertRecord(unlockRecord);
            showErrorDialog("当前无网络，离开信息已保存在数据库，将会在网络正常时上传。");

        }
    }

    // Same upload as syncUnlockRecord, except that the new record has recordType 1 and a loading
    // dialog is shown until unlockRecordCallback or errorListener dismisses it. It is called with
    // results 1 after a successful open and with results 2 plus the failure note otherwise.
    private void submitUnlockRecord(int results, String notes) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils2.showLoading(this, "正在提交开锁记录，请耐心等待");
            String memberId = PrefsUtils.getString(this, "memberid");
            String user_name = PrefsUtils.getString(this, "user_name");
            JSONArray array = new JSONArray();
            int userId = Integer.parseInt(memberId);
            // Shared with the other two uploads; unlockRecordCallback passes it to deleteRecords
            // on code 1.
            sentRecordRowId = lockDatabase.lastRecordRowId();
            cursor = lockDatabase.query("select * from Record", null);
            if (cursor.moveToFirst()) {
                int i = 1;
                do {
                    Log.d("qs", "查询到了" + i++ + "条！！！");
                    String lockAdr = cursor.getString(cursor.getColumnIndex("LockSetBTAdr"));
                    if (lockAdr == null) {
                        lockAdr = "";
                    }
                    int deviceType = cursor.getInt(cursor.getColumnIndex("DeviceType"));
                    int recordType = cursor.getInt(cursor.getColumnIndex("RecordType"));

                    int recordResults = cursor.getInt(cursor.getColumnIndex("Results"));
                    int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
                    int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
                    String recordNotes = cursor.getString(cursor.getColumnIndex("Notes"));
                    if (recordNotes == null) {
                        recordNotes = "";
                    }
                    String time = cursor.getString(cursor.getColumnIndex("Time"));
                    if (time == null) {
                        time = "";
                    }
                    try {
                        JSONObject recordInfo = new JSONObject();
                        recordInfo.put("lockSetBTAdr", lockAdr);
                        recordInfo.put("deviceType", deviceType);
                        recordInfo.put("recordType", recordType);
                        recordInfo.put("results", recordResults);
                        recordInfo.put("taskId", taskId);
                        recordInfo.put("leftNum", leftNum);
                        recordInfo.put("time", time);
                        recordInfo.put("leftNum", leftNum);
                        recordInfo.put("notes", recordNotes);
                        recordInfo.put("unLockUserId", userId);
                        recordInfo.put("unLockUserName", user_name);
                        array.put(recordInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            } else {
                Log.d("qs", "No data in RecordTable!!!");
            }
            cursor.close();
            Map<String, String> params = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = dateFormat.format(new Date(System.currentTimeMillis()));
                jsonObject.put("lockSetBTAdr", lockMac);
                jsonObject.put("deviceType", 1);
                jsonObject.put("recordType", 1);
                jsonObject.put("results", results);
                // taskId and leftNum are the activity's fields here: the screen's task and the
                // count already lowered after a success.
                jsonObject.put("taskId", taskId);
                jsonObject.put("leftNum", leftNum);

                jsonObject.put("notes", notes);
                jsonObject.put("time", time);
                jsonObject.put("unLockUserId", userId);
                jsonObject.put("unLockUserName", user_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(jsonObject);
            params.put("Info", array.toString());

            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            params.put("userid", PrefsUtils.getString(this, "memberid"));
            params.put("imei", imei);
            Log.d("qs", array.toString());
            String url = ApiConfig.mirrorBaseUrl + "S3EG/test/unLockData_SaveUnLockDataByPhone.do";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, unlockRecordCallback,
                    errorListener, params);
            RequestManager.getInstance().addToQueue(jsonRequest, this);
        } else {
            // Offline, the open record is stored with the current fields, and the same notice as
            // for a close is shown.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String time = dateFormat.format(new Date(System.currentTimeMillis()));
            Log.d("qs", "Network is not available!So insert RecordInfo Table!");
            UnlockRecord unlockRecord = new UnlockRecord();
            unlockRecord.setLockSetBTAdr(lockMac);
            unlockRecord.setDeviceType(1);
            unlockRecord.setRecordType(1);
            unlockRecord.setResults(results);
            unlockRecord.setTaskId(taskId);
            unlockRecord.setLeftNum(leftNum);
            unlockRecord.setNotes(notes);
            unlockRecord.setTime(time);


            lockDatabase.insertRecord(unlockRecord);
            showErrorDialog("当前无网络，离开信息已保存在数据库，将会在网络正常时上传。");

        }
    }

    /**
     * 计算两经纬度之间距离
     */
    private double calculateDistance(double lat1, double lng1, double lat2,
                                     double lng2) {
        // Haversine formula on a sphere of earthRadius metres; the arguments are degrees and the
        // result is whole metres.
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;// 两点纬度只差
        double b = (lng1 - lng2) * Math.PI / 180.0;// 两点经度之差
        // 计算两点距离的公式
        double s = Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        // Math.round returns a long, and dividing by the long 10000L truncates, so the result
        // keeps no decimals. Example: two points one degree of latitude apart give 2 × 0.0087266 ×
        // 6378137 ≈ 111319.49 m; times 10000 rounds to 1113194908, and dividing by 10000 gives
        // 111319, returned as 111319.0.
        s = Math.round(s * 2 * this.earthRadius * 10000) / 10000L;
        return s;
    }

    // One entry point for loading, used by initViews and onRefresh.
    private void loadData() {
        loadLocks();
    }

    // 配置定位参数
    private void configureLocation() {
        // Applied to locationClient, which initViews has already started. With bd09ll the position
        // comes in Baidu's latitude and longitude, and LocationReceiver measures each lock's
        // stored coordinates against it.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");// 设置返回值的坐标类型
        option.setScanSpan(0);// 0表示单次定位
        option.setIsNeedAddress(true);// 设置定位信息返回地址
        option.setOpenGps(true);// 打开GPS
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);// 返回位置描述
        option.setIsNeedLocationPoiList(true);// 返回周边POI信息
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    // Reads the task from the intent, wires the views, the location client and the BLE helper,
    // starts the first lock load and looks up the Bluetooth adapter. getExtras() must be non-null,
    // since Blue_Id is read from it without a check.
    private void initViews() {

        DialogUtils2.showLoading(this, "正在加载...");
        Intent in = getIntent();
        taskId = in.getExtras().getInt("Blue_Id");
        Log.d("hwl", "BluetoothViewItemTask taskId = " + taskId);
        int nState = in.getExtras().getInt("nState", 0);
        Log.d("hwl", "BluetoothViewItemTask nState = " + nState);
        // State 4 shows an alert whose OK closes this screen and opens BluetoothViewTask;
        // initialisation below goes on while the alert is up.
        if (nState == 4) {
            new AlertDialog.Builder(this)
                    .setMessage("抱歉，此任务未通过审核，请重新申请！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            Intent intent = new Intent(BluetoothViewItemTask.this, BluetoothViewTask.class);
                            startActivity(intent);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("温馨提示")
                    .show();
        }
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(300);
        refreshLayout.setProgressBackgroundColor(R.color.white);//设定下拉圆圈的背景
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);

        locationClient = new LocationClient(getApplicationContext());
        // Each position update sets latitude and longitude and re-sorts lockList through
        // LocationReceiver.
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        lockList = new ArrayList<LockInfo>();




        backLayout = (RelativeLayout) findViewById(R.id.mypatorl_back);
        backLayout.setOnClickListener(this);

        lockListView = (ListView) findViewById(R.id.bluetoothitemlistviewid);




        bluetoothHelper = new LockBleClient(this);
        // All SDK log output goes through sdkLogListener to logMessage.
        bluetoothHelper.setListener(sdkLogListener);

        configureLocation();
        // Runs before the adapter lookup, so an online load is already queued even when the screen
        // then closes for lack of Bluetooth.
        loadData();

        bluetoothManager = (BluetoothManager) getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // No adapter means the device has no Bluetooth, and the screen closes. A disabled adapter
        // is asked to turn on; enable() returns before the radio is actually on.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "本地蓝牙不可用", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();// 开启蓝牙
            }
        }


    }

    // Keeps the device for connectLock and stops the lock scan; it is called both on a match and
    // when the scan gives up.
    private void onLockFound(BluetoothDevice device) {
        logMessage("\n发现蓝牙锁：" + device.getName() + ",已停止扫描！");
        selectedDevice = device;
        bluetoothAdapter.stopLeScan(lockScanCallback);// 找到有则不再继续扫描
    }

    // Keeps the device and stops the key scan once the key list is complete.
    private void onKeyFound(BluetoothDevice device) {
        logMessage("\n发现蓝牙钥匙：" + device.getName() + ",已停止扫描！");
        selectedDevice = device;
        bluetoothAdapter.stopLeScan(keyScanCallback);// 找到有则不再继续扫描
    }

    // Startup upload of stored rows only, with no new record added. With rows, recordCallback
    // handles the reply and reloads the list; with none, the list is reloaded at once. Offline it
    // only dismisses the loading dialog that initViews showed.
    private void uploadPendingRecords() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String memberId = PrefsUtils.getString(this, "memberid");
            String user_name = PrefsUtils.getString(this, "user_name");
            JSONArray array = new JSONArray();
            int userId = Integer.parseInt(memberId);
            sentRecordRowId = lockDatabase.lastRecordRowId();
            cursor = lockDatabase.query("select * from Record", null);
            // True once a row was read and false for an empty table; it decides between sending
            // the rows and reloading straight away.
            boolean flag;
            if (cursor.moveToFirst()) {
                int i = 1;
                do {
                    flag = true;
                    Log.d("qs", "查询到了" + i++ + "条！！！");
                    String lockAdr = cursor.getString(cursor.getColumnIndex("LockSetBTAdr"));
                    if (lockAdr == null) {
                        lockAdr = "";
                    }
                    int deviceType = cursor.getInt(cursor.getColumnIndex("DeviceType"));
                    int recordType = cursor.getInt(cursor.getColumnIndex("RecordType"));

                    int results = cursor.getInt(cursor.getColumnIndex("Results"));
                    int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
                    int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
                    String notes = cursor.getString(cursor.getColumnIndex("Notes"));
                    if (notes == null) {
                        notes = "";
                    }
                    String time = cursor.getString(cursor.getColumnIndex("Time"));
                    if (time == null) {
                        time = "";
                    }
                    try {
                        JSONObject recordInfo = new JSONObject();
                        recordInfo.put("lockSetBTAdr", lockAdr);
                        recordInfo.put("deviceType", deviceType);
                        recordInfo.put("recordType", recordType);
                        recordInfo.put("results", results);
                        recordInfo.put("taskId", taskId);
                        recordInfo.put("leftNum", leftNum);
                        recordInfo.put("time", time);
                        recordInfo.put("leftNum", leftNum);
                        recordInfo.put("notes", notes);
                        recordInfo.put("unLockUserId", userId);
                        recordInfo.put("unLockUserName", user_name);
                        array.put(recordInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            } else {
                Log.d("qs", "No data in RecordTable!!!");
                flag = false;
            }
            cursor.close();
            if (flag) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Info", array.toString());

                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                params.put("userid", PrefsUtils.getString(this, "memberid"));
                params.put("imei", imei);
                Log.d("qs", array.toString());
                String url = ApiConfig.mirrorBaseUrl + "S3EG/test/unLockData_SaveUnLockDataByPhone.do";
                // recordCallback differs from unlockRecordCallback: code 0 asks for a new login,
                // and the list is reloaded after every reply.
                JsonObjectRequest jsonRequest = new JsonObjectRequest(url, recordCallback,
                        errorListener, params);
                RequestManager.getInstance().addToQueue(jsonRequest, this);
            } else {
                handler.sendEmptyMessage(MESSAGE_GETDATA);
            }
        } else {
            DialogUtils2.dismiss(this);

        }

    }

    @Override
    public void onCloseLockOne(BleResponse response) {
        // Shows the close result and disconnects on a worker thread; no record is stored or sent
        // for the outcome.
        String result = new Gson().toJson(response);

        try {
            messageDialog = new KeySuccessDialog(BluetoothViewItemTask.this,
                    dialogClickListener, response.isSuccess() ? "关锁成功 ！" : "关锁失败 ！");
            messageDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothHelper.disconnect();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("qs", "断开连接：" + result);
    }

    // Message-only alert; the OK listener does nothing, and the button's default behaviour closes
    // the dialog.
    public void showErrorDialog(String error) {
        new AlertDialog.Builder(this)
                .setMessage(error)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("温馨提示")
                .show();
    }

    @Override
    public void onSetOffline(BleResponse response) {
        logMessage("设置离线时长：" + new Gson().toJson(response));
    }

    // Needs selectedDevice from the lock scan. Null posts MESSAGE_LOCKINIT; otherwise connect runs
    // on a worker thread and onConnect carries the sequence on.
    public void connectLock() {
        try {
            if (selectedDevice == null) {
                loadingDialog.dismiss();
                handler.sendEmptyMessage(MESSAGE_LOCKINIT);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothHelper.connect(selectedDevice);
                    }
                }).start();
            }
        } catch (Exception e1) {

            e1.printStackTrace();
        }
    }

    // Stops the lock scan and drops any connection on a worker thread and returns at once, so
    // callers pause before scanning again.
    public void stopLockScanAndClose() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(lockScanCallback);
                    bluetoothHelper.disconnect();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReportReady() {
        logMessage("移除日志：");
    }

    @Override
    public void onReadKeyV2(BleResponse<KeyInfoResult> response) {
        logMessage("读取锁具信息：" + new Gson().toJson(response));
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
        // Handled the same way as onCloseLockOne.
        String result = new Gson().toJson(response);
        try {
            messageDialog = new KeySuccessDialog(BluetoothViewItemTask.this,
                    dialogClickListener, response.isSuccess() ? "关锁成功 ！" : "关锁失败 ！");
            messageDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothHelper.disconnect();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("qs", "断开连接：" + result);
    }

    // Starts the scan 500 ms after a stop, so the stop's asynchronous work cannot end it. The pause
    // runs on a worker thread, so a click does not block the UI thread.
    private void startScanAfterPause(final BluetoothAdapter.LeScanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bluetoothAdapter.startLeScan(callback);
            }
        }).start();
    }

    // Starts SDK init on a worker thread, which then sleeps 2 s. This method does not wait for
    // that thread or for onSdkInit; it posts MESSAGE_LOCKCONNECT immediately.
    public void initSdk() {
        try {
            new Thread(new Runnable() {
                public void run() {
                    bluetoothHelper.init(getApplicationContext(), "YOUR_SDK_KEY", "YOUR_APP_ID", "12345678");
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
        loadingDialog.dismiss();
        handler.sendEmptyMessage(MESSAGE_LOCKCONNECT);
    }

    @Override
    public void onReadKey(BleResponse<BleDataItem> response) {
        logMessage("读取钥匙信息：" + new Gson().toJson(response));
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


    // Key-scan counterpart of stopLockScanAndClose: stops keyScanCallback and disconnects on a
    // worker thread.
    public void stopKeyScanAndClose() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    bluetoothAdapter.stopLeScan(keyScanCallback);
                    bluetoothHelper.disconnect();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitLockCode(BleResponse<KeyNumberResult> response) {
        logMessage("初始化锁具编号：" + new Gson().toJson(response));
    }

    @Override
    public void onSetKeyTime(BleResponse response) {
        logMessage("设置钥匙时间：" + new Gson().toJson(response));
    }

    // Online, posts taskId and userId and leaves the rest to lockListCallback. Offline, it
    // rebuilds lockList from this task's rows in the LockInfo table, measures each from the
    // current position, sorts them nearest first and installs a new adapter.
    public void loadLocks() {
        if (NetworkUtils.isNetworkAvailable(this)) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("taskId", taskId + "");
            params.put("userId", PrefsUtils.getString(this, "memberid"));
            String url = ApiConfig.mirrorBaseUrl + "S3EG/test/appTask_listLockByTaskIdAndUserId.do";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, lockListCallback,
                    errorListener, params);
            RequestManager.getInstance().addToQueue(jsonRequest, this);
        } else {
            lockList.clear();
            if (lockDatabase == null) {
                lockDatabase = new BleDatabase(this);
            }
            // taskId is an int, so the text joined into the SQL holds only digits and a sign.
            cursor = lockDatabase.query("select * from LockInfo  where taskid ="
                    + taskId, null);

            // A fresh cursor sits before the first row, so moveToNext visits every row and none on
            // an empty result.
            while (cursor.moveToNext()) {
                int lockID = cursor.getInt(cursor.getColumnIndex("lockid"));
                int residueDegree = cursor.getInt(cursor
                        .getColumnIndex("residuedegree"));
                String lockName = cursor.getString(cursor
                        .getColumnIndex("lockname"));
                String bluetoothAdr = cursor.getString(cursor
                        .getColumnIndex("bluetoothadr"));
                String soName = cursor.getString(cursor
                        .getColumnIndex("lockobjectname"));
                String bluetoothPwd = cursor.getString(cursor
                        .getColumnIndex("bluetoothpwd"));
                String blueToothIP = cursor.getString(cursor
                        .getColumnIndex("ipadr"));
                double latitude = cursor
                        .getDouble(cursor.getColumnIndex("latitude"));// 纬度
                double longitude = cursor.getDouble(cursor
                        .getColumnIndex("longitude"));

                // Only these fields are filled; the lock number, task and switch codes that the
                // handler reads are not set from the table.
                LockInfo lock = new LockInfo();
                lock.setLockName(lockName);

                lock.setBlueToothIp(blueToothIP);
                lock.setSoName(soName);
                lock.setBlueToothAdr(bluetoothAdr);
                lock.setResidueDegree(residueDegree);
                lock.setLatitude(latitude);
                lock.setLongitude(longitude);
                lock.setLockId(lockID);
                lock.setBlueToothPwd(bluetoothPwd);

                // this.latitude and this.longitude are the device position; the locals of the same
                // names are the lock's stored coordinates.
                double distance = calculateDistance(this.latitude, this.longitude,
                        latitude, longitude);
                lock.setDistance(distance);
                lockList.add(lock);
            }

            cursor.close();


            Collections.sort(lockList, new Comparator<LockInfo>() {
                @Override
                public int compare(LockInfo lhs, LockInfo rhs) {
                    return Double.compare(lhs.getDistance(), rhs.getDistance());
                }

            });
            lockAdapter = new BluetoothLockAdapter(BluetoothViewItemTask.this,
                    lockList, handler);
            lockAdapter.notifyDataSetChanged();
            lockListView.setAdapter(lockAdapter);
            // Stops the pull-to-refresh spinner; online, lockListCallback does this instead.
            refreshLayout.setRefreshing(false);//刷新完毕后将刷新icon去除
        }
    }

    @Override
    public void onOpenLockOne(BleResponse response) {
        // Only logged; the open outcome that drives the handler is reported by onOpenLockTwo.
        logMessage("在线钥匙开锁：" + new Gson().toJson(response));
    }

    @Override
    public void onReadLog(BleResponse<List<LogEntry>> response) {
        logMessage("读取日志：" + new Gson().toJson(response));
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
    public void onReadLockCode(BleResponse response) {
        logMessage("读取锁编号：" + new Gson().toJson(response));
    }

    @Override
    public void onClick(View v) {
        // Only the back bar is registered with this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.mypatorl_back:
                finish();
                break;
            default:
                break;
        }
    }

    // Clears the list and stops the spinner before reading the code, so code 0 or an unexpected
    // code leaves the list empty. Code 1 rebuilds the list from infoyes with distances from the
    // current position, sorted nearest first. Each reply dismisses the DialogUtils2 loading
    // dialog.
    Listener<JSONObject> lockListCallback = new Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            Log.d("qs", response.toString());
            DialogUtils2.dismiss(BluetoothViewItemTask.this);
            lockList.clear();
            if (lockAdapter != null) {
                lockAdapter.notifyDataSetChanged();
            }
            refreshLayout.setRefreshing(false);
            try {
                int code = response.getInt("code");
                switch (code) {
                    case 0:
                        break;
                    case 1:

                        String infoYes = response.getString("infoyes");
                        // infoyes is read as text and parsed into a JSONArray of lock entries.
                        JSONArray array = new JSONArray(infoYes);
                        JSONObject mylockinfo = new JSONObject();
                        for (int i = 0; i < array.length(); i++) {
                            LockInfo lock = new LockInfo();
                            mylockinfo = (JSONObject) array.get(i);
                            // getInt, getString and getDouble throw JSONException for a missing
                            // key, which jumps to the catch and ends the loop at that entry.
                            int lockId = mylockinfo.getInt("lockId");

                            int mytaskId = mylockinfo.getInt("taskId");

                            String lockName = mylockinfo.getString("lockName");

                            String soName = mylockinfo.getString("soName");
                            String blueToothIP = mylockinfo.getString("blueToothIP");

                            String bluetoothAdr = mylockinfo.getString("blueToothAdr");


                            String bluetoothPwd = mylockinfo.getString("blueToothPwd");

                            int residueDegree = mylockinfo.getInt("residueDegree");

                            double latitude = mylockinfo.getDouble("latitude");
                            double longitude = mylockinfo.getDouble("longitude");


                            lock.setLockName(lockName);
                            lock.setLockId(lockId);
                            lock.setTaskId(mytaskId);


                            lock.setBlueToothIp(blueToothIP);
                            lock.setSoName(soName);

                            lock.setBlueToothAdr(bluetoothAdr);

                            lock.setResidueDegree(residueDegree);
                            lock.setLatitude(latitude);
                            lock.setLongitude(longitude);
                            lock.setBlueToothPwd(bluetoothPwd);

                            // Measured from the activity's current position, which stays 0,0 until
                            // the first location update.
                            double distance = calculateDistance(BluetoothViewItemTask.this.latitude, BluetoothViewItemTask.this.longitude,
                                    latitude, longitude);
                            lock.setDistance(distance);
                            lockList.add(lock);
                        }

                        Collections.sort(lockList, new Comparator<LockInfo>() {
                            public int compare(LockInfo lhs, LockInfo rhs) {
                                return Double.compare(lhs.getDistance(), rhs.getDistance());
                            }

                        });

                        // A new adapter is installed for the rebuilt list, the same way loadLocks
                        // does offline.
                        lockAdapter = new BluetoothLockAdapter(BluetoothViewItemTask.this,
                                lockList, handler);
                        lockAdapter.notifyDataSetChanged();
                        lockListView.setAdapter(lockAdapter);
                        break;
                    default:
                        showErrorDialog("上传服务器失败，请稍后再试!");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };


    // Code 1 deletes the stored rows that were sent, code 0 does nothing, and any other code shows
    // an error dialog.
    Listener<JSONObject> unlockRecordCallback = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.d("qs", response.toString());
            // Dismisses the loading dialog that submitUnlockRecord showed, before the code is
            // read.
            DialogUtils2.dismiss(BluetoothViewItemTask.this);
            try {
                int code = response.getInt("code");
                switch (code) {
                    case 0:
                        break;
                    case 1:
                        // sentRecordRowId holds the bound from the most recent upload, which may
                        // be later than the one this reply answers.
                        lockDatabase.deleteRecords(sentRecordRowId);
                        break;
                    default:
                        showErrorDialog("上传服务器失败，请稍后再试!");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };
    // Code 0 asks the user to log in again, and code 1 deletes the stored rows that were sent. The
    // reload below runs after every reply, including one whose code cannot be parsed.
    Listener<JSONObject> recordCallback = new Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.d("qs", response.toString());
            try {
                int code = response.getInt("code");
                switch (code) {
                    case 0:
                        // This branch and the default dismiss the loading dialog; for code 1 it is
                        // left to the reply handlers of the reload below.
                        DialogUtils2.dismiss(BluetoothViewItemTask.this);
                        loginAgainDialog = new LoginAgainDialog(BluetoothViewItemTask.this);
                        loginAgainDialog.show();
                        break;
                    case 1:
                        lockDatabase.deleteRecords(sentRecordRowId);
                        break;
                    default:
                        DialogUtils2.dismiss(BluetoothViewItemTask.this);
                        showErrorDialog("上传服务器失败，请稍后再试!");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessageDelayed(MESSAGE_GETDATA, 1000);

        }
    };


    // Shared error handler for the lock list request and all three record uploads: it dismisses
    // the loading dialog and shows a toast. Stored rows stay in the table, and a failed startup
    // upload posts no further reload.
    ErrorListener errorListener = new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            DialogUtils2.dismiss(BluetoothViewItemTask.this);
            Toast.makeText(BluetoothViewItemTask.this, "服务器/网络请求异常,请稍后再试!",
                    Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onDestroy() {
        // Stops location updates, drops any Bluetooth connection on a worker thread and closes the
        // DialogUtils2 dialog before the activity is torn down.
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothHelper.disconnect();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        DialogUtils2.dismiss(BluetoothViewItemTask.this);
        super.onDestroy();
    }

    @Override
    public void onOpenLockTwo(BleResponse response) {
        // Turns the open reply into MESSAGE_LOCKOPENSUCCESS or MESSAGE_LOCKOPENFAILED; on failure
        // the whole reply, written as JSON by Gson, becomes the note that is shown and stored with
        // the record.
        String result = new Gson().toJson(response);
        logMessage("在线蓝牙开锁：" + result);
        Log.d("qs", "在线蓝牙开锁：" + result);
        if (response.isSuccess()) {
            handler.sendEmptyMessage(MESSAGE_LOCKOPENSUCCESS);
        } else {
            Message message = new Message();
            message.what = MESSAGE_LOCKOPENFAILED;
            Bundle bundle = new Bundle();
            bundle.putString("msginfo", result);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    public void updateLeftNumber() {
        // Writes leftNum into the lock at selectedIndex, rebuilds the adapter and stores the count
        // in the local LockInfo table under taskId and lockId. Callers set selectedIndex, leftNum
        // and lockId first; a selectedIndex of -1 or past the end of the list throws
        // IndexOutOfBoundsException, and the lock there must still be the chosen one.
        LockInfo lock = lockList.get(selectedIndex);
        lock.setResidueDegree(leftNum);
        lockList.set(selectedIndex, lock);
        lockAdapter = new BluetoothLockAdapter(BluetoothViewItemTask.this,
                lockList, handler);
        lockListView.setAdapter(lockAdapter);
        lockAdapter.notifyDataSetChanged();
        lockDatabase.updateResidueByTaskAndLock(taskId, lockId, leftNum);
    }

    @Override
    public void onConnect(BleResponse response) {

        // Success waits 1 s on a worker thread, then dismisses the loading dialog and posts
        // MESSAGE_LOCKOPEN, which opens or closes according to operationType. Failure posts
        // MESSAGE_LOCKOPENFAILED with the reply as JSON, so a failed connect is submitted as a
        // failed open with results 2, even during a close.
        String result = new Gson().toJson(response);
        logMessage("连接蓝牙：" + result);
        Log.d("qs", "连接蓝牙：" + result);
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
                        loadingDialog.dismiss();
                        handler.sendEmptyMessage(MESSAGE_LOCKOPEN);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            Message message = new Message();
            message.what = MESSAGE_LOCKOPENFAILED;
            Bundle bundle = new Bundle();
            bundle.putString("msginfo", result);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }


    @Override
    public void onOpenLockBatch(BleResponse response) {
        logMessage("离线开锁：" + new Gson().toJson(response));
    }

    @Override
    public void onKeyInit(BleResponse<KeyInitResult> response) {
        logMessage("初始化钥匙：" + new Gson().toJson(response));
    }

    @Override
    public void onSdkInit(BleResponse<SdkInitResult> response) {
        // Only logged; initSdk has already posted the connect step by the time this arrives.
        String result = new Gson().toJson(response);
        logMessage("初始化SDK：" + result);
        Log.d("qs", "初始化SDK：" + result);
    }

    @Override
    public void onDisconnect(BleResponse response) {
        Log.d("qs", "断开连接：" + new Gson().toJson(response));
    }


    private void logMessage(String message) {
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the list; the spinner stops in loadLocks when offline or in
        // lockListCallback when online.
        loadData();
    }

    // Stores the coordinates and measures the shown locks again from them, nearest first. The
    // location type check has no effect on them.
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation loc) {
            if (loc.getLocType() != BDLocation.TypeGpsLocation) {
                loc.getLocType();
            }
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            // Each lock keeps its stored coordinates; only the device position has changed, so
            // each distance is computed again from it.
            for (LockInfo lock : lockList) {
                lock.setDistance(calculateDistance(latitude, longitude, lock.getLatitude(), lock.getLongitude()));
            }
            Collections.sort(lockList, new Comparator<LockInfo>() {
                public int compare(LockInfo lhs, LockInfo rhs) {
                    return Double.compare(lhs.getDistance(), rhs.getDistance());
                }
            });
            // Null until the first load installs an adapter.
            if (lockAdapter != null) {
                lockAdapter.notifyDataSetChanged();
            }
        }
    }

}
