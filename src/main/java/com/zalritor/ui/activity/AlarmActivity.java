/*
 * Shows a paged list of alarms fetched from a server and filtered by confirm state (tabs), sort
 * order (side drawer), the query screen's filters and a chosen area. onCreate reads the launch
 * extras and builds the views, and onResume restores the saved sort order before it either
 * resolves a default area with loadDefaultArea or calls loadAlarms directly. loadAlarms builds a
 * GET URL from the filter fields and the current page and runs LoadAlarmsTask. Its onPostExecute
 * parses the page with parseAlarms, appends it to alarmItems and advances page. Tab changes and
 * the default-area result both go through messageHandler, which sets confirmState and reloads from
 * page one.
 */
package com.zalritor.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.AnimTabsView;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.DialogUtils2;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;

import app.activity.BaseActivity;
import app.adapter.AlarmListAdapter;
import app.adapter.SortAdapter;
import app.dialog.AlarmDetailDialog;
import app.model.AlarmItem;
import app.model.LevelItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmActivity extends BaseActivity implements OnClickListener {
	private ProgressDialog progressDialog=null;
	private ListView alarmListView;
	private View footerView;
	/**
	 * Set by onScroll when the last row is visible; read when scrolling stops to decide whether to
	 * fetch the next page.
	 */
	private boolean atListBottom;
	/**
	 * One-based number of the next page to request. loadAlarms(true) resets it to 1, and only a
	 * load with a non-null result increments it.
	 */
	private int page=1;
	/**
	 * Cleared when a scroll-triggered load starts or every page has been loaded, and set again in
	 * onPostExecute, so overlapping page loads are not started.
	 */
	private boolean canLoadMore = true;
	/**
	 * Number of 50-row pages, computed by parseAlarms from the server's record count.
	 */
	private int pageCount;
	private TextView countText;
	/**
	 * Accumulates every loaded page and backs the adapter and item clicks.
	 */
	private List<AlarmItem>alarmItems;
	/**
	 * Holds only the most recently parsed page; parseAlarms clears and refills it, so callers must
	 * copy its contents.
	 */
	private List<AlarmItem>allAlarmItems;
	private AlarmListAdapter alarmAdapter;
	private TextView areaText;
	private ImageView chooseIcon;
	private RelativeLayout backLayout;
	private AnimTabsView tabsView;
	private CheckBox orderTypeCheckBox;
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	private ListView leftListView;
	private SortAdapter orderTypeAdapter;
	private List<LevelItem>orderTypeItems;
	private AlarmDetailDialog alarmDetailDialog;
	/**
	 * Most recent load task, cancelled when a reload starts from page one.
	 */
	private LoadAlarmsTask loadTask;
	
	private String alarmLevel="";//alarm filter param
	private String deviceLevel="";
	private String attrib="";
	private String confirmMember="";
	private String beginTime="";
	private String endTime="";
	private String confirmBeginTime="";
	private String confirmEndTime="";
	private int orderType=-1;// 1time desc ;2time asc;3alarm level desc;4alarm level asc
	/**
	 * Set by the tab handler; loadAlarms sends it only when positive.
	 */
	private int confirmState=2;//1 confirmed ;2 not confirm
	
	public String areaId="";
	/**
	 * A negative type means no area is chosen yet, which makes onResume call loadDefaultArea
	 * instead of loading alarms.
	 */
	public int areaType=-1;
	public String areaName="";
	
	/**
	 * Filled from the area picker's result and sent as socode only for area type 3.
	 */
	private String soCode="";
	
	private boolean isHistoryAlarm=false;
	private boolean isAcAlarm=false;
	private void initViews(){
		Intent intent=getIntent();
		isHistoryAlarm=intent.getBooleanExtra("isHistoryAlarm", false);
		isAcAlarm=intent.getBooleanExtra("isACAlarm", false);
		// getStringExtra returns null when the extra is absent; loadAlarms skips null or empty
		// filters.
		alarmLevel=intent.getStringExtra("alarmLevel");
		
		areaId=intent.getStringExtra("areaId");
		areaType=intent.getIntExtra("type",-1);
		areaName=intent.getStringExtra("littem");
		initTabs();
		orderTypeCheckBox=(CheckBox)findViewById(R.id.cb_ordertype);
		backLayout=(RelativeLayout)findViewById(R.id.alarmactivty_back);
		allAlarmItems=new ArrayList<AlarmItem>();
		alarmItems=new ArrayList<AlarmItem>();
		backLayout.setOnClickListener(this);
		alarmListView=(ListView)findViewById(R.id.alarmactivtylistviewid);
		// Created empty; it is attached to the list only when the first page arrives in
		// onPostExecute.
		alarmAdapter=new AlarmListAdapter();
		countText=(TextView)findViewById(R.id.alarm_items);
		areaText=(TextView)findViewById(R.id.alarm_Choice);
		chooseIcon=(ImageView)findViewById(R.id.imagealarm_Choice);
		chooseIcon.setOnClickListener(this);
		areaText.setOnClickListener(this);
		orderTypeCheckBox.setOnClickListener(this);
		// Alarms opened with the isACAlarm flag get no query-screen button.
		if(isAcAlarm){
			orderTypeCheckBox.setVisibility(View.GONE);
		}
		if(areaName!=null&&areaName.length()>0){
			areaText.setText(areaName);
		}
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);// 找到drawerlayout
		leftLayout = (RelativeLayout) findViewById(R.id.left);
		leftListView = (ListView) leftLayout.findViewById(R.id.leftalarm_listview);
		// The four sort entries are in orderType order, so list position pos maps to code pos+1.
		if(!isHistoryAlarm){
			orderTypeItems=new ArrayList<LevelItem>();
			LevelItem auto=new LevelItem();
			auto.setName("开始时间由近到远");
			orderTypeItems.add(auto);
			LevelItem level1=new LevelItem();
			level1.setName("开始时间由远到近");
			orderTypeItems.add(level1);
			LevelItem level2=new LevelItem();
			level2.setName("告警等级由大到小");
			orderTypeItems.add(level2);
			LevelItem level3=new LevelItem();
			level3.setName("告警等级由小到大");
			orderTypeItems.add(level3);
			orderTypeAdapter = new SortAdapter(AlarmActivity.this, orderTypeItems,messageHandler);
			leftListView.setAdapter(orderTypeAdapter);
			leftListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					orderTypeAdapter.setSelectedIndex(pos);
					orderTypeAdapter.notifyDataSetInvalidated();
					drawerLayout.closeDrawer(leftLayout);
					// For example, tapping the third entry (pos 2) gives orderType 3, alarm level
					// descending.
					orderType=pos+1;
					// Persisted so onResume can restore the same sort order and highlight it in
					// the drawer.
					PrefsUtils.putInt(AlarmActivity.this,"OrderType", orderType); 
					loadAlarms(true);
				}
			});
		}else{
			// History mode builds no sort adapter, so the drawer is locked closed.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}
	
	private int currentTab=0;
	/**
	 * for tabs
	 */
	private void initTabs() {
		// Tab positions 0 and 1 are sent unchanged as message codes to messageHandler, which maps
		// them to confirm states 2 and 1.
		tabsView = (AnimTabsView) findViewById(R.id.publiclisten_tab);
		tabsView.addItem("未确认");
		tabsView.addItem("已确认");
		tabsView.setOnAnimTabsItemViewChangeListener(new AnimTabsView.OnAnimTabsItemViewChangeListener() {
					@Override
					public void onItemChanged(AnimTabsView view, int lastId,
							int current_checked_id) {
						int n = view.getCurrentItemPosition();
						Log.d("wy","n = "+n);
						currentTab=n;
						messageHandler.sendEmptyMessage(n);			
					}
				});
		// In history mode the tabs are hidden, so confirmState keeps its value, which starts at 2.
		if(isHistoryAlarm){
			tabsView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created on the main thread during construction, so loads it triggers run there. It is also
	 * passed to SortAdapter. Codes other than 0 and 1 are ignored.
	 */
	private Handler messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			//0: 未确认 1:已确认..
			switch (msg.what) {
			case 0:
				confirmState=2;
				loadAlarms(true);
				break;
			case 1:
				confirmState=1;
				loadAlarms(true);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activity);
		initViews();
	}
	
	/**
	 * Expects an object with code, records and a JSON-array string info. Only code 1 fills the
	 * list and updates the count text and pageCount. Any other code returns the cleared, empty
	 * list and leaves pageCount as it was.
	 */
	public List<AlarmItem> parseAlarms(String  content){	
		Log.d("qs",content.toString());
		allAlarmItems.clear(); 
		try {
			JSONObject contentObject = new JSONObject(content);
			int statusCode=contentObject.getInt("code");	
				if(statusCode==1){	
				String result=contentObject.getString("info");
				String count = contentObject.getString("records");
				countText.setText("共有"+count+"条告警");
				int recordCount = Integer.parseInt(count);
				JSONArray serberJsonArray = new JSONArray(result);
				// Each row's fields are read with getString or getInt, so a row missing any key
				// throws, and only the rows parsed before it are returned.
				for (int i = 0; i < serberJsonArray.length(); i++) {
					AlarmItem item=new AlarmItem();
					JSONObject jsonObject = (JSONObject) serberJsonArray.get(i);
					String suName=jsonObject.getString("suName");
					String soName=jsonObject.getString("soName");
					String sensorName=jsonObject.getString("sensorName");
					int alarmlevel=jsonObject.getInt("alarmLevel");
					int alarmValue=jsonObject.getInt("alarmValue");
					String startTime=jsonObject.getString("startTime");
					String endTime=jsonObject.getString("endTime");
					String confirmTime=jsonObject.getString("confirmTime");
					String confirmMember=jsonObject.getString("confirmMember");
					String alarmNo=jsonObject.getString("alarmNo");
					String soCode=jsonObject.getString("soCode");
					String suCode=jsonObject.getString("suCode");
					String fsuid=jsonObject.getString("fsuid");

					item.setConfirmMember(confirmMember);
					item.setConfirmTime(confirmTime);
					item.setAlarmNo(alarmNo);	
					//alarm data
					item.setSuName(suName);
					item.setSoName(soName);
					item.setSensorName(sensorName);
					item.setAlarmLevel(alarmlevel+"");
					item.setAlarmValue(alarmValue+"");
					item.setStartTime(startTime);
					item.setEndTime(endTime);
					item.setSuCode(suCode);
					item.setSoCode(soCode);
					item.setFsuid(fsuid);
					allAlarmItems.add(item);
				}
				// pageCount is records divided by the page size of 50, rounded up: 100 records
				// give 2 pages, 120 give 120/50+1 = 3, and 0 give 0.
				if(recordCount%50==0){
					pageCount=recordCount/50;
					Log.d("===ALLAGE===",pageCount+" ");
				}else{
					pageCount=recordCount/50+1;
					Log.d("===ALLAGE===",pageCount+" ");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allAlarmItems;	
	}
	
	
	/**
	 * Sends a GET request and returns the response body, or null if the request failed or the body is empty.
	 */
	public String fetchUrl(String urlString){
	    // Only a 200 response is read. Its lines are joined without separators using the platform
	    // default charset.
	    String response = null;
	    HttpClient client=null;
	    BufferedReader reader=null;
	    try {
	    	HttpGet httpGet=new HttpGet(urlString);
	    	client=new DefaultHttpClient();
	    	HttpResponse httpResponse=client.execute(httpGet);
	    	if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
	    		HttpEntity entity=httpResponse.getEntity();
	    		InputStream inputStream=entity.getContent();
	    		reader=new BufferedReader(new InputStreamReader(inputStream));
	    		StringBuilder builder=new StringBuilder();
	    		String responseLine=null;
	    		while((responseLine=reader.readLine())!=null){
	    			builder.append(responseLine);
	    		}
	    		response=builder.toString();
	    	}
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	    finally {
	    	// The reader is closed and the client's connection manager shut down on every path,
	    	// since each call creates its own DefaultHttpClient.
	    	if(reader!=null){
	    		try {
	    			reader.close();
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	    	if(client!=null){
	    		client.getConnectionManager().shutdown();
	    	}
	    }
	    return (response != null && response.length()>0)?response:null;
	}
	
	 public void showProgress(String message)
	    {
	        // One dialog is created lazily and reused for every load, so repeated calls only
	        // update its message.
	        if (null == progressDialog)
	        {
	            progressDialog = new ProgressDialog(AlarmActivity.this);
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        }
	        progressDialog.setMessage(message);
	        progressDialog.setCancelable(true);
	        progressDialog.show();
	    }
	    
	    public void dismissProgress()
	    {
	        if (null != progressDialog && progressDialog.isShowing())
	        {
	            progressDialog.dismiss();
	        }
	    }
	
		@Override
		protected void onDestroy() {
			// Resets paging so a new instance does not start from a later page.
			page=1;
			super.onDestroy();
		}
		
		@Override
		protected void onResume() {
			try {
				// Without a network only a toast is shown, but the scroll and click listeners
				// below are still installed.
				Boolean isConnected=NetworkUtils.isNetworkConnected(AlarmActivity.this);
				if(isConnected){
					if(!isHistoryAlarm){
					// A stored value of -1 means no sort was chosen and becomes 1. The adapter
					// exists only outside history mode, hence the guard.
					orderType=PrefsUtils.getInt(AlarmActivity.this,"OrderType");
						if(orderType==-1){
							orderType=1;
						}
						orderTypeAdapter.setSelectedIndex(orderType-1);
						orderTypeAdapter.notifyDataSetInvalidated();
					}
					if(areaType<0){
						// The default area lookup triggers the alarm load itself through
						// messageHandler once an area is known.
						loadDefaultArea();
					}else{
						loadAlarms(true);
					}
				}else if(!isConnected){
					Toast.makeText(AlarmActivity.this,"当前无网络，请设置网络！",Toast.LENGTH_LONG).show();
				}
	         // Listeners are installed again on every resume, replacing the previous ones.
	         alarmListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
	                    @Override  
	                    public void onScrollStateChanged(AbsListView view, int scrollState) {  
	                        // A next page is fetched only when scrolling stops at the bottom and
	                        // pages remain. With pageCount 3 and pages 1 and 2 loaded, page is 3,
	                        // so page 3 loads. Afterwards page 4 exceeds 3 and the branch below
	                        // runs.
	                        if(atListBottom &&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&page<=(pageCount)&&canLoadMore){  
	                            String info="总共有" + pageCount + "页数据，正在获取第" + page + "页数据...";
								Toast.makeText(AlarmActivity.this, info, Toast.LENGTH_SHORT).show();
								// Blocks further scroll-triggered loads until onPostExecute sets
								// it back to true when the request finishes.
								canLoadMore=false;
	                            loadAlarms(false);
	                            // The footer is shown while the page loads and removed in
	                            // onPostExecute.
	                            alarmListView.addFooterView(footerView);  
	                        }else if(page>(pageCount)&&canLoadMore){
	                        	Toast.makeText(AlarmActivity.this, "数据已全部加载完，没有更多数据...", Toast.LENGTH_SHORT).show();
	                        	canLoadMore=false;
	                        	dismissProgress();
	                        }
	                    }  
	                      
	                    @Override  
	                    public void onScroll(AbsListView view, int firstVisibleItem,  
	                            int visibleItemCount, int totalItemCount) {  
	                        atListBottom=(firstVisibleItem+visibleItemCount==totalItemCount);  
	                    }  
	                });  
	         
	         //item click  
	          alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                  @Override  
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	                  // position indexes alarmItems directly. This relies on no header being
	                  // present; taps on the footer row are ignored.
	                  if(position>=alarmItems.size()){
	                	  return;
	                  }
	                  AlarmItem alarmItem=alarmItems.get(position);
	                  String subName=alarmItem.getSuName();
	                  String soName=alarmItem.getSoName();
	                  String sensorName=alarmItem.getSensorName();
	                  String alarmLevel=alarmItem.getAlarmLevel();
	                  String alarmNo=alarmItem.getAlarmNo();
	                  String startTime=alarmItem.getStartTime();
	                  String endTime=alarmItem.getEndTime();
	                  String confirmTime=alarmItem.getConfirmTime();
	                  String confirmMember=alarmItem.getConfirmMember();
	                  //alarm content
	                  alarmDetailDialog=new AlarmDetailDialog(AlarmActivity.this);
	                  alarmDetailDialog.setSubName(subName);
	                  alarmDetailDialog.setSoName(soName);
	                  alarmDetailDialog.setSensorName(sensorName);
	                  alarmDetailDialog.setAlarmLevel(alarmLevel);
	                  alarmDetailDialog.setAlarmNo(alarmNo);
	                  alarmDetailDialog.setStartTime(startTime);
	                  alarmDetailDialog.setEndTime(endTime);
	                  alarmDetailDialog.setConfirmTime(confirmTime);
	                  alarmDetailDialog.setConfirmMember(confirmMember);
	                  alarmDetailDialog.show();
	                  Display display = getWindowManager().getDefaultDisplay();
					  WindowManager.LayoutParams layoutParams = alarmDetailDialog.getWindow().getAttributes();
					  // Stretches the detail dialog to the full display width.
					  layoutParams.width = 1*display.getWidth();  
					  alarmDetailDialog.getWindow().setAttributes(layoutParams);
                  }  
               }); 
			}catch (RuntimeException e) {
				e.printStackTrace();
			}
			super.onResume();
		}
		/**
		 * Http request 
		 */
		public void loadAlarms(boolean isClear){
			try {
				if(isClear){
					if(loadTask!=null){
						loadTask.cancel(true);
					}
					// A cancelled page load does not remove its footer, so it is removed here.
					if(alarmListView.getFooterViewsCount()>0){
						alarmListView.removeFooterView(footerView);
					}
					page=1;
					alarmItems.clear();
					allAlarmItems.clear();
				}
			 // Empties the visible list at once on a reload, before the new data arrives.
			 alarmAdapter.notifyDataSetChanged();
			 showProgress("正在加载...");
			 String uId=PrefsUtils.getString(AlarmActivity.this, "memberid");
			 String roleId=PrefsUtils.getString(AlarmActivity.this,"roleId");
			 String roleType=PrefsUtils.getString(AlarmActivity.this,"roleType");
			 // The page number is appended directly to the base URL, and rows=50 matches the page
			 // size that parseAlarms divides by.
			 String strRequestUrl=ApiConfig.alarmDataUrl+page+"&memberId="+uId+"&roleId="+roleId+"&roleType="+roleType+"&rows=50";
			 if(isHistoryAlarm){
				//history
				 strRequestUrl=ApiConfig.hisAlarmDataUrl+page+"&memberId="+uId+"&roleId="+roleId+"&roleType="+roleType+"&rows=50";
			 }
			 if(alarmLevel!=null&&alarmLevel.length()>0){
				 // Each filter is added only when non-null and non-empty, and its value is encoded
				 // with encodeParam.
				 strRequestUrl+="&alarmlevel="+encodeParam(alarmLevel);
			 }
			 if(deviceLevel!=null&&deviceLevel.length()>0){
				 strRequestUrl+="&soType="+encodeParam(deviceLevel);
			 }
			 if(beginTime!=null&&beginTime.length()>0){
				 strRequestUrl+="&startTimeB="+encodeParam(beginTime);
			 }
			 if(endTime!=null&&endTime.length()>0){
				 strRequestUrl+="&startTimeE="+encodeParam(endTime);
			 }
			 if(confirmBeginTime!=null&&confirmBeginTime.length()>0){
				 strRequestUrl+="&confirmTimeB="+encodeParam(confirmBeginTime);
			 } 
			 if(confirmEndTime!=null&&confirmEndTime.length()>0){
				 strRequestUrl+="&confirmTimeE="+encodeParam(confirmEndTime);
			 } 
			 if(attrib!=null&&attrib.length()>0){
				 strRequestUrl+="&attrib="+encodeParam(attrib);
			 } 
			 if(confirmMember!=null&&confirmMember.length()>0){
				 strRequestUrl+="&confirmMember="+encodeParam(confirmMember);
			 } 
			 // orderType is sent only once set; its -1 default is skipped.
			 if(orderType>0){
				 strRequestUrl+="&orderType="+orderType;
			 }
			 if(confirmState>0){
				 strRequestUrl+="&confirmState="+confirmState;
			 }
			 // Type 1 filters by areaId; types 2 and 3 both send the id as fsuid, and only type 3
			 // adds socode. Type 0, which is sent to the area picker when it is launched, matches
			 // none of these, so no area filter is sent.
			 if(areaType>=0 && (areaId!=null && areaId.length()>0)){
				 if(areaType==1){
					//辖属id areaId
					strRequestUrl+="&areaId="+areaId+"&type="+areaType;
				 }else if(areaType==2){
					//站点id fsud
					strRequestUrl+="&fsuid="+areaId+"&type="+areaType;
				 }else if(areaType==3){
					//站点id fsud
					strRequestUrl+="&fsuid="+areaId+"&type="+areaType;
					if(soCode!=null&&soCode.length()>0){
						//地址编码 socode
						strRequestUrl+="&socode="+soCode;
					} 
				 }
			 } 
			 if(isAcAlarm){
				// Alarms opened with the isACAlarm flag are restricted by a fixed standardId
				// value.
				strRequestUrl+="&standardId=006031";
			 }
			 Log.d("wy","strRequestUrl = "+strRequestUrl);
			 // Filter values are encoded above; any remaining spaces are encoded here.
			 strRequestUrl=strRequestUrl.replace(" ", "%20");
			 Log.d("wy","strRequestUrl = "+strRequestUrl);
			 // An AsyncTask instance can execute only once, so every load creates a new one.
			 loadTask=new LoadAlarmsTask();
			 loadTask.execute(strRequestUrl);
			}catch (Exception e) {
			}
		}
		
		/**
		 * URLEncoder form-encodes a space as a plus sign, which is turned into %20, so "a b"
		 * becomes "a%20b". If UTF-8 were unsupported, the value would be returned raw.
		 */
		private static String encodeParam(String value){
			try {
				return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}
		
		/**
		 * load alarms task
		 *
		 */
		class LoadAlarmsTask extends AsyncTask<String, Void, String>{
			/**
			 * AsyncTask does not call this for a task cancelled by loadAlarms(true), so a stale
			 * page is not appended after a reload.
			 */
			@Override
			protected void onPostExecute(String result) {
				Log.d("wy","result = "+result);
				super.onPostExecute(result);
				try {
					dismissProgress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null result means a failed request or an empty body; the progress dialog is
				// dismissed and paging is enabled again.
				if (result!=null) {
						List<AlarmItem>list=parseAlarms(result);
						alarmItems.addAll(list);
						alarmAdapter.setData(AlarmActivity.this, alarmItems);
						// On the first page, a footer is added before setAdapter so the list wraps
						// the adapter and can take footers later, since older ListView versions
						// accept addFooterView only before setAdapter. The footer is then removed
						// at once.
						if(page==1){
							footerView=View.inflate(AlarmActivity.this, R.layout.footer, null);
							alarmListView.addFooterView(footerView);
							// The no-alarm view is shown whenever the adapter has no rows.
							alarmListView.setEmptyView(findViewById(R.id.alarmnoid));
							alarmListView.setAdapter(alarmAdapter);
							alarmListView.removeFooterView(footerView);
						}
						alarmAdapter.notifyDataSetChanged();
						// page advances only after a successful response, so a failed load leaves
						// it unchanged and the same page is requested again on the next scroll.
						page++;
						canLoadMore=true;
						if(alarmListView.getFooterViewsCount()>0){
							alarmListView.removeFooterView(footerView);  
						}
					}else if(result==null){
				  try {
					dismissProgress();
				  } catch (Exception e) {
					 e.printStackTrace();
				  }
				  canLoadMore=true;
				  if(alarmListView.getFooterViewsCount()>0){
					alarmListView.removeFooterView(footerView);
				  }
				}
			}

			@Override
			protected String doInBackground(String... params) {
				// Runs the blocking request off the main thread; a failure or empty body arrives
				// in onPostExecute as null.
				return fetchUrl(params[0]);
			}
		}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_Choice:
		case R.id.imagealarm_Choice:
			// The area picker returns with request code 0 and the query screen with 1. Both
			// results are handled in onActivityResult.
			Intent intent=new Intent(AlarmActivity.this,AreaViewActivity.class);
			// These defaults are sent to the picker; the current area stays in effect if it returns no area name.
			String defaultAreaId="1";
			int defaultAreaType=0;
			String defaultAreaName = "未选择区域";
			intent.putExtra("areaId",defaultAreaId);
			intent.putExtra("socode", soCode);
			intent.putExtra("type",defaultAreaType);
			intent.putExtra("littem",defaultAreaName);
			startActivityForResult(intent, 0);
			break;
		case R.id.alarmactivty_back:
			finish();
			finishWithAnimation();
			break;
		case R.id.cb_ordertype:
			Intent listQueryIntent=new Intent(AlarmActivity.this,AlarmListQueryActivity.class);
			startActivityForResult(listQueryIntent,1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("wy", "requestCode = "+requestCode);
		try {
			String newAreaId = data.getStringExtra("areaId");
			int newAreaType = data.getIntExtra("type",-1);
			String newAreaName = data.getStringExtra("littem");
			// Only the query screen's result replaces the filters. Extras it leaves out become
			// null and are then skipped by loadAlarms.
			if(requestCode==1){
			
			alarmLevel=data.getStringExtra("alarmLevel"); 
			deviceLevel=data.getStringExtra("deviceLevel"); 
			attrib=data.getStringExtra("attrib");
			confirmMember=data.getStringExtra("confirmMember");
			
			beginTime=data.getStringExtra("beginTime");
			endTime=data.getStringExtra("endTime");
			confirmBeginTime=data.getStringExtra("confirmbeginTime");
			confirmEndTime=data.getStringExtra("confirmendTime");
			}
			// The area and its socode are replaced only when a non-empty name comes back. The
			// filter fields above are overwritten only by a result from the query screen.
			if(newAreaName!=null&&newAreaName.length()>0){
				areaText.setText(newAreaName);
				// soCode is replaced together with the area, so an area result without a socode
				// clears the previous one.
				soCode = data.getStringExtra("socode");
				areaId=newAreaId;
				areaType=newAreaType;
				areaName=newAreaName;
			 }
		}catch (Exception e) {
		}
	}
	/**
	 * select assess area
	 */
	public void loadDefaultArea(){
		try {
			String uId=PrefsUtils.getString(AlarmActivity.this, "memberid");
			String roleId=PrefsUtils.getString(AlarmActivity.this,"roleId");
			String roleType=PrefsUtils.getString(AlarmActivity.this,"roleType");
			// Node id 1 is requested with level 0, the same id and type the area picker is
			// launched with.
			String urls=ApiConfig.fsuTreeUrl+"0"+"&id="+"1"+"&memberId="+uId+"&roleId="+roleId+"&roleType="+roleType;
			ApiClient.sendRequest(urls, null, new HttpCallback(){
				@Override
				public void onStart() {
					DialogUtils2.showLoading(AlarmActivity.this,"正在加载...");
					super.onStart();
				}
				@Override
				public void onSuccess(String content) {
					Log.d("wy","数据请求成功"+content);
					DialogUtils2.dismiss(AlarmActivity.this);
				    if (content == null || content.length() == 0) {
				    	return;
				    }
				    try {
						JSONObject  parentObject= new JSONObject(content);
						String pid=parentObject.getString("ParentID");
						String id=parentObject.getString("id");
						int type=parentObject.getInt("type");
						String name=parentObject.getString("name");
						//get content info
						String info=parentObject.getString("info");
						JSONArray jsonArray=new JSONArray(info);
						if(jsonArray.length()<=0){
							return;
						}
						//first 
						JSONObject jsonObject = (JSONObject) jsonArray.get(0);
						String itemName=jsonObject.getString("name");
						String itemId=jsonObject.getString("id");
						int itemType=jsonObject.getInt("type");
						areaId=itemId;
						areaType=itemType;
						areaName=itemName;
						areaText.setText(areaName);
						// Routes the reload through messageHandler, so it follows the same path as
						// selecting the unconfirmed tab.
						messageHandler.sendEmptyMessage(0);
					}catch(Exception e){
					}
				}
				@Override
				public void onFailure(Throwable error) {
					// On failure only the loading dialog is closed; the area stays unset, so the
					// next onResume tries again.
					DialogUtils2.dismiss(AlarmActivity.this);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
