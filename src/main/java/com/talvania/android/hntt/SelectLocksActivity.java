/*
 * Shows a paged list of locks filtered by the areaId, fsuid, socode and keyword extras, lets the
 * user check several, stores them in BleDatabase and returns their ids. loadPage sends a GET with
 * the filters in the query string. responseListener appends the page from parseLocks to lockList
 * and advances currentPage, while canLoadMore keeps one request in flight. A long press enters
 * selection mode, marks every loaded lock selectable and slides in an operate bar with back and
 * select-all buttons; item taps then toggle a lock's checked flag, and onChecked keeps
 * selectedLocks in step. The commit button saves the selection and returns a comma-separated id
 * list with its count.
 */
package com.talvania.android.hntt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.LockListAdapter;
import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;
import app.lock.BleDatabase;
import app.model.LockInfo2;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLocksActivity extends Activity implements LockListAdapter.OnLockCheckListener, View.OnClickListener{

	/**
	 * Every lock loaded so far, in page order; item positions index into it, and each element
	 * carries its own checked and selectable flags.
	 */
	private List<LockInfo2> lockList;
	private List<LockInfo2> parsedLocks;
	/**
	 * Checked locks in the order they were checked; contains checks keep duplicates out, and it is
	 * kept in step with each lock's checked flag.
	 */
	private List<LockInfo2> selectedLocks;
	private ListView listView;
	private LockListAdapter adapter;
	private TextView commitButton;
	private ProgressDialog progressDialog;
	private RelativeLayout backLayout;
	private View footerView;
	private int currentPage = 1;
	private boolean atListEnd;
	private boolean canLoadMore = true;
	/**
	 * True from a long press until the operate bar's back button; item taps toggle checks only
	 * while it is set.
	 */
	private boolean selectionMode;
	private int totalPages;
	private String keyword;
	private String page;
	private String areaId;
	private String fsuId;
	private String soCode;
	/**
	 * Receives the selected locks when the commit button is pressed, before the result is
	 * returned.
	 */
	public BleDatabase lockDb;
	private LinearLayout messageLayout;
	/**
	 * Null until the first long press, which is why hideOperateBar checks it.
	 */
	private LinearLayout operateView;	
	
    /* 显示操作栏 */
	private void showOperateBar() {
		// Each entry into selection mode inflates a fresh bar, aligned to the bottom of the
		// message_id layout and played with the slide-in animation.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
        messageLayout = (LinearLayout) findViewById(R.id.message_id);
		operateView = (LinearLayout) inflater.inflate(R.layout.opreate_view, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.operate_in);
		operateView.setAnimation(anim);		
		messageLayout.addView(operateView, layoutParams);
		TextView backButton = (TextView) operateView.findViewById(R.id.operate_back);
		TextView selectButton = (TextView) operateView.findViewById(R.id.operate_select);
		// The button's label doubles as its state: "全选" selects all, "全不选" clears all.
		selectButton.setText("全选");
		
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clears the selection, makes locks unselectable and re-enables long press, so
				// selection mode can be entered again.
				if (selectionMode) {
					selectedLocks.clear();
					for (LockInfo2 lock : lockList) {
						lock.setChecked(false);
						lock.setSelectable(false);
					}
					adapter.notifyDataSetChanged();
					selectionMode = false;
					listView.setLongClickable(true);
				    hideOperateBar();
				}
			}
		});
		
		selectButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only locks already in lockList are checked and added; the label then flips so
				// the next tap clears them.
				if ("全选".equals(selectButton.getText().toString())) {
					for (LockInfo2 lock : lockList) {
						if (!lock.isChecked()) {
							lock.setChecked(true);
						    if (!selectedLocks.contains(lock)) {
						    	selectedLocks.add(lock);
						    }
						}
					}
					adapter.notifyDataSetChanged();
					selectButton.setText("全不选");
				} else if ("全不选".equals(selectButton.getText().toString())) {
					// Unchecks every loaded lock and removes it from selectedLocks, then restores
					// the select-all label.
					for (LockInfo2 lock : lockList) {
						lock.setChecked(false);
						if (selectedLocks.contains(lock)) {
							selectedLocks.remove(lock);
					    }
					}
					adapter.notifyDataSetChanged();
					selectButton.setText("全选");
				}
			}
		});
	}
	public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
		    int position, long id) {
			// Returning false while already selecting leaves the press unconsumed, so no second
			// bar is added.
			if (selectionMode) {
				return false;
			}

			selectionMode = true;
			for (LockInfo2 lock : lockList) {
				lock.setSelectable(true);
			}
			adapter.notifyDataSetChanged();
			showOperateBar();
			// Long press is disabled until the back button turns it on again.
			listView.setLongClickable(false);
			return true;
		}
	};
	/**
	 * 错误回调函数
	 */
	ErrorListener errorListener = new ErrorListener() {
		// Loading is re-enabled without advancing currentPage, so the next idle scroll at the end
		// retries the same page; the dialog is dismissed only if still showing.
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("zkm", error.getMessage(), error);
			Toast.makeText(SelectLocksActivity.this, "服务器请求异常！！！", Toast.LENGTH_LONG).show();
			SelectLocksActivity.this.canLoadMore = true;
	        if (SelectLocksActivity.this.progressDialog.isShowing()) {
				SelectLocksActivity.this.progressDialog.dismiss();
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
			List<LockInfo2> datas = SelectLocksActivity.this.parseLocks(result);
			SelectLocksActivity.this.lockList.addAll(datas);
			SelectLocksActivity.this.adapter.setData(SelectLocksActivity.this, SelectLocksActivity.this.lockList);
			// Only the first page attaches the adapter and dismisses the loading dialog; the
			// footer is added before setAdapter and removed right after.
			if (SelectLocksActivity.this.currentPage == 1) {
				SelectLocksActivity.this.footerView = View.inflate(SelectLocksActivity.this, R.layout.footer, null);
				SelectLocksActivity.this.listView.addFooterView(SelectLocksActivity.this.footerView);
				SelectLocksActivity.this.listView.setAdapter(SelectLocksActivity.this.adapter);
				SelectLocksActivity.this.progressDialog.dismiss();
				SelectLocksActivity.this.listView.removeFooterView(SelectLocksActivity.this.footerView);
			}
			SelectLocksActivity.this.adapter.notifyDataSetChanged();
			// Advanced only after the page is appended, so the scroll listener requests the
			// following page next.
			SelectLocksActivity.this.currentPage++;
			SelectLocksActivity.this.canLoadMore = true;
			if (SelectLocksActivity.this.listView.getFooterViewsCount() > 0)
				SelectLocksActivity.this.listView.removeFooterView(SelectLocksActivity.this.footerView);
		}
	};
	
    
    private void loadPage(int page) {
    	// The assignment inside the log call stores the page number as text in this.page for the
    	// query string.
    	Log.d("zkm", this.page = "" + page);
		String requestUrl = ApiConfig.mirrorBaseUrl + "S3EG/test/lock_pageLockByApp.do?";
		// Only the keyword is URI-encoded, e.g. a name with spaces; areaId, fsuId and soCode are
		// appended as given.
		String params = "areaId=" + areaId +
						"&fsuId=" + fsuId +
						"&soCode=" + soCode +
						"&lockName=" + Uri.encode(keyword) +
						"&page=" + this.page +
						"&rows=10";
		requestUrl += params;
		// The params argument is null because every filter already travels in the URL.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(requestUrl, responseListener, errorListener, null);
		RequestManager.getInstance().addToQueue(jsonRequest, this);
    }

	/* 隐藏操作栏 */
    private void hideOperateBar() {
		if (operateView != null) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.operate_out);
			operateView.setAnimation(anim);
			// The out animation is set on the view right before it is removed from the layout.
			messageLayout.removeView(operateView);
		}
	}
    
	private void readIntentArgs() {
		backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
		// Handled by this activity's onClick, which checks for the task_ac_back id.
		backLayout.setOnClickListener(this);
    	areaId = getIntent().getExtras().getString("areaId");
    	fsuId = getIntent().getExtras().getString("fsuid");
    	soCode = getIntent().getExtras().getString("socode");
    	keyword = getIntent().getExtras().getString("keyword");
    	// Missing extras become empty strings, so the query string carries "areaId=" rather than
    	// the text "null" that string concatenation would produce.
    	if (keyword == null) {
    		keyword = "";
    	}
		
    	if (areaId == null) {
    		areaId = "";
    	}
    	
    	if (fsuId == null) {
    		fsuId = "";
    	}
    	
    	if (soCode == null) {
    		soCode = "";
    	}
	}
    
    /* 初始化界面 */
	private void initViews() {		
		listView = (ListView)findViewById(R.id.lv_locks);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lockList = new ArrayList<LockInfo2>();
		parsedLocks = new ArrayList<LockInfo2>();
		selectedLocks = new ArrayList<LockInfo2>();
		adapter = new LockListAdapter();
		adapter.setListener(this);
		listView.setOnItemLongClickListener(longClickListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Outside selection mode taps do nothing.
				if (selectionMode) {
					LockInfo2 lock = lockList.get(position);
					if (lock.isChecked()) {
						lock.setChecked(false);
					} else {
						lock.setChecked(true);
					}
					// Called after the flag is flipped, so selectedLocks follows the new state.
					onChecked(lock);
					adapter.notifyDataSetChanged();
				}
			}
		});
		Boolean isConnected = NetworkUtils.isNetworkAvailable(this);
		
		if (isConnected) {
			currentPage = 1;
			loadPage(1);
		} else if (!isConnected) {
			// Offline, no callback will run, so the dialog shown by onCreate is dismissed before
			// the message appears.
			progressDialog.dismiss();
			showMessage("当前无网络，请设置网络！");
		}
		
		commitButton = (TextView) findViewById(R.id.select_commit);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked, the activity stays open and only shows a message.
				if (selectedLocks.size() <= 0) {
					showMessage("你还未选择锁！");
			    	return;
				}
		    	lockDb.insertLocks(selectedLocks);
				Intent data = new Intent();
				int lockNum = selectedLocks.size();
				String lockset = "";
				// Ids 4, 7 and 9 build "4,7,9,"; the trailing comma is then cut off, giving
				// "4,7,9".
				for (LockInfo2 lock : selectedLocks) {
					lockset += lock.getId() + ",";
				}
				if (lockset.length() > 1) {
					lockset = lockset.substring(0, lockset.length() - 1);
				}
				data.putExtra("lockset", lockset);
				data.putExtra("locknum", lockNum);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// All four conditions must hold: last row visible, scrolling stopped, pages left,
				// and no request in flight.
				if (atListEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& currentPage <= totalPages && canLoadMore) {
					canLoadMore = false;
					loadPage(currentPage);
					// currentPage is still the page just requested; with totalPages 3 and page 2
					// requested, the toast reports 2 loaded and 1 left.
					int restpage = totalPages - currentPage;
					String message = "已加载" + currentPage + "页，"
					    							   +"还有" + restpage + "页可以加载！";
					Toast.makeText(SelectLocksActivity.this, message, Toast.LENGTH_SHORT).show();
				} else if (currentPage > totalPages) {
					Toast.makeText(SelectLocksActivity.this, "没有更多可加载了！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True only when the bottom row, including any footer, is on screen.
				atListEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
	}
	
	/* 实现接口*/
	@Override
	public void onChecked(LockInfo2 lock) {
		// Reads the lock's current flag rather than the event, so calling it twice with the same
		// state changes nothing.
		if(lock.isChecked() && !selectedLocks.contains(lock)) {
			selectedLocks.add(lock);
		} else if (!lock.isChecked() && selectedLocks.contains(lock)) {
			selectedLocks.remove(lock);
		}
	}	
	
	/**
	 * 将json字符串解析成锁列表，并计算总页数
	 * 
	 * @param strInfo 服务器返回的json字符串
	 * @return 解析出的锁列表
	 */
	public List<LockInfo2> parseLocks(String strInfo) {
		Log.e("zkm", strInfo);
		// A new list on each call means the list returned earlier is never altered by a later
		// parse.
		parsedLocks = new ArrayList<LockInfo2>();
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
			return parsedLocks;
		}
		
		JSONObject lockObject = null;
		
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				LockInfo2 lock = new LockInfo2();
				lockObject = (JSONObject) jsonArray.get(i);
				int id = lockObject.getInt("id");
				String lockSetName = lockObject.getString("lockSetName");
				String areaName = lockObject.getString("areaName");
				String soName = lockObject.getString("soName");
				lock.setName(lockSetName);
				lock.setId(id);
				lock.setRemark("");
				lock.setAreaName(areaName);
				lock.setSoName(soName);
				parsedLocks.add(lock);
			}
			// Rounds up at 10 rows per page: total 23 gives 3 pages, total 20 gives 2, total 0
			// gives 0.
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

		return parsedLocks;
	}

	@Override
	public void onClick(View v) {
		// Only the back layout is registered with this listener, so any other id is ignored.
		if (v.getId() == R.id.task_ac_back) {
			SelectLocksActivity.this.finish();		
		}
	}
	
	/**
	 * lockDb and the dialog are created before initViews, which starts the first request.
	 * readIntentArgs runs first because loadPage reads areaId, fsuId, soCode and keyword.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_selectlocks);
		lockDb = new BleDatabase(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载信息...");
        progressDialog.show();
		readIntentArgs();
	    initViews();
	}
	
    /**
     * Modal notice whose single button just closes the dialog; callers continue without waiting
     * for it.
     */
    public void showMessage(String msg) {
    	new AlertDialog.Builder(SelectLocksActivity.this)
        .setMessage(msg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert) 
        .setTitle("温馨提示")
        .show();
    } 

}
