/*
 * Shows the sensor rows stored in the local database for the fsuId and soName passed in the
 * Intent, and lets the user edit that set. A long press turns on selection mode and slides in a
 * bottom bar with back, select-all and delete actions. While that mode is on, selectedSensors is
 * kept in step with each row's checked flag. The shared messageHandler receives messages carrying
 * a row position, and then the node picked in a ListPickerDialog. For a picked node it writes the
 * node id and name into that row's DataDesc JSON in the database, then rebuilds the list.
 * loadSensors depends on dbHelper, sensorAdapter and listView, which onCreate creates before its
 * first call.
 */
package com.zalritor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.ListPickerDialog;

import app.activity.BaseActivity;
import app.adapter.SensorItemAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;
import app.lock.SensorDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.LockInfo2;
import app.model.OptionItem;

public class SensoritemsActivity extends BaseActivity implements View.OnClickListener, SensorItemAdapter.OnItemCheckListener {

    /**
     * Delay in milliseconds before the list is reloaded after a node update; with 1000, the list
     * rereads the database one second after updateSensor returns.
     */
    private static final int PROGRESS_DISPLAY_TIME = 1000;

    /** 查询条件选择器 */
    private ListPickerDialog selectDialog;

    private PromptDialog progressHelper;
    private ListView listView;
    /**
     * Rebuilt on every loadSensors call; the positions carried by handler messages and by item
     * clicks index into whichever list is current.
     */
    private List<LockInfo2> sensorList;
    /** 数据结点集合 */
    private List<OptionItem> nodeList;
    private SensorItemAdapter sensorAdapter;
    private Handler handler;
    /**
     * Read from the Intent and handed to the adapter on every load.
     */
    private String sotype;
    /**
     * fsuId and soName together pick the rows (StandardID and DataModify columns) for the query,
     * the node update and the delete.
     */
    private String fsuId;
    private String soName;
    private String strSoType;
    private String smTypeCode;
    private TextView commitButton;
    private SensorDatabase dbHelper;
    /**
     * True from a long press until the back button; it gates the tap-to-toggle behaviour and
     * blocks a second long press.
     */
    private boolean selectMode;
    /** 选择已选的项目 */
    private List<LockInfo2> selectedSensors;
    /** 编辑视图容器 */
    private RelativeLayout rootLayout;
    /** 编辑视图 */
    private LinearLayout operateView;

    /** 列表长按进入编辑模式的监听器 */
    public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning false leaves the event unconsumed, so a long press while already selecting
            // does nothing here.
            if (selectMode) {
                return false;
            }
            // Every row is switched into selection mode before the redraw, so the adapter renders
            // all rows in that mode at once.
            selectMode = true;
            for (LockInfo2 lock : sensorList) {
                lock.setSelectMode(true);
            }
            sensorAdapter.notifyDataSetChanged();
            // showOperateBar also checks every row, so selection mode starts with everything
            // selected.
            showOperateBar();
            //屏蔽长按监听器
            listView.setLongClickable(false);
            return true;
        }
    };

    /** 移除编辑视图 */
    private void removeOperateView() {
        // operateView stays null until the bar is first shown; the exit animation is attached and
        // the view is removed in the same step.
        if (operateView != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.operate_out);
            operateView.setAnimation(animation);
            rootLayout.removeView(operateView);
        }
    }

    /**
     * 请求数据节点
     */
    private void loadNodes(String fsuId, String desc, String unit) {
        // The URL is nodeListUrl with fsuId appended; each element of the "info" array becomes an
        // OptionItem that also carries the row's fsuId, unit and desc, and the list opens in a
        // picker that reports back through messageHandler.
        try {
            String paramItem = ApiConfig.nodeListUrl + fsuId;//请求的数据节点url
            ApiClient.sendRequest(paramItem, null, new HttpCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                }
                @Override
                public void onSuccess(String strResult){
                    // An empty or null body ends the callback, so no picker appears.
                    if (strResult == null || strResult.length() == 0) {
                        return;
                    }
                    System.out.println("数据请求成功"+ strResult);
                    try{
                        // A fresh list per response means the picker only ever shows the nodes of
                        // the latest request.
                        nodeList = new ArrayList<OptionItem>();
                        JSONObject json = new JSONObject(strResult);
                        // getString yields the text of the "info" value, which is then parsed
                        // again as a JSON array; each element needs nodeName and nodeId or the
                        // loop throws before the picker is shown.
                        String info = json.getString("info");
                        JSONArray infoArray = new JSONArray(info);
                        for (int i = 0; i < infoArray.length(); i++){
                            JSONObject jsonObject = (JSONObject)infoArray.get(i);
                            String name = jsonObject.getString("nodeName");
                            String id = jsonObject.getString("nodeId");
                            OptionItem item = new OptionItem();
                            item.setName(name);
                            item.setId(id);
                            item.setFsuId(fsuId);
                            item.setUnit(unit);
                            item.setDataDesc(desc);
                            nodeList.add(item);
                        }
                        // The picker is built with mode 4 and the shared handler, so its choice
                        // arrives as a message to messageHandler.
                        selectDialog = new ListPickerDialog(SensoritemsActivity.this,
                                nodeList, "AIO获取", 4, messageHandler);
                        selectDialog.show();
                    }catch (Exception e){

                    }
                }
                @Override
                public void onFailure(Throwable t) {
                    //请求异常后的回调方法

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler messageHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // The position is looked up in the current sensorList, so it must refer to the
                // list built by the latest loadSensors; the row's fsuId, dataDesc and unit are
                // forwarded to the node request.
                case 6789:
                    Bundle bundle  =  msg.getData();
                    int position = bundle.getInt("position");
                    LockInfo2 item = sensorList.get(position);
                    String fsu = item.getFsuId();
                    String desc  = item.getDataDesc();
                    String unit = item.getUnit();
                    loadNodes(fsu,desc,unit);
                    break;

                // Handles a picked node: the dialog is closed, the picked id and name are merged
                // into the row's JSON, and the row is updated in the database, keyed by fsuId,
                // soName, mysensorname and myattrib.
                case 444444:
                    selectDialog.dismiss();//选择器弹出的dialog消失
                    Bundle indexBundle01  =  msg.getData();
                    String floor01 = indexBundle01.getString("floor");
                    String id01 = indexBundle01.getString("id");
                    String myname01 = indexBundle01.getString("mysensorname");
                    String myattrib01 = indexBundle01.getString("myattrib");
                    String myjson01 = indexBundle01.getString("myjson");

                    JSONObject json = null;
                    try {
                        // put replaces existing keys, so {"sensorName":"A","nodeId":"3"} with id
                        // "7" and floor "Temp" becomes
                        // {"sensorName":"A","nodeId":"7","nodeName":"Temp"}; if myjson is not
                        // valid JSON, nothing is written and no reload is scheduled.
                        json = new JSONObject(myjson01);
                        json.put("nodeId",id01);
                        json.put("nodeName", floor01);

                        String dataDesc = json.toString();
                        //更新模板配置dataDesc列中的数据结点id和数据结点名
                        dbHelper.updateSensor(fsuId,soName,myname01,myattrib01,dataDesc);
                        // The reload runs on the main thread after PROGRESS_DISPLAY_TIME, so the
                        // row shows the new node name once the list is rebuilt from the database.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadSensors();
                            }
                        }, PROGRESS_DISPLAY_TIME);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds a LockInfo2 for each matching sensortable row, taking name, DataDesc and unit from
     * columns and nodeName from the DataDesc JSON. It then resets the selection and rebinds
     * adapter and listeners, so it can be called again to refresh the list.
     */
    private void loadSensors() {
        sensorList = new ArrayList<LockInfo2>();
        Cursor cursor = dbHelper.query("select * from sensortable  where StandardID = ? and  DataModify = ?", new String[]{fsuId, soName});
        while (cursor.moveToNext()) {
            String SensorName = cursor.getString(cursor.getColumnIndex("SensorName"));
            String DataDesc = cursor.getString(cursor.getColumnIndex("DataDesc"));
            String unit = cursor.getString(cursor.getColumnIndex("Unit"));
            LockInfo2 li = new LockInfo2();
            li.setSensorName(SensorName);
            // Expects a non-null DataDesc column for every row.
            li.setDataDesc(DataDesc.toString());
            li.setSoName(soName);
            li.setFsuId(fsuId);
            li.setUnit(unit);
            // When DataDesc is not JSON or lacks nodeName, the row is still added, just without a
            // node name.
            try {
                JSONObject json = new JSONObject(DataDesc);
                String nodeName = json.getString("nodeName");
                li.setNodeName(nodeName);
            }catch (Exception e){}

            sensorList.add(li);
        }
        cursor.close();

        // The rows are new objects after each load, so the selection starts empty to match them.
        selectedSensors = new ArrayList<LockInfo2>();
        // setup is called on the same adapter instance each time, handing it the new list, the
        // handler and sotype.
        sensorAdapter.setup(this, sensorList, messageHandler,sotype);
        listView.setAdapter(sensorAdapter);
        sensorAdapter.setListener(this);
        listView.setOnItemLongClickListener(longClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only toggle a row while selecting; onCheckChanged then adds it to or drops
                // it from selectedSensors before the redraw.
                if (selectMode) {
                    LockInfo2 lockInfo = sensorList.get(position);
                    if (lockInfo.isChecked()) {
                        lockInfo.setChecked(false);
                    } else {
                        lockInfo.setChecked(true);
                    }
                    onCheckChanged(lockInfo);
                    sensorAdapter.notifyDataSetChanged();
                }
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the database helper, adapter and list view must exist, and the Intent
        // extras must be read, before loadSensors runs.
        setContentView(R.layout.sensoritems_activity);

        dbHelper = new SensorDatabase(this);
        progressHelper = new PromptDialog(this);
        progressHelper.getConfig()
                .setCancelable(true)
                .setCornerRadius(3)
                .setDuration(2000);
        listView = (ListView)findViewById(R.id.lvs);
        listView.setItemsCanFocus(false);
        // Multiple-choice mode on the list, with items not taking focus so row clicks reach the
        // list.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        sensorAdapter = new SensorItemAdapter();
        handler = new Handler();
        Intent app_data = getIntent();
        sotype = app_data.getStringExtra("sotype");
        strSoType = app_data.getStringExtra("strSoType");
        smTypeCode = app_data.getStringExtra("smTypeCode");

        fsuId =  app_data.getStringExtra("fsuId");
        soName  =  app_data.getStringExtra("soName");
        loadSensors();
        commitButton = (TextView)findViewById(R.id.select_commit);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The commit button only closes the screen; node updates and deletes were already
                // written to the database when they happened.
                finish();
            }
        });
    }

    /** 显示编辑视图 */
    private void showOperateBar() {
        // Inflates a new bar and pins it to the bottom of the message_id layout with a slide-in
        // animation. It then wires back, select-all and delete, and finally checks every row.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (RelativeLayout) findViewById(R.id.message_id);
        operateView = (LinearLayout) inflater.inflate(R.layout.opreate_view, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.operate_in);
        operateView.setAnimation(animation);
        rootLayout.addView(operateView, layoutParams);
        final TextView backView = (TextView)operateView.findViewById(R.id.operate_back);
        final TextView deleteView = (TextView)operateView.findViewById(R.id.operate_delete);
        final TextView selectAllButton = (TextView)operateView.findViewById(R.id.operate_select);
        // The label starts as 全不选 because every row is checked at the end of this method.
        selectAllButton.setText("全不选");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消编辑
                if (selectMode) {
                    // Leaving selection mode unchecks every row, empties the selection, lets the
                    // list take long presses again and removes the bar.
                    selectedSensors.clear();
                    for (LockInfo2 li : sensorList) {
                        li.setChecked(false);
                        li.setSelectMode(false);
                    }
                    sensorAdapter.notifyDataSetChanged();
                    selectMode = false;
                    //取消长按监听器屏蔽
                    listView.setLongClickable(true);
                    removeOperateView();
                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //选择全部点击
                if ("全选".equals(selectAllButton.getText().toString())){
                    for (LockInfo2 li : sensorList) {
                        if (!li.isChecked()) {
                            //添加到选中项
                            li.setChecked(true);
                            // contains keeps the same row from being added twice.
                            if (!selectedSensors.contains(li)) {
                                selectedSensors.add(li);
                            }
                        }
                    }
                    sensorAdapter.notifyDataSetChanged();
                    selectAllButton.setText("全不选");
                }else if("全不选".equals(selectAllButton.getText().toString())){
                    for (LockInfo2 li : sensorList) {
                        li.setChecked(false);
                        //从选中项移除
                        if (selectedSensors.contains(li)) {
                            selectedSensors.remove(li);
                        }
                    }
                    sensorAdapter.notifyDataSetChanged();
                    selectAllButton.setText("全选");
                }

            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For each selected row, sensorName is read from its DataDesc JSON and that sensor
                // is deleted from the database under fsuId and soName; a row whose JSON fails to
                // parse is only logged, and it still leaves the list in the removeAll below.
                if (selectedSensors != null && selectedSensors.size() > 0) {
                    for (int i = 0; i < selectedSensors.size(); i++) {
                        String json = selectedSensors.get(i).getDataDesc();
                        //组织监控点名
                        try {
                            JSONObject jo = new JSONObject(json);
                            String sensorName = jo.getString("sensorName");
                            //处理标准化表中的监控点
                            dbHelper.deleteSensorByName(fsuId, soName, sensorName);
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                    // removeAll matches rows by LockInfo2.equals; the selection is then emptied,
                    // so a second delete with nothing chosen shows the toast.
                    sensorList.removeAll(selectedSensors);
                    sensorAdapter.notifyDataSetChanged();
                    selectedSensors.clear();
                }else {
                    Toast.makeText(SensoritemsActivity.this, "请选择条目", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //进入编辑模式后默认全选
        for (LockInfo2 li : sensorList) {
            // Only unchecked rows are touched, and contains avoids adding a row that is already in
            // the selection.
            if (!li.isChecked()) {
                //添加到选中项
                li.setChecked(true);
                if (!selectedSensors.contains(li)) {
                    selectedSensors.add(li);
                }
            }
        }
        sensorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckChanged(LockInfo2 lockInfo) {
        // Keeps selectedSensors in step with the row's flag; each branch is guarded, so repeated
        // calls with the same state change nothing.
        if (lockInfo.isChecked() && !selectedSensors.contains(lockInfo)) {
            selectedSensors.add(lockInfo);
        } else if (!lockInfo.isChecked() && selectedSensors.contains(lockInfo)) {
            selectedSensors.remove(lockInfo);
        }
    }

    @Override
    public void onClick(View view) {
        // Only task_ac_back is handled, closing the screen; any other id is ignored.
        switch (view.getId()) {
            case R.id.task_ac_back:finish();break;
        }
    }
}
