/*
 * Lets a user register a Bluetooth lock under the station id passed in the launching Intent. A BLE
 * scan fills a picker dialog with matching devices, and picking one starts the LockBleClient chain
 * that reads the lock's code. The commit button checks the three fields and posts them to the save
 * endpoint. The scan callback, the item-click listener and the BleCallback methods share
 * foundDevices, deviceItems and selectedDevice. selectDevice must set selectedDevice before init
 * is started, because onSdkInit connects only when it is non-null.
 */
package com.zalritor.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;

import app.activity.BaseActivity;
import app.codec.BleLogListener;
import app.codec.LockBleClient;
import app.codec.BleCallback;
import app.dialog.PromptDialog;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import com.google.gson.Gson;
import app.model.BleDataItem;
import app.model.KeyInfoResult;
import app.model.KeyInitResult;
import app.model.KeyNumberResult;
import app.model.LogEntry;
import app.model.BleResponse;
import app.model.SdkInitResult;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the commit and back views and implements BleCallback, whose
 * methods below receive the lock client's responses.
 */
public class NewLockActivity extends BaseActivity implements
		View.OnClickListener, BleCallback {

	private Button commitButton;  //提交按钮
	private ImageView dropDownImage;  //下拉图片
	private RelativeLayout backLayout;  //后退图层按钮

	/**
	 * Read from the "FsuId" Intent extra in initViews and sent as the fsuId request parameter; it
	 * is null if the caller did not supply that extra.
	 */
	private String fsuId;
	private EditText lockNameEdit;  //锁名
	/**
	 * Set to the chosen device's name by the picker; onClick treats its placeholder text as no
	 * device chosen.
	 */
	private TextView blueNameText;  //蓝牙名
	/**
	 * Filled by onReadLockCode on success and reset to its placeholder on failure.
	 */
	private TextView blueCodeText;   //蓝牙码

	/**
	 * Runs SDK init, connect, lock-code read and log read; each result comes back through the
	 * matching on... method of this class.
	 */
	private LockBleClient lockManager;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;


	// 数据收发日志不做处理
	BleLogListener bleLogListener = new BleLogListener() {

		@Override
		public void onLog(BleLogListener.LogType logType, String message) {
			switch (logType) {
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

	private AlertDialog.Builder dialogBuilder;
	private AlertDialog deviceDialog;
	private ListView deviceListView;
	private SimpleAdapter deviceAdapter;

	/**
	 * Kept in step with deviceItems: each accepted device adds one entry here and one map with
	 * "name" and "mac" there, and deviceItems backs deviceAdapter.
	 */
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
	private List<Map<String, Object>> deviceItems = new ArrayList<>();
	/**
	 * Created during activity construction, so it posts to the main thread's looper; showMessage
	 * uses it.
	 */
	private Handler handler = new Handler();

	/**
	 * Sends the station id, trimmed lock name, Bluetooth name and lock code to saveLockUrl and
	 * acts on the integer "code" in the JSON reply. Code 0 shows a failure, 1 shows success and
	 * then closes the activity, and 2 reports that the lock already exists. Any other code, or
	 * unparseable JSON, shows no message.
	 */
	private void addLock() {
		try {
			RequestParams params = new RequestParams();
			params.put("fsuId", fsuId);
			params.put("lockName", lockNameEdit.getText().toString().trim());
			// "bluetoothLogo" carries the picked device's name and "bluetoothIp" carries the code
			// read from the lock.
			params.put("bluetoothLogo", blueNameText.getText().toString().trim());
			params.put("bluetoothIp", blueCodeText.getText().toString().trim());
			ApiClient.sendRequest(ApiConfig.saveLockUrl, params,
					new HttpCallback() {
						@Override
						public void onStart() {
							loadingHelper.showLoadingMessage("正在新增锁信息...");
							super.onStart();
						}

						@Override
						public void onSuccess(String result) {
							// Nothing below runs for a null or empty body.
							if (result != null && result.length() != 0) {
								System.out.println("数据请求成功" + result);
								DialogUtils2.dismiss(
										NewLockActivity.this);
								try {
									int code = new JSONObject(result)
											.getInt("code");
									if (code == 0) {
										loadingHelper
												.showError("新增失败");
									}
									if (code == 1) {
										loadingHelper
												.showSuccess("新增成功");
										// The 1200 ms sleep keeps the success message visible
										// before the result is set and the activity finishes;
										// sleeping on a separate thread leaves the UI thread free.
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													Thread.sleep(1200);
													Intent intent = new Intent();
													intent.putExtra("code", "1");
													// Result code 8 with extra "code" = "1" tells the
													// caller the save succeeded.
													setResult(8, intent);
													finish();
												} catch (InterruptedException e1) {
													e1.printStackTrace();
												}
											}
										}).start();


									}
									if (code == 2) {
										loadingHelper
												.showError("锁已存在,无法新增");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(Throwable error) {
							loadingHelper.showError("新增失败");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private PromptDialog loadingHelper;

	/**
	 * Must run after setContentView because it looks up views. It also gets the Bluetooth adapter,
	 * builds the scan dialog and wires the picker and the scan trigger. finish() does not return,
	 * so the code after it still runs when no adapter exists.
	 */
	private void initViews() {
		Intent intent = getIntent();
		fsuId = intent.getStringExtra("FsuId");
		loadingHelper = new PromptDialog(this);
		loadingHelper.getConfig().setCancelable(true).setCornerRadius(3f)
				.setDuration(2000);
		commitButton = (Button) findViewById(R.id.commit_task);
		backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		lockNameEdit = (EditText) findViewById(R.id.lock_name);
		blueNameText = (TextView) findViewById(R.id.blue_name);
		blueCodeText = (TextView) findViewById(R.id.blue_code);
		dropDownImage = (ImageView) findViewById(R.id.dropOne);
		backLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		lockManager = new LockBleClient(NewLockActivity.this);
		lockManager.setListener(bleLogListener);
		bluetoothManager = (BluetoothManager) getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		if (bluetoothAdapter == null) {
			Toast.makeText(NewLockActivity.this, "本地蓝牙不可用", Toast.LENGTH_SHORT).show();
			finish();
		} else if (!bluetoothAdapter.isEnabled()) {
			// enable() only starts turning the adapter on and returns at once; nothing here waits
			// for it.
			bluetoothAdapter.enable();
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.bule_dialog_views, null);
		dialogBuilder = new AlertDialog.Builder(this).setTitle("蓝牙设备")
				.setCancelable(false);
		// The dialog is not cancelable, so this button is the only way to close it. It also
		// stops the scan.
		dialogBuilder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						bluetoothAdapter.stopLeScan(scanCallback);
						dialog.dismiss();
					}
				});
		deviceDialog = dialogBuilder.create();
		deviceDialog.setView(layout);
		deviceListView = (ListView) layout
				.findViewById(R.id.listview);
		// Each row binds the "name" and "mac" values of a deviceItems map to the
		// bluetoothDeviceName and bluetoothDeviceMac views.
		deviceAdapter = new SimpleAdapter(NewLockActivity.this,
				deviceItems, R.layout.bule_dialog_views, new String[] {
				"name", "mac" }, new int[] {
				R.id.bluetoothDeviceName,
				R.id.bluetoothDeviceMac });
		deviceListView.setAdapter(deviceAdapter);

		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes deviceItems directly because the adapter is built on that list.
				// The loop then finds the device whose address equals the row's "mac", and break
				// stops at the first match.
				Map<String, Object> item = deviceItems.get(position);
				for (BluetoothDevice bluetoothDevice : foundDevices) {
					if (item.get("mac").equals(bluetoothDevice.getAddress())) {

						blueNameText.setText(bluetoothDevice.getName());
						selectDevice(bluetoothDevice);
						deviceDialog.dismiss();

						// This starts the chain: SDK init, then onSdkInit connects, then onConnect
						// reads the lock code, then onReadLockCode fills the code field and closes
						// this loading dialog.
						DialogUtils2.showLoading(NewLockActivity.this, "正在获取锁号信息");
						try {
							// 初始化SDK，结果在 onSdkInit 中返回
							new Thread(new Runnable() {
								@Override
								public void run() {
									lockManager.init(getApplicationContext(),
											"Y4wW66ehl2YsizHzAQAh979/lt6DBrwRw+gHE23fqVPCW906EQ5AEYA7zjMaSS8emOQ+kYpmsUyRLM6CzL7+EGIYfMi4z2hYSWqOzU7fhJXJV2DxxQWpbtaFfGdEdgVmxCF5nxXQDHzn8v/a4xxM8PnHJGbMWFWHSSXTE8nbNXk=",
											"YOUR_APP_ID",
											"YOUR_SECRET");
								}
							}).start();

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					}
				}
			}
		});
		dropDownImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Clearing both lists before each scan keeps them aligned and drops devices
					// from an earlier scan; the adapter is next notified when a new device is
					// added.
					deviceItems.clear();
					foundDevices.clear();

					if (deviceDialog != null) {
						deviceDialog.show();
					}
					// The scan runs until a device is picked, the dialog's button is pressed or
					// the activity is destroyed; those three places call stopLeScan.
					bluetoothAdapter.startLeScan(scanCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Left empty; this screen does not act on this response.
	 */
	@Override
	public void onCloseLockOne(BleResponse result) {
	}

	/**
	 * Set only by selectDevice; onSdkInit and onDisconnect read it to connect.
	 */
	private BluetoothDevice selectedDevice;
	/**
	 * Stops the scan as soon as a device is chosen, so later advertisements add no rows while the
	 * SDK connects.
	 */
	private void selectDevice(BluetoothDevice device) {
		showMessage("\n发现蓝牙钥匙：" + device.getName() + ",已停止扫描！");
		selectedDevice = device;
		bluetoothAdapter.stopLeScan(scanCallback);
	}
	
	@Override
	public void onSetOffline(BleResponse result) {
		showMessage("设置离线时长：" + new Gson().toJson(result));
	}

	/**
	 * On success, only a separate thread sleeps 1000 ms; no further command follows. onReadKey and
	 * onReadLog below behave the same way.
	 */
	@Override
	public void onReadKeyV2(BleResponse<KeyInfoResult> result) {
		showMessage("读取锁具信息：" + new Gson().toJson(result));
		if (result.isSuccess()) {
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
	public void onCloseLockTwo(BleResponse result) {
	}
	
	@Override
	public void onReadKey(BleResponse<BleDataItem> result) {
		showMessage("读取钥匙信息：" + new Gson().toJson(result));
		if (result.isSuccess()) {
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
	public void onInitLockCode(BleResponse<KeyNumberResult> result) {
		showMessage("初始化锁具编号：" + new Gson().toJson(result));
	}

	@Override
	public void onSetKeyTime(BleResponse result) {
		showMessage("设置钥匙时间：" + new Gson().toJson(result));
	}
	
	@Override
	public void onOpenLockOne(BleResponse result) {
		showMessage("在线钥匙开锁：" + new Gson().toJson(result));
	}
	
	@Override
	public void onReportReady() {
		showMessage("移除日志：");
	}

	@Override
	public void onReadLog(BleResponse<List<LogEntry>> result) {
		showMessage("读取日志：" + new Gson().toJson(result));
		if (result.isSuccess()) {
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
	 * For commit, the fields are checked in order: lock name, Bluetooth name, lock code. Only the
	 * first empty one is reported, and a text view still showing its placeholder counts as empty.
	 * addLock runs only when all three pass.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()){

			case R.id.commit_task:{
				// Closes any loading dialog left open by the lock-code read before the fields are
				// checked.
				DialogUtils2.dismiss(NewLockActivity.this);
				if(lockNameEdit.getText().toString().trim().equals("") || lockNameEdit.getText().toString().trim() == null ){
					Toast.makeText(NewLockActivity.this, "锁名称不能为空!", Toast.LENGTH_SHORT).show();

				}else {
					if(blueNameText.getText().toString().trim().equals("点击搜索附近锁设备获取名称") || blueNameText.getText().toString().trim() == null ){
						Toast.makeText(NewLockActivity.this, "蓝牙名称不能为空!", Toast.LENGTH_SHORT).show();
					}else {
						if(blueCodeText.getText().toString().trim().equals("获取锁号信息")|| blueCodeText.getText().toString().trim() == null ){
							Toast.makeText(NewLockActivity.this, "蓝牙锁号不能为空!", Toast.LENGTH_SHORT).show();
						}else{
							addLock();
						}

					}

				}

				break;
			}
			case R.id.task_ac_back:{
				finish();
				break;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to come before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newlock_activity);
		// initViews needs the content view set above so its findViewById calls succeed.
		initViews();

	}

	@Override
	protected void onDestroy() {
		// Null only when the device has no adapter, in which case initViews already called finish.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
		super.onDestroy();
	}
	
	/**
	 * After a successful open, waits 5000 ms on a separate thread and then asks the lock for its
	 * log, which comes back in onReadLog.
	 */
	@Override
	public void onOpenLockTwo(BleResponse result) {
		showMessage("在线蓝牙开锁：" + new Gson().toJson(result));
		if (result.isSuccess()) {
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
	
	/**
	 * After a successful connect, waits 1000 ms on a separate thread and then reads the lock code,
	 * which comes back in onReadLockCode; a failed connect issues no further command.
	 */
	@Override
	public void onConnect(BleResponse result) {
		showMessage("连接蓝牙：" + new Gson().toJson(result));
		if (result.isSuccess()) {
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						lockManager.readLockCode();
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onOpenLockBatch(BleResponse result) {
		showMessage("离线开锁：" + new Gson().toJson(result));
	}

	@Override
	public void onKeyInit(BleResponse<KeyInitResult> result) {
		showMessage("初始化钥匙：" + new Gson().toJson(result));
	}
	
	/**
	 * getData is cast to String, so the client must deliver the lock code as a String.
	 */
	@Override
	public void onReadLockCode(BleResponse result) {
		String json = new Gson().toJson(result);
		showMessage("读取锁编号：" + json);
		Log.d("jdoe","result = " + json);
		DialogUtils2.dismiss(NewLockActivity.this);
		// A success writes the returned data into the code field; a failure restores the
		// placeholder. The commit check only rejects the placeholder text.
		if(result.isSuccess()){
			String msg = (String)result.getData();
			blueCodeText.setText(msg);
		}else{
			blueCodeText.setText("获取锁号信息");
		}
	}

	/**
	 * Connects on a new thread only when init succeeded and a device has been selected; otherwise
	 * the chain ends here.
	 */
	@Override
	public void onSdkInit(BleResponse<SdkInitResult> result) {
		showMessage("初始化SDK：" + new Gson().toJson(result));

		if (result.isSuccess()) {
			try {
				if (selectedDevice != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							lockManager.connect(selectedDevice);
						}
					}).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A successful disconnect reconnects to the same device after 1000 ms. That leads back through
	 * onConnect to another lock-code read.
	 */
	@Override
	public void onDisconnect(BleResponse result) {
		showMessage("断开连接：" + new Gson().toJson(result));
		if (result.isSuccess()) {
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						lockManager.connect(selectedDevice);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Results are handled on the UI thread because deviceItems backs the adapter and
	 * notifyDataSetChanged must run there. Only devices whose non-null name contains "HNTT" are
	 * listed.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice foundDevice, int rssi,
							 byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (foundDevice != null && foundDevice.getName() != null) {

						Log.d("Name:",foundDevice.getName());
						String name = foundDevice.getName();
						if (foundDevice != null && foundDevice.getName() != null && name.contains("HNTT")) {
							// BluetoothDevice equality compares addresses, so a repeat
							// advertisement from a listed device lands here. It is only logged;
							// the scan continues until the user picks a row.
							if (!foundDevices.contains(foundDevice)) {
								foundDevices.add(foundDevice);

								Map<String, Object> listem = new HashMap<String, Object>();
								listem.put("name", foundDevice.getName());
								listem.put("mac", foundDevice.getAddress());
								deviceItems.add(listem);

								deviceAdapter.notifyDataSetChanged();
							} else {//已经在列表中
								Log.d("==", foundDevice.getName() + "已经在列表中！");
							}
						}
					}
				}

			});
		}
	};

	private void showMessage(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
}
