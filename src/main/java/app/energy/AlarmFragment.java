/*
 * Shows one list row per entry of the response's "info" array, each with a sensor name and its
 * historical alarm count, for the unit whose id arrives in the hosting activity's "FsuId" intent
 * extra. It also reports a 0/1 flag to the hosting CrossListActivity. onCreateView builds the
 * views and then issues the first request, and a swipe pull or a tap on the empty-state text
 * repeats the same request. Each successful response clears the shared items list, refills it and
 * binds a fresh AlarmAdapter over it, while a failed request only stops the spinner and shows an
 * error.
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

import app.adapter.AlarmAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.model.AlarmItem;

@SuppressLint("ResourceAsColor")
public class AlarmFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private PromptDialog loadingDialog;
    private View rootView;
    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    private AlarmAdapter adapter;
    /**
     * Created once in initAlarmViews and reused; every non-empty response clears it before
     * refilling, so rows from an earlier load are not kept past the next non-empty reply.
     */
    private List<AlarmItem> items;
    private TextView emptyText;
    /**
     * Read from the "FsuId" extra in onCreateView and appended to the request URL; if the extra is
     * absent, string concatenation appends the text "null".
     */
    private String fsuId;
    /**
     * Host activity cast in initAlarmViews, so the fragment must be attached to a
     * CrossListActivity or that cast throws ClassCastException; it receives the alarm flag after
     * each fully parsed response.
     */
    private CrossListActivity activity;

    /**
     * Requests sensorByFsuUrl + fsuId. A null or empty body changes no rows. Unlike the realtime
     * list, a failure here leaves the activity's flag untouched.
     */
    private void loadAlarmData() {
        try {
            ApiClient.sendRequest(ApiConfig.sensorByFsuUrl + fsuId, null, new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    if (response != null && response.length() != 0) {
                        System.out.println("数据请求成功" + response);
                        // Spinner and dialog are closed before parsing, so a parse error below
                        // leaves no progress indicator showing.
                        swipeContainer.setRefreshing(false);
                        items.clear();
                        loadingDialog.dismiss();
                        try {
                            // "info" holds the array as a JSON string. A missing "sensorName" or
                            // "hisAlarmCount" stops reading the remaining sensors.
                            String dataStr = new JSONObject(response).getString("info");
                            Log.d("qs", dataStr);
                            JSONArray array = new JSONArray(dataStr);
                            // isFine starts at 1 and drops to 0 once any sensor reports zero
                            // historical alarms: counts [3, 0] end at 0 and the activity gets 1,
                            // while [2, 5] or an empty array keep 1 and the activity gets 0.
                            int isFine = 1;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                AlarmItem item = new AlarmItem();
                                String sensorName = object.getString("sensorName");
                                int unnormalNum = object.getInt("hisAlarmCount");
                                if (unnormalNum == 0) {
                                    isFine = 0;
                                }
                                item.setSensorName(sensorName);
                                item.setHisAlarmCount(unnormalNum);
                                items.add(item);
                            }
                            //更新UI
                            if (isFine == 0) {
                                activity.updateHistoryAlarm(1);
                            } else {
                                activity.updateHistoryAlarm(0);
                            }
                            if (items != null && items.size() > 0) {
                                emptyText.setVisibility(View.GONE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            swipeContainer.setRefreshing(false);
                            // The list view and adapter are looked up and rebuilt on each load, so
                            // the view is bound to items as refilled by this response.
                            listView = (ListView) rootView.findViewById(R.id.alarmlistview);
                            adapter = new AlarmAdapter(items, getActivity());
                            listView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Sensors parsed before the bad entry stay in items and are still
                            // shown; the empty text appears only if none were parsed.
                            emptyText.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
                            listView = (ListView) rootView.findViewById(R.id.alarmlistview);
                            adapter = new AlarmAdapter(items, getActivity());
                            listView.setAdapter(adapter);
                        }
                    } else {
                        swipeContainer.setRefreshing(false);
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    swipeContainer.setRefreshing(false);
                    // A network failure leaves items and the adapter as they were, so the previous
                    // rows stay on screen.
                    loadingDialog.showError("加载失败");
                }

                @Override
                public void onStart() {
                    // No loading message is shown here; onRefresh and the empty-text tap show
                    // their own before calling loadAlarmData, while the first load from
                    // onCreateView shows none.
                    super.onStart();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before loadAlarmData, because the request callbacks use loadingDialog, items,
     * emptyText, swipeContainer and activity, all of which are set here.
     */
    private void initAlarmViews() {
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
                loadAlarmData();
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
     * Views and fields are set up first, then fsuId is read, then the first load starts; reading
     * fsuId after loadAlarmData would put "null" in the first URL.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.alarmcrossfragment, null);
        initAlarmViews();
        fsuId = getActivity().getIntent().getStringExtra("FsuId");
        loadAlarmData();
        return rootView;
    }

    @Override
    public void onRefresh() {
        loadingDialog.showLoadingMessage("正在刷新...");
        loadAlarmData();
    }
}
