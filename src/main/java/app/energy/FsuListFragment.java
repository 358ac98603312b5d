/*
 * Lists the child nodes of one node in a site tree fetched from ApiConfig.fsuTreeUrl, inside a
 * FsuDetailViewActivity that holds the current node's fsuId, type and lscName. onCreateView calls
 * initViews and then either loadSiteInfo, when the activity's type is negative, or loadFsuList.
 * loadSiteInfo picks the first returned node, stores it on the activity and posts message 0, which
 * makes the handler call loadFsuList. Each successful loadFsuList rebuilds the adapter, rewrites
 * the activity's alarm and online counters and sets item clicks. A click on a non-type-3 row
 * pushes the current node onto the activity's stacks and reloads for that row. The search box
 * filters the loaded list by name or pinyin, and a pull-to-refresh reloads the current node.
 */
package app.energy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.SiteListAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.model.SiteItem;

import com.zalritor.HCNetSDK.VideoShowActivity;
import com.zalritor.monitor.R;
import com.zalritor.ui.activity.CrossListActivity;
import com.zalritor.ui.activity.DeviceDetailViewActivity;
import com.zalritor.ui.activity.FsuDetailViewActivity;
import com.zalritor.ui.activity.FsuToConfigure;
import com.zalritor.ui.utils.AddFsuDialog;
import com.zalritor.ui.utils.DataCache;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.MapNavigator;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SiteListAdapter calls back into onNavClick, onMaintenanceClick and onConfigClick with the
 * SiteItem of the row whose button was pressed.
 */
@SuppressLint("ResourceAsColor")
public class FsuListFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, SiteListAdapter.NavClickListener,
        SiteListAdapter.MaintenanceClickListener, SiteListAdapter.ConfigClickListener {
    private View rootView;
    private PinyinUtils pinyinHelper;
    private DataCache dataCache;

    private ImageView backButton;
    private TextView backText;
    private TextView titleText;
    private RelativeLayout titleBar;

    /**
     * Host activity, set in initViews; its fsuId, type, lscName, fsuFlag and titleText are read
     * and written by the load methods and click handlers.
     */
    private FsuDetailViewActivity detailActivity;

    private AutoCompleteTextView searchEdit;
    private ListView fsuListView;
    private SiteListAdapter fsuAdapter;
    /**
     * Full, unfiltered result of the last successful load; filterList always filters from this
     * list, not from what the adapter shows.
     */
    private List<SiteItem> fsuItems;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Written when the context menu is built and read back in onContextItemSelected, so both work
     * on the same adapter index.
     */
    private int selectedPosition;

    /**
     * An empty query shows the whole list (the same list instance). Otherwise an item is kept when
     * its name contains the query or its PinyinUtils form starts with it, both case-sensitive. For
     * example, "ab" keeps a name "Cab" by the substring test.
     */
    private void filterList(String text) {
        List<SiteItem> filteredItems = new ArrayList<SiteItem>();

        if (TextUtils.isEmpty(text)) {
            filteredItems = fsuItems;
        } else {
            filteredItems.clear();
            for (SiteItem item : fsuItems) {
                String name = item.getName();
                if (name.indexOf(text.toString()) != -1
                        || pinyinHelper.toPinyin(name).startsWith(text)) {
                    filteredItems.add(item);
                }
            }
        }

        // Any exception from setItems, including one from a null adapter before the first
        // successful load, is printed and the shown list stays as it was.
        try {
            fsuAdapter.setItems(filteredItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义提示框
     */
    public void showAlert(String mess) {
        // The dialog is built on the host activity, and its only button just closes it.
        new AlertDialog.Builder(detailActivity).setMessage(mess)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("温馨提示").show();
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment. Message 0 runs
     * loadFsuList; other codes are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle data;
            data = msg.getData();
            switch (msg.what) {
                case 0:
                    loadFsuList();
                    break;
            }
        }
    };

    /**
     * Empties the shown list before the activity reloads it for another node.
     */
    public void clearData() {
        fsuItems = new ArrayList<SiteItem>();
        // The adapter exists only after a successful load, so before that only the field is reset.
        if (fsuAdapter != null) {
            fsuAdapter.setItems(fsuItems);
        }
    }

    public void loadFsuList() {
        try {
            String memberId = PrefsUtils.getString(detailActivity, "memberid");
            String roleId = PrefsUtils.getString(detailActivity, "roleId");
            String roleType = PrefsUtils.getString(detailActivity, "roleType");
            // The query holds the current node's type and id, the member and role values saved in
            // preferences, and the activity's fsuFlag, all appended as they are.
            String reqUrl = ApiConfig.fsuTreeUrl + detailActivity.type + "&id=" + detailActivity.fsuId
                    + "&memberId=" + memberId + "&roleId=" + roleId + "&roleType=" + roleType
                    + "&fsuFlag=" + detailActivity.fsuFlag;
            Log.d("wy", "requestUrl = " + reqUrl);
            ApiClient.sendRequest(reqUrl, null, new HttpCallback() {
                @Override
                public void onStart() {
                    // The loading dialog shown here is dismissed in both onFailure and onSuccess.
                    DialogUtils2.showLoading(getActivity(), "正在加载...");
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t) {
                    DialogUtils2.dismiss(getActivity());
                    // Stops the pull-to-refresh spinner so a failed refresh does not keep
                    // spinning; the shown list is left as it was.
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(String t) {
                    DialogUtils2.dismiss(getActivity());

                    // An empty body leaves both fsuItems and the adapter as they were.
                    if (t == null || t.length() == 0) {
                        swipeRefresh.setRefreshing(false);
                        return;
                    }

                    swipeRefresh.setRefreshing(false);
                    // Kept so that any parse error in the try below restores the old list instead
                    // of leaving a partly filled one.
                    List<SiteItem> previousItems = fsuItems;
                    fsuItems = new ArrayList<SiteItem>();
                    Log.d("wy", "数据请求成功");

                    try {
                        JSONObject jsObject;
                        JSONObject rootObject = new JSONObject(t);

                        String infoStr = rootObject.getString("info");
                        JSONArray info = new JSONArray(infoStr);

                        for (int i = 0; i < info.length(); i++) {
                            SiteItem siteItem = new SiteItem();
                            jsObject = (JSONObject) info.get(i);
                            // name, id and type are required: a missing key throws, the whole
                            // response is dropped and the previous list comes back.
                            String name = jsObject.getString("name");
                            String id = jsObject.getString("id");
                            int type = jsObject.getInt("type");
                            // Each optional field has its own try, so a missing or malformed key
                            // leaves only that field at its SiteItem default.
                            try {
                                siteItem.setFsuType(jsObject.getInt("fsuType"));
                            } catch (Exception e) {
                            }
                            try {

                                String fsuid = (jsObject.getString("fsuid"));
                                siteItem.setFsuId(fsuid);
                            } catch (Exception e) {
                            }

                            try {
                                String onlineState = jsObject.getString("OnlineState");
                                // An empty value becomes -1. "2" gives 2, while a non-numeric
                                // value makes parseInt throw and leaves the state unset.
                                if (onlineState == null || onlineState.length() <= 0) {
                                    onlineState = "-1";
                                    siteItem.setOnlineState(-1);
                                }
                                siteItem.setOnlineState(Integer.parseInt(onlineState));
                            } catch (Exception e) {
                            }
                            try {
                                String state = jsObject.getString("state");
                                if (state == null || state.length() <= 0) {
                                    state = "-1";
                                    siteItem.setState(-1);
                                }
                                siteItem.setState(Integer.parseInt(state));
                            } catch (Exception e) {
                            }
                            try {
                                String longitude = jsObject.getString("longitude");
                                siteItem.setLongitude(longitude);
                            } catch (Exception e) {
                            }

                            try {
                                String latitude = jsObject.getString("latitude");
                                siteItem.setLatitude(latitude);
                            } catch (Exception e) {
                            }

                            try {
                                int nodeType = jsObject.getInt("nodeType");
                                siteItem.setNodeType(nodeType);
                            } catch (Exception e) {
                            }

                            // The five video fields are set only after all five keys have been
                            // read, so if any one is missing none of them is set.
                            try {
                                int vchannelNo = jsObject.getInt("channelNo");
                                String videoIp = jsObject.getString("videoIp");
                                String videoPort = jsObject.getString("videoPort");
                                String username = jsObject.getString("username");
                                String password = jsObject.getString("password");

                                siteItem.setChannelNo(vchannelNo);
                                siteItem.setVideoIp(videoIp);
                                siteItem.setVideoPort(videoPort);
                                siteItem.setUsername(username);
                                siteItem.setPassword(password);
                            } catch (Exception e) {
                            }

                            siteItem.setName(name);
                            siteItem.setType(type);

                            siteItem.setId(id);
                            fsuItems.add(siteItem);
                        }

                        // Counters are zeroed first so that levels absent from alarminfo show
                        // zero. Levels other than 1 to 4 are ignored, and a repeated level keeps
                        // its last count.
                        detailActivity.setLevel1AlarmCount(0);
                        detailActivity.setLevel2AlarmCount(0);
                        detailActivity.setLevel3AlarmCount(0);
                        detailActivity.setLevel4AlarmCount(0);

                        String alarminfoStr = rootObject.getString("alarminfo");
                        JSONArray alarmInfo = new JSONArray(alarminfoStr);
                        int levelx;
                        int alarmCount = 0;
                        for (int i = 0; i < alarmInfo.length(); i++) {
                            jsObject = (JSONObject) alarmInfo.get(i);
                            levelx = jsObject.getInt("AlarmLevel");
                            alarmCount = jsObject.getInt("count");

                            if (levelx == 1) {
                                detailActivity.setLevel1AlarmCount(alarmCount);
                            } else if (levelx == 2) {
                                detailActivity.setLevel2AlarmCount(alarmCount);
                            } else if (levelx == 3) {
                                detailActivity.setLevel3AlarmCount(alarmCount);
                            } else if (levelx == 4) {
                                detailActivity.setLevel4AlarmCount(alarmCount);
                            }

                        }

                        // Same pattern for online states: 0, 1 and 2 each have a counter, every
                        // negative state shares one counter, and states above 2 are ignored.
                        detailActivity.setOnlineState0Count(0);
                        detailActivity.setOnlineState1Count(0);
                        detailActivity.setOnlineState2Count(0);
                        detailActivity.setNegativeOnlineStateCount(0);

                        String onlineinfoStr = rootObject.getString("onlineinfo");
                        JSONArray onlineinfo = new JSONArray(onlineinfoStr);
                        int onlineState;
                        int onlineCount = 0;
                        for (int i = 0; i < onlineinfo.length(); i++) {
                            jsObject = (JSONObject) onlineinfo.get(i);
                            onlineState = jsObject.getInt("OnlineState");
                            onlineCount = jsObject.getInt("count");

                            if (onlineState == 0) {
                                detailActivity.setOnlineState0Count(onlineCount);
                            } else if (onlineState == 1) {
                                detailActivity.setOnlineState1Count(onlineCount);
                            } else if (onlineState == 2) {
                                detailActivity.setOnlineState2Count(onlineCount);
                            } else if (onlineState < 0) {
                                detailActivity.setNegativeOnlineStateCount(onlineCount);
                            }
                        }

                        // A new adapter is built on every successful load. The search query is not
                        // reapplied, so the full list is shown again.
                        fsuAdapter = new SiteListAdapter(getActivity(), fsuItems);
                        fsuAdapter.setNavListener(FsuListFragment.this);
                        fsuAdapter.setMaintenanceListener(FsuListFragment.this);
                        fsuAdapter.setConfigListener(FsuListFragment.this);
                        fsuListView.setAdapter(fsuAdapter);

                        fsuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {

                                // The position refers to the adapter's current list, which may be
                                // filtered, so the item is read from the adapter and not from
                                // fsuItems.
                                int type = ((SiteItem) fsuAdapter.getItem(position)).getType();
                                String fsuId = ((SiteItem) fsuAdapter.getItem(position)).getFsuId();
                                String itemName = ((SiteItem) fsuAdapter.getItem(position)).getName();
                                int fsutype = ((SiteItem) fsuAdapter.getItem(position)).getFsuType();

                                // Type 3 rows are leaves and open another screen. Every other type
                                // is drilled into in place.
                                if (type == 3) {
                                    // nodeType 2 rows are video channels. Their stored login data
                                    // and channel go to VideoShowActivity, with the password
                                    // trimmed.
                                    if (((SiteItem) fsuAdapter.getItem(position)).getNodeType() == 2) {
                                        String videoIp = (((SiteItem) fsuAdapter.getItem(position))
                                                .getVideoIp());
                                        String videoPort = (((SiteItem) fsuAdapter.getItem(position))
                                                .getVideoPort());
                                        String username = (((SiteItem) fsuAdapter.getItem(position))
                                                .getUsername());
                                        String password = (((SiteItem) fsuAdapter.getItem(position))
                                                .getPassword()).trim();
                                        int channelNo = (((SiteItem) fsuAdapter.getItem(position))
                                                .getChannelNo());
                                        String ditche_lscName = detailActivity.lscName;
                                        String site_Name = ((SiteItem) fsuAdapter.getItem(position))
                                                .getName();

                                        Intent fsuintent = new Intent(getActivity(),
                                                VideoShowActivity.class);
                                        fsuintent.putExtra("userName", username);
                                        fsuintent.putExtra("password", password);
                                        fsuintent.putExtra("videoIp", videoIp);
                                        fsuintent.putExtra("port", videoPort);
                                        fsuintent.putExtra("chanellId", channelNo);
                                        fsuintent.putExtra("areaName", ditche_lscName);
                                        fsuintent.putExtra("siteName", site_Name);
                                        startActivity(fsuintent);

                                    } else {
                                        String dealId = (((SiteItem) fsuAdapter.getItem(position))
                                                .getId());
                                        Intent intent = new Intent(getActivity(),
                                                DeviceDetailViewActivity.class);
                                        // The item's fsuId goes under "socode" and its id under
                                        // "fsuid".
                                        intent.putExtra("socode", fsuId);
                                        intent.putExtra("fsuid", dealId);
                                        startActivity(intent);
                                    }

                                } else {
                                    // The current node is pushed onto all three stacks together,
                                    // so the stacks keep the same depth, before the clicked row
                                    // becomes the current node.
                                    detailActivity.fsuIdStack.push(detailActivity.fsuId);
                                    detailActivity.typeStack.push(detailActivity.type);
                                    detailActivity.lscNameStack.push(detailActivity.lscName);
                                    detailActivity.fsuId = fsuId;
                                    detailActivity.type = type;
                                    detailActivity.lscName = itemName;
                                    // Titles longer than 8 characters are cut to their first 8
                                    // characters plus "..."; a 10-character name shows 8
                                    // characters and the dots.
                                    if (itemName.length() > 8) {
                                        detailActivity.titleText.setText(itemName.substring(0, 8)
                                                + "...");
                                    } else {
                                        detailActivity.titleText.setText(itemName);
                                    }

                                    // Reloads with the new fsuId and type, so the list now shows
                                    // the clicked node's children.
                                    loadFsuList();
                                }
                            }
                        });

                    } catch (Exception e1) {
                        fsuItems = previousItems;
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadSiteInfo() {
        try {
            String memberId = PrefsUtils.getString(detailActivity, "memberid");
            String roleId = PrefsUtils.getString(detailActivity, "roleId");
            String roleType = PrefsUtils.getString(detailActivity, "roleType");
            // Always asks for type 0 and id 1, with no fsuFlag, to find the first node to show.
            String reqUrl = ApiConfig.fsuTreeUrl + "0&id=1" + "&memberId=" + memberId + "&roleId="
                    + roleId + "&roleType=" + roleType;
            ApiClient.sendRequest(reqUrl, null, new HttpCallback() {
                @Override
                public void onStart() {
                    DialogUtils2.showLoading(getActivity(), "正在加载...");
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t) {
                    DialogUtils2.dismiss(getActivity());
                }

                @Override
                public void onSuccess(String t) {
                    Log.d("wy", "数据请求成功");
                    DialogUtils2.dismiss(getActivity());

                    if (t == null || t.length() == 0) {
                        return;
                    }

                    try {
                        JSONObject jsObject;
                        jsObject = new JSONObject(t);
                        // These four top-level keys must be present; if one is missing, the silent
                        // catch drops the whole response and no list loads.
                        String parentID = jsObject.getString("ParentID");
                        String id = jsObject.getString("id");

                        int type = jsObject.getInt("type");
                        String name = jsObject.getString("name");

                        String resData = jsObject.getString("info");

                        JSONArray resInfo = new JSONArray(resData);
                        // An empty info array leaves the activity's node unchanged and sends no
                        // message.
                        if (resInfo.length() > 0) {
                            jsObject = (JSONObject) resInfo.get(0);

                            String siteName = jsObject.getString("name");
                            String siteId = jsObject.getString("id");
                            int siteType = jsObject.getInt("type");

                            detailActivity.fsuId = siteId;
                            detailActivity.type = siteType;
                            detailActivity.lscName = siteName;

                            if (siteName.length() > 8) {
                                detailActivity.titleText.setText(siteName.substring(0, 8) + "...");
                            } else {
                                detailActivity.titleText.setText(siteName);
                            }

                            // Posting the message runs loadFsuList on the handler's thread after
                            // the activity's node fields are set.
                            messageHandler.sendEmptyMessage(0);
                        }

                    } catch (Exception e1) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        // Must run before either load method, because both read detailActivity and the load
        // callbacks use swipeRefresh and fsuListView.
        detailActivity = ((FsuDetailViewActivity) getActivity());
        titleBar = (RelativeLayout) rootView.findViewById(R.id.r_item);
        // The fragment's own title bar is hidden; the node name is shown in the activity's
        // titleText, using the same 8-character cut as on drill-down.
        titleBar.setVisibility(View.GONE);

        titleText = (TextView) rootView.findViewById(R.id.activity_title_txt);

        if (detailActivity.lscName.length() > 8) {
            detailActivity.titleText.setText(detailActivity.lscName.substring(0, 8) + "...");
        } else {
            detailActivity.titleText.setText(detailActivity.lscName);
        }

        backButton = (ImageView) rootView.findViewById(R.id.ala_back);
        backText = (TextView) rootView.findViewById(R.id.text_back);

        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);

        fsuListView = (ListView) rootView.findViewById(R.id.sulist);

        fsuListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The position is stored so onContextItemSelected works on the same index of
                // the adapter's list. Only type 2 items get a menu entry.
                selectedPosition = info.position;

                SiteItem model = (SiteItem) fsuAdapter.getItem(selectedPosition);
                int itemType = model.getType();

                // Only type 2 rows get a menu entry; for other rows the menu has no items.
                if (itemType == 2) {
                    menu.setHeaderTitle(model.getName());
                    menu.add(0, 0, 0, "查看FSU详情");
                }

            }
        });

        pinyinHelper = PinyinUtils.getInstance();
        dataCache = new DataCache();

        searchEdit = (AutoCompleteTextView) rootView.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, from the full list of the last load.
                filterList(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.myswipe_container);
        // A pull calls onRefresh, which reloads the current node; the spinner is stopped in the
        // load callbacks.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setDistanceToTriggerSync(200);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefresh.setProgressBackgroundColor(R.color.white); // 设定下拉圆圈的背景
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
    }

    @Override
    public void onConfigClick(SiteItem siteItem) {
        String fsuName = siteItem.getName();
        Log.d("wy", "onConfigItemClick fsuName = " + fsuName);
        // The name is only logged; the configuration screen gets the FSU id and its type.
        String fsuid = siteItem.getFsuId();

        int fsuType = siteItem.getFsuType();

        Intent configIntent = new Intent(getActivity(), FsuToConfigure.class);
        configIntent.putExtra("fsuid", fsuid);
        configIntent.putExtra("fsuType", fsuType);
        startActivity(configIntent);
    }

    @Override
    public void onMaintenanceClick(SiteItem siteItem) {

        String fsuName = siteItem.getName();
        Log.d("wy", "onMaintainItemClick fsuName = " + fsuName);
        String fsuid = siteItem.getFsuId();

        int fsuType = siteItem.getFsuType();

        Intent crossIntent = new Intent(getActivity(), CrossListActivity.class);
        // The id goes under the key "FsuId", while onConfigClick uses "fsuid".
        crossIntent.putExtra("FsuId", fsuid);
        crossIntent.putExtra("fsuType", fsuType);
        startActivity(crossIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back views close the host activity rather than going up a level.
            case R.id.ala_back:
            case R.id.text_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied from a
        // container.
        rootView = inflater.inflate(R.layout.lscdateactivity, null);

        initViews();

        // A negative type means the activity has no current node yet, so loadSiteInfo first picks
        // one and then triggers loadFsuList.
        if (detailActivity.type < 0) {
            loadSiteInfo();
        } else {
            loadFsuList();
        }

        return rootView;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getMenuInfo();
        long itemId = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;

        switch (item.getItemId()) {
            case 0:
                Log.d("wy", "查看FSU详情)");

                // Uses the position saved when the menu was built. The dialog opens in "edit" mode
                // with the activity's handler, the current area name, the current node id and the
                // selected row's FSU id.
                SiteItem siteItem = (SiteItem) fsuAdapter.getItem(selectedPosition);
                String fsuId = siteItem.getFsuId();
                detailActivity.addFsuDialog = new AddFsuDialog(detailActivity, detailActivity.handler,
                        detailActivity.lscName, detailActivity.fsuId, fsuId, "edit");
                detailActivity.addFsuDialog.show();
                break;
        }

        // Returns the superclass result even when the item was handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onNavClick(SiteItem siteItem) {
        Log.d("wy", "sdsddf");
        String latitudeStr = siteItem.getLatitude();
        String longitudeStr = siteItem.getLongitude();
        if (TextUtils.isEmpty(latitudeStr) || TextUtils.isEmpty(longitudeStr)) {
            showAlert("该站点暂无坐标信息");
            return;
        }
        // A missing or empty coordinate shows the alert above. Any other value must parse as a
        // double.
        double dLatitude = Double.parseDouble(latitudeStr);
        Log.d("wy", "dLatitude = " + dLatitude);
        double dLongitude = Double.parseDouble(longitudeStr);
        Log.d("wy", "dLongitude = " + dLongitude);
        // The && means Amap is tried only when the Baidu attempt returns false; the alert shows
        // only if both return false.
        if (!MapNavigator.navigateBaidu(getActivity(), dLatitude, dLongitude, "")
                && !MapNavigator.navigateAmap(getActivity(), dLatitude, dLongitude, "")) {
            showAlert("您尚未安装百度地图或高德地图，请安装百度地图或高德地图");
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the current node's children with the activity's current fsuId and type.
        loadFsuList();
    }
}
