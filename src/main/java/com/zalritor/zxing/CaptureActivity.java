/*
 * Runs a camera barcode scanner whose decoded text either goes straight back to the caller or
 * starts a lock-opening flow over HTTP or Bluetooth LE. The camera side follows the surface
 * lifecycle: a CaptureHandler is built once the preview surface exists, decodes frames and calls
 * handleDecode, and is dropped in onPause. For a code starting with "yaao", the user picks a
 * remote FSU command or a Bluetooth unlock. In the Bluetooth unlock, lock data fetched from the
 * server drives an LE scan, SDK init, connect and open, and each step hands off to the next
 * through numbered messages on messageHandler. Each Bluetooth outcome goes through
 * reportUnlockResult, which uploads it with every stored Record row when the network is up and
 * otherwise stores it; stored rows are deleted only after a server reply with code 1.
 */
package com.zalritor.zxing;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.api.JsonObjectRequest;
import app.api.RequestManager;
import app.activity.BaseActivity;
import app.codec.BleCallback;
import app.codec.LockBleClient;
import app.codec.BleLogListener;
import app.lock.BleDatabase;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import com.google.gson.Gson;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.KeyListDialog;
import com.zalritor.ui.utils.KeySuccessDialog;
import com.zalritor.ui.utils.LockDialog;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.OpenLockDialog;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.zxing.view.ViewfinderView;

import com.zalritor.zxing.camera.CameraManager;

import com.zalritor.zxing.decoding.CaptureHandler;
import com.zalritor.zxing.decoding.InactivityTimer;

import app.model.BleDataItem;
import app.model.KeyInfoResult;
import app.model.KeyInitResult;
import app.model.KeyNumberResult;
import app.model.LogEntry;
import app.model.BleResponse;
import app.model.SdkInitResult;

import app.model.UnlockRecord;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initial the camera
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener,BleCallback {

    /**
     * Decode handler bound to the open camera. It is null whenever the camera is closed, which is
     * how initCamera knows to build a fresh one after onPause.
     */
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It lets onResume open the camera at once
     * when the surface survived a pause, and stops surfaceCreated from opening it twice.
     */
    private boolean hasSurface;
    /**
     * Both this and characterSet are reset to null in every onResume and passed unchanged to each
     * new CaptureHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed in each onResume. It is false unless the ringer is in normal mode, which also
     * keeps initBeepSound from building a player.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * What-code for a key chosen from the key list. It is kept far from the small codes 1 to 7
     * that messageHandler uses for the Bluetooth steps.
     */
    private final static int MESSAGE_KEYSELECTED = 88889999;
    private OpenLockDialog optionDialog;
    private KeyListDialog waitDialog;
    private KeySuccessDialog resultDialog;
    private LockDialog searchDialog;

    //蓝牙开锁及上传所需变量
    private BluetoothAdapter bluetoothAdapter;       // 蓝牙适配器对象
    private BluetoothManager bluetoothManager;       // 蓝牙管理对象
    private String bluetoothSign;       // 蓝牙广播名称
    private String bluetoothPwd;        // 蓝牙密码，开关锁时用
    /**
     * In onConnect a null value becomes a failure message instead of an open command. In legacy
     * mode a fixed lock number is sent in its place.
     */
    private String bluetoothIp;         // 蓝牙开锁的锁具编号
    /**
     * Filled from the server's taskid in bluetoothInfoCallback and copied into every record and
     * upload for this attempt.
     */
    private int taskId;                 // 蓝牙开锁后上传时用
    /**
     * Server-given count of remaining opens. Message 5 lowers it by one only while it is above
     * zero, before saving and reporting it, so 3 becomes 2 and 0 stays 0.
     */
    private int residueDegree;          // 蓝牙开锁后上传时用
    /**
     * Set by onDeviceFound, which the scan callback calls for the matching lock and also, once the
     * scan limit is passed, for the last non-matching device. connectBle posts code 3 while it is
     * still null.
     */
    private BluetoothDevice bluetoothDevice;    // 蓝牙扫描到的蓝牙对象
    /**
     * BLE client created in onCreate with this activity as its callback target. Its connect, init,
     * disconnect and open calls are made from worker threads here.
     */
    private LockBleClient lockManager;
    private BleDatabase recordDatabase = null;    // 数据库存储操作对象
    // rowid of the newest Record row when the last upload read the table.
    private long sentRecordRowId;
    /**
     * Reused for each Record query and closed once the rows are copied into the upload array.
     */
    private Cursor cursor = null;
    /**
     * Decoded text after the four-character prefix. It is the lock id in both server requests and
     * the LockSetBTAdr of every record.
     */
    private String lockCode;
    /**
     * Counts scan reports from named devices. It is reset to zero on a match and when the
     * not-found dialog opens; past 15 reports without a match the scan is given up.
     */
    private int scanCount = 0;


    /**
     * Registered as the BLE client's log listener. Each of the four log types reaches an empty
     * branch, so log lines arrive but nothing is done with them.
     */
    BleLogListener statusListener = new BleLogListener(){
        @Override
        public void onLog(BleLogListener.LogType type, String msg) {
            switch (type) {
                case SEND_DATA:
                    break;
                case RECEIVE_DATA:
                    break;
                case SEND_PACKAGE:
                    break;
                case RECEIVED_PACKAGE:
                    break;
            }
        }
    };

    private int scanType;
    private String fsuId;
    /**
     * Rewinds the player to the start when a beep ends, so the next start() in playBeepAndVibrate
     * replays the whole sound on the already prepared player.
     */
    private final OnCompletionListener beepListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Sets up the camera manager, record database, inactivity timer and BLE client, then checks
     * that Bluetooth is usable before reading the launch extras.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.codes_activity);
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;

        // 初始化蓝牙开锁所需数据
        recordDatabase = new BleDatabase(this);
        inactivityTimer = new InactivityTimer(this);
        lockManager = new LockBleClient(this);
        lockManager.setListener(statusListener);// 消息回调
        bluetoothManager=(BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter= bluetoothManager.getAdapter();
        if (bluetoothAdapter==null){
            Toast.makeText(this,"本地蓝牙不可用",Toast.LENGTH_SHORT).show();
            // finish() does not return, so the extras below are still read; without Bluetooth the
            // activity closes after this callback completes.
            finish();
        }else {
            // enable() only asks for Bluetooth to be turned on, so the adapter may still be
            // switching on when a scan is started later.
            if (!bluetoothAdapter.isEnabled())
                bluetoothAdapter.enable();
        }
        Intent intent = this.getIntent();
        // Precondition: the activity must be started with extras, because the bundle is used here
        // without a null check.
        Bundle bundle = intent.getExtras();
        // A type of 1 puts the scanner in return-result mode (see handleDecode); any other value
        // leads to the lock flow.
        scanType = bundle.getInt("type");
        fsuId = intent.getStringExtra("fsuId");
    }

    /**
     * Stops the timer, frees the beep player and ends any LE scan still using the shared callback,
     * so scan results stop arriving after the activity is gone.
     */
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        super.onDestroy();
    }

    /**
     * The handler is quit and set to null before the driver closes, so the next initCamera builds
     * a new handler for the reopened camera.
     */
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    /**
     * If the surface already exists the camera opens now; otherwise the holder callback opens it
     * later from surfaceCreated. The push-buffers type is what camera previews need on older
     * platform versions.
     */
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A silent or vibrate ringer mode turns the beep off for this session, while vibration
        // stays on either way.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    // 连接数据上传服务器回调监听
    Listener<JSONObject> uploadCallback = new Listener<JSONObject> () {
        @Override
        public void onResponse(JSONObject jsonObject) {
            Log.d("qs",jsonObject.toString());
            DialogUtils2.dismiss(CaptureActivity.this);
            try {
                int httpCode = jsonObject.getInt("code");
                switch (httpCode){
                    case 0 :
                        break;
                    case 1:
                        recordDatabase.deleteRecords(sentRecordRowId);
                        break;
                    default :
                        showAlert("上传服务器失败，请稍后再试!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called with each decoded barcode. The beep and vibration come first, so every successful
     * decode is signalled whichever branch follows.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        final String resultString = result.getText();
        // Return-result mode: the text and the incoming fsuId go back to the caller with result
        // code 166, and the scanner closes.
        if (scanType == 1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("strs", resultString);
            resultIntent.putExtra("fsuId", fsuId);
            CaptureActivity.this.setResult(166, resultIntent);
            CaptureActivity.this.finish();
        } else if (resultString.startsWith("yaao")) {
            lockCode = resultString.substring(4, resultString.length());
            optionDialog = new OpenLockDialog(CaptureActivity.this, clickListener);// 显示开锁方式选择对话框
            optionDialog.show();
        } else {
            DialogUtils2.showMessage(CaptureActivity.this, "二维码信息错误，非规定锁号！", DialogUtils2.DialogStyle.GradientCancel);
            try {
                restartPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the camera on the given surface and creates the decode handler only when none exists.
     * If the open fails it shows a toast and returns with no handler, so decoding stays stopped
     * until a later call succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(CaptureActivity.this,
                    decodeFormats, characterSet);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }


    public void clearViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Returns null while the camera is closed, between onPause and the next successful initCamera.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Builds the beep player at most once per activity, and only while beeping is on. The raw
     * resource plays at 10 percent volume on the music stream, which is also made the stream the
     * volume keys control.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private static final long VIBRATE_DURATION = 200L;

    /**
     * Vibrates for VIBRATE_DURATION (200 ms) whenever vibrate is set, and onResume always sets it.
     */
    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator v= (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            v.vibrate(VIBRATE_DURATION);
        }
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * The guard keeps a repeated callback from opening the camera a second time.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    /**
     * Its switch has no cases, so clicks that reach it do nothing; the dialog buttons go through
     * clickListener instead.
     */
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    //****************************************蓝牙开关锁相关辅助函数及回调函数**************************************//

    // 提示对话框
    public void showAlert(String alertContent) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(alertContent).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示");
        alertBuilder.show();
    }


    // 保存开锁操作记录
    private void reportUnlockResult(int results, String notes) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // 连接开锁记录网络服务器代码处理逻辑
            String memberId = PrefsUtils.getString(this,"memberid");
            String name = PrefsUtils.getString(this,"user_name");

            JSONArray jsonArray = new JSONArray();
            // memberid must be a numeric string; otherwise parseInt throws and no upload is sent.
            int userId = Integer.parseInt(memberId);
            // Read before the query; uploadCallback later passes this value to deleteRecords when
            // the server accepts the upload.
            sentRecordRowId = recordDatabase.lastRecordRowId();
            cursor = recordDatabase.query("select * from Record", null);
            if (cursor.moveToFirst()) {

                int i = 1;
                do {
                    Log.d("qs","查询到了"+i+"条！！！");
                    String btAdr = cursor.getString(cursor
                            .getColumnIndex("LockSetBTAdr"));
                    // Null text columns become empty strings, so each object keeps the key with an
                    // empty value instead of dropping it.
                    if(btAdr == null){
                        btAdr = "";
                    }
                    int deviceType = cursor.getInt(cursor
                            .getColumnIndex("DeviceType"));
                    int recordType = cursor.getInt(cursor
                            .getColumnIndex("RecordType"));
                    int result = cursor.getInt(cursor.getColumnIndex("Results"));
                    int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
                    int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
                    String time = cursor.getString(cursor
                            .getColumnIndex("Time"));
                    if (time == null){
                        time = "";
                    }
                    String note = cursor.getString(cursor
                            .getColumnIndex("Notes"));
                    if(note == null){
                        note = "";
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("lockSetBTAdr", btAdr);
                        jsonObject.put("deviceType", deviceType);
                        jsonObject.put("recordType", recordType);
                        jsonObject.put("results", result);
                        jsonObject.put("taskId", taskId);
                        jsonObject.put("leftNum", leftNum);
                        jsonObject.put("time", time);
                        jsonObject.put("leftNum", leftNum);
                        jsonObject.put("notes", note);
                        jsonObject.put("unLockUserId", userId);
                        jsonObject.put("unLockUserName", name);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    i++;
                } while (cursor.moveToNext());
            }else {
                Log.d("qs","No data in RecordTable!!!");
            }
            cursor.close();//关闭结果集

            // For example, with two stored rows Info becomes a three-element array: the two stored
            // rows, followed by this outcome stamped with the current time.
            Map<String, String> params = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = sdf.format(new Date(System.currentTimeMillis()));
                jsonObject.put("lockSetBTAdr", lockCode);
                jsonObject.put("deviceType", 1);
                jsonObject.put("recordType", 1);
                jsonObject.put("results", results);
                // taskId and residueDegree come from the last lock-info reply; after a success,
                // messageHandler has already lowered residueDegree.
                jsonObject.put("taskId", taskId);
            jsonObject.put("leftNum", residueDegree);
                jsonObject.put("notes", notes);
                jsonObject.put("time", time);
                jsonObject.put("unLockUserId", userId);
                jsonObject.put("unLockUserName", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            params.put("Info", jsonArray.toString());
            Log.d("qsarry",jsonArray.toString());
            // The telephony device id is sent as imei alongside the member id.
            TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            params.put("userid",PrefsUtils.getString(this,"memberid"));
            params.put("imei",imei);
            // Volley delivers the reply to uploadCallback or requestErrorListener. Nothing is
            // deleted on a request error, so the stored rows stay for the next report.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiConfig.saveUnlockByPhoneUrl,uploadCallback,requestErrorListener,params);
            RequestManager.getInstance().addToQueue(jsonObjectRequest,this);
        } else {
            // Offline, only this outcome is saved: existing rows are left as they are, and the
            // user is told it will be uploaded later.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time =sDateFormat.format(new Date(System.currentTimeMillis()));
            Log.d("qs","Network is not available!So insert RecordInfo Table!");
            UnlockRecord re = new UnlockRecord();
            re.setLockSetBTAdr(lockCode);
            re.setDeviceType(1);
            re.setRecordType(1);
            re.setResults(results);
            re.setTaskId(taskId);
            re.setLeftNum(residueDegree);
            re.setNotes(notes);
            re.setTime(time);
            recordDatabase.insertRecord(re);
            showAlert("当前无网络，离开信息已保存在数据库，将会在网络正常时上传。");
        }
    }

    /**
     * Shows a generic request-failure message and leaves the camera as it is.
     */
    ErrorListener requestErrorListener = new ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError requestError) {
            DialogUtils2.showMessage(CaptureActivity.this,"服务数据请求异常",DialogUtils2.DialogStyle.GradientCancel);
        }
    };

    /**
     * Used for the lock-info request: after the failure message, preview and decoding restart so
     * another code can be scanned.
     */
    ErrorListener requestRetryListener = new ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError requestError) {
            DialogUtils2.showMessage(CaptureActivity.this,"服务数据请求异常",DialogUtils2.DialogStyle.GradientCancel);
            restartPreview();

        }
    };
    // 连接获取蓝牙信息服务器回调监听
    Listener<JSONObject> bluetoothInfoCallback = new Listener<JSONObject> () {
        @Override
        public void onResponse(JSONObject jsonObject) {
            Log.d("qs", "response -------------> " + jsonObject.toString());
            try {
                int httpCode = jsonObject.getInt("code");
                switch (httpCode){
                    case 1 :
                        try {
                            String jsonString = jsonObject.getString("info");
                            // info is a JSON string nested inside the JSON reply, so it is parsed
                            // a second time. A missing key here stops the flow and restarts the
                            // preview.
                            JSONObject jsonObject2 = new JSONObject(jsonString);
                            bluetoothPwd = jsonObject2.getString("bluetoothpwd");
                            bluetoothIp = jsonObject2.getString("bluetoothip");
                            bluetoothSign = jsonObject2.getString("bluetoothsign");
                            taskId = jsonObject2.getInt("taskid");
                            residueDegree = jsonObject2.getInt("residuedegree");
                            Log.d("taskid",""+taskId);
                            Log.d("qsresiduedegree",""+residueDegree);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtils2.showMessage(CaptureActivity.this,"服务数据请求异常",DialogUtils2.DialogStyle.GradientCancel);
                            restartPreview();
                            return;
                        }
                        try
                        {
                            DialogUtils2.showLoading(CaptureActivity.this,"正在搜索蓝牙锁，请耐心等待");
                            // 保存蓝牙开锁记录
                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            String time =sDateFormat.format(new Date(System.currentTimeMillis()));
                            UnlockRecord re = new UnlockRecord();

                            re.setLockSetBTAdr(lockCode);
                            re.setDeviceType(1);
                            re.setRecordType(3);
                            re.setResults(3);
                            re.setTaskId(taskId);
                            re.setLeftNum(0);
                            re.setNotes("");
                            re.setTime(time);
                            recordDatabase.insertRecord(re);

                            // stopScan stops the previous scan and disconnects on a worker thread.
                            // The 500 ms sleep on this thread gives that work time to run before
                            // the new scan starts with the same callback.
                            stopScan();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            bluetoothAdapter.startLeScan(leScanCallback);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    default :
                        DialogUtils2.showMessage(CaptureActivity.this,"抱歉，此锁没有权限，开锁失败！",DialogUtils2.DialogStyle.GradientCancel);
                        restartPreview();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void restartPreview()
    {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        initCamera(surfaceHolder);
        if (captureHandler != null) {
            captureHandler.restartPreviewAndDecode();
        }
    }
    // 对话框点击监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // 开锁对话框
                case R.id.tv_cancel:
                    optionDialog.dismiss();
                    restartPreview();
                    break;
                // Bluetooth path: asks the server for this lock's Bluetooth data for the logged-in
                // member. The reply drives the scan in bluetoothInfoCallback, and a request error
                // restarts the preview.
                case R.id.b_open:
                    optionDialog.dismiss();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiConfig.lockSetByIdUrl+lockCode +
                            "&memberid=" + PrefsUtils.getString(CaptureActivity.this,"memberid"),bluetoothInfoCallback,requestRetryListener,null);
                    RequestManager.getInstance().addToQueue(jsonObjectRequest,this);
                    break;
                // FSU path: the device id, member, lock and project ids go in the query string of
                // a remote-control request, and no Bluetooth is involved.
                case R.id.fsu_open:
                    Log.d("qs",lockCode);
                    optionDialog.dismiss();
                    final TelephonyManager tm = (TelephonyManager)getWindow().getContext().getSystemService(TELEPHONY_SERVICE);
                    final String deviceId = tm.getDeviceId();
                    try {
                        ApiClient.sendRequest(ApiConfig.scanControlUrl+deviceId+"&userid="+PrefsUtils.getString(CaptureActivity.this,"memberid")+"&lockId="+
                                lockCode + "&projectId=" + PrefsUtils.getString(CaptureActivity.this,"projectId"), null, new HttpCallback() {
                            @Override
                            public void onStart() {
                                DialogUtils2.showLoading(CaptureActivity.this, "正在发送操作指令...");
                                super.onStart();
                            }

                            @Override
                            public void onFailure(Throwable arg0) {
                                DialogUtils2.dismiss(CaptureActivity.this);
                                restartPreview();
                            }

                            @Override
                            public void onSuccess(String result) {
                                DialogUtils2.dismiss(CaptureActivity.this);
                                // An empty or null body only closes the loading dialog.
                                if (result != null && result.length() != 0) {
                                    System.out.println("数据请求成功" + result);
                                    try {
                                        Log.d("qs", "数据请求成功"+result);
                                        // code is read as a string: "0" is failed, "1" is sent,
                                        // "2" is no permission and "3" is FSU not supported. The
                                        // error cases restart the preview, "1" leaves it stopped
                                        // behind the success message, and any other code only
                                        // closes the loading dialog.
                                        String status = new JSONObject(result).getString("code");

                                        if (status.equals("0")) {
                                            DialogUtils2.showMessage(CaptureActivity.this, "抱歉，指令发送失败！", DialogUtils2.DialogStyle.GradientCancel);
                                            restartPreview();
                                        }
                                        if(status.equals("1")) {
                                            DialogUtils2.showSuccess(CaptureActivity.this, "操作指令发送成功！");
                                        }
                                        if (status.equals("2")) {
                                            DialogUtils2.showMessage(CaptureActivity.this, "抱歉，没有权限，请重新申请权限！", DialogUtils2.DialogStyle.GradientCancel);
                                            restartPreview();
                                        }
                                        if(status.equals("3")) {
                                            DialogUtils2.showMessage(CaptureActivity.this, "抱歉，不支持FSU开锁！", DialogUtils2.DialogStyle.GradientCancel);
                                            restartPreview();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DialogUtils2.showMessage(CaptureActivity.this, "服务数据请求异常", DialogUtils2.DialogStyle.GradientCancel);
                                        restartPreview();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 蓝牙开关锁结果提示框
                case R.id.sudialog_retry:
                    resultDialog.dismiss();
                    restartPreview();
                    break;
                case R.id.dialog_cancel:
                    waitDialog.dismiss();
                    break;
                case R.id.tv_dialog_cancel:
                    searchDialog.dismiss();
                    break;
                // Retry after a failed search repeats the stop, the 500 ms pause and the rescan
                // from bluetoothInfoCallback, reusing the lock data already fetched.
                case R.id.tv_dialog_retry:
                    searchDialog.dismiss();
                    try {
                        DialogUtils2.showLoading(CaptureActivity.this,"正在搜索蓝牙锁，请耐心等待");
                        stopScan();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        bluetoothAdapter.startLeScan(leScanCallback);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 连接扫描到的蓝牙锁
    public void connectBle() {
        try {
            if (bluetoothDevice == null) {
                messageHandler.sendEmptyMessage(3);
            }else {
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        lockManager.connect(bluetoothDevice);
                    }
                }).start();

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    // 记录扫描到的蓝牙设备并停止扫描
    private void onDeviceFound(BluetoothDevice device) {

        bluetoothDevice = device;
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    @Override
    public void onReadLockCode(BleResponse response) {
        new Gson().toJson(response);
    }

    /**
     * On success it only starts a thread that sleeps for one second; the key data itself is not
     * read here.
     */
    @Override
    public void onReadKeyV2(BleResponse<KeyInfoResult> response) {
        new Gson().toJson(response);
        if(response.isSuccess()) {
            try {
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReadKey(BleResponse<BleDataItem> response) {
        new Gson().toJson(response);
        if(response.isSuccess()) {
            try {
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInitLockCode(BleResponse<KeyNumberResult> response) {
        new Gson().toJson(response);
    }

    /**
     * Success posts code 5; failure posts code 6 with the serialized response as its text. Both
     * outcome branches of messageHandler that report results start from here.
     */
    @Override
    public void onOpenLockTwo(BleResponse response) {
        String msg = new Gson().toJson(response);
        Log.d("hwl", "在线蓝牙开锁：" + msg);
        if (response.isSuccess()) {
            messageHandler.sendEmptyMessage(5);
        } else {
            Message message = new Message();
            message.what = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msginfo", "在线蓝牙开锁：" + msg);
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onSetKeyTime(BleResponse response) {
        new Gson().toJson(response);
    }

    @Override
    public void onOpenLockBatch(BleResponse response) {
        new Gson().toJson(response);
    }

    @Override
    public void onReadLog(BleResponse<List<LogEntry>> response) {
        new Gson().toJson(response);
        boolean success = response.isSuccess();
        if(success) {
            try {
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetOffline(BleResponse response) {
        new Gson().toJson(response);
    }

    @Override
    public void onReportReady() {

    }

    @Override
    public void onCloseLockTwo(BleResponse response) {

    }

    /**
     * After a successful connect, a worker thread waits one second, shows the opening message
     * through code 4 and sends the open command. A failed connect goes straight to code 6.
     */
    @Override
    public void onConnect(BleResponse response) {
        String msg = new Gson().toJson(response);
        Log.d("hwl", "连接蓝牙：" + msg);
        if (response.isSuccess()) {
            try {
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            if (bluetoothIp != null) {
                                messageHandler.sendEmptyMessage(4);
                                // In legacy mode only the lock number argument changes; the
                                // password, the fixed code and the two current dates are the same
                                // in both calls.
                                if(lockManager.legacyMode) {
                                    lockManager.openLockOne("00000001", bluetoothPwd, "0764", new Date(), new Date());
                                }else {
                                    lockManager.openLockOne(bluetoothIp, bluetoothPwd, "0764", new Date(), new Date());
                                }
                            } else {
                                Message message = new Message();
                                message.what = 6;
                                Bundle bundle = new Bundle();
                                bundle.putString("msginfo", "在线蓝牙开锁：锁具编号为空！");
                                message.setData(bundle);
                                messageHandler.sendMessage(message);
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        } else {
            Message message = new Message();
            message.what = 6;
            Bundle bundle = new Bundle();
            bundle.putString("msginfo", "连接蓝牙：" + msg);
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onKeyInit(BleResponse<KeyInitResult> response) {
        new Gson().toJson(response);
    }

    @Override
    public void onOpenLockOne(BleResponse response) {
        new Gson().toJson(response);
    }

    @Override
    public void onCloseLockOne(BleResponse response) {

    }

    @Override
    public void onDisconnect(BleResponse response) {
        // Only logs the disconnect; no dialog or field is changed.
        String msg = new Gson().toJson(response);
        Log.d("hwl", "断开连接：" + msg);
    }

    @Override
    public void onSdkInit(BleResponse<SdkInitResult> response) {
        String msg = new Gson().toJson(response);
        Log.d("hwl", "初始化SDK：" + msg);
    }

    // 更新数据库中该任务的剩余次数
    public void updateLockRecord(){
            recordDatabase.updateResidueByTask(taskId,residueDegree);
    }


    // 蓝牙扫描回调函数实现
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices with no name are skipped and are not counted.
            if ((device != null && device.getName() != null)) {
                scanCount++;
                // 蓝牙开锁流程
                if (device.getName().equals(bluetoothSign)) {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = sDateFormat.format(new Date(System.currentTimeMillis()));
                    UnlockRecord re = new UnlockRecord();
                    re.setLockSetBTAdr(lockCode); // 锁具编号
                    re.setDeviceType(1);
                    re.setRecordType(3);
                    re.setResults(1);
                    re.setTaskId(taskId);
                    re.setLeftNum(0);
                    re.setNotes("");
                    re.setTime(time);
                    recordDatabase.insertRecord(re);
                    onDeviceFound(device);
                    // Reset so that the next scan starts its count at zero.
                    scanCount = 0;
                    messageHandler.sendEmptyMessage(1);
                }else {
                    if(scanCount > 15) {
                        onDeviceFound(device);
                        messageHandler.sendEmptyMessage(7);
                    }
                }
            }
        }
    };
    // 主线程消息处理
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 根据不同的标识位，进行不同的处理，主要是提示框的相应显示与消除,
            switch (msg.what) {
                case 1:
                    DialogUtils2.showLoading(CaptureActivity.this,"正在初始化SDK，请耐心等待");
                    initSdk();
                    break;
                case 2:
                    DialogUtils2.showLoading(CaptureActivity.this,"连接蓝牙锁，请耐心等待");
                    Log.d("hwl","doConnectBle called");
                    connectBle();
                    break;
                case 3:
                    try {
                        DialogUtils2.dismiss(CaptureActivity.this);
                        resultDialog = new KeySuccessDialog(CaptureActivity.this,clickListener,"连接蓝牙锁：初始化失败，没有找到蓝牙锁！ ");
                        resultDialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    DialogUtils2.showLoading(CaptureActivity.this,"正在开锁，请耐心等待");
                    break;
                case 5:
                    try {
                        DialogUtils2.dismiss(CaptureActivity.this);
                        resultDialog = new KeySuccessDialog(CaptureActivity.this,clickListener,"开锁成功 ！");
                        resultDialog.show();


                        try {
                            new Thread(new Runnable(){
                                @Override
                                public void run(){
                                    lockManager.disconnect();
                                }
                            }).start();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // 开锁成功后更新剩余次数
                        if(residueDegree > 0) {
                            residueDegree--;
                            Log.d("qssuccess",""+residueDegree);
                            updateLockRecord();
                        }
                        // Reports success (1) with an empty note; this also uploads, or keeps, any
                        // stored rows.
                        reportUnlockResult(1,"");
                        // 上传服务器
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        String msgInfo = msg.getData().getString("msginfo");
                        DialogUtils2.dismiss(CaptureActivity.this);
                        resultDialog = new KeySuccessDialog(CaptureActivity.this,clickListener,"开锁失败 ！\n" + msgInfo);
                        resultDialog.show();
                        // Unlike the success case, a failure restarts the preview at once, so a
                        // new code can be scanned behind the dialog.
                        restartPreview();
                        try {
                            new Thread(new Runnable(){
                                @Override
                                public void run(){
                                    lockManager.disconnect();
                                }
                            }).start();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Failure (2) is reported with the message text as its note.
                        reportUnlockResult(2,msgInfo);
                        // 上传服务器
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        DialogUtils2.dismiss(CaptureActivity.this);
                        searchDialog= new LockDialog(CaptureActivity.this,clickListener);
                        searchDialog.show();
                        scanCount = 0;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Closes the key list dialog and shows a checking message; the chosen key's
                // address is only logged.
                case MESSAGE_KEYSELECTED:
                    waitDialog.dismiss();
                    String mac = msg.getData().getString("key_Mac");
                    Log.d("qs",mac);
                    try {
                        DialogUtils2.showLoading(CaptureActivity.this,"正在查看权限，请耐心等待");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    /**
     * Starts SDK init on a worker thread and posts code 2 right away, so the connect step begins
     * without waiting for that thread's init call or its two-second sleep.
     */
    public void initSdk() {

        try
        {
            new Thread(new Runnable(){
                @Override
                public void run(){
                    lockManager.init(
                            getApplicationContext(),
                            "YOUR_SDK_KEY",
                            "YOUR_APP_ID","YOUR_SDK_SECRET");
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * Stops the LE scan and disconnects the client on a worker thread, then returns at once; its
     * callers sleep briefly before scanning again.
     */
    public void stopScan()
    {
        try
        {
            new Thread(new Runnable(){
                @Override
                public void run(){
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    lockManager.disconnect();
                }
            }).start();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles a reply the same way as uploadCallback, except that codes 0 and other codes close
     * the loading dialog, and code 1 deletes the sent rows and posts what-code 518 after one
     * second.
     */
    Listener<JSONObject> unlockResultCallback = new Listener<JSONObject> () {
        @Override
        public void onResponse(JSONObject jsonObject) {
            Log.d("qs" , jsonObject.toString());

            try {
                int httpCode = jsonObject.getInt("code");
                switch (httpCode){
                    case 0 :
                        DialogUtils2.dismiss(CaptureActivity.this);
                        break;
                    case 1:
                        recordDatabase.deleteRecords(sentRecordRowId);
                        messageHandler.sendEmptyMessageDelayed(518, 1000);
                        break;
                    default :
                        DialogUtils2.dismiss(CaptureActivity.this);
                        showAlert("上传服务器失败，请稍后再试!");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
