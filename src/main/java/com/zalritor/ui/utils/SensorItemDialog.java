/*
 * Shows the details of one device under fsuId and lets the user change its address and port,
 * delete it, or open SensoritemsActivity for it. Address edits are written to SensorDatabase on
 * every change. The port list is read from a raw JSON resource into a ListPickerDialog, whose
 * choice comes back as a Handler message that updates the label and the database. Deletion goes
 * through two SensorDatabase calls and then reports code 654321 to the caller's Handler. When
 * smTypeCode is 999, the port and address rows are hidden.
 */
package com.zalritor.ui.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lock.SensorDatabase;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.SensoritemsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.OptionItem;

public class SensorItemDialog extends Dialog implements View.OnClickListener {

    private SensorDatabase dbHelper;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView deviceNameText;
    private TextView deviceTypeText;
    private TextView subTypeText;
    private TextView timeText;
    private TextView smText;
    private EditText addressEdit;
    private TextView portTypeText;
    private String deviceName;
    private String deviceType;
    private String subTypeName;
    private String addTime;
    private String extraInfo;
    private String fsuId;
    private Handler callbackHandler;
    private String soTypeCode;
    private String strSoType;
    private String smTypeCode;
    private String portType;
    private String address;
    private LinearLayout portLayout;
    private LinearLayout addressLayout;
    private View portTypeButton;
    /**
     * Kept in a field so messageHandler can dismiss the picker once a port is chosen.
     */
    private ListPickerDialog portPicker;

    Context context;

    public SensorItemDialog(Context context, String deviceName, String deviceType, String subTypeName, String addTime, String extraInfo, String fsuId, Handler handler, String soTypeCode, String strSoType, String smTypeCode, String portType, String address) {
        super(context);
        this.context = context;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.subTypeName = subTypeName;
        this.addTime = addTime;
        this.extraInfo = extraInfo;
        this.fsuId = fsuId;
        this.callbackHandler = handler;
        this.soTypeCode = soTypeCode;
        this.strSoType = strSoType;
        this.smTypeCode = smTypeCode;
        this.portType = portType;
        this.address = address;
    }

    /**
     * 显示端口选择项
     */
    private void showPortPicker(){

        // Each array element must be an object with an int "port", so [{"port":3}] becomes one
        // option named "3" with port 3. Any read or parse error is swallowed, and no picker
        // appears.
        try{

            String portsJson = readPortsJson();

            ArrayList<OptionItem> ports = new ArrayList<>();

            JSONArray array = new JSONArray(portsJson);

            for(int i = 0 ; i < array.length(); i++){
                JSONObject object = (JSONObject)array.get(i);
                int portId = object.getInt("port");

                OptionItem option = new OptionItem();
                option.setName(portId + "");
                option.setPort(portId);

                ports.add(option);
            }

            // The choice comes back through messageHandler as a message, not as a return value.
            portPicker = new ListPickerDialog(context, ports, "端口选择", 5, messageHandler);

            portPicker.show();

        }
        catch (Exception e){

        }
    }

    private void initViews() {

        // Created first because the address watcher below writes through it.
        dbHelper=new SensorDatabase(context);

        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confire);
        portTypeText = (TextView) findViewById(R.id.tv_spinner_portType);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        portTypeButton = findViewById(R.id.spinner_portbtype);
        portTypeButton.setClickable(true);
        portTypeButton.setOnClickListener(this);

        portLayout = findViewById(R.id.portlayout);
        addressLayout = findViewById(R.id.addresslayout);

        addressEdit =  findViewById(R.id.address);
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String fsuAddr = s.toString();

                // Each change writes the current text as this device's description for fsuId and
                // deviceName, so there is no separate save step.
                dbHelper.updateSoDescription(fsuId, deviceName, fsuAddr);
            }
        });

        // smTypeCode must be an integer string, since parseInt throws otherwise. The value 999
        // hides both the port and address rows.
        if (Integer.parseInt(smTypeCode) == 999) {
            portLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
        }
        else{
            portLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
        }

        deviceNameText = findViewById(R.id.so_text);
        deviceTypeText = findViewById(R.id.sotype_text);
        subTypeText = findViewById(R.id.sosubtype_text);
        timeText = findViewById(R.id.time_text);
        smText = findViewById(R.id.sm_text);

        deviceNameText.setText("设备名称：" + deviceName);
        deviceTypeText.setText("设备类型名称：" + deviceType);
        subTypeText.setText("设备子类型名称：" + subTypeName);
        timeText.setText("设备添加时间：" + addTime);
        portTypeText.setText(portType);
        // Setting the initial address fires the watcher attached above, so the existing address is
        // written back once when the dialog opens.
        addressEdit.setText(address);

        smText.setOnClickListener(this);
    }

    /**
     * 读取端口文件信息
     */
    public String readPortsJson() {
        // Lines are joined without separators, which is enough for JSON. On an IOException,
        // whatever was read so far is returned, which may be an empty string.
        String result = "";
        try {
            InputStream in = context.getResources().openRawResource(R.raw.port);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            BufferedReader bufReader = new BufferedReader(reader);
            String line;

            try {
                while((line = bufReader.readLine()) != null) {
                    result += line;
                }
            } finally {
                // Closing the buffered reader also closes the raw resource stream beneath it.
                bufReader.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_dialog_confire:
                // Both calls are keyed by fsuId and deviceName. The caller then gets code 654321
                // with an empty bundle.
                dbHelper.deleteSosByRoomAndName(fsuId, deviceName);
                dbHelper.deleteSensorsByStandardAndModify(fsuId, deviceName);

                Message message = new Message();
                Bundle bundle = new Bundle();
                message.setData(bundle);
                message.what = 654321;
                callbackHandler.sendMessage(message);

                dismiss();
                ToastUtil.show(context, "删除成功");
                break;
            case R.id.sm_text:
                // Passes fsuId, the device name, the type codes and the type name as extras; this
                // dialog stays open.
                Intent intent=new Intent(context, SensoritemsActivity.class);
                intent.putExtra("fsuId", fsuId);
                intent.putExtra("soName", deviceName);
                intent.putExtra("sotype", soTypeCode);
                intent.putExtra("strSoType", strSoType);
                intent.putExtra("smTypeCode", smTypeCode);
                context.startActivity(intent);
                break;
            case R.id.spinner_portbtype:
                showPortPicker();
                break;
        }
    }

    /**
     * 端口选择处理
     */
    private Handler messageHandler = new Handler(){
        @SuppressLint("ResourceAsColor")
        public void handleMessage(android.os.Message msg){
            // Only code 555555 is handled, and its bundle carries the label under "flooritems" and
            // the port number under "flooritemsId". This no-argument Handler is bound to the
            // looper of the thread that constructs the dialog.
            if(msg.what == 555555) {
                // 传回选中结果

                // 关闭弹出框
                portPicker.dismiss();

                Bundle bundle = msg.getData();
                String text = bundle.getString("flooritems");
                portTypeText.setText(text);
                portTypeText.setTextColor(context.getResources().getColor(R.color.text_blue));

                int portId = bundle.getInt("flooritemsId");
                // Stores the chosen port number for this device, so the choice outlives the
                // dialog.
                dbHelper.updateSoResidue(fsuId, deviceName, portId);
                /**
                 * 更新对应SO的残留设置，按照端口来确定
                 */
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must come before setContentView, which makes later window-feature requests throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.soitemdialog);

        // Runs after setContentView because its findViewById lookups need the layout in place.
        initViews();
    }
}
