/*
 * Browses a server-side area tree one level at a time and returns the chosen node to the caller.
 * The starting node comes from the launching intent. loadAreas asks the tree URL for that node,
 * shows its name as the title and lists its children, putting a "back" entry (nodeFlag -2) first
 * when the level type is above zero. Tapping a child descends into it and pushes its id onto
 * parentStack; tapping the back entry climbs up and pops the stack. Each move reloads the list
 * through loadAreas. The search box filters the loaded list, pull-to-refresh reloads the current
 * level, and the OK button returns the current node together with the comma-joined stack.
 */
package com.zalritor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.adapter.SiteSimpleAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.DataCache;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.PinyinUtils;
import com.zalritor.ui.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.SiteItem;

/**
 * Suppresses the lint check for passing a color resource id where a color value is expected, such
 * as in the setProgressBackgroundColor call in initViews.
 */
@SuppressLint("ResourceAsColor")
public class AreaViewActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;

    private ImageView backButton;

    private TextView backText;
    public TextView titleText;
    public TextView okButton;

    private RelativeLayout itemLayout;

    /**
     * The current node's id, name, code and level type. They start from the intent extras, are
     * changed by each tap in the list, and are sent back by the OK button.
     */
    public String areaId = "";
    public String areaName = "";
    public String socode = "";
    /**
     * Sent as the "type" query value. It is -1 when the intent has no "type" extra, and it also
     * decides whether a back entry is added.
     */
    public int areaType;
    private PinyinUtils pinyinHelper;
    private DataCache dataCache;
    private AutoCompleteTextView searchEdit;
    /**
     * All items of the level loaded last, including any back entry; filtering always starts from
     * this list.
     */
    private List<SiteItem> areaItems;
    private SiteSimpleAdapter adapter;

    /**
     * The ids passed on the way down: pushed on each descent and popped on each back tap, when the
     * stack is not empty.
     */
    public Stack<String> parentStack = new Stack<String>();

    private SwipeRefreshLayout swipeLayout;

    /**
     * Shows the items whose name contains the filter, or whose pinyin form starts with it.
     */
    private void filterAreas(String filter) {
        List<SiteItem> filterItems = new ArrayList<SiteItem>();
        // An empty filter hands over areaItems itself rather than a copy. If nothing has loaded
        // yet and the filter is not empty, the result is an empty list.
        if (TextUtils.isEmpty(filter)) {
            filterItems = areaItems;
        } else if (areaItems != null) {
            filterItems.clear();
            for (SiteItem device : areaItems) {
                String name = device.getName();
                // The plain name is matched anywhere in it, but the pinyin form only at its start;
                // for example, "bei" matches a name whose pinyin begins with "bei".
                if (name.indexOf(filter.toString()) != -1
                        || pinyinHelper.toPinyin(name).startsWith(filter)) {
                    filterItems.add(device);
                }
            }
        }

        // The adapter is still null until the first successful load, so typing before then throws
        // here, and the exception is caught and logged.
        try {
            adapter.setItems(filterItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the current node from the server and rebuilds the list from the reply; every
     * navigation step and every refresh goes through here.
     */
    public void loadAreas() {
        try {
            String memberId = PrefsUtils.getString(this,
                    "memberid");
            String roleId = PrefsUtils.getString(this,
                    "roleId");
            String roleType = PrefsUtils.getString(this,
                    "roleType");
            // The tree URL ends with "type=", so areaType fills that value; for example, areaType
            // 2 and areaId 7 give "...type=2&id=7&memberId=...&roleId=...&roleType=...".
            String accessUrl = ApiConfig.fsuTreeUrl + areaType + "&id=" + areaId
                    + "&memberId=" + memberId + "&roleId=" + roleId
                    + "&roleType=" + roleType;
            ApiClient.sendRequest(accessUrl, null, new HttpCallback() {

                @Override
                public void onStart() {
                    // A loading dialog shows while the request runs; both onFailure and onSuccess
                    // dismiss it and stop the pull-to-refresh spinner.
                    DialogUtils2.showLoading(
                            AreaViewActivity.this, "正在加载...");
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t) {
                    DialogUtils2.dismiss(AreaViewActivity.this);
                    swipeLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(String result) {
                    Log.d("hwl", "数据请求成功" + result);
                    DialogUtils2.dismiss(AreaViewActivity.this);
                    swipeLayout.setRefreshing(false);
                    // A null or empty reply leaves the previous list and adapter as they are.
                    if (result != null && result.length() != 0) {
                        // The list is replaced before parsing starts. A parse error later in this
                        // block is swallowed by the outer catch, and the adapter then keeps
                        // showing the items it had.
                        areaItems = new ArrayList<SiteItem>();
                        try {
                            JSONObject object = new JSONObject(result);
                            String pid = object.getString("ParentID");
                            // ParentID must be an integer string. Any other value throws here, so
                            // the title, the OK button and the list are not updated.
                            int ppid = Integer.parseInt(pid);
                            // 当前节点id
                            String idString = object.getString("id");

                            // 当前节点类型
                            int itemType = object.getInt("type");
                            // 当前的名字显示出来
                            String listItemCurName = object.getString("name");

                            areaName = listItemCurName;
                            titleText.setText(listItemCurName);

                            // The OK button shows only when the node has a parent id above zero,
                            // so a node whose parent id is zero or below cannot be returned.
                            if (ppid > 0) {
                                okButton.setVisibility(View.VISIBLE);
                            } else {
                                okButton.setVisibility(View.INVISIBLE);
                            }

                            // The back entry uses the parent id and the current node's type and
                            // name. It is added only when areaType is above zero, so level 0 and a
                            // missing type (-1) have none.
                            if (areaType > 0) {
                                SiteItem item = new SiteItem();
                                item.setName(listItemCurName);
                                item.setType(itemType);
                                item.setId(pid);
                                item.setNodeFlag(-2);
                                areaItems.add(item);
                            }

                            // "info" holds a JSON array encoded as a string, so it is read as a
                            // string and parsed a second time.
                            String json = object.getString("info");

                            JSONArray array = new JSONArray(json);

                            for (int i = 0; i < array.length(); i++) {
                                SiteItem item = new SiteItem();
                                JSONObject object2 = (JSONObject) array.get(i);
                                String listItemName = object2.getString("name");
                                String listItemId = object2.getString("id");
                                int listItemType = object2.getInt("type");
                                // Each optional field has its own try block, so a missing or
                                // non-numeric field leaves only that setter uncalled, and the item
                                // is still added.
                                try {
                                    String listItemFsuId = object2.getString("fsuid");

                                    item.setFsuId(listItemFsuId);
                                } catch (Exception e) {
                                }
                                try {
                                    String onlineState = object2.getString("OnlineState");
                                    // An empty string sets the state to -1. A non-numeric string
                                    // throws, so the state is not set at all.
                                    if (onlineState != null && onlineState.length() > 0) {
                                        item.setOnlineState(Integer.parseInt(onlineState));
                                    } else {
                                        item.setOnlineState(-1);
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    String state = object2.getString("state");
                                    if (state != null && state.length() > 0) {
                                        item.setState(Integer.parseInt(state));
                                    } else {
                                        item.setState(-1);
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    String longitude = object2.getString("longitude");
                                    item.setLongitude(longitude);
                                } catch (Exception e) {
                                }
                                try {
                                    String latitude = object2.getString("latitude");
                                    item.setLatitude(latitude);
                                } catch (Exception e) {
                                }
                                // Here the key is "parentID", which differs in case from the
                                // top-level "ParentID" read above.
                                try {
                                    int parentID = object2.getInt("parentID");
                                    item.setParentId(parentID);
                                } catch (Exception e) {
                                }
                                item.setName(listItemName);
                                item.setType(listItemType);
                                item.setId(listItemId);

                                areaItems.add(item);
                            }

                            // The adapter and the click listener are created anew on every load,
                            // so they always refer to the list of the current level.
                            adapter = new SiteSimpleAdapter(
                                    AreaViewActivity.this, areaItems);

                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    SiteItem item = (SiteItem) adapter.getItem(position);
                                    int nodeFlag = item.getNodeFlag();
                                    int type = item.getType();
                                    String localItemId = item.getId();
                                    String name = item.getName();

                                    // -2 marks the entry that leads back to the parent level
                                    if (nodeFlag == -2) {

                                        // The back entry's id is the parent id. Its type maps to
                                        // the level to load: type 1 gives 0 when the id is "1" and
                                        // 1 otherwise, type 2 gives 1, type 3 gives 2, and any
                                        // other type keeps the old areaType.
                                        areaId = localItemId;
                                        if (type == 1) {
                                            if (localItemId.equals("1")) {
                                                areaType = 0;
                                            } else {
                                                areaType = 1;
                                            }
                                        } else if (type == 2) {
                                            areaType = 1;
                                        } else if (type == 3) {
                                            areaType = 2;
                                        }
                                        // The emptiness check avoids EmptyStackException when the
                                        // user climbs above the level where browsing started.
                                        if (!parentStack.isEmpty()) {
                                            parentStack.pop();
                                        }
                                        loadAreas();

                                    } else {
                                        // For a type-3 item, the request id comes from the item's
                                        // areaId, and the item's own id is kept as socode. That
                                        // areaId is what gets pushed onto the stack.
                                        if (type == 3) {
                                            String changeId = ((SiteItem) adapter.getItem(
                                                    position)).getAreaId();
                                            areaId = changeId;
                                            socode = localItemId;
                                            areaType = type;
                                            parentStack.push(areaId);
                                            loadAreas();
                                        } else {
                                            // For any other type, the item's own id becomes the
                                            // node to load and is pushed onto the stack.
                                            areaId = localItemId;
                                            areaType = type;
                                            parentStack.push(localItemId);
                                            loadAreas();
                                        }
                                    }

                                }

                            });

                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the starting node from the intent extras "areaId", "socode", "type" and "littem", the
     * same keys the OK button sends back, and wires up the views.
     */
    public void initViews() {
        Intent intent = getIntent();
        areaId = intent.getStringExtra("areaId");
        socode = intent.getStringExtra("socode");
        areaType = intent.getIntExtra("type", -1);
        areaName = intent.getStringExtra("littem");
        itemLayout = (RelativeLayout) findViewById(R.id.r_item);

        titleText = (TextView) findViewById(R.id.devicedateid);
        okButton = (TextView) findViewById(R.id.activity_title_ok);
        // The button stays hidden until a loaded node has a parent id above zero.
        okButton.setVisibility(View.INVISIBLE);
        backButton = (ImageView) findViewById(R.id.ala_back);
        backText = (TextView) findViewById(R.id.text_back);
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        okButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.sulist);

        pinyinHelper = PinyinUtils.getInstance();
        dataCache = new DataCache();
        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);

        // The list is filtered on every text change; only onTextChanged does any work.
        searchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterAreas(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // refresh
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.myswipe_container);

        // A pull gesture calls onRefresh, which reloads the current level; both callbacks of the
        // request stop the spinner.
        swipeLayout.setOnRefreshListener(this);

        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeLayout.setDistanceToTriggerSync(200);// 下拉多少距离才执行刷新动作。。
        swipeLayout.setProgressBackgroundColor(R.color.white);
        swipeLayout.setSize(SwipeRefreshLayout.LARGE);

    }

    @Override
    public void onClick(View v) {
        // Either back control closes the screen without setting a result.
        switch (v.getId()) {
            case R.id.ala_back:
            case R.id.text_back:
                finish();
                break;

            // Returns the current node under the same extra keys the screen was started with, so
            // the caller can relaunch the browser at the same place.
            case R.id.activity_title_ok:
                Intent intent = new Intent();
                intent.putExtra("areaId", areaId);
                intent.putExtra("socode", socode);
                intent.putExtra("type", areaType);
                intent.putExtra("littem", areaName);
                String pareentId = "";
                // The stack is joined from bottom to top with a comma after each id; for example,
                // a stack holding 5 and then 12 gives "5,12,".
                for (int i = 0; i < parentStack.size(); i++) {
                    pareentId += parentStack.get(i) + ",";
                }
                Log.d("hwl", "parent_areaId = " + pareentId);
                intent.putExtra("parent_areaId", pareentId);
                // The result code 1 is what the caller receives together with this intent.
                setResult(1, intent);
                finish();
                break;

        }
    }

    /**
     * The views must exist before loadAreas, because its callbacks use swipeLayout, titleText,
     * okButton and listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.areaview_activity);
        initViews();
        loadAreas();
    }

    @Override
    public void onRefresh() {
        loadAreas();
    }

}
