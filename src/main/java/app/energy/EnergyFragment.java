/*
 * Shows a paged list of energy meter readings filtered by area, scene and date range, and opens a
 * detail dialog for a tapped row. Filter widgets feed onClick: the area comes back from
 * AreaViewActivity through onActivityResult, the scene from a popup filled by loadSceneList, and
 * the dates from a picker. A search calls loadEnergyRecords with clearRecords true, and each
 * OkHttp callback parses one page into a batch and posts it to the UI thread, where refreshList
 * appends it to records. Scrolling to the idle bottom of the list requests the next page while
 * canLoadMore is true, and searchSerial makes replies from an older search be dropped.
 */
package app.energy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.AreaViewActivity;
import com.zalritor.ui.activity.EnergyViewActivity;
import com.zalritor.ui.utils.DatePickerHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.EnergyMeterAdapter;
import app.adapter.InfoListAdapter;
import app.dialog.EnergyMeterDetailDialog;
import app.model.EnergyMeter;
import app.model.OptionItem;
import app.api.ApiConfig;
import app.api.CookieClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Must be hosted by an EnergyViewActivity, since initViews casts getActivity() to that type; it
 * handles its own filter clicks through onClick.
 */
public class EnergyFragment extends BaseFragment implements OnClickListener {
	private View rootView = null;
	
	private EnergyViewActivity activity;

	private ListView dataList;
	private EnergyMeterAdapter adapter;
	/**
	 * Rows shown by the adapter; grows by one batch per loaded page and is emptied only by a new
	 * search.
	 */
	private List<EnergyMeter> records;
	/**
	 * Holds the latest parsed batch until refreshList copies it into records.
	 */
	private List<EnergyMeter> pendingRecords;
	private EnergyMeterDetailDialog detailDialog;
	/**
	 * Set by onScroll when the last visible item is the last item in the list, footer included.
	 */
	private boolean atBottom;
	/**
	 * Next page number to request, starting at 1; refreshList raises it after each non-empty page.
	 */
	private int currentPage = 1;
	/**
	 * Derived from totalRecords in pages of 50, for example 120 records give 3 pages.
	 */
	private int totalPages; // 总的页数
	/**
	 * Stops a second page request while one is in flight; cleared when a request starts, set again
	 * by refreshList or endFailedPage.
	 */
	private boolean canLoadMore = true;
	/**
	 * Raised by each new search; callbacks compare their captured copy with it and ignore replies
	 * from older searches.
	 */
	private int searchSerial = 0;
	/**
	 * Loading footer shown under the list while a further page is fetched; null until the first
	 * non-empty page arrives.
	 */
	private View footerView;
	/**
	 * Running row number across pages, so page 2 continues at 51 after a full page 1.
	 */
	private int recordCount = 0;
	
	private LinearLayout arrowLayout, selectLayout;
	private ImageView arrowUpImage, arrowDownImage;
	
	private TextView searchText, clearText;
	private TextView soTypeText, subTypeText;
	private TextView startDateText, endDateText;
	private View soTypeSpinner, subTypeSpinner;
	private View startDateSpinner, endDateSpinner;
	
	private PopupWindow popupWindow;
	private int totalRecords = 0; // 记录的条数
	
	public String areaId = "";
	public int areaType = -1;
	public String areaItemName = "";
	public String soCode = "";
	
	/**
	 * True while the filter panel is shown; the arrow clicks flip it together with the panel and
	 * arrow visibility.
	 */
	private boolean expanded = true;
	
	/**
	 * Set from the area picker result; both requests send it in parentPath after the prefix 1,.
	 */
	String parentAreaId = "";
	
	private String startDateValue = "", endDateValue = "";
	
	private List<OptionItem> sceneList;
	
	private String selectedSceneName = "";
	
	private int pageIndex = 0;
	private int rowCount = 0;
	private int selectedIndex = 0;
	private int sortIndex = 0;
	private int sceneIndex = 0;
	/**
	 * Set when a scene is picked in the popup and sent with each record search, together with
	 * sceneId.
	 */
	private String equipmentType = "";
	private String sceneId = "";
	private String sceneDisplayName = "";
	
	public void initViews() {
		activity = (EnergyViewActivity) getActivity();
		
		// 初始化数据变量
		adapter = new EnergyMeterAdapter();
		// Both lists live as long as the fragment's view; the adapter is given records only in
		// refreshList.
		records = new ArrayList<EnergyMeter>();
		pendingRecords = new ArrayList<EnergyMeter>();

		// 初始化列表
		dataList = (ListView) rootView.findViewById(R.id.energydatalist);
		//电表数据列表
		dataList.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the list rests idle at its bottom, pages remain
				// and no request is outstanding; with 3 pages, once page 3 is shown currentPage is
				// 4 and the else branch runs instead.
				if (atBottom && scrollState == OnScrollListener.SCROLL_STATE_IDLE && currentPage <= totalPages && canLoadMore) {
					String msg = "";
					msg = "总共有" + totalRecords + "条，" + totalPages + "页数" + "据，正在获取第" + currentPage + "页数据...";
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					
					// Cleared before the request so further idle events at the bottom do not send
					// the same page again.
					canLoadMore = false;

					// Dates are read from the labels at scroll time while sceneId and
					// equipmentType come from the fields, so the next page uses whatever is set
					// now.
					String startDate = startDateText.getText().toString().trim();
					String endDate = endDateText.getText().toString().trim();
					loadEnergyRecords(startDate, endDate, sceneId, equipmentType, false);

					// Shows the loading footer while the page is fetched; refreshList or
					// endFailedPage removes it.
					dataList.addFooterView(footerView);					
				}
				else if (currentPage > totalPages && canLoadMore) {
					// Reached with canLoadMore true once every page is in, so the notice shows
					// once and the flag stays false until refreshList or endFailedPage sets it
					// again.
					Toast.makeText(activity, "数据已全部加载完，没有更多数据...", Toast.LENGTH_SHORT).show();
					
					canLoadMore = false;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes footer rows, since the ListView counts them.
				atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
		//查看电表详情
		dataList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past records.size() belong to the footer and open nothing.
				if (position >= records.size()) {
					return;
				}
				final EnergyMeter info = records.get(position);
				
				String recordId = info.getRecordId();
				String equName = info.getEquipmentName();
				String sensorName = info.getSensorName();
				String value = info.getValue();
				String diffValue = info.getDiffValue();
				String recordTime = info.getRecordTime();
				String picPath = info.getPicPath();
				String isFromS3 = info.getIsFromS3();
				String fsuId = info.getFsuId();
				String fsuName = info.getFsuName();
				String soCode = info.getSoCode();
				String soName = info.getSoName();

				// A new dialog is built per tap, filled from the tapped row, and shown before its
				// width is set.
				detailDialog = new EnergyMeterDetailDialog(activity);

				detailDialog.setRecordId(recordId);
				detailDialog.setEquipmentName(equName);
				detailDialog.setSensorName(sensorName);
				detailDialog.setValue(value);
				detailDialog.setDiffValue(diffValue);
				detailDialog.setRecordTime(recordTime);
				detailDialog.setPicPath(picPath);
				detailDialog.setIsFromS3(isFromS3);				
				detailDialog.setFsuId(fsuId);
				detailDialog.setFsuName(fsuName);
				detailDialog.setSoCode(soCode);
				detailDialog.setSoName(soName);

				detailDialog.show();

				WindowManager manager = activity.getWindowManager();
				Display d = manager.getDefaultDisplay();
				// Window attributes are changed after show(); the width becomes the full default
				// display width.
				WindowManager.LayoutParams p = detailDialog.getWindow().getAttributes();
				p.width = (int) (d.getWidth() * 1);

				detailDialog.getWindow().setAttributes(p);
			}
		});
		
		// The arrow images and their row all toggle the filter panel in onClick.
		arrowLayout = (LinearLayout) rootView.findViewById(R.id.ll_arrow);
		selectLayout = (LinearLayout) rootView.findViewById(R.id.ll_select);
		arrowUpImage = (ImageView) rootView.findViewById(R.id.iv_arrow_up);
		arrowDownImage = (ImageView) rootView.findViewById(R.id.iv_arrow_down);
		arrowUpImage.setOnClickListener(this);
		arrowDownImage.setOnClickListener(this);
		arrowLayout.setOnClickListener(this);
		
		searchText = (TextView) rootView.findViewById(R.id.tv_search);
		clearText = (TextView) rootView.findViewById(R.id.tv_clear);
		
		searchText.setOnClickListener(this);
		clearText.setOnClickListener(this);
		
		// 开始日期
		startDateText = (TextView) rootView.findViewById(R.id.tv_spinner_startdate); 
		// Each spinner row is made clickable and routed to onClick by its id; the label beside it
		// holds the chosen value that the search reads.
		startDateSpinner = (View) rootView.findViewById(R.id.spinner_startdate); 
		startDateSpinner.setClickable(true);
		startDateSpinner.setOnClickListener(this);
		// 结束日期		
		endDateText = (TextView) rootView.findViewById(R.id.tv_spinner_enddate); 
		endDateSpinner = (View) rootView.findViewById(R.id.spinner_enddate);
		endDateSpinner.setClickable(true);
		endDateSpinner.setOnClickListener(this);
		// 区域
		soTypeText = (TextView) rootView.findViewById(R.id.tv_spinner_soType); 
		soTypeSpinner = (View) rootView.findViewById(R.id.spinner_soType);
		soTypeSpinner.setClickable(true);
		soTypeSpinner.setOnClickListener(this);
		// 场景名称
		subTypeText = (TextView) rootView.findViewById(R.id.tv_spinner_soSubType); 
		subTypeSpinner = (View) rootView.findViewById(R.id.spinner_sosubtype);
		subTypeSpinner.setClickable(true);
		subTypeSpinner.setOnClickListener(this);
		
		// 设置默认日期
		setDefaultDates();
	}

	// A page that failed or could not be read lets the next scroll ask for it again.
	void endFailedPage() {
		// Lets the scroll listener request the same currentPage again, since currentPage is only
		// raised on success.
		canLoadMore = true;
		if (footerView != null) {
			dataList.removeFooterView(footerView);
		}
	}

	void refreshList() {
		// An empty batch changes nothing: currentPage and canLoadMore keep their values.
		if (pendingRecords.size() > 0) {
			records.addAll(pendingRecords);
			// The adapter is handed the same records list each time, so the list shows every page
			// loaded so far.
			adapter.setup(activity, records);

			// On the first page the footer is added before setAdapter, which makes the ListView
			// wrap the adapter so footers can be added and removed on later pages, and then it is
			// removed again.
			if (currentPage == 1) {
				if (footerView != null) {
					dataList.removeFooterView(footerView);
				}
				footerView = View.inflate(activity, R.layout.footer, null);
				dataList.addFooterView(footerView);

				dataList.setAdapter(adapter);

				// "还有更多数据"移除
				dataList.removeFooterView(footerView);
			}

			adapter.notifyDataSetChanged();
			// Moves on to the next page number only after rows arrived.
			currentPage++;
			canLoadMore = true;

			// Removes the loading footer added by the scroll listener once the page is in.
			if (dataList.getFooterViewsCount() > 0) {
				dataList.removeFooterView(footerView);
			}
		}
	}
	
	/**
	 * 选择区域
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		//区域选择返回的内容
		try {
			// If data is null the first call throws and the empty catch leaves every area field as
			// it was; request and result codes are not checked.
			areaId = data.getStringExtra("areaId");
			soCode = data.getStringExtra("socode");
			areaType = data.getIntExtra("type", -1);
			areaItemName = data.getStringExtra("littem");
			parentAreaId = data.getStringExtra("parent_areaId");

			// The label changes only for a non-empty name; the search check reads this label.
			if (areaItemName != null && areaItemName.length() > 0) {
				soTypeText.setText(areaItemName);
			}
		} catch (Exception E) {
			
		}	
	}
	
	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		// Tapping the row flips the panel, while the two arrows set it to a fixed state.
		case R.id.ll_arrow:
			if (expanded) {
				// 收起
				selectLayout.setVisibility(View.GONE);
				arrowUpImage.setVisibility(View.GONE);
				arrowDownImage.setVisibility(View.VISIBLE);				
				expanded = false;
			} else {
				selectLayout.setVisibility(View.VISIBLE);
				arrowUpImage.setVisibility(View.VISIBLE);
				arrowDownImage.setVisibility(View.GONE);				
				expanded = true;
			}			
			break;
		case R.id.iv_arrow_up:
			selectLayout.setVisibility(View.GONE);
			arrowUpImage.setVisibility(View.GONE);
			arrowDownImage.setVisibility(View.VISIBLE);	
			expanded = false;
			break;
		case R.id.iv_arrow_down:
			selectLayout.setVisibility(View.VISIBLE);
			arrowUpImage.setVisibility(View.VISIBLE);
			arrowDownImage.setVisibility(View.GONE);			
			expanded = true;
			break;	
		case R.id.tv_search: {
			// 开始查询
			if (soTypeText.getText().toString().trim() != null && !"".equals(soTypeText.getText().toString().trim())) {
				if (subTypeText.getText().toString().trim() != null && !"".equals(subTypeText.getText().toString().trim())) {
					if (startDateText.getText().toString().trim() != null && !"".equals(startDateText.getText().toString().trim())) {
						if (endDateText.getText().toString().trim() != null && !"".equals(endDateText.getText().toString().trim())) {
							// 加载数据
							loadEnergyRecords(startDateText.getText().toString().trim(), endDateText .getText().toString().trim(), sceneId, equipmentType, true);
						} else {
							Toast.makeText(activity, "结束日期不能为空", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "开始日期不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "场景名称不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, "区域不能为空", Toast.LENGTH_SHORT).show();
			}
			break;}
		case R.id.tv_clear:
			// Clears only the two labels; sceneId, equipmentType and the area fields keep their
			// values, but the search check fails until both are chosen again.
			soTypeText.setText("");
			subTypeText.setText("");
			
			break;
		case R.id.spinner_startdate:
			// true edits the start label, false the end label.
			showDatePicker(true);
			break;	
		case R.id.spinner_enddate:
			showDatePicker(false);
			break;
		case R.id.spinner_soType: {
			// 选择区域
			Intent intent = new Intent(activity, AreaViewActivity.class);
			intent.putExtra("areaId", "1");
			intent.putExtra("socode", "");
			intent.putExtra("type", 0);
			intent.putExtra("littem", "全部区域");
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.spinner_sosubtype:
			// Scenes are fetched fresh on each tap, and only after an area label is set, since the
			// query uses parentAreaId.
			String areaString = soTypeText.getText().toString().trim();
			if (areaString != null && !"".equals(areaString)) {
				loadSceneList();
			} else {
				Toast.makeText(activity, "请先选择区域", Toast.LENGTH_SHORT).show();
			}
			break;		
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be set before initViews, which looks up every widget in it.
		rootView = inflater.inflate(R.layout.fragment_energymeterview, null);
		Log.e("hwl", "onCreateView");
		initViews();
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Log.e("hwl", "onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.e("hwl", "onResume");
	}
	
	/**
	 * 获取场景数据
	 */
	public void loadSceneList(){
		// Replaces sceneList with the server's scenes on the UI thread and opens the scene popup.
		try{
            // Asks for the first 10 scenes of type 4 under the chosen area, sorted by sceneId
            // ascending; the filter travels as one JSON string field of the form.
            JSONObject object =  new JSONObject();
		    object.put("sceneType", "4");
		    object.put("parentPath", "1,"+parentAreaId);
		    Log.d("hwl", "paramFromJsonString -------------> " + object.toString());
		    
	        FormBody.Builder builder = new FormBody.Builder();
	        builder.add("paramFromJsonString", object.toString())
	               .add("page", "1")
	               .add("rows", "10")
	               .add("sidx", "sceneId")
	               .add("sord", "asc");
	        
    	    FormBody request = builder.build();
            // The post returns at once; the callback runs on an OkHttp thread.
            CookieClient.post(ApiConfig.equipmentsPageUrl, request, new Callback(){

				@Override
				public void onFailure(Call call, IOException e) {
					// A network failure only logs, so no popup appears and sceneList keeps its
					// previous value.
					Log.e("hwl", String.valueOf(e.getMessage()));
				}

				@Override
				public void onResponse(Call call,
						Response response) throws IOException {
					String result = response.body().string();
					// An empty body ends here with no popup and no message.
					if (result == null || result.length() == 0) {
						return;
					}

					Log.d("hwl", "response -------------> " + result);

					try {
						Log.d("hwl", "result = " + result);

						final List<OptionItem> items = new ArrayList<OptionItem>();
						JSONObject jobj = new JSONObject(result);
						// The rows field is read as a string and parsed again as a JSON array; a
						// missing key throws and leads to the failure toast.
						String rows = jobj.getString("rows");

						JSONArray contentArray = new JSONArray(rows);

						for (int i = 0; i < contentArray.length(); i++) {
							JSONObject obj = (JSONObject) contentArray.get(i);

							String sceneName = obj.getString("sceneName");
							String equType = obj.getString("equType");
							String sceneId = obj.getString("sceneId");
							
							OptionItem item = new OptionItem();
							item.setSceneName(sceneName);
							item.setName(sceneName); // the name the scene popup (InfoListAdapter) shows
							item.setEquipmentType(equType);
							item.setSceneId(sceneId);						

							items.add(item);
						}

						activity.runOnUiThread(new Runnable() {
							public void run() {							
								// Assigned on the UI thread, where the popup and its click handler
								// read it.
								sceneList = items;
								showSubTypePopup(1);
							}
						});
					} catch (Exception E) {
						Log.e("hwl", "scene list parse failed", E);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(activity, "场景名称加载失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}        	
	        });                            
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 加载电表数据
	 */
	public void loadEnergyRecords(String startDate, String endDate, String sceneId, String equipmentType, boolean clearRecords) {
		try {
			// A new search resets paging and numbering and raises searchSerial, so replies still
			// in flight for the old search are ignored.
			if (clearRecords) {
				currentPage = 1;
				searchSerial++;
				records.clear();
				// The adapter is told at once so the old rows vanish before the first page
				// arrives.
				adapter.notifyDataSetChanged();
				pendingRecords.clear();
				
				recordCount = 0;
				totalRecords = 0;
			}		
			
			JSONObject object =  new JSONObject();
			// Start date from midnight, end date up to 23:00:00 of its day.
			object.put("recordTimeFrom", startDate + " 00:00:00");
		    object.put("recordTimeEnd", endDate + " 23:00:00");
		    object.put("sceneIds", sceneId);
		    object.put("equType", equipmentType);	    
		    
		    object.put("parentPath", "1,"+parentAreaId);
		    object.put("timeType", "1");
		    
		    Log.e("hwl", "object.toString() = " + object.toString());
		    
	        FormBody.Builder builder = new FormBody.Builder();
	        // Pages of 50 rows, newest recordTime first; page is currentPage at send time.
	        builder.add("paramFromJsonString", object.toString())
	               .add("page", String.valueOf(currentPage))
	               .add("rows", "50")
	               .add("sidx", "recordTime")
	               .add("sord", "desc");
	        
    	    FormBody request = builder.build();
            // Captured per request and compared on the UI thread with the current searchSerial.
            final int serial = searchSerial;
            CookieClient.post(ApiConfig.recordPageUrl, request, new Callback(){

				@Override
				public void onFailure(Call call, IOException e) {
					// A failure of the current search frees the scroll listener to retry the same
					// page; state of a newer search is left alone.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (serial == searchSerial) {
								endFailedPage();
							}
						}
					});
					Log.e("hwl", String.valueOf(e.getMessage()));
				}

				@Override
				public void onResponse(Call call,
						Response response) throws IOException {
					String result = response.body().string();
					// An empty body returns here without touching paging state.
					if (result == null || result.length() == 0) {
						return;
					}

					Log.d("hwl", "response -------------> " + result);

					try {
						Log.d("hwl", "result = " + result);					

						// Each response builds its own batch; on the UI thread it replaces the
						// pending batch, which refreshList appends to records.
						final List<EnergyMeter> batch = new ArrayList<EnergyMeter>();

						JSONObject jobj = new JSONObject(result);
						// The records field holds the total match count as text; a non-numeric
						// value throws into the catch below.
						String records = jobj.getString("records");
						final int total = Integer.parseInt(records);
						String rows = jobj.getString("rows");

						JSONArray contentArray = new JSONArray(rows);

						for (int i = 0; i < contentArray.length(); i++) {
							JSONObject obj = (JSONObject) contentArray.get(i);
							String analysisFlag = obj.getString("analysisFlag");
							String diffValue = obj.getString("diffValue");
							String equipmentId = obj.getString("equipmentId");
							String equipmentName = obj.getString("equipmentName");
							String equipmentType = obj.getString("equipmentType");
							String fsuId = obj.getString("fsuId");							
							String fsuName = obj.getString("fsuName");
							String isFromS3 = obj.getString("isFromS3");
							String picPath = obj.getString("picPath");
							String recordId = obj.getString("recordId");
							String recordTime = obj.getString("recordTime");
							String sceneId = obj.getString("sceneId");
							String sceneName = obj.getString("sceneName");
							String sensorCode = obj.getString("sensorCode");
							String sensorName = obj.getString("sensorName");
							String soCode = obj.getString("soCode");
							String soName = obj.getString("soName");
							String timeType = obj.getString("timeType");
							String value = obj.getString("value");
							
							EnergyMeter entity = new EnergyMeter();							
							
							entity.setAnalysisFlag(analysisFlag);
							entity.setDiffValue(diffValue);
							entity.setEquipmentName(equipmentName);
							entity.setEquipmentType(equipmentType);
							entity.setFsuId(fsuId);
							entity.setFsuName(fsuName);
							entity.setIsFromS3(isFromS3);
							entity.setPicPath(picPath);
							entity.setRecordId(recordId);
							// Swaps the T separator of the timestamp for a space before display.
							if (recordTime != null && recordTime.length() >0) {
								recordTime = recordTime.replace("T", " ");
							}
							entity.setRecordTime(recordTime);
							entity.setSceneId(sceneId);
							entity.setSceneName(sceneName);
							entity.setSensorCode(sensorCode);
							entity.setSensorName(sensorName);
							entity.setSoCode(soCode);
							entity.setSoName(soName);
							entity.setTimeType(timeType);
							entity.setValue(value);
														
							batch.add(entity);						
						}
						
						// OkHttp runs this callback off the UI thread, so list and adapter changes,
						// the totals and the numbering are posted to the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Drops a reply whose search has been replaced by a newer one.
								if (serial != searchSerial) {
									return;
								}
								totalRecords = total;
								// 总的页数
								if (totalRecords % 50 == 0) {
									totalPages = totalRecords / 50;
								} else {
									totalPages = totalRecords / 50 + 1;
								}
								Log.d("hwl", "allpage = " + totalPages);
								// Numbers run on from the previous pages, so the first row of page
								// 2 gets 51 after a full page 1.
								for (EnergyMeter entity : batch) {
									recordCount++;
									entity.setNo(String.valueOf(recordCount));
								}
								// Replaces the pending batch rather than adding to it, so each
								// batch reaches records once.
								pendingRecords.clear();
								pendingRecords.addAll(batch);
								refreshList();
							}
						});
					} catch (Exception e) {
						Log.e("hwl", "meter records parse failed", e);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (serial == searchSerial) {
									// A parse failure of the current search frees the page for
									// retry and tells the user.
									endFailedPage();
									Toast.makeText(activity, "查询数据加载失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}        	
	        });                              
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 选择日期
	 */
	private void showDatePicker(final boolean isStartDate) {
		// today is taken once, before the picker opens, and is the bound a picked date must stay
		// below.
		final Calendar today = Calendar.getInstance();
		// Calendar months are zero-based, so +1 gives the picker a one-based month; the suggested
		// day is yesterday.
		DatePickerHelper.showDatePicker(activity, DatePickerHelper.pickerMode, "请选择年月日", today.get(Calendar.YEAR),
				today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH) - 1, new DatePickerHelper.DatePickListener() {
			@Override
			public void onDateSet2(int year, int month, int day) {
				// 日期不可大于今天
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				// Back to zero-based months for Calendar.
				c.set(Calendar.MONTH, month - 1);
				c.set(Calendar.DAY_OF_MONTH, day);

				if (c.before(today)) {
					Date date = c.getTime();
					SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
					String datestr = sdformat.format(date);

					if (isStartDate) {
						startDateText.setText(datestr);
					} else {
						endDateText.setText(datestr);
					}
		
				} else {
					showMessageDialog("日期不能迟于或等于今天");
				}
			}

			@Override
			public void onCancelled() {
			}
		});
	}	
	
	/**
	 * 显示消息对话框
	 */
	public void showMessageDialog(String s) {
		// A one-button alert whose confirm action only closes it.
		new AlertDialog.Builder(activity).setMessage(s)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("温馨提示")
			.show();
	}
	
	/**
	 * 默认日期
	 */
	public void setDefaultDates() {		
		// End date is yesterday and start date 29 days before it, so the default range spans 30
		// days counting both ends.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
		String enddatestr = sdformat.format(cal.getTime());

		enddatestr = shiftDate(enddatestr, 0, 0, -1);
		endDateText.setText(enddatestr);		
		
		String startdatestr = shiftDate(enddatestr, 0, 0, -29);
		startDateText.setText(startdatestr);		
	}
	
	/**
	 * Adds years, then months, then days to a yyyy-MM-dd date and returns it in the same format;
	 * an unparsable input returns an empty string. Shifting the default end date by -29 days gives
	 * the default start date.
	 */
	public String shiftDate(String date, int year, int month, int day) {
		String strDtValue = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date d = format.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.YEAR, year);
			cal.add(Calendar.MONTH, month);
			cal.add(Calendar.DAY_OF_MONTH, day);

			SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
			strDtValue = sdformat.format(cal.getTime());
			// 校验
			d = sdformat.parse(strDtValue);
		} catch (Exception e) {
			e.printStackTrace();
			strDtValue = "";
		}
		return strDtValue;
	}
	
	/**
	 * Builds the scene drop-down under the scene spinner and fills it from sceneList; only type 1
	 * creates and shows a popup, and picking an item copies its scene name, equipment type and id
	 * into the search fields and closes the popup.
	 */
	private void showSubTypePopup(final int type) {
		View view = getLayoutInflater().inflate( R.layout.hometop_popuwindowlist, null,false);
		ListView listView = (ListView) view.findViewById(R.id.listView);		
		
		if (type == 1) {
			// Width matches the spinner; focusable true lets the popup take key input.
			popupWindow = new PopupWindow(view, subTypeSpinner.getWidth(), LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so outside touches and the back key can dismiss the
			// popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true); // touch outside dismiss popupwindow
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(subTypeSpinner, 0, 0);
		
			listView.setAdapter(new InfoListAdapter(activity, sceneList));
		} 
		
		//设置条目监听事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (type == 1) {
					// Returns when no scene list has been loaded.
					if (sceneList == null) {
						return;
					}
					
					OptionItem temp = sceneList.get(position);
					subTypeText.setText(temp.getSceneName());
					equipmentType = temp.getEquipmentType();
					sceneId = temp.getSceneId();
					Log.d("hwl", "sceneId = "+sceneId);
					Log.d("hwl", "equType = "+equipmentType);
					// Closes the popup held in the field, the one shown by the latest call.
					popupWindow.dismiss();//隐藏起来
				}
			}
		});
	}		
}
