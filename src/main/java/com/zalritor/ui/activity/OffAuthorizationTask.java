/*
 * Runs the offline authorization of a Bluetooth key for one task, from loading the task's locks to
 * uploading the result. Creating the screen fetches the task's locks from the server into macList
 * and passwordList. The authorize button starts a BLE scan for the key address passed in the
 * intent. From there the Handler moves through SDK init, connect, key read, batch authorization
 * and log read: a numbered message starts each step, and one of the BleCallback methods ends it by
 * posting the next number. onReadKey fills startTime and endTime, which the authorization step
 * needs. Every outcome ends in uploadRecords, which sends the stored Record rows plus one row for
 * this attempt, or stores that row when there is no network.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.KeySuccessDialog;
import com.zalritor.ui.utils.LockDialog;
import com.zalritor.ui.utils.LoginAgainDialog;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.PrefsUtils;

import app.adapter.LockItemAdapter;
import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;
import app.activity.BaseActivity;
import app.codec.BleLogListener;
import app.codec.LockBleClient;
import app.codec.BleCallback;
import app.lock.BleDatabase;
import app.dialog.MessageDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.BleDataItem;
import app.model.BleResponse;
import app.model.KeyInfoResult;
import app.model.KeyInitResult;
import app.model.KeyNumberResult;
import app.model.LogEntry;
import app.model.SdkInitResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.LockInfo;
import app.model.UnlockRecord;

/**
 * The activity is its own BLE callback, so the LockBleClient built in onCreate reports each result
 * straight to the methods below; each step replaces progressDialog, and the callback that ends the
 * step dismisses it.
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor", "SimpleDateFormat" })
public class OffAuthorizationTask extends BaseActivity implements
		android.view.View.OnClickListener, BleCallback, SwipeRefreshLayout.OnRefreshListener {
	private AlertDialog dialog;
	private Button authorizeButton, clearPermissionButton;
	private EditText startTimeEdit, endTimeEdit;
	private RelativeLayout backLayout;
	// Comes from the Blue_Id intent extra; it is sent with the lock list request and written into
	// every Record row this screen creates.
	private int taskId;
	// startTime and endTime hold the authorization window as yyyy-MM-dd HH:mm:ss text taken from
	// the key's clock; bluetoothAddress is the key address from the intent that scan results must
	// match exactly.
	private String startTime, endTime, bluetoothAddress;
	private List<LockInfo> lockList;
	private LockItemAdapter lockListAdapter;
	private ListView lockListView;
	private BleDatabase dbHelper = null;
	// rowid of the newest Record row when the last upload read the table.
	private long sentRecordRowId;
	private Cursor cursor = null;
	private LockBleClient lockManager;
	private LoginAgainDialog loginAgainDialog;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	// Set only by stopScanWithDevice; while it is still null, connectDevice ends the chain with
	// message 7 instead of connecting.
	private BluetoothDevice selectedDevice;
	private MessageDialog progressDialog;
	private KeySuccessDialog messageDialog;
	private LockDialog resultDialog;
	private ListView dialogListView;
	// Counts named scan results, repeats from the same device included; once it passes 15 without
	// a match, the scan gives up.
	private int scanCount = 0;
	// Kept in step with deviceList: each new matching device adds one name/mac map there, and a
	// list tap finds the device again here by its mac text.
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
	private android.app.AlertDialog.Builder dialogBuilder;
	private List<Map<String, Object>> deviceList = new ArrayList<Map<String, Object>>();
	// macList and passwordList are filled together by lockListCallback, so index i of each refers
	// to the same lock; both are passed unchanged into openLockBatchWithKeys.
	private List<String> macList = new ArrayList<String>();
	private List<String> passwordList = new ArrayList<String>();
	private SimpleAdapter deviceAdapter;
	// Writes the client's raw traffic to logcat under tag qs, with a prefix for send or receive
	// and for data or package.
	BleLogListener logListener = new BleLogListener() {
		@Override
		public void onLog(LogType type, String log) {
			switch (type) {
			case SEND_DATA:
				Log.d("qs", ":发送数据：" + log);
				break;
			case RECEIVE_DATA:
				Log.d("qs", ":接收数据：" + log);
				break;
			case SEND_PACKAGE:
				Log.d("qs", ":发送包：" + log);
				break;
			case RECEIVED_PACKAGE:
				Log.d("qs", ":接收包：" + log);
				break;
			}
		}
	};

	// 搜索回调
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Posted to the main thread because it changes deviceAdapter's backing list and the
			// dialogs.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Advertisements without a name return here before counting, so they never
					// count toward the limit of 15.
					if (device == null || device.getName() == null) {
						return;
					}
					scanCount++;
					Log.d("hwl", "device.getName() = " + device.getName());
					// Only the exact intent address is accepted; a match stops the scan and starts
					// the chain with message 1, whether or not the device was already listed.
					if (device != null && device.getName() != null
							&& device.getAddress().equals(bluetoothAddress)) {
						// BluetoothDevice equality compares addresses, so later advertisements
						// from the same key are not listed twice.
						if (!foundDevices.contains(device)) {
							
							foundDevices.add(device);
							@SuppressWarnings("unchecked")
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", device.getName());
							map.put("mac", device.getAddress());
							deviceList.add(map);
							deviceAdapter.notifyDataSetChanged();
						} else {
							Log.d("==", device.getName() + "已经在列表中！");
						}
						stopScanWithDevice(device);
						progressDialog.dismiss();
						handler.sendEmptyMessage(1);
					} else {
					// For example, sixteen named results from other devices bring scanCount to 16,
					// which stops the scan and shows the not-found dialog through message 8, and
					// case 8 resets the count to 0.
					if (scanCount > 15) {
						bluetoothAdapter.stopLeScan(leScanCallback);
						progressDialog.dismiss();
						handler.sendEmptyMessage(8);
					}
				}
				}
			});
		}
	};

	// Each message number is one step: 1 SDK init, 2 connect, 3 read key, 4 connect failed, 5
	// authorize, 6 and 9 read the log, 7 failure, 8 key not found, 10 log read, 11 log read
	// failed.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Step 1 shows the SDK dialog; initSdk dismisses it and posts message 2.
					progressDialog = new MessageDialog(
							OffAuthorizationTask.this, "正在初始化SDK...",
							dialogClickListener);
					progressDialog.show();
					Log.d("qs", "初始化SDK");
					initSdk();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					progressDialog = new MessageDialog(
							OffAuthorizationTask.this, "正在连接蓝牙钥匙...",
							dialogClickListener);
					progressDialog.show();
					Log.d("qs", "连接蓝牙钥匙");
					// Connects from a worker thread after a one-second pause; onConnect reports
					// the outcome.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								connectDevice();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					progressDialog = new MessageDialog(OffAuthorizationTask.this,
							"正在读取钥匙信息...", dialogClickListener);
					progressDialog.show();
					// The key read is answered through BleCallback; onReadKey is the method here
					// that fills the time window and posts 5.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							readKeyInfo();
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					// Shown when onConnect reports failure; the text is fixed.
					messageDialog = new KeySuccessDialog(OffAuthorizationTask.this,
							dialogClickListener, "连接蓝牙锁：" + "初始化失败，没有找到蓝牙锁！ ");
					messageDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					progressDialog = new MessageDialog(
							OffAuthorizationTask.this, "正在离线授权...",
							dialogClickListener);
					progressDialog.show();

					// The batch result comes back in onOpenLockBatch, which posts 6 on success or
					// 7 on failure.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								sendOfflineAuthorization();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				try {
					startReadingLog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					// Message 7 is the failure path for a missing device, an empty lock list, a
					// failed key read and a failed batch. It shows the msginfo text, makes the
					// button clickable again and records the attempt with result 2.
					Bundle log1 = msg.getData();
					String text1 = log1.getString("msginfo");
					messageDialog = new KeySuccessDialog(OffAuthorizationTask.this,
							dialogClickListener, "授权失败 " + text1);
					messageDialog.show();
					authorizeButton.setClickable(true);
					// 更新本地记录到服务器
					uploadRecords(2, text1);
				} catch (Exception e) {
				}
				break;
			case 8:
				try {
					// Reached from the scan limit; resultDialog is the not-found dialog, and its
					// two buttons only close it.
					progressDialog.dismiss();
					resultDialog = new LockDialog(OffAuthorizationTask.this,
							dialogClickListener);
					resultDialog.show();
					scanCount = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 9:
				// After a successful batch this reads the key's unlock log from a worker thread;
				// onReadLog answers with 10 or 11.
				progressDialog = new MessageDialog(OffAuthorizationTask.this,
						"授权成功 ！正在读取电子钥匙开锁记录...", dialogClickListener);
				progressDialog.show();
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							lockManager.readLog();
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10:
				progressDialog.dismiss();
				messageDialog = new KeySuccessDialog(OffAuthorizationTask.this,
						dialogClickListener, "授权成功 ！日志上传成功 ！");
				messageDialog.show();
				Bundle log3 = msg.getData();
				// The logs are saved before uploadRecords runs so that the new rows are already in
				// the Record table when it reads the table, and they go out in the same request.
				String text3 = log3.getString("msginfo");
				// 保存记录到本地
				saveUnlockLogs(1, text3);
				// 更新本地记录到服务器
				uploadRecords(1, "");
				break;
			case 11:
				progressDialog.dismiss();
				messageDialog = new KeySuccessDialog(OffAuthorizationTask.this,
						dialogClickListener, "授权成功 ！日志读取失败，请稍后再试 ！");
				messageDialog.show();
				// 更新本地记录到服务器
				uploadRecords(1,"");
				break;
			default:
				break;
			}
		}
	};

	// One listener serves the progress, result and message dialogs, which are told apart by the
	// clicked view id.
	private View.OnClickListener dialogClickListener = new View.OnClickListener() { // 对话框返回事件重写方法
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mytv_dialog_cancel:
				// Cancelling a progress step undoes the button lock set by the authorize click and
				// drops the BLE link from a worker thread.
				progressDialog.dismiss();
				authorizeButton.setClickable(true);
				authorizeButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.login_btn_color));
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							lockManager.disconnect();
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.tv_dialog_cancel:
				resultDialog.dismiss();
				break;
			case R.id.tv_dialog_retry:
				resultDialog.dismiss();
				break;
			case R.id.sudialog_retry:
				messageDialog.dismiss();
				break;
			}
		}
	};

	private void connectDevice() {
		try {
			// Called from the worker thread that message 2 starts; the failure text goes to the
			// main thread through the handler.
			if (selectedDevice == null) {
				Log.d("qs", "连接蓝牙钥匙：初始化失败，没有找到蓝牙钥匙");
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 7;
				Bundle bundle = new Bundle();
				bundle.putString("msginfo", "没有找到蓝牙钥匙");
				msg.setData(bundle);
				progressDialog.dismiss();
				handler.sendMessage(msg);
			} else {
				Log.d("qs", selectedDevice + "");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The outcome is reported to onConnect.
						lockManager.connect(selectedDevice);
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Wires the buttons, fills the time fields from the intent and requests the task's locks; it
	// relies on onCreate having already built lockManager, lockList, lockListView and
	// deviceAdapter.
	private void initViews() {
		clearPermissionButton = (Button) findViewById(R.id.clearpermission);
		clearPermissionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Sets the key's time to now from a worker thread, then starts the
							// whole chain at message 1 with whatever selectedDevice holds; if no
							// scan has picked a device, connectDevice ends in message 7.
							lockManager.setKeyTime(new Date());
						}
					}).start();
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		startTimeEdit = (EditText) findViewById(R.id.et_stime);
		endTimeEdit = (EditText) findViewById(R.id.et_etime);

		/**
		 * 授权按钮点击事件
		 */
		authorizeButton = (Button) findViewById(R.id.myauthorization);
		authorizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The button stays unclickable until message 7 or a progress-dialog cancel
					// makes it clickable again.
					authorizeButton.setClickable(false);
					authorizeButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_enable_blue));
					progressDialog = new MessageDialog(
							OffAuthorizationTask.this, "正在搜索蓝牙钥匙...",
							dialogClickListener);
					progressDialog.show();
					// Clearing the lists and the counter gives each press a fresh scan.
					deviceList.clear();
					foundDevices.clear();
					scanCount = 0;
					bluetoothAdapter.startLeScan(leScanCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The extras Blue_Id, STime, ETime, BluetooThadr and nState come from the launching
		// screen.
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		taskId = bd.getInt("Blue_Id");
		String sTime = intent.getStringExtra("STime");
		String eTime = intent.getStringExtra("ETime");
		bluetoothAddress = intent.getStringExtra("BluetooThadr");
		startTimeEdit.setText(sTime);
		endTimeEdit.setText(eTime);
		int nState = intent.getExtras().getInt("nState", 0);
		Log.d("hwl", "OffAuthorizationTask nState = " + nState);
		// nState 4 shows a dialog whose only button closes this screen and opens
		// BluetoothViewTask.
		if (nState == 4) {
			new AlertDialog.Builder(OffAuthorizationTask.this)
					.setMessage("抱歉，此任务未通过审核，请重新申请！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									OffAuthorizationTask.this.finish();
									Intent intent = new Intent(
											OffAuthorizationTask.this,
											BluetoothViewTask.class);
									startActivity(intent);
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("温馨提示").show();
		}
		endTimeEdit = (EditText) findViewById(R.id.et_etime);

		backLayout = (RelativeLayout) findViewById(R.id.mypatorl_back);
		backLayout.setOnClickListener(this);
		
		// Either lockListCallback or lockListErrorCallback closes this loading dialog.
		DialogUtils2.showLoading(this, "正在加载...");
		Map<String, String> map = new HashMap<>();
		map.put("taskId", "" + taskId);
		map.put("userId", PrefsUtils.getString(this, "memberid"));
		String message_url = ApiConfig.mirrorBaseUrl
				+ "S3EG/test/appTask_listEkeyLockByTaskId.do";
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(message_url,
				lockListCallback, lockListErrorCallback, map);
		RequestManager.getInstance().addToQueue(jsObjRequest, this);
	}

	private void initSdk() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Init runs on its own thread; message 2 is posted as soon as that thread
					// starts, and the two-second sleep delays only that thread, while onSdkInit
					// only logs the result.
					lockManager.init(
							getApplicationContext(),
							"Y4wW66ehl2YsizHzAQAh979/lt6DBrwRw+gHE23fqVPCW906EQ5AEYA7zjMaSS8emOQ+kYpmsUyRLM6CzL7+EGIYfMi4z2hYSWqOzU7fhJXJV2DxxQWpbtaFfGdEdgVmxCF5nxXQDHzn8v/a4xxM8PnHJGbMWFWHSSXTE8nbNXk=",
							"YOUR_APP_ID", "12345678");
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			progressDialog.dismiss();
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopScanWithDevice(BluetoothDevice device) {
		Log.d("qs", "找到设备停止搜索");
		// The device is stored before the scan stops, so every later step reads selectedDevice.
		selectedDevice = device;
		bluetoothAdapter.stopLeScan(leScanCallback);
	}

	/** 将读取到的开锁日志保存到本地数据库 */
	private void saveUnlockLogs(int result, String mesId) {
		try {
			JSONObject jasObject = new JSONObject(mesId);
			// obj is read as text and parsed again, because getString turns the nested array into
			// its JSON string.
			String message = jasObject.getString("obj");
			JSONArray jsArray = new JSONArray(message);
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject jo = (JSONObject) jsArray.get(i);
				String tm = jo.getString("actionDate");
				// The entry's lockId text is stored as the row's Bluetooth address.
				String btAdr = jo.getString("lockId");
				// The value is not kept, but a missing userId still throws and stops the loop like
				// the other keys.
				jo.getString("userId");
				UnlockRecord bean = new UnlockRecord();
				bean.setBluetoothAddress(btAdr);
				bean.setDeviceType(2);
				bean.setRecordType(1);
				bean.setResults(result);
				bean.setTaskId(taskId);
				bean.setLeftNum(0);
				bean.setNotes("");
				bean.setTime(tm);
				dbHelper.insertRecord(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 授权操作 */
	private void sendOfflineAuthorization() {
		// Runs from the worker thread of message 5 and starts one more; a time string that fails
		// to parse returns without posting any message.
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Date startDate;
					Date endDate;
					String memberId;
					try {
						// startTime and endTime are set only in onReadKey, so this step depends
						// on a clock read having happened first in the chain.
						startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(startTime);
						endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(endTime);
						memberId = PrefsUtils.getString(
								OffAuthorizationTask.this, "memberid");
						// The member id is cut or zero-padded to four characters: 7 becomes 0007,
						// 123 becomes 0123, and 12345 becomes 1234.
						int count = memberId.length();
						/* 授权时传入的部位4位用户id———不足前补0 */
						if (count == 1) {
							memberId = "000" + memberId;
						} else if (count == 2) {
							memberId = "00" + memberId;
						} else if (count == 3) {
							memberId = "0" + memberId;
						} else if (count != 4) {
							memberId = memberId.substring(0, 4);
						}
						int mSize = macList.size();
						// macList is empty when the lock list request brought back no locks; this
						// is reported through message 7.
						if (mSize == 0) {
							progressDialog.dismiss();
							Message msg = new Message();
							msg.what = 7;
							Bundle bundle = new Bundle();
							bundle.putString("msginfo", "当前锁具为空！");
							msg.setData(bundle);
							progressDialog.dismiss();
							handler.sendMessage(msg);
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}
					try {
						// An empty list goes in the second argument, and macList and passwordList
						// pair up by index; the result comes back in onOpenLockBatch.
						lockManager
								.openLockBatchWithKeys(macList,
										new ArrayList<String>(), startDate,
										endDate, passwordList, memberId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readKeyInfo() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The reply arrives through the BleCallback read-key methods.
					lockManager.readKeyInfo();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传记录到远端服务器
	 * 
	 * @param result
	 *            :1(成功),2(失败)
	 * @param notes
	 *            :备注
	 */
	private void uploadRecords(int result, String notes) {
		// 将手机本地数据库中的记录上传到远端服务器
		if (NetworkUtils.isNetworkAvailable(this)) {// 网络可用上传到远端服务器
			// With a network, every Record row plus one row for this attempt is sent in a single
			// request.
			DialogUtils2.showLoading(this, "正在提交钥匙授权记录，请耐心等待");
			String userId = PrefsUtils.getString(this, "memberid");
			String userName = PrefsUtils.getString(this, "user_name");
			JSONArray array = new JSONArray();
			// 将所有数据库数据取出并拼凑成JSON数据（格式为Object对象）
			int unLockUserId = Integer.parseInt(userId);
			// The rowid is taken before the query, so uploadCallback can pass it to deleteRecords
			// once the server accepts the batch.
			sentRecordRowId = dbHelper.lastRecordRowId();
			cursor = dbHelper.query("select * from Record", null);
			if (cursor.moveToFirst()) {
				int i = 1;
				do {
					Log.d("qs", "查询到了" + i++ + "条！！！");
					// Null text columns become empty strings so every object has the same keys;
					// the taskId here is the row's own column and hides the field of the same
					// name.
					String lockSetBTAdr = cursor.getString(cursor
							.getColumnIndex("LockSetBTAdr"));
					if (lockSetBTAdr == null) {
						lockSetBTAdr = "";
					}
					int deviceType = cursor.getInt(cursor
							.getColumnIndex("DeviceType"));
					int recordType = cursor.getInt(cursor
							.getColumnIndex("RecordType"));
					int results = cursor.getInt(cursor.getColumnIndex("Results"));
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
					JSONObject params = new JSONObject();
					try {
						params.put("lockSetBTAdr", lockSetBTAdr);
						params.put("deviceType", deviceType);
						params.put("recordType", recordType);
						params.put("results", results);
						params.put("taskId", taskId);
						params.put("leftNum", leftNum);
						params.put("time", time);
						params.put("leftNum", leftNum);
						params.put("notes", recordNotes);
						params.put("unLockUserId", unLockUserId);
						params.put("unLockUserName", userName);
						array.put(params);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			} else {
				Log.d("qs", "No data in RecordTable!!!");
			}
			cursor.close();
			// 将时间、类型、授权结果等信息拼凑成JSON数据（格式为Object对象）
			@SuppressWarnings("unchecked")
			Map<String, String> parms = new HashMap<>();
			String currentTime = null;
			// The last array element is this attempt: recordType 2 with the given result and
			// notes, stamped with the phone's current time and the intent key address.
			JSONObject object = new JSONObject();
			try {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				currentTime = sDateFormat.format(new java.util.Date(System
						.currentTimeMillis())); // new java.util.Date()是获得当前系统时间
				object.put("lockSetBTAdr", bluetoothAddress);
				object.put("deviceType", 2);
				object.put("recordType", 2);
				object.put("results", result);
				object.put("taskId", taskId);
				object.put("leftNum", 0);
				object.put("notes", notes);
				object.put("time", currentTime);
				object.put("unLockUserId", unLockUserId);
				object.put("unLockUserName", userName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(object);
			parms.put("Info", array.toString());
			// The request sends the device IMEI alongside the user id.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			parms.put("userid", PrefsUtils.getString(this, "memberid"));
			parms.put("imei", imei);
			Log.d("qs", array.toString());
			String message_url = ApiConfig.mirrorBaseUrl
					+ "S3EG/test/unLockData_SaveUnLockDataByPhone.do";
			// uploadCallback handles the reply; a network error goes to lockListErrorCallback,
			// which only shows a toast, so the stored rows stay in the table.
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(message_url,
					uploadCallback, lockListErrorCallback, parms);
			RequestManager.getInstance().addToQueue(jsObjRequest, this);
		} else {// 若不可用保存到手机数据库
			// Without a network, only this attempt's row is stored; the next uploadRecords call
			// that has a network reads it with the others.
			String currentTime = null;
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			currentTime = sDateFormat.format(new java.util.Date(System
					.currentTimeMillis())); // new java.util.Date()是获得当前系统时间
			Log.d("qs", "Network is not available!So insert RecordInfo Table!");
			UnlockRecord bean = new UnlockRecord();
			bean.setBluetoothAddress(bluetoothAddress);
			bean.setDeviceType(2);
			bean.setRecordType(2);
			bean.setResults(result);
			bean.setTaskId(taskId);
			bean.setLeftNum(0);
			bean.setNotes(notes);
			bean.setTime(currentTime);
			dbHelper.insertRecord(bean);
			showWarning("当前无网络，离开信息已保存在数据库，将会在网络正常时上传。");
		}
	}

	// Shows an alert whose single button only closes it.
	public void showWarning(String warning) {
		new AlertDialog.Builder(this)
				.setMessage(warning)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示")
				.show();
	}

	@Override
	public void onSetOffline(BleResponse response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "设置离线时长：" + mesId);
	}

	@Override
	public void onReadKeyV2(BleResponse<KeyInfoResult> response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "读取锁具信息：" + mesId);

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
	public void onReadKey(BleResponse<BleDataItem> response) {
		String mesId = new Gson().toJson(response);
		try {
			JSONObject jasObject = new JSONObject(mesId);
			String message = jasObject.getString("obj");
			JSONObject jsObject = new JSONObject(message);
			String clock = jsObject.getString("clock");
			SimpleDateFormat timeFormatter = new SimpleDateFormat(
					"MMM d, yyyy K:m:s a", Locale.ENGLISH);
			java.util.Date newDate = null;
			try {
				newDate = timeFormatter.parse(clock);
				SimpleDateFormat timeFormatter2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				startTime = timeFormatter2.format(newDate);
				Calendar secondDate = Calendar.getInstance();
				secondDate.setTime(newDate);
				secondDate.add(Calendar.MINUTE, 5);
				endTime = timeFormatter2.format(secondDate.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Success moves on to authorization (message 5) after a one-second pause off the main
		// thread; failure posts message 7 without a msginfo bundle.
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
						progressDialog.dismiss();
						handler.sendEmptyMessage(5);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			progressDialog.dismiss();
			handler.sendEmptyMessage(7);
		}
	}

	@Override
	public void onInitLockCode(BleResponse<KeyNumberResult> response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "初始化锁具编号：" + mesId);
	}

	@Override
	public void onSetKeyTime(BleResponse response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "设置钥匙时间：" + mesId);
	}

	@Override
	public void onOpenLockOne(BleResponse response) {
		new Gson().toJson(response);
	}

	@Override
	public void onReadLog(BleResponse<List<LogEntry>> response) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		String mesId = gson.toJson(response);
		Log.d("qs", "读取日志：" + mesId);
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
			Message msg = new Message();
			msg.what = 10;
			Bundle bundle = new Bundle();
			// msginfo carries the whole response JSON to the main thread, where it is parsed and
			// stored.
			bundle.putString("msginfo", mesId);
			msg.setData(bundle);
			progressDialog.dismiss();
			handler.sendMessage(msg);
		} else {
			progressDialog.dismiss();
			handler.sendEmptyMessage(11);
		}
	}

	@Override
	public void onReadLockCode(BleResponse response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "读取锁编号：" + mesId);
	}

	@Override
	public void onClick(View v) {
		// The back area closes the screen and leaves everything else to onDestroy.
		if (v.getId() == R.id.mypatorl_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offanthorizationview_task_activity);
		// The database and client are built before initViews, because its click handlers and the
		// lock list callback use them.
		dbHelper = new BleDatabase(this);
		lockManager = new LockBleClient(this);
		lockManager.setListener(logListener);
		lockList = new ArrayList<LockInfo>();
		lockListView = (ListView) findViewById(R.id.bluetoothitemlistviewid);

		bluetoothManager = (BluetoothManager) getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		// With no adapter the activity finishes; an adapter that is switched off is enabled
		// directly, without asking the user.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, "本地蓝牙不可用", Toast.LENGTH_SHORT).show();
			this.finish();
		} else if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}

		LayoutInflater blueInflater = LayoutInflater.from(this);
		final LinearLayout view = (LinearLayout) blueInflater.inflate(R.layout.bule_dialog_view, null);
		// Builds a scan dialog that cannot be dismissed by touch; its button stops the scan.
		dialogBuilder = new AlertDialog.Builder(this)
				.setTitle("正在搜索蓝牙钥匙设备...").setCancelable(false);
		dialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		});
		dialog = dialogBuilder.create();
		dialog.setView(view);
		dialogListView = (ListView) view.findViewById(R.id.listview);
		// 当前查询设备列表显示adapter
		deviceAdapter = new SimpleAdapter(this, deviceList,
				R.layout.offkey_item, new String[] { "name", "mac" },
				new int[] { R.id.message_title, R.id.message_desc });
		dialogListView.setAdapter(deviceAdapter);
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
     			Map<String, Object> item = deviceList
						.get(position);
				// A tap finds the device by its mac text in foundDevices, then stops the scan and
				// starts the chain just like an automatic match.
				for (BluetoothDevice dev : foundDevices) {
					if (item.get("mac").equals(dev.getAddress())) {
						stopScanWithDevice(dev);
						handler.sendEmptyMessage(1);
						dialog.dismiss();
						break;
					}
				}
			}
		});
		// Runs last because it sends the lock list request, whose callback fills lockList and the
		// ListView looked up above.
		initViews();
	}

	@Override
	protected void onDestroy() {
		try {
			// Disconnects from a worker thread, as this class does for every lockManager call
			// except setListener.
			new Thread(new Runnable() {
				@Override
				public void run() {
					lockManager.disconnect();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onOpenLockTwo(BleResponse response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "在线蓝牙开锁：" + mesId);
		if (response.isSuccess()) {
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						lockManager.readLog();
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnect(BleResponse response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "连接蓝牙" + mesId);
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
						progressDialog.dismiss();
						handler.sendEmptyMessage(3);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			progressDialog.dismiss();
			Message msg = new Message();
			msg.what = 4;
			Bundle bundle = new Bundle();
			bundle.putString("msginfo", "连接蓝牙：" + mesId);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onOpenLockBatch(BleResponse response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "离线开锁：" + mesId);
		try {
			if (response.isSuccess()) {
				progressDialog.dismiss();
				handler.sendEmptyMessage(6);
			} else {
				Message msg = new Message();
				msg.what = 7;
				Bundle bundle = new Bundle();
				bundle.putString("msginfo", mesId);
				msg.setData(bundle);
				progressDialog.dismiss();
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onKeyInit(BleResponse<KeyInitResult> response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "初始化钥匙：" + mesId);
	}

	@Override
	public void onSdkInit(BleResponse<SdkInitResult> response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "初始化SDK：" + mesId);
	}

	@Override
	public void onCloseLockOne(BleResponse response) {
	}

	@Override
	public void onDisconnect(BleResponse response) {
		String mesId = new Gson().toJson(response);
		Log.d("qs", "断开蓝牙：" + mesId);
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
	}

	// Takes the log read back to the main thread as message 9.
	public void startReadingLog() {
		handler.sendEmptyMessage(9);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onReportReady() {
		Log.d("qs", "移除日志：");
	}

	// Any code other than 0 counts as success, and info is parsed as a JSON array of lock objects.
	// The three lists are cleared first, so a repeated load replaces them instead of adding to
	// them. A missing key stops the loop, and the locks read before it stay.
	Response.Listener<JSONObject> lockListCallback = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			DialogUtils2.dismiss(OffAuthorizationTask.this);
			lockList.clear();
			macList.clear();
			passwordList.clear();
			try {
				if (response.getInt("code") != 0) {
					String message = response.getString("info");
					JSONArray jsArray = new JSONArray(message);
					JSONObject jo = new JSONObject();
					for (int i = 0; i < jsArray.length(); i++) {
						LockInfo info = new LockInfo();
						jo = (JSONObject) jsArray.get(i);
						String lockName = jo.getString("lockName");
						String blueToothIp = jo.getString("blueToothIP");
						// macList takes blueToothIP; blueToothAdr goes only into LockInfo.
						String blueToothAdr = jo.getString("blueToothAdr");
						String soName = jo.getString("soName");
						String lockPwd = jo.getString("lockPwd");
						int lockId = jo.getInt("lockId");
						info.setLockName(lockName);
						info.setBluetoothIp(blueToothIp);
						info.setSoName(soName);
						info.setBluetoothAddress(blueToothAdr);
						info.setLockId(lockId);
						info.setLockPassword(lockPwd);
						lockList.add(info);
						/* 内部接口调用方法将添加到macList和passwordList中 */
						macList.add(blueToothIp);
						passwordList.add(lockPwd);
					}
					// The adapter receives the handler, so list rows can post messages to the same
					// step machine.
					lockListAdapter = new LockItemAdapter(OffAuthorizationTask.this,
							lockList, handler); // 适配器
					lockListAdapter.notifyDataSetChanged();
					lockListView.setAdapter(lockListAdapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressWarnings("rawtypes")
	Response.ErrorListener lockListErrorCallback = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			DialogUtils2.dismiss(OffAuthorizationTask.this);
			Toast.makeText(OffAuthorizationTask.this, "服务器/网络请求异常,请稍后再试!",
					Toast.LENGTH_LONG).show();
		}
	};

	Response.Listener<JSONObject> uploadCallback = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.d("qs", response.toString());
			// Closes the loading dialog that uploadRecords opened.
			DialogUtils2.dismiss(OffAuthorizationTask.this);
			try {
				int code = response.getInt("code");
				// Code 0 shows a dialog and keeps local rows. Only code 1 deletes the rows of
				// Record that were sent. Any other code keeps them and warns.
				if (code == 0) {
					loginAgainDialog = new LoginAgainDialog(
							OffAuthorizationTask.this);
					loginAgainDialog.show();
				} else if (code == 1) {
					dbHelper.deleteRecords(sentRecordRowId);// 删除数据
				} else {
					showWarning("上传服务器失败，请稍后再试!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
