/*
 * Shows the live sensor points of one device reached over a Bluetooth socket and sends clock,
 * threshold and set-point commands to it. onCreate reads the station, device and carrier extras,
 * builds the views and popup menu from the device id, fills the list from the JSON passed in, and
 * then wires a BluetoothHelper to the application's socket. Each command shows a progress dialog,
 * starts reading and sends a numbered command, and msgHandler, which is given to that helper,
 * handles messages numbered like those commands. The dialogs and the list adapter are given
 * commandHandler, whose cases check a value's range and build a comma-separated payload. A Baidu
 * location client keeps latitude and longitude current, and these prefill the coordinate dialog.
 */
package com.zalritor.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalritor.monitor.MyApplication;
import com.zalritor.ui.utils.BluetoothHelper;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.TextIconItem;
import com.zalritor.ui.utils.PopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.activity.BaseActivity;
import app.activity.SensorDetailActivity;
import app.adapter.RealDataAdapter;
import app.dialog.SetTwoValueDialog;
import app.dialog.SetValueDialog;
import app.lock.ModuleMobileDatabase;

import app.model.LockInfo;

public class BTRealDataActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private RelativeLayout backLayout;
	private TextView titleView, tipView;
	private TextView setButton;
	private ListView deviceList;
	private RealDataAdapter adapter;
	private String fsuId;
	private String deviceId;
	private String stationName;
	private String jsonData;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Rows in display order once loadSensorList finishes, so a list position from the context menu
	 * indexes this list directly.
	 */
	private List<LockInfo> sensorList = new ArrayList<LockInfo>();
	private Cursor cursor = null;
	private ModuleMobileDatabase dbHelper;
	/**
	 * Created in onCreate after the first loadSensorList, so it is null until then; every send
	 * path goes through it.
	 */
	private com.zalritor.ui.utils.BluetoothHelper commandSender = null;
	
	private ProgressDialog progressDialog;
	public BluetoothDevice device = null;
	public BluetoothSocket socket = null;
	private SetValueDialog paramDialog;
	private SetTwoValueDialog locationDialog;
	/**
	 * Row position saved when the context menu is built, then read back when its item is chosen.
	 */
	private int selectedPosition;
	/**
	 * Replaced in onCreate by the "carrier" extra, and getInt gives 0 when that extra is absent.
	 * The value 1 selects one id layout and command parameter set, and any other value selects the
	 * second.
	 */
	private int carrier = 1;
	/**
	 * Set in initViews from a slice of deviceId, and it must be set before setupPopupMenu, which
	 * adds the six extra items only when it is true.
	 */
	private boolean hasExtendedItems = false;
	private boolean isGpsDevice = false;
	private boolean isBmsDevice = false;
	private PopupMenu popupMenu;
	private String strlatitude = "";
	private String strlongtitude = "";
	/**
	 * -1 means no step is pending. Otherwise it holds the selIndex of the last set command. The
	 * value 8 makes a successful reply chain to the second coordinate command, which sets it to 9.
	 */
	private int setPointId = -1;
	/**
	 * Stays 0.0 until the first location fix arrives, and is then overwritten on every fix.
	 */
	private double latitude;
	private double longitude;
	private String address;
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new LocationReceiver();

	/**
	 * The set button opens the popup menu anchored on itself, and the back area closes the
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.zalritor.monitor.R.id.tv_set:
			popupMenu.showAt(v.findViewById(com.zalritor.monitor.R.id.tv_set));
			break;
		case com.zalritor.monitor.R.id.task_ac_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Item id 0 matches the single item added in onCreateContextMenu. The row comes from
	 * selectedPosition rather than from the menu info, so it follows the order of the list being
	 * shown.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = null;
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		long itemId = info.id;
		if (item.getItemId() == 0) {
			LockInfo lockInfo = sensorList.get(selectedPosition);
			Intent intent = new Intent(this, SensorDetailActivity.class);
			intent.putExtra("Sensorid", lockInfo.getSensorId());
			intent.putExtra("DeviceName", lockInfo.getName());
			intent.putExtra("Number", lockInfo.getNumber());
			intent.putExtra("Stype", lockInfo.getSensorType());
			intent.putExtra("RealValue", lockInfo.getRealValue());
			intent.putExtra("SetValue", lockInfo.getSetValue());
			intent.putExtra("Statue", lockInfo.getStatus());
			intent.putExtra("RecordTime", lockInfo.getRecordTime());
			startActivity(intent);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Positions follow the order of setupPopupMenu: 0 is clock sync, and 1 is the first item after
	 * it. Position 1 opens the coordinate dialog on the GPS device, dialog type 11 on the BMS
	 * device, and type 3 otherwise.
	 */
	private PopupMenu.OnItemSelectedListener popupListener = new PopupMenu.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TextIconItem item, int position) {
			switch (position) {
			// Command 7 with an empty payload. Its reply is handled by msgHandler case 7, which
			// reads the top-level result field.
			case 0:
				Log.d("hwl", "set 0");
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(7, "", false);
				break;
			case 1:
				if (isGpsDevice) {
					Log.d("hwl", "set 8");
					locationDialog = new SetTwoValueDialog(
							BTRealDataActivity.this, commandHandler, 8,
							latitude, longitude);
					locationDialog.show();
				} else if (isBmsDevice) {
					Log.d("hwl", "set 11");
					paramDialog = new SetValueDialog(BTRealDataActivity.this,
							commandHandler, 11);
					paramDialog.show();
				} else {
					Log.d("hwl", "set 3");
					paramDialog = new SetValueDialog(BTRealDataActivity.this,
							commandHandler, 3);
					paramDialog.show();
				}
				break;
			case 2:
				Log.d("hwl", "set 4");
				paramDialog = new SetValueDialog(BTRealDataActivity.this,
						commandHandler, 4);
				paramDialog.show();
				break;
			case 3:
				Log.d("hwl", "set 5");
				paramDialog = new SetValueDialog(BTRealDataActivity.this,
						commandHandler, 5);
				paramDialog.show();
				break;
			case 4:
				Log.d("hwl", "set 6");
				paramDialog = new SetValueDialog(BTRealDataActivity.this,
						commandHandler, 6);
				paramDialog.show();
				break;
			case 5:
				Log.d("hwl", "set 12");
				paramDialog = new SetValueDialog(BTRealDataActivity.this,
						commandHandler, 12);
				paramDialog.show();
				break;
			case 6:
				Log.d("hwl", "set 13");
				paramDialog = new SetValueDialog(BTRealDataActivity.this,
						commandHandler, 13);
				paramDialog.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs for each fix at the interval set in configureLocationOption. It only stores fields, so
	 * the values used are whatever the latest fix left.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d("hwl", "LocationActivity onReceiveLocation is run!!!");
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			Log.d("hwl", "onReceiveLocation latitude = " + latitude
					+ ", longitude = " + longitude);
			Log.d("hwl", "定位结束了");
			String strAddr = location.getAddrStr();
			String strCountry = location.getCountry();
			String strProvince = location.getProvince();
			String strCity = location.getCity();
			String strDistrict = location.getDistrict();
			Log.d("hwl", "onReceiveLocation addr = " + strAddr + ", country = "
					+ strCountry + ", province = " + strProvince + ", city = "
					+ strCity + ", district = " + strDistrict);
			address = strAddr;
		}
	}

	/**
	 * The listener is registered before start so that the first fix reaches it; the options are
	 * applied right after start.
	 */
	private void startLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		configureLocationOption();
	}

	/**
	 * Built with the no-argument Handler, so it runs on the thread that created the activity, and
	 * it can touch views directly. A non-numeric value throws NumberFormatException, which the
	 * catch at the end turns into a stack trace with nothing sent.
	 */
	private Handler commandHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
			case 7779: // second step of the coordinate setting: the latitude
				// Moving to 9 means that the success reply for this step shows the success alert
				// instead of starting this step again.
				setPointId = 9;
				String latitudeCmd = deviceId + "," + deviceId
						+ ",5,037302000," + strlatitude + ",0";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(5, latitudeCmd, false);
				break;
			// First step of the coordinate set. SetValue goes out now in a command 5, and
			// SetValue2 is kept in strlatitude for case 7779. The chain goes on only if selIndex
			// was 8 and the reply result is 1.
			case 7778: {
				Bundle b = msg.getData();
				int selIndex = b.getInt("selIndex");
				setPointId = selIndex;
				strlongtitude = b.getString("SetValue");
				Log.d("hwl", "strlongitude = " + strlongtitude);
				strlatitude = b.getString("SetValue2");
				Log.d("hwl", "strlatitude = " + strlatitude);
				String longitudeCmd = deviceId + "," + deviceId
						+ ",5,037301000," + strlongtitude + ",0";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(5, longitudeCmd, false);
			}
				break;
			// The value must lie in 264..300; for example, 250 shows the range alert and returns.
			// With 280 the payload is deviceId,deviceId,2,006037001,280,280,280,1, sent as command
			// 8.
			case 7773: {
				Bundle b = msg.getData();
				String strValue = b.getString("SetValue");
				double value = Float.parseFloat(strValue);
				if (value < 264 || value > 300) {
					showAlert("抱歉，电压范围必须设置在264到300之间！ ");
					return;
				}
				String strCmd = deviceId + "," + deviceId
						+ ",2,006037001," + strValue + "," + strValue
						+ "," + strValue + ",1";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(8, strCmd, false);
			}
				break;
			case 7774: {
				Bundle b = msg.getData();
				String strValue = b.getString("SetValue");
				double value = Float.parseFloat(strValue);
				if (value < 100 || value > 176) {
					showAlert("抱歉，电压范围必须设置在100到176之间！ ");
					return;
				}
				String strCmd = deviceId + "," + deviceId
						+ ",2,006038001," + strValue + "," + strValue
						+ "," + strValue + ",1";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(8, strCmd, false);
			}
				break;
			case 7775: {
				Bundle b = msg.getData();
				String strValue = b.getString("SetValue");
				double value = Float.parseFloat(strValue);
				if (value < 58 || value > 80) {
					showAlert("抱歉，电压范围必须设置在58到80之间！ ");
					return;
				}
				String strCmd = deviceId + "," + deviceId
						+ ",2,006022000," + strValue + "," + strValue
						+ "," + strValue + ",1";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(8, strCmd, false);
			}
				break;
			case 7776: {
				Bundle b = msg.getData();
				String strValue = b.getString("SetValue");
				double value = Float.parseFloat(strValue);
				if (value < 30 || value > 48) {
					showAlert("抱歉，电压范围必须设置在30到48之间！ ");
					return;
				}
				String strCmd = deviceId + "," + deviceId
						+ ",2,006021000," + strValue + "," + strValue
						+ "," + strValue + ",1";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(8, strCmd, false);
			}
				break;
			case 77710: {
				Bundle b = msg.getData();
				String strValue = b.getString("SetValue");
				// throws on a non-numeric value
				Float.parseFloat(strValue);
				// This case and the next one have no range check. The parse above only rejects
				// non-numeric text before the command is sent.
				int selIndex = b.getInt("selIndex");
				setPointId = selIndex;
				String strCmd = deviceId + "," + deviceId
						+ ",5,076308000," + strValue + ",0";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(5, strCmd, false);
			}
				break;
			case 77711: {
				Bundle b = msg.getData();
				String strValue = b.getString("SetValue");
				// throws on a non-numeric value
				Float.parseFloat(strValue);
				int selIndex = b.getInt("selIndex");
				setPointId = selIndex;
				String strCmd = deviceId + "," + deviceId
						+ ",5,076309000," + strValue + ",0";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(5, strCmd, false);
			}
				break;
			// Unlike the threshold cases, the value appears once in the payload and goes out as
			// command 5 with a trailing 0.
			case 77712: {
				Bundle b = msg.getData();
				String strValue = b.getString("SetValue");
				double value = Float.parseFloat(strValue);
				if (value < 43 || value > 58) {
					showAlert("抱歉，电压范围必须设置在43到58之间！ ");
					return;
				}
				int selIndex = b.getInt("selIndex");
				setPointId = selIndex;
				String strCmd = deviceId + "," + deviceId
						+ ",5,006220000," + strValue + ",0";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(5, strCmd, false);
			}
				break;
			case 77713: {
				Bundle b = msg.getData();
				String strValue = b.getString("SetValue");
				double value = Float.parseFloat(strValue);
				if (value < 12.5 || value > 62.5) {
					showAlert("抱歉，电压范围必须设置在12.5到62.5之间！ ");
					return;
				}
				int selIndex = b.getInt("selIndex");
				setPointId = selIndex;
				String strCmd = deviceId + "," + deviceId
						+ ",5,006221000," + strValue + ",0";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(5, strCmd, false);
			}
				break;
			// The parameter id depends on both carrier and selIndex. For example, carrier 2 with
			// selIndex 1 gives 006202000, and carrier 1 with selIndex 0 gives 0406308001.
			case 5551: {
				Bundle b = msg.getData();
				String strValue = b.getString("SetValue");
				double value = Float.parseFloat(strValue);
				if (value < 40 || value > 60) {
					showAlert("抱歉，电压范围必须设置在40到60之间！ ");
					return;
				}
				int selIndex = b.getInt("selIndex");
				String strParam;
				if (carrier == 1) {
					if (selIndex == 0) {
						strParam = "0406308001";
					} else {
						strParam = "0406303001";
					}
				} else {
					if (selIndex == 0) {
						strParam = "006201000";
					} else {
						strParam = "006202000";
					}
				}

				String strCmd = deviceId + "," + deviceId
						+ ",5," + strParam + "," + strValue + ",0";
				showProgress("正在加载...");
				commandSender.startReading();
				commandSender.sendCommand(5, strCmd, false);
			}
				break;
			// Opens a SetValueDialog whose type is the selIndex sent in the message, so the choice
			// of dialog is decided by the sender.
			case 6661: {
				int selIndex = msg.getData().getInt("selIndex");
				paramDialog = new SetValueDialog(BTRealDataActivity.this,
						commandHandler, selIndex);
				paramDialog.show();
			}
				break;
			// Plain result messages that show an alert and do not touch the progress dialog.
			case 1111:
				showAlert("控制成功！ ");
				break;
			case 2222:
				showAlert("控制失败！ ");
				break;
			}
			} catch (NumberFormatException e) {
				// Reached on any non-numeric SetValue, after any showAlert or showProgress that
				// came earlier in that case.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns the top-level "result" integer, or 0 when the text is not JSON or the field is
	 * missing or not an integer, so callers treat 0 as failure.
	 */
	private int parseResult(String strResult) {
		JSONObject data = null;
		int nRet = 0;
		try {
			data = new JSONObject(strResult);
			try {
				nRet = data.getInt("result");
				Log.d("BTRealDataActivity", "nRet = " + nRet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}

	/**
	 * Walks devicelist and then each resultlist, keeping the result of the last entry seen. For
	 * example, results 1 then 0 give 0. Empty lists or any parse error leave it at 0.
	 */
	private int parseNestedResult(String strResult) {
		JSONObject data = null;
		JSONArray deviceList;
		JSONObject mdata1;
		int nRet = 0;
		try {
			data = new JSONObject(strResult);
			try {
				String strList = data.getString("devicelist");
				Log.d("BTRealDataActivity", "devicelist = " + strList);
				deviceList = new JSONArray(strList);

				for (int i = 0; i < deviceList.length(); i++) {
					mdata1 = (JSONObject) deviceList.get(i);
					String strList2 = mdata1.getString("resultlist");
					Log.d("BTRealDataActivity", "resultlist = " + strList2);
					JSONArray deviceList2 = new JSONArray(strList2);
					for (int j = 0; j < deviceList2.length(); j++) {
						JSONObject mdata2 = (JSONObject) deviceList2.get(j);
						nRet = mdata2.getInt("result");
						Log.d("BTRealDataActivity", "nRet = " + nRet);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}

	/**
	 * Every case it handles hides the progress dialog before reading msg_info from the message
	 * bundle.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case 0: // NO_CMD
				Log.d("BTRealDataActivity", "NO_CMD");
				hideProgress();
				break;
			case 3: // GET_DATA_CMD
				Log.d("BTRealDataActivity", "GET_DATA_CMD");
				hideProgress();
				// The reply replaces jsonData, which loadSensorList reads, so a refresh rebuilds
				// the list from the new data.
				String result = b.getString("msg_info");
				jsonData = result;
				loadSensorList();
				break;
			case 5: // SET_POINT_CMD
			case 8: { // SET_THRESHOLD
				Log.d("BTRealDataActivity", "SET_POINT_CMD SET_THRESHOLD");
				hideProgress();
				String strValue = b.getString("msg_info");
				// Commands 5 and 8 share this reply shape. Success requires the last nested result
				// to be 1.
				int nRet = parseNestedResult(strValue);
				if (nRet == 1) {
					// Step one of the coordinate set succeeded, so the second command is sent
					// without a success alert.
					if (setPointId == 8) {
						commandHandler.sendEmptyMessage(7779);
					} else {
						Toast.makeText(BTRealDataActivity.this,
								"设置成功！ ", Toast.LENGTH_SHORT).show();
						showAlert("设置成功！ ");
					}
				} else {
					// Clears the pending step so that a later success is not taken as the second
					// coordinate step.
					setPointId = -1;
					Toast.makeText(BTRealDataActivity.this,
							"设置失败！ ", Toast.LENGTH_SHORT)
							.show();
					showAlert("设置失败！ ");
				}
			}
				break;
			// Clock sync reply, read with parseResult because it has no nested device list.
			case 7: // 设置时间
			{
				hideProgress();
				String strValue = b.getString("msg_info");
				int nRet = parseResult(strValue);
				if (nRet == 1) {
					showAlert("时钟同步成功！ ");
				} else {
					showAlert("时钟同步失败！ ");
				}
			}
				break;
			// Shows the raw reply text as it is.
			case 9: { // GET_THRESHOLD_CMD
				Log.d("BTRealDataActivity", "GET_THRESHOLD_CMD");
				hideProgress();
				String strValue = b.getString("msg_info");
				showAlert(strValue);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Parses jsonData, keeps only the device whose id equals deviceId, and builds one LockInfo per
	 * entry of its tsemaphore array. Any exception that escapes is caught at the end and leaves
	 * the list as far as it got.
	 */
	private void loadSensorList() {
		try {
			JSONArray titleData = null;
			JSONObject data2 = null;
			// The list is replaced and the shown rows removed before parsing, so a parse failure
			// leaves it empty or partly filled.
			sensorList = new ArrayList<LockInfo>();
			deviceList.setAdapter(null);
			// A missing or invalid jsonData throws here, so the list stays cleared and the tip
			// view is left unchanged.
			JSONObject data = new JSONObject(jsonData);
			try {
				int rc = data.getInt("result");
				// Other result codes apart from 0 fall through with the list left cleared and no
				// message.
				if (rc == 1) {
					// Parse the json format data
					String devicelistStr = data.getString("devicelist");
					titleData = new JSONArray(devicelistStr);
					data2 = new JSONObject();

					// The loop stops at the first matching device. If none matches, no adapter is
					// set and the list stays empty.
					for (int i = 0; i < titleData.length(); ++i) {
						String id;
						try {
							data2 = (JSONObject) titleData.get(i);
							id = data2.getString("id");
						} catch (Exception e) {
							e.printStackTrace();
							id = "";
						}
						// An entry without an id gets "" and is skipped, unless deviceId is itself
						// "".
						if (!id.equals(deviceId)) {
							continue;
						}
						// Every row gets the load time as its record time, not a time from the
						// JSON.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = new Date(System.currentTimeMillis());
						String recordTime = formatter.format(date);
						String semaphoreStr = data2
								.getString("tsemaphore");
						JSONArray semaphore = new JSONArray(
								semaphoreStr);
						JSONObject mdata = new JSONObject();
						for (int j = 0; j < semaphore.length(); ++j) {
							LockInfo rplitem = new LockInfo();
							try {
								mdata = (JSONObject) semaphore.get(j);
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
							String measuredval;
							try {
								measuredval = mdata
										.getString("measuredval");
							} catch (Exception e) {
								e.printStackTrace();
								measuredval = "";
							}
							String setValue;
							try {
								setValue = mdata
										.getString("setupval");
							} catch (Exception e) {
								e.printStackTrace();
								setValue = "";
							}
							String sensorid;
							try {
								sensorid = mdata
										.getString("id");
							} catch (Exception e) {
								e.printStackTrace();
								sensorid = "";
							}
							String monitorValueType;
							try {
								monitorValueType = mdata
										.getString("type");
							} catch (Exception e) {
								e.printStackTrace();
								monitorValueType = "";
							}
							// A missing type gives "", and parseInt then throws out to the outer
							// catch, which ends the whole load; the same happens for status below.
							int type = Integer
									.parseInt(monitorValueType);

							String sensorType = null;
							switch (type) {
							case 0:
								sensorType = "局、站";
								break;
							case 1:
								sensorType = "设备";
								break;
							case 2:
								sensorType = "遥信";
								break;
							case 3:
								sensorType = "遥测";
								break;
							case 4:
								sensorType = "遥控";
								break;
							case 5:
								sensorType = "遥调";
								break;
							case 9:
								sensorType = "区域";
								break;
							default:
								sensorType = null;
								break;
							}

							String statusStr;
							try {
								statusStr = mdata.getString("status");
							} catch (Exception e) {
								e.printStackTrace();
								statusStr = "";
							}
							// Levels 0 to 4 get a label and other numbers get null, while the
							// numeric level is kept on the row either way.
							int statusLevel = Integer.parseInt(statusStr);
							String statue = null;
							switch (statusLevel) {
							case 0:
								statue = "正常";
								break;
							case 1:
								statue = "一级告警";
								break;
							case 2:
								statue = "二级告警";
								break;
							case 3:
								statue = "三级告警";
								break;
							case 4:
								statue = "四级告警";
								break;
							default:
								statue = null;
								break;
							}

							// With carrier 2, the last three characters are dropped before the
							// lookup. For example, ABCDEF123 looks up ABCDEF. An id shorter than
							// three characters throws.
							String standardId = sensorid;
							if (carrier == 2) {
								standardId = standardId
										.substring(
												0,
												standardId.length() - 3);
							}
							String sensorName = "";
							// Doubling single quotes keeps an id that contains an apostrophe
							// inside the SQL string literal. A row with no match keeps an empty
							// name.
							cursor = dbHelper.queryModuleMobile(
									"select SensorName from SensorFormatTable where StandardId = '"
											+ standardId.replace("'", "''") + "'",
									null);
							if (cursor.moveToFirst()) {
								sensorName = cursor.getString(cursor
										.getColumnIndex("SensorName"));
							}
							cursor.close();

							rplitem.setName(sensorName);
							rplitem.setNumber(sensorid);
							rplitem.setSensorId(sensorid);
							rplitem.setRealValue(measuredval);
							rplitem.setSetValue(setValue);
							rplitem.setType(type);
							rplitem.setSensorType(sensorType);
							rplitem.setStatus(statue);
							rplitem.setRecordTime(recordTime);
							rplitem.setStatusLevel(statusLevel);
							sensorList.add(rplitem);
						}
						// The tip is hidden once any row was parsed for the matching device.
						if (null != sensorList && sensorList.size() > 0) {
							tipView.setVisibility(View.GONE);
						} else {
							tipView.setVisibility(View.VISIBLE);
						}

						// Reorders the rows by type 1, 2, 3, 4, then 0, then any other type,
						// keeping the original order within each group. For example, types
						// 3,0,1,9,2 become 1,2,3,0,9.
						List<LockInfo> tempList = new ArrayList<LockInfo>();
						for (int k = 0; k < sensorList.size(); k++) {
							LockInfo rrudetailinfor = sensorList.get(k);
							if (rrudetailinfor.getType() == 1) {
								tempList.add(rrudetailinfor);
							}
						}
						for (int k = 0; k < sensorList.size(); k++) {
							LockInfo rrudetailinfor = sensorList.get(k);
							if (rrudetailinfor.getType() == 2) {
								tempList.add(rrudetailinfor);
							}
						}
						for (int k = 0; k < sensorList.size(); k++) {
							LockInfo rrudetailinfor = sensorList.get(k);
							if (rrudetailinfor.getType() == 3) {
								tempList.add(rrudetailinfor);
							}
						}
						for (int k = 0; k < sensorList.size(); k++) {
							LockInfo rrudetailinfor = sensorList.get(k);
							if (rrudetailinfor.getType() == 4) {
								tempList.add(rrudetailinfor);
							}
						}
						for (int k = 0; k < sensorList.size(); k++) {
							LockInfo rrudetailinfor = sensorList.get(k);
							if (rrudetailinfor.getType() == 0) {
								tempList.add(rrudetailinfor);
							}
						}
						for (int k = 0; k < sensorList.size(); k++) {
							LockInfo rrudetailinfor = sensorList.get(k);
							if (rrudetailinfor.getType() != 0
									&& rrudetailinfor.getType() != 1
									&& rrudetailinfor.getType() != 2
									&& rrudetailinfor.getType() != 3
									&& rrudetailinfor.getType() != 4) {
								tempList.add(rrudetailinfor);
							}
						}
						// The adapter gets commandHandler, so its callbacks reach the same set
						// cases as the dialogs.
						adapter = new RealDataAdapter(this, tempList, true,
								commandHandler);
						// The context menu's position is a row of the list shown, so it indexes that order
						sensorList = tempList;
						deviceList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Returns after the first matching device, so the rc == 0 branch below
						// cannot also run.
						return;
					}
				} else if (rc == 0) {
					DialogUtils2.dismiss(this);
					Toast.makeText(this, "加载失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a fix every 1000 ms, with address text, in bd09ll coordinates, with GPS enabled.
	 */
	private void configureLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置高精度定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(1000);// 设置发起定位请求的时间间隔
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setOpenGps(true);// 使用GPS
		option.setLocationNotify(true);// 当GPS有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 设置位置描述
		option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果
		option.setIgnoreKillProcess(false);// 设置在停止定位后是否杀死服务进程
		option.SetIgnoreCacheException(false);// 设置是否收集Crash信息
		option.setEnableSimulateGps(false);// 设置是否需要过滤Gps仿真结果
		mLocationClient.setLocOption(option);
	}

	/**
	 * The items are added in a fixed order that popupListener relies on for positions: clock sync,
	 * then six extended items, then the GPS item, then the BMS item, each included only when its
	 * flag is set.
	 */
	private void setupPopupMenu() {
		popupMenu = new PopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.setItemListener(popupListener);
		TextIconItem timeCheck = new TextIconItem(this, "时钟同步",
				com.zalritor.monitor.R.drawable.labelb);
		popupMenu.addItem(timeCheck);

		// Requires hasExtendedItems, isGpsDevice and isBmsDevice to be set first, which initViews
		// does before calling this method.
		if (hasExtendedItems) {
			TextIconItem hiInput = new TextIconItem(this, "输入过高",
					com.zalritor.monitor.R.drawable.labelb);
			popupMenu.addItem(hiInput);
			TextIconItem loInput = new TextIconItem(this, "输入过低",
					com.zalritor.monitor.R.drawable.labelb);
			popupMenu.addItem(loInput);
			TextIconItem hiOutput = new TextIconItem(this, "输出过高",
					com.zalritor.monitor.R.drawable.labelb);
			popupMenu.addItem(hiOutput);
			TextIconItem loOutput = new TextIconItem(this, "输出过低",
					com.zalritor.monitor.R.drawable.labelb);
			popupMenu.addItem(loOutput);
			TextIconItem voltageOutput = new TextIconItem(this, "输出电压",
					com.zalritor.monitor.R.drawable.labelb);
			popupMenu.addItem(voltageOutput);
			TextIconItem currentOutput = new TextIconItem(this, "输出电流",
					com.zalritor.monitor.R.drawable.labelb);
			popupMenu.addItem(currentOutput);
		}
		if (isGpsDevice) {
			TextIconItem item6 = new TextIconItem(this, "经纬度",
					com.zalritor.monitor.R.drawable.labelb);
			popupMenu.addItem(item6);
		}
		if (isBmsDevice) {
			TextIconItem item7 = new TextIconItem(this, "BMS数量",
					com.zalritor.monitor.R.drawable.labelb);
			popupMenu.addItem(item7);
		}
	}

	/**
	 * Derives the menu flags from deviceId, binds the views, and starts location updates. deviceId
	 * and stationName must be non-null, and deviceId must be long enough for the slice taken for
	 * the carrier.
	 */
	private void initViews() {
		dbHelper = new ModuleMobileDatabase(this);
		setButton = (TextView) findViewById(com.zalritor.monitor.R.id.tv_set);
		setButton.setVisibility(View.VISIBLE);
		setButton.setOnClickListener(this);

		// With carrier 1, characters 6 to 8 of the id are compared with 406. Otherwise characters
		// 0 to 3 are compared with 0602.
		if (carrier == 1) {
			String strType = deviceId.substring(6, 9);
			Log.d("hwl", "strType = " + strType);
			if (strType.equals("406")) {
				hasExtendedItems = true;
			}
		} else {
			String strType = deviceId.substring(0, 4);
			Log.d("hwl", "strType = " + strType);
			if (strType.equals("0602")) {
				hasExtendedItems = true;
			}
		}

		// Only these two exact ids turn on the GPS or BMS menu item, and an id can match at most
		// one of them.
		if (deviceId.equals("370100000000001")) {
			isGpsDevice = true;
		} else if (deviceId.equals("760400000000001")) {
			isBmsDevice = true;
		}

		setupPopupMenu();

		tipView = (TextView) findViewById(com.zalritor.monitor.R.id.tip);
		backLayout = (RelativeLayout) findViewById(com.zalritor.monitor.R.id.task_ac_back);
		backLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(com.zalritor.monitor.R.id.title);
		// A name longer than 10 characters is cut to its first 9 plus "...". For example, a
		// 12-character name shows 9 characters and the ellipsis, while a name of exactly 10 is
		// shown whole.
		if (stationName.length() > 10) {
			titleView.setText(stationName.substring(0, 9) + "...");
		} else {
			titleView.setText(stationName);
		}
		deviceList = (ListView) findViewById(com.zalritor.monitor.R.id.device_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(com.zalritor.monitor.R.id.myswipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The swipe only asks for data; the list itself is rebuilt when the reply reaches
		// msgHandler.
		refreshLayout.setDistanceToTriggerSync(200);
		refreshLayout
				.setProgressBackgroundColor(com.zalritor.monitor.R.color.white);
		refreshLayout.setSize(SwipeRefreshLayout.LARGE);

		// Stores the pressed position and titles the menu with that row's name from sensorList,
		// which is in the same order as the list being shown.
		deviceList
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {

						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						selectedPosition = info.position;
						String strName = sensorList.get(selectedPosition)
								.getName();
						Log.d("hhoo", "strName = " + strName);
						menu.setHeaderTitle(strName);
						menu.add(0, 0, 0, "查看监控点实时数据详情");
					}
				});
		// Started after the views so that dialogs opened later can read the latest coordinates.
		startLocation();
	}

	/**
	 * The extras are read before initViews because it needs deviceId, carrier and stationName. The
	 * Bluetooth helper comes last, so the first list comes from the json extra and not from the
	 * device.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zalritor.monitor.R.layout.device_info_rru_activity);
		Intent intent = getIntent();
		fsuId = intent.getExtras().getString("fsuId");
		deviceId = intent.getExtras().getString("deviceId");
		stationName = intent.getExtras().getString("soName");
		jsonData = intent.getExtras().getString("json");
		carrier = intent.getExtras().getInt("carrier");
		initViews();
		loadSensorList();

		// Uses the socket held by the application and opens its input stream once, before any
		// command is sent.
		socket = ((MyApplication) getApplication()).getBluetoothSocket();
		commandSender = new BluetoothHelper(msgHandler);
		commandSender.setFsuId(fsuId);
		commandSender.setSocket(socket);
		commandSender.openInputStream();
	}

	public void showAlert(String msgInfo) {
		new AlertDialog.Builder(this)
				.setMessage(msgInfo)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("温馨提示").show();
	}

	/**
	 * Reuses one spinner dialog across commands. It is cancelable, so the user can close it while
	 * a reply is still pending.
	 */
	public void showProgress(String msgInfo) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage(msgInfo);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Checks isShowing so that a reply arriving after the user cancelled does not dismiss it
	 * twice.
	 */
	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The swipe spinner stops at once, and the progress dialog shows the wait instead.
	 */
	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(false);
		requestData();
	}

	/**
	 * Sends command 3 with true as the third argument, unlike every other send here. Its reply is
	 * handled by msgHandler case 3, which reloads the list.
	 */
	public void requestData() {
		showProgress("正在加载...");
		commandSender.startReading();
		commandSender.sendCommand(3, "", true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Unregisters the listener and stops location updates before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.unregisterLocationListener(myListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
