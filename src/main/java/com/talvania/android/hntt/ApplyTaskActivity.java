/*
 * Collects a lock task from a form and posts it as JSON to the server. onCreate binds the fields
 * and calls bindViews, and every tap then goes through onClick. The location rows form a cascade:
 * each row fetches a list from the server through fetchOptions, and the pick comes back through
 * messageHandler, which stores the chosen id and level in prefs for the next row to read. Locks
 * and keys are chosen in child activities whose answers arrive in onActivityResult. commitTask
 * validates the shared fields, and responseListener or errorListener reports the outcome.
 */
package com.talvania.android.hntt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.AreaViewActivity;
import com.zalritor.ui.utils.ListPickerDialog;
import com.zalritor.ui.utils.DateTimePicker;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.PrefsUtils;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.api.JsonObjectRequest;
import app.api.RequestManager;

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

import app.adapter.InfoListAdapter;

import app.model.OptionItem;

public class ApplyTaskActivity extends Activity implements View.OnClickListener {

    private TextView taskTypeName;

	private TextView timeTypeName;

	private TextView roomName;

	private TextView districtName;

	private TextView areaName;
	
	private TextView stationName;
	
	private TextView floorName;
	
	private TextView flooritemsName;

	private List<OptionItem> lockTaskItems;

	private List<OptionItem> timeTypeItems;

	private List<OptionItem> serverItems;

	private EditText selectedLockView;

	private EditText selectedKeyView;

	private EditText keyNameEdit;

	private EditText lockNameEdit;

	private EditText customNameEdit;

	private EditText timeNumEdit;

	private EditText notesEdit;

	private TextView selectKeyView;

	private TextView selectLocksView;

	private TextView viewLocksView;

	private EditText startTimeEdit;

	private EditText endTimeEdit;

	private View taskTypeRoot;

	private View timeTypeRoot;

	private View districtRoot;

	private View areaRoot;
	
	private View stationRoot;
	
	private View floorRoot;
	
	private View floorItemsRoot;
	
	private View siteRoot;
	
	
	private View keyView;

	private RelativeLayout backLayout;
	
	private LinearLayout districtLayout;
	
	private LinearLayout stationLayout;
	
	private LinearLayout floorLayout;
	
	private LinearLayout flooritemsLayout;
	
	private LinearLayout roomLayout;

	private Button commitButton;

	private LinearLayout timeNumLayout;

	private LinearLayout keyAttributeLayout;

	private LinearLayout startTimeLayout;

	private LinearLayout endTimeLayout;


	/**
	 * Comma-joined lock ids gathered from the lock screens. Request 1 appends to it, request 3
	 * replaces it, and commitTask refuses to send while it is empty.
	 */
	private String lockSet = "";
	/**
	 * Running lock total shown in the selected-lock field. Request 1 adds the returned count, so 2
	 * then 3 gives 5; request 3 overwrites it.
	 */
	private int lockCount = 0;
	/**
	 * Key id text from SelectKeyActivity. It is cleared when that activity returns without
	 * RESULT_OK, and commitTask parses it as an int only for task type 2.
	 */
	private String strKeyset = "";

	/**
	 * These fields only seed the date-time pickers with the field's current text. commitTask reads
	 * the edit fields through locals of the same name instead.
	 */
	private String startTime = "";
	private String endTime = "";

	/**
	 * Set by the first successful lock search result. openSelectedLocks refuses to open the review
	 * screen until it is true.
	 */
	private boolean m_LocksChosen = false;

	private ProgressDialog progressDialog; // 进度条提示框
	
	private ListPickerDialog pickerDialog;

	private PopupWindow popupWindow;

	/**
	 * Holds 1 or 2; any other picked value is coerced to 1. A value of 2 reveals the key views.
	 */
	private int taskType;
	
	private String areaTitle ;
	
	private int stationLevel ;
	
	private int siteId ;
	
	/**
	 * Parent node id and level that fetchOptions sends. Each location row reloads both from prefs
	 * before fetching, and each picker result overwrites them.
	 */
	private String selectedId = "";
	
	private int selectedType = 0 ;
	
	
	private int districtCode ;
	
	private String cityName ;
	
	/**
	 * Stays 0 until a time type is picked, so commitTask takes the start/end branch by default.
	 * This matches the start and end rows that onCreate leaves visible.
	 */
	private int timeType;

	// 区间
	public String selectedAreaId = "";
	/**
	 * Area returned by AreaViewActivity, where -1 means none yet. In that case the district row
	 * substitutes id "1", type 0 and the all-areas label before launching the picker.
	 */
	public int selectedAreaType = -1;
	public String selectedAreaName = "";
	public String selectedSoCode = "";

	/**
	 * Treats only a "code" of "1" as success; getString also returns a numeric code as text. A
	 * missing code throws JSONException, which is only printed, so no dialog appears.
	 */
	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(final JSONObject jsonObject) {
			Log.d("hwl", "response ----++---> " + jsonObject.toString());
			try {
				String code = jsonObject.getString("code");
				if (code.equals("1")) {
					// 提交成功提示
					DialogUtils2.dismiss(ApplyTaskActivity.this);
					DialogUtils2.showSuccess(ApplyTaskActivity.this, "恭喜，任务上传成功！");

					// Sleeps off the UI thread so the success dialog stays up for 1200 ms before
					// the activity returns RESULT_OK to its caller.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(1200);
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}).start();
				} else {
					DialogUtils2.showMessage(ApplyTaskActivity.this, "抱歉，任务上传失败！",
							DialogUtils2.DialogStyle.GradientCancel);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Failure path for the submit request: it shows the failure dialog and also toasts a network
	 * hint.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(final VolleyError requestError) {
			Log.e("gzz", requestError.getMessage(), requestError);
			DialogUtils2.showMessage(ApplyTaskActivity.this, "抱歉，任务上传失败！",
					DialogUtils2.DialogStyle.GradientCancel);
			Toast.makeText(ApplyTaskActivity.this,
					"服务器/网络请求异常,请稍后再试!", Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Builds the two task-type choices for popup 1. Their value strings "1" and "2" are parsed
	 * into taskType when picked.
	 */
	private void loadTaskItems() {

		lockTaskItems = new ArrayList<OptionItem>();

		OptionItem openTask = new OptionItem();
		openTask.setName("开锁任务");
		openTask.setValue("1");
		lockTaskItems.add(openTask);

		OptionItem keyTask = new OptionItem();
		keyTask.setName("电子钥匙授权");
		keyTask.setValue("2");
		lockTaskItems.add(keyTask);
	}
	
	/**
	 * Builds the time-type choices for popup 2: value "1" selects a use count and "2" a start/end
	 * time range.
	 */
	private void loadTimeItems() {

		timeTypeItems = new ArrayList<OptionItem>();

		OptionItem numTask = new OptionItem();
		numTask.setName("次数");
		numTask.setValue("1");
		timeTypeItems.add(numTask);

		OptionItem timeTask = new OptionItem();
		timeTask.setName("时间段");
		timeTask.setValue("2");
		timeTypeItems.add(timeTask);
	}
	
    // 异步JSON请求
	private void fetchOptions(final int type) {
		// The query uses the selectedType and selectedId fields, not the argument, so callers must
		// set those first. The argument only chooses which ListPickerDialog opens and what text it
		// gets; for example, 2 opens list 3 with the stored "areaname". A value outside 0 to 5
		// fetches the list but opens nothing.
		try {
			ApiClient.sendRequest(ApiConfig.baseUrl + "S3/app/appSu_getListById.action?type="+ selectedType+"&id="+selectedId, null, new HttpCallback() {
	            @Override
	            public void onStart() {
	               Log.d("qs",ApiConfig.baseUrl + "S3/app/appSu_getListById.action?type="+ selectedType+"&id="+selectedId);
	                super.onStart();
	            }
	            @Override
	            public void onSuccess(String t) {
	                // An empty or null body is ignored, and no dialog or toast appears.
	                if (t!= null && t.length() != 0) {
	                    System.out.println(  "数据请求成功" +t);
	                    try {
	                    	// The list is rebuilt on every successful response. A malformed body
	                    	// is caught below, which shows a toast instead of a dialog.
	                    	serverItems = new ArrayList<OptionItem>();
	                    	String jsonString = new JSONObject(t).getString("info");
	                       JSONArray siteArray= new JSONArray(jsonString);
	                       // Each element needs name, id and an int type. One missing field
	                       // throws, and the catch below replaces the picker with a toast.
	                       for(int index=0;index<siteArray.length();index++){
	                    	   JSONObject  jsonObject =(JSONObject)siteArray.get(index);
	                    	   String title =jsonObject.getString("name");
	                    	   String id= jsonObject.getString("id");
	                    	   // This type is local to the loop body, so the checks after the loop
	                    	   // read the method argument again.
	                    	   int type =jsonObject.getInt("type");
	                    	   OptionItem siteItem = new OptionItem();
	                    	   siteItem.setName(title);
	                    	   siteItem.setId(id);
	                    	   siteItem.setType(type);
	                    	   serverItems.add(siteItem);                    	   
	                       }
	                       
	   					 // At most one branch matches. Each one replaces pickerDialog, the
	   					 // instance the handler dismisses after a pick.
	   					 if(type==0){
	   						pickerDialog = new ListPickerDialog(ApplyTaskActivity.this, serverItems, "市列表", 1, messageHandler); 
	   				         pickerDialog.show();
	   					}
	   					if(type==1){
	   						pickerDialog = new ListPickerDialog(ApplyTaskActivity.this, serverItems, PrefsUtils.getString(ApplyTaskActivity.this, "cityname"), 2,messageHandler); 
	   				         pickerDialog.show();
	   					}  
	   					if(type==2){
	   						pickerDialog = new ListPickerDialog(ApplyTaskActivity.this, serverItems, PrefsUtils.getString(ApplyTaskActivity.this, "areaname"), 3,messageHandler); 
	   				         pickerDialog.show();
	   					}  
	   				    if(type==3){
			   					 pickerDialog = new ListPickerDialog(ApplyTaskActivity.this, serverItems, PrefsUtils.getString(ApplyTaskActivity.this, "sitename"), 4,messageHandler); 
			   			         pickerDialog.show();
				   		 } 
	   				     if(type==4){
			   					pickerDialog = new ListPickerDialog(ApplyTaskActivity.this, serverItems, PrefsUtils.getString(ApplyTaskActivity.this, "floorname"), 5,messageHandler); 
			   			         pickerDialog.show();
				   		} 
	   				    if(type==5){
		   					pickerDialog = new ListPickerDialog(ApplyTaskActivity.this, serverItems, PrefsUtils.getString(ApplyTaskActivity.this, "flooritemsname"), 6,messageHandler); 
		   			         pickerDialog.show();
			   		   }  
	                    } catch (Exception e) {
	                    	Toast.makeText(ApplyTaskActivity.this,
	                    			"服务器/网络请求异常,请稍后再试!", Toast.LENGTH_SHORT)
	                    			.show();
	                   }
	                }
	            }
	            @Override
	            public void onFailure(Throwable t) {
	            	Toast.makeText(ApplyTaskActivity.this,
	            			"服务器/网络请求异常,请稍后再试!", Toast.LENGTH_SHORT)
	            			.show();
	            }
	        });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Receives picks from ListPickerDialog. Each case stores the picked id and type in prefs under
	 * the keys that the next row's click reads back. For example, 222222 writes
	 * "stationid"/"stationlevel", which the station row reads. A picked type of 3 hides the next
	 * row.
	 */
	private Handler messageHandler = new Handler() {
		// Runs on the main thread's looper, because the handler is created along with the
		// activity. Every case first dismisses the current pickerDialog, then copies the bundle's
		// id and type into selectedId and selectedType.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111111:
				pickerDialog.dismiss();
				Bundle bundle = msg.getData();
				cityName = bundle.getString("city");
				districtCode = bundle.getInt("cityCode");
				districtName.setText(cityName);
				selectedId = bundle.getString("id");
				selectedType = bundle.getInt("type");
				// These are the only writes of "area" and "districtCode" here. The area row reads
				// them back as its fetch parameters.
				PrefsUtils.putString(ApplyTaskActivity.this, "area", selectedId);
				PrefsUtils.putInt(ApplyTaskActivity.this, "districtCode", selectedType);
				PrefsUtils.putString(ApplyTaskActivity.this, "cityname", cityName);
				districtLayout.setVisibility(View.VISIBLE);
				break;
			case 222222:
				pickerDialog.dismiss();
				bundle = msg.getData();
				areaTitle = bundle.getString("area");
				stationLevel = bundle.getInt("districtCode");
				areaName.setText(areaTitle);
				selectedId = bundle.getString("id");
				selectedType = bundle.getInt("type");
				PrefsUtils.putString(ApplyTaskActivity.this, "stationid", selectedId);
				PrefsUtils.putInt(ApplyTaskActivity.this, "stationlevel", selectedType);
				PrefsUtils.putString(ApplyTaskActivity.this, "areaname", areaTitle);
				if(selectedType==3){
					stationLayout.setVisibility(View.GONE);
				} else {
					stationLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 333333:
				pickerDialog.dismiss();
				bundle = msg.getData();
				String site = bundle.getString("site");
				siteId = bundle.getInt("siteId");
				stationName.setText(site);
				selectedId = bundle.getString("id");
				selectedType = bundle.getInt("type");
				PrefsUtils.putString(ApplyTaskActivity.this, "floorid", selectedId);
				PrefsUtils.putInt(ApplyTaskActivity.this, "floorlevel", selectedType);
				PrefsUtils.putString(ApplyTaskActivity.this, "sitename", site);
				if(selectedType==3){
					floorLayout.setVisibility(View.GONE);
				} else {
					floorLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 444444:
				pickerDialog.dismiss();
				bundle = msg.getData();
				String floor = bundle.getString("floor");
				floorName.setText(floor);
				selectedId = bundle.getString("id");
				selectedType = bundle.getInt("type");
				PrefsUtils.putString(ApplyTaskActivity.this, "flooritemsid", selectedId);
				PrefsUtils.putInt(ApplyTaskActivity.this, "flooritemslevel", selectedType);
				PrefsUtils.putString(ApplyTaskActivity.this, "floorname", floor);
				if(selectedType==3){
					flooritemsLayout.setVisibility(View.GONE);
				} else {
					flooritemsLayout.setVisibility(View.VISIBLE);
				}
				break;		
			case 555555:
				pickerDialog.dismiss();
				bundle = msg.getData();
				String flooritems = bundle.getString("flooritems");
				flooritemsName.setText(flooritems);
				selectedId = bundle.getString("id");
				selectedType = bundle.getInt("type");
				PrefsUtils.putString(ApplyTaskActivity.this, "roomid", selectedId);
				PrefsUtils.putInt(ApplyTaskActivity.this, "roomlevel", selectedType);
				PrefsUtils.putString(ApplyTaskActivity.this, "flooritemsname", flooritems);
				if(selectedType==3){
					roomLayout.setVisibility(View.GONE);
				} else {
					roomLayout.setVisibility(View.VISIBLE);
				}
				break;		
			case 666666:
				pickerDialog.dismiss();
				bundle = msg.getData();
				String room = bundle.getString("room");
				roomName.setText(room);
				selectedId = bundle.getString("id");
				selectedType = bundle.getInt("type");
				// The room pick only stores its name in prefs, because no row follows it. Its id
				// and type remain only in the fields.
				PrefsUtils.putString(ApplyTaskActivity.this, "roomname", room);
				break;		
		 }
	  }

	};
	
	/**
	 * Fills the two popup option lists and wires each location row to onClick. onCreate calls it
	 * last, after the other views are bound.
	 */
	private void bindViews() {

		loadTaskItems();
		loadTimeItems();

		districtLayout = (LinearLayout) findViewById(R.id.district);
		stationLayout = (LinearLayout) findViewById(R.id.station);
		floorLayout = (LinearLayout) findViewById(R.id.floor);
		flooritemsLayout = (LinearLayout) findViewById(R.id.flooritems);
		roomLayout = (LinearLayout) findViewById(R.id.room);
		taskTypeName = (TextView) findViewById(R.id.spinner_province_name_rootView);
		taskTypeRoot = findViewById(R.id.spinner_province_rootView);
		taskTypeRoot.setClickable(true);
		taskTypeRoot.setOnClickListener(this);

		timeTypeName = (TextView) findViewById(R.id.spinner_province_name_rootViews);
		timeTypeRoot = findViewById(R.id.spinner_province_rootViews);
		timeTypeRoot.setClickable(true);
		timeTypeRoot.setOnClickListener(this);
		
		roomName = (TextView) findViewById(R.id.spinner_province_name_rootViewsite);
		siteRoot = findViewById(R.id.spinner_province_rootViewsite);
		siteRoot.setClickable(true);
		siteRoot.setOnClickListener(this);
        
		districtName = (TextView) findViewById(R.id.spinner_province_name_rootViewc);
		districtRoot = findViewById(R.id.spinner_province_rootViewc);
		districtRoot.setClickable(true);
		districtRoot.setOnClickListener(this);
		
		areaName = (TextView) findViewById(R.id.spinner_province_name_rootViewa);
		areaRoot = findViewById(R.id.spinner_province_rootViewa);
		areaRoot.setClickable(true);
		areaRoot.setOnClickListener(this);
		
		stationName = (TextView) findViewById(R.id.spinner_province_name_rootViewastation);
		stationRoot = findViewById(R.id.spinner_province_rootViewastation);
		stationRoot.setClickable(true);
		stationRoot.setOnClickListener(this);
		
		floorName = (TextView) findViewById(R.id.spinner_province_name_rootViewfloor);
		floorRoot = findViewById(R.id.spinner_province_rootViewfloor);
		floorRoot.setClickable(true);
		floorRoot.setOnClickListener(this);
		
		flooritemsName = (TextView) findViewById(R.id.spinner_province_name_rootViewflooritems);
		floorItemsRoot = findViewById(R.id.spinner_province_rootViewflooritems);
		floorItemsRoot.setClickable(true);
		floorItemsRoot.setOnClickListener(this);

	}

	/**
	 * Builds a drop-down as wide as the tapped row. Type 1 lists task types and type 2 lists time
	 * types; only these two values create a window.
	 */
	private void showPopup(int type) {
		View contentView = getLayoutInflater().inflate(
				R.layout.hometop_popuwindowlist, null, false);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);

		if (type == 1) {
			popupWindow = new PopupWindow(contentView, taskTypeRoot.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(
					findViewById(R.id.spinner_province_rootView), 0, 0);
			listView.setAdapter(new InfoListAdapter(ApplyTaskActivity.this,
					lockTaskItems));

		} else if (type == 2) {
			popupWindow = new PopupWindow(contentView, timeTypeRoot.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(
					findViewById(R.id.spinner_province_rootViews), 0, 0);
			listView.setAdapter(new InfoListAdapter(ApplyTaskActivity.this,
					timeTypeItems));
		} 
		

		// 单击条目后关闭popupWindow
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long arg3) {
				if (type == 1) {
					if (lockTaskItems == null)
						return;
					OptionItem curItem = lockTaskItems.get(index);
					taskTypeName.setText(curItem.getName());
					String value = curItem.getValue();
					// Any value other than 1 or 2 falls back to 1, the unlock task.
					taskType = Integer.parseInt(value);
					Log.d("hwl", "m_nTaskType = " + taskType);
					if ((taskType != 1) && (taskType != 2))
						taskType = 1;
					// 如果taskType= 1， 表示开锁任务, 2表示电子钥匙授权
					if (taskType == 2) {
						keyView.setVisibility(View.VISIBLE);
						keyAttributeLayout.setVisibility(View.VISIBLE);
					} else {
						keyView.setVisibility(View.GONE);
						keyAttributeLayout.setVisibility(View.GONE);
					}

					popupWindow.dismiss();

				} else if (type == 2) {
					if (timeTypeItems == null)
						return;
					OptionItem curItem = timeTypeItems.get(index);
					timeTypeName.setText(curItem.getName());
					String value = curItem.getValue();
					timeType = Integer.parseInt(value);
					Log.d("hwl", "m_nTimeType = " + taskType);
					if ((timeType != 1) && (timeType!= 2))
						timeType = 1;
					// 如果TimeType= 1， 次数，显示次数选择视图;
					if (timeType == 1) {
						// Key authorization allows only time ranges, so the label is forced to the
						// range text and the range fields are shown. timeType itself stays 1 here,
						// so commitTask's own check keeps blocking submission until the range item
						// is picked.
						if(taskType == 2){
							timeTypeName.setText("时间段");
							String warnInfo = "抱歉！电子钥匙授权不能选择次数类型，请重新选择。";
							showWarning(warnInfo);
							startTimeLayout.setVisibility(View.VISIBLE);
							endTimeLayout.setVisibility(View.VISIBLE);
							timeNumLayout.setVisibility(View.GONE);
						}else{
							startTimeLayout.setVisibility(View.GONE);
							endTimeLayout.setVisibility(View.GONE);
							timeNumLayout.setVisibility(View.VISIBLE);
						}
						
					} else {	
					    startTimeLayout.setVisibility(View.VISIBLE);
						endTimeLayout.setVisibility(View.VISIBLE);
						timeNumLayout.setVisibility(View.GONE);
					}
					popupWindow.dismiss();
					
				} 
			}
		});
	}

	/**
	 * Modal notice whose OK button only closes it. Each validation failure in commitTask shows one
	 * and then returns.
	 */
	public void showWarning(String debugStr) {
		new AlertDialog.Builder(this)
				.setMessage(debugStr)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("温馨提示").show();

	}

	/**
	 * Validates in a fixed order and stops at the first failure: name, then the count or the time
	 * range, then the key for task type 2, then the lock set. Only after every check passes does
	 * it read the device id and queue the request, whose "Info" parameter carries the JSON text.
	 */
	public void commitTask() {

		String strTaskName = customNameEdit.getText().toString();
		// These locals shadow the startTime and endTime fields, so the values sent are what the
		// edit fields hold at submit time.
		String startTime = startTimeEdit.getText().toString();
		String endTime = endTimeEdit.getText().toString();
		String strNotes = notesEdit.getText().toString();
		String strNum = timeNumEdit.getText().toString();
		String warnInfo = "";
		if ((strTaskName == null) || (strTaskName.equals(""))) {
			warnInfo = "任务名称不能为空!";
			showWarning(warnInfo);
			return;
		}

		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("TaskName", strTaskName);
			jsonObj.put("m_nTimeType", timeType);
			jsonObj.put("m_nTaskType", taskType);

			if (timeType == 1) // 次数
			{

				if (taskType == 2) {
					warnInfo = "电子钥匙授权暂不支持次数类型，请选择时间时效方式!";
					showWarning(warnInfo);
					return;
				}
				if ((strNum == null) || (strNum.equals(""))) {
					warnInfo = "次数不能为空!";
					showWarning(warnInfo);
					return;
				}

				// The count is put into the JSON before the lower-bound check. A value below 1,
				// such as 0, still returns before anything is sent.
				int nNum = Integer.parseInt(strNum);
				jsonObj.put("strNum", nNum);
				if (nNum < 1) {
					warnInfo = "次数不能小于1!";
					showWarning(warnInfo);
					return;
				}
			} else {
				if ((startTime == null) || (startTime.equals(""))) {
					warnInfo = "开始时间不能为空!";
					showWarning(warnInfo);
					return;
				}

				if ((endTime == null) || (endTime.equals(""))) {
					warnInfo = "结束时间不能为空!";
					showWarning(warnInfo);
					return;
				}

				Date timeStart = parseDate(startTime);

				Date timeEnd = parseDate(endTime);

				if ((timeStart == null) || (timeEnd == null)) {
					warnInfo = "时间格式不正确!";
					showWarning(warnInfo);
					return;
				}

				// Equal start and end times pass, because before() is false for equal instants; an
				// end one second earlier is rejected.
				if (timeEnd.before(timeStart)) {
					warnInfo = "结束时间不能在开始时间之前!";
					showWarning(warnInfo);
					return;
				}
				jsonObj.put("strStartTime", startTime);
				jsonObj.put("strEndTime", endTime);
			}

			jsonObj.put("strNotes", strNotes);
			jsonObj.put("strLockset", lockSet);
			// 如果是电子钥匙授权，加入钥匙号
			if (taskType == 2) {
				if ((strKeyset == null) || (strKeyset.equals(""))) {
					warnInfo = "钥匙不能为空!";
					showWarning(warnInfo);
					return;
				}
				// The key id is sent as an int, so the key screen has to return a numeric string
				// here.
				int nKeyset = Integer.parseInt(strKeyset);
				jsonObj.put("strKeyset", nKeyset);
			}
			// Checked after the key, so a key-authorization task lacking both reports the missing
			// key first.
			if ((lockSet == null) || (lockSet.equals(""))) {
				warnInfo = "锁不能为空!";
				showWarning(warnInfo);
				return;
			}

			String userid = PrefsUtils.getString(ApplyTaskActivity.this, "memberid");
			jsonObj.put("userid", userid);
			String username = PrefsUtils.getString(ApplyTaskActivity.this, "user_name");
			jsonObj.put("username", username);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The device id travels as its own form parameter next to the user id, outside the JSON
		// payload.
		TelephonyManager tm = (TelephonyManager)getWindow().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = tm.getDeviceId();

		// On code "1", responseListener dismisses this loading dialog before showing success.
		DialogUtils2.showLoading(this, "任务正在上传中...");
		String jsonString = jsonObj.toString();
        Log.d("hwl", "json = "+jsonString);

		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", PrefsUtils.getString(ApplyTaskActivity.this, "memberid"));
		params.put("imei", tmDevice);
		params.put("Info", jsonString.toString().trim());
		Log.d("qs",params+"");
		// Submissions go to the mirror base URL, while the lookups in fetchOptions use the base
		// URL.
		String url = ApiConfig.mirrorBaseUrl+ "S3EG/test/appTask_saveTaskByPhone.do" ;
		JsonObjectRequest request = new JsonObjectRequest(url,
	    		 	responseListener, errorListener, params) ;
        RequestManager.getInstance().addToQueue(request,  ApplyTaskActivity.this);

	}

	/**
	 * Opens SelectKeyActivity with the typed filter under request code 2. onActivityResult fills
	 * strKeyset from its answer.
	 */
	public void openKeySelect() {
		String keyword = keyNameEdit.getText().toString();
		if (keyword == null)
			keyword = "";
		Log.d("hwl", "keyword = " + keyword);

		Intent intent = new Intent(this, SelectKeyActivity.class);
		intent.putExtra("keyword", keyword);
		startActivityForResult(intent, 2);
	}

	private String lockKeyword;

	/**
	 * Opens the lock search under request code 1 with the typed keyword and the chosen area. Type
	 * 1 sends "areaId", types 2 and 3 send "fsuid", and type 3 also sends "socode" when it is
	 * non-empty. Type 0, the all-areas default, sends only the keyword.
	 */
	public void openLockSelect() {
		lockKeyword = lockNameEdit.getText().toString();
		if (lockKeyword == null)
			lockKeyword = "";
		Log.d("hwl", "keyword = " + lockKeyword);

		Intent intent = new Intent(this, SelectLocksActivity.class);
		intent.putExtra("keyword", lockKeyword);
		
		if ((selectedAreaType >= 0) && (selectedAreaId != null) && (selectedAreaId.length() > 0)) {
	    	if(selectedAreaType == 1)		// 1为区域
	    	{
	    		intent.putExtra("areaId", selectedAreaId);
	    		intent.putExtra("type", selectedAreaType);
	    	}else if (selectedAreaType == 2) // 2为FSUID
	    	{
	    		intent.putExtra("fsuid", selectedAreaId);
	    		intent.putExtra("type", selectedAreaType);	
	    	} else if (selectedAreaType == 3)
	      	{			
	      		intent.putExtra("fsuid", selectedAreaId);
	    		intent.putExtra("type", selectedAreaType);	
	    		if ((selectedSoCode != null) && (selectedSoCode.length() > 0))
	    			intent.putExtra("socode", selectedSoCode);
	      	}
		}
		
		startActivityForResult(intent, 1);
	}

	/**
	 * Expects date, hours, minutes and seconds, so text without the seconds part fails. Any parse
	 * failure returns null, which commitTask reports as a format error. SimpleDateFormat is
	 * lenient by default, so an out-of-range month rolls into the next year instead of failing.
	 */
	public Date parseDate(String strTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date resultDate = null;
		try {
			resultDate = formatter.parse(strTime);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return resultDate;
	}

	/**
	 * Opens the review of chosen locks under request code 3. Its result replaces lockSet and
	 * lockCount outright.
	 */
	public void openSelectedLocks() {
		if (!m_LocksChosen) {
			String warnInfo = "您还未选择锁具！";
			showWarning(warnInfo);
			return;
		}

		Intent intent = new Intent(this, SelectedLocksActivity.class);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("hwl", "onActivityResult arg0 = " + requestCode);
		Log.d("hwl", "onActivityResult arg1 = " + resultCode);
		// Request codes: 1 is the lock search, 2 the key screen, 3 the selected-lock review and 4
		// the area picker.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				m_LocksChosen = true;
				// Appends with a comma so repeated searches accumulate; for example, "a" then
				// "b,c" gives "a,b,c". Duplicates across searches are kept.
				if (lockSet.length() > 0) {
					lockSet += ",";
					lockSet += data.getStringExtra("lockset");
				} else {
					lockSet = data.getStringExtra("lockset");
				}
				lockCount += data.getIntExtra("locknum", 0);
				String strLocks = "已选" + lockCount + "把锁";
				selectedLockView.setText(strLocks);
				Log.d("hwl", "strLockset = " + lockSet);

			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				strKeyset = data.getStringExtra("keyset");
				Log.d("hwl", "strKeyset = " + strKeyset);
				String strKeysName = data.getStringExtra("keyname");
				Log.d("hwl", "keyname = " + strKeysName);
				selectedKeyView.setText(strKeysName);

			} else {
				// Any other result, including leaving with back, clears the chosen key and resets
				// the label.
				strKeyset = "";
				selectedKeyView.setText("钥匙还未选择");
			}

			break;
		case 3:
			if (resultCode == RESULT_OK) {
				lockSet = data.getStringExtra("lockset");
				Log.d("hwl", "strLockset = " + lockSet);
				lockCount = data.getIntExtra("locknum", 0);
				String strLocks = "已选" + lockCount + "把锁";
				selectedLockView.setText(strLocks);
			}
			break;
			
		case 4:
			if (resultCode == RESULT_FIRST_USER) { // AreaViewActivity answers setResult(1, ...)

		    	// Only the area fields and the district label change here. The prefs that the area
		    	// row reads are not written.
		    	selectedAreaId = data.getStringExtra("areaId");
		    	selectedAreaType = data.getIntExtra("type", -1);
		    	selectedAreaName = data.getStringExtra("littem");
		    	if ((selectedAreaName != null) && (selectedAreaName.length() > 0))
		    		districtName.setText(selectedAreaName);

		    }
		    break;			
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_ac_back:
			this.finish();
			break;
		case R.id.spinner_province_rootView:
			showPopup(1);
			break;
		case R.id.spinner_province_rootViews:
			showPopup(2);
			break;
		case R.id.spinner_province_rootViewc:
			// Resets the fetch parameters to fixed root values before handing off to
			// AreaViewActivity.
			selectedType = 0;
			selectedId ="xxxx0001";
			districtLayout.setVisibility(View.GONE);
			stationLayout.setVisibility(View.GONE);
			floorLayout.setVisibility(View.GONE);
			flooritemsLayout.setVisibility(View.GONE);
			roomLayout.setVisibility(View.GONE);
			areaName.setText("请选择锁所在位置");
			stationName.setText("请选择锁所在位置");
			floorName.setText("请选择锁所在位置");
			flooritemsName.setText("请选择锁所在位置");
			roomName.setText("请选择锁所在位置");
			Intent intent = new Intent(ApplyTaskActivity.this, AreaViewActivity.class);
			if(selectedAreaType< 0){
				selectedAreaId ="1";
				selectedAreaType = 0;
				selectedAreaName = "全部区域";	
			} 
			
			intent.putExtra("areaId", selectedAreaId);
	    	intent.putExtra("type", selectedAreaType);
	    	intent.putExtra("littem", selectedAreaName);
			startActivityForResult(intent, 4); 
			break;	
		case R.id.spinner_province_rootViewa:
			// Reads the pair that message 111111 stored.
			selectedType =PrefsUtils.getInt(ApplyTaskActivity.this, "districtCode");
			selectedId = PrefsUtils.getString(ApplyTaskActivity.this, "area");  
			stationLayout.setVisibility(View.GONE);
			floorLayout.setVisibility(View.GONE);
			flooritemsLayout.setVisibility(View.GONE);
			roomLayout.setVisibility(View.GONE);
			stationName.setText("请选择锁所在位置");
			floorName.setText("请选择锁所在位置");
			flooritemsName.setText("请选择锁所在位置");
			roomName.setText("请选择锁所在位置");
			fetchOptions(1);
			break;
			
		case R.id.spinner_province_rootViewastation:  //获取站点
			// Reads the pair that message 222222 stored.
			selectedType = PrefsUtils.getInt(ApplyTaskActivity.this,	"stationlevel");
			selectedId = PrefsUtils.getString(ApplyTaskActivity.this, "stationid");
			floorLayout.setVisibility(View.GONE);
			flooritemsLayout.setVisibility(View.GONE);
			roomLayout.setVisibility(View.GONE);
			floorName.setText("请选择锁所在位置");
			flooritemsName.setText("请选择锁所在位置");
			roomName.setText("请选择锁所在位置");
			fetchOptions(2);
			break;
			
		case R.id.spinner_province_rootViewfloor:  // 获取楼层
			// Reads the pair that message 333333 stored.
			selectedType = PrefsUtils.getInt(ApplyTaskActivity.this,	"floorlevel");
			selectedId = PrefsUtils.getString(ApplyTaskActivity.this, "floorid");
		    flooritemsLayout.setVisibility(View.GONE);
			roomLayout.setVisibility(View.GONE);
			flooritemsName.setText("请选择锁所在位置");
			roomName.setText("请选择锁所在位置");
			fetchOptions(3);
			break;	
		case R.id.spinner_province_rootViewflooritems:
			// Reads the pair that message 444444 stored.
			selectedType = PrefsUtils.getInt(ApplyTaskActivity.this,	"flooritemslevel");
			selectedId = PrefsUtils.getString(ApplyTaskActivity.this, "flooritemsid");
			roomLayout.setVisibility(View.GONE);
			roomName.setText("请选择锁所在位置");
			fetchOptions(4);
			break;
		case R.id.spinner_province_rootViewsite:
			// Reads the pair that message 555555 stored, and opens list 6 for the room.
			selectedType = PrefsUtils.getInt(ApplyTaskActivity.this,	"roomlevel");
			selectedId = PrefsUtils.getString(ApplyTaskActivity.this, "roomid");
			fetchOptions(5);
			break;						
		case R.id.tv_selectkey:
			openKeySelect();
			break;
		case R.id.tv_selectlocks:
			openLockSelect();
			break;
		case R.id.tv_viewselectlocks:
			openSelectedLocks();
			break;
		case R.id.commit_task:
			commitTask();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ble_applytask);

		progressDialog = new ProgressDialog(ApplyTaskActivity.this);
		progressDialog.setTitle("更新数据，请耐心等待");
		progressDialog.setMessage("正在更新站点基础数据...");
		progressDialog.setCancelable(true);

		m_LocksChosen = false;
		lockCount = 0;
		taskType = 1; // 默认使用开锁类型

		backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		backLayout.setOnClickListener(this);

		commitButton = (Button) findViewById(R.id.commit_task);
		commitButton.setOnClickListener(this);

		customNameEdit = (EditText) findViewById(R.id.ble_custom_name);

		notesEdit = (EditText) findViewById(R.id.ble_notes);

		timeNumEdit = (EditText) findViewById(R.id.ble_time_num);
		timeNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		keyAttributeLayout = (LinearLayout) findViewById(R.id.key_attribute);
		keyAttributeLayout.setVisibility(View.GONE);   // 默认不显示
		
		timeNumLayout = (LinearLayout) findViewById(R.id.ll_ble_time_num);
		timeNumLayout.setVisibility(View.GONE);   // 默认不显示

		startTimeLayout = (LinearLayout) findViewById(R.id.ll_ble_starttime);
		endTimeLayout = (LinearLayout) findViewById(R.id.ll_ble_endtime);

		keyView = findViewById(R.id.key_view);
		keyView.setVisibility(View.GONE);

		lockNameEdit = (EditText) findViewById(R.id.ble_lock_name);
		keyNameEdit = (EditText) findViewById(R.id.ble_key_name);
		
		selectedKeyView = (EditText) findViewById(R.id.et_ble_selectedkey);
		selectedLockView = (EditText) findViewById(R.id.et_ble_selectedlock);

		startTimeEdit = (EditText) findViewById(R.id.ble_starttime);

		// Each time field opens a DateTimePicker seeded with that field's current text and shown
		// against that same field.
		View.OnClickListener pockClick = new View.OnClickListener() {

			public void onClick(View v) {
				startTime = startTimeEdit.getText().toString();
				DateTimePicker dateTimePicker = new DateTimePicker(ApplyTaskActivity.this,
						startTime);
				dateTimePicker.show(startTimeEdit);
			}
		};
		startTimeEdit.setOnClickListener(pockClick);

		endTimeEdit = (EditText) findViewById(R.id.ble_endtime);
		View.OnClickListener pockClick2 = new View.OnClickListener() {

			public void onClick(View v) {
				endTime = endTimeEdit.getText().toString();
				DateTimePicker dateTimePicker = new DateTimePicker(ApplyTaskActivity.this,
						endTime);
				dateTimePicker.show(endTimeEdit);
			}
		};
		endTimeEdit.setOnClickListener(pockClick2);

		selectKeyView = (TextView) findViewById(R.id.tv_selectkey);
		selectKeyView.setOnClickListener(this);

		selectLocksView = (TextView) findViewById(R.id.tv_selectlocks);
		selectLocksView.setOnClickListener(this);

		viewLocksView = (TextView) findViewById(R.id.tv_viewselectlocks);
		viewLocksView.setOnClickListener(this);

		bindViews();
	}
	
	
	
}
