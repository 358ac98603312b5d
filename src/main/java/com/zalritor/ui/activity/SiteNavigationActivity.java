/*
 * Lets the user pick a city and then a district from server lists and shows the chosen locations
 * in a list. Tapping the city row loads cityListUrl into a picker (mode 1). A city choice returns
 * as message 111111, which sends a second request for that city's areas and lists every area.
 * Tapping the district row loads areaByCodeUrl plus the last cityCode into a picker (mode 2). A
 * district choice returns as 222222 and lists only that one area. cityCode, selectDialog and
 * stationList are shared between the click handler and messageHandler. A tap on a listed location
 * calls prepare on it and shows a toast when latitude or longitude is zero.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.ListPickerDialog;
import com.zalritor.ui.utils.DialogUtils2;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.SiteAdapter;

import app.model.DeviceInfo2;
import app.model.OptionItem;

public class SiteNavigationActivity extends Activity implements View.OnClickListener {
    private RelativeLayout backButton;
    /** 各个下拉控件的视图 */
    private View cityRootView,districtRootView;
    /** 城市/区县下拉项集合 */
    private List<OptionItem> cityNodes,districtNodes;
    /** 输出控件 */
    private TextView cityTextView,areaTextView;
    /** 城市名/区县名 */
    private String cityName,areaName;
    /** 城市码/区县码 */
    private int cityCode,districtCode;
    /** 站点设备列表 */
    private List<DeviceInfo2> stationList;
    /** 查询条件选择器 */
    private ListPickerDialog selectDialog;
    private ListView stationListView;
    /** 站点导航适配器 */
    private SiteAdapter stationAdapter;
    /** 错误回调监听器 */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DialogUtils2.showMessage(SiteNavigationActivity.this,"服务器/网络请求异常,请稍后再试!", DialogUtils2.DialogStyle.GradientCancel);
        }
    };
    /**
     * Looks up the list and the two selector rows, and routes clicks on the city row, the district
     * row and the back button to onClick; the list starts empty and gets an adapter only after a
     * choice.
     */
    private void initViews() {
        stationListView=(ListView)findViewById(R.id.sitenationgation) ;
        cityTextView = (TextView)findViewById(R.id.spinner_province_name_rootViewc);
        cityRootView = findViewById(R.id.spinner_province_rootViewc);
        cityRootView.setClickable(true);
        cityRootView.setOnClickListener(this);
        areaTextView = (TextView)findViewById(R.id.spinner_province_name_rootViewa);
        districtRootView = findViewById(R.id.spinner_province_rootViewa);
        districtRootView.setClickable(true);
        districtRootView.setOnClickListener(this);
        stationListView = (ListView)findViewById(R.id.sitenationgation);
        stationList = new ArrayList<DeviceInfo2>();
        //返回按钮添加点击事件
        backButton = (RelativeLayout)findViewById(R.id.mydevicedeta_back);
        backButton.setOnClickListener(this);


    }

    /**
     * Created on the main thread, so picker messages are handled there and may touch views;
     * msg.what picks the case.
     */
    private Handler messageHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                // City chosen: the name and code from the bundle update the label, and the areas
                // of that city are requested and each listed with its coordinates.
                case 111111:

                    selectDialog.dismiss();
                    Bundle bundle  =  msg.getData();
                    cityName = bundle.getString("city");
                    cityCode = bundle.getInt("cityCode");
                    cityTextView.setText(cityName);

                     try {
                         // A fresh list is filled by the response; the list view keeps its old
                         // adapter until a parsed response sets a new one.
                         stationList = new ArrayList<DeviceInfo2>();
                         ApiClient.sendRequest(ApiConfig.areaByCodeUrl+cityCode, null, new HttpCallback() {
                             @Override
                             public void onStart() {
                                 super.onStart();
                             }
                             @Override
                             public void onSuccess(String strResult){
                                 // An empty or null body leaves the list view as it was.
                                 if (strResult == null || strResult.length() == 0) {
                                     return;
                                 }
                                 System.out.println("数据请求成功"+ strResult);
                                 try{
                                     JSONObject json = new JSONObject(strResult);
                                     String info = json.getString("info");
                                     // Expects an object whose "info" holds an array with
                                     // areaName, areaId, latitude and longitude in each element. A
                                     // missing key throws, an error message is shown, and the new
                                     // adapter is not set.
                                     JSONArray infoArray = new JSONArray(info);
                                     for (int i = 0; i < infoArray.length(); i++){
                                         JSONObject jsonObject = (JSONObject)infoArray.get(i);
                                         String areaTitle = jsonObject.getString("areaName");
                                         int areacode = jsonObject.getInt("areaId");
                                         double latitude = jsonObject.getDouble("latitude");
                                         double longitude = jsonObject.getDouble("longitude");

                                         DeviceInfo2 item = new DeviceInfo2();
                                         item.setLatitude(latitude);
                                         item.setLongitude(longitude);
                                         item.setName(areaTitle);
                                         stationList.add(item);
                                     }
                                     // A new adapter is built over the new list for every
                                     // successful response.
                                     stationAdapter = new SiteAdapter(SiteNavigationActivity.this, stationList);
                                     stationListView.setAdapter(stationAdapter);
                                     stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                         @Override
                                         public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                         DeviceInfo2 item = stationList.get(i);
                                         double tudle = item.getLatitude();
                                         double lodate = item.getLongitude();
                                         item.prepare();
                                         Log.d("qs",  tudle+"--"+lodate);
                                         // A zero coordinate counts as missing: latitude 31.2 with
                                         // longitude 0 gives the toast. prepare has already been
                                         // called on the item either way.
                                         if(tudle==0||lodate==0){
                                             Toast.makeText(SiteNavigationActivity.this, "位置信息错误，无法导航！", Toast.LENGTH_SHORT).show();
                                         }

                             }
                         });
                        }catch (Exception e){
                            Log.e("qs", "数据解析失败", e);
                            DialogUtils2.showMessage(SiteNavigationActivity.this,"服务器/网络请求异常,请稍后再试!", DialogUtils2.DialogStyle.GradientCancel);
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

                    break;
                // District chosen: the list is replaced by a single item built from the bundle;
                // Bundle returns 0 for a missing cityCode or coordinate, so such an item gets the
                // toast when tapped.
                case 222222:
                    stationList = new ArrayList<DeviceInfo2>();
                    selectDialog.dismiss();
                    Bundle bundlen  =  msg.getData();
                    areaName = bundlen.getString("area");
                    districtCode = bundlen.getInt("districtCode");
                    areaTextView.setText(areaName);
                    double latitude = bundlen.getDouble("latitude");
                    double logitude = bundlen.getDouble("longitude");
                    DeviceInfo2 item = new DeviceInfo2();
                    item.setLatitude(latitude);
                    item.setLongitude(logitude);
                    item.setName(areaName);
                    stationList.add(item);
                    stationAdapter = new SiteAdapter(SiteNavigationActivity.this, stationList);
                    stationListView.setAdapter(stationAdapter);
                    stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            DeviceInfo2 item = stationList.get(i);
                            double tudle = item.getLatitude();
                            double lodate = item.getLongitude();
                            item.prepare();
                            Log.d("qs",  tudle+"--"+lodate);
                            if(tudle==0||lodate==0){
                                Toast.makeText(SiteNavigationActivity.this, "位置信息错误，无法导航！", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Handles the city row, the district row and the back button; other ids fall to default and do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.spinner_province_rootViewc:

                //点击城市请求城市列表接口

                 cityNodes = new ArrayList<OptionItem>();
                 districtCode = 0;
                 areaTextView.setText("请选择所在区县/站点");

                try {
                    // Each element of "info" must carry lscname, lsccode, latitude and longitude;
                    // any missing or mistyped key throws, the error dialog appears and no picker
                    // opens.
                    String paramItem1 = ApiConfig.cityListUrl;//请求的城市列表url
                    ApiClient.sendRequest(paramItem1, null, new HttpCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }
                        @Override
                        public void onSuccess(String strResult){
                            if (strResult == null || strResult.length() == 0) {
                                return;
                            }
                            System.out.println("数据请求成功"+ strResult);
                            try{
                                JSONObject json = new JSONObject(strResult);
                                String info = json.getString("info");
                                JSONArray infoArray = new JSONArray(info);
                                for (int i = 0; i < infoArray.length(); i++){
                                    JSONObject jsonObject = (JSONObject)infoArray.get(i);
                                    String name = jsonObject.getString("lscname");
                                    int code = jsonObject.getInt("lsccode");
                                    double latitude = jsonObject.getDouble("latitude");
                                    double longitude = jsonObject.getDouble("longitude");
                                    OptionItem item = new OptionItem();
                                    item.setName(name);
                                    item.setCode(code);
                                    item.setLatitude(latitude);
                                    item.setLongitude(longitude);
                                    cityNodes.add(item);
                                }
                                // Mode 1 with the shared handler, so a city choice comes back as a
                                // message to messageHandler.
                                selectDialog = new ListPickerDialog(SiteNavigationActivity.this,
                                        cityNodes, "市列表", 1, messageHandler);
                                selectDialog.show();
                            }catch (Exception e){
                                Log.e("qs", "数据解析失败", e);
                                DialogUtils2.showMessage(SiteNavigationActivity.this,"服务器/网络请求异常,请稍后再试!", DialogUtils2.DialogStyle.GradientCancel);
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
                break;
            case R.id.spinner_province_rootViewa:
                //点击区县请求区县列表接口
                 districtNodes = new ArrayList<OptionItem>();
                try {
                    // Uses the last chosen cityCode. Before any city is picked it is 0, so the
                    // request goes to areaByCodeUrl followed by "0".
                    String paramItem = ApiConfig.areaByCodeUrl+cityCode;//请求的区县列表url
                    ApiClient.sendRequest(paramItem, null, new HttpCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }
                        @Override
                        public void onSuccess(String strResult){
                            if (strResult == null || strResult.length() == 0) {
                                return;
                            }
                            System.out.println("数据请求成功"+ strResult);
                            try{

                                JSONObject json = new JSONObject(strResult);
                                String info = json.getString("info");
                                JSONArray infoArray = new JSONArray(info);
                                for (int i = 0; i < infoArray.length(); i++){
                                    JSONObject jsonObject = (JSONObject)infoArray.get(i);
                                    String areaTitle = jsonObject.getString("areaName");
                                    int areacode = jsonObject.getInt("areaId");
                                    double latitude = jsonObject.getDouble("latitude");
                                    double longitude = jsonObject.getDouble("longitude");
                                    OptionItem item = new OptionItem();
                                    item.setName(areaTitle);
                                    item.setCode(areacode);
                                    item.setLatitude(latitude);
                                    item.setLongitude(longitude);
                                    districtNodes.add(item);
                                }
                                // Mode 2 with the shared handler; a choice comes back to
                                // messageHandler with the area's name, code and coordinates.
                                selectDialog = new ListPickerDialog(SiteNavigationActivity.this,
                                        districtNodes, "区县列表", 2, messageHandler);
                                selectDialog.show();
                                Log.d("qs", ""+String.valueOf(districtNodes));
                            }catch (Exception e){
                                Log.e("qs", "数据解析失败", e);
                                DialogUtils2.showMessage(SiteNavigationActivity.this,"服务器/网络请求异常,请稍后再试!", DialogUtils2.DialogStyle.GradientCancel);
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
                break;
            case R.id.mydevicedeta_back:
                //点击返回
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * The layout must be set before initViews, since every view it wires is found with
     * findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sitenavigationactivity);
        initViews();
    }
}
