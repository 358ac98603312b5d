/*
 * Shows alarms fetched from the hisAlarmDataUrl endpoint in a list, 50 rows per request, and loads
 * further pages as the user scrolls to the bottom. onCreateView starts the first
 * LoadRealAlarmTask; its background step runs requestAlarmData for the current page, and
 * onPostExecute parses the reply with parseAlarms, rebinds the adapter and moves page forward.
 * Paging depends on page, totalPages, canLoadMore and isLastItemVisible, which the scroll listener
 * reads and the task updates. A failed request leaves page as it was, so the next scroll asks for
 * the same page again.
 */
package app.energy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.DialogUtils2;

import app.adapter.AlarmDetailAdapter;
import app.api.ApiConfig;
import app.model.AlarmItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealAlarmFragment extends BaseFragment implements View.OnClickListener
{

    private View rootView;
    /**
     * The list given to the adapter; it is emptied in parseAlarms and rebuilt in onPostExecute.
     */
    private List<AlarmItem> alarms;
    /**
     * Never cleared after initViews, so it grows with every page; after two full pages it holds
     * 100 items.
     */
    private List<AlarmItem> parsedAlarms;
    private ImageView noAlarmImage;
    private AlarmDetailAdapter adapter;
    private TextView alarmCountText;
    private View footerView;
    private ListView alarmList;
    private String areaName;
    private String siteName;
    /**
     * Written by onScroll and read when scrolling stops, to decide whether the list end is on
     * screen.
     */
    private boolean isLastItemVisible;

    /**
     * Page number sent with the next request, starting at 1; onPostExecute increments it only
     * after a reply with a body.
     */
    private int page = 1;
    /**
     * Cleared while a page request is running so that scroll events cannot start a second one. It
     * is set back to true once the request has finished, whether or not it returned data.
     */
    private boolean canLoadMore = true;
    /**
     * Stays 0 until a reply with code 1 is parsed, so before that the page <= totalPages test
     * always fails and no extra page is requested.
     */
    private int totalPages;

    private String soCode;
    private String fsuId;
    /**
     * Both values are appended to every request; an absent extra becomes the text "null" in the
     * URL.
     */
    private void readIntentExtras()
    {
        Intent intent=getActivity().getIntent();
        soCode=intent.getStringExtra("socode");
        fsuId=intent.getStringExtra("fsuid");

    }

    /**
     * Must run after rootView is inflated, since every lookup searches that view.
     */
    private void initViews() {
        parsedAlarms = new ArrayList<AlarmItem>();
        alarms = new ArrayList<AlarmItem>();
        adapter = new AlarmDetailAdapter();
        alarmList = (ListView) rootView.findViewById(R.id.alarmlistview);
        noAlarmImage = (ImageView) rootView.findViewById(R.id.noalarmimage);
        alarmCountText= (TextView) rootView.findViewById(R.id.alarm_items);

        areaName = getActivity().getIntent().getStringExtra("AreaName");
        siteName = getActivity().getIntent().getStringExtra("SiteName");
    }

    @Override
    public void onClick(View v)
    {
        // Both back controls finish the host activity; clicks from other views do nothing.
        switch (v.getId())
        {
            case R.id.ala_back:
            	getActivity().finish();
                break;
            case R.id.text_back:
            	getActivity().finish();
                break;
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_realalarm, null);
        // Starting from page 1 makes a recreated view fetch its list from the beginning.
        page = 1;
        initViews();
        readIntentExtras();
        try {
            // With no network only a toast is shown and nothing is fetched, yet the scroll
            // listener is still set up below.
            Boolean netWorkFlag = NetworkUtils.isNetworkAvailable(getActivity());
            if (netWorkFlag) {
                DialogUtils2.showLoading(getActivity(), "正在加载...");
                // The URL actually fetched is composed in requestAlarmData when the task runs,
                // from page, soCode, fsuId and stored user values.
                new LoadRealAlarmTask().execute(ApiConfig.hisAlarmDataUrl+page+"&socode="+soCode+"&fsuid="+fsuId+"&rows="+50);
            } else if (!netWorkFlag) {
                Toast.makeText(getActivity(), "当前无网络，请设置网络！", Toast.LENGTH_LONG).show();
            }
            // Load the next page once the list has been scrolled to its end
            alarmList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // All four conditions must hold: scrolling has stopped, the last row is
                    // visible, pages remain and no load is pending. Example: with 130 records
                    // totalPages is 3; after page 1 arrives page is 2, so two more loads follow,
                    // and at page 4 the else branch turns canLoadMore off for this view.
                    if (isLastItemVisible
                            && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && page <= totalPages
                            && canLoadMore == true
                            ) {
                        Toast.makeText(getActivity(),
                                "正在获取更多数据...",
                                Toast.LENGTH_SHORT).show();
                        canLoadMore = false;
                        new LoadRealAlarmTask().execute(ApiConfig.hisAlarmDataUrl+page+"&socode="+soCode+"&fsuid="+fsuId+"&rows="+50);
                        // The footer row stays visible until onPostExecute removes it.
                        alarmList.addFooterView(footerView);
                    } else if (page > totalPages && canLoadMore == true) {
                        canLoadMore = false;
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // Example: first visible row 90 plus 10 visible rows equals a totalItemCount
                    // of 100, so the last row is showing; the count includes an attached footer.
                    isLastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
                }
            });
        } catch (RuntimeException e) {
            // A RuntimeException during setup is printed and the inflated view is still returned.
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Resets page so a later view starts from the first page again.
        page = 1;

        super.onDestroyView();
    }
    class LoadRealAlarmTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; a null return means no body was received.
            return requestAlarmData();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // Because parseAlarms empties alarms and returns the full parsedAlarms, addAll
                // leaves alarms with every item loaded so far and no duplicates.
                List<AlarmItem> loadedAlarms = parseAlarms(result);
                alarms.addAll(loadedAlarms);
                adapter.setData(getActivity(), alarms);
                // The first reply adds the footer before setAdapter and removes it again, since
                // older Android versions let a ListView take footers only if one was present when
                // the adapter was set; later pages add the footer from the scroll listener.
                if (page == 1) {
                    try {
                        LayoutInflater inflate = LayoutInflater
                                .from(getActivity());
                        footerView = inflate.inflate(R.layout.footer,null);
                        alarmList.addFooterView(footerView);
                        // When the adapter is empty the list shows the no-alarm image in place of
                        // rows.
                        alarmList.setEmptyView(rootView
                                .findViewById(R.id.noalarmimage));
                        alarmList.setAdapter(adapter);
                        DialogUtils2.dismiss(getActivity());
                        alarmList.removeFooterView(footerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                // Moving to the next page only here means a failed request does not skip a page.
                page++;
                canLoadMore = true;
                // The footer is removed only if one is attached, which avoids a needless call
                // after the first page.
                if (alarmList.getFooterViewsCount() > 0) {
                    alarmList.removeFooterView(footerView);
                }
            } else if (result == null) {
                // Failure path: the loading dialog closes, loading is allowed again, and a toast
                // appears only while the fragment is still attached to an activity.
                DialogUtils2.dismiss(getActivity());
                canLoadMore = true;
                if (alarmList.getFooterViewsCount() > 0) {
                    alarmList.removeFooterView(footerView);
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求数据失败...",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Reads code, records and info from the reply, where info is a JSON array of alarm objects,
     * and returns the accumulated parsedAlarms. It updates alarmCountText, so it must be called on
     * the main thread.
     */
    public List<AlarmItem> parseAlarms(String result) {
    	Log.d("qs",result.toString());
        alarms.clear();
        try {
            JSONObject obj = new JSONObject(result);
            // With any code other than 1 nothing is added and totalPages keeps its previous value.
            if (obj.getInt("code") == 1) {
                String info = obj.getString("info");
                String records=obj.getString("records");
                alarmCountText.setText("共有"+records+"条告警");
                // A records value that is not a number throws NumberFormatException, which the
                // JSONException handler below does not catch.
                int totalCount = Integer.parseInt(records);
                JSONArray jsonArray = new JSONArray(info);
                for (int i = 0; i < jsonArray.length(); i++) {
                    AlarmItem alarm = new AlarmItem();
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                    String suName = jsonObject.getString("suName");
                    String soName = jsonObject.getString("soName");
                    String sensorName = jsonObject.getString("sensorName");
                    int alarmLevel = jsonObject.getInt("alarmLevel");
                    int alarmValue = jsonObject.getInt("alarmValue");
                    String startTime = jsonObject.getString("startTime");
                    String endTime=jsonObject.getString("endTime");
                    String confirmTime=jsonObject.getString("confirmTime");
                    String confirmMember=jsonObject.getString("confirmMember");
                    String alarmNo=jsonObject.getString("alarmNo");
                    // This local shadows the soCode field, so parsing never changes the value sent
                    // in requests.
                    int soCode=jsonObject.getInt("soCode");
                    // Level and value are read as integers and stored on the item as decimal text.
                    String alarmLevelString=""+alarmLevel;
                    String alarmValueString=""+alarmValue;
                    alarm.setConfirmMember(confirmMember);
                    alarm.setConfirmTime(confirmTime);
                    alarm.setAlarmNo(alarmNo);
                    alarm.setSuName(suName);
                    alarm.setSoName(soName);
                    alarm.setSensorName(sensorName);
                    alarm.setAlarmLevel(alarmLevelString);
                    alarm.setAlarmValue(alarmValueString);
                    alarm.setStartTime(startTime);
                    alarm.setEndTime(endTime);
                    alarm.setSoCode(soCode);

                    parsedAlarms.add(alarm);
                }
                // 50 rows per page
                if (totalCount % 50 == 0) {
                    // Page count rounds up: 150 records give exactly 3 pages, and 151 records give
                    // 151 / 50 + 1 = 4 pages.
                    totalPages = totalCount / 50;
                    Log.d("===ALLAGE===", totalPages + " ");
                } else {
                    totalPages = totalCount / 50 + 1;
                    Log.d("===ALLAGE===", totalPages + " ");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedAlarms;
    }
    /**
     * Blocks the background thread until the server answers; the query carries page, the member
     * and role values from PrefsUtils, 50 rows, and the intent's socode and fsuid.
     */
    public String requestAlarmData() {
        StringBuilder builder = null;
        String memberid = PrefsUtils.getString(getActivity(), "memberid");
        String roleId = PrefsUtils.getString(getActivity(), "roleId");
        String roleType = PrefsUtils.getString(getActivity(), "roleType");
        String REQUEST;
        REQUEST = ApiConfig.hisAlarmDataUrl+page+"&memberId="+memberid+"&roleId="+roleId+"&roleType="+roleType+"&rows="+50;
        REQUEST+="&socode="+soCode+"&fsuid="+fsuId;

        HttpGet request = new HttpGet(REQUEST);
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        try {
            response = client.execute(request);
            // Only status 200 is read; any other status, an exception or an empty body leaves
            // builder null or empty, so null is returned.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                InputStream ins = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(ins));

                String line = null;
                builder = new StringBuilder();
                // Lines are appended without their breaks, which the JSON parser does not need.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the connection manager is shut down on both success and failure.
            client.getConnectionManager().shutdown();
        }
        return (builder != null && builder.length() > 0) ? builder
                .toString() : null;
    }

   

}
