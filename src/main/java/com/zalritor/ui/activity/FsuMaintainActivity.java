/*
 * Maintains an FSU unit over a Bluetooth serial link, with a grid menu that loads device data or
 * reboots the unit. On creation it turns the Bluetooth adapter on in the background and opens a
 * device picker. The picked address becomes an RFCOMM socket, which is shared with the application
 * object and a BluetoothHelper. Menu actions send numbered commands through that helper.
 * messageHandler, which the helper is built with, dispatches replies on msg.what, so loading runs
 * as a chain: 1 (fetch FSU id) → 7 (sync parameters) → 3 (fetch data). m_fsuId and m_nCarrier
 * carry state between the handler and later menu clicks.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalritor.monitor.MyApplication;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.BluetoothHelper;

import app.activity.BaseActivity;
import app.adapter.MenuGridAdapter;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for both the back/connect views and the menu grid, so each callback
 * switches on the view id or the grid position.
 */
public class FsuMaintainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private RelativeLayout backLayout;// 返回
	private GridView itemGrid;// 功能菜单
	private MenuGridAdapter gridAdapter;// 功能菜单适配器
	private ProgressDialog progressDialog;
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	public BluetoothDevice remoteDevice = null;
	public BluetoothSocket bluetoothSocket = null;
	private RelativeLayout lineStatusLayout;// 链接蓝牙布局
	private ImageView connectIcon;// 连接设备状态
	private BluetoothHelper commandHelper = null;
	/**
	 * Carrier code forwarded to the device list screen; it stays 1 until a command-1 reply
	 * supplies "usercode".
	 */
	private int m_nCarrier = 1;
	/**
	 * Empty means the FSU id is unknown, which makes the load action ask for it first with command
	 * 1.
	 */
	private String m_fsuId = "";

	/**
	 * Each case number matches the command number that produced the reply, and case 0 is the
	 * failure path. Every terminal case dismisses the progress dialog opened by the menu.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String msg_info = "";
			switch (msg.what) {
			case 1:// SHOW_CMD
				Log.d("FsuMaintainActivity", "SHOW_CMD");
				msg_info = b.getString("msg_info");
				try {
					// If "fsuid" is missing, getString throws and "usercode" is skipped, so the
					// carrier keeps its previous value. The chain still goes on to command 7.
					JSONObject result = new JSONObject(msg_info);
					m_fsuId = result.getString("fsuid");
					commandHelper.setFsuId(m_fsuId);
					Log.d("FsuMaintainActivity", "m_fsuId = " + m_fsuId);
					m_nCarrier = result.getInt("usercode");
					Log.d("FsuMaintainActivity", "m_nCarrier = " + m_nCarrier);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 再同步设备参数
				commandHelper.startReading();
				// Second step of the load chain: parameter sync, whose reply lands in case 7.
				commandHelper.sendCommand(7, "", true);
				break;
			case 7:// 同步参数
				msg_info = b.getString("msg_info");
				// parseResult yields 0 for unparsable text or a missing key, so only an explicit
				// "result":1 moves on to fetching data.
				if (parseResult(msg_info) == 1) {
					// 直接获取数据
					commandHelper.startReading();
					commandHelper.sendCommand(3, "", true);
				} else {
					dismissProgress();
					showMessage("时钟同步失败！ ");
				}
				break;
			case 3:// GET_DATA_CMD
				Log.d("FsuMaintainActivity", "GET_DATA_CMD");
				dismissProgress();
				msg_info = b.getString("msg_info");
				Log.d("FsuMaintainActivity", "msg_info2 = " + msg_info);
				// 跳转到监测设备列表
				Intent intent = new Intent(FsuMaintainActivity.this,
						BTDeviceListViewActivity.class);
				// The raw reply JSON is passed on unparsed, together with the carrier and FSU id
				// needed by the next screen.
				intent.putExtra("json", msg_info);
				intent.putExtra("carrier", m_nCarrier);
				intent.putExtra("fsuId", m_fsuId);
				startActivity(intent);
				break;
			case 6:// SET_FSUREBOOT_CMD
				Log.d("FsuMaintainActivity", "SET_FSUREBOOT_CMD");
				dismissProgress();
				msg_info = b.getString("msg_info");
				// For example, {"result":1} shows the success message, while {"result":0} or
				// malformed text shows the failure message.
				if (parseResult(msg_info) == 1) {
					showMessage("重启成功！ ");
				} else {
					showMessage("重启失败！ ");
				}
				break;
			case 0:// NO_CMD
				Log.d("FsuMaintainActivity", "NO_CMD");
				dismissProgress();
				showMessage("加载失败");
				break;
			}

		}
	};

	// 解析返回的数据
	private int parseResult(String msg) {
		// Default returned whenever parsing fails, which callers read as failure.
		int nRet = 0;
		try {
			JSONObject result = new JSONObject(msg);
			try {
				nRet = result.getInt("result");
				Log.d("FsuMaintainActivity", "nRet = " + nRet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nRet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fsumaintain_activity);
		initViews();
		// The helper is created before the adapter check, so the handler is in place before any
		// command can be sent.
		commandHelper = new BluetoothHelper(messageHandler);
		// 手机不支持蓝牙则退出
		if (bluetoothAdapter == null) {
			showMessage("无法打开手机蓝牙，请确认手机是否有蓝牙功能！");
			finish();
			return;
		}

		// 最好放在子线程中完成
		new Thread() {
			@Override
			public void run() {
				// 如果本地蓝牙没有开启，则开启
				if (!bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();
				}
			}
		}.start();
		// On a fresh instance the field is still null, so the picker is launched every time the
		// activity is created.
		if (bluetoothSocket == null) { // 判断是否已连接蓝牙

			// 跳转到选择蓝牙设备界面
			Intent serverIntent = new Intent(FsuMaintainActivity.this,
					DeviceListActivity.class);
			startActivityForResult(serverIntent, 1);
		}
	}

	private void initViews() {
		// 功能菜单
		itemGrid = (GridView) findViewById(R.id.item_grid);
		gridAdapter = new MenuGridAdapter(this, R.array.myfunction_name_itemss,
				R.array.myfunction_icon_itemss);
		itemGrid.setAdapter(gridAdapter);
		itemGrid.setOnItemClickListener(this);
		backLayout = (RelativeLayout) findViewById(R.id.alarmactivty_back);
		backLayout.setOnClickListener(this);
		lineStatusLayout = (RelativeLayout) findViewById(R.id.rl_linestatus);
		connectIcon = (ImageView) findViewById(R.id.ivConnect);
		connectIcon.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 若蓝牙已连接，则关闭
		if (bluetoothSocket != null) {
			try {
				bluetoothSocket.close();
				bluetoothSocket = null;
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// Request code 1 is the device picker; its result carries the chosen MAC address.
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				remoteDevice = bluetoothAdapter.getRemoteDevice(address); // 获取蓝牙设备
				try {
					// Uses the standard Serial Port Profile UUID.
					bluetoothSocket = remoteDevice
							.createRfcommSocketToServiceRecord(UUID
									.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				} catch (IOException e) {
					showMessage("连接失败！");
					return;
				}

				try {
					// connect() blocks until the link is up or fails. On failure the socket is
					// closed and cleared.
					bluetoothSocket.connect();
					showMessage("连接" + remoteDevice.getName() + "成功！");
					lineStatusLayout.setVisibility(View.GONE);
				} catch (IOException e) {

					try {
						showMessage("连接失败！");
						bluetoothSocket.close();
						bluetoothSocket = null;
					} catch (IOException e1) {
						showMessage("连接失败！");
					}
				}

				((MyApplication) getApplication())
						.setBluetoothSocket(bluetoothSocket);
				commandHelper.setSocket(bluetoothSocket);
				commandHelper.openInputStream();
			}
			break;
		}
	}

	public void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("温馨提示");
		builder.show();
	}

	public void showProgress(String msg) {
		// A single dialog is created lazily and reused, so repeated calls only change its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Always returns true; the real outcome arrives later in handler case 6.
	 */
	public boolean restartFsu() {
		commandHelper.startReading();
		commandHelper.sendCommand(6, "", true);

		return true;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		switch (position) {
		case 0:// 加载设备数据
			showProgress("正在加载...");
			commandHelper.startReading();
			// If the id is not yet known, command 1 starts the full chain 1→7→3. Once an earlier
			// load has stored the id, command 3 fetches data directly and skips the clock sync.
			if (m_fsuId.length() <= 0) { // 先获取fsuid
				commandHelper.sendCommand(1, "", true);
			} else { // 直接获取数据
				commandHelper.sendCommand(3, "", true);
			}
			break;
		case 1:// FSU重启
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FsuMaintainActivity.this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("温馨提示");
			builder.setMessage("您真的要重启FSU吗？");
			// The reboot is sent only after the user confirms; "取消" just closes the dialog.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							restartFsu();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarmactivty_back:// 返回
			finish();
			// Runs after finish() so the exit animation applies to this closing activity.
			finishWithAnimation();
			break;
		case R.id.ivConnect:// 未连接的时候

			// The picker reopens only while no socket exists, which covers a cancelled or failed
			// connection.
			if (bluetoothSocket == null) { // 判断是否已连接蓝牙

				// 跳转到选择蓝牙设备界面
				Intent serverIntent = new Intent(FsuMaintainActivity.this,
						DeviceListActivity.class);
				startActivityForResult(serverIntent, 1);
			} else {
				showMessage("蓝牙已连接！");
			}
			break;
		default:
			break;
		}
		
	}
}
