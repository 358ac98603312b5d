/*
 * Collects a new work order on one screen and submits it. The form holds customer and contact
 * names, an address, an event description, a three-level task category, a process instance id, an
 * optional FSU id, and an event location chosen one level at a time. The category levels come from
 * the local TaskType table through ModuleDatabase. The process list, the location levels and the
 * final save go through ApiClient requests whose callbacks fill the form. Every picker dialog
 * reports back by posting a Message to the shared handler, and its what value decides which fields
 * and views change. The location picker keeps its current node in selectedId and selectedType and
 * copies each level's pick into PrefsUtils, so that a row tapped again can rebuild its parent's id
 * and level.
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

import app.dialog.PromptDialog;

import app.lock.ModuleDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.OptionItem;

import com.loopj.android.http.RequestParams;

/**
 * Handles its own clicks through onClick, so the back area, the submit button, the two id inputs
 * and every picker row share one dispatch on view id.
 */
public class ApplyWorkActivity extends Activity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private Button commitButton;
    private EditText customNameInput;
    private EditText contactInput;
    private EditText flowChartIdInput;
    private EditText fsuIdInput;
    private EditText notesInput;
    private EditText detailInput;
    private View parentCategoryRow;
    private TextView parentCategoryText;
    private View categoryRow;
    private TextView categoryText;
    private View typeRow;
    private TextView subtypeText;
    /**
     * One database helper and one cursor field are reused by all three category queries; each
     * onClick branch opens the cursor, reads every row and closes it before the dialog is shown.
     */
    private ModuleDatabase dbHelper;
    private Cursor cursor = null;
    private TaskCategoryDialog taskTypeDialog;
    /**
     * One picker and one category dialog exist at a time: each load replaces the field, and each
     * handler case dismisses the current instance before reading its data.
     */
    private ListPickerDialog pickerDialog;
    //行政区域
    private LinearLayout districtLayout;
    private TextView cityPickText;
    private View cityPickRow;
    private String districtName;
    /**
     * Set from the city pick's cityCode. It differs from the "districtCode" preference, which
     * stores the city's level, not this code.
     */
    private int districtCode;
    private String parentCategoryName;
    private String areaName;
    private String categoryName;
    private String typeName;
    private String  parentCategoryCode;
    /**
     * Starts as "" rather than null because submitTask calls equals on it, and a null value would
     * throw there. Reopening the first or second category level clears it to "" again.
     */
    private String  taskTypeCode = "";
    private String  categoryCode;
    /**
     * Sent as eventType; it stays "" until a second-level category is picked.
     */
    private String  eventTypeCode = "";
    //场地资源
    private LinearLayout stationLayout;
    private LinearLayout floorLayout;
    private LinearLayout itemsLayout;
    private LinearLayout roomLayout;
    private TextView areaPickText;
    private TextView stationPickText;
    private TextView floorPickText;
    private TextView itemsPickText;
    private TextView roomPickText;
    private View areaPickRow;
    private View stationPickRow;
    private View floorPickRow;
    private View itemsPickRow;
    private View roomPickRow;
    private int areaDistrictCode;
    private PromptDialog tipHelper;
    /**
     * Written only by a successful loadProcessId and sent by submitTask as processId.
     */
    private String processInstanceId;
    /**
     * Both are written by the submit response and read later by the delayed Runnable that opens
     * the next screen.
     */
    private String taskTypeKey;
    private String taskId;
    /**
     * These two fields are the location picker's shared cursor. loadPickerData lists the children
     * of this pair, each pick overwrites the pair with the picked node, and submitTask sends
     * selectedId as eventSiteId. A level of 3 is treated as having nothing below it: picking it
     * hides the next row, and submitTask accepts it without an id check.
     */
    private String selectedId = ""; // 当前对象Id
    private int selectedType; // 当前对象级别
    private  int siteId;
    /**
     * Each list is replaced by a new one before it is filled, so a dialog never shows items left
     * over from an earlier load.
     */
    private List<OptionItem> categoryList;
    private List<OptionItem> subTypeList;
    private List<OptionItem> stationList;
    private List<OptionItem> taskTypeList;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so the
     * dialog picks handled here may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data;
            switch (msg.what) {
                //选择第一层任务类别
                case 111110:
                    taskTypeDialog.dismiss();
                    data = msg.getData();
                    // Only the first-level code is kept. It becomes the Fid filter of the
                    // second-level query in onClick.
                    parentCategoryName = data.getString("Name");
                    parentCategoryCode = data.getString("Code");
                    parentCategoryText.setText(parentCategoryName);
                    break;
                //选择流程种类
                case 999990:
                    taskTypeDialog.dismiss();
                    data = msg.getData();
                    // This pick also writes typeName, which case 333330 writes too. It then starts
                    // the process request, whose result fills the flow-chart field.
                    typeName = data.getString("Name");
                    String subTypeCode = data.getString("Code");
                    loadProcessId(subTypeCode);
                    break;
                //选择事件分类
                case 222220:
                    taskTypeDialog.dismiss();
                    data = msg.getData();
                    categoryName = data.getString("Name");
                    categoryCode = data.getString("Code");
                    // The event-category code is kept twice. eventTypeCode is submitted, and
                    // categoryCode is the Fid used to list the third-level types.
                    eventTypeCode = categoryCode;
                    Log.d("qs",categoryCode);
                    categoryText.setText(categoryName);
                    break;
                //选择工单类型
                case 333330:
                    taskTypeDialog.dismiss();
                    data = msg.getData();
                    typeName = data.getString("Name");
                    // taskTypeCode is sent as taskType, and it is the value submitTask checks to
                    // see whether a third-level type was picked.
                    taskTypeCode = data.getString("Code");
                    subtypeText.setText(typeName);

                    // The FSU row's visibility follows the exact third-level name. submitTask
                    // compares the same text, read from subtypeText, to decide whether an FSU id
                    // is required and sent.
                    if (typeName.equals("FSU交维")) {
                        fsuLayout.setVisibility(View.VISIBLE);
                    } else {
                        fsuLayout.setVisibility(View.GONE);
                    }
                    break;
                //选择市
                case 111111:
                    pickerDialog.dismiss();
                    data = msg.getData();
                    // The city's id and level are saved under "area" and "districtCode". The area
                    // row reads them back as the parent of its list, and the city row's
                    // keepShownPick restores them. Showing districtLayout opens the next row,
                    // which the city row had hidden.
                    districtName = data.getString("city");
                    districtCode = data.getInt("cityCode");
                      cityPickText.setText(districtName);
                      selectedId = data.getString("id");
                      selectedType = data.getInt("type");
                      PrefsUtils.putString(ApplyWorkActivity.this,"area", selectedId);
                      PrefsUtils.putInt(ApplyWorkActivity.this,"districtCode", selectedType);
                      PrefsUtils.putString(ApplyWorkActivity.this,"cityname", districtName);
                    districtLayout.setVisibility(View.VISIBLE);
                    break;
                //选择资源地点
                case 222222:
                    pickerDialog.dismiss();
                    data = msg.getData();
                    areaName = data.getString("area");
                    areaDistrictCode = data.getInt("districtCode");
                    areaPickText.setText(areaName);
                    selectedId = data.getString("id");
                    selectedType = data.getInt("type");
                    // This pick is saved under the station keys because it is the parent the
                    // station row lists from. Each lower case shifts by one key set in the same
                    // way: station under floor keys, floor under flooritems keys, items under room
                    // keys.
                    PrefsUtils.putString(ApplyWorkActivity.this,"stationid", selectedId);
                    PrefsUtils.putInt(ApplyWorkActivity.this,"stationlevel", selectedType);
                    PrefsUtils.putString(ApplyWorkActivity.this,"areaname", areaName);
                    // A level-3 pick hides the next row, so the chain stops there; any other level
                    // shows it. The same rule repeats for each lower level.
                    if(selectedType == 3){
                        stationLayout.setVisibility(View.GONE);
                    }else{
                        stationLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                case 333333:
                    pickerDialog.dismiss();
                    data = msg.getData();
                    String station= data.getString("site");
                    siteId = data.getInt("siteId");
                    stationPickText.setText(station);
                    selectedId = data.getString("id");
                    selectedType = data.getInt("type");
                    PrefsUtils.putString(ApplyWorkActivity.this,"floorid", selectedId);
                    PrefsUtils.putInt(ApplyWorkActivity.this,"floorlevel", selectedType);
                    PrefsUtils.putString(ApplyWorkActivity.this,"sitename", station);
                    if(selectedType == 3){
                        floorLayout.setVisibility(View.GONE);
                    }else{
                        floorLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                case 444444:
                    pickerDialog.dismiss();
                    data = msg.getData();
                    String floor= data.getString("floor");
                    floorPickText.setText(floor);
                    selectedId = data.getString("id");
                    selectedType = data.getInt("type");
                    PrefsUtils.putString(ApplyWorkActivity.this,"flooritemsid", selectedId);
                    PrefsUtils.putInt(ApplyWorkActivity.this,"flooritemslevel", selectedType);
                    PrefsUtils.putString(ApplyWorkActivity.this,"floorname", floor);
                    if(selectedType == 3){
                        itemsLayout.setVisibility(View.GONE);
                    }else{
                        itemsLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                case 555555:
                    pickerDialog.dismiss();
                    data = msg.getData();
                    String flooritems= data.getString("flooritems");
                    itemsPickText.setText(flooritems);
                    selectedId = data.getString("id");
                    selectedType = data.getInt("type");
                    PrefsUtils.putString(ApplyWorkActivity.this,"roomid", selectedId);
                    PrefsUtils.putInt(ApplyWorkActivity.this,"roomlevel", selectedType);
                    PrefsUtils.putString(ApplyWorkActivity.this,"flooritemsname", flooritems);
                    if(selectedType == 3){
                        roomLayout.setVisibility(View.GONE);
                    }else{
                        roomLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                case 666666:
                    pickerDialog.dismiss();
                    data = msg.getData();
                    String room= data.getString("room");
                    roomPickText.setText(room);
                    selectedId = data.getString("id");
                    selectedType = data.getInt("type");
                    // The room is the last level, so only its name is saved; its id and level stay
                    // in selectedId and selectedType for submitTask.
                    PrefsUtils.putString(ApplyWorkActivity.this,"roomname", room);

                    break;

            }
        }
    };
    /**
     * fsuId only mirrors the last scan result; submitTask reads the input field instead, so typed
     * text is sent as well.
     */
    private ObtainFsuidDialog fsuDialog;
    private LinearLayout fsuLayout;
    private String fsuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.applytask_activity);
        // initViews must run after setContentView, because it finds every view by id in the
        // inflated layout.
        initViews();
    }

    /**
     * 加载工单类型目录
     */
    private void loadCategories() {
        // Refetched on every tap of the flow-chart field. The list is replaced before the request,
        // so a failed request leaves it empty, shows an error and opens no dialog.
        categoryList = new ArrayList<OptionItem>();
        ApiClient.sendRequest(ApiConfig.deployPdListUrl, null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                tipHelper.showError("类别获取失败");
            }

            @Override
            public void onStart() {
                Log.d("qs", ApiConfig.deployPdListUrl);
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                // A null or empty body is ignored, and a JSON error only prints a stack trace, so
                // in both cases no dialog appears.
                if (t != null && t.length() != 0) {
                    System.out.println("数据请求成功" + t);
                    try {
                        JSONObject obj = new JSONObject(t);
                        // The info value is read as text and then parsed a second time into the
                        // array of options.
                        String info = obj.getString("info");
                        JSONArray array = new JSONArray(info);
                        for (int i = 0; i < array.length(); i++) {
                            OptionItem item = new OptionItem();
                            JSONObject object = (JSONObject) array.get(i);
                            String name = object.getString("name");
                            String key = object.getString("key");

                            item.setName(name);
                            // Each entry's key is stored as the option code, and its name as the
                            // label.
                            item.setCode(key);
                            categoryList.add(item);
                        }
                        // The dialog is built only after every entry parsed, and it reports the
                        // pick back through handler.
                        taskTypeDialog = new TaskCategoryDialog(ApplyWorkActivity.this, categoryList, "请先选择任务种类", 99, handler);
                        taskTypeDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取工单流程
     */
    private void loadProcessId(String taskTypeKey) {
        // The key is appended straight after startProcessUrl, so that URL must end where the key
        // belongs. The assignee is the user_name saved in PrefsUtils.
        String requestUrl = ApiConfig.startProcessUrl + taskTypeKey + "&assignee=" + PrefsUtils.getString(this, "user_name");
        Log.d("hwl", "requestUrl = " + requestUrl);
        ApiClient.sendRequest(requestUrl, null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                tipHelper.showError("工单流程ID获取失败");
            }

            @Override
            public void onStart() {
                // Unlike the list requests, this one shows a loading prompt while the id is
                // fetched.
                tipHelper.showLoadingMessage("正在获取工单流程ID...");
                Log.d("qs", ApiConfig.startProcessUrl);
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                if (t != null && t.length() != 0) {
                    System.out.println("数据请求成功" + t);
                    tipHelper.showSuccess("获取成功");
                    try {
                        JSONObject object = new JSONObject(t);
                        // The id is kept in processInstanceId, which submitTask sends, and shown
                        // in the flow-chart field, whose text is what submitTask checks for
                        // emptiness.
                        processInstanceId = object.getString("processInstanceId");
                        flowChartIdInput.setText(processInstanceId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initViews() {
        // The prompt helper is configured once here and reused by every request callback for
        // loading, success, warning and error prompts.
        tipHelper = new PromptDialog(ApplyWorkActivity.this);
        tipHelper.getConfig().setCancelable(true).setCornerRadius(3.0f).setDuration(2000);
        dbHelper = new ModuleDatabase(this);
        backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
        backLayout.setOnClickListener(this);
        commitButton = ((Button) findViewById(R.id.commit_taskb));
        commitButton.setOnClickListener(this);
        flowChartIdInput = ((EditText) findViewById(R.id.flow_chart_id));
        fsuIdInput = ((EditText) findViewById(R.id.fsu_id));
        // Both id fields act as buttons: a tap on the flow-chart field loads the process list, and
        // a tap on the FSU field opens the FSU dialog.
        flowChartIdInput.setOnClickListener(this);
        fsuIdInput.setOnClickListener(this);
        // These five containers hold the lower location rows. The previous level's pick shows or
        // hides each one, and re-tapping a higher row hides them again.
        districtLayout= (LinearLayout)findViewById(R.id.district);
        stationLayout= (LinearLayout)findViewById(R.id.station);
        floorLayout= (LinearLayout)findViewById(R.id.floor);
        itemsLayout= (LinearLayout)findViewById(R.id.flooritems);
        roomLayout= (LinearLayout)findViewById(R.id.room);
        // The view ids do not follow the field names: rootViewsite is the room row, rootViewc the
        // city row, rootViewa the area row, and rootViewastation the station row.
        roomPickText= ((TextView)findViewById(R.id.spinner_province_name_rootViewsite));
        roomPickRow= findViewById(R.id.spinner_province_rootViewsite);
        roomPickRow.setClickable(true);
        roomPickRow.setOnClickListener(this);
        cityPickText = ((TextView)findViewById(R.id.spinner_province_name_rootViewc));
        cityPickRow= findViewById(R.id.spinner_province_rootViewc);
        cityPickRow.setClickable(true);
        cityPickRow.setOnClickListener(this);
        areaPickText = ((TextView)findViewById(R.id.spinner_province_name_rootViewa));
        areaPickRow= findViewById(R.id.spinner_province_rootViewa);
        areaPickRow.setClickable(true);
        areaPickRow.setOnClickListener(this);
        stationPickText = ((TextView)findViewById(R.id.spinner_province_name_rootViewastation));
        stationPickRow= findViewById(R.id.spinner_province_rootViewastation);
        stationPickRow.setClickable(true);
        stationPickRow.setOnClickListener(this);
        floorPickText = ((TextView)findViewById(R.id.spinner_province_name_rootViewfloor));
        floorPickRow= findViewById(R.id.spinner_province_rootViewfloor);
        floorPickRow.setClickable(true);
        floorPickRow.setOnClickListener(this);
        itemsPickText= ((TextView)findViewById(R.id.spinner_province_name_rootViewflooritems));
        itemsPickRow= findViewById(R.id.spinner_province_rootViewflooritems);
        itemsPickRow.setClickable(true);
        itemsPickRow.setOnClickListener(this);
        // The category rows work the same way: rootViewc is the first level, rootViewa the second
        // and rootViewd the third.
        parentCategoryText = ((TextView)findViewById(R.id.spinner_name_rootViewc));
        parentCategoryRow= findViewById(R.id.spinner_rootViewc);
        parentCategoryRow.setClickable(true);
        parentCategoryRow.setOnClickListener(this);
        categoryText = ((TextView)findViewById(R.id.spinner_name_rootViewa));
        categoryRow= findViewById(R.id.spinner_rootViewa);
        categoryRow.setClickable(true);
        categoryRow.setOnClickListener(this);
        subtypeText = ((TextView)findViewById(R.id.spinnerrootViewd));
        typeRow= findViewById(R.id.spinner_rootViewd);
        typeRow.setClickable(true);
        typeRow.setOnClickListener(this);
        customNameInput = ((EditText) findViewById(R.id.ble_custom_name));
        contactInput = ((EditText) findViewById(R.id.ble_contacts_name));
        notesInput = ((EditText) findViewById(R.id.ble_notes));
        detailInput = ((EditText) findViewById(R.id.info_editText));
        fsuLayout = ((LinearLayout) findViewById(R.id.fsu_lineyout));
    }
    /**
     * divNum 0 to 5 selects the dialog title and level (1 to 6). The request lists the children of
     * the current selectedType/selectedId, so the caller must set those to the parent before
     * calling. Each title is the name saved by the previous level's pick. A network failure shows
     * an error, JSON failures show nothing, and any other divNum fetches data but opens no dialog.
     */
    private void loadPickerData(final int divNum) {
        try {
            // The URL is built when this call runs, so a later change of selectedId or
            // selectedType by keepShownPick or the room row does not alter this request. The
            // onStart log reads the fields again and may show the restored pair instead.
            ApiClient.sendRequest(ApiConfig.suListUrl + selectedType + "&id=" + selectedId, null, new HttpCallback() {
                @Override
                public void onFailure(Throwable t) {
                    tipHelper.showError("地区列表获取失败");
                }

                @Override
                public void onStart() {
                    Log.d("qs", ApiConfig.suListUrl + selectedType + "&id=" + selectedId);
                    super.onStart();
                }

                @Override
                public void onSuccess(String t) {
                    if (t != null && t.length() != 0) {
                        System.out.println("数据请求成功" + t);
                        try {
                            // stationList is replaced on every successful response, whatever the
                            // level.
                            stationList = new ArrayList<OptionItem>();
                            JSONObject dataObj = new JSONObject(t);
                            String dataInfo = dataObj.getString("info");
                            JSONArray dataArray = new JSONArray(dataInfo);
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = (JSONObject) dataArray.get(i);
                                String name = object.getString("name");
                                String id = object.getString("id");
                                // type is the node's level. Each pick copies it into selectedType,
                                // and a type of 3 makes the next row stay hidden.
                                int type = object.getInt("type");
                                OptionItem item = new OptionItem();
                                item.setName(name);
                                item.setId(id);
                                item.setType(type);
                                stationList.add(item);
                            }
                            // Example: divNum 2, from the station row, opens level 3 titled with
                            // the saved "areaname" and lists the children of the area pick, which
                            // that row put into selectedId beforehand.
                            if (divNum == 0) {
                                pickerDialog = new ListPickerDialog(ApplyWorkActivity.this, stationList, "市列表", 1, handler);
                                pickerDialog.show();
                            }
                            if (divNum == 1) {
                                pickerDialog = new ListPickerDialog(ApplyWorkActivity.this, stationList,PrefsUtils.getString(ApplyWorkActivity.this,"cityname"), 2, handler);
                                pickerDialog.show();
                            }
                            if (divNum == 2) {
                                pickerDialog = new ListPickerDialog(ApplyWorkActivity.this, stationList,PrefsUtils.getString(ApplyWorkActivity.this,"areaname"), 3, handler);
                                pickerDialog.show();
                            }
                            if (divNum == 3) {
                                pickerDialog = new ListPickerDialog(ApplyWorkActivity.this, stationList,PrefsUtils.getString(ApplyWorkActivity.this,"sitename"), 4, handler);
                                pickerDialog.show();
                            }
                            if (divNum == 4) {
                                pickerDialog = new ListPickerDialog(ApplyWorkActivity.this, stationList, PrefsUtils.getString(ApplyWorkActivity.this,"floorname"),5, handler);
                                pickerDialog.show();
                            }
                            if (divNum == 5) {
                                pickerDialog = new ListPickerDialog(ApplyWorkActivity.this, stationList, PrefsUtils.getString(ApplyWorkActivity.this,"flooritemsname"),6, handler);
                                pickerDialog.show();
                            }

                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called after a location row has asked for its list with its parent as the selection. If the
     * selection before the tap (lastId) was not that parent, the row still shows its own pick,
     * saved under levelKey and idKey, and that pick stays the selection until a new one arrives.
     */
    private void keepShownPick(String lastId, String levelKey, String idKey) {
        // Both tests matter. With no earlier pick, or when the earlier pick was already the
        // parent, the parent stays the selection until the dialog reports a pick.
        if (lastId != null && !lastId.equals("") && !lastId.equals(selectedId)) {
            selectedType = PrefsUtils.getInt(ApplyWorkActivity.this, levelKey);
            selectedId = PrefsUtils.getString(this, idKey);
        }
    }

    /**
     * 提交工单
     */
    public void submitTask() {
        try {
            // Checks run in a fixed order and only the first failing one is shown; the request is
            // built only in the last branch.
            if (customNameInput.getText().toString().trim().equals("") || customNameInput.getText().toString().trim() == null) {
                tipHelper.showWarning("客户姓名不能为空");
            } else if (contactInput.getText().toString().trim().equals("") || contactInput.getText().toString().trim() == null) {
                tipHelper.showWarning("联系人不能为空");
            } else if (taskTypeCode.equals("") || taskTypeCode == null) {
                tipHelper.showWarning("第三层任务类别不能为空");
            } else if (subtypeText.getText().toString().trim().equals("FSU交维") && (fsuIdInput.getText().toString().trim().equals(""))) {
                tipHelper.showWarning("FsuID不能为空");
            } else if (flowChartIdInput.getText().toString().trim().equals("") || flowChartIdInput.getText().toString().trim() == null) {
                tipHelper.showWarning("流程ID不能为空");
            } else if(selectedType != 3 && selectedId.equals("")){
                tipHelper.showWarning("机房不能为空");
            }else if (notesInput.getText().toString().trim().equals("") || notesInput.getText().toString().trim() == null) {
                tipHelper.showWarning("详细地址不能为空");
            } else if (detailInput.getText().toString().trim().equals("") || detailInput.getText().toString().trim() == null) {
                tipHelper.showWarning("事件描述不能为空");
            } else {
                RequestParams params = new RequestParams();
                params.put("customerName", customNameInput.getText().toString().trim()); //客户姓名
                params.put("contactName", contactInput.getText().toString().trim());      //联系人
                params.put("eventPosition", notesInput.getText().toString().trim());      //详细地址
                params.put("eventDetails", detailInput.getText().toString().trim());      //事件描述
                // An empty selectedId is still sent, as an empty eventSiteId, so the parameter is
                // always present.
                if(!"".equals(selectedId) && selectedId!=null){
                    params.put("eventSiteId", selectedId);       //事件地点Id
                }else{
                    params.put("eventSiteId", "");       //事件地点Id
                }
                // The "" prefix turns a null code into the text null instead of throwing.
                params.put("eventType", ""+eventTypeCode); //事件分类
                params.put("taskType", ""+taskTypeCode);   //第三层任务类别
                // processId comes from the last successful loadProcessId, not from the text in the
                // flow-chart field.
                params.put("processId", processInstanceId); //流程ID
                if (subtypeText.getText().toString().trim().equals("FSU交维")) {
                    // The FSU field holds either the scan result from onActivityResult or the
                    // typed id, and that text is what gets sent here.
                    params.put("fsuId", fsuIdInput.getText().toString().trim());       //FSUID
                } else {
                    params.put("fsuId", "");                                          //FSUID
                }

                // Project id, user name and member id are read from PrefsUtils at submit time.
                params.put("projectId", PrefsUtils.getString(this, "projectId"));               //项目ID
                params.put("registerUser", PrefsUtils.getString(this,"user_name"));            //登记人
                params.put("registerUserId", PrefsUtils.getString(this, "memberid"));           //登记人Id
                ApiClient.sendRequest(ApiConfig.saveEventTaskUrl, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        tipHelper.showError("提交失败");
                    }

                    @Override
                    public void onStart() {
                        Log.d("qs", ApiConfig.saveEventListUrl);
                        tipHelper.showLoadingMessage("正在提交...");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String t) {
                        if (t != null && t.length() != 0) {
                            System.out.println("数据请求成功" + t);
                            try {
                                JSONObject obj = new JSONObject(t);
                                // Only code 1 counts as success; any other code shows the failure
                                // prompt. A body that is empty or not valid JSON shows nothing
                                // more.
                                int  code=obj.getInt("code");
                                if(code==1){
                                    String info=obj.getString("info");
                                    // info is parsed a second time as an object holding
                                    // taskTypeKey and taskId.
                                    JSONObject object = new JSONObject(info);
                                    taskTypeKey=object.getString("taskTypeKey");
                                    taskId=object.getString("taskId");
                                    // After 2000 ms the success prompt is shown and the next
                                    // screen opens at once. Both targets receive the new id as the
                                    // TaskId extra, and finish closes this form.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            tipHelper.showSuccess("提交成功");
                                            if (taskTypeKey.equals(ApiConfig.appVersion)) {
                                                Intent intent = new Intent(ApplyWorkActivity.this, NetworkApplicatioActivity.class);
                                                intent.putExtra("TaskId", taskId);
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(ApplyWorkActivity.this, MaintenanceTaskActivity.class);
                                                intent.putExtra("TaskId", taskId);
                                                startActivity(intent);
                                            }
                                            finish();
                                        }
                                    }, 2000);

                                }else{
                                    tipHelper.showError("提交失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the scan started from fsuDialogListener. The result code is not
        // checked, so any returned intent with data fills the field.
        if (requestCode == 0 && data != null) {
            fsuId = data.getStringExtra("FsuId");
            fsuIdInput.setText(fsuId);
        }
    }

    @Override
    public void onClick(View view) {
        // The location branches share one pattern: remember the current id, load the parent from
        // prefs, reset the rows below, request the list, then let keepShownPick decide the
        // selection.
        switch (view.getId()) {
            case R.id.task_ac_back:
                finish();
                break;
            //提交任务
            case R.id.commit_taskb:
                submitTask();
                break;
            //选择工单流程
            case R.id.flow_chart_id:
                loadCategories();
                break;
            case R.id.fsu_id:
                fsuDialog = new ObtainFsuidDialog(ApplyWorkActivity.this, fsuDialogListener);
                fsuDialog.show();
                break;
            //行政区域
            case R.id.spinner_province_rootViewc:
               String lastCityId = selectedId;
               // The city level's parent is the saved projectId at level 0, so the first list
               // holds that project's cities.
               selectedType = 0;
               selectedId = PrefsUtils.getString(this,"projectId");
                // Picking a city again makes every lower level invalid, so all five lower rows are
                // hidden and their labels reset.
                districtLayout.setVisibility(View.GONE);
                stationLayout.setVisibility(View.GONE);
                floorLayout.setVisibility(View.GONE);
                itemsLayout.setVisibility(View.GONE);
                roomLayout.setVisibility(View.GONE);
                areaPickText.setText("请选择事件地点");
                stationPickText.setText("请选择事件地点");
                floorPickText.setText("请选择事件地点");
                itemsPickText.setText("请选择事件地点");
                roomPickText.setText("请选择事件地点");
                loadPickerData(0);
                // Example: with city c1 and then area a1 picked, selectedId is a1. The tap lists
                // the children of the project id, then keepShownPick sees that a1 differs from it
                // and restores c1 and its level from "area" and "districtCode".
                keepShownPick(lastCityId, "districtCode", "area");
                break;
            case R.id.spinner_province_rootViewa:
                // Each location row restores its parent's id and level from prefs, because the
                // in-memory pair holds whatever was picked last. It also hides and resets every
                // level below it before loading. The pick a row still shows stays the selection.
                String lastAreaId = selectedId;
                selectedType = PrefsUtils.getInt(ApplyWorkActivity.this,"districtCode");
                selectedId = PrefsUtils.getString(this,"area");

                stationLayout.setVisibility(View.GONE);
                floorLayout.setVisibility(View.GONE);
                itemsLayout.setVisibility(View.GONE);
                roomLayout.setVisibility(View.GONE);
                stationPickText.setText("请选择事件地点");
                floorPickText.setText("请选择事件地点");
                itemsPickText.setText("请选择事件地点");
                roomPickText.setText("请选择事件地点");
                loadPickerData(1);
                keepShownPick(lastAreaId, "stationlevel", "stationid");
                break;
            case R.id.spinner_province_rootViewastation:
                String lastId = selectedId;
                // The parent is the area pick, which case 222222 saved under the station keys.
                selectedType = PrefsUtils.getInt(ApplyWorkActivity.this,"stationlevel");
                selectedId = PrefsUtils.getString(this,"stationid");

                floorLayout.setVisibility(View.GONE);
                itemsLayout.setVisibility(View.GONE);
                roomLayout.setVisibility(View.GONE);
                floorPickText.setText("请选择事件地点");
                itemsPickText.setText("请选择事件地点");
                roomPickText.setText("请选择事件地点");
                loadPickerData(2);
                keepShownPick(lastId, "floorlevel", "floorid");
                break;
            case R.id.spinner_province_rootViewfloor:
                String lastFloorId = selectedId;
                // The parent is the station pick, saved under the floor keys.
                selectedType = PrefsUtils.getInt(ApplyWorkActivity.this,"floorlevel");
                selectedId = PrefsUtils.getString(this,"floorid");

                itemsLayout.setVisibility(View.GONE);
                roomLayout.setVisibility(View.GONE);
                itemsPickText.setText("请选择事件地点");
                roomPickText.setText("请选择事件地点");
                loadPickerData(3);
                keepShownPick(lastFloorId, "flooritemslevel", "flooritemsid");
                break;
            case R.id.spinner_province_rootViewflooritems:
                String lastItemsId = selectedId;
                // The parent is the floor pick, saved under the flooritems keys.
                selectedType = PrefsUtils.getInt(ApplyWorkActivity.this,"flooritemslevel");
                selectedId = PrefsUtils.getString(this,"flooritemsid");

                roomLayout.setVisibility(View.GONE);
                roomPickText.setText("请选择事件地点");
                loadPickerData(4);
                keepShownPick(lastItemsId, "roomlevel", "roomid");
                break;
            case R.id.spinner_province_rootViewsite:
                // The room list's parent is read from the "roomid"/"roomlevel" keys, which the
                // 555555 pick writes. No row lies below, so the selection before the tap is kept.
                String lastRoomId = selectedId;
                int lastRoomType = selectedType;
                selectedType = PrefsUtils.getInt(ApplyWorkActivity.this,"roomlevel");
                selectedId = PrefsUtils.getString(this,"roomid");

                loadPickerData(5);
                // Restoring the pair here does not change the request, whose URL was built when
                // loadPickerData ran.
                selectedType = lastRoomType;
                selectedId = lastRoomId;
                break;
            case R.id.spinner_rootViewc:
                // Reopening the first level clears both lower levels, their codes and the FSU row,
                // so no lower pick from before can be submitted.
                categoryText.setText("请选择任务类别");
                subtypeText.setText("请选择任务类别");
                parentCategoryCode="";
                categoryCode="";
                taskTypeCode = "";
                eventTypeCode="";
                fsuLayout.setVisibility(View.GONE);
                categoryList = new ArrayList<OptionItem>();
                // Top-level categories have Fid '0' and take their names from DictName. Each row's
                // Id becomes the code that the next level uses as its Fid.
                this.cursor = dbHelper.queryModule("select * from TaskType where Fid ='0'", null);
                // An empty result leaves the list empty, and the dialog still opens.
                if (this.cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("Id"));
                        String name = cursor.getString(cursor.getColumnIndex("DictName"));
                        OptionItem item = new OptionItem();
                        item.setName(name);
                        item.setCode(id);
                        categoryList.add(item);
                    }
                    while (this.cursor.moveToNext());
                }
                this.cursor.close();
                taskTypeDialog = new TaskCategoryDialog(ApplyWorkActivity.this, categoryList, "任务类别", 11, handler);
                taskTypeDialog.show();
                break;
            case R.id.spinner_rootViewa:
                subtypeText.setText("请选择任务类别");
                taskTypeCode = "";
                // The third-level code is cleared, while eventTypeCode keeps the last second-level
                // code, or "" if there is none, until a new pick arrives.
                eventTypeCode = categoryCode == null ? "" : categoryCode;
                fsuLayout.setVisibility(View.GONE);
                // Before any first-level pick, parentCategoryCode is still null, and string
                // concatenation writes the text null into the Fid filter.
                taskTypeList = new ArrayList<OptionItem>();
                // Second-level rows are the children of the chosen first-level Id (parentCategoryCode), and
                // their names come from MainName.
                this.cursor = dbHelper.queryModule("select * from TaskType where Fid ='" + parentCategoryCode + "'", null);
                if (this.cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("Id"));
                        String name = cursor.getString(cursor.getColumnIndex("MainName"));
                        OptionItem item = new OptionItem();
                        item.setName(name);
                        item.setCode(id);
                        taskTypeList.add(item);
                    }
                    while (this.cursor.moveToNext());
                }
                this.cursor.close();
                taskTypeDialog = new TaskCategoryDialog(ApplyWorkActivity.this, taskTypeList, "任务类别", 22, handler);
                taskTypeDialog.show();
                break;
            case R.id.spinner_rootViewd:
                // The third level clears nothing, so the second-level pick and its eventTypeCode
                // stay as they are.
                subTypeList = new ArrayList<OptionItem>();
                // Third-level rows are the children of the chosen event category (categoryCode), and
                // their names come from SubName.
                this.cursor = dbHelper.queryModule("select *  from TaskType where Fid ='" + categoryCode + "'", null);
                if (this.cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("Id"));
                        String name = cursor.getString(cursor.getColumnIndex("SubName"));
                        OptionItem item = new OptionItem();
                        item.setName(name);
                        item.setCode(id);
                        subTypeList.add(item);
                    }
                    while (this.cursor.moveToNext());
                }
                this.cursor.close();
                taskTypeDialog = new TaskCategoryDialog(ApplyWorkActivity.this, subTypeList, "任务类别", 33, handler);
                taskTypeDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the three buttons of the FSU dialog. Only the scan button expects a result, under
     * request code 0, which onActivityResult reads. Each branch dismisses the dialog after
     * starting its screen.
     */
    private View.OnClickListener fsuDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fsu_open:
                    Intent intent1 = new Intent(ApplyWorkActivity.this, CaptureActivity.class);
                    intent1.putExtra("key", "addfsuId");
                    startActivityForResult(intent1, 0);
                    fsuDialog.dismiss();
                    break;
                case R.id.b_open:
                    // This screen and the one below are opened without a result, so they never
                    // fill the FSU field.
                    Intent intent2 = new Intent(ApplyWorkActivity.this, LSCActivity.class);
                    startActivity(intent2);
                    fsuDialog.dismiss();
                    break;
                case R.id.tv_cancel:
                    Intent intent3 = new Intent(ApplyWorkActivity.this, FsuViewActivity.class);
                    intent3.putExtra("type", 0);
                    startActivity(intent3);
                    fsuDialog.dismiss();
                    break;
            }
        }
    };
}
