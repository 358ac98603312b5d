/*
 * Adds a new device to one room through a chain of pickers: device type, subtype, monitoring
 * point, port and, optionally, AIO node. The type and port lists come from bundled raw JSON
 * resources, while subtypes, sensors and nodes are fetched through ApiClient from URLs in
 * ApiConfig. Each picker is a ListPickerDialog given messageHandler, which stores the chosen ids
 * in fields. onClick reads those fields, so each picker opens only after the choice before it is
 * set. Confirming writes sensor rows and a DeviceInfo row through SensorDatabase, sends a message
 * to the caller's handler and closes. onCreate must run before any click, since bindViews creates
 * the views and dbHelper.
 */
package com.zalritor.ui.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.lock.SensorDatabase;
import app.model.DeviceInfo;
import app.model.LockInfo2;
import app.model.OptionItem;

public class AddSoDialog extends Dialog implements View.OnClickListener {

    /**
     * Room the new device belongs to; it is put on the saved device and sensor rows and filters
     * the existing names counted by loadSoNames.
     */
    private String roomId;
    private View soTypeSpinner;
    private View subTypeSpinner;
    private View portSpinner;
    private View nodeSpinner;
    private TextView soTypeText;
    private TextView subTypeText;
    private TextView portText;
    private TextView nodeText;
    private TextView cancelView;
    private TextView confirmView;
    private LinearLayout portLayout;
    private LinearLayout nodeLayout;
    private LinearLayout addressLayout;
    private EditText soNameEdit;
    private EditText addressEdit;
    /**
     * The picker shown most recently; messageHandler dismisses whatever dialog this field holds
     * when a selection message arrives.
     */
    private ListPickerDialog listDialog;
    private Handler callbackHandler;
    /**
     * Shared option list; the type, subtype and port pickers replace it, while loadNodes adds to
     * whatever list it holds at the time.
     */
    private List<OptionItem> options;
    private List<LockInfo2> sensorRecords;
    private SensorDatabase dbHelper;
    private List<DeviceInfo> pendingRecords;

    //City
    private String city;
    //Area
    private String area;
    private List<String> soNames;
    /**
     * An empty string means "not chosen yet"; onClick tests for this before it opens the next
     * picker.
     */
    private String soTypeId = "";
    private String subTypeId = "";
    private String siteId = "";
    /**
     * The monitoring point's json with the chosen nodeId added, built in case 444444.
     */
    private String nodeJson;
    private String attrib;
    private String json;
    private int portIndex = 0;
    /**
     * Port number from the port picker (case 555555); reset to 0 whenever the type or subtype is
     * chosen again.
     */
    private int floorItemId = 0;

    /**
     * Code of the chosen subtype; "999" hides the address and port rows, and on save floorItemId
     * becomes 999 and the address empty.
     */
    private String smTypeCode;
    /**
     * Numbered device name built on confirm and copied onto each sensor row that loadSensors
     * parses.
     */
    private String generatedSoName;

    Context context;

    /**
     * The handler receives a message with what 123456 after a successful save.
     */
    public AddSoDialog(Context context, Handler handler, String roomId) {
        super(context);
        this.context = context;
        this.callbackHandler = handler;
        this.roomId = roomId;

    }

    //通过接口获取AIO的节点数据
    private void loadNodes(String attrib) {
        try {
            // attrib comes straight from the monitoring point picker (case 333333) and is appended
            // to the URL unencoded.
            String url = ApiConfig.listAioUrl + attrib;
            ApiClient.sendRequest(url, null, new HttpCallback() {
                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String result) {
                    if (result != null && result.length() != 0) {
                        System.out.println("数据请求成功" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // "info" holds the array as a JSON string, so it is parsed a second
                            // time into a JSONArray.
                            String info = jsonObject.getString("info");
                            JSONArray jsonArray = new JSONArray(info);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                String floor = jsonObject1.getString("nodeName");
                                String floorItemId = jsonObject1.getString("nodeId");
                                OptionItem item = new OptionItem();
                                item.setName(floor);
                                item.setId(floorItemId);
                                // Adds to the current options list, which still holds the entries
                                // of the last picker that built a list.
                                options.add(item);
                            }
                            // Mode 4 and messageHandler tell the picker how to report the chosen
                            // node.
                            listDialog = new ListPickerDialog(context, options, "AIO获取", 4, messageHandler);
                            listDialog.show();
                        } catch (Exception e) {
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通过接口获取传感器数据
    private void loadSensors(String soType, String soSubType) {
        // A fresh list on each call, so a repeated click inserts only the sensors from its own
        // response; the final local lets the callback reach it.
        sensorRecords = new ArrayList<LockInfo2>();
        final List<LockInfo2> records = sensorRecords;

        try {
            // soType and soSubType come from the arguments, but smTypeCode is read from the field
            // that the subtype picker set.
            String url = ApiConfig.listSpUrl + soType + "&soSubType=" + soSubType + "&smTypeCode=" + smTypeCode;
            ApiClient.sendRequest(url, null, new HttpCallback() {
                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String result) {

                    if (result != null && result.length() != 0) {
                        System.out.println("数据请求成功" + result);
                        try {
                            Log.d("hwl", "result = " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            JSONArray jsonArray = new JSONArray(info);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                String sensorName = jsonObject1.getString("sensorName");
                                String attrib = jsonObject1.getString("attrib");
                                LockInfo2 lockInfo2 = new LockInfo2();
                                lockInfo2.setSensorName(sensorName);

                                // The whole sensor object is kept as JSON text next to the fields
                                // copied out of it.
                                lockInfo2.setJson(jsonObject1.toString());
                                // generatedSoName is read when the response is parsed; only the
                                // confirm branch of onClick sets it.
                                lockInfo2.setSoName(generatedSoName);
                                lockInfo2.setRoomId(roomId);
                                lockInfo2.setAttrib(attrib);
                                records.add(lockInfo2);
                            }
                            // All parsed sensors are written in one batch; if any element fails to
                            // parse, the exception skips this call and nothing is written.
                            dbHelper.insertSensors(records);
                        } catch (Exception e) {

                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通过接口获取设备子类型数据
    private void loadSubTypes(String soType) {
        // A new subtype makes the monitoring point, port and node choices out of date, so their
        // state and labels are reset before the request.
        portText.setText("请选择设备监控点");
        siteId = "";
        smTypeCode="";
        attrib = "";
        json = "";
        floorItemId = 0;
        nodeText.setText("请选择端口");

        try {
            String url = ApiConfig.listSmUrl + soType;
            ApiClient.sendRequest(url, null, new HttpCallback() {
                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String result) {

                    if (result != null && result.length() != 0) {
                        System.out.println("数据请求成功" + result);
                        try {
                            Log.d("hwl", "result = " + result);
                            // options is replaced only once a non-empty response has arrived.
                            options = new ArrayList<OptionItem>();
                            JSONObject jsonObject = new JSONObject(result);
                            String info = jsonObject.getString("info");
                            JSONArray jsonArray = new JSONArray(info);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                String subType = jsonObject1.getString("name");
                                String subTypeId = jsonObject1.getString("soSubType");
                                // Each subtype brings its smTypeCode, stored on the option beside
                                // its name and id.
                                String smTypeCode = jsonObject1.getString("smTypeCode");
                                OptionItem item = new OptionItem();
                                item.setName(subType);
                                item.setId(subTypeId);
                                item.setSmTypeCode(smTypeCode);
                                options.add(item);
                            }
                            // Mode 2 marks this picker as the subtype list.
                            listDialog = new ListPickerDialog(context, options, "设备子类型列表", 2, messageHandler);
                            listDialog.show();
                        } catch (Exception e) {

                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //端口选择弹框
    private void showPortDialog() {

        try {
            // The port resource is an array of objects with an integer "port" field; each number
            // serves both as the label and as the option's port.
            String soPortJson = readPortJson();
            options = new ArrayList<OptionItem>();
            JSONArray jsonArray = new JSONArray(soPortJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                int port = jsonObject.getInt("port");
                OptionItem item = new OptionItem();
                item.setName(port + "");
                item.setPort(port);
                options.add(item);
            }
            // Any parse failure is swallowed, so no picker appears.
            listDialog = new ListPickerDialog(context, options, "端口选择", 5, messageHandler);
            listDialog.show();
        } catch (Exception e) {
        }
    }

    //读取port类型数据
    public String readPortJson() {
        // Lines are joined with no separator, which JSON tolerates; after an IOException whatever
        // was read so far is returned, possibly "".
        String resultString = "";
        try {
            //InputStream 返回文件数据流
            InputStream is = context.getResources().openRawResource(R.raw.port);
            //InputStreamReader 将文件数据流解码为字符
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            //BufferedReader 按行读取数据
            BufferedReader br = new BufferedReader(isr);

            String mimeTypeLine = null;

            try {
                while ((mimeTypeLine = br.readLine()) != null) {
                    resultString = resultString + mimeTypeLine;
                }
            } finally {
                // Closing br also closes isr and the raw resource stream beneath it.
                br.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultString;
    }

    //设备类型选择弹框
    private void showSoTypeDialog() {
        try {
            // Choosing the type again clears the subtype, monitoring point and port state, so the
            // ids saved later all come from one chain of choices.
            subTypeText.setText("请选择设备子类型");
            subTypeId = "";
            portText.setText("请选择设备监控点");
            siteId = "";
            smTypeCode="";
            attrib = "";
            floorItemId = 0;

            // The type list is read from the bundled sotype resource, not from the server.
            String soTypeJson = readSoTypeJson();
            options = new ArrayList<OptionItem>();
            JSONArray jsonArray = new JSONArray(soTypeJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String soType = jsonObject.getString("soType");
                String name = jsonObject.getString("soTypeName");
                OptionItem item = new OptionItem();
                item.setName(name);
                item.setId(soType);
                options.add(item);
            }
            // Mode 1 marks this picker as the type list.
            listDialog = new ListPickerDialog(context, options, "设备类型列表", 1, messageHandler);
            listDialog.show();
        } catch (Exception e) {

        }
    }

    //读取SoType类型数据
    public String readSoTypeJson() {
        // Same reading as readPortJson, applied to the sotype resource.
        String resultString = "";
        try {
            //InputStream 返回文件数据流
            InputStream is = context.getResources().openRawResource(R.raw.sotype);
            //InputStreamReader 将文件数据流解码为字符
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            //BufferedReader 按行读取数据
            BufferedReader br = new BufferedReader(isr);

            String mimeTypeLine = null;

            try {
                while ((mimeTypeLine = br.readLine()) != null) {
                    resultString = resultString + mimeTypeLine;
                }
            } finally {
                br.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultString;
    }

    //绑定控件
    private void bindViews() {
        // dbHelper is created here, so loadSensors, loadSoNames and the save depend on onCreate
        // having run.
        dbHelper = new SensorDatabase(context);
        cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmView = (TextView) findViewById(R.id.tv_dialog_confire);
        portLayout = (LinearLayout) findViewById(R.id.portidlayout);
        nodeLayout = (LinearLayout) findViewById(R.id.nodeidlayout);
        addressLayout = (LinearLayout) findViewById(R.id.addresslayout);

        soTypeText = (TextView) findViewById(R.id.tv_spinner_soType);
        soTypeSpinner = findViewById(R.id.spinner_soType);
        // Each spinner is a plain View made clickable and sent to onClick, which switches on the
        // view id.
        soTypeSpinner.setClickable(true);
        soTypeSpinner.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        subTypeText = (TextView) findViewById(R.id.tv_spinner_soSubType);
        subTypeSpinner = findViewById(R.id.spinner_sosubtype);
        subTypeSpinner.setClickable(true);
        subTypeSpinner.setOnClickListener(this);

        portText = (TextView) findViewById(R.id.tv_spinner_portidlayout);
        portSpinner = findViewById(R.id.spinner_portidlayout);
        portSpinner.setClickable(true);
        portSpinner.setOnClickListener(this);

        nodeText = (TextView) findViewById(R.id.tv_spinner_nodeidlayout);
        nodeSpinner = findViewById(R.id.spinner_nodeidlayout);
        nodeSpinner.setClickable(true);
        nodeSpinner.setOnClickListener(this);


        soNameEdit = (EditText) findViewById(R.id.soname);
        addressEdit = (EditText) findViewById(R.id.address);


    }

    /**
     * Takes selections back from the pickers, with msg.what telling which one answered; every case
     * except 10101010 first dismisses listDialog.
     */
    private Handler messageHandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = null;
            switch (msg.what) {
                // Type chosen: the name is also put into the device name field, where the user may
                // edit it before saving.
                case 111111:
                    listDialog.dismiss();
                    bundle = msg.getData();
                    city = bundle.getString("city");
                    soTypeText.setText(city);
                    soNameEdit.setText(city);
                    soNameEdit.setTextColor(context.getResources().getColor(R.color.text_blue));
                    soTypeText.setTextColor(context.getResources().getColor(R.color.text_blue));
                    soTypeId = bundle.getString("id");
                    break;
                // Subtype chosen: smTypeCode decides whether the address and port rows are shown.
                case 222222:
                    listDialog.dismiss();
                    bundle = msg.getData();
                    area = bundle.getString("area");
                    subTypeText.setText(area);
                    subTypeText.setTextColor(context.getResources().getColor(R.color.text_blue));
                    subTypeId = bundle.getString("id");
                    smTypeCode=bundle.getString("smTypeCode");
                    if(smTypeCode.equals("999")){
                        addressLayout.setVisibility(View.GONE);
                        portLayout.setVisibility(View.GONE);
                    }else{
                        addressLayout.setVisibility(View.VISIBLE);
                        portLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                // Monitoring point chosen: attrib is what loadNodes later appends to its URL, and
                // json is the base that case 444444 extends.
                case 333333:
                    listDialog.dismiss();
                    bundle = msg.getData();
                    String site = bundle.getString("site");
                    portText.setText(site);
                    portText.setTextColor(context.getResources().getColor(R.color.text_blue));
                    siteId = bundle.getString("id");
                    attrib = bundle.getString("attrib");
                    json = bundle.getString("json");
                    break;
                // Node chosen: the node id is added to a copy of json and the result is kept in
                // nodeJson, while json itself is unchanged.
                case 444444:
                    listDialog.dismiss();
                    bundle = msg.getData();
                    String floor = bundle.getString("floor");
                    // This local shadows the int field floorItemId; the string is used only as the
                    // nodeId value.
                    String floorItemId = bundle.getString("id");
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject.put("nodeId", floorItemId);
                        nodeJson = jsonObject.toString();
                        Log.d("qsjson", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Port chosen: the label shows the port and the int is stored in the field, which
                // is saved unless smTypeCode is "999".
                case 555555:
                    listDialog.dismiss();
                    bundle = msg.getData();
                    String floorItems = bundle.getString("flooritems");
                    nodeText.setText(floorItems);
                    nodeText.setTextColor(context.getResources().getColor(R.color.text_blue));
                    //获取楼层Id
                    AddSoDialog.this.floorItemId = bundle.getInt("flooritemsId");

                    break;
                // Only the monitoring point label changes here; there is no listDialog to dismiss.
                case 10101010:
                    portText.setText("已选好监控点");
                    portText.setTextColor(context.getResources().getColor(R.color.text_blue));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Counts the names in this room that start with filterName; confirm numbers the new device
     * from that count, e.g. with Pump1 and Pump2 present and name Pump, 2 + 1 gives Pump3.
     */
    private void loadSoNames(String filterName) {
        soNames = new ArrayList<String>();
        // roomId is bound as a parameter, not joined into the SQL.
        Cursor soCursor = dbHelper.query("select * from " + "sotable " + " where RoomId = ?", new String[]{roomId});
        while (soCursor.moveToNext()) {
            String soName = soCursor.getString(soCursor.getColumnIndex("SoName"));
            // This is a prefix match, so Pump10 also counts toward the name Pump.
            if (soName.startsWith(filterName)) {
                soNames.add(soName);
            }
        }
        // The cursor is closed once every row has been read.
        soCursor.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spinner_soType:
                showSoTypeDialog();
                break;
            case R.id.spinner_sosubtype:
                // The subtype URL needs a type id, so the list stays closed until a type is
                // picked.
                if (soTypeId == null || "".equals(soTypeId)) {
                    Toast.makeText(context, "请先选择设备类型", Toast.LENGTH_SHORT).show();
                } else {
                    loadSubTypes(soTypeId);
                }
                break;
            case R.id.spinner_portidlayout:
                // Sensors need both a type and a subtype id.
                if (soTypeId == null || "".equals(soTypeId) || subTypeId == null || "".equals(subTypeId)) {
                    Toast.makeText(context, "请先选择设备子类型", Toast.LENGTH_SHORT).show();
                } else {
                    loadSensors(soTypeId, subTypeId);

                }
                break;
            // The port picker reads only the local resource and needs no earlier choice.
            case R.id.spinner_nodeidlayout:
                showPortDialog();
                break;
            case R.id.flow_chart_id:
                // Uses the attrib from the last monitoring point choice, or "" if none has been
                // made.
                loadNodes(attrib);
                break;
            case R.id.tv_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_dialog_confire:
                //设置设备名称必填
                if (soNameEdit.getText().toString().trim() == null || "".equals(soNameEdit.getText().toString().trim())) {
                    Toast.makeText(context, "设备名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (smTypeCode == null || "".equals(smTypeCode)) {
                    Toast.makeText(context, "设备子类型不能为空", Toast.LENGTH_SHORT).show();
                } else if (smTypeCode == null || "".equals(smTypeCode)) {
                    Toast.makeText(context, "设备子类型不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Fetches and stores the sensors for this device; the request is asynchronous,
                    // and its rows take generatedSoName as it stands when the response is parsed.
                    loadSensors(soTypeId, subTypeId);
                    pendingRecords = new ArrayList<>();
                    DeviceInfo deviceInfo = new DeviceInfo();
                    // soTypeId must be numeric or parseInt throws; type 17 numbers from the
                    // subtype name in area, e.g. area Door with Door1 present gives Door2.
                    if (Integer.parseInt(soTypeId) == 17) {
                        loadSoNames(area);
                        int num = soNames.size();
                        num += 1;
                        deviceInfo.setSoName(area + num);
                        generatedSoName = area + num;
                    } else {
                        // Other types number from the typed name, trimmed, e.g. Fan with no match
                        // gives Fan1.
                        loadSoNames(soNameEdit.getText().toString().trim());
                        int num = soNames.size();
                        num += 1;
                        deviceInfo.setSoName(soNameEdit.getText().toString().trim() + num);
                        generatedSoName = soNameEdit.getText().toString().trim() + num;
                    }
                    deviceInfo.setCity(city);
                    // Each id is stored as an int, so every one of them must parse as a number.
                    deviceInfo.setSoTypeId(Integer.parseInt(soTypeId));
                    deviceInfo.setArea(area);
                    deviceInfo.setSmTypeCode(Integer.parseInt(smTypeCode));
                    deviceInfo.setSubTypeId(Integer.parseInt(subTypeId));
                    deviceInfo.setRoomId(roomId);

                    // With smTypeCode 999 the port and address rows are hidden, so fixed values
                    // take their place: floorItemId 999 and an empty address.
                    if (Integer.parseInt(smTypeCode) == 999) {
                        deviceInfo.setFloorItemId(999);
                    } else {
                        deviceInfo.setFloorItemId(floorItemId);
                    }
                    if (smTypeCode.equals("999")) {
                        deviceInfo.setAddress("");
                    } else {
                        deviceInfo.setAddress(addressEdit.getText().toString().trim());
                    }

                    // The create time uses the device's default time zone and locale.
                    deviceInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                    // insertSos takes a list; this one holds only the new device.
                    pendingRecords.add(deviceInfo);
                    dbHelper.insertSos(pendingRecords);
                    // The caller is told by a message with an empty bundle and what 123456 before
                    // the dialog closes.
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    msg.setData(bundle);
                    msg.what = 123456;
                    callbackHandler.sendMessage(msg);
                    dismiss();

                    ToastUtil.show(context, "新增成功");
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard starts hidden when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestWindowFeature must come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contract_detaileditem);
        // Back presses do not close the dialog, so it closes only through cancel or a successful
        // save.
        setCancelable(false);
        // bindViews must follow setContentView, or findViewById finds nothing.
        bindViews();
    }
}
