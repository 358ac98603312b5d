/*
 * Shows the device list of one FSU fetched from the server, with pull-to-refresh. onCreateView
 * inflates the layout and wires the swipe layout and empty-text view in initViews. It then reads
 * the FsuId extra and calls loadSoList. A pull gesture or a tap on the empty text calls loadSoList
 * again. Each reply is parsed into soList, which is bound to the ListView through a new
 * DeviceTypeAdapter, and the empty text is shown only when the list ends up empty.
 */
package app.energy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.monitor.R;

import app.adapter.DeviceTypeAdapter;
import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import app.model.SoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FsuConfigFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	private View rootView;
	private TextView emptyText;
	private ListView listView;
	private DeviceTypeAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Shared by every load; the success path clears and refills this same instance rather than
	 * replacing it.
	 */
	private List<SoInfo> soList;
	/**
	 * Read from the "FsuId" intent extra and appended as is to the config URL.
	 */
	private String fsuId;
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		soList = new ArrayList<SoInfo>();
		listView = (ListView) rootView.findViewById(R.id.configlistview);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.myswipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefresh.setDistanceToTriggerSync(200);// 设置手指在屏幕下拉多少距离会触发下拉刷新
		swipeRefresh.setProgressBackgroundColor(R.color.white); // 设定下拉圆圈的背景
		swipeRefresh.setSize(SwipeRefreshLayout.LARGE); // 设置圆圈的大小
		emptyText = (TextView) rootView.findViewById(R.id.txt_nochat);
		// Tapping the empty hint retries the load, so a failed or empty first fetch can be
		// recovered without a pull.
		emptyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loadSoList();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fargment_fsuconfig, null);
		initViews();
		Intent intent = getActivity().getIntent();
		// Must be set before loadSoList, which builds the URL from it.
		fsuId = intent.getStringExtra("FsuId");
		loadSoList();
		return rootView;
	}
	
	private void loadSoList() {
		// The FSU id is joined straight onto the base URL, with no encoding.
		String url = ApiConfig.fsuConfigUrl + fsuId;
		ApiClient.sendRequest(url, null, new HttpCallback() {
			@Override
			public void onStart() {
				Log.d("qs", ApiConfig.fsuConfigUrl);
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				// Stopped first so the spinner ends even when the body is empty or parsing fails.
				swipeRefresh.setRefreshing(false);
				if (null != response && response.length() != 0) {
					// The list is cleared only when a non-empty body arrives. The spinner is
					// stopped for every body.
					soList.clear();
					System.out.println("数据请求成功" + response);
					try {
						JSONObject jsonobj = new JSONObject(response);
						// The "solist" field is read as a string and parsed again as an array;
						// each element needs soName, soType and soSubType, or getString throws and
						// the catch path runs.
						String solist = jsonobj.getString("solist");
						JSONArray list = new JSONArray(solist);
						for (int i = 0; i < list.length(); i++) {
							SoInfo so = new SoInfo();
							JSONObject soObject = (JSONObject) list.get(i);
							String soName = soObject.getString("soName");
							String soType = soObject.getString("soType");
							String soSubType = soObject.getString("soSubType");
							so.setSoName(soName);
							so.setSoType(soType);
							so.setSoSubType(soSubType);
							soList.add(so);
						}
						if (soList != null && soList.size() > 0) {
							emptyText.setVisibility(View.GONE);
						} else {
							emptyText.setVisibility(View.VISIBLE);
						}
						// A parse error skips this line. The catch block then empties soList and
						// binds it again.
						adapter = new DeviceTypeAdapter(getActivity(), soList);
						listView.setAdapter(adapter);
					} catch (Exception exx) {
						Log.e("qs", "solist parse failed", exx);
						soList.clear();
						emptyText.setVisibility(View.VISIBLE);
						adapter = new DeviceTypeAdapter(getActivity(), soList);
						listView.setAdapter(adapter);
					}
				}
			}
			@Override
			public void onFailure(Throwable error) {
				// On a network failure only the spinner stops; the previous list and empty text
				// stay as they were.
				swipeRefresh.setRefreshing(false);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		loadSoList();
	}
}
