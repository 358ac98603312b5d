/*
 * Lists disconnect alarms fetched page by page over HTTP and opens a sensor view for a tapped
 * alarm. initViews starts the first AlarmLoadTask when a network is reported. The task's
 * background step calls requestAlarms for the page in pageNumber, and onPostExecute hands the JSON
 * to parseAlarms, refreshes the adapter and advances pageNumber. The scroll listener starts the
 * next task only when the list rests at its end, pages remain and canLoadMore is set, so at most
 * one scroll-started request runs at a time. parsedAlarms and alarms are shared by parsing, the
 * adapter and the click handler.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.NetworkUtils;

import app.api.ApiConfig;

import app.activity.BaseActivity;

import app.adapter.AlarmDetailAdapter;

import app.dialog.PromptDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.AlarmItem;

/**
 * Shows disconnect alarms ten rows per request and loads the next page when the list comes to rest
 * at its end. Tapping a row opens SensorViewActivity with that alarm's codes and names.
 */
public class AlarmBreakActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private AlarmDetailAdapter alarmAdapter;
	private RelativeLayout backLayout;
	private TextView countView;
	/**
	 * Set by onScroll when the last visible row is the list's last row, footers included, and read
	 * when scrolling stops.
	 */
	private boolean atListEnd;
	
	/**
	 * Holds every alarm parsed so far across pages; parseAlarms only appends to it.
	 */
	private List<AlarmItem> parsedAlarms;
	/**
	 * Backing list for the adapter and item clicks; parseAlarms clears it and onPostExecute
	 * refills it from parsedAlarms, so after each load it holds the accumulated alarms.
	 */
	private List<AlarmItem> alarms;
	/**
	 * Page count derived from the server's total; it stays 0 until a page has been parsed.
	 */
	private int totalPages;
	/**
	 * One-based page to request next; it advances only after a successful load, so a failed page
	 * is asked for again.
	 */
	private int pageNumber = 1;
	private CheckBox messageCheckBox;
	/**
	 * Cleared when a scroll-started load begins or the last page is passed, and set again when any
	 * load finishes.
	 */
	private boolean canLoadMore = true;
	/**
	 * Inflated on the first successful load and null before then.
	 */
	private View footerView; 
	private PromptDialog loadingDialog;
	/**
	 * Sent unchanged as the alarmLevel query parameter of every request.
	 */
	private String alarmLevel = "255";

	/**
	 * 初始化
	 */
	private void initViews() {
		loadingDialog = new PromptDialog(AlarmBreakActivity.this);
		loadingDialog.getConfig().setCancelable(true).setCornerRadius(3.0F)
				.setDuration(2000L);
		messageCheckBox = (CheckBox) findViewById(R.id.alarmactivtyadd_message);
		backLayout = (RelativeLayout) findViewById(R.id.alarmactivty_back);
		parsedAlarms = new ArrayList<AlarmItem>();
		alarms = new ArrayList<AlarmItem>();
		backLayout.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.alarmactivtylistviewid);
		alarmAdapter = new AlarmDetailAdapter();
		countView = (TextView) findViewById(R.id.alarm_items);
		
		try{
			Boolean b = NetworkUtils.isNetworkAvailable(AlarmBreakActivity.this);
			// The first page is requested only when a network is reported; otherwise only a toast
			// is shown, though the listeners below are still attached.
			if (b.equals(true)) {
				loadingDialog.showLoadingMessage("正在加载...");
				new AlarmLoadTask().execute(ApiConfig.alarmDataUrl + pageNumber + "&rows=10&alarmLevel=" + alarmLevel);
			} else if (b.equals(false)) {
				Toast.makeText(AlarmBreakActivity.this, "当前无网络，请设置网络！", Toast.LENGTH_LONG).show();
			}

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
					// Example: with totalPages 3, after page 1 loads pageNumber is 2, so resting
					// at the end requests page 2 while the footer row shows.
					if (atListEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pageNumber <= totalPages	&& canLoadMore) {
						Toast.makeText(AlarmBreakActivity.this, "正在获取更多数据...", Toast.LENGTH_SHORT).show();
						canLoadMore = false;
						new AlarmLoadTask().execute(ApiConfig.alarmDataUrl + pageNumber + "&rows=10&alarmLevel=" + alarmLevel);
						listView.addFooterView(footerView);

					} else if (pageNumber > totalPages && canLoadMore) {
						canLoadMore = false;
						loadingDialog.showError("加载完了");
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Example: rows 20 to 29 visible out of 30 gives 20 + 10 == 30, so the list
					// counts as at its end.
					atListEnd = ((firstVisibleItem + visibleItemCount) == totalItemCount);
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows at or past alarms.size(), such as the footer, are ignored.
					if (position >= alarms.size())
						return;
					AlarmItem item = alarms.get(position);
					int lscCode = item.getLscCode();
					int soCode = item.getSoCode();
					int suCode = item.getSuCode();

					Log.d("qs", "lsccode=" + lscCode);
					Log.d("qs", "socode=" + soCode);
					Log.d("qs", "suCode=" + suCode);
					String roomName = item.getRoomName();
					String soName = item.getSoName();
					String lscName = item.getLscName();
					String cityName = item.getCityName();
					String siteName = item.getSiteName();
					String areaName = item.getAreaName();
					Intent intent = new Intent(AlarmBreakActivity.this, SensorViewActivity.class);

					// The codes and names travel as extras under these keys.
					intent.putExtra("LscCode", lscCode);
					intent.putExtra("SuCode", suCode);
					intent.putExtra("SoCode", soCode);
					intent.putExtra("RoomName", roomName);
					intent.putExtra("SoName", soName);
					intent.putExtra("LscName", lscName);
					intent.putExtra("SiteName", siteName);
					intent.putExtra("CityName", cityName);
					intent.putExtra("AreaName", areaName);
					startActivity(intent);
				}
			});
		}catch(RuntimeException e){
			e.printStackTrace();
			}
	}

	/**
	 * 解析告警数据，结果累加到 parsedAlarms 中
	 */
	public List<AlarmItem> parseAlarms(String contentJson) {
		String lscName = null;
		String suName = null;
		String soName = null;
		int lSCCode = 0;
		int alarmLevel = 0;
		int alarmValue = 0;
		int suCode = 0;
		int soCode = 0;
		String startTime = null;
		String endTime = null;
		String info = null;
		int totalNumber = 0;

		String cityName = null;
		String siteName = null;
		String areaName = null;
		String sensorName =null;
		String dsc = null;
		Log.d("qs", contentJson.toString());
		// Clearing alarms here keeps onPostExecute's addAll from repeating earlier pages, since
		// parsedAlarms already holds them; if the body is not a JSON array, the accumulated list
		// is returned as it is.
		alarms.clear();
		JSONArray jsonArray = null;
		 JSONObject object = null;

		try {
			jsonArray = new JSONArray(contentJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return parsedAlarms;
		}

		try {
			// Each element's total updates the count text and totalNumber; info is then read from
			// the last element visited.
			for (int i = 0; i < jsonArray.length(); i++) {
				object = (JSONObject) jsonArray.get(i);
				 String totalStr = object.getString("total");
				 countView.setText("共有"+totalStr+"条断线告警");
				 totalNumber = Integer.parseInt(totalStr);
			}
			
			 /**===================提取info数据段==========================*/
			 info = object.getString("info");
			 JSONArray infoArray = new JSONArray(info);
			 // Each info entry becomes one AlarmItem, with alarmLevel and alarmValue stored as
			 // strings. A missing key throws JSONException, which ends parsing with the items
			 // added so far kept and totalPages left unchanged.
			 for (int j = 0; j < infoArray.length(); j++) {
			 AlarmItem item = new AlarmItem();
			 JSONObject infojson = (JSONObject) infoArray.get(j);
			 suName = infojson.getString("suName");
			 soName = infojson.getString("soName");
			 sensorName = infojson.getString("sensorName");
				alarmLevel = infojson.getInt("alarmLevel");
				alarmValue = infojson.getInt("alarmValue");
			 startTime = infojson.getString("startTime");
			 endTime = infojson.getString("endTime");
			 lSCCode = infojson.getInt("lSCCode");
			 suCode = infojson.getInt("suCode");
			 soCode = infojson.getInt("soCode");
			 String alarmLevel_String = alarmLevel + "";
			 String alarmValue_String = alarmValue + "";
			 dsc = infojson.getString("dsc");
			 lscName = infojson.getString("lSCName");
			 areaName = infojson.getString("areaName");
			 cityName = infojson.getString("cityName");
			 siteName = infojson.getString("siteName");
			
			 
			 item.setSuName(suName);
			 item.setSoName(soName);
			 item.setSensorName(sensorName);
			 item.setAlarmLevel(alarmLevel_String);
			 item.setAlarmValue(alarmValue_String);
			 item.setStartTime(startTime);
			 item.setEndTime(endTime);
			 item.setLscCode(lSCCode);
			 item.setSuCode(suCode);
			 item.setSoCode(soCode);
			 item.setDsc(dsc);
			 item.setLscName(lscName);
			 item.setCityName(cityName);
			 item.setAreaName(areaName);
			 item.setSiteName(siteName);
			 
			 parsedAlarms.add(item);
			 
			 }
			 
			 /**==================总共多少页===================*/
			 if (totalNumber % 10 == 0) {
				 totalPages = totalNumber / 10;
				 Log.d("===ALLAGE===", totalPages + " ");
				 } else {
				 totalPages = totalNumber / 10 + 1;
				 Log.d("===ALLAGE===", totalPages + " ");
			 }

		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return parsedAlarms;
	}

	public String requestAlarms(){
		// The URL uses the current pageNumber, which onPostExecute advances only after this call
		// has returned.
		String restUrl = ApiConfig.alarmDataUrl + pageNumber + "&rows=10&alarmLevel="+alarmLevel;
		HttpGet request = new HttpGet(restUrl);
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder sb = null;
		BufferedReader br = null;
		try {
			HttpResponse response = httpClient.execute(request);
			// Only a 200 response is read; its lines are concatenated without line breaks.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				br = new BufferedReader(new InputStreamReader(
						is));
				sb = new StringBuilder();
				String readLine = null;
				while ((readLine = br.readLine()) != null) {
					sb.append(readLine);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the client's connections whether or not the request
			// succeeded.
			httpClient.getConnectionManager().shutdown();
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null means no usable body: a non-200 status, any exception during the request, or an
		// empty response.
		if (sb == null || sb.length() <= 0) {
			return null;
		} else {
			return sb.toString();
		}

	}
	


	class AlarmLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				List<AlarmItem> progressParsedAlarms = parseAlarms(result);
				alarms.addAll(progressParsedAlarms);
				alarmAdapter.setData(AlarmBreakActivity.this,alarms);
				// On the first page the adapter is attached. The footer is added before setAdapter
				// and removed at once, so later addFooterView calls while scrolling work on older
				// Android versions that accept footers only before an adapter is set.
				if (pageNumber == 1) {
					footerView = View.inflate(AlarmBreakActivity.this,R.layout.footer, null);
					listView.addFooterView(footerView);
					 listView.setEmptyView(findViewById(R.id.alarmnoid));
					listView.setAdapter(alarmAdapter);
					loadingDialog.dismiss();
					listView.removeFooterView(footerView);
				}

				alarmAdapter.notifyDataSetChanged();
				// Advancing here, after a success only, makes the next scroll-started load ask for
				// the following page.
				pageNumber++;
				canLoadMore = true;
				// The count check skips removal when no footer is attached, including before
				// footerView exists.
				if (listView.getFooterViewsCount() > 0)
					listView.removeFooterView(footerView);
			} else if (result == null) {
				// A failed page re-enables loading, so a later scroll can request it again.
				loadingDialog.dismiss();
				canLoadMore = true;
				if (listView.getFooterViewsCount() > 0)
					listView.removeFooterView(footerView);
				Toast.makeText(AlarmBreakActivity.this, "请求数据失败...",
						Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and fetches the page named by the current pageNumber; the
			// string, or null on any failure, reaches onPostExecute on the UI thread.
			return requestAlarms();
		}
		

	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the back area is handled; it closes this screen.
		if (id == R.id.alarmactivty_back) {
			finish();
			finishWithAnimation();
		}
	}
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.alarmbreak_activity);
			initViews();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

	

}
