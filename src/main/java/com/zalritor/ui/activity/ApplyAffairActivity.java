/*
 * Collects and submits an event report: the user fills in text fields, picks a three-level task
 * category from the local TaskType table, and walks a region tree of up to six levels loaded from
 * the server, then the filled form is posted to the save endpoint. The category and region pickers
 * are dialogs handed the shared handler, whose cases store the picked names, codes, ids and types
 * in fields and preferences. selectedId and selectedType are the shared region state: each picker
 * row first points them at its parent to build its list request, and afterwards they hold the
 * selection that is submitted. A process instance id must be fetched by tapping the flow-chart
 * field before submitting succeeds.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.ListPickerDialog;
import com.zalritor.ui.utils.ObtainFsuidDialog;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.TaskCategoryDialog;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.RequestParams;

import app.model.OptionItem;

import app.lock.ModuleDatabase;

import app.dialog.PromptDialog;

/**
 * 工单上报界面
 */


public class ApplyAffairActivity extends Activity implements View.OnClickListener{

    private RelativeLayout taskAcBackLayout;
    private Button commitTaskAButton;
    private Button commitTaskBButton;  //提交按钮
    private EditText customerNameInput;
    private EditText contactNameInput;
    private EditText detailAddressInput;
    private EditText eventDescriptionInput;
    /**
     * Local database read by the three category pickers; each query selects TaskType rows by their
     * Fid column.
     */
    private ModuleDatabase dbHelper;
    /**
     * Reused by every category query and closed right after its rows are read, so no cursor stays
     * open between taps.
     */
    private Cursor cursor = null;
    /**
     * Built in initViews, so any click handler that shows a message depends on initViews having
     * run first.
     */
    private PromptDialog loadingDialog;
    private String cityName;
    private String areaName; //地市和中心名字
    private TextView cityText;
    private TextView areaText;
    private TextView parentCategoryText;
    private TextView categoryText;
    private TextView siteText;
    private TextView floorText;
    private TextView floorItemsText;
    private TextView subCategoryText;
    private TextView roomText;
    private EditText flowChartIdInput;
    private EditText fsuIdInput;
    private View areaPickerRow;
    private View parentCategoryPicker;
    private View categoryPicker;
    private View sitePickerRow;
    private View subCategoryPicker;
    private View floorPickerRow;
    private View floorItemsPickerRow;
    private View roomPickerRow;
    private View cityPickerRow;
    /**
     * Replaced with a fresh list on every region response, so a dialog only ever shows the
     * children of the node that was requested.
     */
    private List<OptionItem> regionItems; //所有级别列表
    private List<OptionItem> parentCategoryItems;
    private List<OptionItem> categoryItems;
    private List<OptionItem> subCategoryItems;
    /**
     * taskTypeCode and subCategoryCode start as "" so the emptiness checks in submitEvent work
     * before any pick; taskTypeCode is set only by a second-level pick and is the only category
     * value that is submitted.
     */
    private String parentCategoryCode,taskTypeCode="",subCategoryCode="",parentCategoryName,categoryName,categoryCode,subCategoryName;
    /**
     * Kept in fields so the handler can dismiss the dialog that delivered a pick.
     */
    private TaskCategoryDialog categoryDialog;
    private ListPickerDialog regionDialog;

    private LinearLayout cityLayout;   //地区布局
    private LinearLayout areaLayout;
    private LinearLayout siteLayout;
    private LinearLayout floorLayout;
    private LinearLayout floorItemsLayout;
    private LinearLayout fsuLineLayout;

    private ObtainFsuidDialog popupMenu;
    /**
     * Set only by a successful requestProcessId; submitEvent reads this field, so typing into
     * flowChartIdInput does not change what is submitted.
     */
    private String processInstanceId;

    /**
     * Asks the server to start a process for the current user and shows the returned
     * processInstanceId in flowChartIdInput; it runs on each tap of that field, so a later tap
     * replaces the earlier id.
     */
    private void requestProcessId(){
        // The assignee comes from the saved user_name preference and is appended to the URL as it
        // stands.
        String requestUrl = ApiConfig.startProcessUrl+"Crossdimension"+
                "&assignee="+PrefsUtils.getString(this,"user_name");
        Log.d("hwl", "requestUrl = " + requestUrl);
        RequestParams params =  null;
        ApiClient.sendRequest(requestUrl, params, new HttpCallback() {
            @Override
            public void onStart() {
                loadingDialog.showLoadingMessage("正在获取事务流程ID...");
                Log.d("qs", ApiConfig.startProcessUrl);
                super.onStart();

            }

            @Override
            public void onSuccess(String response) {
                // An empty or null response returns before any dialog update, and
                // processInstanceId keeps its earlier value.
                if (response==null||response.length() == 0) {
                    return;
                }
                System.out.println("数据请求成功"+response);
                // The success message is shown before parsing, so a body without processInstanceId
                // still reports success while the JSONException below leaves the field unchanged.
                loadingDialog.showSuccess("获取成功");
                try {
                    JSONObject j = new JSONObject(response);
                    processInstanceId = j.getString("processInstanceId");
                    flowChartIdInput.setText(processInstanceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // On failure processInstanceId is untouched, so submitEvent keeps warning until a
                // fetch succeeds.
                loadingDialog.showError("事务流程ID获取失败");
            }
        });
    }

    /**
     * Created as the activity is built, so it delivers on the main thread; every picker dialog
     * built in this class is given this handler and each case reads the Bundle keys it expects.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            switch (msg.what){
                // First-level category: only the name and code are stored; the code becomes the
                // Fid filter for the second-level list.
                case 111110:
                    categoryDialog.dismiss();
                    parentCategoryName = b.getString("Name");
                    parentCategoryCode = b.getString("Code");
                    parentCategoryText.setText(parentCategoryName);
                    break;
                // Second-level category: its code is copied into taskTypeCode, which is what
                // submitEvent checks and sends as eventType, and also becomes the Fid filter for
                // the third-level list.
                case 222220:
                    categoryDialog.dismiss();
                    categoryName = b.getString("Name");
                    categoryCode = b.getString("Code");
                    taskTypeCode=categoryCode;
                    Log.d("qs",categoryCode);
                    categoryText.setText(categoryName);
                    break;
                // Third-level category: besides storing name and code, it decides whether the FSU
                // id row is shown.
                case 333330:
                    categoryDialog.dismiss();
                    subCategoryName = b.getString("Name");
                    subCategoryCode = b.getString("Code");
                    subCategoryText.setText(subCategoryName);
                    // Only an exact match of this display name shows the FSU row; any other name
                    // hides it again.
                    if (subCategoryName.equals("FSU交维")){
                        fsuLineLayout.setVisibility(View.VISIBLE);
                    }else {
                        fsuLineLayout.setVisibility(View.GONE);
                    }
                    break;
                // City pick: its id and type are saved under "area" and "districtCode", which the
                // area row later reads as its parent, and cityLayout is shown so the next row can
                // be tapped.
                case 111111:
                    regionDialog.dismiss();
                    cityName = b.getString("city");
                    cityCode = b.getInt("cityCode");
                    cityText.setText(cityName);
                    selectedId = b.getString("id");
                    selectedType = b.getInt("type");
                    PrefsUtils.putString(ApplyAffairActivity.this,"area", selectedId);
                    PrefsUtils.putInt(ApplyAffairActivity.this,"districtCode", selectedType);
                    PrefsUtils.putString(ApplyAffairActivity.this,"cityname",cityName);
                    cityLayout.setVisibility(View.VISIBLE);
                    break;
                // Area pick: saved under "stationid" and "stationlevel" for the site row; when the
                // picked item's type is 3, areaLayout stays hidden and the method returns at once.
                case 222222:
                    regionDialog.dismiss();
                    areaName = b.getString("area");
                    districtCode = b.getInt("districtCode");
                    areaText.setText(areaName);
                    selectedId = b.getString("id");
                    selectedType = b.getInt("type");
                    PrefsUtils.putString(ApplyAffairActivity.this,"stationid", selectedId);
                    PrefsUtils.putInt(ApplyAffairActivity.this,"stationlevel", selectedType);
                    PrefsUtils.putString(ApplyAffairActivity.this,"areaname",areaName);
                    if (selectedType==3){
                        areaLayout.setVisibility(View.GONE);
                        return;
                    }else {
                        areaLayout.setVisibility(View.VISIBLE);

                    }

                    break;
                // Site pick: saved under "floorid" and "floorlevel" for the floor row, with the
                // same type-3 rule hiding siteLayout.
                case 333333:
                    regionDialog.dismiss();
                    String siteName = b.getString("site");
                    siteId = b.getInt("siteId");
                    siteText.setText(siteName);
                    selectedId = b.getString("id");
                    selectedType = b.getInt("type");
                    PrefsUtils.putString(ApplyAffairActivity.this,"floorid", selectedId);
                    PrefsUtils.putInt(ApplyAffairActivity.this,"floorlevel", selectedType);
                    PrefsUtils.putString(ApplyAffairActivity.this,"sitename",siteName);
                    if (selectedType==3){
                        siteLayout.setVisibility(View.GONE);
                        return;
                    }else {
                        siteLayout.setVisibility(View.VISIBLE);

                    }

                    break;
                // Floor pick: saved under "flooritemsid" and "flooritemslevel" for the next row;
                // type 3 keeps floorLayout hidden.
                case 444444:
                    regionDialog.dismiss();
                    String floor = b.getString("floor");
                    floorText.setText(floor);
                    selectedId = b.getString("id");
                    selectedType = b.getInt("type");
                    PrefsUtils.putString(ApplyAffairActivity.this,"flooritemsid", selectedId);
                    PrefsUtils.putInt(ApplyAffairActivity.this,"flooritemslevel", selectedType);
                    PrefsUtils.putString(ApplyAffairActivity.this,"floorname",floor);
                    if (selectedType==3){
                        floorLayout.setVisibility(View.GONE);
                        return;
                    }else {
                        floorLayout.setVisibility(View.VISIBLE);

                    }

                    break;
                // Floor-items pick: saved under "roomid" and "roomlevel", the parent the room row
                // asks for; type 3 keeps floorItemsLayout hidden.
                case 555555:
                    regionDialog.dismiss();
                    String floorItems = b.getString("flooritems");
                    floorItemsText.setText(floorItems);
                    selectedId = b.getString("id");
                    selectedType = b.getInt("type");
                    PrefsUtils.putString(ApplyAffairActivity.this,"roomid", selectedId);
                    PrefsUtils.putInt(ApplyAffairActivity.this,"roomlevel", selectedType);
                    PrefsUtils.putString(ApplyAffairActivity.this,"flooritemsname",floorItems);
                    if (selectedType==3){
                        floorItemsLayout.setVisibility(View.GONE);
                        return;
                    }else {
                        floorItemsLayout.setVisibility(View.VISIBLE);

                    }

                    break;
                // Room pick: the deepest level, so its id and type go only into selectedId and
                // selectedType, and only its name is saved to preferences.
                case 666666:
                    regionDialog.dismiss();
                    String room = b.getString("room");
                    roomText.setText(room);
                    selectedId = b.getString("id");
                    selectedType = b.getInt("type");
                    PrefsUtils.putString(ApplyAffairActivity.this,"roomname",room);
                    break;
                default:
                    break;

            }

        }
    };

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener(){    //弹出框监听

        // Handles the buttons of the FSU id dialog; each target activity is started with
        // startActivity, so no result comes back through this class.
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.fsu_open:

                    Intent intent = new Intent(ApplyAffairActivity.this,CaptureActivity.class);
                    startActivity(intent);

                    break;
                case R.id.b_open:
                    Intent intent1 = new Intent(ApplyAffairActivity.this,LSCActivity.class);
                    startActivity(intent1);

                    break;
                case R.id.tv_cancel:
                    Intent intent2 = new Intent(ApplyAffairActivity.this, FsuViewActivity.class);
                    // The extra type 0 is handed to FsuViewActivity as an int.
                    intent2.putExtra("type",0);
                    startActivity(intent2);
                    break;
                default:

            }

        }

    };
    /**
     * Current region selection, read by submitEvent as eventSiteId; picker rows also set it to a
     * parent id for the moment a list URL is built.
     */
    private String selectedId="";
    /**
     * Type of the current selection; with type 3 submitEvent accepts an empty selectedId, and
     * every other type requires one.
     */
    private int selectedType = 0;
    private int cityCode;
    private int districtCode;
    private int siteId;

    /**
     * regionType runs from 0 to 5 and the dialog gets level regionType + 1, for example 2 gives
     * level 3 titled with the saved areaname; a regionType outside 0 to 5 shows no dialog.
     */
    private void loadRegionList(final int regionType) { //加载地区列表，regionType 为层级，0 为市
        String requestUrl;
        // The URL is built from the current selectedType and selectedId, not from regionType, so
        // callers must set both first; the list returned holds the children of that node.
        // regionType only picks the dialog title and the level number handed to ListPickerDialog.
        requestUrl = ApiConfig.suListUrl+selectedType+"&id="+selectedId;
        try {
            ApiClient.sendRequest(requestUrl, null, new HttpCallback() {
                @Override
                public void onStart() {
                    Log.d("qs",ApiConfig.suListUrl+selectedType+"&id="+selectedId);
                    super.onStart();

                }

                @Override
                public void onSuccess(String response) {
                    if (response==null||response.length() == 0) {
                        return;
                    }
                    System.out.println("数据请求成功"+response);
                    // Any parse error lands in the empty catch below, so no dialog appears and no
                    // message is shown.
                    try {
                        regionItems = new ArrayList<OptionItem>();
                        JSONObject j = new JSONObject(response);
                        // "info" is read as a string holding JSON array text and parsed a second
                        // time into the array.
                        String in = j.getString("info");
                        JSONArray p = new JSONArray(in);
                        for(int i =0;i < p.length();i++){

                            JSONObject itemObject =(JSONObject) p.get(i);
                            String name = itemObject.getString("name");
                            String id = itemObject.getString("id");
                            // Each item needs name, id and type; if one is missing getString or
                            // getInt throws and the whole list is dropped.
                            int type = itemObject.getInt("type");

                            OptionItem item = new OptionItem();
                            item.setName(name);
                            item.setId(id);
                            item.setType(type);
                            regionItems.add(item);

                        }
                        // Level 0 has the fixed title; deeper levels are titled with the name of
                        // the parent picked one level up, read back from preferences.
                        if (regionType==0) {
                            regionDialog = new ListPickerDialog(ApplyAffairActivity.this,regionItems, "市列表", 1, handler);
                            regionDialog.show();
                        }
                        if (regionType==1) {
                            regionDialog = new ListPickerDialog(ApplyAffairActivity.this,regionItems, PrefsUtils.getString(ApplyAffairActivity.this,"cityname"), 2, handler);
                            regionDialog.show();
                        }
                        if (regionType==2) {
                            regionDialog = new ListPickerDialog(ApplyAffairActivity.this, regionItems, PrefsUtils.getString(ApplyAffairActivity.this,"areaname"), 3, handler);
                            regionDialog.show();
                        }
                        if (regionType==3) {
                            regionDialog = new ListPickerDialog(ApplyAffairActivity.this, regionItems, PrefsUtils.getString(ApplyAffairActivity.this,"sitename"), 4, handler);
                            regionDialog.show();
                        }
                        if (regionType==4) {
                            regionDialog = new ListPickerDialog(ApplyAffairActivity.this, regionItems, PrefsUtils.getString(ApplyAffairActivity.this,"floorname"), 5, handler);
                            regionDialog.show();
                        }
                        if (regionType==5){
                            regionDialog = new ListPickerDialog(ApplyAffairActivity.this, regionItems, PrefsUtils.getString(ApplyAffairActivity.this,"flooritemsname"), 6, handler);
                            regionDialog.show();
                        }

                    } catch (Exception e) {
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    // Only network failures reach here; parse failures stay silent.
                    loadingDialog.showError("地区列表获取失败");
                }


            });

        } catch (Exception e){
            e.printStackTrace();

        }

    }


    /**
     * Binds every view and listener from the layout, so it needs setContentView to have run; the
     * loading dialog and database are built before any listener can fire.
     */
    private void initViews() {
        // 初始化弹窗对象
        loadingDialog = new PromptDialog(this);
        // The dialog is cancelable with a 2000 ms duration, the same delay submitEvent waits
        // before closing the activity.
        loadingDialog.getConfig()
                .setCancelable(true)
                .setCornerRadius(3)
                .setDuration(2000);
        dbHelper = new ModuleDatabase(this);
        taskAcBackLayout = (RelativeLayout)findViewById(R.id.task_ac_back);
        taskAcBackLayout.setOnClickListener(this);
        commitTaskAButton = (Button)findViewById(R.id.commit_taska);
        commitTaskAButton.setOnClickListener(this);
        commitTaskBButton = (Button)findViewById(R.id.commit_taskb);
        commitTaskBButton.setOnClickListener(this);

        // The flow-chart field works as a button here: each tap calls requestProcessId.
        flowChartIdInput = (EditText)findViewById(R.id.flow_chart_id);
        flowChartIdInput.setOnClickListener(this);

        // Tapping the FSU id field opens the dialog handled by popupClickListener.
        fsuIdInput=(EditText)findViewById(R.id.fsu_id);
        fsuIdInput.setOnClickListener(this);

        // These layouts wrap the lower picker rows; the handler shows each one once the level
        // above is picked, and tapping a higher row hides it again.
        cityLayout =(LinearLayout)findViewById(R.id.district);   //站点父布局
        areaLayout = (LinearLayout)findViewById(R.id.station);
        siteLayout = (LinearLayout)findViewById(R.id.floor);
        floorLayout = (LinearLayout)findViewById(R.id.flooritems);
        floorItemsLayout = (LinearLayout)findViewById(R.id.room);

        // The room row is the last of the region rows and asks for level 5 of loadRegionList.
        roomText = (TextView)findViewById(R.id.spinner_province_name_rootViewsite);     // 机房text
        roomPickerRow = findViewById(R.id.spinner_province_rootViewsite);           //机房整个布局
        roomPickerRow.setClickable(true);
        roomPickerRow.setOnClickListener(this);

        cityText=(TextView)findViewById(R.id.spinner_province_name_rootViewc);   //市text
        cityPickerRow=findViewById(R.id.spinner_province_rootViewc);
        cityPickerRow.setClickable(true);
        cityPickerRow.setOnClickListener(this);


        areaText = (TextView)findViewById(R.id.spinner_province_name_rootViewa);//选择区Text
        areaPickerRow=findViewById(R.id.spinner_province_rootViewa);
        areaPickerRow.setClickable(true);
        areaPickerRow.setOnClickListener(this);

        siteText = (TextView)findViewById(R.id.spinner_province_name_rootViewastation);//选择站点Text
        sitePickerRow=findViewById(R.id.spinner_province_rootViewastation);
        sitePickerRow.setClickable(true);
        sitePickerRow.setOnClickListener(this);

        floorText = (TextView)findViewById(R.id.spinner_province_name_rootViewfloor);//选择楼层Text
        floorPickerRow=findViewById(R.id.spinner_province_rootViewfloor);
        floorPickerRow.setClickable(true);
        floorPickerRow.setOnClickListener(this);

        floorItemsText = (TextView)findViewById(R.id.spinner_province_name_rootViewflooritems);
        floorItemsPickerRow=findViewById(R.id.spinner_province_rootViewflooritems);
        floorItemsPickerRow.setClickable(true);
        floorItemsPickerRow.setOnClickListener(this);

        // The three category rows form a chain: each list is filtered by the code picked on the
        // row before it.
        parentCategoryText = (TextView)findViewById(R.id.spinner_name_rootViewc);   //选择第一层任务类别
        parentCategoryPicker = findViewById(R.id.spinner_rootViewc);
        parentCategoryPicker.setClickable(true);
        parentCategoryPicker.setOnClickListener(this);

        categoryText = (TextView)findViewById(R.id.spinner_name_rootViewa);         //选择第二层任务类别
        categoryPicker = findViewById(R.id.spinner_rootViewa);
        categoryPicker.setClickable(true);
        categoryPicker.setOnClickListener(this);

        subCategoryText = (TextView)findViewById(R.id.spinnerrootViewd);
        subCategoryPicker = findViewById(R.id.spinner_rootViewd);
        subCategoryPicker.setClickable(true);
        subCategoryPicker.setOnClickListener(this);



        customerNameInput = (EditText)findViewById(R.id.ble_custom_name);
        contactNameInput = (EditText)findViewById(R.id.ble_contacts_name);
        detailAddressInput = (EditText)findViewById(R.id.ble_notes);
        eventDescriptionInput = (EditText)findViewById(R.id.info_editText);
        // Hidden until a third-level category named FSU交维 is picked.
        fsuLineLayout = (LinearLayout)findViewById(R.id.fsu_lineyout);

    }

    /**
     * Checks the required fields in a fixed order and shows only the first failing warning; the
     * request is sent only when every check passes.
     */
    public void submitEvent(){
        try {
            if (customerNameInput.getText().toString().trim().equals("")||
                    customerNameInput.getText().toString().trim()==null){
                loadingDialog.showWarning("客户姓名不能为空");
            }
            else if (contactNameInput.getText().toString().trim().equals("")||
                    contactNameInput.getText().toString().trim()==null){
                loadingDialog.showWarning("联系人不能为空");

            }
            else if (taskTypeCode.equals("")||
                    taskTypeCode==null){
                loadingDialog.showWarning("第二层任务类别不能为空");
                Log.d("qs",flowChartIdInput.getText().toString().trim());
            }
            else if (selectedType!=3&&
                    selectedId.equals("")){
                loadingDialog.showWarning("机房不能为空");
            }


            else if (detailAddressInput.getText().toString().trim().equals("")||
                    detailAddressInput.getText().toString().trim()==null){
                loadingDialog.showWarning("详细地址不能为空");
            }
            else if (eventDescriptionInput.getText().toString().trim().equals("")||
                    eventDescriptionInput.getText().toString().trim()==null){
                loadingDialog.showWarning("事件描述不能为空");
            }
            else if (processInstanceId==null||processInstanceId.equals("")){
                loadingDialog.showWarning("流程ID不能为空");
            }


            else {
                // Text values are trimmed as they are sent, the same way they were checked.
                RequestParams params =new RequestParams();

                params.put("customerName",customerNameInput.getText().toString().trim());
                params.put("contactName",contactNameInput.getText().toString().trim());
                params.put("eventPosition",detailAddressInput.getText().toString().trim());
                params.put("eventDetails",eventDescriptionInput.getText().toString().trim());
                // eventSiteId is whatever selectedId holds at submit time: the id of the deepest
                // item picked that is still shown, or the parent id of a row that shows no pick.
                if (!selectedId.equals("")&&selectedId!=null){
                    params.put("eventSiteId",selectedId);
                }else params.put("eventSiteId","");
                // The second-level category code is sent; the third-level code is not part of the
                // request.
                params.put("eventType",""+taskTypeCode);
                params.put("processId",processInstanceId);
                // Project, user name and member id come from saved preferences, not from the form.
                params.put("projectId",PrefsUtils.getString(this,"projectId"));
                params.put("registerUser",PrefsUtils.getString(this,"user_name"));
                params.put("registerUserId",PrefsUtils.getString(this,"memberid"));
                String requestUrl;
                requestUrl = ApiConfig.saveEventListUrl;// 请求的URL
                ApiClient.sendRequest(requestUrl, params, new HttpCallback() {
                    @Override
                    public void onStart() {
                        Log.d("qs",ApiConfig.saveEventListUrl);
                        loadingDialog.showLoadingMessage("正在提交...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (response==null||response.length() == 0) {
                            return;
                        }
                        System.out.println("数据请求成功"+response);
                        try {
                            JSONObject j = new JSONObject(response);
                            // Only code 1 counts as success; any other code shows the failure
                            // message and keeps the form open.
                            if (j.getInt("code")==1){
                                loadingDialog.showSuccess("提交成功");
                                // A new local Handler is used for the delayed close, so the field
                                // handler and its picker cases are not involved.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable(){
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);

                            }
                            else  {loadingDialog.showError("提交失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On network failure the form keeps every value, so the user can submit
                        // again.
                        loadingDialog.showError("提交失败");
                    }
                });
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Called after a site row has asked for its list with its parent as the selection. If the
     * selection before the tap (lastId) was not that parent, the row still shows its own pick,
     * saved under levelKey and idKey, and that pick stays the selection until a new one arrives.
     */
    private void keepShownPick(String lastId, String levelKey, String idKey) {
        // For example, tapping the area row after an area was picked: lastId is the area id, the
        // parent is the city id, they differ, so the area pick is restored; tapping it right after
        // a city pick leaves the city as the selection.
        if (lastId != null && !lastId.equals("") && !lastId.equals(selectedId)) {
            selectedType = PrefsUtils.getInt(this, levelKey);
            selectedId = PrefsUtils.getString(this, idKey);
        }
    }

    /**
     * Category taps read the local database and show a dialog at once; region taps point the
     * selection at the row's parent, hide and reset the rows below, request the list and then
     * restore the row's own pick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.task_ac_back:
                finish();
                break;

            // Each tap starts a new process request.
            case R.id.flow_chart_id:
                requestProcessId();
                break;
            case R.id.fsu_id://弹出 对话框获取FSUid
                 popupMenu = new ObtainFsuidDialog(ApplyAffairActivity.this,popupClickListener);
                popupMenu.show();
            break;

            // Clears the second- and third-level texts and codes and hides the FSU row, so a lower
            // pick cannot outlive a new first-level choice.
            case R.id.spinner_rootViewc:
                categoryText.setText("请选择任务类别");
                subCategoryText.setText("请选择任务类别");
                parentCategoryCode = "";
                categoryCode = "";
                taskTypeCode="";
                subCategoryCode = "";
                fsuLineLayout.setVisibility(View.GONE);
                parentCategoryItems = new ArrayList<OptionItem>();
                // First-level entries are the rows whose Fid is "0"; their Id is stored as the
                // code that filters the next level.
                String parentCategoryQuerySql = "select * from TaskType where Fid ='" + "0" +"'";
                cursor = dbHelper.queryModule(parentCategoryQuerySql, null);
                // With no matching rows the dialog opens with an empty list.
                if(cursor.moveToFirst()){
                    do {
                        String id = cursor
                                .getString(cursor.getColumnIndex("Id"));
                        String name = cursor
                                .getString(cursor.getColumnIndex("DictName"));
                        OptionItem item = new OptionItem();
                        item.setName(name);
                        item.setCode(id);                    //存的是id到code
                        parentCategoryItems.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                categoryDialog = new TaskCategoryDialog(ApplyAffairActivity.this,parentCategoryItems,"任务类别", 11, handler);
                categoryDialog.show();

                break;

            case R.id.spinner_rootViewa:
                subCategoryText.setText("请选择任务类别");
                taskTypeCode="";
                subCategoryCode = "";
                fsuLineLayout.setVisibility(View.GONE);
                categoryItems = new ArrayList<OptionItem>();
                // The filter is parentCategoryCode as it stands: before any first-level pick it is
                // null and the string becomes Fid ='null', and after a first-level tap with no
                // pick it is "".
                String categoryQuerySql = "select * from TaskType where Fid ='" + parentCategoryCode +"'";
                cursor = dbHelper.queryModule(categoryQuerySql, null);
                if(cursor.moveToFirst()){
                    do {
                        String id = cursor
                                .getString(cursor.getColumnIndex("Id"));
                        String name = cursor
                                .getString(cursor.getColumnIndex("MainName"));
                        OptionItem item = new OptionItem();
                        item.setName(name);
                        item.setCode(id);                    //存的是id到code
                        categoryItems.add(item);
                    } while (cursor.moveToNext());

                }
                cursor.close();
                categoryDialog = new TaskCategoryDialog(ApplyAffairActivity.this,categoryItems,"任务类别", 22, handler);
                categoryDialog.show();

                break;

            // Unlike the upper rows, this tap resets nothing, so the previous third-level name
            // stays until a new pick arrives.
            case R.id.spinner_rootViewd:
                subCategoryItems = new ArrayList<OptionItem>();
                String subCategoryQuerySql = "select * " +
                        " from TaskType where Fid ='" + categoryCode +"'";
                cursor = dbHelper.queryModule(subCategoryQuerySql, null);
                if(cursor.moveToFirst()){
                    do {
                        String id = cursor
                                .getString(cursor.getColumnIndex("Id"));
                        String name = cursor
                                .getString(cursor.getColumnIndex("SubName"));
                        OptionItem item = new OptionItem();
                        item.setName(name);
                        item.setCode(id);                    //存的是id到code
                        subCategoryItems.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                categoryDialog = new TaskCategoryDialog(ApplyAffairActivity.this,subCategoryItems,"任务类别", 33, handler);
                categoryDialog.show();
                break;

            // The city list is requested with type 0 and the saved projectId as its root; every
            // lower row is hidden and its text reset.
            case R.id.spinner_province_rootViewc:
                String lastCityId = selectedId;
                selectedType=0;
                selectedId= PrefsUtils.getString(this,"projectId");
                cityLayout.setVisibility(View.GONE);
                areaLayout.setVisibility(View.GONE);
                siteLayout.setVisibility(View.GONE);
                floorLayout.setVisibility(View.GONE);
                floorItemsLayout.setVisibility(View.GONE);


                areaText.setText("请选择事件地点");
                siteText.setText("请选择事件地点");
                floorText.setText("请选择事件地点");
                floorItemsText.setText("请选择事件地点");
                roomText.setText("请选择事件地点");
                // The URL is built inside loadRegionList from the values set just above, before
                // keepShownPick can change them.
                loadRegionList(0);          //参数代表级别
                keepShownPick(lastCityId, "districtCode", "area");
                break;
            // Uses the saved city pick as parent; afterwards the saved area pick is restored if
            // one was selected before the tap.
            case R.id.spinner_province_rootViewa:
                String lastAreaId = selectedId;
                selectedType= PrefsUtils.getInt(this,"districtCode");
                selectedId = PrefsUtils.getString(this,"area");
                areaLayout.setVisibility(View.GONE);
                siteLayout.setVisibility(View.GONE);
                floorLayout.setVisibility(View.GONE);
                floorItemsLayout.setVisibility(View.GONE);
                siteText.setText("请选择事件地点");
                floorText.setText("请选择事件地点");
                floorItemsText.setText("请选择事件地点");
                roomText.setText("请选择事件地点");
                loadRegionList(1);          //参数代表级别
                keepShownPick(lastAreaId, "stationlevel", "stationid");

                break;
            // Uses the saved area pick as parent and restores the site pick if it was the
            // selection before the tap.
            case R.id.spinner_province_rootViewastation:
                String lastSiteId = selectedId;
                selectedType=PrefsUtils.getInt(this,"stationlevel");
                selectedId=PrefsUtils.getString(this,"stationid");
                siteLayout.setVisibility(View.GONE);
                floorLayout.setVisibility(View.GONE);
                floorItemsLayout.setVisibility(View.GONE);
                floorText.setText("请选择事件地点");
                floorItemsText.setText("请选择事件地点");
                roomText.setText("请选择事件地点");
                loadRegionList(2);
                keepShownPick(lastSiteId, "floorlevel", "floorid");
                break;
            // Uses the saved site pick as parent and restores the floor pick if it was the
            // selection before the tap.
            case R.id.spinner_province_rootViewfloor:
                String lastFloorId = selectedId;
                selectedType=PrefsUtils.getInt(this,"floorlevel");
                selectedId=PrefsUtils.getString(this,"floorid");
                floorLayout.setVisibility(View.GONE);
                floorItemsLayout.setVisibility(View.GONE);
                floorItemsText.setText("请选择事件地点");
                roomText.setText("请选择事件地点");
                loadRegionList(3);
                keepShownPick(lastFloorId, "flooritemslevel", "flooritemsid");
                break;
            // Uses the saved floor pick as parent and restores the floor-items pick if it was the
            // selection before the tap.
            case R.id.spinner_province_rootViewflooritems:
                String lastItemsId = selectedId;
                selectedType=PrefsUtils.getInt(this,"flooritemslevel");
                selectedId=PrefsUtils.getString(this,"flooritemsid");
                floorItemsLayout.setVisibility(View.GONE);
                roomText.setText("请选择事件地点");
                loadRegionList(4);
                keepShownPick(lastItemsId, "roomlevel", "roomid");
                break;
            case R.id.spinner_province_rootViewsite:
                // No row lies below the room, so the selection before the tap is kept.
                String lastRoomId = selectedId;
                int lastRoomType = selectedType;
                selectedType=PrefsUtils.getInt(this,"roomlevel");
                selectedId=PrefsUtils.getString(this,"roomid");
                loadRegionList(5);
                // Restoring here is possible because the list URL was already built from the
                // parent values inside loadRegionList.
                selectedType = lastRoomType;
                selectedId = lastRoomId;
                break;

            // Both submit buttons run the same validation and request.
            case R.id.commit_taska:
            case R.id.commit_taskb:
                submitEvent();
                break;


            default:
                break;


        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, whose findViewById calls need this layout.
        setContentView(R.layout.applyaffair_activity);

        initViews();



    }
}
