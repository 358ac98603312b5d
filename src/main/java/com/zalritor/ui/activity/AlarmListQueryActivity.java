/*
 * Collects alarm-query filters and hands them back to the calling screen as a result Intent. These
 * are two date ranges, alarm level, device type, signal type, confirming members and an area. On
 * creation it builds fixed option lists for alarm levels and signal types, and starts two Volley
 * requests whose JSON responses fill the device-type and member lists. Each multi-select field
 * opens a MultiSelectPopup over its shared option list; on dismiss, checked items are joined into
 * comma-separated display text and a code string held in a field. The area comes back from
 * AreaViewActivity through onActivityResult, and the query button packs every field into result
 * code 1 before finishing.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;
import app.dialog.PromptDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.widget.MultiSelectPopup;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DateTimePicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.SceneOption;

/**
 * Acts as its own click listener, so onClick dispatches on the view id for every control
 * registered in initViews.
 */
public class AlarmListQueryActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * 头部取消
     */
    private RelativeLayout backLayout;
    /**
     * 清除
     */
    private TextView declarationDelView;
    /**
     * Declaration time range; these fields are filled through a DateTimePicker and their trimmed
     * text is sent as beginTime/endTime.
     */
    private EditText declarationStartEdit;
    private EditText declarationEndEdit;
    /**
     * Confirmation time range, sent as confirmbeginTime/confirmendTime.
     */
    private EditText queryConfirmStartEdit;
    private EditText queryConfirmEndEdit;
    private EditText alarmLevelEdit;
    private EditText deviceLevelEdit;
    private EditText signalTypeEdit;
    private EditText queryConfirmNameEdit;
    private EditText queryConfirmAreaEdit;
    private Button queryButton;
    /**
     * Popups are created anew on every click of their field, so these references only hold the
     * most recently opened one.
     */
    private MultiSelectPopup alarmLevelPopup;
    private MultiSelectPopup deviceLevelPopup;
    /**
     * Option lists whose checked flags are read back in each popup's onDismiss; alarm levels and
     * signal types are fixed, device types and members come from the server.
     */
    private List<SceneOption> alarmLevelItems;
    private List<SceneOption> deviceLevelItems;
    private List<SceneOption> signalTypeItems;
    private List<SceneOption> confirmMemberItems;
    /**
     * Shared by the signal-type and confirm-member popups.
     */
    private MultiSelectPopup listPopup;
    private PromptDialog progressHelper;
    /**
     * Comma-separated values of the checked options, for example "1,3"; an empty string means
     * nothing is selected and is still sent as an extra.
     */
    private String alarmLevelCodes = "";
    private String deviceLevelCodes = "";
    private String signalTypeCodes = "";
    private String confirmMemberIds = "";
    /**
     * Area chosen in AreaViewActivity; areaType stays -1 until a result arrives, and only a value
     * above 0 causes the area extras to be sent.
     */
    public String areaId = "";
    public int areaType = -1;
    public String areaName = "";
    
    /**
     * Four fixed alarm levels with values "1" to "4", all initially unchecked.
     */
    private void initAlarmLevels() {
        alarmLevelItems = new ArrayList<SceneOption>();
        alarmLevelItems.add(new SceneOption("一级告警", false, "1"));
        alarmLevelItems.add(new SceneOption("二级告警", false, "2"));
        alarmLevelItems.add(new SceneOption("三级告警", false, "3"));
        alarmLevelItems.add(new SceneOption("四级告警", false, "4"));
    }
    
    /**
     * Builds new SceneOption objects with the same name and value but unchecked, leaving the old
     * objects untouched; an empty list yields an empty list.
     */
    private List<SceneOption> uncheckedCopy(List<SceneOption> items) {
        List<SceneOption> copy = new ArrayList<SceneOption>();
        for (SceneOption item : items) {
            copy.add(new SceneOption(item.getName(), false, item.getValue()));
        }
        return copy;
    }
    
    /**
     * Four fixed signal types with values "1" to "4", all initially unchecked.
     */
    private void initSignalTypes() {
        signalTypeItems = new ArrayList<SceneOption>();
        signalTypeItems.add(new SceneOption("遥控", false, "1"));
        signalTypeItems.add(new SceneOption("遥调", false, "2"));
        signalTypeItems.add(new SceneOption("遥测", false, "3"));
        signalTypeItems.add(new SceneOption("遥信", false, "4"));
    }
    
    /**
     * The order matters: progressHelper must exist before the two request methods call
     * showLoadingMessage on it. The two server-filled lists must exist before any response reaches
     * the parse methods that clear them.
     */
    private void initViews() {
        deviceLevelItems = new ArrayList<SceneOption>();
        confirmMemberItems = new ArrayList<SceneOption>();
        progressHelper = new PromptDialog(this);
        // Configures the shared prompt dialog as cancelable, with a 3.0 corner radius and a 2000
        // ms display duration.
        progressHelper.getConfig().setCancelable(true).setCornerRadius(3.0f).setDuration(2000L);
        initAlarmLevels();
        // Both requests are queued here without waiting; their lists stay empty until the success
        // listeners run.
        requestDeviceTypes();
        initSignalTypes();
        requestConfirmMembers();
        backLayout = (RelativeLayout) findViewById(R.id.alarmactivty_back);
        backLayout.setOnClickListener(this);
        declarationDelView = (TextView) findViewById(R.id.declaration_del);
        declarationDelView.setOnClickListener(this);
        declarationStartEdit = (EditText) findViewById(R.id.declaration_starttime);
        declarationEndEdit = (EditText) findViewById(R.id.declaration_endtime);
        declarationStartEdit.setOnClickListener(this);
        declarationEndEdit.setOnClickListener(this);
        queryConfirmStartEdit = (EditText) findViewById(R.id.query_confirm_starttime);
        queryConfirmEndEdit = (EditText) findViewById(R.id.query_confirm_endtime);
        queryConfirmStartEdit.setOnClickListener(this);
        queryConfirmEndEdit.setOnClickListener(this);
        // The multi-select and area fields are made clickable so a tap opens a popup or activity
        // instead of only focusing for typing.
        alarmLevelEdit = (EditText) findViewById(R.id.query_alarm_level);
        alarmLevelEdit.setClickable(true);
        alarmLevelEdit.setOnClickListener(this);
        deviceLevelEdit = (EditText) findViewById(R.id.query_device_level);
        deviceLevelEdit.setClickable(true);
        deviceLevelEdit.setOnClickListener(this);
        signalTypeEdit = (EditText) findViewById(R.id.query_signal_type);
        signalTypeEdit.setClickable(true);
        signalTypeEdit.setOnClickListener(this);
        queryConfirmNameEdit = (EditText) findViewById(R.id.query_confirm_name);
        queryConfirmNameEdit.setClickable(true);
        queryConfirmNameEdit.setOnClickListener(this);
        queryConfirmAreaEdit = (EditText) findViewById(R.id.query_confirm_area);
        queryConfirmAreaEdit.setClickable(true);
        queryConfirmAreaEdit.setOnClickListener(this);
        queryButton = (Button) findViewById(R.id.de_query);
        queryButton.setOnClickListener(this);
    }
    
    /**
     * Rebuilds deviceLevelItems from a response shaped like {"code":1,"info":[...]} and clears the
     * list first so a repeated response does not duplicate entries. getString on info followed by
     * new JSONArray accepts info as an array or as a string holding one. Example: info
     * [{"soTypeName":"A","soType":3}] adds an unchecked option named "A" with value "3". If code
     * is not 1 the list stays empty.
     */
    public void parseDeviceTypes(String response) {
        Log.d("qs", response.toString());
        deviceLevelItems.clear();
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            if (code == 1) {
                String detail = object.getString("info");
                JSONArray array = new JSONArray(detail);
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws ClassCastException, which is outside the
                    // JSONException catch here and is caught by the success listener's catch of
                    // Exception; items added before it remain.
                    JSONObject temp = (JSONObject) array.get(i);
                    String deviceType = temp.getString("soTypeName");
                    int id = temp.getInt("soType");
                    deviceLevelItems.add(new SceneOption(deviceType, false, String.valueOf(id)));
                }
            }
        } catch (JSONException e) {
            // On a JSON error, options parsed before the failing element stay in the list.
            e.printStackTrace();
        }
    }
    
    /**
     * Same parsing as parseDeviceTypes, but takes realName as the display name and the numeric id
     * as the value, filling confirmMemberItems.
     */
    public void parseConfirmMembers(String response) {
        Log.d("qs", response.toString());
        confirmMemberItems.clear();
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            if (code == 1) {
                String detail = object.getString("info");
                JSONArray array = new JSONArray(detail);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = (JSONObject) array.get(i);
                    String name = temp.getString("realName");
                    int id = temp.getInt("id");
                    confirmMemberItems.add(new SceneOption(name, false, String.valueOf(id)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * On failure only an error prompt is shown; deviceLevelItems stays empty, so its popup lists
     * no options.
     */
    Response.ErrorListener deviceTypeErrorListener = new Response.ErrorListener() {
        
        @Override
        public void onErrorResponse(VolleyError error) {
            progressHelper.showError("请求设备主类型失败");
        }
    };
    
    /**
     * Shows the success prompt before parsing, so it appears even when the body's code is not 1
     * and nothing is added.
     */
    Response.Listener<JSONObject> deviceTypeSuccessListener = new Response.Listener<JSONObject>() {
        
        @Override
        public void onResponse(JSONObject response) {
            progressHelper.showSuccess("请求设备主类型成功");
            Log.d("hwl", "response -------------> " + response.toString());
            try {
                // The JSONObject is turned back into a string because parseDeviceTypes parses from
                // text.
                parseDeviceTypes(response.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * On failure confirmMemberItems stays empty, and any member selection made later produces an
     * empty confirmMemberIds.
     */
    Response.ErrorListener confirmMemberErrorListener = new Response.ErrorListener() {
        
        @Override
        public void onErrorResponse(VolleyError error) {
            progressHelper.showError("请求确认人员失败");
        }
    };
    
    Response.Listener<JSONObject> confirmMemberSuccessListener = new Response.Listener<JSONObject>() {
        
        @Override
        public void onResponse(JSONObject response) {
            // Success is reported before parsing, as in the device-type listener.
            progressHelper.showSuccess("请求确认人员成功");
            Log.d("hwl", "response -------------> " + response.toString());
            try {
                parseConfirmMembers(response.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Shows a loading prompt, then queues a request whose replies go to the device-type listeners
     * above; the last constructor argument is null. Exceptions while building or queuing are only
     * printed.
     */
    private void requestDeviceTypes() {
        try {
            progressHelper.showLoadingMessage("请求设备主类型...");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    ApiConfig.soTypeNameUrl,
                    deviceTypeSuccessListener,
                    deviceTypeErrorListener,
                    null);
            RequestManager.getInstance().addToQueue(jsonObjectRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same pattern as requestDeviceTypes, for the confirming-member list.
     */
    private void requestConfirmMembers() {
        try {
            progressHelper.showLoadingMessage("请求确认人员...");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    ApiConfig.confirmUserUrl,
                    confirmMemberSuccessListener,
                    confirmMemberErrorListener,
                    null);
            RequestManager.getInstance().addToQueue(jsonObjectRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls depend on it.
        setContentView(R.layout.alarmlistquery_activity);
        initViews();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
    @Override
    public void onClick(View v) {
        // Only used by the area branch; the query branch builds its own result Intent.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.alarmactivty_back:
                // Finishes without setting a result, so the caller receives none of the filters.
                finish();
                finishWithAnimation();
                break;
            case R.id.declaration_del:
                // 清除
                declarationStartEdit.setText("");
                declarationEndEdit.setText("");
                alarmLevelEdit.setText("");
                deviceLevelEdit.setText("");
                signalTypeEdit.setText("");
                queryConfirmNameEdit.setText("");
                queryConfirmStartEdit.setText("");
                queryConfirmEndEdit.setText("");
                queryConfirmAreaEdit.setText("");
                alarmLevelCodes = "";
                deviceLevelCodes = "";
                signalTypeCodes = "";
                confirmMemberIds = "";
                areaId = "";
                areaType = -1;
                areaName = "";
                // Replacing each list with an unchecked copy means the next popup, which is built
                // from the current list, starts with nothing checked.
                alarmLevelItems = uncheckedCopy(alarmLevelItems);
                deviceLevelItems = uncheckedCopy(deviceLevelItems);
                signalTypeItems = uncheckedCopy(signalTypeItems);
                confirmMemberItems = uncheckedCopy(confirmMemberItems);
                break;
            case R.id.declaration_starttime:
                // 开始时间
                DateTimePicker startDateTimePicker = new DateTimePicker(this, null);
                startDateTimePicker.show(declarationStartEdit);
                break;
            case R.id.declaration_endtime:
                // 结束时间
                DateTimePicker endDateTimePicker = new DateTimePicker(this, null);
                endDateTimePicker.show(declarationEndEdit);
                break;
            case R.id.query_confirm_starttime:
                DateTimePicker queryConfirmStartDateTimePicker = new DateTimePicker(this, null);
                queryConfirmStartDateTimePicker.show(queryConfirmStartEdit);
                break;
            case R.id.query_confirm_endtime:
                DateTimePicker queryConfirmEndDateTimePickert = new DateTimePicker(this, null);
                queryConfirmEndDateTimePickert.show(queryConfirmEndEdit);
                break;
            case R.id.query_alarm_level:
                // A new popup is anchored to the alarm-level field over alarmLevelItems; its
                // selection is read back only when it is dismissed.
                alarmLevelPopup = new MultiSelectPopup(this, alarmLevelEdit, 120, alarmLevelItems);
                alarmLevelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                        // Rebuilds names and codes from scratch on every dismiss, so unchecking an
                        // item removes it. Example: levels 1 and 3 checked gives codes "1,3,"
                        // which is trimmed to "1,3". With nothing checked both strings stay empty.
                        String text = "";
                        alarmLevelCodes = "";
                        for (int i = 0; i < alarmLevelItems.size(); i++) {
                            SceneOption item = alarmLevelItems.get(i);
                            Log.d("hwl", " = " + item.isChecked());
                            if (item.isChecked()) {
                                text += item.getName() + ",";
                                alarmLevelCodes += item.getValue() + ",";
                            }
                        }
                        // Any non-empty result ends with a comma, so dropping the last character
                        // removes only that separator.
                        if (text.length() > 1) {
                            text = text
                                    .substring(0, text.length() - 1);
                        }
                        if (alarmLevelCodes.length() > 1) {
                            alarmLevelCodes = alarmLevelCodes
                                    .substring(0, alarmLevelCodes.length() - 1);
                        }
                        alarmLevelEdit.setText(text);
                    }
                });
                break;
            case R.id.query_device_level:
                // If the device-type request failed or has not returned yet, the list is empty and
                // dismissing leaves deviceLevelCodes as "".
                deviceLevelPopup = new MultiSelectPopup(this, deviceLevelEdit, 170, deviceLevelItems);
                deviceLevelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                        String text = "";
                        deviceLevelCodes = "";
                        for (int i = 0; i < deviceLevelItems.size(); i++) {
                            SceneOption item = deviceLevelItems.get(i);
                            Log.d("hwl", " = " + item.isChecked());
                            if (item.isChecked()) {
                                text += item.getName() + ",";
                                deviceLevelCodes += item.getValue() + ",";
                            }
                        }
                        if (text.length() > 1) {
                            text = text
                                    .substring(0, text.length() - 1);
                        }
                        if (deviceLevelCodes.length() > 1) {
                            deviceLevelCodes = deviceLevelCodes
                                    .substring(0, deviceLevelCodes.length() - 1);
                        }
                        deviceLevelEdit.setText(text);
                    }
                });
                break;
            case R.id.query_signal_type:
                // The selected signal types become the attrib extra when the query is submitted.
                listPopup = new MultiSelectPopup(this, signalTypeEdit, 220, signalTypeItems);
                listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                        String text = "";
                        signalTypeCodes = "";
                        for (int i = 0; i < signalTypeItems.size(); i++) {
                            SceneOption item = signalTypeItems.get(i);
                            Log.d("hwl", " = " + item.isChecked());
                            if (item.isChecked()) {
                                text += item.getName() + ",";
                                signalTypeCodes += item.getValue() + ",";
                            }
                        }
                        if (text.length() > 1) {
                            text = text
                                    .substring(0, text.length() - 1);
                        }
                        if (signalTypeCodes.length() > 1) {
                            signalTypeCodes = signalTypeCodes
                                    .substring(0, signalTypeCodes.length() - 1);
                        }
                        signalTypeEdit.setText(text);
                    }
                });
                break;
            case R.id.query_confirm_area:
                // Opens the area list starting from area id "1" with type 0 and a title. Request
                // code 0 is not checked in onActivityResult.
                intent = new Intent(this, AreaViewActivity.class);
                intent.putExtra("areaId", "1");
                intent.putExtra("type", 0);
                intent.putExtra("LscName", "区域列表");
                startActivityForResult(intent, 0);
                break;
            case R.id.query_confirm_name:
                // Member values are the server ids, so confirmMemberIds holds ids like "7,12"
                // rather than names.
                listPopup = new MultiSelectPopup(this, queryConfirmNameEdit, 265, confirmMemberItems);
                listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                        String text = "";
                        confirmMemberIds = "";
                        for (int i = 0; i < confirmMemberItems.size(); i++) {
                            SceneOption item = confirmMemberItems.get(i);
                            Log.d("hwl", " = " + item.isChecked());
                            if (item.isChecked()) {
                                text += item.getName() + ",";
                                confirmMemberIds += item.getValue() + ",";
                            }
                        }
                        if (text.length() > 1) {
                            text = text
                                    .substring(0, text.length() - 1);
                        }
                        if (confirmMemberIds.length() > 1) {
                            confirmMemberIds = confirmMemberIds
                                    .substring(0, confirmMemberIds.length() - 1);
                        }
                        queryConfirmNameEdit.setText(text);
                    }
                });
                break;
            case R.id.de_query:
                // Text from the date fields is trimmed and sent as is, including an empty string
                // when no date was picked.
                String declarationStartTime = declarationStartEdit.getText().toString().trim();
                String declarationEndTime = declarationEndEdit.getText().toString().trim();
                String queryConfirmStartTime = queryConfirmStartEdit.getText().toString().trim();
                String queryConfirmEndTime = queryConfirmEndEdit.getText().toString().trim();
                Intent queryIntent = new Intent();
                // Area extras are added only after a result with a positive type; with the initial
                // -1 they are left out entirely.
                if (areaType > 0) {
                    queryIntent.putExtra("areaId", areaId);
                    queryIntent.putExtra("type", areaType);
                    queryIntent.putExtra("littem", areaName);
                }
                queryIntent.putExtra("alarmLevel", alarmLevelCodes);
                queryIntent.putExtra("deviceLevel", deviceLevelCodes);
                queryIntent.putExtra("attrib", signalTypeCodes);
                queryIntent.putExtra("confirmMember", confirmMemberIds);
                queryIntent.putExtra("beginTime", declarationStartTime);
                queryIntent.putExtra("endTime", declarationEndTime);
                queryIntent.putExtra("confirmbeginTime", queryConfirmStartTime);
                queryIntent.putExtra("confirmendTime", queryConfirmEndTime);
                // Result code 1 carries the filters; the caller reads them from this Intent after
                // finish.
                setResult(1, queryIntent);
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * Accepts any request and result code. If data is null (for example the area screen closed
     * without a result), the first getStringExtra throws before any assignment and the catch keeps
     * the previous area. If data lacks a type, areaType becomes -1 and the query omits the area.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            areaId = data.getStringExtra("areaId");
            areaType = data.getIntExtra("type", -1);
            areaName = data.getStringExtra("littem");
            queryConfirmAreaEdit.setText(areaName);
        } catch (Exception e) {
        }
    }
    
}
