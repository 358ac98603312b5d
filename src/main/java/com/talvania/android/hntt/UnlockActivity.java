/*
 * Finds a Bluetooth LE lock whose advertised name starts with HNTT and unlocks it through
 * LockBleClient. A button press stops any scan and restarts it half a second later. The first
 * matching advertisement stores the device, stops scanning and posts message 1. The handler maps
 * message codes to steps: start the SDK, connect, report that no lock was found, show loading or
 * result dialogs, or send the open command. Scanning, stopping, SDK start and connecting each run
 * on new worker threads, while dialogs go through the handler. BleLogListener copies the client's
 * send and receive traffic to logcat.
 */
package com.talvania.android.hntt;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.codec.BleLogListener;
import app.codec.LockBleClient;

/**
 *	蓝牙锁开锁界面：扫描名称以HNTT开头的蓝牙锁，找到后初始化SDK、连接蓝牙锁并开锁，过程写入日志
*/

public class UnlockActivity extends Activity {
    
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothDevice bleDevice;
    private LockBleClient lockClient;
    private Button unlockButton;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    
    private RelativeLayout backLayout;
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
    /**
     * Only zero shows the searching dialog in startScan; the click handler resets it before each
     * scan.
     */
    private int scanAttempts = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble2);
		
        // Routes the lock client's log events to bleLogListener so packet traffic shows up in
        // logcat.
        lockClient.setListener(bleLogListener);

		bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "本地蓝牙不可用", Toast.LENGTH_SHORT).show();
            finish();
        } else if (!bluetoothAdapter.isEnabled()) {
            // enable() returns before the radio is on, so the first scan may start while Bluetooth
            // is still powering up.
            bluetoothAdapter.enable();
        }

        unlockButton = (Button) findViewById(R.id.btn_unlock);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    scanAttempts = 0;
                    startScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        backLayout = (RelativeLayout)findViewById(R.id.mypatorl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Stopping the scan and dropping the lock connection before finishing keeps the
			    // callbacks from running after the screen closes.
			    stopScan();
			    finish();
			}
		});
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("hwl", "onKeyDown KEYCODE_BACK start");
            stopScan();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void setBleDevice(BluetoothDevice dev) {
        logMessage("\n发现蓝牙钥匙：" + dev.getName() + ",已停止扫描！");
        bleDevice = dev;
        // Stopping here makes later advertisements from the same or another lock stop reaching
        // scanCallback once a match is found.
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    /**
     * The handler is created with the activity on the main thread, so messages posted from scan or
     * worker threads are handled there, where dialogs can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:// 初始化sdk
                DialogUtils2.showLoading(UnlockActivity.this, "正在初始化SDK，请耐心等待");
                Log.d("hwl", "doInitSDK called");
                initSdk();
                break;
            case 2:// 连接蓝牙锁
                DialogUtils2.showLoading(UnlockActivity.this, "连接蓝牙锁，请耐心等待");
                Log.d("hwl", "doConnectBle called");
                connectBle();
                break;
            case 3:// 没有找到蓝牙锁
            	DialogUtils2.dismiss(UnlockActivity.this);
                showAlert("连接蓝牙锁：初始化失败，没有找到蓝牙锁！ ");
                break;
            case 4:// 开锁前
                DialogUtils2.showLoading(UnlockActivity.this, "正在读取蓝牙锁信息，请耐心等待");
                break;
            case 5:// 开锁成功
                DialogUtils2.dismiss(UnlockActivity.this);
                showAlert("开锁成功 ！");
                break;
            case 6:// 开锁失败
                // Failure text comes from the "msginfo" bundle entry; if it is missing, Java
                // string concatenation appends "null".
                String info6 = msg.getData().getString("msginfo");
                DialogUtils2.dismiss(UnlockActivity.this);
                showAlert("开锁失败 ！" + info6);
                break;
            case 7:// 开锁失败
                String info7 = msg.getData().getString("msginfo");
                DialogUtils2.dismiss(UnlockActivity.this);
                showAlert("开锁失败 ！" + info7);
                break;
            case 8:// 开始解锁
                DialogUtils2.showLoading(UnlockActivity.this, "正在开锁，请耐心等待");
                // The lock code travels in the "strLockCode" bundle entry and goes unchanged to
                // openLock.
                String code = msg.getData().getString("strLockCode");
                openLock(code);
                break;

            }
        }
    };

    public void showAlert(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("温馨提示");
        b.show();

    }

    public void connectBle() {
        try {
            // With no lock found yet, message 3 closes the loading dialog and shows the not-found
            // alert instead of connecting.
            if (bleDevice == null) {
                handler.sendEmptyMessage(3);
            } else {
                // The connect call runs on its own thread so a slow Bluetooth handshake does not
                // block the main thread; the catch covers only starting that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lockClient.connect(bleDevice);
                    }
                }).start();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopScan() {
        try {
            // Both calls run in the background and stopScan returns at once, which is why
            // startScan waits before rescanning.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(scanCallback);
                    lockClient.disconnect();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScan() {
        if (scanAttempts == 0) {
            DialogUtils2.showLoading(this, "正在搜索蓝牙锁，请耐心等待");
        }
        
        stopScan();
        // This gives the background stop from stopScan time to run before a new scan starts. The
        // 500 ms wait runs on a worker thread, so the main thread is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // From here scanCallback is called for each advertisement until setBleDevice or
                // stopScan stops the scan.
                bluetoothAdapter.startLeScan(scanCallback);
            }
        }).start();
    }

    public void initSdk() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // SDK start runs off the main thread, and the pause after it only delays that
                    // worker thread; initSdk has already returned.
                    lockClient.init(getApplicationContext(),
                            "YOUR_SDK_KEY",
                            "YOUR_APP_ID", "YOUR_SDK_PASSWORD");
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
    }

    public void openLock(String strLockCode) {
    	Log.d("hwl","openLock strLockCode = " + strLockCode);
        // Sends the open command with the given code, two fixed string arguments and two Date
        // values taken at the moment of the call.
        lockClient.openLockOne(strLockCode, "0000000090354130", "0764", new Date(), new Date());
    }

    /**
     * Maps each traffic type to a labelled logcat line; any other type is skipped.
     */
    BleLogListener bleLogListener = new BleLogListener() {
        @Override
        public void onLog(LogType type, String msg) {
            switch (type) {
            case SEND_DATA:
                logMessage(":发送数据：" + msg);
                break;
            case RECEIVE_DATA:
                logMessage(":接收数据：" + msg);
                break;
            case SEND_PACKAGE:
                logMessage(":发送包：" + msg);
                break;
            case RECEIVED_PACKAGE:
                logMessage(":接收包：" + msg);
                break;
            }
        }
    };

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        	Log.d("hwl","onLeScan called");
            // Devices that advertise no name are skipped, because the prefix test needs a name.
            if (device != null && device.getName() != null) {
                Log.d("hwl","device.getName() = " + device.getName());

                // 名称不足4个字符时整体比较，避免越界
                String lftName = device.getName().length() >= 4
                        ? device.getName().substring(0, 4) : device.getName();
                Log.d("hwl","lftName = " + lftName);
                // Names shorter than four characters are compared whole, so "HNT" gives "HNT" and
                // fails, while "HNTT-01" gives "HNTT" and matches.
                if ("HNTT".compareTo(lftName) == 0) {
                	Log.d("hwl","setBLEDevice");
                    setBleDevice(device);
                	Log.d("hwl","doInitSDK");
                    // Message 1 makes the handler show the SDK loading dialog and call initSdk on
                    // the main thread.
                    handler.sendEmptyMessage(1);
                } else {
                	Log.d("hwl","Not equal lftName = " + lftName);
                }
            }

            Log.d("hwl","onLeScan exit");
        }
    };

    private void logMessage(String msg) {
        // Every log line uses the "hwl" tag and goes only to logcat, not to the screen.
        Log.d("hwl", msg);
    }
}
