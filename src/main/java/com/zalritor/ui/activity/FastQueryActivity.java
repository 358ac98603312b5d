/*
 * Lets the user look up sites or FSUs by ID or by name, lists the server's matches and opens a
 * detail screen for the row tapped. A drop-down popup sets queryType to a value from 1 to 4.
 * doSearch turns that value and the search text into a positionFsuUrl request, and its callback
 * parses the "info" array into SiteItem rows shown through a fresh SiteListAdapter. The scan
 * checkbox starts CaptureActivity for a result, and onActivityResult writes the returned scan_key
 * into the search box, where the next search picks it up.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.DialogUtils2;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;

import app.activity.BaseActivity;

import app.adapter.InfoListAdapter;
import app.adapter.SiteListAdapter;

import app.model.OptionItem;
import app.model.SiteItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastQueryActivity extends BaseActivity implements View.OnClickListener, SiteListAdapter.NavClickListener, SiteListAdapter.MaintenanceClickListener
{
    /**
     * Request code used when starting CaptureActivity; onActivityResult only copies the scanned
     * key when the returned code matches it.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Selected search mode, equal to the parsed value of the chosen OptionItem; it stays 1 (site
     * ID) until the popup picks another, and doSearch reads it.
     */
    private int queryType = 1;
    private TextView provinceNameView;
    private View provinceRootView;
    private EditText searchEdit;
    private ListView resultList;
    private ImageView searchButton;
    private CheckBox scanCheckBox;
    private RelativeLayout backLayout;
    /**
     * Options backing the popup list; a popup row position is used directly as an index into this
     * list.
     */
    private List<OptionItem> queryTypes;

    /**
     * Recreated on each showQueryTypePopup(1) call and dismissed from that popup's item click.
     */
    private PopupWindow queryTypePopup;
    /**
     * Replaced on every non-empty response; the row click listener reads items back through
     * fsuAdapter, not through this list.
     */
    private List<SiteItem> fsuInfos;
    private SiteListAdapter fsuAdapter;

 
    /**
     * Builds four options in display order: site ID, site name, FSU ID, FSU name, with values "1"
     * to "4". The popup click parses the value with Integer.parseInt, so each value must stay an
     * integer string that doSearch maps to a request.
     */
    private void initQueryTypes() {
        queryTypes = new ArrayList<>();
        OptionItem item1 = new OptionItem();
        item1.setName("站点ID");
        item1.setValue("1");
        queryTypes.add(item1);
        OptionItem item2 = new OptionItem();
        item2.setName("站点名称");
        item2.setValue("2");
        queryTypes.add(item2);
        OptionItem item3 = new OptionItem();
        item3.setName("FSUID");
        item3.setValue("3");
        queryTypes.add(item3);
        OptionItem item4 = new OptionItem();
        item4.setName("FSU名称");
        item4.setValue("4");
        queryTypes.add(item4);
    }
    
    /**
     * Must run after setContentView, since every lookup needs the inflated layout. The query-type
     * box and the search and scan controls route through onClick.
     */
    private void initViews()
    {
        initQueryTypes();
        provinceNameView = (TextView)findViewById(R.id.spinner_province_name_rootView);
        provinceRootView = findViewById(R.id.spinner_province_rootView);
        provinceRootView.setClickable(true);
        provinceRootView.setOnClickListener(this);
        searchEdit = (EditText)findViewById(R.id.et_search_key);
        resultList = (ListView)findViewById(R.id.sulist);
        searchButton = (ImageView)findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        scanCheckBox = (CheckBox)findViewById(R.id.cb_scan);
        scanCheckBox.setOnClickListener(this);
        backLayout = (RelativeLayout)findViewById(R.id.mypatorl_back);
        // The back area closes the screen through its own listener rather than through onClick.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastQueryActivity.this.finish();
            }
        });

    }
    
    
    /**
     * Only type 1 builds and shows a popup. Any other value inflates a list that is never
     * displayed and leaves queryTypePopup unchanged. The popup width is copied from
     * provinceRootView, so the view must already be laid out, as it is when this runs from a
     * click.
     */
    private void showQueryTypePopup(final int type)
    {
        View popView = getLayoutInflater().inflate(R.layout.hometop_popuwindowlist, null, false);
        ListView listView = (ListView)popView.findViewById(R.id.listView);
        if (type == 1)
        {
        	queryTypePopup = new PopupWindow(popView, provinceRootView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
            // A background drawable combined with outside-touchable lets a touch outside the popup
            // close it.
            queryTypePopup.setBackgroundDrawable(new BitmapDrawable());
            queryTypePopup.setOutsideTouchable(true);
            queryTypePopup.setTouchable(true);
            queryTypePopup.setFocusable(true);
            queryTypePopup.showAsDropDown(findViewById(R.id.spinner_province_rootView), 0, 0);
            InfoListAdapter adapter1 = new InfoListAdapter(FastQueryActivity.this, queryTypes);
            listView.setAdapter(adapter1);
        }
        // Example: tapping position 2 picks "FSUID" with value "3", so queryType becomes 3, the
        // hint names that field, and the popup closes.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (type == 1)
                {
                    if (queryTypes == null)
                    {
                        return;
                    }
                    OptionItem item = queryTypes.get(position);
                    provinceNameView.setText(item.getName());
                    String value = item.getValue();
                    queryType = Integer.parseInt(value);
                    Log.d("hwl", "m_nTaskType = "+queryType);
                    searchEdit.setHint("可输入"+item.getName()+"查询");
                    queryTypePopup.dismiss();
                }
            }
        });
    }

    /**
     * The text goes through Uri.encode, so spaces and non-ASCII characters are sent escaped. The
     * mode picks both the parameter and the type: 1 gives id with type=1, 2 gives name with
     * type=1, 3 gives id with type=2, and 4 gives name with type=2. Example: mode 4 with "A B"
     * gives positionFsuUrl?name=A%20B&type=2.
     */
    public void doSearch() {
        String strName = Uri.encode(searchEdit.getText().toString());
        String strRequest = "";
        if(queryType == 1) {
            strRequest = ApiConfig.positionFsuUrl + "?id=" + strName + "&type=1";
        }else if(queryType == 2) {
            strRequest = ApiConfig.positionFsuUrl + "?name=" + strName + "&type=1";
        }else if(queryType == 3) {
            strRequest = ApiConfig.positionFsuUrl + "?id=" + strName + "&type=2";
        }else if(queryType == 4) {
            strRequest = ApiConfig.positionFsuUrl + "?name=" + strName + "&type=2";
        }
        try {
            Log.d("hwl", "strRequest = "+strRequest);
            // The loading dialog opens in onStart, and both onSuccess and onFailure close it.
            ApiClient.sendRequest(strRequest,null, new HttpCallback() {
                        @Override
                        public void onStart() {
                            DialogUtils2.showLoading(FastQueryActivity.this, "正在加载...");
                            super.onStart();
                        }

                        @Override
                        public void onSuccess( String result) {
                            DialogUtils2.dismiss(FastQueryActivity.this);
                            // A null or empty body leaves the current list and adapter as they
                            // were.
                            if (null != result && 0 != result.length()) {
                                fsuInfos = new ArrayList<>();
                                Log.d("hwl", "数据请求成功"+result);
                                try {
                                    // "info" is read as text and parsed again as a JSONArray. A
                                    // missing "info", "name", "id" or "type" throws into the outer
                                    // catch, which stops parsing before a new adapter is set, so
                                    // the old results stay on screen.
                                    JSONObject jsonObject = new JSONObject(result);
                                    String strInfo = jsonObject.getString("info");
                                    JSONArray jsonArr = new JSONArray(strInfo);
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        SiteItem fsuInfoItem = new SiteItem();
                                        JSONObject item = (JSONObject) jsonArr.get(i);
                                        String strFsuName = item.getString("name");
                                        String strFsuId = item.getString("id");
                                        int type = item.getInt("type");
                                        // Each optional field has its own try, so a missing or
                                        // malformed value leaves only that field at the SiteItem
                                        // default.
                                        try{
                                            fsuInfoItem.setFsuId(item.getString("fsuid"));
                                        }catch (Exception e){};


                                        // With an empty OnlineState, -1 is stored first, then
                                        // parseInt("") throws and the catch keeps the -1. A
                                        // non-numeric value throws before anything is stored, so
                                        // the default remains.
                                        try{
                                            String strOnline = item.getString("OnlineState");
                                            if(strOnline==null || strOnline.length() <= 0 ) {
                                                fsuInfoItem.setOnlineState(-1);
                                            }
                                            fsuInfoItem.setOnlineState(Integer.parseInt(strOnline));
                                        }catch (Exception e){};


                                        // The state field follows the same empty-string and parse
                                        // rules as OnlineState above.
                                        try{
                                            String strState = item.getString("state");
                                            if(strState==null || strState.length() <= 0 ) {
                                                fsuInfoItem.setState(-1);
                                            }
                                            fsuInfoItem.setState(Integer.parseInt(strState));
                                        }catch (Exception e){};
                                        try{
                                            fsuInfoItem.setLongitude(item.getString("longitude"));
                                        }catch (Exception e){};
                                        try{
                                            fsuInfoItem.setLatitude(item.getString("latitude"));
                                        }catch (Exception e){};
                                        try{
                                            fsuInfoItem.setNodeType(item.getInt("nodeType"));
                                        }catch (Exception e){};
                                        fsuInfoItem.setName(strFsuName);
                                        fsuInfoItem.setType(type);
                                        fsuInfoItem.setId(strFsuId);

                                        fsuInfos.add(fsuInfoItem);
                                    }
                                    // A new adapter is built for each response, with this activity
                                    // registered for its navigation and maintenance callbacks.
                                    fsuAdapter = new SiteListAdapter(FastQueryActivity.this, fsuInfos);
                                   fsuAdapter.setNavListener(FastQueryActivity.this);
                                   fsuAdapter.setMaintenanceListener(FastQueryActivity.this);
                                    resultList.setAdapter(fsuAdapter);

                                    // Type 6 rows open DeviceDetailViewActivity, with the row id
                                    // sent as "socode" and the row's fsuId sent as "fsuid". Every
                                    // other type opens FsuDetailViewActivity with the id, the type
                                    // and the name.
                                    resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            int type = ((SiteItem) fsuAdapter.getItem(position)).getType();
                                            String strId = ((SiteItem) fsuAdapter.getItem(position)).getId();
                                            String strName = ((SiteItem) fsuAdapter.getItem(position)).getName();
                                            if(type == 6) {//设备
                                                String socode = ((SiteItem) fsuAdapter.getItem(position)).getFsuId();
                                                Intent Intent = new Intent(FastQueryActivity.this, DeviceDetailViewActivity.class);
                                                Intent.putExtra("socode", strId);
                                                Intent.putExtra("fsuid", socode);
                                                startActivity(Intent);
                                            }else{
                                                Intent Intent = new Intent(FastQueryActivity.this, FsuDetailViewActivity.class);
                                                Intent.putExtra("Id", strId);
                                                Intent.putExtra("type", type);
                                                Intent.putExtra("LscName", strName);
                                                startActivity(Intent);
                                            }
                                        }
                                    });

                                } catch (Exception ex) {
                                }
                            }

                        }

                        // A failed request only closes the loading dialog, and the list keeps its
                        // previous contents.
                        @Override
                        public void onFailure(Throwable t) {
                            DialogUtils2.dismiss(FastQueryActivity.this);

                        }
                    }
            );
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * resultCode is not checked, so any non-null data returned for this request code fills the
     * search box. No search is started here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && data != null) {//处理扫描结果（在界面上显示）
            String key = data.getStringExtra("scan_key");
            searchEdit.setText(key);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Dispatches on view id: the query-type box opens popup type 1, the search icon runs doSearch,
     * and the scan checkbox starts the scanner.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.alarmactivty_back:
                finish();
                finishWithAnimation();
                break;
            case R.id.spinner_province_rootView:
                showQueryTypePopup(1);
                break;
            case R.id.iv_search:
                doSearch();
                break;
            case R.id.cb_scan:
                // The scanner is started for a result, with key "query", so that the scanned value
                // comes back through onActivityResult.
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("key", "query");
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fastquery_activity);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * Navigation clicks from the adapter only write a log line.
     */
    @Override
    public void onNavClick(SiteItem item) {
        Log.d("hwl","sdsddf");
    }

    /**
     * Reads the item's fields and saves the "fsu_set_switch" flag through PrefsUtils; no screen is
     * opened.
     */
    @Override
    public void onMaintenanceClick(SiteItem item) {
        String fsuName = item.getName();
        Log.d("hwl", "fsuName = " + fsuName);
        String strId = item.getId();
        int onLineState = item.getOnlineState();
        PrefsUtils.saveFlag(this,"fsu_set_switch");
        int fsuState = item.getState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
