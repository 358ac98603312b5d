/*
 * Shows a searchable list of FSU sites near the device. initViews starts location updates, and
 * their listener keeps overwriting the latitude and longitude fields. onCreate waits two seconds,
 * then passes whatever coordinates are stored to loadFsuList, which fetches the list, fills
 * fsuList and installs the adapter and click handler. Typing in the search box rebuilds the
 * adapter from fsuList through filterList, and the click handler looks items up in whichever
 * adapter is current. When the activity is destroyed, the location listener is unregistered and
 * the client stopped.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DataCache;
import com.zalritor.ui.utils.PinyinUtils;

import app.activity.BaseActivity;
import app.adapter.SiteListAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.SiteItem;

@SuppressLint({"ResourceAsColor", "HandlerLeak"})
public class FsuViewActivity extends BaseActivity implements View.OnClickListener {
    private ListView siteListView;
    // Source list for every view of the screen. loadFsuList clears and refills this same object,
    // and an empty filter hands this object to the adapter directly.
    private List<SiteItem> fsuList;
    // Replaced by both loadFsuList and filterList. The item click listener reads this field when a
    // click happens, so a position is resolved against the items shown at that moment.
    private SiteListAdapter siteAdapter;
    private TextView emptyView;
    private PinyinUtils pinyinUtils;
    private AutoCompleteTextView searchEdit;
    private DataCache dataCache;
    private PromptDialog loadingDialog;
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new FsuLocationReceiver();
    // Written by FsuLocationReceiver on each fix and read once by the delayed load. Both fields
    // are still 0.0 if no fix has arrived by then.
    private double longitude;
    private double latitude;

    private ImageView backButton;
    private TextView backText;
    private TextView titleText;


    // An entry matches if its title contains the typed text or its pinyin spelling starts with it.
    // Both checks are case-sensitive. Empty text shows the full list.
    private void filterList(String filterStr) {
        List<SiteItem> filterdList = new ArrayList<SiteItem>();
        String name;
        if (!TextUtils.isEmpty(filterStr)) {
            filterdList.clear();
            for (SiteItem temp : fsuList) {
                name = temp.getTitle();
                // Example: with the text "ab", a title "XabY" matches through indexOf, and a title
                // whose toPinyin result begins with "ab" matches even without "ab" in the title
                // itself.
                if (name.indexOf(filterStr.toString()) != -1 || pinyinUtils.toPinyin(name).startsWith(filterStr)) {
                    filterdList.add(temp);
                }
            }
        }
        // A new adapter is built on every keystroke. The click listener set in loadFsuList stays
        // on the ListView, so clicks keep working with this adapter.
        siteListView = (ListView) findViewById(R.id.sitelistview);
        siteAdapter = new SiteListAdapter(this, TextUtils.isEmpty(filterStr) ? fsuList : filterdList);
        siteListView.setAdapter(siteAdapter);
    }

    // Only records the coordinates of each callback and does not start a reload, so later fixes
    // leave an already loaded list unchanged.
    private class FsuLocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            Log.d("gzz", "LocationActivity onReceiveLocation is run!!!");
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Log.d("qs", longitude + "");

        }

    }

    // Builds the request options and applies them to locationClient, so it must run after
    // initViews has created the client. It asks for high-accuracy mode in bd09ll coordinates with
    // a 1000 ms scan span, so fixes repeat and keep refreshing the stored coordinates.
    private void configureLocation() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        locationClient.setLocOption(option);
    }

    // fsuList is cleared before sending, so it stays empty until the response is parsed. The outer
    // catch only covers exceptions thrown while sending; later failures arrive through onError,
    // which replaces the loading dialog with an error prompt.
    private void loadFsuList(double latitude, double longitude) {
        fsuList.clear();
        try {
            // validFsuUrl must end ready for the longitude value. Latitude is appended as its
            // own parameter.
            ApiClient.sendRequest(ApiConfig.validFsuUrl + longitude + "&latitude=" + latitude, null, new HttpCallback() {

                @Override
                public void onSuccess(String callback) {

                    // On a null or empty body the loading dialog is closed and the empty view shown.
                    if (callback != null && callback.length() != 0) {
                        System.out.println("数据请求成功" + callback);
                        // The dialog closes before parsing. If parsing then fails, the catch below
                        // shows the error prompt instead.
                        loadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(callback);
                            String array = jsonObject.getString("info");
                            JSONArray jsonarray = new JSONArray(array);
                            // The empty view follows the array length only. A failed parse leaves
                            // it as it was.
                            if (jsonarray.length() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }


                            for (int i = 0; i < jsonarray.length(); i++) {
                                // Each element must carry fsuName, fsuId and serviceState. A
                                // missing key throws and jumps to the catch, so the items added so
                                // far stay in fsuList and no new adapter is installed.
                                JSONObject jsonObject1 = (JSONObject) jsonarray.get(i);

                                SiteItem site = new SiteItem();

                                String name = jsonObject1.getString("fsuName");
                                String fsuId = jsonObject1.getString("fsuId");
                                String serivceState = jsonObject1.getString("serviceState");

                                site.setName(name);
                                site.setFsuId(fsuId);
                                // Each entry gets type 4, because this response carries no type
                                // field.
                                site.setType(4);
                                site.setServiceState(serivceState);

                                fsuList.add(site);
                            }
                            Log.d("qs", fsuList.toString());
                            siteListView = (ListView) findViewById(R.id.sitelistview);
                            siteAdapter = new SiteListAdapter(FsuViewActivity.this, fsuList);

                            siteListView.setAdapter(siteAdapter);

                            siteAdapter.notifyDataSetChanged();

                            // Routing depends on serviceState. "2" opens CrossListActivity with
                            // the FsuId extra under request code 1, "3" shows a toast, and any
                            // other value does nothing.
                            siteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                        int arg2, long arg3) {

                                    String fsuId = ((SiteItem) siteAdapter.getItem(arg2)).getFsuId();
                                    String fsuStatus = ((SiteItem) siteAdapter.getItem(arg2)).getServiceState();

                                    if ("2".equals(fsuStatus)) {
                                        Intent intent = new Intent(FsuViewActivity.this, CrossListActivity.class);
                                        intent.putExtra("FsuId", fsuId);
                                        startActivityForResult(intent, 1);
                                    }
                                    if ("3".equals(fsuStatus)) {
                                        Toast.makeText(FsuViewActivity.this, "非测试态，无法交维", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            });


                        } catch (Exception e) {
                            Log.e("qs", "数据解析失败", e);
                            loadingDialog.showError("加载失败");
                            return;
                        }

                    } else {
                        loadingDialog.dismiss();
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onError(Throwable ex) {
                    loadingDialog.showError("加载失败");
                }

            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Creates loadingDialog, locationClient and fsuList, so it must run before anything uses them;
    // onCreate relies on this order.
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ala_back);
        backText = (TextView) findViewById(R.id.text_back);
        titleText = (TextView) findViewById(R.id.activity_title_txt);
        titleText.setText("FSU列表");
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        loadingDialog = new PromptDialog(this);
        loadingDialog.getConfig().setCancelable(true).setCornerRadius(3.0F).setDuration(2000L);

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        // Options are applied right after start; configureLocation needs the client created three
        // lines up.
        configureLocation();

        fsuList = new ArrayList<>();
        emptyView = (TextView) findViewById(R.id.txt_nochat);
        pinyinUtils = PinyinUtils.getInstance();
        dataCache = new DataCache();
        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
        // Each text change refilters at once, with no delay between keystrokes.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterList(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and the back text close the screen. Other views fall through with no
        // action.
        switch (v.getId()) {
            case R.id.ala_back:
            case R.id.text_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.fsuview_activity);

        initViews();
        // The loading prompt stays up through the delay. loadFsuList's callbacks then dismiss it
        // or replace it with an error.
        loadingDialog.showLoadingMessage("正在加载");
        // Wait for the first location fix before querying nearby FSUs
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fields are read when the runnable fires, two seconds after onCreate, not
                // when it was posted. Handler() with no arguments posts to the thread that ran
                // onCreate.
                loadFsuList(latitude, longitude);
            }
        }, 2000L);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy before initViews created the client. Unregistering first
        // stops callbacks into the finishing activity.
        if (locationClient != null) {
            locationClient.unregisterLocationListener(locationListener);
            locationClient.stop();
        }
        super.onDestroy();
    }
}
