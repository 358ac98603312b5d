/*
 * Builds a form screen that collects a base station, an access position, four timestamps, a
 * duration, a person and remarks, checks them, and posts them with the photo list through a
 * FormUploadTask. Tapping the station or area spinner sends a Volley request, and its listener
 * turns the returned JSON array into OptionItem rows shown in a ListPickerDialog. That dialog and
 * the upload task both receive the shared messageHandler, whose message codes set areaId and
 * accessType from a pick or report the upload outcome. onResume reads the last known position into
 * latitude2 and longitude2, which submitTask sends as lat and lng, and onPause unregisters the
 * location listener.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.ListPickerDialog;
import com.zalritor.ui.utils.DateTimePicker;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.FormUploadTask;

import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;

import app.activity.PhotoActivity2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.OptionItem;

/**
 * Extends PhotoActivity2 for the photo directory and the photoPaths list, and is the single click
 * listener for the back, commit, spinner and photo views wired in onCreate and bindViews.
 */
public class OilMachineApplyTaskActivity extends PhotoActivity2 implements
		OnClickListener {

	private EditText startTimeEdit, endTimeEdit, removeTimeEdit,
			restoreTimeEdit, timeSpanEdit, oilMachineNumberEdit,
			employeeEdit, infoEdit;
	private Button commitButton;
	private ListPickerDialog selectDialog;
	private RelativeLayout backButton;
	private TextView stationText, areaText;
	private ImageView photoButton, uploadPhotoButton;
	private TextView textPhotoButton;

	private TextView positionText;



	private FormUploadTask submitTask;
	private final String mimeType2 = "image/*";



	
	/**
	 * Stays an empty string because nothing in this class reads or writes it.
	 */
	private String pendingText = "";

	private String cityName;

	/**
	 * These four strings hold a field's text only at the moment its picker opens; submitTask reads
	 * the EditTexts again instead of using them.
	 */
	private String startTime = "";
	private String endTime = "";
	private String removeTime = "";
	private String restoreTime = "";

	private View stationSpinner, areaSpinner;

	/**
	 * Replaced with a fresh list by each area load, station load or station drill-down, and then
	 * handed to the new picker.
	 */
	private List<OptionItem> items2;
	private String itemsJson = "";
	/**
	 * Written by both the station and the area pick branches, so it holds whichever pick came
	 * last; areaId and accessType keep the values that are actually submitted.
	 */
	private String selectedId = "";
	private int selectedType = 0;




	/**
	 * Set only when a station pick arrives with type 1, and submitTask refuses to send while it is
	 * empty.
	 */
	public String areaId = "";
	public int accessType = -1;               //默认为-1，代表未选

	public String extraInfo = "";
	public String extraInfo2 = "";


	/**
	 * Both stay 0.0 until a last-known fix is read, and showPosition treats 0.0/0.0 as a failed
	 * fix.
	 */
	private double latitude2 = 0.0;
	private double longitude2 = 0.0;
	private LocationManager locationManager;

	
	/**
	 * Succeeds only when the "result" string equals "1", and then closes the activity with
	 * RESULT_OK after a 1200 ms sleep on a new thread; any other value shows the failure dialog.
	 */
	Listener<JSONObject> submitListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject arg0) {
			Log.d("hwl", "response ----++---> " + arg0.toString());
			try {
				if (arg0.getString("result").equals("1")) {
					DialogUtils2.dismiss(OilMachineApplyTaskActivity.this);
					DialogUtils2.showSuccess(OilMachineApplyTaskActivity.this, "恭喜，任务上传成功！");
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(1200);
								Intent intent = new Intent();
								OilMachineApplyTaskActivity.this.setResult(Activity.RESULT_OK, intent);
								OilMachineApplyTaskActivity.this.finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					DialogUtils2.showMessage(OilMachineApplyTaskActivity.this, "抱歉，任务上传失败！",
							DialogUtils2.DialogStyle.GradientCancel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Shows the failure dialog and a toast, leaving the form as filled so the user can submit
	 * again.
	 */
	ErrorListener submitErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			Log.e("gzz", arg0.getMessage(), arg0);
			DialogUtils2.showMessage(OilMachineApplyTaskActivity.this, "抱歉，任务上传失败！", DialogUtils2.DialogStyle.GradientCancel);
			Toast.makeText(OilMachineApplyTaskActivity.this, "服务器/网络请求异常,请稍后再试!",
					Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Shared by the station and area pickers and by the upload task, so one switch on message.what
	 * handles both picks and the upload outcome.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			// After the success dialog, finish is posted 800 ms later so the message stays on
			// screen for a moment first.
			case 808080:
				DialogUtils2.showSuccess(OilMachineApplyTaskActivity.this, "恭喜，提交成功！");
				Handler handler = new Handler();
		        Runnable runnable = new Runnable() {
		            @Override
		            public void run() {
		            	OilMachineApplyTaskActivity.this.finish();
		            }
		        };
		        handler.postDelayed(runnable, 800);
				break;
			case 898989:
				DialogUtils2.showMessage(OilMachineApplyTaskActivity.this, "抱歉，提交失败！", DialogUtils2.DialogStyle.GradientCancel);
				Toast.makeText(OilMachineApplyTaskActivity.this, "服务器/网络请求异常,请稍后再试!",
						Toast.LENGTH_SHORT).show();
				break;
			// A station pick whose type is 1 is final and sets areaId; any other type parses the
			// bundle's myjson array into a new list and opens another mode-1 picker, so the choice
			// can step down through nested levels.
			case 111111:
				selectDialog.dismiss();
				Bundle data_2 = message.getData();
				cityName = data_2.getString("city");
				selectedId = data_2.getString("id");
				selectedType = data_2.getInt("type");
				if (selectedType == 1) {
					stationText.setText(cityName);
					areaId = selectedId;
				} else {
					itemsJson = data_2.getString("myjson");
					try {
						items2 = new ArrayList<OptionItem>();
						JSONArray jsonArray = new JSONArray(itemsJson);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = (JSONObject) jsonArray.get(i);
							String itemText = item.getString("text");
							String itemId = item.getString("id");
							int stationFlag = item.getInt("stationFlag");
							// A row with no "children" key keeps an empty string here instead of
							// aborting the whole list, unlike stationListener, where one missing
							// key ends the loop.
							String children = "";
							try {
								children = item.getString("children");
							} catch (Exception e) {
								e.printStackTrace();
							}
							OptionItem tempItem = new OptionItem();
							tempItem.setText(itemText);
							tempItem.setId(itemId);
							tempItem.setFlag(stationFlag);
							tempItem.setChildren(children);
							items2.add(tempItem);
						}
						selectDialog = new ListPickerDialog(OilMachineApplyTaskActivity.this, items2, "请选择基站", 1,
								messageHandler);
						selectDialog.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// The area pick's type becomes accessType, which submitTask sends as oilAccessP;
			// before any pick it stays -1.
			case 555555:
				selectDialog.dismiss();
				Bundle data_5 = message.getData();
				String floorItems = data_5.getString("flooritems");
				areaText.setText(floorItems);
				selectedId = data_5.getString("id");
				selectedType = data_5.getInt("type");
				accessType = selectedType;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * If GPS is enabled, its last fix is used, and when there is none it falls back to
	 * requestNetworkLocation. If GPS is off, it registers network updates (every 1000 ms, 0 m) and
	 * reads the last network fix. A null fix leaves the coordinates untouched, so lat and lng may
	 * still be 0.0 when submitted.
	 */
	private void requestLocation(Context context) {
		//获取地理位置管理器
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
			Location l = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER);
			if (l != null) {
				latitude2 = l.getLatitude();
				longitude2 = l.getLongitude();
				showPosition(latitude2, longitude2);
				Log.d("qs" ,latitude2+"--"+longitude2);
			} else {
				requestNetworkLocation();
			}
		}else {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
			Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (l != null) {
				latitude2 = l.getLatitude();
				longitude2 = l.getLongitude();
				showPosition(latitude2, longitude2);
				Log.d("qs" ,latitude2+"--"+longitude2);
			}

		}
	}

	/**
	 * All callbacks are empty, so coordinates are read only through getLastKnownLocation; this
	 * object mainly lets requestLocationUpdates register and onPause remove the update request.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location arg0) {
		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onProviderEnabled(String arg0) {
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}

	};

	/**
	 * Turns the "msg" field, itself a JSON array in string form, into rows built from dictName, Id
	 * and mainKey, and opens them in a mode-5 picker whose pick comes back as the 555555 message.
	 */
	Listener<JSONObject> areaListener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			DialogUtils2.dismiss(OilMachineApplyTaskActivity.this);
			Log.d("hwl", "response ----++---> " + response.toString());
			try {
				int result = response.getInt("result");
				if (result == 1) {
					items2 = new ArrayList<OptionItem>();
					String msg = response.getString("msg");
					JSONArray jsonArray = new JSONArray(msg);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = (JSONObject) jsonArray.get(i);
						String itemText = item.getString("dictName");
						String itemId = item.getString("Id");
						int itemType = item.getInt("mainKey");
						OptionItem tempItem = new OptionItem();
						tempItem.setText(itemText);
						tempItem.setId(itemId);
						tempItem.setFlag(itemType);
						items2.add(tempItem);
					}
					selectDialog = new ListPickerDialog(OilMachineApplyTaskActivity.this, items2, "油机接入位置列表", 5,
							messageHandler);
					selectDialog.show();
				} else {
					DialogUtils2.showMessage(OilMachineApplyTaskActivity.this, "抱歉，获取信息失败！",
							DialogUtils2.DialogStyle.GradientCancel);
					Toast.makeText(OilMachineApplyTaskActivity.this,
							"服务器/网络请求异常,请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shared by the station and area loads, so both report the same "获取信息失败" dialog plus a network
	 * toast.
	 */
	ErrorListener loadErrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			DialogUtils2.dismiss(OilMachineApplyTaskActivity.this);
			Log.e("hwl", arg0.getMessage(), arg0);
			DialogUtils2.showMessage(OilMachineApplyTaskActivity.this, "抱歉，获取信息失败！", DialogUtils2.DialogStyle.GradientCancel);
			Toast.makeText(OilMachineApplyTaskActivity.this, "服务器/网络请求异常,请稍后再试!",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Parses rows from text, id, stationFlag and children, and opens the top mode-1 station
	 * picker. Here "children" is read with getString, so one row lacking it throws and no picker
	 * is shown.
	 */
	Listener<JSONObject> stationListener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject arg0) {
			DialogUtils2.dismiss(OilMachineApplyTaskActivity.this);
			Log.d("hwl", "response ----++---> " + arg0.toString());
			try {
				int result = arg0.getInt("result");
				if (result == 1) {
					items2 = new ArrayList<OptionItem>();
					String msg = arg0.getString("msg");
					JSONArray jsonArray = new JSONArray(msg);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = (JSONObject) jsonArray.get(i);
						String itemText = item.getString("text");
						String itemId = item.getString("id");
						int stationFlag = item.getInt("stationFlag");
						String children = item.getString("children");
						OptionItem tempItem = new OptionItem();
						tempItem.setText(itemText);
						tempItem.setId(itemId);
						tempItem.setFlag(stationFlag);
						tempItem.setChildren(children);
						items2.add(tempItem);
					}
					selectDialog = new ListPickerDialog(OilMachineApplyTaskActivity.this, items2, "请选择基站", 1,
							messageHandler);
					selectDialog.show();
				} else {
					DialogUtils2.showMessage(OilMachineApplyTaskActivity.this, "抱歉，获取信息失败！",
							DialogUtils2.DialogStyle.GradientCancel);
					Toast.makeText(OilMachineApplyTaskActivity.this,
							"服务器/网络请求异常,请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Unlike loadStations, it shows no loading dialog, although areaListener and loadErrorListener
	 * still call DialogUtils2.dismiss.
	 */
	private void loadAreas() {
		JsonObjectRequest areaRequest = new JsonObjectRequest(
				ApiConfig.dictMainKeyUrl, areaListener, loadErrorListener,
				null);
		RequestManager.getInstance().addToQueue(areaRequest, this);
	}

	private void loadStations() {
		DialogUtils2.showLoading(this, "正在加载...");
		JsonObjectRequest stationRequest = new JsonObjectRequest(
				ApiConfig.findExitAreaTreeUrl, stationListener,
				loadErrorListener, null);
		RequestManager.getInstance().addToQueue(stationRequest, this);
	}

	/**
	 * The two spinners are plain views made clickable so that onClick can dispatch their IDs to
	 * loadStations and loadAreas.
	 */
	private void bindViews() {
		stationText = (TextView) findViewById(R.id.tv_station);
		stationSpinner = findViewById(R.id.spinner_station);
		stationSpinner.setClickable(true);
		stationSpinner.setOnClickListener(this);
		areaText = (TextView) findViewById(R.id.tv_area);
		areaSpinner = findViewById(R.id.spinner_area);
		areaSpinner.setClickable(true);
		areaSpinner.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.commit_task:
			submitTask();
			break;
		case R.id.spinner_station:
			loadStations();
			break;
		case R.id.spinner_area:
			loadAreas();
			break;
		case R.id.task_ac_back:
			this.finish();
			break;
		// All three photo controls open ImagePagerActivity; the chosen paths reach the upload
		// through photoPaths.
		case R.id.image_photoBtn:
		case R.id.text_photoBtn:
		case R.id.image_uploadphotoBtn:
			startActivity(new Intent(OilMachineApplyTaskActivity.this, ImagePagerActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oilmachineapplytask_activity);

		// Prepares the PhotoActivity2 photo directory before the photo buttons can be tapped.
		initPhotoDir();
		backButton = (RelativeLayout) findViewById(R.id.task_ac_back);
		backButton.setOnClickListener(this);
		commitButton = (Button) findViewById(R.id.commit_task);
		commitButton.setOnClickListener(this);
		photoButton = (ImageView) findViewById(R.id.image_photoBtn);
		textPhotoButton = (TextView)findViewById(R.id.text_photoBtn);
		photoButton.setOnClickListener(this);
		textPhotoButton.setOnClickListener(this);
		uploadPhotoButton = (ImageView)findViewById(R.id.image_uploadphotoBtn);
		uploadPhotoButton.setOnClickListener(this);
		positionText = (TextView)findViewById(R.id.position);
		infoEdit = (EditText)findViewById(R.id.info_editText);
		employeeEdit = (EditText)findViewById(R.id.et_employee);
		oilMachineNumberEdit = (EditText)findViewById(R.id.et_oilmachine_number);
		timeSpanEdit = (EditText)findViewById(R.id.ble_timespan);



		startTimeEdit = (EditText) findViewById(R.id.ble_starttime);
		// The start and end pickers also receive the end and span fields plus an index of 0 or 1,
		// while the removal and restore pickers receive only their own field.
		startTimeEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startTime = startTimeEdit.getText().toString();
				DateTimePicker dateTimePicker = new DateTimePicker(
						OilMachineApplyTaskActivity.this, startTime,OilMachineApplyTaskActivity.this);
				dateTimePicker.show(startTimeEdit, endTimeEdit, timeSpanEdit,0);
			}
		});

		endTimeEdit = (EditText) findViewById(R.id.ble_endtime);
		endTimeEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				endTime = endTimeEdit.getText().toString();
				DateTimePicker dateTimePicker = new DateTimePicker(
						OilMachineApplyTaskActivity.this, endTime,OilMachineApplyTaskActivity.this);
				dateTimePicker.show(startTimeEdit, endTimeEdit, timeSpanEdit,1);
			}
		});

		removeTimeEdit = (EditText) findViewById(R.id.ble_removetime);
		removeTimeEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeTime = removeTimeEdit.getText().toString();
				DateTimePicker dateTimePicker = new DateTimePicker(
						OilMachineApplyTaskActivity.this, removeTime);
				dateTimePicker.show(removeTimeEdit);
			}
		});

		restoreTimeEdit = (EditText) findViewById(R.id.ble_restoretime);
		restoreTimeEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreTime = restoreTimeEdit.getText().toString();
				DateTimePicker dateTimePicker = new DateTimePicker(
						OilMachineApplyTaskActivity.this, restoreTime);
				dateTimePicker.show(restoreTimeEdit);
			}
		});
		bindViews();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		//获取地理位置管理器
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The dialog cannot be dismissed by tapping outside. Confirm opens the location settings
		// screen; when the user comes back, onResume runs requestLocation again and picks up the
		// new provider state.
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			AlertDialog.Builder builder =new AlertDialog.Builder(this);
			builder.setTitle("GPS未打开");
			builder.setMessage("请打开GPS，提高定位精度");
			builder.setCancelable(false);
			builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);

				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
		}
	}

	@Override
	protected void onResume() {
		// The location request runs again on every resume, so a fix that only became available
		// later (for example after GPS was switched on) is read when the screen returns.
		requestLocation(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Unregisters the network listener that requestLocation or requestNetworkLocation may have
		// registered, so no updates are requested while the screen is paused.
		locationManager.removeUpdates(locationListener);
		super.onPause();
	}



	public void showMessage(String message){
		AlertDialog alertDialog  = new AlertDialog.Builder(OilMachineApplyTaskActivity.this).
				setMessage(message).
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).
				setIcon(android.R.drawable.ic_dialog_alert).
				setTitle("温馨提示").show();
	}
	/**
	 * Each required field is checked in order, and the first empty one stops the submit with its
	 * own message. The remarks field and the access-position pick are not checked, so oilAccessP
	 * can be sent as -1.
	 */
	public void submitTask() {
		String oilCode = oilMachineNumberEdit.getText().toString();
		String  powerStartTime = startTimeEdit.getText().toString();
		String powerEndtime = endTimeEdit.getText().toString();
		String oilDismantTime = removeTimeEdit.getText().toString();
		String elcRecoverTime = restoreTimeEdit.getText().toString();
		String powerDuration = timeSpanEdit.getText().toString();
		String userName = employeeEdit.getText().toString();
		String remarks = infoEdit.getText().toString();
		if(areaId == null || areaId.equals("")){
			showMessage("基站不能为空!");
			return;
		}
		if(oilCode == null || oilCode.equals("")){
			showMessage("油机编号不能为空!");
			return;
		}
		if(powerStartTime == null || powerStartTime.equals("")){
			showMessage("发电开始时间不能为空!");
			return;
		}
		if(powerEndtime == null || powerEndtime.equals("")){
			showMessage("发电停止时间不能为空!");
			return;
		}
		if(oilDismantTime == null || oilDismantTime.equals("")){
			showMessage("油机拆除时间不能为空!");
			return;
		}
		if(elcRecoverTime == null || elcRecoverTime.equals("")){
			showMessage("市电恢复时间不能为空!");
			return;
		}
		if(powerDuration == null || powerDuration.equals("")){
			showMessage("发电时长不能为空!");
			return;
		}
		if(userName == null || userName.equals("")){
			showMessage("发电人不能为空!");
			return;
		}

		// duration in minutes, only when both times are full "yyyy-MM-dd HH:mm:ss" values
		int tempDuration = 0 ;
		// The span field only has to be non-empty; the value actually sent is this computed count,
		// so a shorter time string sends powerDuration 0.
		if(powerStartTime.length()> 18 && powerEndtime.length() > 18){
			 tempDuration = calcDurationMinutes(powerStartTime, powerEndtime);
		}
		String submitUrl = ApiConfig.baseUrl + "ams/artificial/addArtificial";
		Map map = new HashMap();
		map.put("areaID", areaId);
		map.put("oilCode", oilCode);
		map.put("oilAccessP", "" + accessType); // 油机接入位置
		map.put("powerStartTime", powerStartTime);
		map.put("powerEndtime", powerEndtime);
		map.put("oilDismantTime", oilDismantTime); //油机拆除时间;
		map.put("elcRecoverTime", elcRecoverTime); //市电恢复时间
		map.put("powerDuration", "" + tempDuration); //发电时长;
		map.put("userName", userName);//发电人;
		map.put("remarks", remarks); //备注
		map.put("lat","" + latitude2);
		map.put("lng", "" + longitude2);
		Log.d("hwl", "map = " + map.toString());


		// Passing messageHandler means the 808080 and 898989 cases above report the result of this
		// upload.
		submitTask = new FormUploadTask(OilMachineApplyTaskActivity.this, photoPaths,
					submitUrl, messageHandler, map);
		submitTask.execute();
	}

	//计算时间差
	public int calcDurationMinutes(String firstime,String secondtime)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int minutes=0;
		try{
			Date dt1 = df.parse(firstime);
			Date dt2 = df.parse(secondtime);

			long l = dt2.getTime() - dt1.getTime();
			minutes = (int) (l/(60*1000));
			System.out.println("两个时间之间的分钟差为："
					+minutes);
		}catch(ParseException e)    {
			e.printStackTrace();
		}
		return minutes;
	}


	/**
	 * Shows only success or failure, never the coordinates; an exact 0.0/0.0 position is treated
	 * as no fix.
	 */
	public void showPosition(double lat,double longi){
		if(lat == 0.0 && longi ==0.0)
			positionText.setText("获取失败");
		else
			positionText.setText("获取成功");
	}
	
	/**
	 * Registers network updates before reading the last network fix, and a null fix leaves
	 * latitude2 and longitude2 as they were.
	 */
	public void requestNetworkLocation(){
		//获取地址位置管理器
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
		Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (l != null) {
			latitude2 = l.getLatitude();
			longitude2 = l.getLongitude();
			showPosition(latitude2, longitude2);
			Log.d("qs" ,latitude2+"--"+longitude2);
		}
	}
}
