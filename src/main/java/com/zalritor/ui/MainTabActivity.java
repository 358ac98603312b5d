/*
 * Older TabActivity host with two intent-based tabs, a management-center screen and a mine screen,
 * switched by custom bottom frames that also recolor their icons, texts and the header. On resume
 * it checks connectivity, and when WiFi or any network is up it requests version info from the
 * server; the listener reads the remote versionCode, reads the installed versionCode and calls
 * checkForUpdate. A higher remote code opens a dialog that either starts UpdateService with a
 * loading indicator or closes the activity.
 */
package com.zalritor.ui;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.ManagementCenterActivity;
import com.zalritor.ui.activity.MineActivity;
import com.zalritor.ui.service.UpdateService;
import com.zalritor.ui.utils.DialogUtils;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.DialogUtils2;

import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;

import org.json.JSONObject;

/**
 * 主UI行为
 * 
 *
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity {
	private TabHost tabHost;
	private FrameLayout homeFrame, forumFrame;
	private ImageView homeIcon,  forumIcon;
	private TextView homeText,forumText, titleText;
	/** 标识网络类型，1为WIFI */
	private int networkType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		initTabs();// 初始化标签
	}

	private void initTabs() {

		tabHost = getTabHost();
		Intent intent = new Intent();
		intent.setClass(this, ManagementCenterActivity.class);
		tabHost.addTab(tabHost.newTabSpec("one").setIndicator("one")
				.setContent(intent));


		intent = new Intent();
		intent.putExtra("type", 2);
		intent.setClass(this, MineActivity.class);

		tabHost.addTab(tabHost.newTabSpec("two").setIndicator("two")
				.setContent(intent));

		homeFrame = (FrameLayout) findViewById(R.id.frame_home);
		forumFrame = (FrameLayout) findViewById(R.id.frame_forum);

		// Tapping a frame selects the tab tagged one or two through tabClickListener.
		homeFrame.setOnClickListener(tabClickListener);
		forumFrame.setOnClickListener(tabClickListener);

		homeIcon = (ImageView) findViewById(R.id.tab_home_click);
		homeText=(TextView) findViewById(R.id.tab_home_text);
		forumIcon = (ImageView) findViewById(R.id.tab_bang);
		forumText  = (TextView) findViewById(R.id.tab_bang_text_click);
		titleText = (TextView) findViewById(R.id.main_title_txt);
		
	}

	// TAB界面切换
	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {

			// The clicked view is compared by identity against the two frames wired in initTabs;
			// any other view falls through with no effect.
			if (v == homeFrame) {
								tabHost.setCurrentTabByTag("one");
				homeIcon.setImageResource(R.drawable.mon_in);
				forumIcon.setImageResource(R.drawable.toolbar_btn_me_normal);
				forumText.setTextColor(getResources().getColor(R.color.gray));
				homeText.setTextColor(getResources().getColor(R.color.text_blue));
				titleText.setText("管理中心");
			} else if (v == forumFrame) {
				tabHost.setCurrentTabByTag("two");
				homeIcon.setImageResource(R.drawable.mon_on);
				forumIcon.setImageResource(R.drawable.toolbar_btn_me_focus);
				homeText.setTextColor(getResources().getColor(R.color.gray));
				forumText.setTextColor(getResources().getColor(R.color.text_blue));
				titleText.setText("我的");
			}
		}
	};

	/**
	 * @Description 检查版本更新
	 */
	private void checkForUpdate() {
		Log.d("hwl", "response -------------> " + remoteVersionCode);
		// Plain int comparison: remote 12 against local 11 shows the dialog, while an equal or
		// lower remote code does nothing.
		if (remoteVersionCode > localVersionCode) {
			showUpdateDialog();
		}
	}

	public void showUpdateDialog() {
		DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(this);
		builder.setMessage(
				"发现新的版本,更新内容如下：\n" + "1.修改了手机本地数据库异常的问题。\n" + "2.优化了程序的稳定性。\n" + "3.解决现有的BUG的问题。");
		builder.setTitle("检测到新的版本信息");
		// Confirming dismisses, starts UpdateService and shows a loading indicator; cancelling
		// dismisses and finishes this activity, so the user leaves this screen without updating.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent updateIntent = new Intent(MainTabActivity.this,
								UpdateService.class);
						startService(updateIntent);
						DialogUtils2.showLoading(MainTabActivity.this, "版本正在更新...");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}

	public void requestVersionInfo() {
		String url = ApiConfig.baseUrl + "DH10/test/"
				+ "whysuTable_FindApkName.do?apkName=TinyPowerBle.apk";
		// Queued asynchronously; versionListener receives the JSON and errorListener logs
		// failures.
		JsonObjectRequest request = new JsonObjectRequest(url, versionListener, errorListener,
				null);
		RequestManager.getInstance().addToQueue(request, MainTabActivity.this);
	}

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("hwl", error.getMessage(), error);
		}
	};

	Response.Listener<JSONObject> versionListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Log.d("hwl", "response -------------> " + response.toString());
			try {
				// versionCode arrives as a string and is parsed to int; a missing key, non-numeric
				// text or a failed package lookup throws into the catch below, so checkForUpdate
				// is skipped and nothing is shown.
				String versionCode = response.getString("versionCode");
				remoteVersionCode = Integer.parseInt(versionCode);
				Log.d("hwl", "VersionCode = " + remoteVersionCode);
				PackageInfo info;
				PackageManager manager = MainTabActivity.this.getPackageManager();

				info = manager.getPackageInfo(getPackageName(), 0);
				// remoteVersionCode is set before the installed code is read, and both must be in
				// place before checkForUpdate compares them.
				localVersionCode = info.versionCode;
				checkForUpdate();
			} catch (Exception e) {

			}
		}
	};

	/** 本地的版本号 */
	private int localVersionCode;

	/** 服务器上最新版本号 */
	private int remoteVersionCode;

	@Override
	protected void onResume() {
		// Runs on every resume, so the version check, and its dialog, can repeat each time this
		// screen returns to the foreground.
		super.onResume();
		// WiFi is checked first and sets networkType to 1; otherwise NetworkUtils decides whether
		// any network is usable, and only then is the version requested, else a toast asks the
		// user to set up a network.
		ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo.isConnected()) {
			Log.d("hwl", "wifi连接成功");
			networkType = 1;
			requestVersionInfo();
		} else {
			Log.d("hwl", "wifi连接失败11111");
			Boolean connectState = Boolean.valueOf(NetworkUtils
					.isNetworkAvailable(MainTabActivity.this));
			if (!connectState) {

				// 弹出提示
				Toast.makeText(this, "当前无网络，请设置网络！", Toast.LENGTH_LONG).show();

			} else {
				requestVersionInfo();
			}
		}
	}
}
