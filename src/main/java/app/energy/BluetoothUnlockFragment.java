/*
 * Drives a Bluetooth LE lock-opening flow from a single screen. Tapping the open button fetches
 * the lock list for the host's FSU id and keeps the password, number and advertised name of the
 * last listed lock, then starts an LE scan for a device with that name. A Handler acts as a state
 * machine keyed by message codes: 1 initializes the SDK, 2 connects, 4 shows "opening", 5 and 6
 * report success or failure, 3 reports no device and 7 offers a rescan. LockBleClient reports back
 * through the BleCallback methods: onConnect starts the open request and onOpenLockTwo turns the
 * result into message 5 or 6. onCreateView must run before any click, because it creates
 * bleLockManager and bluetoothAdapter, which every later step uses.
 */
package app.energy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.CrossListActivity;
import com.zalritor.ui.activity.NewLockActivity;
import com.zalritor.ui.utils.DialogUtils;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.KeyListDialog;
import com.zalritor.ui.utils.KeySuccessDialog;
import com.zalritor.ui.utils.LockDialog;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.codec.BleCallback;
import app.codec.LockBleClient;
import app.codec.BleLogListener;
import com.google.gson.Gson;
import app.model.BleDataItem;
import app.model.KeyInfoResult;
import app.model.KeyInitResult;
import app.model.KeyNumberResult;
import app.model.LogEntry;
import app.model.BleResponse;
import app.model.SdkInitResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks do not reach the interface method onClick below, which is empty. The button and every
 * dialog are given the clickListener field instead, so new click handling belongs there.
 */
public class BluetoothUnlockFragment extends BaseFragment implements
        View.OnClickListener, BleCallback {
    /**
     * Read from the host activity's "FsuId" intent extra in initViews and appended to the
     * lock-list URL. It is also passed on when the add-lock screen is opened.
     */
    private String fsuId;
    /**
     * lockPassword, lockIp and lockSign are overwritten for each entry of the server's lock list,
     * so they hold the last entry. All three stay null until a list has been parsed.
     */
    private String lockPassword;
    private String lockIp;
    private String lockSign;
    /**
     * Set from whether the parsed lock list is empty, and it decides whether loadLockList starts a
     * scan.
     */
    private boolean hasLocks = false;
    /**
     * Replaced by a new KeySuccessDialog each time a result (messages 3, 5 and 6) is shown. The
     * confirm button dismisses the latest one.
     */
    private KeySuccessDialog messageDialog;
    /**
     * Built anew by message 7. Its retry and cancel buttons both dismiss it through clickListener.
     */
    private LockDialog retryDialog;
    private KeyListDialog cancelDialog;
    /**
     * The host activity cast in initViews, so the host must be a CrossListActivity or the cast
     * throws. Message 5 tells it the lock was opened.
     */
    private CrossListActivity crossActivity;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by onDeviceFound from the scan callback. When it is still null, connectBle posts message
     * 3 instead of connecting.
     */
    private BluetoothDevice lockDevice;
    /**
     * Created in onCreateView with this fragment as its BleCallback, so every connect, open and
     * disconnect result comes back to the overridden callbacks below.
     */
    private LockBleClient bleLockManager;
    /**
     * Counts named scan results that did not match lockSign. It is reset to 0 when the lock is
     * found and when the retry dialog (message 7) is shown.
     */
    private int scanCount = 0;
    /**
     * Only message 5 writes this field.
     */
    private int unlockState = 0; //设备开锁状态,0:未开锁  1:已开锁

    private TextView openButton;
    private View rootView;

    /**
     * 蓝牙扫描回调
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                return;
            }
            if (device.getName() == null) {
                return;
            }
            // Each advertisement counts, including repeats from the same device. One nearby
            // unrelated device advertising 16 times can therefore trigger the retry dialog.
            scanCount++;
            String name = device.getName();
            // If no list has been parsed, lockSign is null and String.equals(null) is false, so
            // every named result counts as a miss.
            if (name.equals(lockSign)) {
                scanCount = 0;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = formatter.format(new Date(System.currentTimeMillis()));
                // Stops the scan before message 1 starts SDK init, and keeps this device for
                // connectBle.
                onDeviceFound(device);
                handler.sendEmptyMessage(1);
            } else {
                // The test is strict, so the 16th named non-matching result (scanCount 16) is the
                // first to stop the scan and post message 7. The scan is stopped through
                // onDeviceFound, which also stores that device in lockDevice.
                if (scanCount > 15) {
                    onDeviceFound(device);
                    handler.sendEmptyMessage(7); //扫描蓝牙对话框提示
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles the ids of the open button and of the dialogs that were built with this
            // listener.
            switch (v.getId()) {
                case R.id.bluetoothopen:
                    // Starts the whole flow. The scan begins only after the server answers with at
                    // least one lock.
                    loadLockList();
                    break;
                case R.id.dialog_cancel: //取消按钮的点击事件
                    cancelDialog.dismiss();
                    break;
                case R.id.tv_dialog_retry:
                    // Retry rescans with the lockSign already loaded; the server is not asked
                    // again.
                    retryDialog.dismiss();
                    try{
                        DialogUtils2.showLoading(getActivity(), "正在搜索蓝牙锁，请耐心等待"); //scan the lock equipment
                        stopScan();
                        // stopScan does its work on its own thread. The new scan starts 500 ms
                        // later through the handler, so that work can run without blocking the
                        // click thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    bluetoothAdapter.startLeScan(scanCallback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_dialog_cancel:
                    retryDialog.dismiss();
                    break;
                case R.id.task_ac_back: //关闭按钮
                    // The close button finishes the host activity, not just this fragment.
                    getActivity().finish();
                    break;
                case R.id.sudialog_retry: //开锁结果对话框的确认按钮
                    // Dismisses both the loading dialog and the result dialog, whichever result
                    // produced it.
                    DialogUtils2.dismiss(getActivity());
                    messageDialog.dismiss();
                    break;
            }
        }
    };

    //处理请求开锁返回的消息
    private android.os.Handler handler = new android.os.Handler(){
        // Runs on the Looper of the thread that built the fragment. The scan callback and BLE
        // callbacks reach the UI only by posting these codes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //搜索到了蓝牙锁并初始化SDK
                    DialogUtils2.showLoading(getActivity(), "正在初始化SDK，请耐心等待");
                    // initSdk posts message 2 itself, so code 1 always leads to a connect attempt.
                    initSdk();
                    break;
                case 2://连接蓝牙锁
                    DialogUtils2.showLoading(getActivity(), "连接蓝牙锁，请耐心等待");
                    Log.d("hwl", "doConnectBle called");
                    // connectBle either posts message 3 or connects on a worker thread, and the
                    // result arrives in onConnect.
                    connectBle();
                    break;
                case 3://未找到蓝牙锁
                    try {
                        // Only connectBle sends code 3, when no device was stored.
                        DialogUtils2.dismiss(getActivity());
                        messageDialog = new KeySuccessDialog(getActivity(), clickListener, "连接蓝牙锁：初始化失败，没有找到蓝牙锁！ ");
                        messageDialog.show();
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                    break;
                case 4://正在开锁
                    // Only replaces the loading text. The open result arrives later as code 5 or
                    // 6.
                    DialogUtils2.showLoading(getActivity(), "正在开锁，请耐心等待");
                    break;
                case 5://锁开门成功
                    unlockState = 1;
                    try {
                        DialogUtils2.dismiss(getActivity());
                        // Reports the opened lock to the host activity before the success dialog
                        // is shown.
                        crossActivity.updateBluetoothLock(1);
                        messageDialog = new KeySuccessDialog(getActivity(), clickListener, "开锁成功 ！");
                        messageDialog.show();
                        try {
                            // Disconnect runs on its own thread, like every other LockBleClient
                            // call in this class, so the handler thread does not wait on the link.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    bleLockManager.disconnect();
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                    break;
                case 6://开锁失败
                    try {
                        // Every sender of code 6 puts its text under "msginfo", so this read finds
                        // it. The text is appended to the failure dialog.
                        String msgInfo = msg.getData().getString("msginfo");
                        DialogUtils2.dismiss(getActivity());
                        messageDialog = new KeySuccessDialog(getActivity(), clickListener, "开锁失败 ！\n" + msgInfo);
                        messageDialog.show();
                        try {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    bleLockManager.disconnect();
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception localException) {
                        // 对话框无法显示时忽略
                    }
                    break;
                case 7://没有搜寻到蓝牙锁
                    try {
                        DialogUtils2.dismiss(getActivity());
                        // Rebuilt on each miss limit. Its retry button stops the old scan and
                        // starts a new one.
                        retryDialog = new LockDialog(getActivity(), clickListener);
                        retryDialog.show();
                        // Together with the reset on a match, each new scan gets another 15 misses.
                        scanCount = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //获取锁列表
    private void loadLockList() {
        try {
            // The URL is plain concatenation. If fsuId is null the literal text "null" is
            // appended; with fsuId "F01" the URL ends in "F01".
            String url = ApiConfig.listLockByFsuUrl + fsuId;
            ApiClient.sendRequest(url, null, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    // An empty or null body ends the flow here with no dialog and no scan.
                    if (response == null || response.length() == 0) {
                        return;
                    }
                    System.out.println("数据请求成功");
                    try {
                        // Expects an object whose "info" field holds the lock array as text, which
                        // is parsed a second time. A JSONException at any point skips the rest of
                        // the parsing, and hasLocks then keeps the value set by an earlier call.
                        JSONObject resultJson = new JSONObject(response);
                        String info = resultJson.getString("info");
                        JSONArray infoArray = new JSONArray(info);

                        //没有锁，弹出提示
                        if (infoArray.length() == 0) {
                            // An empty list offers to open NewLockActivity for this FSU. Request
                            // code 8 is used for that activity.
                            hasLocks = false;
                            try {
                                DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(getActivity());
                                builder.setMessage("当前设备没有锁设备，是否需要新增？");
                                builder.setTitle("获取锁信息");
                                builder.setPositiveButton("新增", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent i = new Intent(getActivity(), NewLockActivity.class);
                                        i.putExtra("FsuId", fsuId);
                                        startActivityForResult(i, 8);
                                    }});
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }});
                                builder.create().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            hasLocks = true;
                        }

                        // Each entry overwrites the three lock fields, so with two entries the
                        // second one's password, number and name are used. A missing key throws
                        // and ends the loop.
                        for (int i = 0; i < infoArray.length(); i++) {
                            JSONObject object = (JSONObject) infoArray.get(i);
                            lockPassword = object.getString("blueToothPwd");
                            lockIp = object.getString("blueToothIp");
                            lockSign = object.getString("blueToothSign");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs outside the try, so a scan starts whenever hasLocks is true, including
                    // a value left from an earlier call.
                    if (hasLocks) {
                        try {
                            DialogUtils2.showLoading(getActivity(), "正在搜索蓝牙锁，请耐心等待"); //scan the lock equipment
                            stopScan();
                            // Same stop, pause and start order as the retry button, for the same
                            // reason. The pause runs on a worker thread, so the UI thread is not
                            // blocked.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Gives stopScan's own thread time to stop the old scan
                                        // and disconnect before a new scan starts.
                                        Thread.sleep(500L);
                                    } catch (InterruptedException localInterruptedException) {
                                        localInterruptedException.printStackTrace();
                                    }
                                    bluetoothAdapter.startLeScan(scanCallback);
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failed request only dismisses any loading dialog; nothing is retried.
                    DialogUtils2.dismiss(getActivity());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after rootView is inflated, because it looks up the open button in that view.
     */
    private void initViews() {
        fsuId = getActivity().getIntent().getStringExtra("FsuId");
        crossActivity = (CrossListActivity) getActivity();

        openButton = (TextView)rootView.findViewById(R.id.bluetoothopen);
        // Starts the button's animation from R.anim.img_animation; the LinearInterpolator keeps
        // the speed even.
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.img_animation);
        operatingAnim.setInterpolator(new LinearInterpolator());
        openButton.startAnimation(operatingAnim);
        openButton.setOnClickListener(clickListener);
    }

    /**
     * Shared by the match and miss branches of the scan callback, so both stop the scan and keep a
     * device.
     */
    private void onDeviceFound(BluetoothDevice paramBluetoothDevice) {
        lockDevice = paramBluetoothDevice;
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    public void connectBle() {
        try {
            // A null device posts message 3 and shows the "lock not found" dialog instead of
            // connecting.
            if (lockDevice == null) {
                handler.sendEmptyMessage(3);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a worker thread, and the outcome is delivered to onConnect.
                        bleLockManager.connect(lockDevice);
                    }
                }).start();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callers wait 500 ms after calling this before starting a scan, because the stop and
     * disconnect run on a separate thread.
     */
    public void stopScan() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(scanCallback);
                    // Also drops any link left from an earlier attempt, so each scan starts with
                    // no connection.
                    bleLockManager.disconnect();
                }
            }).start();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台线程初始化锁具SDK，随后发送连接蓝牙锁的消息
     */
    public void initSdk() {
        // The init call and the 2000 ms pause both run on the worker. Message 2 is sent from the
        // calling thread right after the worker starts, without waiting for either, and the init
        // outcome reaches onSdkInit.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bleLockManager.init(getActivity().getApplicationContext(), "YOUR_SDK_AUTH_CODE",
                            "1478746865348", "12345678");
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onReportReady() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any view returned by super is discarded; this fragment builds its own view from the
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so the layout's root layout params are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.bluetoothunlock_fragment, null);
        // initViews needs rootView, which is why it runs after the inflate and before the
        // Bluetooth setup.
        initViews();

        // The client must exist before any click, because stopScan, connectBle and initSdk all
        // call it.
        bleLockManager = new LockBleClient(this);
        // bleLogListener is a field initialized at construction, so it is set before this runs.
        bleLockManager.setListener(bleLogListener);
        bluetoothManager = (BluetoothManager)getActivity().getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter  = bluetoothManager.getAdapter();
        // Without an adapter the host is finished and the view returned unused. Later clicks would
        // then fail, because bluetoothAdapter stays null.
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), "本地蓝牙不可用", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return rootView;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Turns Bluetooth on directly, without asking the user, when it is off.
            bluetoothAdapter.enable();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }
    /**************************************
     * SDK数据日志回调
     */
    BleLogListener bleLogListener = new BleLogListener() {
        @Override
        public void onLog(LogType type, String log) {
            // Every branch does nothing, so SDK data logs are received and discarded.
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
     * 在线蓝牙开锁结果回调
     */
    @Override
    public void onOpenLockTwo(final BleResponse paramResponse) {
        // The response is serialized once and used both for the log line and for the failure text.
        String json = new Gson().toJson(paramResponse);
        Log.d("hwl", "在线蓝牙开锁：" + json);

        // Only this callback turns an open result into message 5 or 6. onOpenLockOne below only
        // serializes its response.
        if (paramResponse.isSuccess()) {
            handler.sendEmptyMessage(5);
        } else {
            // A new Message with a Bundle is needed because code 6 carries its text under
            // "msginfo".
            Message msg = new Message();
            msg.what = 6;

            // 创建一个Bundle对象
            Bundle data = new Bundle();
            // 向Bundle中添加数据
            data.putString("msginfo", "在线蓝牙开锁：" + json);
            // 将Bundle对象设置为msg的data
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * 连接蓝牙结果回调，连接成功后发起开锁
     */
    @Override
    public void onConnect(BleResponse paramResponse) {
        // Called by LockBleClient after connectBle's worker starts the connect; it decides whether
        // to open.
        String json = new Gson().toJson(paramResponse);
        Log.d("hwl", "连接蓝牙：" + json);

        // After connecting, a worker thread pauses 1000 ms before it sends the open request.
        if (paramResponse.isSuccess()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        try {
                            // lockIp is null when no lock list was parsed. That case becomes
                            // failure message 6 with its own text instead of an open call.
                            if (lockIp != null) {
                                // Message 4 is posted before the open call. The result arrives
                                // later through onOpenLockTwo.
                                handler.sendEmptyMessage(4);
                                // legacyMode picks a fixed lock number instead of lockIp. Both
                                // branches pass the same password, the same constant and two Date
                                // values taken at the call.
                                if (bleLockManager.legacyMode) { // 旧锁模式使用固定编号
                                    bleLockManager.openLockOne("00000001", lockPassword, "0764",
                                            new Date(), new Date());
                                } else { //使用锁具编号
                                    bleLockManager.openLockOne(lockIp, lockPassword, "0764",
                                            new Date(), new Date());
                                }
                            } else {
                                Message msgErr = new Message();
                                msgErr.what = 6;

                                // 创建一个Bundle对象
                                Bundle data = new Bundle();
                                // 向Bundle中添加数据
                                data.putString("msginfo", "在线蓝牙开锁：锁具编号为空！");
                                // 将Bundle对象设置为msg的data
                                msgErr.setData(data);
                                handler.sendMessage(msgErr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A failed connect goes straight to message 6 with the serialized response as its
            // text.
            Message msg = new Message();
            msg.what = 6;

            // 创建一个Bundle对象
            Bundle data = new Bundle();
            // 向Bundle中添加数据
            data.putString("msginfo", "连接蓝牙：" + json);
            // 将Bundle对象设置为msg的data
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }


    @Override
    public void onReadLog(final BleResponse<List<LogEntry>> paramResponse) {
        // The serialized text is discarded. On success the worker thread only sleeps, so this
        // callback changes no field and posts no message.
        new Gson().toJson(paramResponse);
        if (paramResponse.isSuccess()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000L);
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
    public void onReadKey(final BleResponse<BleDataItem> paramResponse) {
        // Same handling as onReadLog: the serialized text is discarded and no state or UI changes.
        new Gson().toJson(paramResponse);
        if (paramResponse.isSuccess()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000L);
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
    public void onReadKeyV2(final BleResponse<KeyInfoResult> paramResponse) {
        // Same handling again for the KeyInfoResult response.
        new Gson().toJson(paramResponse);
        if (paramResponse.isSuccess()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000L);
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
     * 初始化SDK结果回调
     */
    @Override
    public void onSdkInit(BleResponse<SdkInitResult> paramResponse) {
        // Only logs. Whether init succeeded does not affect the flow, because initSdk has already
        // posted message 2.
        Log.d("hwl", "初始化SDK：" + new Gson().toJson(paramResponse));
    }

    /**
     * 断开连接结果回调
     */
    @Override
    public void onDisconnect(BleResponse paramResponse) {
        // Only logs. Messages 5 and 6 and stopScan call disconnect without waiting for this
        // result.
        Log.d("hwl", "断开连接：" + new Gson().toJson(paramResponse));
    }

    @Override
    public void onSetKeyTime(final BleResponse paramResponse) {
        // This callback and the ones below it only serialize and discard the response, or do
        // nothing.
        new Gson().toJson(paramResponse);
    }


    @Override
    public void onInitLockCode(final BleResponse<KeyNumberResult> paramResponse) {
        new Gson().toJson(paramResponse);
    }


    @Override
    public void onSetOffline(final BleResponse paramResponse) {
        new Gson().toJson(paramResponse);
    }


    @Override
    public void onOpenLockOne(final BleResponse paramResponse) {
        new Gson().toJson(paramResponse);
    }


    @Override
    public void onReadLockCode(final BleResponse paramResponse) {
        new Gson().toJson(paramResponse);
    }

    @Override
    public void onKeyInit(final BleResponse<KeyInitResult> paramResponse) {
        new Gson().toJson(paramResponse);
    }


    @Override
    public void onOpenLockBatch(final BleResponse paramResponse) {
        new Gson().toJson(paramResponse);
    }


    @Override
    public void onCloseLockOne(final BleResponse paramResponse) {

    }


    @Override
    public void onCloseLockTwo(final BleResponse paramResponse) {

    }

}
