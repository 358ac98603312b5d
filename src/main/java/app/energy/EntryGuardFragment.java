/*
 * Shows a filterable, paged list of entry guards and lets the user switch one on or off through
 * the server. onCreateView inflates the layout and calls initView, which wires the views, fills
 * the fixed status and on/off option lists and starts loadAreas. The area and status drop-downs
 * set selectedAreaId and selectedStatus and call loadEntryGuards to start again from page one, and
 * the scroll listener asks for the next page when the list stops at its bottom. Each page response
 * replaces pageGuardList on the UI thread, and refreshEntryGuardList appends it to guardList and
 * advances pageNum. Tapping a row's control opens a popup, and the chosen value is posted by
 * controlEntryGuard, with the outcome shown in the prompt dialog.
 */
package app.energy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.AreaAdapter;
import app.adapter.AreaListAdapter;
import app.adapter.EntryGuardAdapter;
import app.adapter.InfoListAdapter;
import app.adapter.StatusAdapter;
import app.api.ApiConfig;
import app.model.AreaInfo;
import app.model.AreaItem;
import app.model.EntryGuard;
import app.model.OptionItem;
import app.dialog.PromptDialog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 门禁列表界面
 */
public class EntryGuardFragment extends BaseFragment implements OnClickListener,
        EntryGuardAdapter.OnControlClickListener {

    /**
     * Inflated in onCreateView before initView runs; every findViewById in initView and the
     * popup's anchor depend on it.
     */
    private View rootView;
    private ListView statusList, areaListView, subAreaListView, entryGuardListView;
    private LinearLayout areaListFilter, statusListFilter, llAreaToggle, llStatusToggle;
    private ImageView arrowDownArea, arrowUpArea, arrowDownStatus, arrowUpStatus, noDataImageView;
    private TextView areaNameTextView, statusTextView;
    private ProgressDialog progressDialog;
    private PopupWindow controlPopup;
    private FrameLayout entryGuardFrameLayout;

    private AreaAdapter areaAdapter;
    private AreaListAdapter subAreaAdapter;
    private EntryGuardAdapter entryGuardAdapter;
    private StatusAdapter statusAdapter;

    /**
     * Index 0 holds the root area built from areaId and areaName in the response; the later
     * entries come from node1 and carry their own children.
     */
    private List<AreaInfo> areaList;
    private List<AreaItem> subAreaList;
    /**
     * guardList accumulates every page shown so far and backs the adapter, while pageGuardList
     * holds only the latest page until refreshEntryGuardList appends it.
     */
    private List<EntryGuard> guardList;
    private List<EntryGuard> pageGuardList;
    /**
     * Status choices reuse AreaInfo so that getId carries the status value sent to the server,
     * with the empty id meaning no status filter.
     */
    private List<AreaInfo> statusOptions;
    private List<OptionItem> controlOptions;

    /**
     * Tracks which drop-down is open; onClick keeps at most one of the two expanded at a time.
     */
    private boolean isAreaExpanded = false;
    private boolean isStatusExpanded = false;

    // ========== 分页相关 ==========
    private PromptDialog dialogShow;
    /**
     * Set by onScroll when the last adapter position, footer included, is on screen, and read when
     * scrolling settles.
     */
    private boolean isScrollToBottom;
    /**
     * Next page to request, starting at 1. It only advances when a non-empty page is appended, so
     * a failed or empty load asks for the same page again.
     */
    private int pageNum = 1;
    /**
     * Number of 50-row pages derived from the server's record count; it stays 0 until the first
     * successful response.
     */
    private int pageCount;
    private View footView;
    /**
     * Cleared while a page request is in flight so further scroll events do not start a second
     * request, and set again when a non-empty page is added or a request fails or cannot be
     * parsed.
     */
    private boolean canLoadMore = true;

    private int currentPageItemCount = 0;
    private int totalItemCount = 0;

    // ========== 筛选参数 ==========
    private String selectedAreaId = "";
    private String selectedStatus = "";

    /**
     * Order matters here: adapters must exist before the option lists are filled and bound, and
     * the list fields must be created before the item listeners can read them.
     */
    private void initView() {
        dialogShow = new PromptDialog(getActivity());
        // The prompt dialog is shared by list loading and switching to report errors and results,
        // each shown for 2000 ms and dismissable.
        dialogShow.getConfig().setCancelable(true).setCornerRadius(3.0F).setDuration(2000L);

        guardList = new ArrayList<EntryGuard>();
        pageGuardList = new ArrayList<EntryGuard>();

        areaListFilter = (LinearLayout) rootView.findViewById(R.id.detail_area_list_filter);
        statusListFilter = (LinearLayout) rootView.findViewById(R.id.detail_status_list_filter);

        llAreaToggle = (LinearLayout) rootView.findViewById(R.id.llarea);
        llStatusToggle = (LinearLayout) rootView.findViewById(R.id.llstatus);

        llAreaToggle.setOnClickListener(this);
        llStatusToggle.setOnClickListener(this);

        arrowDownArea = (ImageView) rootView.findViewById(R.id.ivarrowdown_area);
        arrowUpArea = (ImageView) rootView.findViewById(R.id.ivarrowup_area);
        arrowDownStatus = (ImageView) rootView.findViewById(R.id.ivarrowdown_status);
        arrowUpStatus = (ImageView) rootView.findViewById(R.id.ivarrowup_status);

        noDataImageView = (ImageView) rootView.findViewById(R.id.ivnodata);

        areaNameTextView = (TextView) rootView.findViewById(R.id.tv_area);
        statusTextView = (TextView) rootView.findViewById(R.id.tv_status);

        entryGuardFrameLayout = (FrameLayout) rootView.findViewById(R.id.fl_entryguard);

        areaList = new ArrayList<AreaInfo>();
        subAreaList = new ArrayList<AreaItem>();
        statusOptions = new ArrayList<AreaInfo>();

        areaListView = (ListView) rootView.findViewById(R.id.arealistview);
        subAreaListView = (ListView) rootView.findViewById(R.id.subarealistview);
        entryGuardListView = (ListView) rootView.findViewById(R.id.entryguardlist);
        statusList = (ListView) rootView.findViewById(R.id.statuslistview);

        areaAdapter = new AreaAdapter();
        subAreaAdapter = new AreaListAdapter();
        entryGuardAdapter = new EntryGuardAdapter();
        statusAdapter = new StatusAdapter();

        // Routes each row's control tap back to onControlClick on this fragment.
        entryGuardAdapter.setListener(this);

        areaListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AreaInfo bean = areaList.get(position);
                // Position 0 is the root area, so it is selected directly and a fresh load begins.
                // Any other row only fills the second column with its children, and selection
                // happens there.
                if (position == 0) {
                    collapseAreaFilter();

                    selectedAreaId = bean.getId();
                    areaNameTextView.setText(bean.getName());

                    loadEntryGuards(selectedAreaId, selectedStatus, true);
                } else {
                    // subAreaList is replaced here so the sub-area click listener reads from the
                    // same list the adapter shows.
                    subAreaList = bean.getChildren();
                    subAreaAdapter.init(getActivity(), subAreaList);
                    subAreaListView.setAdapter(subAreaAdapter);
                    subAreaAdapter.notifyDataSetChanged();
                }
            }
        });

        subAreaListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Choosing a sub-area closes the area drop-down, shows the sub-area's name and
                // reloads from page one with the current status filter.
                collapseAreaFilter();

                AreaItem bean = subAreaList.get(position);
                selectedAreaId = bean.getId();
                areaNameTextView.setText(bean.getName());

                loadEntryGuards(selectedAreaId, selectedStatus, true);
            }
        });

        // Pages in more rows when the user scrolls to the end of the list and lets it come to
        // rest.
        entryGuardListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetches only when the list rests at the bottom, there is a page left and no load
                // is running. For example, with 120 records pageCount is 3, so after two pages
                // pageNum is 3 and one more fetch is allowed.
                if (isScrollToBottom && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && pageNum <= pageCount && canLoadMore) {
                    String message = "总共有" + totalItemCount + "条，" + pageCount + "页数据，正在获取第" + pageNum + "页数据...";
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    // Set before the request so that repeated idle events at the bottom cannot
                    // queue the same page twice.
                    canLoadMore = false;
                    loadEntryGuards(selectedAreaId, selectedStatus, false);
                    // The footer acts as a loading indicator until refreshEntryGuardList or an
                    // error path removes it.
                    entryGuardListView.addFooterView(footView);
                } else if (pageNum > pageCount && canLoadMore) {
                    Toast.makeText(getActivity(), "数据已全部加载完，没有更多数据...", Toast.LENGTH_SHORT).show();
                    canLoadMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The totalItemCount parameter shadows the field here; it is the list's own item
                // count, so the sum equals it only when the last row is visible.
                isScrollToBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
            }
        });

        // Selecting a status closes its drop-down, shows its label and reloads from page one with
        // the current area.
        statusList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AreaInfo bean = statusOptions.get(position);
                collapseStatusFilter();

                selectedStatus = bean.getId();
                statusTextView.setText(bean.getName());

                loadEntryGuards(selectedAreaId, selectedStatus, true);
            }
        });

        // The status list needs statusAdapter and statusList from above, and loadAreas fills
        // areaList asynchronously.
        initControlOptions();
        initStatusOptions();
        loadAreas();
    }

    /**
     * Only type 1 builds and shows the popup with the on/off options; the item listener likewise
     * acts only for type 1. fsuId and soCode identify the guard the choice is sent for.
     */
    private void showSwitchPopup(final int type, final String fsuId, final String soCode) {
        View popupView = getLayoutInflater().inflate(
                R.layout.hometop_popuwindowlist_title, null, false);
        ListView listView = (ListView) popupView.findViewById(R.id.listView);

        if (type == 1) {
            controlPopup = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set so that the outside-touch setting can dismiss the popup
            // on older platform versions.
            controlPopup.setBackgroundDrawable(new BitmapDrawable());
            controlPopup.setOutsideTouchable(true);
            controlPopup.setTouchable(true);
            controlPopup.setFocusable(true);
            controlPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            InfoListAdapter listAdapter = new InfoListAdapter(getActivity(),
                    controlOptions);
            listView.setAdapter(listAdapter);
        }

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (type == 1) {
                    if (controlOptions == null)
                        return;
                    // The option's code is the switch value posted to the server, "0" for on and
                    // "1" for off as set in initControlOptions.
                    OptionItem switchType = controlOptions.get(position);
                    Log.d("dev", "item.getCode() = " + switchType.getCode());
                    controlEntryGuard(fsuId, soCode, switchType.getCode());
                    // The popup is dismissed right after the request is queued; the result is
                    // reported later by the prompt dialog.
                    controlPopup.dismiss();
                }
            }
        });
    }

    /**
     * Reuses one ProgressDialog for the fragment's lifetime and only updates its message on later
     * calls.
     */
    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            // 设置进度条风格，风格为圆形，旋转的
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // 设置ProgressDialog 提示信息
        progressDialog.setMessage(msg);
        // 设置ProgressDialog 是否可以按退回按键取消
        progressDialog.setCancelable(true);
        // 显示
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Callbacks from OkHttp run off the UI thread. This posts UI work to the activity and silently
     * drops it when the fragment is no longer attached and getActivity returns null.
     */
    private void runOnUi(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Loads the area tree for the user id stored in preferences and appends it to areaList, which
     * starts empty in initView. Only a response with code 1 changes the list; failures, empty
     * bodies and JSON errors leave it as it is.
     */
    public void loadAreas() {

        // The same stored user id is sent by controlEntryGuard as userId.
        int id = PrefsUtils.getInt(getActivity(), "id");

        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("id", String.valueOf(id));

        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(ApiConfig.areaInfoUrl)
                .post(formBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dev", String.valueOf(e.getMessage()));

                runOnUi(new Runnable() {
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in result for both the empty check
                // and the JSON parse.
                String result = response.body().string();

                if (result == null || result.length() == 0) {
                    runOnUi(new Runnable() {
                        public void run() {
                        }
                    });
                    return;
                }
                Log.d("dev", "response -------------> " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int s = jsonObject.getInt("code");
                    if (s == 1) {
                        runOnUi(new Runnable() {
                            public void run() {
                            }
                        });

                        Log.d("dev", "查询成功!");
                        // The root area is added before the node1 entries so that it sits at
                        // position 0, which the area click listener treats as select-directly.
                        String areaId = jsonObject.getString("areaId");
                        String areaName = jsonObject.getString("areaName");

                        // 添加根区域
                        AreaInfo rootBean = new AreaInfo();
                        rootBean.setId(areaId);
                        rootBean.setName(areaName);
                        areaList.add(rootBean);

                        String rows = jsonObject.getString("node1");
                        Log.d("dev", "node1 = " + rows);
                        Gson gson = new Gson();
                        // Gson maps the node1 array text into AreaInfo objects, including their
                        // children lists used for the second column.
                        List<AreaInfo> jsonListObject = gson.fromJson(rows,
                                new TypeToken<List<AreaInfo>>() {
                                }.getType());

                        areaList.addAll(jsonListObject);
                        Log.d("dev", "mylist.size() = " + areaList.size());

                        // The list is built on the network thread, but the adapter is refreshed on
                        // the UI thread.
                        runOnUi(new Runnable() {
                            public void run() {
                                refreshAreaList();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests one page of 50 guards for the given area and status. With isFreshAll the paging
     * state and both lists are reset first, so the request is for page 1. Otherwise pageNum is the
     * next page and its rows are appended.
     */
    public void loadEntryGuards(String areaId, String status, boolean isFreshAll) {
        try {
            if (isFreshAll) {
                pageNum = 1;
                guardList.clear();
                pageGuardList.clear();
                currentPageItemCount = 0;
                totalItemCount = 0;
            }

            // The spinner is hidden when a response or failure comes back.
            showProgress("正在加载...");
            OkHttpClient client = new OkHttpClient();

            Log.d("dev", "status -------------> " + status);

            FormBody.Builder formBuilder = new FormBody.Builder();

            JSONObject info = null;
            // An empty status sends only areaId, page and rows. Otherwise the status goes in a
            // nested seljson value, for example status "1" gives
            // {"info":{"condition":{"fsuId":"","soCode":"","soLineStatus":"1"}}}.
            if (status.length() <= 0) {
                formBuilder.add("areaId", areaId).add(
                        "page", String.valueOf(pageNum)).add("rows", "50");
            } else {
                JSONObject object = new JSONObject();
                object.put("fsuId", "");
                object.put("soCode", "");
                object.put("soLineStatus", status);
                Log.d("dev", "object -------------> " + object.toString());

                JSONObject condition = new JSONObject();
                condition.put("condition", object);

                Log.d("dev", "condition -------------> " + condition.toString());

                info = new JSONObject();
                info.put("info", condition);

                Log.d("dev", "info -------------> " + info.toString());

                formBuilder.add("areaId", areaId).add(
                        "page", String.valueOf(pageNum)).add("rows", "50")
                        .add("seljson", info.toString());
            }

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder().url(ApiConfig.egSoStatusUrl)
                    .post(formBody).build();

            // Every failure path below restores canLoadMore or shows the no-data image so that the
            // screen is not left waiting on a request that will not finish.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("dev", String.valueOf(e.getMessage()));

                    runOnUi(new Runnable() {
                        public void run() {
                            hideProgress();
                            // Re-enables paging and removes the loading footer so the same page
                            // can be requested again by scrolling.
                            canLoadMore = true;
                            if (footView != null) {
                                entryGuardListView.removeFooterView(footView);
                            }
                            dialogShow.showError("查询失败");
                            entryGuardListView.setVisibility(View.GONE);
                            noDataImageView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Wrapped so that an exception while dismissing the dialog does not stop
                        // the response from being handled.
                        hideProgress();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    String result = response.body().string();

                    if (result == null || result.length() == 0) {
                        runOnUi(new Runnable() {
                            public void run() {
                                dialogShow.showError("查询失败");
                                entryGuardListView.setVisibility(View.GONE);
                                noDataImageView.setVisibility(View.VISIBLE);
                            }
                        });
                        return;
                    }
                    Log.d("dev", "response -------------> " + result);

                    try {
                        Log.d("dev", "result = " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int s = jsonObject.getInt("code");

                        Log.d("dev", "s -------------> " + s);

                        // Any code other than 1 is shown as a failed query and the list is
                        // replaced by the no-data image.
                        if (s != 1) {
                            Log.d("dev", "查询失败");
                            runOnUi(new Runnable() {
                                public void run() {
                                    dialogShow.showError("查询失败");
                                    entryGuardListView.setVisibility(View.GONE);
                                    noDataImageView.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            String records = jsonObject.getString("records");
                            // A records value that is not a number throws, which the catch below
                            // turns into the failure display.
                            int recordCount = Integer.parseInt(records);
                            totalItemCount = recordCount;

                            String rows = jsonObject.getString("rows");
                            Log.d("dev", "rows = " + rows);
                            Gson gson = new Gson();
                            final List<EntryGuard> jsonListObject = gson.fromJson(rows,
                                    new TypeToken<List<EntryGuard>>() {
                                    }.getType());
                            Log.d("dev", "jsonListObject.size() = " + jsonListObject.size());

                            // pageCount is the ceiling of records over 50, the page size sent as
                            // rows. For example, 100 records give 2 pages and 101 give 3, while 0
                            // gives 0, so the scroll listener will not page further.
                            if (recordCount % 50 == 0) {
                                pageCount = recordCount / 50;
                            } else {
                                pageCount = recordCount / 50 + 1;
                            }
                            Log.d("dev", "allpage = " + pageCount);

                            // pageGuardList is touched only on the UI thread, where
                            // refreshEntryGuardList reads it right after it is replaced.
                            runOnUi(new Runnable() {
                                public void run() {
                                    pageGuardList.clear();
                                    pageGuardList.addAll(jsonListObject);
                                    refreshEntryGuardList();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Parse or mapping errors show the failure state and restore paging, the
                        // same as a network failure.
                        e.printStackTrace();
                        runOnUi(new Runnable() {
                            public void run() {
                                dialogShow.showError("查询失败");
                                entryGuardListView.setVisibility(View.GONE);
                                noDataImageView.setVisibility(View.VISIBLE);
                                canLoadMore = true;
                                if (footView != null) {
                                    entryGuardListView.removeFooterView(footView);
                                }
                            }
                        });
                    }

                }
            });
        } catch (Exception e) {
            // Errors while building the seljson JSON end up here, before any request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Builds the fixed status choices: "" (all), "1", "0" and "2". Each id is passed as the status
     * argument of loadEntryGuards, where "" means no filter.
     */
    public void initStatusOptions() {
        AreaInfo bean = new AreaInfo();
        bean.setId("");
        bean.setName("全部（状态）");
        statusOptions.add(bean);

        bean = new AreaInfo();
        bean.setId("1");
        bean.setName("在线");
        statusOptions.add(bean);

        bean = new AreaInfo();
        bean.setId("0");
        bean.setName("离线");
        statusOptions.add(bean);

        bean = new AreaInfo();
        bean.setId("2");
        bean.setName("长离线");
        statusOptions.add(bean);

        // Binds the adapter to statusList once; the options never change after this.
        statusAdapter.setup(getActivity(), statusOptions);
        statusList.setAdapter(statusAdapter);
        statusAdapter.notifyDataSetChanged();
    }

    /**
     * Two switch choices are offered: "开" with code "0" and "关" with code "1". Each code is sent
     * as switchVal by controlEntryGuard.
     */
    public void initControlOptions() {
        controlOptions = new ArrayList<>();

        OptionItem bean = new OptionItem();
        bean.setName("开");
        bean.setCode(String.valueOf(0));
        controlOptions.add(bean);

        bean = new OptionItem();
        bean.setName("关");
        bean.setCode(String.valueOf(1));
        controlOptions.add(bean);
    }

    /**
     * Hides the area drop-down, shows the up arrow and grays the label, which is the reverse of
     * expandAreaFilter.
     */
    public void collapseAreaFilter() {
        areaListFilter.setVisibility(View.GONE);
        arrowDownArea.setVisibility(View.GONE);
        arrowUpArea.setVisibility(View.VISIBLE);
        areaNameTextView.setTextColor(getResources().getColor(R.color.gray));
        isAreaExpanded = false;
    }

    // 收起状态区域
    public void collapseStatusFilter() {
        statusListFilter.setVisibility(View.GONE);
        arrowDownStatus.setVisibility(View.GONE);
        arrowUpStatus.setVisibility(View.VISIBLE);
        statusTextView.setTextColor(getResources().getColor(R.color.gray));
        isStatusExpanded = false;
    }

    /**
     * Called by EntryGuardAdapter for a row's control button; the guard's fsuId and soCode are
     * carried into the popup and on to controlEntryGuard.
     */
    @Override
    public void onControlClick(EntryGuard guard) {
        Log.d("dev", "bean.getFsuId() = " + guard.getFsuId());
        Log.d("dev", "bean.getSoCode() = " + guard.getSoCode());

        showSwitchPopup(1, guard.getFsuId(), guard.getSoCode());
    }

    /**
     * Rebinds the adapter to the whole areaList after loadAreas has appended to it.
     */
    void refreshAreaList() {
        areaAdapter.setData(getActivity(), areaList);
        areaListView.setAdapter(areaAdapter);
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the latest page, advances pageNum and re-enables paging, then shows either the list
     * or the no-data image. An empty page changes neither pageNum nor canLoadMore.
     */
    void refreshEntryGuardList() {
        if (pageGuardList.size() > 0) {
            guardList.addAll(pageGuardList);
            entryGuardAdapter.setup(getActivity(), guardList);

            // On the first page the footer is added before setAdapter and removed again. Older
            // ListView versions only accept footers later if one was present when the adapter was
            // set, and the scroll listener adds it back while a page loads.
            if (pageNum == 1) {
                footView = View.inflate(getActivity(), R.layout.footer, null);
                entryGuardListView.addFooterView(footView);
                entryGuardListView.setAdapter(entryGuardAdapter);
                entryGuardListView.removeFooterView(footView);
            }

            entryGuardAdapter.notifyDataSetChanged();

            // Moves on to the next page only after rows have been added, so the next scroll
            // request asks for the following page.
            pageNum++;
            canLoadMore = true;

            // Removes the loading footer that the scroll listener added for this page, if one is
            // still attached.
            if (entryGuardListView.getFooterViewsCount() > 0) {
                entryGuardListView.removeFooterView(footView);
            }
        }

        // Based on guardList rather than the page, so an empty later page keeps the rows already
        // shown.
        if (guardList.size() > 0) {
            noDataImageView.setVisibility(View.GONE);
            entryGuardListView.setVisibility(View.VISIBLE);
        } else {
            entryGuardListView.setVisibility(View.GONE);
            noDataImageView.setVisibility(View.VISIBLE);
        }
    }

    // 控制开/关
    public void controlEntryGuard(String fsuId, String soCode, String switchType) {
        // Posts the chosen switch value for one guard, identified by fsuId and soCode, along with
        // the stored user id. The server's msg text is shown as success when code is 1 and as an
        // error otherwise.
        int id = PrefsUtils.getInt(getActivity(), "id");

        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        // memberPassId is sent empty and flag is fixed at "1"; switchVal is the option code chosen
        // in the popup.
        formBuilder.add("fsuId", fsuId).add("soCode", soCode).add("memberPassId", "")
                .add("switchVal", switchType).add("flag", "1").add("userId", String.valueOf(id));

        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(ApiConfig.egSendOpenDoorUrl)
                .post(formBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dev", String.valueOf(e.getMessage()));

                runOnUi(new Runnable() {
                    public void run() {
                        dialogShow.showError("控制失败");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                if (result == null || result.length() == 0) {

                    runOnUi(new Runnable() {
                        public void run() {
                            dialogShow.showError("控制失败");
                        }
                    });
                    return;
                }
                Log.d("dev", "response -------------> " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Read before code, so a response without msg throws and no result is shown.
                    final String msg = jsonObject.getString("msg");

                    int s = jsonObject.getInt("code");
                    // Only code 1 counts as success; the server's own msg is shown in both
                    // branches.
                    if (s == 1) {
                        Log.d("dev", "控制成功!");

                        runOnUi(new Runnable() {
                            public void run() {
                                dialogShow.showSuccess(msg);
                            }
                        });
                    } else {
                        Log.d("dev", "控制失败!");

                        runOnUi(new Runnable() {
                            public void run() {
                                dialogShow.showError(msg);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 展开区域
    public void expandAreaFilter() {
        // Shows the area drop-down with the down arrow and a green label; collapseAreaFilter
        // undoes each of these steps.
        areaListFilter.setVisibility(View.VISIBLE);
        arrowDownArea.setVisibility(View.VISIBLE);
        arrowUpArea.setVisibility(View.GONE);
        areaNameTextView.setTextColor(getResources().getColor(R.color.green));
        isAreaExpanded = true;
    }

    // 展开状态区域
    public void expandStatusFilter() {
        // Shows the status drop-down with the down arrow and a green label; collapseStatusFilter
        // undoes each of these steps.
        statusListFilter.setVisibility(View.VISIBLE);
        arrowDownStatus.setVisibility(View.VISIBLE);
        arrowUpStatus.setVisibility(View.GONE);
        statusTextView.setTextColor(getResources().getColor(R.color.green));
        isStatusExpanded = true;
    }

    /**
     * Each header toggles its own drop-down and first closes the other, so both are never open
     * together.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llarea:
                if (isStatusExpanded) {
                    collapseStatusFilter();
                }

                if (!isAreaExpanded) {
                    expandAreaFilter();
                } else {
                    collapseAreaFilter();
                }
                break;
            case R.id.llstatus:
                if (isAreaExpanded) {
                    collapseAreaFilter();
                }

                if (!isStatusExpanded) {
                    expandStatusFilter();
                } else {
                    collapseStatusFilter();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be assigned before initView, which looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_entryguard, null);
        initView();
        return rootView;
    }

}
