/*
 * Shows a paged list of keys from the server, filtered by the "keyword" extra, and returns one
 * chosen key to the caller. onCreate shows a progress dialog, reads the keyword and wires the
 * views, and initViews then requests page 1. responseListener parses each page with parseKeys,
 * appends it to keyList and advances currentPage. Scrolling to the end while idle requests the
 * next page, and canLoadMore blocks a second request until one of the two callbacks sets it again.
 * Tapping a key and confirming returns its id and name under "keyset" and "keyname"; the commit
 * button instead confirms cancellation.
 */
package com.talvania.android.hntt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.MessageAdapter;
import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;
import app.model.KeyInfo;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectKeyActivity extends Activity{

	/**
	 * Every key loaded so far, in page order; item click positions index straight into it, so
	 * pages are only ever appended.
	 */
	private List<KeyInfo> keyList;
	/**
	 * Scratch list reused by parseKeys and cleared on every call, so callers must copy its
	 * elements before the next page arrives, as responseListener does with addAll.
	 */
	private List<KeyInfo> parsedKeys;
	private ListView listView;
	private MessageAdapter adapter;
	private TextView commitButton;
	private ProgressDialog progressDialog;
	private RelativeLayout backLayout;
	private View footerView;
	/**
	 * Next page to request; it starts at 1 and only advances after a successful response, so a
	 * failed request leaves it on the same page.
	 */
	private int currentPage = 1;
	/**
	 * Set by onScroll when the last row is visible and read by onScrollStateChanged to decide
	 * whether to load.
	 */
	private boolean listAtEnd;
	/**
	 * Cleared when a page request is sent and set again by either callback, which keeps a single
	 * request in flight.
	 */
	private boolean canLoadMore = true;
	/**
	 * Page count derived by parseKeys from "total" at 10 rows per page; it stays 0 until the first
	 * parsed response.
	 */
	private int totalPages;
	private String keyword = "";
	private String page = "";
	private String selectedKeyId = "";
	private String selectedKeyName = "";
	/**
	 * 错误回调函数
	 */
	ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("zkm", error.getMessage(), error);
			Toast.makeText(SelectKeyActivity.this, "服务器请求异常！！！", Toast.LENGTH_LONG).show();
			SelectKeyActivity.this.canLoadMore = true;
	        if (SelectKeyActivity.this.progressDialog.isShowing()) {
				SelectKeyActivity.this.progressDialog.dismiss();
			}
		}
	};
	
	/**
	 * 请求成功回调函数
	 */
	Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.d("zkm", "response -------------> " + response.toString());
			String result = response.toString();
			List<KeyInfo> datas = SelectKeyActivity.this.parseKeys(result);
			SelectKeyActivity.this.keyList.addAll(datas);
			SelectKeyActivity.this.adapter.setData(SelectKeyActivity.this, SelectKeyActivity.this.keyList);
			// Only the first page attaches the adapter and dismisses the loading dialog; the
			// footer is added before setAdapter and removed right after.
			if (SelectKeyActivity.this.currentPage == 1) {
				SelectKeyActivity.this.footerView = View.inflate(SelectKeyActivity.this, R.layout.footer, null);
				SelectKeyActivity.this.listView.addFooterView(SelectKeyActivity.this.footerView);
				SelectKeyActivity.this.listView.setAdapter(SelectKeyActivity.this.adapter);
				SelectKeyActivity.this.progressDialog.dismiss();
				SelectKeyActivity.this.listView.removeFooterView(SelectKeyActivity.this.footerView);
			}
			SelectKeyActivity.this.adapter.notifyDataSetChanged();
			// Advanced only after the page has been appended, so the scroll listener requests the
			// following page next time.
			SelectKeyActivity.this.currentPage++;
			SelectKeyActivity.this.canLoadMore = true;
			if (SelectKeyActivity.this.listView.getFooterViewsCount() > 0)
				SelectKeyActivity.this.listView.removeFooterView(SelectKeyActivity.this.footerView);
		}
	};	
	
    private void loadPage(int page) {
    	// The assignment inside the log call stores the page number as text in this.page, which
    	// the params map reads two lines below.
    	Log.d("zkm", this.page = "" + page);
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("page", this.page);
		// Ten rows per page; parseKeys uses the same size when turning "total" into totalPages.
		params.put("rows", "10");
		String requestUrl = ApiConfig.mirrorBaseUrl + "S3EG/test/ekey_pageEKeyTableByApp.do";
		JsonObjectRequest jsonRequest = new JsonObjectRequest(requestUrl, responseListener, errorListener, params);
		RequestManager.getInstance().addToQueue(jsonRequest, this);
    }
	
    private void readKeyword() {
    	keyword = getIntent().getExtras().getString("keyword");
    	
    	// A missing extra becomes an empty keyword, which is still sent as a request parameter.
    	if (keyword == null) {
    		keyword = "";
    	}
    }
    
    /* 初始化界面 */
	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.mytask_ac_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView)findViewById(R.id.lv_keys);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		keyList = new ArrayList<KeyInfo>();
		parsedKeys = new ArrayList<KeyInfo>();
		adapter = new MessageAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes keyList directly; there is no header and the footer is removed
				// once page 1 is shown.
				KeyInfo key = keyList.get(position);
				// Kept in fields so the dialog's positive button returns the key tapped last.
				selectedKeyId = "" + key.getId();
				selectedKeyName = key.getKeyName();
				new AlertDialog.Builder(SelectKeyActivity.this)
				    .setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示")
				    .setMessage("您确定要选择这把钥匙吗？")
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	Intent data = new Intent();
					    	data.putExtra("keyset", selectedKeyId);
					    	data.putExtra("keyname", selectedKeyName);
					    	setResult(RESULT_OK, data);
					    	finish();
					    }
				    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {

				        }
				    }).show();
			}
		});
		
		Boolean isConnected = NetworkUtils.isNetworkAvailable(this);
		if (isConnected) {
			currentPage = 1;
			loadPage(1);
		} else if (!isConnected) {
			Toast.makeText(this, "当前无网络，请设置网络！", Toast.LENGTH_LONG).show();
			// Offline, no callback will ever run, so the dialog shown by onCreate has to be
			// dismissed here.
			progressDialog.dismiss();
		}
		
		commitButton = (TextView) findViewById(R.id.select_commit);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SelectKeyActivity.this)
				    .setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示")
				    .setMessage("您确定要取消选择钥匙吗？")
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	// Cancelling returns RESULT_CANCELED and no data intent.
					    	setResult(RESULT_CANCELED, null);
					    	finish();
						}
				    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {

				        }
				    }).show();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// All four conditions must hold: last row visible, scrolling stopped, pages left,
				// and no request in flight.
				if (listAtEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& currentPage <= totalPages && canLoadMore) {
					canLoadMore = false;
					loadPage(currentPage);
					// currentPage is still the page just requested, because responseListener
					// increments it; with totalPages 3 and page 2 requested, the toast reports 2
					// loaded and 1 left.
					int restpage = totalPages - currentPage;
					String message = "已加载" + currentPage + "页，"
					    							   +"还有" + restpage + "页可以加载！";
					Toast.makeText(SelectKeyActivity.this, message, Toast.LENGTH_SHORT).show();
				} else if (currentPage > totalPages) {
					Toast.makeText(SelectKeyActivity.this, "没有更多可加载了！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The sum equals totalItemCount only when the bottom row, including any footer, is
				// on screen.
				listAtEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
	}
	
	/**
	 * 将json字符串解析成钥匙列表，并计算总页数
	 * 
	 * @param strInfo 服务器返回的json字符串
	 * @return 解析出的钥匙列表
	 */
	public List<KeyInfo> parseKeys(String strInfo) {
		Log.e("zkm", strInfo);
		// Clearing the shared list keeps results from the previous page out of this one.
		parsedKeys.clear();
		JSONArray jsonArray = null;
		int totalNum = 0;
		
		try {
			JSONObject jsonObject = new JSONObject(strInfo);
			String allinfo = jsonObject.getString("info");
			String total = jsonObject.getString("total");
			totalNum = Integer.parseInt(total);
			jsonArray = new JSONArray(allinfo);
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response, or one lacking "info" or "total", yields an empty list and
			// leaves totalPages unchanged.
			return parsedKeys;
		}
		
		JSONObject keyObject = null;
		
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				KeyInfo key = new KeyInfo();
				keyObject = (JSONObject) jsonArray.get(i);
				int id = keyObject.getInt("id");
				String keyName = keyObject.getString("keyName");
				String manufacturer = keyObject.getString("manufacturer");
				key.setKeyName(keyName);
				key.setManufacturer(manufacturer);
				key.setRemark("");
				key.setId(id);
				parsedKeys.add(key);
			}
			// Rounds up: total 23 gives 3 pages, total 20 gives 2, total 0 gives 0.
			if (totalNum % 10 == 0) {
				totalPages = totalNum / 10;
				Log.d("zkm", "allpage = " + totalPages);
			} else {
				totalPages = totalNum / 10 + 1;
				Log.d("zkm", "allpage = " + totalPages);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parsedKeys;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_selectkey);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载信息...");
        progressDialog.show();
		readKeyword();
	    initViews();
	}

}
