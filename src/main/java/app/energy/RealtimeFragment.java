/*
 * Lists one status row per entry of the response's "reportInfo" array for the unit named by the
 * hosting activity's "FsuId" extra, and reports a 0/1 flag to the hosting CrossListActivity.
 * onCreateView prepares the views and issues the first request, and a swipe pull or a tap on the
 * empty-state text repeats it. A parsed response replaces the contents of the shared items list
 * and binds a new SensorStatusAdapter. A parse error empties the list and a failed request keeps
 * it; both show an error and send the flag 1.
 */
package app.energy;

import app.dialog.PromptDialog;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.CrossListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.SensorStatusAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.model.RealtimeItem;

@SuppressLint("ResourceAsColor")
public class RealtimeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private PromptDialog loadingDialog;
    private View rootView;
    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    private SensorStatusAdapter adapter;
    private List<RealtimeItem> items;
    private TextView emptyText;
    /**
     * Read from the "FsuId" extra in onCreateView and appended to checkFsuDataUrl; a missing extra
     * makes the URL end in "null".
     */
    private String fsuId;
    private CrossListActivity activity;

    /**
     * Sends the request and handles the reply in the callback below; initRealtimeViews must have
     * run first, since every branch touches the dialog, spinner, list or activity.
     */
    private void loadRealtimeData() {
        try {
            ApiClient.sendRequest(ApiConfig.checkFsuDataUrl + fsuId, null, new HttpCallback() {
                @Override
                public void onStart() {
                    // The loading message is shown at the start of each request, so the first load
                    // from onCreateView shows one too; on a pull or empty-text tap it follows the
                    // message those paths already showed.
                    loadingDialog.showLoadingMessage("正在加载...");
                    super.onStart();
                }

                @Override
                public void onSuccess(String response) {
                    if (response != null && response.length() != 0) {
                        System.out.println("数据请求成功" + response);
                        swipeContainer.setRefreshing(false);
                        items.clear();
                        loadingDialog.dismiss();
                        try {
                            // "reportInfo" holds the array as a JSON string that is parsed a
                            // second time. Any missing field throws JSONException and is handled
                            // as a failed load in the catch below.
                            String dataStr = new JSONObject(response).getString("reportInfo");
                            Log.d("qs", dataStr);
                            JSONArray array = new JSONArray(dataStr);
                            // isFine becomes 0 once any entry has resultType 0: types [1, 0, 2]
                            // send updateRealData(1), while [1, 2] or an empty array send 0.
                            int isFine = 1;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                RealtimeItem item = new RealtimeItem();
                                String soName = object.getString("soName");
                                String standardName = object.getString("standardName");
                                String resultDesc = object.getString("resultDesc");
                                int resultType = object.getInt("resultType");
                                if (resultType == 0) {
                                    isFine = 0;
                                }
                                item.setSoName(soName);
                                item.setStandardName(standardName);
                                item.setResultDesc(resultDesc);
                                item.setResultType(resultType);
                                items.add(item);
                            }
                            //更新UI
                            if (isFine == 0) {
                                activity.updateRealData(1);
                            } else {
                                activity.updateRealData(0);
                            }
                            if (items != null && items.size() > 0) {
                                emptyText.setVisibility(View.GONE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            swipeContainer.setRefreshing(false);
                            listView = (ListView) rootView.findViewById(R.id.realtimelistview);
                            adapter = new SensorStatusAdapter(getActivity(), items);
                            listView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rows read before the bad entry are discarded, the empty text is
                            // shown, and the flag is set to 1, the same value sent when any entry
                            // has resultType 0.
                            loadingDialog.showError("加载失败");
                            items.clear();
                            emptyText.setVisibility(View.VISIBLE);
                            listView = (ListView) rootView.findViewById(R.id.realtimelistview);
                            adapter = new SensorStatusAdapter(getActivity(), items);
                            listView.setAdapter(adapter);
                            activity.updateRealData(1);
                        }
                    } else {
                        // A null or empty body closes the spinner and dialog but keeps the old
                        // rows and leaves the activity's flag as it was.
                        swipeContainer.setRefreshing(false);
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    swipeContainer.setRefreshing(false);
                    loadingDialog.showError("加载失败");
                    // A network failure keeps the previous rows but still sets the flag to 1.
                    activity.updateRealData(1);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each field the request callbacks use, so it must run before loadRealtimeData; the cast
     * of getActivity throws ClassCastException unless the host is a CrossListActivity.
     */
    private void initRealtimeViews() {
        loadingDialog = new PromptDialog(getActivity());
        loadingDialog.getConfig().setCancelable(true)
                .setCornerRadius(3f)
                .setDuration(2000);
        activity = (CrossListActivity) getActivity();
        items = new ArrayList<>();
        emptyText = (TextView) rootView.findViewById(R.id.txt_nochat);
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.showLoadingMessage("正在重新加载...");
                loadRealtimeData();
            }
        });
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.myswipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setDistanceToTriggerSync(200);
        // 设置下拉动画背景色
        swipeContainer.setProgressBackgroundColor(R.color.white);
        swipeContainer.setSize(SwipeRefreshLayout.LARGE);
    }

    /**
     * fsuId is read after the views are initialised and before the first request, so that request
     * already carries the unit id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.realtimecrossfragment, null);
        initRealtimeViews();
        fsuId = getActivity().getIntent().getStringExtra("FsuId");
        loadRealtimeData();
        return rootView;
    }

    /**
     * Called by the swipe container on pull; each success or failure callback sets refreshing back
     * to false.
     */
    @Override
    public void onRefresh() {
        loadingDialog.showLoadingMessage("正在刷新...");
        loadRealtimeData();
    }
}
