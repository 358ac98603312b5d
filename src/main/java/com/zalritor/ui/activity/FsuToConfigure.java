/*
 * Shows the devices configured for one FSU and moves that configuration between a local
 * SensorDatabase, a remote API and a config.db file under the storage root. Device rows (sotable)
 * and their signal rows (sensortable) are filled from the server, either from this FSU's stored
 * configuration or from a chosen template. The same rows are read back to build the JSON for an
 * upload or a template save. Network callbacks and worker threads report through the handler with
 * integer message codes, and the handler refreshes the list, shows prompts, or clears rows and
 * downloads config.db after a successful upload. onCreate must set fsuId before any of these paths
 * run, because most queries, folder paths and URLs are built from it.
 */
package com.zalritor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.AddSoDialog;
import com.zalritor.ui.utils.ConfigFolderDialog;
import com.zalritor.ui.utils.FileUtils;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.SensorItemDialog;
import com.zalritor.ui.utils.TextIconItem;
import com.zalritor.ui.utils.PopupMenu;

import app.adapter.ConfigAdapter;
import app.activity.BaseActivity;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import app.dialog.TemplateNameDialog;
import app.lock.SensorDatabase;
import app.lock.StorageDirectories;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.AlarmItem;
import app.model.DeviceInfo;
import app.model.LockInfo2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own OnClickListener. initViews registers it on the back text, the add image
 * and the commit button, and onClick dispatches on the view id.
 */
public class FsuToConfigure extends BaseActivity implements OnClickListener{

    private TextView backText;
    private TextView emptyText;
    private Button commitButton;
    private ImageView addButton;
    private ConfigFolderDialog configFolderDialog;
    private AddSoDialog addSoDialog;
    private SensorDatabase dbHelper;
    private ListView fsuListView;
    private PopupMenu popupMenu;
    /**
     * Read once in onCreate from the fsuid extra. It keys sotable rows (RoomId), sensortable rows
     * (StandardID), the FsuConfig/<fsuId> folder and the config request and download URLs.
     */
    private String fsuId;
    private String fsuName;
    /**
     * Read with getInt, so it is 0 when the extra is absent. It is only forwarded: to the template
     * screen, the template name dialog and the edit screen.
     */
    private int fsuType;
    /**
     * These two fields are filled only by uploadFsuConfig. saveTemplate builds local variables
     * with the same names, so a template save leaves these fields as they were.
     */
    private JSONArray soJsonArray;
    private JSONObject fsuJsonObject;
    private CheckBox templateCheckBox;
    private TemplateNameDialog templateDialog;
    /**
     * Rebuilt by every loadDeviceList call. The item click listener indexes it by list position,
     * so it must stay the same list the current adapter was built from.
     */
    private List<AlarmItem> deviceList;
    private ConfigAdapter deviceAdapter;
    /**
     * soList and sensorList are working lists that each server load replaces before inserting them
     * into the database. The shown code does not read them after the insert.
     */
    private List<DeviceInfo> soList;
    private List<LockInfo2> sensorList;
    private SensorItemDialog detailDialog;
    private PromptDialog progressHelper;
    /**
     * Created with no Looper argument while the activity object is constructed, so it is bound to
     * the thread that builds the activity, which for an Android activity is the main thread.
     * Worker threads, dialogs and network callbacks post integer codes here so that list and
     * prompt work runs on that thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                //刷新设备列表
                case 654321:
                    // Codes 654321 and 123456 both rebuild the list from sotable. The two server
                    // loaders send 123456 after they have written new rows.
                    loadDeviceList();
                    break;
                //设备和传感器数据已存入本地数据库，加载设备列表
                case 123456:
                    loadDeviceList();
                    break;
                //复制配置文件到临时目录并跳转到编辑页面
                case 789:
                    // The temp folder is deleted as a whole and then recreated empty, so no file
                    // from an earlier edit sits next to the config.db copied below.
                    String rootDir = StorageDirectories.storageRoot;
                    File folder = new File(rootDir+File.separator+"temp");
                    FileUtils.delete(folder);
                    File folderTemp = new File(rootDir+File.separator+"temp");
                    if (!folderTemp.exists()) {  //不存在则创建文件夹
                        folderTemp.mkdirs();
                    }
                    // Source and target differ only in folder: FsuConfig/<fsuId>/config.db is
                    // copied to temp/config.db. The edit screen starts only after copyFile
                    // returns, because the copy runs on this thread.
                    String fileFrom = rootDir+"/FsuConfig/"+fsuId+"/config.db";
                    String fileTo = rootDir+"/temp/"+"config.db";
                    FileUtils.copyFile(fileFrom,fileTo);
                    Intent intentEdit = new Intent(FsuToConfigure.this, TinyPowerInitActivity.class);
                    intentEdit.putExtra("fsuid", fsuId);
                    intentEdit.putExtra("fsuType", fsuType);
                    intentEdit.putExtra("hasConfig", 1);
                    startActivity(intentEdit);
                    break;
                //保存模板成功
                case 166:
                    progressHelper.showSuccess("保存成功！");
                    break;
                case 266:
                    progressHelper.showError("保存失败！");
                    break;
                //上传fsu配置信息成功，清空本地数据并下载配置文件
                case 9696:
                    // Code 9696 is sent only after uploadFsuJson gets code 1 from the server.
                    // Local device and signal rows are cleared first, then the dialog is shown in
                    // mode 2 and config.db is fetched on a new thread. downloadConfigDb starts a
                    // further thread inside downloadFile, so this case returns before any bytes
                    // arrive.
                    progressHelper.showSuccess("上传成功！");
                    progressHelper.dismiss();
                    dbHelper.deleteSensorsByStandardId(fsuId);
                    dbHelper.deleteSosByRoom(fsuId);
                    configFolderDialog = new ConfigFolderDialog(FsuToConfigure.this,handler, 2);
                    configFolderDialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            downloadConfigDb();
                        };
                    }.start();
                    break;
                //清空本地设备数据并刷新列表
                case 4356:
                    // Code 4356 removes this FSU's rows from both tables and rebuilds the list,
                    // which then shows the empty text.
                    dbHelper.deleteSensorsByStandardId(fsuId);
                    dbHelper.deleteSosByRoom(fsuId);
                    loadDeviceList();
                    break;
                //隐藏软键盘
                case 6666:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the input manager is active and a focused
                    // view with a window token exists, because hideSoftInputFromWindow needs that
                    // token.
                    if (imm.isActive()&& getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    //保存模板
                    progressHelper.showLoadingMessage("正在保存模板...");
                    // The name arrives in the message Bundle under templetName. saveTemplate then
                    // runs its database queries on this handler's thread before it hands the JSON
                    // to the network client.
                    String templetName = msg.getData().getString("templetName");
                    saveTemplate(templetName);
                    break;
                //取消勾选
                case 366:
                    // Code 366 only unchecks the box. The checkbox listener acts only when
                    // isChecked is true, so unchecking does not open the name dialog again.
                    templateCheckBox.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The positions follow the order in which initPopupMenu adds the items: 0 adds a device, 1
     * loads a template, 2 fetches the FSU configuration. Reordering the addItem calls changes what
     * each entry does.
     */
    private PopupMenu.OnItemSelectedListener menuItemListener = new PopupMenu.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TextIconItem item, int position) {
            switch (position) {
                //新增设备
                case 0:
                    // A new dialog is built on each selection. It receives the handler and fsuId,
                    // so its results can come back as handler codes.
                    addSoDialog = new AddSoDialog(FsuToConfigure.this, handler, fsuId);
                    addSoDialog.show();
                    break;
                //加载模板
                case 1:
                    Intent intent = new Intent(FsuToConfigure.this, FsuConfigTemplate_Activity.class);
                    intent.putExtra("fsuid", fsuId);
                    intent.putExtra("fsuType", fsuType);
                    // Request code 1 is the value onActivityResult checks before it reads the
                    // chosen template.
                    startActivityForResult(intent, 1);
                    break;
                //获取FSU配置
                case 2:
                    loadFsuConfig(fsuId);
                    break;
            }
        }
    };
    //加载fsu配置
    private void loadFsuConfig(String fsuid) {
        // Local rows for this FSU are replaced only once the server's configuration is parsed. A
        // failed request, a code other than 1 or an empty info keeps them.
        try {
            // The URL is the configured prefix with the fsuid appended directly, without encoding.
            // A null request body is passed because the id travels in the URL.
            ApiClient.sendRequest(ApiConfig.soSensorByFsuUrl+fsuid, null, new HttpCallback() {
                @Override
                public void onStart() {
                    progressHelper.showLoadingMessage("正在加载FSU配置...");
                    super.onStart();
                }

                @Override
                public void onSuccess(String content) {
                    // A null or empty body is ignored entirely. No prompt follows and no row
                    // changes.
                    if (content != null && content.length() != 0) {
                        Log.d("qs", "AddJsonDate数据请求成功:" + content);
                        // The success prompt is shown as soon as a body arrives, before the code
                        // or the content is checked. A code other than 1 or a parsing exception is
                        // then followed by the failure prompt.
                        progressHelper.showSuccess("加载成功！");
                        try {
                            JSONObject obj = new JSONObject(content);
                            int errCode = obj.getInt("code");
                            if (errCode == 1) {
                                String infoJsonStr = obj.getString("info");
                                // A missing info key throws JSONException from getString and ends
                                // in the catch below. Only an empty string reaches this early
                                // return.
                                if(infoJsonStr==null||infoJsonStr.length()==0){
                                    return;
                                }
                                JSONObject fsuObj = new JSONObject(infoJsonStr);
                                // soList and each spList are fetched as strings and parsed again.
                                // A nested array converts to its JSON text through getString, so
                                // both a nested array and a JSON string work here.
                                String soListJsonStr = fsuObj.getString("soList");
                                JSONArray soListJSONArray = new JSONArray(soListJsonStr);
                                // Both lists start empty, so the insert below holds only the
                                // entries of this response.
                                soList = new ArrayList<DeviceInfo>();
                                sensorList = new ArrayList<LockInfo2>();
                                for (int i = 0; i < soListJSONArray.length(); i++) {
                                    DeviceInfo dInfo = new DeviceInfo();
                                    JSONObject soObj = (JSONObject) soListJSONArray.get(i);
                                    String soName = soObj.getString("soName");
                                    String soType = soObj.getString("sotype");
                                    String sosubType = soObj.getString("sosubType");
                                    String deviceCode = soObj.getString("smtypeCode");
                                    String portId = soObj.getString("portID");
                                    String getNodeDesc = soObj.getString("address");
                                    String getSoTypeName = null;
                                    // The raw sotype resource is read and parsed again for every
                                    // device entry. The inner loop keeps the last entry whose
                                    // soType text equals this device's sotype, and soTypeName
                                    // stays null when none matches. For example, sotype "3"
                                    // matches an entry with soType "3" but not "03", because the
                                    // comparison is on text.
                                    String soTypeJson = readSoTypeResource();
                                    JSONArray soTypeArray = new JSONArray(soTypeJson);
                                    for (int k = 0; k < soTypeArray.length(); k++) {
                                        JSONObject soTypeObject = (JSONObject) soTypeArray.get(k);
                                        String soTypeOne = soTypeObject.getString("soType");
                                        if (soType.equals(soTypeOne)) { //根据soType值获取 soTypeName
                                            getSoTypeName = soTypeObject.getString("soTypeName");
                                        }
                                    }
                                    dInfo.setSoTypeName(getSoTypeName);
                                    dInfo.setSoName(soName);
                                    // sotype, sosubType, smtypeCode and portID must be decimal
                                    // integer strings. Any other value throws
                                    // NumberFormatException, which the catch below logs and
                                    // reports as a failed load.
                                    dInfo.setSoType(Integer.parseInt(soType));
                                    dInfo.setDeviceName(soName);
                                    dInfo.setDeviceCode(Integer.parseInt(deviceCode));
                                    dInfo.setSoSubType(Integer.parseInt(sosubType));
                                    // Devices are stored under the fsuid argument, which later
                                    // queries compare with the RoomId column.
                                    dInfo.setRoomId(fsuid);
                                    dInfo.setPortId(Integer.parseInt(portId));
                                    dInfo.setNodeDesc(getNodeDesc);
                                    soList.add(dInfo);
                                    //插入传感器数据

                                    String spListJsonStr = soObj.getString("spList");
                                    JSONArray spListJSONArray = new JSONArray(spListJsonStr);

                                    for (int j = 0; j < spListJSONArray.length(); j++) {
                                        LockInfo2 sensorINfo = new LockInfo2();
                                        JSONObject spObj = (JSONObject) spListJSONArray.get(j);
                                        String signalName = spObj.getString("sensorName");
                                        // The full signal object is kept as text in sensorJson,
                                        // next to the signal's name, its attrib and the soName of
                                        // the device that owns it.
                                        String attributeType = spObj.getString("attrib");
                                        sensorINfo.setSensorName(signalName);
                                        sensorINfo.setSensorJson(spObj.toString());
                                        sensorINfo.setSoName(soName);
                                        sensorINfo.setFsuId(fsuid);
                                        sensorINfo.setAttrib(attributeType);
                                        sensorList.add(sensorINfo);
                                    }
                                }
                                //插入设备和传感器数据
                                dbHelper.deleteSosByRoom(fsuid);
                                dbHelper.deleteSensorsByStandardId(fsuid);
                                dbHelper.insertSos(soList);
                                dbHelper.insertSensors(sensorList);
                                handler.sendEmptyMessage(123456);

                            } else {
                                progressHelper.showError("加载失败！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressHelper.showError("加载失败！");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    progressHelper.showError("加载失败！");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Parses and replaces rows the same way loadFsuConfig does. The source is the template
     * endpoint, with fsuType as a request parameter. Rows are keyed by the fsuid argument, which
     * comes from the template screen's result. An empty info string is not checked separately
     * here, and an exception while parsing is only printed, after the success prompt has already
     * been shown.
     */
    private void loadFsuTemplate(String fsuid, String fsuType) {
        try {
            RequestParams params = new RequestParams();
            params.put("fsuType", fsuType);
            ApiClient.sendRequest(ApiConfig.getTFsuFromTempletUrl, params, new HttpCallback() {
                @Override
                public void onStart() {
                    progressHelper.showLoadingMessage("正在加载模板...");
                    super.onStart();
                }

                @Override
                public void onSuccess(String content) {
                    if (content != null && content.length() != 0) {
                        Log.d("qs", "AddJsonDate数据请求成功:" + content);
                        progressHelper.showSuccess("加载成功！");
                        try {
                            JSONObject obj = new JSONObject(content);
                            int errCode = obj.getInt("code");
                            // Only code 1 leads to parsing; any other code shows the failure
                            // prompt and leaves the database unchanged.
                            if (errCode == 1) {
                                String infoJsonStr = obj.getString("info");
                                JSONObject json = new JSONObject(infoJsonStr);
                                String soListJsonStr = json.getString("soList");
                                JSONArray soListJSONArray = new JSONArray(soListJsonStr);
                                soList = new ArrayList<DeviceInfo>();
                                sensorList = new ArrayList<LockInfo2>();
                                for (int i = 0; i < soListJSONArray.length(); i++) {
                                    DeviceInfo dInfo = new DeviceInfo();
                                    JSONObject soObj = (JSONObject) soListJSONArray.get(i);
                                    String soName = soObj.getString("soName");
                                    String soType = soObj.getString("sotype");
                                    String sosubType = soObj.getString("sosubType");
                                    String deviceCode = soObj.getString("smtypeCode");
                                    String portId = soObj.getString("portID");
                                    String getNodeDesc = soObj.getString("address");
                                    String getSoTypeName = null;
                                    String soTypeJson = readSoTypeResource();
                                    JSONArray soTypeArray = new JSONArray(soTypeJson);
                                    for (int k = 0; k < soTypeArray.length(); k++) {
                                        JSONObject soTypeObject = (JSONObject) soTypeArray.get(k);
                                        String soTypeOne = soTypeObject.getString("soType");
                                        if (soType.equals(soTypeOne)) { //根据soType值获取 soTypeName
                                            getSoTypeName = soTypeObject.getString("soTypeName");
                                        }
                                    }
                                    dInfo.setSoTypeName(getSoTypeName);
                                    dInfo.setSoName(soName);
                                    dInfo.setSoType(Integer.parseInt(soType));
                                    dInfo.setDeviceName(soName);
                                    dInfo.setDeviceCode(Integer.parseInt(deviceCode));
                                    dInfo.setSoSubType(Integer.parseInt(sosubType));
                                    dInfo.setRoomId(fsuid);
                                    dInfo.setPortId(Integer.parseInt(portId));
                                    dInfo.setNodeDesc(getNodeDesc);
                                    soList.add(dInfo);
                                    //插入传感器数据

                                    String spListJsonStr = soObj.getString("spList");
                                    JSONArray spListJSONArray = new JSONArray(spListJsonStr);

                                    for (int j = 0; j < spListJSONArray.length(); j++) {
                                        LockInfo2 sensorINfo = new LockInfo2();
                                        JSONObject spObj = (JSONObject) spListJSONArray.get(j);
                                        String signalName = spObj.getString("sensorName");
                                        String attributeType = spObj.getString("attrib");
                                        sensorINfo.setSensorName(signalName);
                                        sensorINfo.setSensorJson(spObj.toString());
                                        sensorINfo.setSoName(soName);
                                        sensorINfo.setFsuId(fsuid);
                                        sensorINfo.setAttrib(attributeType);
                                        sensorList.add(sensorINfo);
                                    }
                                }
                                //插入设备和传感器数据
                                dbHelper.deleteSosByRoom(fsuid);
                                dbHelper.deleteSensorsByStandardId(fsuid);
                                dbHelper.insertSos(soList);
                                dbHelper.insertSensors(sensorList);
                                handler.sendEmptyMessage(123456);

                            } else {
                                progressHelper.showError("加载失败！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    progressHelper.showError("加载失败！");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a value into an SQL string literal by doubling each single quote. For example, O'Neil
     * becomes 'O''Neil'. Null gives the bare word null, and in SQLite a comparison such as RoomId
     * = null matches no row.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "null" : "'" + value.replace("'", "''") + "'";
    }

    /**
     * Builds the upload JSON from local rows. There is one soList entry per sotable row of this
     * FSU, and each entry carries an spList of the signal JSON stored for that device. The result
     * goes to uploadFsuJson. This runs on the thread started in onClick, so the database reads
     * happen off the main thread.
     */
    private void uploadFsuConfig() {
        soJsonArray = new JSONArray();
        fsuJsonObject = new JSONObject();
        //查询设备表中的所有设备信息
        Cursor cursor = dbHelper.query("select * from sotable  where RoomId =" + sqlLiteral(fsuId),
                null);
        while (cursor.moveToNext()) {
            String soName = cursor.getString(cursor.getColumnIndex("SoName"));
            int soType = cursor.getInt(cursor.getColumnIndex("SoType"));
            int sosubType = cursor.getInt(cursor.getColumnIndex("SoSubType"));
            int deviceCode = cursor.getInt(cursor.getColumnIndex("DeviceCode"));
            // The port number is kept in the Res1 column and is sent as portID.
            int portId = cursor.getInt(cursor.getColumnIndex("Res1"));
            String getNodeDesc = cursor.getString(cursor.getColumnIndex("NodeDesc"));
            try {
                JSONObject soJson = new JSONObject();
                soJson.put("roomId", "");
                soJson.put("roomName", "");
                // When the device code is 999, the address is sent as an empty string instead of
                // NodeDesc.
                if(deviceCode==999){
                    soJson.put("address", "");
                }else{
                    soJson.put("address", getNodeDesc);
                }
                soJson.put("soName", soName);
                soJson.put("sotype", soType);
                soJson.put("sosubType", sosubType);
                soJson.put("smtypeCode", deviceCode);
                soJson.put("portID", portId);

                //遍历该设备下所有信号量并存入sensorsJsonArray
                JSONArray sensorsJsonArray = new JSONArray();
                // A device's signals are selected by FSU through StandardID and by a DataModify
                // value equal to the device name, with single quotes in the name doubled.
                Cursor idCursor = dbHelper.query("select * from sensortable  where StandardID =" + sqlLiteral(fsuId)
                                + " and DataModify='" + (soName == null ? null : soName.replace("'", "''")) + "'", null);
                while (idCursor.moveToNext()) {
                    // A DataDesc value that is not valid JSON is skipped after its trace is
                    // printed. The device entry is still added with its remaining signals.
                    String sensorStr = idCursor.getString(idCursor.getColumnIndex("DataDesc"));
                    try {
                        JSONObject sensorObject = new JSONObject(sensorStr);
                        sensorsJsonArray.put(sensorObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                idCursor.close();
                //然后将sensorsJsonArray存入soJson;
                soJson.put("spList", sensorsJsonArray);
                //最后将soJson存入soJsonArray;
                soJsonArray.put(soJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // siteId, siteName, ip and fsuType are sent as empty strings. Only fsuId and soList
            // carry data.
            fsuJsonObject.put("fsuId", fsuId);
            fsuJsonObject.put("siteId", "");
            fsuJsonObject.put("siteName", "");
            fsuJsonObject.put("ip", "");
            fsuJsonObject.put("fsuType", "");
            fsuJsonObject.put("soList", soJsonArray);
            // Exceptions from building or sending the request are caught without output. The outer
            // cursor is closed afterwards in either case.
            uploadFsuJson(fsuJsonObject);
        } catch (Exception e) {
        }
        cursor.close();
    }
    /**
     * Builds the same JSON as uploadFsuConfig and adds templetName. It writes into local arrays
     * that shadow the fields, then sends the result to saveTemplateJson. It is called from handler
     * code 6666, so its queries run on the handler's thread.
     */
    private void saveTemplate(String templetName) {
        JSONArray soJsonArray = new JSONArray();
        JSONObject fsuJsonObject = new JSONObject();
        //查询设备表中的所有设备信息
        Cursor cursor = dbHelper.query("select * from sotable  where RoomId =" + sqlLiteral(fsuId),
                null);
        while (cursor.moveToNext()) {
            String soName = cursor.getString(cursor.getColumnIndex("SoName"));
            int soType = cursor.getInt(cursor.getColumnIndex("SoType"));
            int sosubType = cursor.getInt(cursor.getColumnIndex("SoSubType"));
            int deviceCode = cursor.getInt(cursor.getColumnIndex("DeviceCode"));
            int portId = cursor.getInt(cursor.getColumnIndex("Res1"));
            String getNodeDesc = cursor.getString(cursor.getColumnIndex("NodeDesc"));
            try {
                JSONObject soJson = new JSONObject();
                soJson.put("roomId", "");
                soJson.put("roomName", "");
                if(deviceCode==999){
                    soJson.put("address", "");
                }else{
                    soJson.put("address", getNodeDesc);
                }
                soJson.put("soName", soName);
                soJson.put("sotype", soType);
                soJson.put("sosubType", sosubType);
                soJson.put("smtypeCode", deviceCode);
                soJson.put("portID", portId);

                //遍历该设备下所有信号量并存入sensorsJsonArray
                JSONArray sensorsJsonArray = new JSONArray();
                Cursor idCursor = dbHelper.query("select * from sensortable  where StandardID =" + sqlLiteral(fsuId)
                                + " and DataModify='" + (soName == null ? null : soName.replace("'", "''")) + "'", null);
                while (idCursor.moveToNext()) {
                    String sensorStr = idCursor.getString(idCursor.getColumnIndex("DataDesc"));
                    try {
                        JSONObject sensorObject = new JSONObject(sensorStr);
                        sensorsJsonArray.put(sensorObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                idCursor.close();
                //然后将sensorsJsonArray存入soJson;
                soJson.put("spList", sensorsJsonArray);
                //最后将soJson存入soJsonArray;
                soJsonArray.put(soJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            fsuJsonObject.put("fsuId", fsuId);
            // templetName is the only key this JSON has that the upload JSON lacks.
            fsuJsonObject.put("templetName", templetName);
            fsuJsonObject.put("siteId", "");
            fsuJsonObject.put("siteName", "");
            fsuJsonObject.put("ip", "");
            fsuJsonObject.put("fsuType", "");
            fsuJsonObject.put("soList", soJsonArray);
            saveTemplateJson(fsuJsonObject);
        } catch (Exception e) {
        }
        cursor.close();
    }


    /**
     * Posts fsuId and the serialized JSON. On server code 1 it sends handler code 9696, which
     * clears the local rows and downloads config.db. Any other code, or a transport failure, shows
     * the upload error and keeps the local rows.
     */
    private void uploadFsuJson(JSONObject fsuObject) {
        try {
            RequestParams params = new RequestParams();
            params.put("fsuId", fsuId);
            params.put("fsuJson", fsuObject.toString());
            Log.d("qs",fsuObject.toString());
            ApiClient.sendRequest(ApiConfig.addFsuByTempletUrl, params, new HttpCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String content) {
                    if (content != null && content.length() != 0) {
                        System.out.println("数据请求成功" + content);
                        try {
                            JSONObject obj = new JSONObject(content);
                            int errCode = obj.getInt("code");
                            if (errCode == 1) {
                                // The work that follows an upload (clearing rows, showing the
                                // dialog, downloading) runs through the handler instead of inside
                                // this callback.
                                handler.sendEmptyMessage(9696);
                            } else {
                                progressHelper.showError("上传失败！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error) {
                    progressHelper.showError("上传失败！");
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /*
     * 保存标准fsu的模板
     */
    private void saveTemplateJson(JSONObject fsuObject) {
        // Posts the template JSON with the memberid preference as userId. The outcome reaches the
        // screen only as handler code 166 or 266, and a transport failure also sends 266. An empty
        // body sends neither code.
        try {
            RequestParams params = new RequestParams();
            params.put("fsuJson", fsuObject.toString());
            params.put("userId", PrefsUtils.getString(this, "memberid"));

            ApiClient.sendRequest(ApiConfig.addTempletFsuUrl, params, new HttpCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String content) {
                    if (content != null && content.length() != 0) {
                        System.out.println("数据请求成功" + content);
                        try {
                            JSONObject obj = new JSONObject(content);
                            int errCode = obj.getInt("code");
                            if (errCode == 1) {
                                handler.sendEmptyMessage(166);
                            } else {
                                handler.sendEmptyMessage(266);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    handler.sendEmptyMessage(266);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A template is loaded only for request code 1 with result code 1233. The result data must
     * then carry the myfsuType and fsuId extras. Every other result leaves the rows unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 1233) {
                String selectFsuType = data.getStringExtra("myfsuType");
                String newFsuId = data.getStringExtra("fsuId");
                loadFsuTemplate(newFsuId, selectFsuType);
            }
        }
        // super is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /*
     * 点击事件
     * */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_back:
                finish();
                break;
            case R.id.add_message:
                // The popup is anchored at the add image, the same view that received the click.
                popupMenu.showAt(findViewById(R.id.add_message));
                break;
            case R.id.commit_btn:
                // The loading prompt is shown on the main thread before the worker starts. The
                // upload callbacks later show success or error.
                progressHelper.showLoadingMessage("上传设备信息...");
                // uploadFsuConfig queries the database before it sends the request, so it runs on
                // a new thread.
                new Thread() {
                    @Override
                    public void run() {
                        uploadFsuConfig();
                    };
                }.start();
                break;
            default:
                break;
        }

    }
    /*
     * 初始化控件和监听器
     * */
    private void initViews() {
        // The database helper and the prompt dialog are created first, because the list, the
        // handler cases and the network callbacks all use them.
        dbHelper = new SensorDatabase(FsuToConfigure.this);
        progressHelper = new PromptDialog(this);
        progressHelper.getConfig().setCancelable(true).setCornerRadius(3.0F).setDuration(2000L);
        emptyText = (TextView) findViewById(R.id.txt_nochat);
        backText = (TextView)findViewById(R.id.text_back);
        backText.setOnClickListener(this);
        commitButton = (Button) findViewById(R.id.commit_btn);
        fsuListView = (ListView) findViewById(R.id.fsuListview);
        commitButton.setOnClickListener(this);
        addButton = (ImageView) findViewById(R.id.add_message);
        addButton.setOnClickListener(this);
        templateCheckBox = (CheckBox) findViewById(R.id.cb_mb);
        // Each check opens a new name dialog that holds fsuId, fsuType and the handler. Handler
        // codes 6666 and 366 cover saving a named template and unchecking the box. fsuId is read
        // when the box is checked, after onCreate has set it.
        templateCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked){
                    templateDialog = new TemplateNameDialog(FsuToConfigure.this,fsuId,fsuType,handler);
                    templateDialog.show();
                }
            }
        });
    }

    /*
     * 实例化弹出菜单
     * */
    private void initPopupMenu() {
        // Entries are added in the order that menuItemListener's position switch relies on.
        popupMenu = new PopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setItemListener(menuItemListener);
        popupMenu.addItem(new TextIconItem(this, "新增设备", R.drawable.equipment));
        popupMenu.addItem(new TextIconItem(this, "加载模板", R.drawable.template));
        popupMenu.addItem(new TextIconItem(this, "获取FSU配置", R.drawable.config));
    }

    /*
     * 判断配置文件夹是否存在：不存在则直接加载设备列表，存在则弹出提示框
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fsutoconfigure_activity);
        // Views and the popup are set up before the extras are read. No listener set up here reads
        // fsuId until the user acts.
        initViews();
        initPopupMenu();
        Intent it = getIntent();
        fsuId = it.getStringExtra("fsuid");
        // getExtras() must be non-null for this line. A missing fsuType key yields 0.
        fsuType = it.getExtras().getInt("fsuType");
        fsuName = it.getStringExtra("fsuName");
        String folderName = StorageDirectories.storageRoot + "/FsuConfig/"+fsuId;
        File folder = new File(folderName);
        // Without a FsuConfig/<fsuId> folder, the list is built at once from the database. With
        // one, the dialog is shown in mode 1 and the list is not built here.
        if (!folder.exists()) {
            loadDeviceList();
        } else {
            configFolderDialog = new ConfigFolderDialog(FsuToConfigure.this,handler, 1);
            configFolderDialog.show();
        }
    }
    /**
     * Rebuilds deviceList from this FSU's sotable rows. Each call installs a new adapter and a new
     * click listener, so every handler refresh replaces the previous ones.
     */
    private void loadDeviceList() {

        deviceList = new ArrayList<AlarmItem>();
        // 查询数据库，获取设备列表信息
        Cursor cursor = dbHelper.query("select * from sotable  where RoomId =" + sqlLiteral(fsuId),
                null);
        while (cursor.moveToNext()) {
            String soName = cursor.getString(cursor.getColumnIndex("SoName"));
            String productor = cursor.getString(cursor.getColumnIndex("Productor"));
            String roomName = cursor.getString(cursor.getColumnIndex("RoomName"));
            String beginRunTime = cursor.getString(cursor.getColumnIndex("BeginRunTime"));
            String roomId = cursor.getString(cursor.getColumnIndex("RoomID"));
            int soType = cursor.getInt(cursor.getColumnIndex("SoType"));
            int sosubType = cursor.getInt(cursor.getColumnIndex("SoSubType"));
            int deviceCode = cursor.getInt(cursor.getColumnIndex("DeviceCode"));
            int portId = cursor.getInt(cursor.getColumnIndex("Res1"));
            String getNodeDesc = cursor.getString(cursor.getColumnIndex("NodeDesc"));
            AlarmItem dInfo = new AlarmItem();
            dInfo.setSoName(soName);
            dInfo.setProductor(productor);
            dInfo.setRoomName(roomName);
            dInfo.setBeginRunTime(beginRunTime);
            dInfo.setSoType(soType);
            dInfo.setRoomId(roomId);
            dInfo.setSoSubType(sosubType);
            dInfo.setDeviceCode(deviceCode);
            dInfo.setPortId(portId);
            dInfo.setNodeDesc(getNodeDesc);
            deviceList.add(dInfo);
        }
        cursor.close();
        // The empty text is shown only when the query returned no rows.
        if (deviceList.size()>0){
            emptyText.setVisibility(View.GONE);
        }else{
            emptyText.setVisibility(View.VISIBLE);
        }
        deviceAdapter = new ConfigAdapter(deviceList, this);
        fsuListView.setAdapter(deviceAdapter);
        fsuListView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // The tapped row is looked up by position in the same list the adapter shows.
                    // Numeric fields are passed to the dialog as text by concatenation; for
                    // example, soType 3 becomes "3".
                    AlarmItem dInfo = deviceList.get(position);
                    String soName1 = dInfo.getSoName();
                    String productor = dInfo.getProductor();
                    String soTypeName1 = dInfo.getSoTypeName();
                    String sosubTypeName = dInfo.getSoSubTypeName();
                    String nodeDesc = dInfo.getNodeDesc();
                    int soType1 = dInfo.getSoType();
                    int sosubType = dInfo.getSoSubType();
                    int deviceCode = dInfo.getDeviceCode();
                    String roomId = dInfo.getRoomId();
                    int portId = dInfo.getPortId();

                    detailDialog = new SensorItemDialog(FsuToConfigure.this, soName1, productor, soTypeName1,sosubTypeName, null,roomId,handler,
                            soType1 + "", sosubType + "", deviceCode + "",portId + "",nodeDesc);
                    detailDialog.show();

                } catch (Exception e) {
                    // Any exception while reading the row or opening the dialog is printed, and
                    // the tap has no further effect.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 删除config.db、config.db-wal、config.db-shm文件
     */
    public void deleteLocalConfig(){
        // 删除config.db文件
        String filesDir = StorageDirectories.storageRoot+"/FsuConfig/"+fsuId+ "/";
        // Removes config.db together with the -shm and -wal files that SQLite keeps beside a
        // database in write-ahead-log mode, so a new download is not paired with journal files
        // from the old database. Each file is deleted only if it exists. An exception skips the
        // remaining files, because all three steps share one try.
        try {
            File dbFile = new File(filesDir+"config.db");
            if(dbFile.exists()){
                Log.e("lwh","Del file:"+filesDir+"config.db");
                FileUtils.deleteFile(filesDir+"config.db");
            }
            File shmFile = new File(filesDir + "config.db-shm");
            if(shmFile.exists()){
                Log.e("lwh","Del file:"+filesDir+"config.db-shm");
                FileUtils.deleteFile(filesDir + "config.db-shm");
            }
            File walFile = new File(filesDir + "config.db-wal");
            if(walFile.exists()){
                Log.e("lwh","Del file:"+filesDir+"config.db-wal");
                FileUtils.deleteFile(filesDir + "config.db-wal");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the thread that handler code 9696 starts. The old files are deleted synchronously,
     * then downloadFile starts its own thread and returns at once.
     */
    private void downloadConfigDb() {
        try {
            deleteLocalConfig();
            // The download URL is the configured prefix with fsuId appended, and the file is saved
            // as config.db.
            downloadFile(ApiConfig.downloadFsuDbUrl+fsuId, "config.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 根据URL，异步下载配置文件
     * @param url
     *            终点URL
     * @param fileName
     *            文件名
     */
    public void downloadFile(final String url, final String fileName) {
        // The file is written only on HTTP 200; any other code writes nothing. The target is
        // FsuConfig/<fsuId>/<fileName> under the storage root, created through
        // FileUtils.createFile.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL getUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
                    // Connecting and reading each time out after 5000 ms. A timeout throws and is
                    // printed by the outer catch. Because downloadConfigDb deleted the old files
                    // first, no config.db is left in that case.
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestMethod("GET");
                    int resCode = conn.getResponseCode();
                    if (resCode == 200) {
                        InputStream is = conn.getInputStream();
                        FileOutputStream os = null;
                        try {
                            if (is != null) {
                                os = new FileOutputStream(FileUtils.createFile(StorageDirectories.storageRoot+"/FsuConfig/"+fsuId,fileName));
                                // Copies in 1024-byte chunks until read returns -1. Each write
                                // uses len, so the last partial chunk is written without the stale
                                // bytes left in the buffer.
                                byte[] buffer = new byte[1024];
                                int len = -1;
                                while ((len = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, len);
                                }
                            }
                            if (os != null) {
                                os.flush();
                            }
                        } finally {
                            // The nested finally blocks close the output stream first, then close
                            // the input and disconnect even if closing the output throws.
                            try {
                                if (os != null) {
                                    os.close();
                                }
                            } finally {
                                if (is != null) {
                                    is.close();
                                }
                                conn.disconnect();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * 读取SO类型资源文件
     *
     * @return String 要读取的资源内容
     */
    public String readSoTypeResource() {
        // Joins all lines of the raw sotype resource with no separator between them. On an
        // IOException it returns whatever was read so far, possibly an empty string. The callers
        // then fail to parse that as a JSONArray and land in their catch blocks.
        String result = "";
        // 存放JSON串
        InputStream is = null;
        try {
            is = getResources().openRawResource(R.raw.sotype);
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line = "";
            while((line = br.readLine())!=null){
               // Each pass copies the whole accumulated string, so the cost grows with the square
               // of the resource size. This matters because the callers read the resource once per
               // device.
               result = result + line ;
             }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
