/*
 * Builds a filter panel (year, scene types, scene name, sub-item type), posts the chosen filters
 * to a year-on-year endpoint and shows the returned rows in a list. onCreateView inflates the
 * layout and calls initViews, which wires the clicks and builds the two fixed option lists;
 * onClick then routes each tap by view id. Scene types are multi-selected in a MultiSelectPopup
 * whose dismiss fills soTypeIds; the scene-name dropdown needs soTypeIds and gets its rows from
 * loadScenes. Dropdown clicks set sceneType, sceneId and equTypes, which the search button sends
 * with the date to loadRatioData, whose callback refreshes the list through
 * activity.runOnUiThread.
 */
package app.energy;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.EnergyViewActivity;
import com.zalritor.ui.utils.YearPicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.InfoListAdapter;
import app.adapter.RatioAdapter;
import app.api.ApiConfig;
import app.api.CookieClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;
import app.widget.MultiSelectPopup;
import app.model.OptionItem;
import app.model.RatioItem;
import app.model.SceneOption;

public class EnergyRatioFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Set in initViews from getActivity(); used as the context for adapters, toasts and popups,
	 * and for runOnUiThread in the network callbacks.
	 */
	private EnergyViewActivity activity;
	private View rootView;
	private ListView ratioList;
	private RatioAdapter ratioAdapter;
	/**
	 * Replaced with a new list by each successful loadRatioData response, then handed to a new
	 * RatioAdapter by refreshRatioList.
	 */
	private List<RatioItem> ratioRecords;
	
	//选择相关的控件
	private LinearLayout arrowLayout;
	private LinearLayout selectLayout;
	private ImageView arrowUpView, arrowDownView;
	/**
	 * True while the filter panel is shown; starts true, is set by the arrow-up and arrow-down
	 * taps, and is read by the ll_arrow toggle to choose which way to switch.
	 */
	private boolean selectExpanded = true;
	private TextView searchButton, clearButton; // 查询和清除
	
	//查询条件变量
	private String sceneType = ""; //sceneType场景类型
	/**
	 * Code of the picked sub-item option, one of "2" to "6" from loadPortTypeOptions; sent as
	 * equTypes in the search.
	 */
	private String equTypes = "";//数据分项类型
	
	//选择一项上方从栏目选择
	private View dateSpinner, soTypeSpinner, subTypeSpinner, portTypeSpinner;
	private TextView dateText, soTypeText, subTypeText, portTypeText;
	
	private int selectedIndex = 0;
	/**
	 * Copy of the date label taken each time the year picker opens, so the picker starts from the
	 * year already shown.
	 */
	private String dateValue = "";
	/**
	 * Rebuilt on each tap of the scene-type spinner, always over the same soTypeOptions list.
	 */
	private MultiSelectPopup sceneTypePicker;
	/**
	 * Built once in initViews; the selected flags on these objects are what the dismiss listener
	 * reads, so checks made in one popup are still there when the next one opens.
	 */
	private List<SceneOption> soTypeOptions;//场景类型选择
	/**
	 * Null until the first loadScenes response, then replaced by each response on the UI thread.
	 */
	private List<OptionItem> subTypeOptions;	//场景名称
	private List<OptionItem> portTypeOptions;//分项类型 
	/**
	 * Holds the most recently opened dropdown so its item click can dismiss it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Comma-joined ids of the checked scene types, e.g. "3,1"; empty blocks the scene-name
	 * dropdown, and loadScenes sends it as sceneType.
	 */
	private String soTypeIds = "";  //场景类型id
	private String sceneNameFilter = "";
	private String sceneId = ""; // 场景名称code
	private String sceneTypeFilter = "";
	private String equTypeFilter = "";
	
	private int pendingCount = 0;
	private int pendingState = 0;
	private int pendingFlag = 0;
    private int pendingMode = 0;
	
	/**
	 * Fixed five-item list; list order is dropdown order, and the clicked position indexes
	 * straight into this list to get the code stored in equTypes.
	 */
	private void loadPortTypeOptions() {
        
        // 分项类型
        portTypeOptions = new ArrayList<OptionItem>();

        OptionItem op1 = new OptionItem();
        op1.setName("主设备");
        op1.setCode("2");
        portTypeOptions.add(op1);
        
        OptionItem op2 = new OptionItem();
        op2.setName("空调");
        op2.setCode("3");
        portTypeOptions.add(op2);
        
        OptionItem op3 = new OptionItem();
        op3.setName("电源损耗");
        op3.setCode("4");
        portTypeOptions.add(op3);
        
        OptionItem op4 = new OptionItem();
        op4.setName("照明");
        op4.setCode("5");
        portTypeOptions.add(op4);
        
        OptionItem op5 = new OptionItem();
        op5.setName("其他");
        op5.setCode("6");
        portTypeOptions.add(op5);
	}
	
	
	//场景类型
	private void loadSoTypeOptions() {
		// Three scene types, all unchecked at start; their ids "3", "2" and "1" are what the
		// dismiss listener joins into soTypeIds.
		soTypeOptions = new ArrayList<SceneOption>();
		soTypeOptions.add(new SceneOption("机楼", false, "3"));
		soTypeOptions.add(new SceneOption("机房", false, "2"));
		soTypeOptions.add(new SceneOption("基站", false, "1"));	
	}
	
	/**
	 * 显示PopupWindow
	 */
	private void showDropdown(final int type) {
		// Type 1 lists scene names from subTypeOptions, type 2 lists the sub-item types; any other
		// type opens no popup.
		View contentView = getLayoutInflater().inflate(
				R.layout.hometop_popuwindowlist, null, false);
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		final List<OptionItem> sceneOptions = subTypeOptions;
		if(type == 1){
			// The popup width matches the anchor spinner, so the list lines up under it.
			popupWindow = new PopupWindow(contentView, subTypeSpinner.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 设置点击窗口外边窗口消失
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
			// 设置此参数获得焦点，否则无法点击
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			// Anchored at the bottom-left of the spinner with no offset.
			popupWindow.showAsDropDown(subTypeSpinner, 0, 0);
			listView.setAdapter(new InfoListAdapter(activity, sceneOptions));
		}else if(type == 2){
			popupWindow = new PopupWindow(contentView, portTypeSpinner.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 设置点击窗口外边窗口消失
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
			// 设置此参数获得焦点，否则无法点击
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(portTypeSpinner, 0, 0);
			listView.setAdapter(new InfoListAdapter(activity, portTypeOptions));
		}
		
		

		// The clicked position is used directly as an index into the list that was given to the
		// adapter for this popup.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
			
				if(type == 1){
					if (sceneOptions == null) {
						return;
					}
					OptionItem item = sceneOptions.get(position);
					subTypeText.setText(item.getName());
					// sceneType and sceneId both come from the picked row, and the search later
					// sends them; only the label text is checked before searching.
					sceneType = item.getType();	//场景类型ID
					sceneId = item.getCode();	//场景名称ID
					Log.d("hwl", "sceneId = " + sceneId);
					Log.d("hwl", "sceneType = " + sceneType);
					popupWindow.dismiss();
				}else if(type == 2){
					if (portTypeOptions == null) {
						return;
					}
					OptionItem item = portTypeOptions.get(position);
					portTypeText.setText(item.getName());
					// equTypes takes the option code, e.g. picking 空调 stores "3".
					equTypes = item.getCode();//分项类型id
					Log.d("hwl", "equTypes = " + equTypes);
					popupWindow.dismiss();
				}

		
			}
		});
	}
	
	   /**
     * Display the date picker.
     */
    private void showDatePicker() {
        // The current label is passed in as the picker's start value, and dateText is given as the
        // picker's target view.
        String dateString = dateText.getText().toString();
        dateValue = dateString;

        YearPicker picker = new YearPicker(activity, dateValue);
        picker.showYearPicker(dateText);
    }
    
    /**
     * Asks for scenes of the checked types: soTypeIds goes inside paramFromJsonString, and only
     * page 1 with 10 rows sorted by sceneId ascending is requested.
     */
    public void loadScenes(){
        
        try {            
            JSONObject json = new JSONObject();
            json.put("sceneType", soTypeIds);//场景类型
            Log.d("hwl", "paramFromJsonString -------------> " + json.toString());
            FormBody.Builder params = new FormBody.Builder();
            params.add("paramFromJsonString", json.toString())//传递参数
            .add("page", "1")
            .add("rows", "10")//默认10
            .add("sidx", "sceneId")//默认排序
            .add("sord", "asc");
            FormBody requestBody = params.build();
            //请求函数    
            CookieClient.post(ApiConfig.scenePageUrl, requestBody, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //请求失败返回的类型
                    Log.e("hwl", String.valueOf(e.getMessage()));
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //响应后成功，返回的类型
                    String result = response.body().string();
                    // An empty body ends the callback silently, so the dropdown does not open.
                    if (result == null || result.length() == 0) //返回值为空
                        return;
                    Log.d("hwl", "response -------------> " + result);
                    try {
                        Log.d("hwl", "result = " + result);
                        // Each response builds a new scene list and publishes it on the UI thread.
                        // Each dropdown and its click handler share the list it was opened with.
                        final List<OptionItem> options = new ArrayList<OptionItem>();
                        JSONObject obj = new JSONObject(result);
                        // Expects an object whose rows value is a JSON array; getString returns
                        // that array as text, which is parsed again. Example:
                        // {"rows":[{"name":"A","type":"2","sceneId":"17"}]} gives one option named
                        // A, type "2", code "17".
                        String content = obj.getString("rows");
                        JSONArray array = new JSONArray(content);
                        for(int i=0;i < array.length();i++){
                            JSONObject item = (JSONObject)array.get(i);
                            
                            String name = item.getString("name");//场景名称
                            String type = item.getString("type");
                            // A row without name, type or sceneId throws, which skips to the toast
                            // and publishes no list.
                            String soid = item.getString("sceneId");//场景id
                            
                            OptionItem optionItem = new OptionItem();//对象
                            optionItem.setName(name);
                            optionItem.setType(type);
                            optionItem.setCode(soid);
                            
                            options.add(optionItem);
                        }     
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is set and the dropdown opened together on the UI
                                // thread, so the dropdown always shows the list just parsed.
                                subTypeOptions = options;
                                showDropdown(1);
                            } // public void run()
                        });
                    } catch (Exception e) {
                        Log.e("hwl", "scene list parse failed", e);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "场景名称加载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (Exception e1) {                
            e1.printStackTrace();
        }    
            
    }

    /**
     * The parameters sceneType and equTypes shadow the fields of the same name; the body uses the
     * parameters only.
     */
    public void loadRatioData(String resultRecordTimeFrom,String sceneIds, String sceneType, String equTypes) {
        
        try {            
            
            // Turns the picked year into its last day, e.g. "2023" becomes "2023-12-31".
            resultRecordTimeFrom = resultRecordTimeFrom+"-12-31";
            Log.d("hwl", "resultRecordTimeFrom -------------> " + resultRecordTimeFrom);
            JSONObject json = new JSONObject();
            json.put("resultRecordTimeFrom", resultRecordTimeFrom);
            json.put("sceneIds", sceneIds);//场景名称
            json.put("sceneType", sceneType);//场景类型
            json.put("equTypes", equTypes);//数据分项类型
            Log.d("hwl", "resultRecordTimeFrom -------------> " + json.toString());
            FormBody.Builder params = new FormBody.Builder();
            params.add("paramFromJsonString", json.toString());//传递参数
            FormBody requestBody = params.build();
            //请求函数    
            CookieClient.post(ApiConfig.yearOnYearUrl, requestBody, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //请求失败返回的类型
                    Log.e("hwl", String.valueOf(e.getMessage()));
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //响应后成功，返回的类型
                    String result = response.body().string();
                    if (result == null || result.length() == 0) //返回值为空
                        return;

                    Log.d("hwl", "response -------------> " + result);
                    try {
                        Log.d("hwl", "result = " + result);
                        // A new list is built for every response; the view gets it only after all
                        // rows parse, through refreshRatioList.
                        ratioRecords = new ArrayList<RatioItem>();
                        
                        // The body must be a top-level JSON array, and each element needs all five
                        // keys read below or the parse fails into the toast branch.
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = (JSONObject) array.get(i);
                            String thisYear = item.getString("thisYear");
                            String dataTime = item.getString("dataTime"); 
                            String lastYear = item.getString("lastYear"); 
                            String name = item.getString("name"); 
                            String yearOnYear = item.getString("yearOnYear");
                            
                            RatioItem ratioItem = new RatioItem();
                            // Display number is 1-based, so the first row shows "1".
                            ratioItem.setIndex(String.valueOf(i+1));
                            ratioItem.setThisYear(thisYear);
                            ratioItem.setDataTime(dataTime);
                            ratioItem.setLastYear(lastYear);
                            ratioItem.setName(name);
                            ratioItem.setYearOnYear(yearOnYear);
                            
                            ratioRecords.add(ratioItem);
                        }
                        
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRatioList();
                            } // public void run()
                        });
     
                    } catch (Exception e) {
                        Log.e("hwl", "year-on-year parse failed", e);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "查询数据加载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (Exception e1) {                
            e1.printStackTrace();
        }    
            
    }
	
	/**
	 * Needs rootView already inflated; the option lists are built here so soTypeOptions exists
	 * before any scene-type tap.
	 */
	public void initViews() {
		activity = (EnergyViewActivity) this.getActivity();
		
		
		ratioList = (ListView)rootView.findViewById(R.id.ratiolist);
		
		arrowLayout = (LinearLayout)rootView.findViewById(R.id.ll_arrow);
		selectLayout = (LinearLayout)rootView.findViewById(R.id.ll_select);
		
		arrowUpView = (ImageView)rootView.findViewById(R.id.iv_arrow_up);
		arrowDownView = (ImageView)rootView.findViewById(R.id.iv_arrow_down);
		
		arrowUpView.setOnClickListener(this);
		arrowDownView.setOnClickListener(this);
		arrowLayout.setOnClickListener(this);
		
		searchButton = (TextView)rootView.findViewById(R.id.tv_search);
		clearButton = (TextView)rootView.findViewById(R.id.tv_clear);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		dateText = (TextView)rootView.findViewById(R.id.tv_spinner_date);
		dateSpinner = rootView.findViewById(R.id.spinner_date);
		dateSpinner.setClickable(true);
		dateSpinner.setOnClickListener(this);
		
		soTypeText = (TextView)rootView.findViewById(R.id.tv_spinner_soType);
		soTypeSpinner = rootView.findViewById(R.id.spinner_soType);
		soTypeSpinner.setClickable(true);
		soTypeSpinner.setOnClickListener(this);
		
		subTypeText = (TextView)rootView.findViewById(R.id.tv_spinner_soSubType);
		subTypeSpinner = rootView.findViewById(R.id.spinner_sosubtype);
		subTypeSpinner.setClickable(true);
		subTypeSpinner.setOnClickListener(this);
		
		portTypeText = (TextView)rootView.findViewById(R.id.tv_spinner_porttypelayout);
		portTypeSpinner = rootView.findViewById(R.id.spinner_porttypelayout);
		portTypeSpinner.setClickable(true);
		portTypeSpinner.setOnClickListener(this);
		
		loadSoTypeOptions();//场景类型
		loadPortTypeOptions();//分项类型
	}
	
	void refreshRatioList() {
		// A new adapter is made for each result instead of updating the old one.
		ratioAdapter = new RatioAdapter(activity, ratioRecords);
		ratioList.setAdapter(ratioAdapter);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Collapses the panel; the down arrow becomes the only arrow shown.
		case R.id.iv_arrow_up:
			selectLayout.setVisibility(View.GONE);
			arrowUpView.setVisibility(View.GONE);
			arrowDownView.setVisibility(View.VISIBLE);
			
			selectExpanded = false;
			break;
		// Toggles the panel based on selectExpanded, keeping exactly one arrow visible.
		case R.id.ll_arrow:
			if(selectExpanded) {
				selectLayout.setVisibility(View.GONE);
				arrowUpView.setVisibility(View.GONE);
				arrowDownView.setVisibility(View.VISIBLE);
				
				selectExpanded = false;
			} else {
				selectLayout.setVisibility(View.VISIBLE);
				arrowUpView.setVisibility(View.VISIBLE);
				arrowDownView.setVisibility(View.GONE);
				
				selectExpanded = true;
			}
			break;
		case R.id.iv_arrow_down:
			selectLayout.setVisibility(View.VISIBLE);
			arrowUpView.setVisibility(View.VISIBLE);
			arrowDownView.setVisibility(View.GONE);
			
			selectExpanded = true;
			break;
		case R.id.tv_search:
			// Checks run in order date, scene type, scene name, sub-item type; the first empty
			// label shows its toast and the search is not sent.
			if(dateText.getText().toString().trim() == null || "".equals(dateText.getText().toString().trim())) {
				Toast.makeText(activity, "日期不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if(soTypeText.getText().toString().trim() == null || "".equals(soTypeText.getText().toString().trim())) {
				Toast.makeText(activity, "场景类型不能为空", Toast.LENGTH_SHORT).show();
				return;
			}  else if(subTypeText.getText().toString().trim() == null || "".equals(subTypeText.getText().toString().trim())){
				Toast.makeText(activity, "场景名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if(portTypeText.getText().toString().trim() == null || "".equals(portTypeText.getText().toString().trim())){
				Toast.makeText(activity, "分项类型不能为空", Toast.LENGTH_SHORT).show();
				return;
			} 
			String date = dateText.getText().toString().trim();
			// sceneId, sceneType and equTypes come from the stored dropdown picks, not from the
			// labels.
			loadRatioData(date, sceneId, sceneType, equTypes);
			break;
		case R.id.tv_clear:
			//清除条件
			soTypeText.setText("");
			subTypeText.setText("");
			
			break;	

		case R.id.spinner_date://日期
			showDatePicker();

			break;	
		case R.id.spinner_soType: //场景类型
			
			// Each tap creates a new popup anchored on the scene-type spinner.
			sceneTypePicker = new MultiSelectPopup(activity, soTypeSpinner,
					130, soTypeOptions);
			sceneTypePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// On dismiss, names and ids of checked options are rebuilt from scratch and
					// the trailing comma removed. Example: 机楼 and 基站 checked gives "机楼,基站" and
					// "3,1"; none checked leaves both empty.
					String soTypeStr = "";
					soTypeIds = "";
					for (int i = 0; i < soTypeOptions.size(); i++) {

						SceneOption option = soTypeOptions.get(i);
						if (option.isSelected()) {
							soTypeStr = soTypeStr + option.getName() + ",";
							soTypeIds = soTypeIds + option.getId() + ",";
						}
					}

					if (soTypeStr.length() > 1) {
						soTypeStr = soTypeStr.substring(0, soTypeStr.length() - 1);
					}
					
					if (soTypeIds.length() > 1) {
						soTypeIds = soTypeIds.substring(0, soTypeIds.length() - 1);
					}

					soTypeText.setText(soTypeStr);//场景类型多选可以多个，显示在文本框中
				}
			});
			break;	
		case R.id.spinner_sosubtype://场景名称
			// Scene names are loaded per scene type, so at least one type must be checked first.
			if(soTypeIds == null || "".equals(soTypeIds)) {
				Toast.makeText(activity, "请先选择场景类型", Toast.LENGTH_SHORT).show();
				return;
			} 
			// The dropdown opens later, from the response callback.
			loadScenes();
			break;	
		case R.id.spinner_porttypelayout://分项类型
			// Sub-item types are local, so the dropdown opens at once with no request.
			showDropdown(2);

			break;	
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be set before initViews, which looks up every view from it.
		rootView = inflater.inflate(R.layout.fragment_energyratioview, null);
		initViews();
		return rootView;
	}
}
