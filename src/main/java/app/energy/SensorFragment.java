/*
 * Fetches live readings for one FSU device, shows them in a list, filters them by kind from a
 * popup menu and sends control commands for single items. onCreateView calls initViews, which
 * reads the "socode" and "fsuid" extras and creates the two lists, the dialog and the menu, then
 * calls loadSensorData. A code 1 reply fills both allSensors and sensors and binds a new
 * SensorDataAdapter, which reports item actions back through onItemAction. Choosing a menu item
 * sets filterType and rebuilds sensors from allSensors. onItemAction sends a Volley request whose
 * reply goes to responseCallback or errorCallback.
 */
package app.energy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.TextIconItem;
import com.zalritor.ui.utils.PopupMenu;

import app.adapter.SensorDataAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.HttpCallback;
import app.api.RequestManager;
import app.dialog.PromptDialog;
import app.model.RealtimeItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SensorFragment extends BaseFragment implements View.OnClickListener, SensorDataAdapter.OnSensorControlListener {
    private String         soCode;
    private TextView       emptyText;
    private String         fsuId;

    /**
     * Built once in setupMenu; the position of the chosen item decides filterType.
     */
    private PopupMenu menuPopup;
    private TextView       itemCountText;
    private CheckBox       orderCheckBox;
    private PromptDialog loadingDialog;

    private View           rootView;
    private ListView      listView;
    /**
     * Null until a code 1 reply; it wraps the sensors list, so notifyDataSetChanged shows filter
     * results.
     */
    private SensorDataAdapter adapter;
    private List<RealtimeItem> sensors;             //当前展示的集合
    private List<RealtimeItem> allSensors;          //全部数据集合
    /**
     * Starts at -1, which matches no attrib from the menu's point of view, and is set to 1–4 by
     * the menu; filterSensors keeps only items whose attrib equals it.
     */
    private int                filterType = -1;
    
    private void loadSensorData() {
        try {
            String url = ApiConfig.realDataUrl + fsuId + "&SoCode=" + soCode;
            ApiClient.sendRequest(url, null, new HttpCallback() {
                @Override
                public void onStart() {
                	Log.d("qs3", ApiConfig.realDataUrl + fsuId + "&SoCode=" + soCode);
                    // The loading prompt is replaced by a success or error prompt in each reply
                    // branch, except for an empty body or an unknown code.
                    loadingDialog.showLoadingMessage("正在加载...");
                    super.onStart();
                }             
                @Override
                public void onFailure(Throwable error) {
                    try {
                        loadingDialog.showError("加载失败");
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }
                }
                @Override
                public void onSuccess(String strResult) {
                    if (null != strResult && strResult.length() != 0) {
                        System.out.println("数据请求成功" + strResult);
                        try {
                            JSONObject jsonobj = new JSONObject(strResult);
                            // Codes 1 to 4 each have a branch; any other code leaves the loading
                            // prompt and empty hint as they are.
                            int status = jsonobj.getInt("code");
                            if (status == 1) {
                                // Hidden as soon as the code is 1, even if the data lists turn out
                                // empty.
                                emptyText.setVisibility(View.GONE);
                                loadingDialog.showSuccess("加载成功");
                                // "Info" holds an array of device objects as text, each with its
                                // own "dataList" array, also as text; both are parsed again from
                                // strings.
                                String info = jsonobj.getString("Info");
                                JSONArray jsonSoList = new JSONArray(info);
                                for (int j = 0; j < jsonSoList.length(); j++) {
                                    JSONObject soObject = (JSONObject) jsonSoList.get(j);
                                    String dataListStr = soObject.getString("dataList");
                                    JSONArray datalist = new JSONArray(dataListStr);
                                    // Set once per device as the items already collected plus this
                                    // device's items, so after the loop it shows the total; with
                                    // lists of 3 and 2 it reads 3, then 5.
                                    itemCountText.setText("共有" + (sensors.size() + datalist.length()) + "条实时数据");
                                    for (int i = 0; i < datalist.length(); i++) {
                                        JSONObject itemJson = (JSONObject) datalist.get(i);
                                        RealtimeItem sensorItem = new RealtimeItem();
                                        String sensorName = itemJson.getString("sensorName");
                                        String valueTime = itemJson.getString("valueTime");
                                        String value = itemJson.getString("measuredVal");
                                        String unit = itemJson.getString("unit");
                                        String dataDesc = itemJson.getString("dataDesc");
                                        // attrib is the number the menu filter compares with
                                        // filterType.
                                        int attrib = itemJson.getInt("attrib");
                                        // These locals shadow the fields of the same name; each
                                        // item keeps the ids from its own JSON entry, not the ones
                                        // from the intent.
                                        String soCode = itemJson.getString("soCode");
                                        String fsuId = itemJson.getString("fsuId");
                                        String standardID = itemJson.getString("standardID");
                                        String modeNo = itemJson.getString("modeNo");
                                        sensorItem.setSensorName(sensorName);
										sensorItem.setMeasuredVal(value);
                                        sensorItem.setDataDesc(dataDesc);
                                        sensorItem.setValueTime(valueTime);
                                        sensorItem.setUnit(unit);
                                        sensorItem.setAttrib(attrib);
                                        sensorItem.setFsuId(fsuId);
                                        sensorItem.setSoCode(soCode);
                                        sensorItem.setStandardId(standardID);
                                        sensorItem.setModeNo(modeNo);
                                        // The same object goes into both lists, so the shown list
                                        // and the full list share items.
                                        sensors.add(sensorItem);
                                        allSensors.add(sensorItem);
                                    }
                                }
                                // The adapter exists only after a code 1 response. Until then,
                                // filterSensors fails on it and shows an error.
                                adapter = new SensorDataAdapter(getActivity(), sensors);
                                listView.setAdapter(adapter);
                                adapter.setItemListener(SensorFragment.this);
                            } else if (status == 0) {
                                loadingDialog.showError("操作出错");
                                emptyText.setVisibility(View.VISIBLE);
                            } else if (status == 2) {
                                loadingDialog.showError("FSU不在线");
                                emptyText.setVisibility(View.VISIBLE);
                            } else if (status == 3) {
                                loadingDialog.showError("获取数据失败");
                                emptyText.setVisibility(View.VISIBLE);
                            } else if (status == 4) {
                                loadingDialog.showError("获取数据失败");
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingDialog.showError("加载失败");
                        }
                    }
                }
            });
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

	private void setupMenu() {
        menuPopup = new PopupMenu(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setItemListener(menuListener);
        // Item positions follow the order of these addItem calls; menuListener relies on that
        // order.
        menuPopup.addItem(new TextIconItem(getActivity(), "遥控", R.drawable.labelb));
        menuPopup.addItem(new TextIconItem(getActivity(), "遥调", R.drawable.labelb));
        menuPopup.addItem(new TextIconItem(getActivity(), "遥测", R.drawable.labelb));
        menuPopup.addItem(new TextIconItem(getActivity(), "遥信", R.drawable.labelb));
    }
    /**
     * Positions 0 to 3 set filterType to 1 to 4, then call filterSensors(true) so the shown list
     * is rebuilt from scratch; any other position does nothing.
     */
    private PopupMenu.OnItemSelectedListener menuListener = new PopupMenu.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TextIconItem item, final int position) {
            switch (position) {
                case 0:
                    filterType = 1;
                    filterSensors(true);
                    break;
                case 1:
                    filterType = 2;
                    filterSensors(true);
                    break;
                case 2:
                    filterType = 3;
                    filterSensors(true);
                    break;
                case 3:
                    filterType = 4;
                    filterSensors(true);
                    break;
                default:
                    break;
            }
        }
    };   
    private void initViews() {
        Intent intent = getActivity().getIntent();
        soCode = intent.getStringExtra("socode");
        fsuId = intent.getStringExtra("fsuid");
        loadingDialog = new PromptDialog(getActivity());
        // The status dialog can be cancelled, has a corner radius of 3 and stays for 2000 ms.
        loadingDialog.getConfig().setCancelable(true).setCornerRadius(3f).setDuration(2000L);
        setupMenu();
        // Both lists start empty and are filled by the same reply; allSensors is never filtered,
        // so it is the source for every later filter.
        sensors = new ArrayList<RealtimeItem>();
        allSensors = new ArrayList<RealtimeItem>();
        listView = (ListView) rootView.findViewById(R.id.sensorlistview);
        emptyText = (TextView) rootView.findViewById(R.id.txt_nochat);
        orderCheckBox = (CheckBox) rootView.findViewById(R.id.cb_ordertype);
        orderCheckBox.setOnClickListener(this);
        itemCountText = (TextView) rootView.findViewById(R.id.realdata_items);
    }
    
    /**
     * With clear true, the shown list is rebuilt from allSensors. With clear false, matches are
     * appended to what is already shown. Any exception ends the method and shows an error.
     */
    public void filterSensors(boolean clear) {
        try {
            if (clear){
                sensors.clear();
            }
            String str = "正在加载...";
            loadingDialog.showLoadingMessage(str);
            // A linear scan over all items; with filterType 3 and attribs 3, 4, 3, the shown list
            // gets the first and third items.
            for (int i = 0; i < allSensors.size(); i++) {
                RealtimeItem sensor = allSensors.get(i);
                if (sensor.getAttrib() == filterType){
                    sensors.add(sensor);
                }
            }
            // The count label changes only for filterType 1 to 4; at -1 it keeps its last text.
            if (filterType == 1) {
                itemCountText.setText("共有" + sensors.size() + "条遥控实时数据");
            } else if (filterType == 2) {
                itemCountText.setText("共有" + sensors.size() + "条遥调实时数据");
            } else if (filterType == 3) {
                itemCountText.setText("共有" + sensors.size() + "条遥测实时数据");
            } else if (filterType == 4) {
                itemCountText.setText("共有" + sensors.size() + "条遥信实时数据");
            }
            // Works because the adapter holds the same sensors instance that was just refilled.
            adapter.notifyDataSetChanged();
            loadingDialog.showSuccess("加载成功");
        } catch (Exception e) {
            loadingDialog.showError("加载失败");
        }
    }
    /**
     * Error path for control requests: any Volley error shows a message dialog in the
     * GradientCancel style.
     */
    Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        	DialogUtils2.showMessage(getActivity(), "服务数据请求异常", DialogUtils2.DialogStyle.GradientCancel);
        }
    };
    /**
     * Handles the control reply: it first dismisses the loading dialog that onItemAction opened,
     * then treats a code whose string form is "1" as success and anything else as failure.
     */
    Response.Listener<JSONObject> responseCallback = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            Log.d("qs", "response -------------> " + jsonObject.toString());
            DialogUtils2.dismiss(getActivity());
            try {
                // Reading code as a string makes a numeric 1 and the text "1" both count as
                // success.
                int result = jsonObject.getString("code").equals("1") ? 1 : 0;
                if (result == 1) {
                    DialogUtils2.showSuccess(getActivity(), "控制成功！");
                } else {
                    DialogUtils2.showMessage(getActivity(), "抱歉，控制失败！", DialogUtils2.DialogStyle.GradientCancel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void onItemAction(RealtimeItem sensor, int value) {
        String fsuid = sensor.getFsuId();
        String socode = sensor.getSoCode();
        // The point id is the prefix and suffix joined as text and parsed; a prefix "1" with
        // suffix "02" gives 102. A non-numeric result throws before any dialog or request.
        int spId = Integer.parseInt(sensor.getSpIdPrefix() + sensor.getSpIdSuffix());
        DialogUtils2.showLoading(getActivity(), "正在远程控制...");
        // The command URL carries the item's FSU id and device code, the member id from
        // preferences, the requested switch value and the point id; the same string is logged
        // below.
        JsonObjectRequest request = new JsonObjectRequest(ApiConfig.sendOpenDoorUrl + fsuid + "&soCode=" + socode + "&memberPassId="
        		+ PrefsUtils.getString(getActivity(), "memberid") + "&switchVal=" + value + "&spId=" + spId, 
        		                                                                    responseCallback, errorCallback, null);
        RequestManager.getInstance().addToQueue(request, this);
        Log.d("qs", ApiConfig.sendOpenDoorUrl + fsuid + "&soCode=" + socode + "&memberPassId="
        		+ PrefsUtils.getString(getActivity(), "memberid") + "&switchVal=" + value + "&spId=" + spId);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cb_ordertype:
            // Anchors the filter menu to the checkbox that was clicked.
            menuPopup.showAt(view.findViewById(R.id.cb_ordertype));
            break;
        case R.id.text_back:
        // Both back ids close the host activity.
        case R.id.ala_back:
        	getActivity().finish();
            break;
        default:
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sensor, null);
        initViews();
        loadSensorData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the prompt dialog's view along with the fragment's view.
        loadingDialog.removeViewNow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
