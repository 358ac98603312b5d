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

import app.adapter.AlarmListAdapter2;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.model.AlarmItem;

/**
 * Lists the sensors of the FSU in the "FsuId" extra with their real-time alarm state, and reports
 * to CrossListActivity through updateRealAlarm: 1 when a sensor is in alarm (state other than 0)
 * or the list could not be loaded, 0 otherwise.
 */
@SuppressLint("ResourceAsColor")
public class AlarmFragment3 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private PromptDialog loadingDialog;
    private View rootView;
    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    private AlarmListAdapter2 adapter;
    private List<AlarmItem> items;
    private TextView emptyText;
    private String fsuId;
    private CrossListActivity activity;

    /**
     * Requests alarmSensorByFsuUrl + fsuId. The body's "info" holds one entry per sensor with its
     * "sensorName" and alarm "state". A null or empty body changes no rows.
     */
    private void loadAlarmData() {
        try {
            ApiClient.sendRequest(ApiConfig.alarmSensorByFsuUrl + fsuId, null, new HttpCallback() {
                @Override
                public void onStart() {
                    loadingDialog.showLoadingMessage("正在加载...");
                    super.onStart();
                }

                @Override
                public void onSuccess(String response) {
                    if (response != null && response.length() != 0) {
                        swipeContainer.setRefreshing(false);
                        items.clear();
                        loadingDialog.dismiss();
                        try {
                            String dataStr = new JSONObject(response).getString("info");
                            Log.d("qs", dataStr);
                            JSONArray array = new JSONArray(dataStr);
                            int inAlarm = 0;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                AlarmItem item = new AlarmItem();
                                int state = object.getInt("state");
                                if (state != 0) {
                                    inAlarm = 1;
                                }
                                item.setTitle(object.getString("sensorName"));
                                item.setState(state);
                                items.add(item);
                            }
                            activity.updateRealAlarm(inAlarm);
                            if (items.size() > 0) {
                                emptyText.setVisibility(View.GONE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            listView = (ListView) rootView.findViewById(R.id.alarmlistview);
                            adapter = new AlarmListAdapter2(items, getActivity());
                            listView.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            items.clear();
                            emptyText.setVisibility(View.VISIBLE);
                            listView = (ListView) rootView.findViewById(R.id.alarmlistview);
                            adapter = new AlarmListAdapter2(items, getActivity());
                            listView.setAdapter(adapter);
                            activity.updateRealAlarm(1);
                        }
                    } else {
                        swipeContainer.setRefreshing(false);
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    swipeContainer.setRefreshing(false);
                    loadingDialog.showError("加载失败");
                    activity.updateRealAlarm(1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before loadAlarmData, whose callbacks use these fields.
     */
    private void initAlarmViews() {
        loadingDialog = new PromptDialog(getActivity());
        loadingDialog.getConfig().setCancelable(true)
                .setCornerRadius(3f)
                .setDuration(2000);
        // The host must be a CrossListActivity.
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
        swipeContainer.setProgressBackgroundColor(R.color.white);
        swipeContainer.setSize(SwipeRefreshLayout.LARGE);
    }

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
