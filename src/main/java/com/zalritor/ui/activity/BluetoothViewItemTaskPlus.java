/*
 * Lists nearby Bluetooth locks that the local database allows the user to open, and runs the scan,
 * connect, open or close, and record-upload sequence for one chosen lock. A low-energy scan in
 * browsing mode sends each newly seen address through the handler into a database lookup, which
 * fills a list sorted by distance. Choosing a row switches the scan to targeted mode. When the
 * chosen address is found, a chain of handler messages initialises the lock client, connects, and
 * sends the open or close command. Lock client callbacks post result messages back to the handler,
 * which shows dialogs, lowers the remaining use count and uploads events. Each upload sends every
 * queued Record row plus the new event; without network the event is queued instead, and at
 * startup the queue is flushed before scanning begins.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.KeyListDialog;
import com.zalritor.ui.utils.KeySuccessDialog;
import com.zalritor.ui.utils.LockDialog;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.PrefsUtils;

import app.adapter.BluetoothLockAdapter;
import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;
import app.activity.BaseActivity;
import app.codec.LockBleClient;
import app.codec.BleLogListener;
import app.codec.BleCallback;
import app.lock.BleDatabase;
import app.dialog.MessageDialog;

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
import app.model.BleResponse;
import app.model.KeyInfoResult;
import app.model.KeyInitResult;
import app.model.KeyNumberResult;
import app.model.LogEntry;
import app.model.SdkInitResult;

import app.model.LockInfo;
import app.model.UnlockRecord;

/**
 * Activity that is also the click listener, the lock client callback target and the swipe-refresh
 * listener. Most of its state lives in fields shared by the UI thread, the scan callbacks and
 * short worker threads, and the handler below orders most transitions between steps.
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class BluetoothViewItemTaskPlus extends BaseActivity implements View.OnClickListener, BleCallback,SwipeRefreshLayout.OnRefreshListener
{
	// Handler message codes
	private static final int SDK_INIT = 1;
	private static final int CONNECT_BLE = 2;
	private static final int MESSAGE_INITFAILDIALOG = 3;
	private static final int PROVE_LOCKLEGITIMATE = 4;
	private static final int MESSAGE_SUCCESSDIALOG = 5;
	private static final int MESSAGE_FAILDIALOG = 6;
	private static final int MESSAGE_SHOWDIALOG = 7;
	private static final int MESSAGE_SHOWDEVICES = 8;
	private static final int MESSAGE_GETDATA = 518;
	private static final int MESSAGE_FINDBLE = 618;
	private static final int MESSAGE_REFRESH = 718;
	private static final int START_NAVIGATION = 33335555;
	private static final int SEARCH_BLE = 66665555;
	private static final int MESSAGE_SKSUCCESS = 88889999;
	private static final int START_BLETOOTH = 99998888;
	
	private SwipeRefreshLayout refreshLayout;
	
	private ListView lockListView;
	
	private BluetoothLockAdapter lockAdapter;
	
	private RelativeLayout backLayout;
	
	// Lock client created in initViews. Its results arrive in the on... overrides below, and its
	// legacyMode flag decides which lock number is sent with a command.
	private LockBleClient lockManager;

	private BluetoothAdapter bluetoothAdapter;
	
	private BluetoothManager bluetoothManager;
	
	// Device that connectBluetoothLock connects to, set by onLockFound or onKeyFound. When it is
	// null at the connect step, the init-failure dialog is shown instead of connecting.
	private BluetoothDevice foundDevice;
	
	// Local store for queued Record rows and cached LockInfo rows. onCreate opens it before any
	// upload or scan callback can read it.
	private BleDatabase dbHelper = null;
	// rowid of the newest Record row when the last upload read the table.
	private long sentRecordRowId;
	
	// Last position from LocationReceiver, used as the origin for each lock's distance. Until the
	// first fix arrives it stays 0.0, so early distances are measured from latitude 0, longitude
	// 0.
	private double latitude;
	
	private double longitude;
	
	private final double earthRadius = 6378137.0;
	
	// Single cursor field reused by every query method. Each method closes it before returning, so
	// two queries must never overlap.
	private Cursor cursor = null;
	
	// Counts non-matching sightings during a targeted lock scan. Past 15 the scan is abandoned and
	// the retry dialog opens, and opening that dialog resets the count.
	private int lockScanCount = 0;
	
	// Counts named sightings during a key scan, including first sightings; MESSAGE_SHOWDEVICES
	// resets it.
	private int keyScanCount = 0;
	
	private LocationClient locationClient = null;
	
	private BDLocationListener locationReceiver = new LocationReceiver();
	
	// Most recent progress dialog. Each step replaces it, and the result paths dismiss whichever
	// one is current at that moment.
	private MessageDialog loadingDialog;
	
	// Address of the lock chosen from the list. In targeted mode it is matched exactly against
	// scan results, and it is written into each event record.
	private String lockBtAddress = null;
	
	private KeyListDialog deviceListDialog;
	
	private KeySuccessDialog messageDialog;
	
	private LockDialog retryDialog;
	
	// Lock number sent with the open or close command. When it is null, the open step posts a
	// failure instead of sending a command.
	private String lockNo;
	
	// Set from the chosen row only in START_BLETOOTH; SEARCH_BLE keeps whatever value was set
	// before.
	private int taskId;
	
	private int deviceType;
	
	// Password sent with open and close commands, trimmed from the chosen row.
	private String lockPassword;
	
	// Remaining uses of the chosen lock. A value of 0 blocks opening, and each successful open
	// lowers it and writes it back to the list and the database.
	private int remainingCount;
	
	// Position of the chosen row in lockList, read later by updateLockRemaining; it is -1 until a
	// row is chosen.
	private int selectedIndex = -1;
	
	// Mode switch for lockScanCallback. False means browse and look up each new address; true
	// means wait for lockBtAddress and then start the connect chain.
	private boolean scanStopRequested = false;
	
	// 1 sends an open command at the PROVE_LOCKLEGITIMATE step and 0 sends a close command.
	// START_BLETOOTH sets it to 1 and SEARCH_BLE sets it to 0.
	private int isLockAction = 1;
	
	// Rows shown by the adapter, sorted by distance. The search filter rebuilds it from
	// allLockList, so it can hold only a subset.
	private List<LockInfo> lockList;
	
	// Every lock found since the last refresh, in discovery order. It is kept so that a later
	// search can start again from the full set.
	private List<LockInfo> allLockList;
	
	private LinearLayout searchLayout;
	
	private RelativeLayout titleLayout;
	
	private TextView refreshText;
	
	private EditText searchEdit;
	
	// Sends the lock client's packet-level logs to logcat with a direction prefix; log types
	// outside the four packet cases are dropped.
	BleLogListener bleLogListener = new BleLogListener() {
		
        @Override
        public void onLog(BleLogListener.LogType type, String log) {
            switch (type) {
                case SEND_DATA:
                	logMessage(":发送数据：" + log);
                    break;
                case RECEIVE_DATA:
                	logMessage(":接收数据：" + log);
                    break;
                case SEND_PACKAGE:
                	logMessage(":发送包：" + log);
                    break;
                case RECEIVED_PACKAGE:
                	logMessage(":接收包：" + log);
                    break;
                default:
                    break;
            }
        }
    };
	
	// Devices already seen in the current scan. The contains check makes each device trigger its
	// lookup once, until MESSAGE_REFRESH clears the list.
	private ArrayList<BluetoothDevice> scannedDevices = new ArrayList<>();
	
	// Name and address maps for the key list dialog, appended during a key scan in the same order
	// as scannedDevices.
	private List<Map<String, Object>> scanResults = new ArrayList<Map<String, Object>>();
	
	// Collects named devices for the key list dialog. The counter rises on every named sighting,
	// first ones included, and the dialog opens on the first repeat sighting once the count is
	// over 15. For example, 16 distinct devices followed by one repeat open it at count 17.
	private BluetoothAdapter.LeScanCallback keyScanCallback = new BluetoothAdapter.LeScanCallback() {
		
		public void onLeScan(BluetoothDevice device, int paramInt, byte[] scanRecord) {
			// Unnamed devices leave before counting, so they neither join the list nor move the
			// counter.
			if ((device == null) || (device.getName() == null)) {
				Log.d("qs", "onLeScan exit");
				return;
			}
			keyScanCount++;
			if (device.getName() != null)
			{
				if (!scannedDevices.contains(device))
				{
					scannedDevices.add(device);
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("name", device.getName());
					data.put("mac", device.getAddress());
					scanResults.add(data);
				}
				else
				{
					Log.d("==", device.getName() + "已经在列表中！");
					// onKeyFound stops the key scan, and MESSAGE_SHOWDEVICES sets the counter back
					// to zero for the next key scan.
					if (keyScanCount > 15) {
						onKeyFound(device);
						loadingDialog.dismiss();
	    	    		handler.sendEmptyMessage(MESSAGE_SHOWDEVICES);
						Log.d("qs", "获取全部蓝牙钥匙信息");
					}
				}
			}
			Log.d("qs", "onLeScan exit");
		}
	};
	
	// Serves both lock scan modes, chosen by scanStopRequested. Browsing forwards every new
	// address to the handler for a database lookup; targeted mode waits for the chosen lock's
	// address.
	private BluetoothAdapter.LeScanCallback lockScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		public void onLeScan(BluetoothDevice device, int paramInt, byte[] scanRecord)
		{
			Log.d("qs", "onLeScan called");
			if ((device == null) || (device.getAddress() == null))
			{
				return;
			}
			if (!scanStopRequested)
			{
				Log.d("hwl", "size=" + scannedDevices.size());
				// Only the first sighting of a device posts MESSAGE_FINDBLE. The lookup runs on
				// the handler's thread because it changes the list and the adapter.
				if (!scannedDevices.contains(device))
				{
					scannedDevices.add(device);
					String deviceAddress = device.getAddress();
					Log.d("qs", "Address = " + deviceAddress);
					Message msg = new Message();
		    		msg.what = MESSAGE_FINDBLE;
		    		Bundle data = new Bundle();
		    		data.putString("Address", deviceAddress);
		    		msg.setData(data);
		    		handler.sendMessage(msg);
				}
				else
				{
					Log.d("qs", device.getAddress() + "已经在列表中！");
				}
			}
			else
			{
				// Exact string match, so the stored address must have the same form that
				// BluetoothDevice.getAddress() returns.
				if (device.getAddress().equals(lockBtAddress))
				{
					// Stores a record of type 3 with result 1 for the found lock, then stops the
					// scan and posts SDK_INIT, which starts the initialise, connect and command
					// chain.
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
					UnlockRecord record = new UnlockRecord();
					record.setLockBtAddress(lockBtAddress);
					record.setDeviceType(1);
					record.setRecordType(3);
					record.setResults(1);
					record.setTaskId(taskId);
					record.setLeftNum(0);
					record.setNotes("");
					record.setTime(time);
					dbHelper.insertRecord(record);
					onLockFound(device);
					loadingDialog.dismiss();
					handler.sendEmptyMessage(SDK_INIT);
				}
				else
				{
					// Every other device counts as a miss. The 16th miss stops the scan and offers
					// a retry; onLockFound also stores that other device in foundDevice.
					lockScanCount++;
					if (lockScanCount > 15) {
						onLockFound(device);
						loadingDialog.dismiss();
	    	    		handler.sendEmptyMessage(MESSAGE_SHOWDIALOG);
					}
				}
			}
		}
	};
	
	
	// Reports a recordType 4 event for the chosen lock; SEARCH_BLE calls it with result 1. Online,
	// it sends every queued Record row plus this event in one request handled by
	// saveRecordListener. Offline, it stores the event as a Record row and warns the user, so the
	// next online upload carries it.
	private void uploadLockRecord(int results, String notes)
	{
		if (NetworkUtils.isNetworkAvailable(BluetoothViewItemTaskPlus.this))
		{
			String userId = PrefsUtils.getString(BluetoothViewItemTaskPlus.this, "memberid");
			String userName = PrefsUtils.getString(BluetoothViewItemTaskPlus.this, "user_name");
			// Parsed before the query, so a non-numeric memberid throws before the cursor opens.
			int unLockUserId = Integer.parseInt(userId);
			sentRecordRowId = dbHelper.lastRecordRowId();
			// Reads the whole queue, so every Record row goes into the request, not only rows for
			// this lock.
			cursor = dbHelper.query("select * from Record", null);
			JSONArray infoArray = new JSONArray();
			if (cursor.moveToFirst())
			{
				int i = 1;
				do
				{
					Log.d("qs", "查询到了" + i + "条！！！");
					// Null text columns become empty strings, so every JSON object carries every
					// key.
					String lockSetBTAdr = cursor.getString(cursor.getColumnIndex("LockSetBTAdr"));
					if (lockSetBTAdr == null)
					{
						lockSetBTAdr = "";
					}
					int deviceType = cursor.getInt(cursor.getColumnIndex("DeviceType"));
					int recordType = cursor.getInt(cursor.getColumnIndex("RecordType"));
					int recordResults = cursor.getInt(cursor.getColumnIndex("Results"));
					int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
					int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
					String recordNotes = cursor.getString(cursor.getColumnIndex("Notes"));
					if (recordNotes == null)
					{
						recordNotes = "";
					}
					String time = cursor.getString(cursor.getColumnIndex("Time"));
					if (time == null)
					{
						time = "";
					}
					JSONObject json = new JSONObject();
					try
					{
						json.put("lockSetBTAdr", lockSetBTAdr);
						json.put("deviceType", deviceType);
						json.put("recordType", recordType);
						json.put("results", recordResults);
						json.put("taskId", taskId);
						json.put("leftNum", leftNum);
						json.put("time", time);
						json.put("leftNum", leftNum);
						json.put("notes", recordNotes);
						json.put("unLockUserId", unLockUserId);
						json.put("unLockUserName", userName);
						infoArray.put(json);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					// Leaves the loop after the last row; the counter i only numbers the log
					// lines.
					if (!cursor.moveToNext())
					{
						break;
					}
					i++;
				}
				while (true);
			}
			else
			{
				Log.d("qs", "No data in RecordTable!!!");
			}
			cursor.close();
			Map<String, String> params = new HashMap<String, String>();
			// The new event is appended after the queued rows and is not written to Record on this
			// path. If the request fails, only the queued rows remain for a later upload.
			JSONObject infoJson = new JSONObject();
			try
			{
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
				infoJson.put("lockSetBTAdr", lockBtAddress);
				infoJson.put("deviceType", 1);
				infoJson.put("recordType", 4);
				infoJson.put("results", results);
				infoJson.put("taskId", taskId);
				infoJson.put("leftNum", remainingCount);
				infoJson.put("notes", notes);
				infoJson.put("time", time);
				infoJson.put("unLockUserId", unLockUserId);
				infoJson.put("unLockUserName", userName);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			infoArray.put(infoJson);
			params.put("Info", infoArray.toString());
			// getDeviceId needs the phone-state permission; its value is sent as the imei
			// parameter.
			String deviceId = ((TelephonyManager) this.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			params.put("userid", PrefsUtils.getString(BluetoothViewItemTaskPlus.this, "memberid"));
			params.put("imei", deviceId);
			Log.d("qs", infoArray.toString());
			String url = ApiConfig.baseUrl + "S3EG/test/unLockData_SaveUnLockDataByPhone.do";
			// saveRecordListener clears the queue on code 1. errorListener only reports the
			// failure and leaves the queue as it was.
			JsonObjectRequest json = new JsonObjectRequest(url, saveRecordListener, errorListener, params);
			RequestManager.getInstance().addToQueue(json, BluetoothViewItemTaskPlus.this);
		}
		else
		{
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			Log.d("qs", "Network is not available!So insert RecordInfo Table!");
			UnlockRecord record = new UnlockRecord();
			record.setLockBtAddress(lockBtAddress);
			record.setDeviceType(1);
			record.setRecordType(4);
			record.setResults(results);
			record.setTaskId(taskId);
			record.setLeftNum(remainingCount);
			record.setNotes(notes);
			record.setTime(time);
			dbHelper.insertRecord(record);
			showWarning("当前无网络，离开信息已保存在数据库，将会在网络正常时上传。");
		}
	}
	
	Response.Listener<JSONObject> lockListCallback = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			Log.d("qs", response.toString());
			DialogUtils2.dismiss(BluetoothViewItemTaskPlus.this);
			lockList.clear();
			refreshLayout.setRefreshing(false);
			try {
				int code = response.getInt("code");
				switch (code)
				{
				case 1:
					String infoYes = response.getString("infoyes");
					JSONArray infoJsonArray = new JSONArray(infoYes);
					JSONObject info = null;
					for (int i = 0; i < infoJsonArray.length(); i++) {
						LockInfo lock = new LockInfo();
						info = (JSONObject)infoJsonArray.get(i);
						String lockName = info.getString("lockname");
						String ipAdr = info.getString("ipadr");
						String bluetoothAdr = info.getString("bluetoothadr");
						String lockObjectName = info.getString("lockobjectname");
						String password = info.getString("bluetoothpwd");
						int lockId = info.getInt("lockid");
						int residuedegree = info.getInt("residuedegree");
						double latitude = info.getDouble("latitude");
						double longitude = info.getDouble("longitude");
						lock.setLockName(lockName);
						lock.setIpAddress(ipAdr);
						lock.setLockObjectName(lockObjectName);
						lock.setBluetoothAddr(bluetoothAdr);
						lock.setResidueDegree(residuedegree);
						lock.setLatitude(latitude);
						lock.setLongitude(longitude);
						lock.setLockId(lockId);
						lock.setBluetoothPwd(password);
						lock.setDistance(calcDistance(BluetoothViewItemTaskPlus.this.latitude, BluetoothViewItemTaskPlus.this.longitude, latitude, longitude));
						lockList.add(lock);
					}
					Collections.sort(lockList, new Comparator<LockInfo>() {

						@Override
						public int compare(LockInfo lhs, LockInfo rhs) {
							return Double.compare(lhs.getDistance(), rhs.getDistance());
						}
						
					});
					lockAdapter = new BluetoothLockAdapter(BluetoothViewItemTaskPlus.this, lockList, handler);
					lockAdapter.notifyDataSetChanged();
					lockListView.setAdapter(lockAdapter);
					break;
				case 0:
					break;
				default:
					showWarning("上传服务器失败，请稍后再试!");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	// Handles uploads made after a user action. It dismisses the shared loading dialog first,
	// whatever the code, and a response without an integer code is only logged.
	Response.Listener<JSONObject> saveRecordListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			Log.d("qs", response.toString());
			DialogUtils2.dismiss(BluetoothViewItemTaskPlus.this);
			try {
				int code = response.getInt("code");
				switch (code)
				{
				case 1:
					// Only code 1 clears the rows sent from the local queue. Code 0 keeps the rows
					// without a message; other codes keep them and warn.
					dbHelper.deleteRecords(sentRecordRowId);
					break;
				case 0:
					break;
				default:
					showWarning("上传服务器失败，请稍后再试!");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	// Handles the startup flush from checkUnsentRecords. Whatever the code, even when it cannot be
	// read, it posts MESSAGE_GETDATA one second later, and that message dismisses loading and
	// starts the browsing scan.
	Response.Listener<JSONObject> unlockRecordListener = new Response.Listener<JSONObject>() {
		
		@Override
		public void onResponse(JSONObject response) {
			Log.d("qs", response.toString());
			try {
				int code = response.getInt("code");
				switch (code)
				{
				// On success the loading dialog stays up until showSearchPanel, run for
				// MESSAGE_GETDATA, dismisses it.
				case 1:
					dbHelper.deleteRecords(sentRecordRowId);
					break;
				case 0:
					DialogUtils2.dismiss(BluetoothViewItemTaskPlus.this);
					break;
				default:
					DialogUtils2.dismiss(BluetoothViewItemTaskPlus.this);
					showWarning("上传服务器失败，请稍后再试!");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessageDelayed(MESSAGE_GETDATA, 1000);
		}
	};
	
	// Shared failure path for both upload listeners. It posts no follow-up message, so after a
	// failed startup flush the list stays empty until the user refreshes, and the queued rows
	// remain for a later upload.
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			DialogUtils2.dismiss(BluetoothViewItemTaskPlus.this);
			Toast.makeText(BluetoothViewItemTaskPlus.this, "服务器/网络请求异常,请稍后再试!", Toast.LENGTH_LONG).show();
		}
	};
	
	
	// Reports an open attempt as recordType 1: result 1 from MESSAGE_SUCCESSDIALOG, or result 2
	// with the failure text from MESSAGE_FAILDIALOG. It takes the same path as uploadLockRecord.
	// Online, it sends all Record rows plus this event to saveRecordListener; offline, it stores
	// the event as a Record row.
	private void uploadUnlockRecord(int results, String notes)
	{
		if (NetworkUtils.isNetworkAvailable(BluetoothViewItemTaskPlus.this))
		{
			String userId = PrefsUtils.getString(BluetoothViewItemTaskPlus.this, "memberid");
			String userName = PrefsUtils.getString(BluetoothViewItemTaskPlus.this, "user_name");
			int unLockUserId = Integer.parseInt(userId);
			sentRecordRowId = dbHelper.lastRecordRowId();
			cursor = dbHelper.query("select * from Record", null);
			JSONArray infoArray = new JSONArray();
			if (cursor.moveToFirst())
			{
				int i = 1;
				do
				{
					Log.d("qs", "查询到了" + i + "条！！！");
					String lockSetBTAdr = cursor.getString(cursor.getColumnIndex("LockSetBTAdr"));
					if (lockSetBTAdr == null)
					{
						lockSetBTAdr = "";
					}
					int deviceType = cursor.getInt(cursor.getColumnIndex("DeviceType"));
					int recordType = cursor.getInt(cursor.getColumnIndex("RecordType"));
					int recordResults = cursor.getInt(cursor.getColumnIndex("Results"));
					int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
					int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
					String recordNotes = cursor.getString(cursor.getColumnIndex("Notes"));
					if (recordNotes == null)
					{
						recordNotes = "";
					}
					String time = cursor.getString(cursor.getColumnIndex("Time"));
					if (time == null)
					{
						time = "";
					}
					JSONObject json = new JSONObject();
					try
					{
						json.put("lockSetBTAdr", lockSetBTAdr);
						json.put("deviceType", deviceType);
						json.put("recordType", recordType);
						json.put("results", recordResults);
						json.put("taskId", taskId);
						json.put("leftNum", leftNum);
						json.put("time", time);
						json.put("leftNum", leftNum);
						json.put("notes", recordNotes);
						json.put("unLockUserId", unLockUserId);
						json.put("unLockUserName", userName);
						infoArray.put(json);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					if (!cursor.moveToNext())
					{
						break;
					}
					i++;
				}
				while (true);
			}
			else
			{
				Log.d("qs", "No data in RecordTable!!!");
			}
			cursor.close();
			Map<String, String> params = new HashMap<String, String>();
			JSONObject infoJson = new JSONObject();
			try
			{
				// This timestamp is the local time of sending, while queued rows keep the time at
				// which they were stored.
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
				infoJson.put("lockSetBTAdr", lockBtAddress);
				infoJson.put("deviceType", 1);
				infoJson.put("recordType", 1);
				infoJson.put("results", results);
				infoJson.put("taskId", taskId);
				infoJson.put("leftNum", remainingCount);
				infoJson.put("notes", notes);
				infoJson.put("time", time);
				infoJson.put("unLockUserId", unLockUserId);
				infoJson.put("unLockUserName", userName);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			infoArray.put(infoJson);
			params.put("Info", infoArray.toString());
			String deviceId = ((TelephonyManager) this.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			params.put("userid", PrefsUtils.getString(BluetoothViewItemTaskPlus.this, "memberid"));
			params.put("imei", deviceId);
			Log.d("qs", infoArray.toString());
			String url = ApiConfig.baseUrl + "S3EG/test/unLockData_SaveUnLockDataByPhone.do";
			JsonObjectRequest jsonRequst = new JsonObjectRequest(url, saveRecordListener, errorListener, params);
			RequestManager.getInstance().addToQueue(jsonRequst, BluetoothViewItemTaskPlus.this);
		}
		else
		{
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			Log.d("qs", "Network is not available!So insert RecordInfo Table!");
			UnlockRecord record = new UnlockRecord();
			record.setLockBtAddress(lockBtAddress);
			record.setDeviceType(1);
			record.setRecordType(1);
			record.setResults(results);
			record.setTaskId(taskId);
			record.setLeftNum(remainingCount);
			record.setNotes(notes);
			record.setTime(time);
			dbHelper.insertRecord(record);
			showWarning("当前无网络，离开信息已保存在数据库，将会在网络正常时上传。");
		}
	}

	// Great-circle distance in meters by the haversine formula on a sphere of radius 6378137 m.
	// The value is scaled by 10000, rounded to a long and divided by the int 10000 in integer
	// arithmetic, so the result is cut to whole meters. Example: two points 0.001 degrees of
	// latitude apart give about 111.3195 m, so s is about 1113195 and the method returns 111.0.
	private double calcDistance(double aLat, double aLng, double bLat, double bLng)
	{
		double earthRadius = 6378137.0;
		// Half the latitude difference in radians. Squared below, and added to the cosine-weighted
		// longitude term, it forms the haversine value.
		double sinOfLatAbs = Math.sin((aLat * Math.PI / 180.0 - bLat * Math.PI / 180.0) / 2.0);
		double sinOfLngAbs = Math.sin((aLng - bLng) * Math.PI / 180.0 / 2.0);
		double angleCos = Math.cos(aLat * Math.PI / 180.0);
		double angleCosB = Math.cos(bLat * Math.PI / 180.0);
		double sqrEval = Math.pow(sinOfLatAbs, 2.0) + angleCos * angleCosB * Math.pow(sinOfLngAbs, 2.0);
		double mSqrEval = Math.sqrt(sqrEval);
		double mSin = Math.asin(mSqrEval);
		double s = mSin * 2.0 * earthRadius * 10000.0;
		// A long divided by an int stays integer division; the result is widened to double only on
		// return.
		return (Math.round(s)) / 10000;
	}
	
	// Stores each fix, whatever its location type, into the activity's latitude and longitude,
	// which later distance calculations read.
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location.getLocType() != 61)
			{
				location.getLocType();
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}
	
	// Sets the location client to high-accuracy mode, bd09ll coordinates and GPS on. It needs
	// locationClient to exist, so initViews calls it only after creating, registering and starting
	// the client.
	private void initLocationClient()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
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
	
	// Binds the views, starts location, creates the lock client and the adapter, and makes sure
	// Bluetooth is on. lockList and allLockList must exist before the adapter is built, because
	// the adapter keeps the lockList reference that later code changes in place.
	private void initViews()
	{
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		searchLayout = (LinearLayout) findViewById(R.id.input_select);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_dialog_title);
		refreshText = (TextView) findViewById(R.id.tv_refresh);
		searchEdit = (EditText) findViewById(R.id.input_edit);
		searchLayout.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		refreshText.setOnClickListener(this);
		// The search action rebuilds lockList from allLockList by substring match on the lock
		// name. An empty query matches every lock, and the result keeps allLockList's discovery
		// order, not distance order.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{   
					Log.d("qs", "搜索");
					String text = searchEdit.getText().toString().trim();
					Log.d("qs", text);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					lockList.clear();
					for (int i = 0; i < allLockList.size(); i++) {
						LockInfo data = allLockList.get(i);
						if (data.getLockName().contains(text)) {
							lockList.add(data);
						}
					}
					lockAdapter.notifyDataSetChanged();
					return true;
				}
				return false;
			}
		});
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		refreshLayout.setDistanceToTriggerSync(300);
		refreshLayout.setProgressBackgroundColor(R.color.white);
		// Size 0 is SwipeRefreshLayout.LARGE.
		refreshLayout.setSize(0);
		locationClient = new LocationClient(this.getApplicationContext());
		locationClient.registerLocationListener(locationReceiver);
		locationClient.start();
		lockList = new ArrayList<LockInfo>();
		allLockList = new ArrayList<LockInfo>();
		backLayout = (RelativeLayout) findViewById(R.id.mypatorl_back);
		backLayout.setOnClickListener(this);
		lockListView = (ListView) findViewById(R.id.bluetoothitemlistviewid);
		lockAdapter = new BluetoothLockAdapter(BluetoothViewItemTaskPlus.this, lockList, handler);
		lockAdapter.notifyDataSetChanged();
		lockListView.setAdapter(lockAdapter);
		lockManager = new LockBleClient(BluetoothViewItemTaskPlus.this);
		lockManager.setListener(bleLogListener);
		initLocationClient();
		bluetoothManager = (BluetoothManager)this.getApplicationContext().getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Without a Bluetooth adapter the activity finishes. If an adapter exists but is off,
        // enable() switches it on without asking the user.
        if (bluetoothAdapter == null)
        {
	        Toast.makeText(this, "本地蓝牙不可用", Toast.LENGTH_SHORT).show();
	        finish();
        }
		else
		{
	    	if (!bluetoothAdapter.isEnabled()) {
	    		bluetoothAdapter.enable();
	    	}
		}
	}
	
	// Remembers the device for connectBluetoothLock and stops the lock scan directly on the
	// calling thread.
	private void onLockFound(BluetoothDevice device)
	{
		logMessage("\n发现蓝牙锁：" + device.getName() + ",已停止扫描！");
		foundDevice = device;
		bluetoothAdapter.stopLeScan(lockScanCallback);
	}
	
	// Key-scan counterpart of onLockFound: remembers the device and stops keyScanCallback at once.
	private void onKeyFound(BluetoothDevice device)
	{
		logMessage("\n发现蓝牙钥匙：" + device.getName() + ",已停止扫描！");
		foundDevice = device;
		bluetoothAdapter.stopLeScan(keyScanCallback);
	}
	
	// Startup flush of the Record queue. With network and at least one row, it uploads the rows
	// and lets unlockRecordListener post MESSAGE_GETDATA. With network and no rows, or without
	// network, it posts MESSAGE_GETDATA at once. In every case except a failed request, the
	// activity ends up in browsing mode.
	private void checkUnsentRecords()
	{
		int recordFlag = 0;
		if (NetworkUtils.isNetworkAvailable(BluetoothViewItemTaskPlus.this))
		{
			String userId = PrefsUtils.getString(BluetoothViewItemTaskPlus.this, "memberid");
			String userName = PrefsUtils.getString(BluetoothViewItemTaskPlus.this, "user_name");
			int unLockUserId = Integer.parseInt(userId);
			sentRecordRowId = dbHelper.lastRecordRowId();
			cursor = dbHelper.query("select * from Record", null);
			JSONArray infoArray = new JSONArray();
			if (cursor.moveToFirst())
			{
				// recordFlag marks a non-empty queue, so an empty table sends no request.
				recordFlag = 1;
				int i = 1;
				do
				{
					Log.d("qs", "查询到了" + i + "条！！！");
					String lockSetBTAdr = cursor.getString(cursor.getColumnIndex("LockSetBTAdr"));
					if (lockSetBTAdr == null)
					{
						lockSetBTAdr = "";
					}
					int deviceType = cursor.getInt(cursor.getColumnIndex("DeviceType"));
					int recordType = cursor.getInt(cursor.getColumnIndex("RecordType"));
					int results = cursor.getInt(cursor.getColumnIndex("Results"));
					int taskId = cursor.getInt(cursor.getColumnIndex("TaskId"));
					int leftNum = cursor.getInt(cursor.getColumnIndex("LeftNum"));
					String notes = cursor.getString(cursor.getColumnIndex("Notes"));
					if (notes == null)
					{
						notes = "";
					}
					String time = cursor.getString(cursor.getColumnIndex("Time"));
					if (time == null)
					{
						time = "";
					}
					JSONObject json = new JSONObject();
					try
					{
						json.put("lockSetBTAdr", lockSetBTAdr);
						json.put("deviceType", deviceType);
						json.put("recordType", recordType);
						json.put("results", results);
						json.put("taskId", taskId);
						json.put("leftNum", leftNum);
						json.put("time", time);
						json.put("leftNum", leftNum);
						json.put("notes", notes);
						json.put("unLockUserId", unLockUserId);
						json.put("unLockUserName", userName);
						infoArray.put(json);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					if (!cursor.moveToNext())
					{
						break;
					}
					i++;
				}
				while (true);
			}
			else
			{
				Log.d("qs", "No data in RecordTable!!!");
			}
			cursor.close();
			if (recordFlag == 1)
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("Info", infoArray.toString());
				String deviceId = ((TelephonyManager) this.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
				params.put("userid", PrefsUtils.getString(BluetoothViewItemTaskPlus.this, "memberid"));
				params.put("imei", deviceId);
				Log.d("qs", infoArray.toString());
				String url = ApiConfig.baseUrl + "S3EG/test/unLockData_SaveUnLockDataByPhone.do";
				JsonObjectRequest jsonRequst = new JsonObjectRequest(url, unlockRecordListener, errorListener, params);
				RequestManager.getInstance().addToQueue(jsonRequst, BluetoothViewItemTaskPlus.this);
			}
			else
			{
				handler.sendEmptyMessage(MESSAGE_GETDATA);
			}
		}
		else
		{
			DialogUtils2.dismiss(BluetoothViewItemTaskPlus.this);
			handler.sendEmptyMessage(MESSAGE_GETDATA);
		}
	
	}
	
	// Central state machine, run on the UI thread. Scan callbacks and lock client callbacks reach
	// the UI through it, and the adapter and key dialog are also handed it. SEARCH_BLE,
	// START_BLETOOTH and START_NAVIGATION read a row index from the bundle; it must be valid for
	// lockList when the message is handled, otherwise get throws.
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			switch (msg.what)
	    	{
	    	// First step after the target lock is found: show progress and start SDK init, and
	    	// initSdk itself posts CONNECT_BLE.
	    	case SDK_INIT:
	    		loadingDialog = new MessageDialog(BluetoothViewItemTaskPlus.this, "正在初始化SDK...", clickListener);
	    		loadingDialog.show();
	    		initSdk();
	    		break;
	    	// Second step: connect to foundDevice; the outcome comes back through onConnect.
	    	case CONNECT_BLE:
	    		loadingDialog = new MessageDialog(BluetoothViewItemTaskPlus.this, "正在连接蓝牙锁...", clickListener);
	    		loadingDialog.show();
	    		connectBluetoothLock();
	    		break;
	    	case MESSAGE_INITFAILDIALOG:
	    		try {
	    			loadingDialog.dismiss();
	    			messageDialog = new KeySuccessDialog(BluetoothViewItemTaskPlus.this, clickListener, "连接蓝牙锁：初始化失败，没有找到蓝牙锁！ ");
	    			messageDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		break;
	    	// Third step, posted by onConnect one second after a successful connection. It sends
	    	// an open or a close depending on isLockAction. The open call runs on this thread and
	    	// the close call on a worker thread. In legacy mode a fixed lock number is sent, and
	    	// for a close a fixed password as well.
	    	case PROVE_LOCKLEGITIMATE:
	    		if (isLockAction == 1)
	    		{
		    		loadingDialog = new MessageDialog(BluetoothViewItemTaskPlus.this, "正在开锁...", clickListener);
		    		loadingDialog.show();
	    			try 
	    			{
	    				if (lockNo != null)
                		{	
                			if (lockManager.legacyMode)
                			{
                				lockManager.openLockOne("00000001", lockPassword, "0764", new Date(), new Date());
                			}
                			else
                			{
                				lockManager.openLockOne(lockNo, lockPassword, "0764", new Date(), new Date());
                			}
                		}
                		else
                		{
		        			Message msg1 = new Message();
		        			msg1.what = MESSAGE_FAILDIALOG;
		        			Bundle data = new Bundle();
		        			data.putString("msginfo", "锁具编号为空");
		    	    		msg1.setData(data);
		        			handler.sendMessage(msg1);
                		}
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
	    		else
	    		{
	    			try {
	    				loadingDialog = new MessageDialog(BluetoothViewItemTaskPlus.this, "正在关锁...", clickListener);
	    	    		loadingDialog.show();
	    				new Thread(new Runnable()
	    				{
                    		public void run()
                    		{
                    			if (lockManager.legacyMode)
                    			{
                    				lockManager.closeLock("00000001", "1111222233334444", "0764", new Date(), new Date());
                    			}
                    			else
                    			{
                    				lockManager.closeLock(lockNo, lockPassword, "0764", new Date(), new Date());
                    			}
                    		}
                		}).start();
					}
					catch (Exception e)
	    			{
						e.printStackTrace();
					}
	    		}
	    		break;
	    	// Open succeeded. The remaining count drops only while it is positive (3 becomes 2, 0
	    	// stays 0) and is then pushed to the list and the database, after which result 1 is
	    	// reported.
	    	case MESSAGE_SUCCESSDIALOG:
	    		try {
	    			loadingDialog.dismiss();
	    			messageDialog = new KeySuccessDialog(BluetoothViewItemTaskPlus.this, clickListener, "开锁成功 ！");
	    			messageDialog.show();
		    		if (remainingCount > 0)
		    		{
		    			remainingCount--;
		    			Log.d("qs", "" + remainingCount);
		    			updateLockRemaining();
		    		}
	    			Log.d("qs", "" + remainingCount + "进来啦");
		    		uploadUnlockRecord(1, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		break;
	    	// Open failed. msginfo is either the empty-lock-number text or the JSON of the failing
	    	// response; it is shown after the failure prefix and uploaded as the record note.
	    	case MESSAGE_FAILDIALOG:
	    		
	    		try {
	    			String msginfo = msg.getData().getString("msginfo");
	    			loadingDialog.dismiss();
	    			messageDialog = new KeySuccessDialog(BluetoothViewItemTaskPlus.this, clickListener, "开锁失败 ！" + msginfo);
	    			messageDialog.show();
		    		Log.d("qs", "" + remainingCount + "进来啦");
		    		uploadUnlockRecord(2, msginfo);
				} catch (Exception e) {
				}
	    		break;
	    	// The targeted scan gave up after 16 misses. Resetting lockScanCount gives a retry a
	    	// fresh budget.
	    	case MESSAGE_SHOWDIALOG:
	    		try {
	    			loadingDialog.dismiss();
	    			retryDialog = new LockDialog(BluetoothViewItemTaskPlus.this, clickListener);
	    			retryDialog.show();
	    			lockScanCount = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		break;
	    	// Key scan finished. Resetting keyScanCount lets a later key scan count from zero
	    	// again.
	    	case MESSAGE_SHOWDEVICES:
	    		try {
	    			loadingDialog.dismiss();
	    			deviceListDialog = new KeyListDialog(BluetoothViewItemTaskPlus.this, clickListener, scanResults, handler);
	    			deviceListDialog.show();
	    			keyScanCount = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		break;
	    	// New device in browsing mode: look up the allowed locks with that address.
	    	case MESSAGE_FINDBLE:
	    		Log.d("hwl", "MESSAGE_FINDBLE got");
	    		String deviceAddress = msg.getData().getString("Address");
	    		loadLocksByAddress(deviceAddress);
	    		break;
	    	case MESSAGE_GETDATA:
	    		Log.d("hwl", "MESSAGE_GETDATA got");
	    		showSearchPanel();
	    		break;
	    	// Clearing scannedDevices is what lets devices already seen post MESSAGE_FINDBLE again
	    	// after the restart. The lists are emptied so the same locks are not added twice.
	    	case MESSAGE_REFRESH:
	    		Log.d("hwl", "MESSAGE_REFRESH got");
			    lockList.clear();
			    allLockList.clear();
			    lockAdapter.notifyDataSetChanged();
			    scannedDevices.clear();
			    showSearchPanel();
	    		break;
	    	// Closes the key list and shows the shared loading dialog; key_Mac is only logged
	    	// here.
	    	case MESSAGE_SKSUCCESS:
	    		deviceListDialog.dismiss();
	    		String mac = msg.getData().getString("key_Mac");
	    		Log.d("qs", mac);
	    		try {
	    			DialogUtils2.showLoading(BluetoothViewItemTaskPlus.this, "正在查看权限，请耐心等待");
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		break;
	    	// Selects a row for a close. It copies the row's fields, reports a type 4 event
	    	// through uploadLockRecord, sets close mode, stores a type 3 result 3 record and
	    	// restarts the lock scan. taskId and scanStopRequested keep their earlier values, so
	    	// the scan runs in whichever mode was last set.
	    	case SEARCH_BLE:
	    		int selIndex = msg.getData().getInt("selIndex");
	    		selectedIndex = selIndex;
	    		LockInfo userSelected = lockList.get(selIndex);
	    		lockBtAddress = userSelected.getBluetoothAddr().trim();
	    		lockNo = userSelected.getLockObjectName().trim();
	    		lockPassword = userSelected.getBluetoothPwd().trim();
	    		remainingCount = userSelected.getResidueDegree();
	    		deviceType = userSelected.getDeviceType();
	    		uploadLockRecord(1, "");
    			isLockAction = 0;
	    		try {
	    			loadingDialog = new MessageDialog(BluetoothViewItemTaskPlus.this, "正在搜索蓝牙锁...", clickListener);
		    		loadingDialog.show();
		    		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		    		UnlockRecord record = new UnlockRecord();
		    		record.setLockBtAddress(lockBtAddress);
		    		record.setDeviceType(1);
		    		record.setRecordType(3);
		    		record.setResults(3);
		    		record.setTaskId(taskId);
		    		record.setLeftNum(0);
		    		record.setNotes("");
		    		record.setTime(time);
		    		dbHelper.insertRecord(record);
		    		// stopLeScan works on a worker thread. The 1 s sleep on this thread lets it
		    		// finish before the new scan starts; both use lockScanCallback, so a late stop
		    		// would end the new scan.
		    		stopLeScan();
		    		try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    				bluetoothAdapter.startLeScan(lockScanCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		break;
	    	// Selects a row for an open. With no uses left it only shows a message. Otherwise it
	    	// stores a type 3 result 3 record, switches lockScanCallback to targeted mode and
	    	// restarts the scan. If the browsing header is visible, the user must first confirm
	    	// stopping the browse.
	    	case START_BLETOOTH:
	    		int index = msg.getData().getInt("selIndex");
	    		selectedIndex = index;
	    		LockInfo lockSelected = lockList.get(index);
	    		lockBtAddress = lockSelected.getBluetoothAddr().trim();
	    		lockNo = lockSelected.getLockObjectName().trim();
	    		lockPassword = lockSelected.getBluetoothPwd().trim();
	    		remainingCount = lockSelected.getResidueDegree();
	    		deviceType = lockSelected.getDeviceType();
	    		taskId = lockSelected.getTaskId();
	    		isLockAction = 1;
	    		if (remainingCount == 0)
	    		{
	    			messageDialog = new KeySuccessDialog(BluetoothViewItemTaskPlus.this, clickListener, "当前次数用完，无法开锁！ ");
	    			messageDialog.show();
				}
	    		else
	    		{
		    		// A visible titleLayout means browsing mode is on.
		    		if (titleLayout.getVisibility() == View.VISIBLE)
		    		{
		    			new AlertDialog.Builder(BluetoothViewItemTaskPlus.this)
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.setTitle("温馨提示")
		    			.setMessage("开锁需要停止搜索蓝牙锁，是否停止？")
		    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								titleLayout.setVisibility(View.GONE);
								searchLayout.setVisibility(View.VISIBLE);
								try {
									loadingDialog = new MessageDialog(BluetoothViewItemTaskPlus.this, "正在搜索蓝牙锁...", clickListener);
						    		loadingDialog.show();
						    		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
						    		UnlockRecord record = new UnlockRecord();
						    		record.setLockBtAddress(lockBtAddress);
						    		record.setDeviceType(1);
						    		record.setRecordType(3);
						    		record.setResults(3);
						    		record.setTaskId(taskId);
						    		record.setLeftNum(0);
						    		record.setNotes("");
						    		record.setTime(time);
						    		dbHelper.insertRecord(record);
						    		stopLeScan();
						    		try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
						    		// Targeted mode is set after the pause and before startLeScan,
						    		// so the first callback of the new scan already compares
						    		// against lockBtAddress.
						    		scanStopRequested = true;
				    				bluetoothAdapter.startLeScan(lockScanCallback);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
		    		}
		    		else
		    		{
		    			try {
		    				loadingDialog = new MessageDialog(BluetoothViewItemTaskPlus.this, "正在搜索蓝牙锁...", clickListener);
				    		loadingDialog.show();
				    		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
				    		UnlockRecord record = new UnlockRecord();
				    		record.setLockBtAddress(lockBtAddress);
				    		record.setDeviceType(1);
				    		record.setRecordType(3);
				    		record.setResults(3);
				    		record.setTaskId(taskId);
				    		record.setLeftNum(0);
				    		record.setNotes("");
				    		record.setTime(time);
				    		dbHelper.insertRecord(record);
				    		stopLeScan();
				    		try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				    		scanStopRequested = true;
		    				bluetoothAdapter.startLeScan(lockScanCallback);
						} catch (Exception e) {
							e.printStackTrace();
						}
		    		}
	    		}
	    		break;
	    	// Only rejects a lock whose stored latitude or longitude is exactly 0.
	    	case START_NAVIGATION:
	    		int mySelIndex = msg.getData().getInt("myselIndex");
	    		LockInfo thisData = lockList.get(mySelIndex);
	    		double locLatitude = thisData.getLatitude();
	    		double locLongitude = thisData.getLongitude();
	    		String address = thisData.getLockName();
	    		String ipAddress = thisData.getIpAddress();
	    		String bluetoothAddr = thisData.getBluetoothAddr();
	    		if ((locLatitude == 0) || (locLongitude == 0))
	    		{
	    			Toast.makeText(BluetoothViewItemTaskPlus.this, "位置信息错误，无法导航！", Toast.LENGTH_SHORT).show();
	    		}
	    		break;
			default:
				break;
	    	}
		};
	};
	
	// Handles buttons inside the custom dialogs, which receive this listener; the activity's own
	// views use onClick instead.
	private View.OnClickListener clickListener = new View.OnClickListener() {  

        @Override  
        public void onClick(View v) {  
            int viewId = v.getId();  
            switch (viewId) {  
            // Retries the targeted lock scan. scanStopRequested stays true, and lockScanCount was
            // reset when the retry dialog opened.
            case R.id.tv_dialog_retry:
            	retryDialog.dismiss();
            	try {
            		loadingDialog = new MessageDialog(BluetoothViewItemTaskPlus.this, "正在搜索蓝牙锁...", clickListener);
		    		loadingDialog.show();
		    		stopLeScan();
            		startScanAfterPause(lockScanCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            // The 500 ms sleep runs on the UI thread and lets the stop worker run before the
            // dialog closes.
            case R.id.tv_dialog_cancel:
            	stopLeScan();
            	try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            	retryDialog.dismiss();
            	break;
            // Retries the key scan. The collected scanResults and scannedDevices are kept, so
            // devices seen before count as repeats straight away.
            case R.id.dialog_retry:
            	deviceListDialog.dismiss();
            	try {
        			DialogUtils2.showLoading(BluetoothViewItemTaskPlus.this, "正在搜索蓝牙钥匙，请耐心等待");
        			stopKeyScan();
        			startScanAfterPause(keyScanCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            case R.id.dialog_cancel:
            	deviceListDialog.dismiss();
            	break;
            // Cancel on the progress dialog: stopLeScan stops the lock scan and drops the
            // connection.
            case R.id.mytv_dialog_cancel:
            	loadingDialog.dismiss();
            	stopLeScan();
            	break;
            case R.id.sudialog_retry:
            	messageDialog.dismiss();
            	Log.d("qs", "" + remainingCount);
			    break;    
            case R.id.resubmit:
            	messageDialog.dismiss();
			    break;    
            }  
        }  
        
    };
     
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

    /** 
     * 重启蓝牙锁扫描 
     */  
	public void restartLeScan(){
        // Puts lockScanCallback back in browsing mode before the scan starts; the sleep below
        // gives the stop worker time to run, as in START_BLETOOTH.
        scanStopRequested = false;
        try{  
            stopLeScan();
            try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bluetoothAdapter.startLeScan(lockScanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }  
    }
    
    // Adds every cached lock with the given address that still has uses left or whose AgingEndTime
    // is later than now, then sorts lockList by distance again. Several rows can match one
    // address, and each becomes its own entry. Each new address appends to the lists without
    // clearing them, so only MESSAGE_REFRESH empties them.
    public void loadLocksByAddress(String deviceAddress)
	{
		// dbHelper is opened once and reused across calls.
		if (dbHelper == null) {
			dbHelper = new BleDatabase(BluetoothViewItemTaskPlus.this);
		}
		// datetime('now') gives UTC time as YYYY-MM-DD HH:MM:SS, so stored AgingEndTime values
		// must use that form for the comparison to hold.
		String sql = "select *  from LockInfo where (residuedegree > 0 or AgingEndTime > (datetime('now'))) and (bluetoothadr = ?)";
		cursor = dbHelper.query(sql, new String[] { deviceAddress });
		while (cursor.moveToNext())
		{
			int lockid = cursor.getInt(cursor.getColumnIndex("lockid"));
			int residuedegree = cursor.getInt(cursor.getColumnIndex("residuedegree"));
			String lockname = cursor.getString(cursor.getColumnIndex("lockname"));
			String bluetoothadr = cursor.getString(cursor.getColumnIndex("bluetoothadr"));
			String lockobjectname = cursor.getString(cursor.getColumnIndex("lockobjectname"));
			String bluetoothpwd = cursor.getString(cursor.getColumnIndex("bluetoothpwd"));
			String ipadr = cursor.getString(cursor.getColumnIndex("ipadr"));
			double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			int taskid = cursor.getInt(cursor.getColumnIndex("taskid"));
			LockInfo lock = new LockInfo();
			lock.setLockName(lockname);
			lock.setIpAddress(ipadr);
			lock.setLockObjectName(lockobjectname);
			lock.setBluetoothAddr(bluetoothadr);
			lock.setResidueDegree(residuedegree);
			lock.setLatitude(latitude);
			lock.setLongitude(longitude);
			lock.setLockId(lockid);
			lock.setBluetoothPwd(bluetoothpwd);
			lock.setTaskId(taskid);
			lock.setDistance(calcDistance(BluetoothViewItemTaskPlus.this.latitude, BluetoothViewItemTaskPlus.this.longitude, latitude, longitude));
			lockList.add(lock);
			allLockList.add(lock);
		}
		cursor.close();
		// Sorts by distance, nearest first: locks 250 m, 40 m and 90 m away are shown as 40, 90,
		// 250. allLockList is left unsorted.
		Collections.sort(lockList, new Comparator<LockInfo>() {

			@Override
			public int compare(LockInfo lhs, LockInfo rhs) {
				return Double.compare(lhs.getDistance(), rhs.getDistance());
			}
			
		});
		lockAdapter.notifyDataSetChanged();
		refreshLayout.setRefreshing(false);
	}
	
	// The order of steps matters. The database exists before any upload or scan reads it, and the
	// loading dialog is shown before checkUnsentRecords. The MESSAGE_GETDATA that the flush posts
	// later dismisses that dialog and starts browsing.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetoothitemplusview_task_activity);
		dbHelper = new BleDatabase(BluetoothViewItemTaskPlus.this);
		scanStopRequested = false;
		DialogUtils2.showLoading(this, "正在加载...");
		initViews();
		checkUnsentRecords();
	}
	
	// Stops location updates; stopLeScan then stops the lock scan and the connection on a worker
	// thread.
	@Override
	protected void onDestroy()
	{
		if (locationClient.isStarted()) {
			locationClient.stop();
		}
		stopLeScan();
		super.onDestroy();
	}
	
	// Tapping the browsing header stops the scan and shows the search box. Tapping refresh does
	// the reverse and reloads through MESSAGE_REFRESH.
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.mypatorl_back:
			finish();
			break;
		case R.id.rl_dialog_title:
			titleLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			stopLeScan();
			break;
		case R.id.tv_refresh:
			searchLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(MESSAGE_REFRESH);
			refreshLayout.setRefreshing(false);
			break;
		default:
			break;
		}
	}
	
	// The init result is only logged. The chain does not wait for it, because initSdk posts
	// CONNECT_BLE itself.
	@Override
	public void onSdkInit(BleResponse<SdkInitResult> result)
	{
		String logString = new Gson().toJson(result);
		logMessage("初始化SDK：" + logString);
		Log.d("qs", "初始化SDK：" + logString);
	}

	@Override
	public void onDisconnect(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		Log.d("qs", "断开连接：" + logString);
	}

	// The dialog shows whether the close succeeded or failed.
	@Override
	public void onCloseLockOne(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		Log.d("qs", "断开连接：" + logString);
		try {
			loadingDialog.dismiss();
			messageDialog = new KeySuccessDialog(BluetoothViewItemTaskPlus.this, clickListener, result.isSuccess() ? "关锁成功 ！" : "关锁失败 ！");
			messageDialog.show();
			new Thread(new Runnable() {
	    		public void run()
	    		{
	    			lockManager.disconnect();
	    		}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stops the lock scan and disconnects the lock client on a new thread, so it returns before
	// either has happened. Callers that restart scanning pause first.
	public void stopLeScan(){
        try{  
            new Thread(new Runnable() {
	    		public void run()
	    		{
	    			bluetoothAdapter.stopLeScan(lockScanCallback);
	    			lockManager.disconnect();
	    		}
			}).start();
        } catch (Exception e) {
            e.printStackTrace();
        }  
    }
	
	// Key-scan counterpart of stopLeScan, also asynchronous, and also disconnecting the lock
	// client.
	public void stopKeyScan(){
        try{  
            new Thread(new Runnable() {
	    		public void run()
	    		{
	    			bluetoothAdapter.stopLeScan(keyScanCallback);
	    			lockManager.disconnect();
	    		}
			}).start();
        } catch (Exception e) {
            e.printStackTrace();
        }  
    }
	
	// Starts client init on a worker thread, then at once dismisses the dialog and posts
	// CONNECT_BLE. The 2 s sleep sits inside the worker, so it does not delay the connect step.
	public void initSdk()
	{
		try {
			new Thread(new Runnable() {
	    		public void run()
	    		{
	    			lockManager.init(getApplicationContext(), "YOUR_SDK_KEY", "YOUR_SDK_APP_ID",
	    	    			"12345678");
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
    	handler.sendEmptyMessage(CONNECT_BLE);
		
	}
	
	// Connects on a worker thread, and onConnect receives the outcome. With no foundDevice it
	// skips connecting and shows the init-failure dialog.
	public void connectBluetoothLock()
	{
		try {
			if (foundDevice == null) {
				loadingDialog.dismiss();
				handler.sendEmptyMessage(MESSAGE_INITFAILDIALOG);
				return;
			}
			new Thread(new Runnable() {
	    		public void run()
	    		{
	    			lockManager.connect(foundDevice);
	    		}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onInitLockCode(BleResponse<KeyNumberResult> result)
	{
		String logString = new Gson().toJson(result);
		logMessage("初始化锁具编号：" + logString);
	}

	@Override
	public void onReadLockCode(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		logMessage("读取锁编号：" + logString);
	}
	
	@Override
	public void onReadKeyV2(BleResponse<KeyInfoResult> result)
	{
		String logString = new Gson().toJson(result);
		logMessage("读取锁具信息：" + logString);
		if (result.isSuccess())
		{
			try {
				new Thread(new Runnable() {
		    		public void run()
		    		{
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

	// Same handling as onCloseLockOne: a result dialog, then a disconnect on a worker thread.
	@Override
	public void onCloseLockTwo(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		Log.d("qs", "断开连接：" + logString);
		try {
			loadingDialog.dismiss();
			messageDialog = new KeySuccessDialog(BluetoothViewItemTaskPlus.this, clickListener, result.isSuccess() ? "关锁成功 ！" : "关锁失败 ！");
			messageDialog.show();
			new Thread(new Runnable() {
	    		public void run()
	    		{
	    			lockManager.disconnect();
	    		}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Only logged; the result dialogs come from onOpenLockTwo.
	@Override
	public void onOpenLockOne(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		logMessage("在线钥匙开锁：" + logString);
	}
	
	// Turns the open result into MESSAGE_SUCCESSDIALOG, or into MESSAGE_FAILDIALOG with the
	// response JSON as msginfo. Posting through the handler moves the dialog work onto the UI
	// thread.
	@Override
	public void onOpenLockTwo(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		logMessage("在线蓝牙开锁：" + logString);
		Log.d("qs", "在线蓝牙开锁：" + logString);
		if (result.isSuccess())
		{
			handler.sendEmptyMessage(MESSAGE_SUCCESSDIALOG);
		}
		else
		{
    		Message msg = new Message();
    		msg.what = MESSAGE_FAILDIALOG;
			Bundle data = new Bundle();
			data.putString("msginfo", logString);
    		msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	// A successful connection waits 1 s on a worker thread before posting PROVE_LOCKLEGITIMATE. A
	// failed one goes straight to the failure dialog, with the response JSON as msginfo.
	@Override
	public void onConnect(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		logMessage("连接蓝牙：" + logString);
		Log.d("qs", "连接蓝牙：" + logString);
		if (result.isSuccess())
		{
			try {
				new Thread(new Runnable() {
		    		public void run()
		    		{
		    			try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				    	loadingDialog.dismiss();
		    	    	handler.sendEmptyMessage(PROVE_LOCKLEGITIMATE);
		    		}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
    		Message msg = new Message();
    		msg.what = MESSAGE_FAILDIALOG;
			Bundle data = new Bundle();
			data.putString("msginfo", logString);
    		msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onReadLog(BleResponse<List<LogEntry>> result)
	{
		String logString = new Gson().toJson(result);
		logMessage("读取日志：" + logString);
		if (result.isSuccess())
		{
			try {
				new Thread(new Runnable() {
		    		public void run()
		    		{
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
	public void onReportReady()
	{
		logMessage("移除日志：");
	}

	@Override
	public void onKeyInit(BleResponse<KeyInitResult> result)
	{
		String logString = new Gson().toJson(result);
		logMessage("初始化钥匙：" + logString);
	}

	@Override
	public void onReadKey(BleResponse<BleDataItem> result)
	{
		String logString = new Gson().toJson(result);
		logMessage("读取钥匙信息：" + logString);
		if (result.isSuccess())
		{
			try {
				new Thread(new Runnable() {
		    		public void run()
		    		{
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
	public void onOpenLockBatch(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		logMessage("离线开锁：" + logString);
	}

	@Override
	public void onSetOffline(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		logMessage("设置离线时长：" + logString);
	}

	@Override
	public void onSetKeyTime(BleResponse result)
	{
		String logString = new Gson().toJson(result);
		logMessage("设置钥匙时间：" + logString);
	}

	// Modal alert whose only button just closes it.
	public void showWarning(String msg)
	{
		new AlertDialog.Builder(BluetoothViewItemTaskPlus.this).setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示").show();
	}
	
	// Entry into browsing mode: dismisses the shared loading dialog, shows the scanning header and
	// restarts the scan with scanStopRequested false.
	public void showSearchPanel() {
		DialogUtils2.dismiss(BluetoothViewItemTaskPlus.this);
        searchLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        restartLeScan();
    }
	
	// Writes remainingCount into the row at selectedIndex, rebuilds the adapter, and stores the
	// count by taskId and lock id. selectedIndex must still point at the chosen lock; a refresh or
	// search between selection and success changes lockList under it.
	public void updateLockRemaining() {
		LockInfo lock = lockList.get(selectedIndex);
		lock.setResidueDegree(remainingCount);
		lockList.set(selectedIndex, lock);
		lockAdapter = new BluetoothLockAdapter(BluetoothViewItemTaskPlus.this, lockList, handler);
		lockListView.setAdapter(lockAdapter);
		lockAdapter.notifyDataSetChanged();
		dbHelper.updateResidueByTaskAndLock(taskId, lock.getLockId(), remainingCount);
	}
	
	// The swipe gesture takes the same path as the refresh text. The spinner is hidden at once,
	// and loadLocksByAddress hides it again as results arrive.
	@Override
	public void onRefresh() {
		handler.sendEmptyMessage(MESSAGE_REFRESH);
		refreshLayout.setRefreshing(false);
	}
	
	// Single sink for BLE and step logs, all written under the tag qs.
	private void logMessage(final String logMessage)
	{
		Log.d("qs", logMessage);
	}

}
