/*
 * Loads alarm records from the server 50 at a time and shows them in a list that requests the next
 * page when scrolled to its end. onCreateView starts the first LoadAlarmListTask, whose background
 * step calls requestAlarmData for the current page. onPostExecute passes the response through
 * parseAlarms, binds the items to the adapter and advances page. The scroll listener and the task
 * share page, totalPages, canLoadMore and isLastItemVisible, and canLoadMore stops the listener
 * from starting a request while another is pending.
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

public class AlarmListFragment extends BaseFragment implements View.OnClickListener
{

	private View rootView;
	/**
	 * Items bound to the adapter; parseAlarms clears this list and onPostExecute refills it from
	 * parsedAlarms.
	 */
	private List<AlarmItem> alarms;
	/**
	 * Created once in initViews and never cleared, so it collects every item parsed since the view
	 * was created.
	 */
	private List<AlarmItem> parsedAlarms;
	private ImageView noAlarmImage;
	private AlarmDetailAdapter adapter;
	private TextView alarmCountText;
	private View footerView;
	private ListView alarmList;
	private String areaName;
	private String siteName;
	private boolean isLastItemVisible;
	/**
	 * 1-based number of the next page to request; it grows by one after each successful response.
	 */
	private int page = 1;
	private boolean canLoadMore = true;
	/**
	 * Computed in parseAlarms from the record total; it stays 0 until a response with code 1 is
	 * parsed, so the scroll listener requests no further page before then.
	 */
	private int totalPages;
	private String soCode;
	private String fsuId;
	/**
	 * A missing extra leaves the field null, which string concatenation turns into the text "null"
	 * in the request URL.
	 */
	private void readIntentExtras()
	{
		Intent intent=getActivity().getIntent();
		soCode=intent.getStringExtra("socode");
		fsuId=intent.getStringExtra("fsuid");
		
	}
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
		// Resetting page makes a recreated view start again from the first page.
		page = 1;
		initViews();
		readIntentExtras();
		try {
			// Without a network only a toast appears and no request starts, but the scroll
			// listener below is still attached.
			Boolean netWorkFlag = NetworkUtils.isNetworkAvailable(getActivity());
			if (netWorkFlag) {
				DialogUtils2.showLoading(getActivity(), "正在加载...");
				// requestAlarmData builds the URL it fetches from page, soCode, fsuId and the
				// stored user values when the task runs; onPostExecute dismisses the loading
				// dialog.
				new LoadAlarmListTask().execute(ApiConfig.alarmDataUrl+page+"&socode="+soCode+"&fsuid="+fsuId+"&rows="+50);
			} else if (!netWorkFlag) {
				Toast.makeText(getActivity(), "当前无网络，请设置网络！", Toast.LENGTH_LONG).show();
			}
			// Load the next page once the list has been scrolled to its end
			alarmList.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				    
					// Example: with totalPages 3, page is 2 after the first load, so scrolling
					// fetches page 2 and then page 3; once page is 4, the else branch clears
					// canLoadMore and no task remains to set it again.
					if (isLastItemVisible
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& page <= totalPages
							&& canLoadMore == true
							) {
						Toast.makeText(getActivity(),
								"正在获取更多数据...", Toast.LENGTH_SHORT).show();
						canLoadMore = false;
                        new LoadAlarmListTask().execute(ApiConfig.alarmDataUrl+page+"&socode="+soCode+"&fsuid="+fsuId+"&rows="+50);
                       // The footer row is shown while the page loads; onPostExecute removes it.
                       alarmList.addFooterView(footerView);

					} else if (page > totalPages && canLoadMore == true) {
						canLoadMore = false;
					}
				}
			    
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			
						int totalItemCount) {
		
					// Example: with rows 40 to 49 visible, 40 plus 10 equals a totalItemCount of
					// 50, so the end is reached; totalItemCount also counts an attached footer.
					isLastItemVisible = (firstVisibleItem + visibleItemCount == totalItemCount);
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		page = 1;
        
		super.onDestroyView();
	}
	class LoadAlarmListTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// requestAlarmData returns null when no body was received, which selects the failure
			// branch of onPostExecute.
			return requestAlarmData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// parseAlarms empties alarms and returns the whole accumulated parsedAlarms, so
				// after addAll alarms holds every item loaded so far, each once.
				List<AlarmItem> loadedAlarms = parseAlarms(result);
                alarms.addAll(loadedAlarms);
				adapter.setData(getActivity(), alarms);
				// On the first page the footer is added before setAdapter and then removed,
				// because older Android versions accept addFooterView only before an adapter is
				// set and the scroll listener adds this footer again for later pages.
				if (page == 1) {
					try {
						LayoutInflater inflate = LayoutInflater
								.from(getActivity());
						footerView = inflate.inflate(R.layout.footer,null);
						alarmList.addFooterView(footerView);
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
				// page advances only after a successful response, so after a failure the next
				// scroll asks for the same page again.
				page++;
				canLoadMore = true;        
				if (alarmList.getFooterViewsCount() > 0) {
					alarmList.removeFooterView(footerView);
				}
			} else if (result == null) {
				// On failure the dialog is dismissed and loading is re-enabled, with page left
				// unchanged.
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
	 * Expects an object with code, records and info, where info holds a JSON array of alarm
	 * objects. It writes the record count into alarmCountText, so it must run on the main thread,
	 * as it does from onPostExecute.
	 */
	public List<AlarmItem> parseAlarms(String result) {
		Log.d("qs",result.toString());
		alarms.clear();
		try {
			JSONObject obj = new JSONObject(result);
			// A code other than 1 leaves parsedAlarms and totalPages unchanged; a JSONException
			// ends parsing and keeps the items added before the failing one.
			if (obj.getInt("code") == 1) {
				String info = obj.getString("info");
				String records=obj.getString("records");
				alarmCountText.setText("共有"+records+"条告警");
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
					// This local shadows the soCode field, so the value used in requests is not
					// changed.
					int soCode=jsonObject.getInt("soCode");
					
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
					// Rounds up: 100 records give 2 pages, and 120 records give 120 / 50 + 1 = 3
					// pages.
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
	 * Blocks on the task's background thread until the server answers, sending page, the stored
	 * member and role values, 50 rows, and the socode and fsuid from the intent.
	 */
	public String requestAlarmData() {
		StringBuilder builder = null;
		String memberid = PrefsUtils.getString(getActivity(), "memberid");
		String roleId = PrefsUtils.getString(getActivity(), "roleId");
		String roleType = PrefsUtils.getString(getActivity(), "roleType");
		String REQUEST;
		REQUEST = ApiConfig.alarmDataUrl+page+"&memberId="+memberid+"&roleId="+roleId+"&roleType="+roleType+"&rows="+50;
		REQUEST+="&socode="+soCode+"&fsuid="+fsuId;

		HttpGet request = new HttpGet(REQUEST);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = client.execute(request);

			// Only a 200 status is read; any other status, an exception or an empty body makes the
			// method return null.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream ins = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(ins));

				String line = null;
				builder = new StringBuilder();

				// readLine strips line breaks, so body lines are joined without separators.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally releases the connection whether or
			// not the request succeeded.
			client.getConnectionManager().shutdown();
		}
		return (builder != null && builder.length() > 0) ? builder
				.toString() : null;
	}

   

}
