/*
 * Sends bursts of requests to two server endpoints from one button: each tap starts 1000 threads,
 * and each thread sends either one alarm-list request or one role-video request, chosen by the
 * isVideo extra. Alarm requests build their URL in requestAlarms from stored member and role
 * values plus the filter fields, then run a RequestTask, which fetches the URL with doGet off the
 * main thread and logs the body or a failure. Video requests go through ApiClient.sendRequest and
 * only log the outcome; the shown code never writes to infoText.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @ClassName: TestInterfaceActivity
 * @Description: 接口测试界面
 */
public class TestInterfaceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Static, so shared by every instance of this activity; no shown code changes it, so each
	 * alarm request asks for page 1.
	 */
	private static int pageIndex = 1; // 当前页索引
	private boolean autoRefresh = true;
	private String alarmLevel = ""; // 告警等级
	private String soType = ""; // 告警类型
	private String attrib = ""; // 业务过滤
	private String confirmMember = ""; // 确认人
	private String startTimeB = ""; // 告警产生起始时间
	private String startTimeE = ""; // 告警产生结束时间
	private String confirmTimeB = ""; // 告警确认时间起始时间
	private String confirmTimeE = ""; // 告警确认结束时间
	private int orderType = -1;
	/**
	 * No shown code changes this, and it is above zero, so every alarm URL gets confirmState=2.
	 */
	private int confirmState = 2; // 确认状态
	private int counter = 0;
	private String fsuidandarea = "";
	private boolean isHistoryAlarm = false;
	private boolean isVideo = false;
	private int pageCount = 1;
	private Button testButton;
	private TextView infoText;

	// 定位类型
	public String areaOrFsuid = "";
	/**
	 * Public location filter: 1 adds areaId, 2 and 3 add fsuid, and 3 may also add socode; the
	 * initial -1 adds none of them.
	 */
	public int locationType = -1;
	public String fsuidText = "";
	public String socode = "";

	/**
	 * Each of the 1000 threads started by onClick runs this once, calling requestAlarms on that
	 * worker thread.
	 */
	Runnable requestRunnable = new Runnable() {
		@Override
		public void run() {
			requestAlarms(true); // 重新刷新告警数据
		}
	};

	Runnable videoRunnable = new Runnable() {
		@Override
		public void run() {
			requestRoleVideos();
		}
	};

	/**
	 * 初始化视图
	 */
	private void initViews() {
		Intent intent = getIntent();

		// 是否从历史告警界面页面过来的
		this.isHistoryAlarm = intent.getBooleanExtra("isHistoryAlarm", false);
		this.isVideo = intent.getBooleanExtra("isVideo", false);

		testButton = (Button)findViewById(R.id.btn_test);
		infoText = (TextView)findViewById(R.id.tv_info);
		infoText.setMovementMethod(ScrollingMovementMethod.getInstance());
		testButton.setOnClickListener(this);
	}

	/**
	 * Returns the response body with its lines joined and line breaks dropped, so a body of "a", a
	 * newline and "b" comes back as "ab". A non-200 status, any exception, or an empty body all
	 * return null. A new client is made per call, and its connection manager is shut down in
	 * finally, on failure as well.
	 */
	public String doGet(String Url) {
		StringBuilder builder = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(Url);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				builder = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		if (builder != null && builder.length() > 0) {
			return builder.toString();
		} else {
			return null;
		}
	}

	public void requestRoleVideos() {
		try {
			PrefsUtils.getString(TestInterfaceActivity.this, "memberid");
			String roleId = PrefsUtils.getString(TestInterfaceActivity.this, "roleId");
			String roleType = PrefsUtils.getString(TestInterfaceActivity.this, "roleType");

			// Query parameters are appended straight after findVideoUrl with no separator added
			// here.
			String strRequestUrl = ApiConfig.findVideoUrl + "roleId=" + roleId + "&roleType=" + roleType;
			
			Log.d("hwl","requestUrl = " +  strRequestUrl);
			
			// The callback only logs; the response body is neither parsed nor kept.
			ApiClient.sendRequest(strRequestUrl, null, new HttpCallback() {
				@Override
				public void onSuccess(String result) {
					Log.d("hwl","result = " + result);
					Log.d("hwl2","成功");
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t) {
					Log.d("hwl2","失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: requestAlarms
	 * @Description: 请求告警或者工单数据
	 */
	public void requestAlarms(boolean isRefresh) {
		try {
			String memberId = PrefsUtils.getString(TestInterfaceActivity.this, "memberid");
			String roleId = PrefsUtils.getString(TestInterfaceActivity.this, "roleId");
			String roleType = PrefsUtils.getString(TestInterfaceActivity.this, "roleType");

			// pageIndex follows alarmDataUrl directly and rows is fixed at 50. With every filter
			// field at its initial value, the only parameter added below is confirmState=2, giving
			// the base, then 1, then &memberId=...&roleId=...&roleType=...&rows=50&confirmState=2.
			String strRequestUrl = ApiConfig.alarmDataUrl + pageIndex +
					"&memberId=" + memberId + "&roleId=" + roleId + "&roleType=" + roleType + "&rows=" + "50";

			// The history flag from the intent swaps only the base URL; the same parameters
			// follow.
			if (this.isHistoryAlarm) {
				strRequestUrl = ApiConfig.hisAlarmDataUrl + pageIndex + "&memberId="
						+ memberId + "&roleId=" + roleId + "&roleType="
						+ roleType + "&rows=" + "50";
			}

			// 过滤的各个条件
			// 按告警等级
			if ((this.alarmLevel != null) && (this.alarmLevel.length() > 0)) {
				// Text filters like this one are appended only when non-null and non-empty, and
				// unencoded; the replace before logging escapes only spaces, so "a b" becomes
				// "a%20b" while characters such as & or # pass through unchanged.
				strRequestUrl = strRequestUrl + "&alarmlevel=" + this.alarmLevel;
			}

			// 按类型过滤
			if ((this.soType != null) && (this.soType.length() > 0)) {
				strRequestUrl = strRequestUrl + "&soType=" + this.soType;
			}

			// 按时间过滤
			if ((this.startTimeB != null) && (this.startTimeB.length() > 0)) {
				strRequestUrl = strRequestUrl + "&startTimeB=" + this.startTimeB;
			}

			if ((this.startTimeE != null) && (this.startTimeE.length() > 0)) {
				strRequestUrl = strRequestUrl + "&startTimeE=" + this.startTimeE;
			}

			if ((this.confirmTimeB != null) && (this.confirmTimeB.length() > 0)) {
				strRequestUrl = strRequestUrl + "&confirmTimeB="
						+ this.confirmTimeB;
			}

			if ((this.confirmTimeE != null) && (this.confirmTimeE.length() > 0)) {
				strRequestUrl = strRequestUrl + "&confirmTimeE="
						+ this.confirmTimeE;
			}

			// 按业务过滤
			if ((this.attrib != null) && (this.attrib.length() > 0)) {
				strRequestUrl = strRequestUrl + "&attrib=" + this.attrib;
			}

			// 按确认人过滤
			if ((this.confirmMember != null) && (this.confirmMember.length() > 0)) {
				strRequestUrl = strRequestUrl + "&confirmMember="
						+ this.confirmMember;
			}

			// Numeric filters count as set only when greater than zero, so the initial orderType
			// of -1 is left out.
			if (this.orderType > 0) {
				strRequestUrl = strRequestUrl + "&orderType=" + this.orderType;
			}

			if (this.confirmState > 0) {
				strRequestUrl = strRequestUrl + "&confirmState="
						+ this.confirmState;
			}

			// A locationType of 0, or any value other than 1, 2 or 3, passes this check but
			// appends nothing.
			if ((this.locationType >= 0) && (this.areaOrFsuid != null)
					&& (this.areaOrFsuid.length() > 0)) {
				if (this.locationType == 1) {
					strRequestUrl = strRequestUrl + "&areaId="
							+ this.areaOrFsuid + "&type=" + this.locationType;
				} else if (this.locationType == 2) {
					strRequestUrl = strRequestUrl + "&fsuid="
							+ this.areaOrFsuid + "&type=" + this.locationType;
				} else if (this.locationType == 3) {
					strRequestUrl = strRequestUrl + "&fsuid="
							+ this.areaOrFsuid + "&type=" + this.locationType;

					if ((this.socode != null) && (this.socode.length() > 0)) {
						strRequestUrl = strRequestUrl + "&socode="
								+ this.socode;
					}
				}
			}

			// 将空格转义为%20
			strRequestUrl = strRequestUrl.replace(" ", "%20");

			// The URL is logged and then handed to a new RequestTask; each call makes its own task
			// because an AsyncTask instance can run only once.
			Log.d("hwl","strRequestUrl = " +  strRequestUrl);
			
			// 异步请求url地址
			new RequestTask().execute(strRequestUrl);

		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_test:
				if (isVideo) {
					// Each tap starts 1000 new threads with no limit or join; every thread makes
					// one request and then ends.
					for (int i = 0; i < 1000; i++) {
						new Thread(videoRunnable).start();
					}
				} else {
					for (int i = 0; i < 1000; i++) {
						new Thread(requestRunnable).start();
					}
				}

				break;
			default:
				break;
		}
	}

	/**
	 * 重写onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.testinterface_activity);

		this.initViews();
	}

	/**
	 * @ClassName: RequestTask
	 * @Description: 异步请求接口并记录结果
	 */
	class RequestTask extends AsyncTask<String, Void, String> {
		/**
		 * Runs on the main thread with doGet's result; null, from a non-200 status, an error or an
		 * empty body, is logged as failure.
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				Log.d("hwl","result = " +  s);
				Log.d("hwl2","成功");
			}
			else {
				Log.d("hwl2","失败");
			}
		}

		/**
		 * Runs on a worker thread, keeping the blocking HttpClient call in doGet off the main
		 * thread; only the first URL passed to execute is used.
		 */
		@Override
		protected String doInBackground(String... params) {
			return doGet(params[0]);
		}
	}
}
