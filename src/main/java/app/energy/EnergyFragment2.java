/*
 * Drives an energy view screen: the user picks one or more scene types in a multi-select popup,
 * loads the matching scenes from the server, picks one from a dropdown, picks a past date, and
 * searches. The search posts the date, scene ids and scene type inside a JSON form field and
 * parses the returned per-device rows into energyItems. updateSummary fills the total and
 * main-device readings and a dial ratio from those rows, then updateChart feeds five category
 * values to the pie chart. The day, month and year tabs change timeMode and redraw only the pie
 * chart from the cached rows, without a new request. Network callbacks build new lists and assign
 * them to the shared fields only inside runOnUiThread.
 */
package app.energy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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

import app.adapter.InfoListAdapter;
import app.api.ApiConfig;
import app.api.CookieClient;
import app.model.OptionItem;
import app.model.SceneOption;
import app.widget.MultiSelectPopup;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.EnergyViewActivity;
import com.zalritor.ui.utils.DatePickerHelper;
import com.zalritor.ui.utils.DialChart07View;
import com.zalritor.ui.utils.PieChart03View;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every tab, arrow, button and spinner registered in
 * initViews is routed through the single onClick switch on view id.
 */
public class EnergyFragment2 extends BaseFragment implements View.OnClickListener {

	/**
	 * Host activity cast in initViews. It is the context for dialogs, toasts and adapters and the
	 * target of runOnUiThread in the network callbacks, so it must be set before any of those run.
	 */
	private EnergyViewActivity activity;

	/**
	 * updateChart uses it to choose a value for each category: 1 reads monthVal, 2 reads yearVal,
	 * and any other value falls back to dayVal.
	 */
	private int timeMode = 0; // 0-day,1-month, 2-year
	private TextView dayText;
	private TextView monthText;
	private TextView yearText;
	private LinearLayout dayLayout;
	private LinearLayout monthLayout;
	private LinearLayout yearLayout;

	private TextView totalEnergyText;
	private TextView mainEnergyText;
	private DialChart07View dialChart;
	private PieChart03View pieChart;
	/**
	 * Kept as a field so the list click listener can dismiss the same popup that showItemPopup
	 * opened.
	 */
	private PopupWindow itemPopup;
	/* 切换显示下方条件的按钮、布局*/
	private boolean selectPanelExpanded = true;
	private LinearLayout arrowLayout;
	private LinearLayout selectLayout;
	private ImageView arrowUpView; /* 箭头向上 */
	private ImageView arrowDownView;/* 箭头向下 */
	/* 底部搜索、重置 */
	private TextView clearText;
	private TextView searchText;

	/*底部联动条件布局*/
	private LinearLayout portTypeLayout;
	private String sceneName = "";
	private String keyword ="";
	private String filterDate = ""; 

	private TextView soTypeText;
	private TextView soSubTypeText;
	private TextView dateText;
	private View soTypeView;
	private View soSubTypeView;
	private View portTypeView;

	private int pageIndex = 0;
    private int pageSize = 0;
    private int loadedCount = 0;
    private int retryCount = 0;
    private int maxItems = 0;
    
    /**
     * Rebuilt on every multi-select dismiss from the chosen option codes, joined by commas. An
     * empty value blocks the scene-list request in onClick.
     */
    private String selectedTypeCodes= "";  /* 已选维度代码,拼接为字符串 */
    /**
     * Set from the chosen scene row in the dropdown and sent unchanged as sceneType with the
     * energy search.
     */
    private String sceneType = ""; 			/* 场景类型 */
    private String sceneIds = "";  			/* 场景ID */

	private MultiSelectPopup sceneTypePopup;
	/**
	 * Null until the first energy response is parsed, and updateChart returns early while it is
	 * null. Each new response replaces the whole list.
	 */
	private List<OptionItem> energyItems;
	/**
	 * Replaced with a fresh list on every scene response and then shown by showItemPopup. Dropdown
	 * positions index directly into this list.
	 */
	private List<OptionItem> sceneItems; /* 场景列表 */
	private List<SceneOption> sceneOptions; /* 场景类型 */


	private View rootView;
	
	/**
	 * Builds the three fixed scene-type options, all unselected. The third constructor argument is
	 * the code that the dismiss listener in onClick joins into selectedTypeCodes, in list order.
	 */
	private void initSceneOptions() {
		sceneOptions = new ArrayList<SceneOption>();
		sceneOptions.add(new SceneOption("机楼", false, "3"));
		sceneOptions.add(new SceneOption("机房", false, "2"));
		sceneOptions.add(new SceneOption("基站", false, "1"));
	}
	/**
	 * Opens the scene dropdown for mode 1 only. The popup is sized to soSubTypeView's width,
	 * anchored directly under it, and lists sceneItems. Choosing a row copies its type and scene
	 * id into sceneType and sceneIds, which the search button sends later.
	 */
	private void showItemPopup(final int mode) {

		View layout = getLayoutInflater().inflate(R.layout.hometop_popuwindowlist, null, false);

        ListView listView = (ListView) layout.findViewById(R.id.listView);
		if (mode == 1) {
			
			itemPopup = new PopupWindow(layout, soSubTypeView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			itemPopup.setBackgroundDrawable(new BitmapDrawable());
			itemPopup.setOutsideTouchable(true);
			itemPopup.setTouchable(true);
			itemPopup.setFocusable(true);
			itemPopup.showAsDropDown(soSubTypeView, 0,0);
			listView.setAdapter(new InfoListAdapter(activity, sceneItems));

		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mode == 1) {
					// Returns early if a click arrives while sceneItems is null. Otherwise the
					// position indexes the same list the adapter was given.
					if (sceneItems == null) {
						return;
					}
					OptionItem m = sceneItems.get(position);
					soSubTypeText.setText(m.getName());
					sceneType = m.getType();
					sceneIds = m.getSceneId();
					Log.d("dev", "sceneId = "+ sceneIds);
					Log.d("dev", "sceneType = "+ sceneType);
					// Dismissed only after the fields are updated, so a single pick both records
					// the choice and closes the list.
					itemPopup.dismiss();
				}
			}

		});

		
	}

	/**
	 * 显示日期选择对话框_允许选择当日之前的日期
	 */
	private void showDatePicker() {

		// Captured once as the current instant; both the picker's initial values and the later
		// before() check use it.
		final Calendar c = Calendar.getInstance();

		// The picker gets a 1-based month (MONTH + 1) and the day before today as its initial
		// selection.
		DatePickerHelper.showDatePicker(activity, DatePickerHelper.pickerMode,
				"请选择年月日", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH) - 1,
				new DatePickerHelper.DatePickListener() {
					@Override
					public void onDateSet2(int year, int month, int day) {

						// cal is created after c and keeps its own time of day. Picking today
						// therefore yields an instant later than c and fails the before() check,
						// so only earlier dates reach dateText.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, year);
						// The picker reports a 1-based month, so one is subtracted to get
						// Calendar's 0-based MONTH; a pick of month 3 sets MONTH to 2.
						cal.set(Calendar.MONTH, month - 1);
						cal.set(Calendar.DAY_OF_MONTH, day);

						/* 排除大于当日的日期 */
						if (cal.before(c)) {

							// 格式化时间
							Date date = cal.getTime();

							// The pattern zero-pads the date, so month 3, day 7 formats as the
							// four-digit year followed by -03-07.
							SimpleDateFormat formater = new SimpleDateFormat(
									"yyyy-MM-dd");
							String str_date = formater.format(date);
							
							dateText.setText(str_date);

						} else {
							// Today or any later date is rejected with an alert, and dateText
							// keeps its previous value.
							showAlert("日期不能迟于或等于今天");
						}

					}

					@Override
					public void onCancelled() {
					}

				});
	}
	/**
	 * 封装对话框操作, 显示提示信息
	 */
	public void showAlert(String text) {
		// Shows a modal alert with a warning icon. The OK listener is empty because pressing the
		// button closes the dialog by itself.
		new AlertDialog.Builder(activity)
				.setMessage(text)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示")
				.show();
	}

	/**
	 * 封装http请求,获取联动条件
	 * 
	 */
	public void requestSceneTypes() {

		try {
			// The selected type codes travel inside one JSON string form field rather than as
			// separate form fields.
			JSONObject paramFromJsonString = new JSONObject();
			
			paramFromJsonString.put("sceneType", selectedTypeCodes);
			Log.d("dev", "paramFromJsonString -------------> " + paramFromJsonString.toString());
			FormBody.Builder request = new FormBody.Builder();
			request.add("paramFromJsonString", paramFromJsonString.toString());
			// Asks for the first page of 10 rows sorted by sceneId ascending, so the dropdown
			// lists only what the server returns for that page.
			request.add("page", "1");
			request.add("rows", "10");
			request.add("sidx", "sceneId");
			request.add("sord", "asc");
			
			FormBody requests = request.build();

			// Results are handled in the callback, and view updates are posted with runOnUiThread
			// rather than done directly.
			CookieClient.post(ApiConfig.scenePageUrl, requests, new Callback() {

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// An empty body ends handling silently, leaving sceneItems and the dropdown
					// unchanged.
					String result = response.body().string();
					if(result == null || result.length() == 0){
						return;
					}
					
					Log.d("dev", "response -------------> " + result);

					try {

						Log.d("dev", "result = "+ result);
						// The scene rows are collected into a new list on every response, so
						// rows from an earlier load never mix with new ones.
						final List<OptionItem> items = new ArrayList<OptionItem>();
						
						JSONObject rs = new JSONObject(result);
						// rows is read as a string and re-parsed as an array. Every element must
						// carry name, type and sceneId, or getString throws and the catch below
						// drops the whole response.
						String rows = rs.getString("rows");
						JSONArray jsArray = new JSONArray(rows);
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject rsp = (JSONObject) jsArray.get(i);
							String name = rsp.getString("name");
							String type = rsp.getString("type");
							String sceneId = rsp.getString("sceneId");
							OptionItem item = new OptionItem();
							item.setName(name);
							item.setType(type);
							item.setSceneId(sceneId);
							items.add(item);
						}
						// The finished list is assigned on the UI thread just before the dropdown
						// opens, so the adapter and the click listener see the same list.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								sceneItems = items;
								showItemPopup(1);
							}
						});
						

					} catch (Exception e) {
						// A parse failure is only logged, and no popup opens.
						Log.e("dev", "scene list parse failed", e);
					}
				}

				@Override
				public void onFailure(Call call, IOException error) {
					// Network failures are only logged; the user sees no message.
					Log.e("dev", String.valueOf(error.getMessage()));
				}
			});

		} catch (Exception e) {
			
			// Catches failures while building the JSON parameter, before any request is sent.
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据条件，请求电表数据
	 * 
	 */
	public void requestEnergyData(String dateFrom, String ids, String types){

		try {
			// The three search conditions are sent inside one JSON string field named
			// paramFromJsonString.
			JSONObject paramFromJsonString = new JSONObject();

			paramFromJsonString.put("resultRecordTimeFrom", dateFrom);
			paramFromJsonString.put("sceneIds", ids);
			paramFromJsonString.put("sceneType", types);

			FormBody.Builder request = new FormBody.Builder();
			request.add("paramFromJsonString", paramFromJsonString.toString());

			FormBody requests = request.build();

			CookieClient.post(ApiConfig.sumResultsUrl,
					requests, new Callback() {

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {

							String result = response.body().string();
							if (result == null || result.length() == 0) {
								return;
							}
							
							Log.d("dev", "response -------------> " + result);

							try {

								Log.d("dev", "result = " + result);

								// The rows are collected into a new list, which replaces
								// energyItems on the UI thread once parsing is complete.
								final List<OptionItem> items = new ArrayList<OptionItem>();

								JSONObject rs = new JSONObject(result);
								// Rows come from formData. A missing key in any row throws, so one
								// bad row discards the whole response and shows the toast below.
								String rows = rs.getString("formData");
								JSONArray jsArray = new JSONArray(rows);

								for (int i = 0; i < jsArray.length(); i++) {
									JSONObject rsp = (JSONObject) jsArray
											.get(i);
									String name = rsp.getString("equName");
									String today = rsp.getString("today");
									String unit = rsp.getString("unit");
									String dayValue = rsp.getString("dayVal");
									String month = rsp.getString("monthVal");
									String year = rsp.getString("yearVal");
									
									OptionItem item = new OptionItem();
									item.setName(name); /* 设备名称 */
									// The today reading is stored in the item's type field, and
									// updateSummary reads it back through getType as the
									// current-energy text.
									item.setType(today); /* 当日用电参数 */
									item.setUnit(unit);  /* 单位 */
									item.setDayValue(dayValue);		/* 日用电量  */
									item.setMonthValue(month);		/* 月用电量 */
									item.setYearValue(year);  		/* 年用电量 */

									items.add(item);
								}

								// energyItems is replaced and the views are refreshed on the UI
								// thread, so updateChart never sees a half-built list.
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										energyItems = items;
										updateSummary();
									}
								});
								
								
							} catch (Exception e) {
								Log.e("dev", "energy data parse failed", e);
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The toast is posted to the UI thread because this catch
										// runs in the response callback.
										Toast.makeText(activity, "数据解析失败", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}

						@Override
						public void onFailure(Call call, IOException arg1) {

							// Failures are only logged, so the previous charts stay on screen.
							Log.e("dev", String.valueOf(arg1.getMessage()));

						}
					});

		} catch (Exception e) {

			e.printStackTrace();
		}
	
	}

	/**
	 * Must run after rootView is inflated, since every lookup reads from it. The host must be an
	 * EnergyViewActivity, or the cast throws ClassCastException.
	 */
	public void initViews() {
		activity = (EnergyViewActivity) getActivity();
		dayLayout = (LinearLayout) rootView.findViewById(R.id.ll_ev_day);
		monthLayout = (LinearLayout) rootView.findViewById(R.id.ll_ev_month);
		yearLayout = (LinearLayout) rootView.findViewById(R.id.ll_ev_year);
		dayText = (TextView) rootView.findViewById(R.id.tv_ev_day);
		monthText = (TextView) rootView.findViewById(R.id.tv_ev_month);
		yearText = (TextView) rootView.findViewById(R.id.tv_ev_year);
		// Both the tab layouts and their texts are registered. onClick treats each pair as one
		// case, so a tap on either one has the same effect.
		dayLayout.setOnClickListener(this);
		monthLayout.setOnClickListener(this);
		yearLayout.setOnClickListener(this);
		dayText.setOnClickListener(this);
		monthText.setOnClickListener(this);
		yearText.setOnClickListener(this);
		
		totalEnergyText = (TextView) rootView.findViewById(R.id.tv_totalenergysum);
		mainEnergyText = (TextView) rootView.findViewById(R.id.tv_mainenergysum);
		dialChart = (DialChart07View) rootView.findViewById(R.id.circle_view);
		
		pieChart = (PieChart03View) rootView.findViewById(R.id.piechart);


		/* 切换显示下方条件的按钮、布局 */
		arrowLayout = (LinearLayout) rootView.findViewById(R.id.ll_arrow);
		selectLayout = (LinearLayout) rootView.findViewById(R.id.ll_select);
		 /* 箭头向上 */
		arrowUpView = (ImageView) rootView.findViewById(R.id.iv_arrow_up);
        /* 箭头向下 */
		arrowDownView = (ImageView) rootView.findViewById(R.id.iv_arrow_down);
		arrowUpView.setOnClickListener(this);
		arrowDownView.setOnClickListener(this);
		arrowLayout.setOnClickListener(this);
		
		/* 底部搜索、重置 */
		searchText = (TextView) rootView.findViewById(R.id.tv_search);
		clearText = (TextView) rootView.findViewById(R.id.tv_clear);
		searchText.setOnClickListener(this);
		clearText.setOnClickListener(this);

		/* 底部联动条件布局 */
		portTypeLayout = (LinearLayout) rootView.findViewById(R.id.porttypelayout);
		soTypeText = (TextView) rootView.findViewById(R.id.tv_spinner_soType);
		
		soTypeView = (View) rootView.findViewById(R.id.spinner_soType);
		soTypeView.setClickable(true);
		soTypeView.setOnClickListener(this);
		
		soSubTypeText = (TextView) rootView.findViewById(R.id.tv_spinner_soSubType);
		soSubTypeView = (View) rootView.findViewById(R.id.spinner_sosubtype);
		soSubTypeView.setClickable(true);
		soSubTypeView.setOnClickListener(this);
		
		dateText  = (TextView) rootView.findViewById(R.id.tv_spinner_porttypelayout);
		portTypeView = (View) rootView.findViewById(R.id.spinner_porttypelayout); 
		portTypeView.setClickable(true);
		portTypeView.setOnClickListener(this);
		
		// Fills sceneOptions here so the multi-select popup has its three options before the first
		// click.
		initSceneOptions();
	}

	/**
	 * Reads the rows named 总电表 and 主设备. Each sets its label to the today reading plus unit and
	 * keeps its day value as a float. When both day values are non-zero, the dial shows total
	 * divided by main, rounded half up to two places: 150 / 120 gives 1.25, and 200 / 150 gives
	 * 1.33. If either is missing or zero, the dial shows 0.01. A later row with the same name
	 * overwrites an earlier one.
	 */
	void updateSummary() {
		String itemName = "";				/* 设备名称 */
		String f_currentEnergy = "";		/* 当前用电 */
		String f_unit = "";					/* 单位 */
		String f_dayEnergy = "";			/* 日用电量 */
		
		float f_totalPow = 0f, f_mainPow = 0f;
		float dialVal = 0f;
		for (int i = 0; i < energyItems.size(); i++) {
			OptionItem m = energyItems.get(i);
			
			itemName = m.getName();
			f_currentEnergy = m.getType();
			f_unit = m.getUnit();
			f_dayEnergy = m.getDayValue();
			m.getMonthValue();
			m.getYearValue();
			
			if (itemName.compareTo("总电表") == 0) {
				totalEnergyText.setText(f_currentEnergy + f_unit);
				f_totalPow = Float.parseFloat(f_dayEnergy);
			} else if (itemName.compareTo("主设备") == 0) {
				mainEnergyText.setText(f_currentEnergy + f_unit);
				f_mainPow = Float.parseFloat(f_dayEnergy);
			}
		}
		if (f_totalPow == 0f || f_mainPow == 0f) {
			dialVal = 0.01f;
			dialChart.setCurrentStatus(dialVal);
			dialChart.invalidate();
		} else {
			// Wrapping the float quotient in BigDecimal lets setScale round half up to two
			// decimals before the value reaches the dial.
			BigDecimal b = new BigDecimal(f_totalPow / f_mainPow);
			dialVal = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			dialChart.setCurrentStatus(dialVal);
			dialChart.invalidate();
		}

		// The pie chart is refreshed after the summary, using the current timeMode.
		updateChart();
	}

    /* 饼状图_主设备、空调、电源能耗、照明、其他 */
	public void updateChart() {

		/* 尚未加载数据 */
		if (energyItems == null) {
			return;
		}

		String itemName = "";				/* 设备名称 */
		
		String f_dayEnergy = "";			/* 日用电量 */
		String f_monthEnergy = "";			/* 月用电量 */
		String f_yearEnergy = "";			/* 年用电量 */

		float f_mainenergysum_per =0f;		/* 主设备用电量 */
		float f_acenergysum_per = 0f;		/* 空调用电 */
		float f_powerenergysum_per = 0f;	/* 电源能耗用电 */
		float f_lightenergysum_per = 0f;	/* 照明用电 */
		float f_othersenergysum_per = 0f;	/* 其他用电 */

		for (int i = 0; i < energyItems.size(); i++) {
			// Reset for each row, so a row whose name matches no category contributes nothing.
			float f_energyPowerVal = 0f;
			OptionItem m = energyItems.get(i);
			
			itemName = m.getName();
			f_dayEnergy = m.getDayValue();  /* 日用电*/
			f_monthEnergy = m.getMonthValue();
			f_yearEnergy = m.getYearValue();
			

			if (itemName.compareTo("主设备") == 0) {
				if (timeMode == 1) {
					f_energyPowerVal = Float.parseFloat(f_monthEnergy);
				} else if (timeMode == 2) {
					f_energyPowerVal = Float.parseFloat(f_yearEnergy);
				} else {
					f_energyPowerVal = Float.parseFloat(f_dayEnergy);
				}
				f_mainenergysum_per = f_energyPowerVal;
			
			} else if (itemName.compareTo("空调") == 0) {
				if (timeMode == 1) {
					f_energyPowerVal = Float.parseFloat(f_monthEnergy);
				} else if (timeMode == 2) {
					f_energyPowerVal = Float.parseFloat(f_yearEnergy);
				} else {
					f_energyPowerVal = Float.parseFloat(f_dayEnergy);
				}
				f_acenergysum_per = f_energyPowerVal;
			
			} else if (itemName.compareTo("电源能耗") == 0) {
				if (timeMode == 1) {
					f_energyPowerVal = Float.parseFloat(f_monthEnergy);
				} else if (timeMode == 2) {
					f_energyPowerVal = Float.parseFloat(f_yearEnergy);
				} else {
					f_energyPowerVal = Float.parseFloat(f_dayEnergy);
				} 
				f_powerenergysum_per = f_energyPowerVal;
			
			}else if (itemName.compareTo("照明") == 0) {
				if (timeMode == 1) {
					f_energyPowerVal =Float.parseFloat(f_monthEnergy);
				} else if (timeMode == 2) {
					f_energyPowerVal =Float.parseFloat(f_yearEnergy);
				} else {
					f_energyPowerVal =Float.parseFloat(f_dayEnergy);
				} 
				f_lightenergysum_per = f_energyPowerVal;
			
			}else if (itemName.compareTo("其他") == 0) {
				if (timeMode == 1) {
					f_energyPowerVal= Float.parseFloat(f_monthEnergy);
				} else if (timeMode == 2) {
					f_energyPowerVal = Float.parseFloat(f_yearEnergy);
				} else {
					 f_energyPowerVal = Float.parseFloat(f_dayEnergy);
				} 
				f_othersenergysum_per = f_energyPowerVal;
			}
		}
		Log.d("dev", "f_mainenergysum_per = " + f_mainenergysum_per);
		Log.d("dev", "f_acenergysum_per = " + f_acenergysum_per);
		Log.d("dev", "f_powerenergysum_per = " + f_powerenergysum_per);
		Log.d("dev", "f_lightenergysum_per = " + f_lightenergysum_per);
		Log.d("dev", "f_othersenergysum_per = " + f_othersenergysum_per);

		pieChart.setM_fAlarm1(f_mainenergysum_per);
		pieChart.setM_fAlarm2(f_acenergysum_per);
		pieChart.setM_fAlarm3(f_powerenergysum_per);
		pieChart.setM_fAlarm4(f_lightenergysum_per);
		pieChart.setM_fAlarm5(f_othersenergysum_per);

		pieChart.show();
	}

	/**
	 * A single handler serves every registered view, dispatched on view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the active tab breaks out with no redraw. Otherwise the tapped tab turns white
		// on border2 and the previously active tab returns to blue on border. Then timeMode
		// changes and only the pie chart is recomputed from the cached rows.
		case R.id.tv_ev_day:
		case R.id.ll_ev_day:
			if (timeMode == 0) {
				break;
			} else if (timeMode == 1) {
				dayText.setTextColor(Color.WHITE);
				dayLayout.setBackgroundResource(R.drawable.border2);
				monthLayout.setBackgroundResource(R.drawable.border);
				monthText.setTextColor(Color.BLUE);
			} else if (timeMode == 2) {
				dayText.setTextColor(Color.WHITE);
				dayLayout.setBackgroundResource(R.drawable.border2);
				yearLayout.setBackgroundResource(R.drawable.border);
				yearText.setTextColor(Color.BLUE);
			}
			timeMode = 0;
			updateChart();
			break;
		case R.id.tv_ev_month:
		case R.id.ll_ev_month:
			if (timeMode == 0) {
				monthText.setTextColor(Color.WHITE);
				monthLayout.setBackgroundResource(R.drawable.border2);
				dayLayout.setBackgroundResource(R.drawable.border);
				dayText.setTextColor(Color.BLUE);
			} else if (timeMode == 1) {
				break;
			} else if (timeMode == 2) {
				monthText.setTextColor(Color.WHITE);
				monthLayout.setBackgroundResource(R.drawable.border2);
				yearLayout.setBackgroundResource(R.drawable.border);
				yearText.setTextColor(Color.BLUE);
			}
			timeMode = 1;
			updateChart();
			break;
		case R.id.tv_ev_year:
		// Here an else covers timeMode 2 and any other value, so only the day and month states can
		// switch to year.
		case R.id.ll_ev_year:
			if (timeMode == 0) {
				yearText.setTextColor(Color.WHITE);
				yearLayout.setBackgroundResource(R.drawable.border2);
				dayLayout.setBackgroundResource(R.drawable.border);
				dayText.setTextColor(Color.BLUE);
			} else if (timeMode == 1) {
				yearText.setTextColor(Color.WHITE);
				yearLayout.setBackgroundResource(R.drawable.border2);
				monthLayout.setBackgroundResource(R.drawable.border);
				monthText.setTextColor(Color.BLUE);
			} else {
				break;
			}
			timeMode = 2;
			updateChart();
			break;
			
		// The header row toggles the condition panel, while the two arrow icons below each set a
		// fixed state. Every path keeps selectPanelExpanded in line with what is visible.
		case R.id.ll_arrow:
			/* 切换conditionlayout展开与合并 */
			if (selectPanelExpanded) {
				selectLayout.setVisibility(View.GONE);
				arrowUpView.setVisibility(View.GONE);
				arrowDownView.setVisibility(View.VISIBLE);
				selectPanelExpanded = false;
			}else {
				selectLayout.setVisibility(View.VISIBLE);
				arrowUpView.setVisibility(View.VISIBLE);
				arrowDownView.setVisibility(View.GONE);
				selectPanelExpanded = true;
			}
			break;
		case R.id.iv_arrow_down:
			selectLayout.setVisibility(View.VISIBLE);
			arrowUpView.setVisibility(View.VISIBLE);
			arrowDownView.setVisibility(View.GONE);
			selectPanelExpanded = true;
			break;
		case R.id.iv_arrow_up:
			selectLayout.setVisibility(View.GONE);
			arrowUpView.setVisibility(View.GONE);
			arrowDownView.setVisibility(View.VISIBLE);
			selectPanelExpanded = false;
			break;

		// Only the two label texts are emptied; selectedTypeCodes, sceneIds, sceneType and the
		// date keep their values.
		case R.id.tv_clear:  /* 重置 */
			soTypeText.setText("");
			soSubTypeText.setText("");
			break;
		// Checks scene type, then scene name, then date, and stops at the first empty label with
		// its own toast. The request sends the stored sceneIds and sceneType, not the label texts.
		case R.id.tv_search:  /* 搜索 */
			// 搜索前的验证
			if (soTypeText.getText().toString().trim() == null
					|| "".equals(soTypeText.getText().toString().trim())) {
				Toast.makeText(activity, "场景类型不能为空", Toast.LENGTH_SHORT).show();
			} else if (soSubTypeText.getText().toString().trim() == null
					|| "".equals(soSubTypeText.getText().toString().trim())) {
				Toast.makeText(activity, "场景名称不能为空", Toast.LENGTH_SHORT).show();
			} else if (dateText.getText().toString().trim() == null
					|| "".equals(dateText.getText().toString().trim())) {
				Toast.makeText(activity, "日期不能为空", Toast.LENGTH_SHORT).show();
			} else {
				requestEnergyData(dateText.getText().toString().trim(),sceneIds,sceneType);
			}
			break;
		case R.id.spinner_porttypelayout:  /* 弹出时间选择框 */
			showDatePicker();
			break;
		// A new popup is created on every tap. When it closes, the listener rebuilds
		// selectedTypeCodes and the label from each option's selected flag. With the first and
		// third options selected, the codes become "3,1," and then "3,1" once the trailing comma
		// is cut. With none selected, both stay empty.
		case R.id.spinner_soType:  /* 使用MultiSelectPopup弹出多选框 */
			sceneTypePopup = new MultiSelectPopup(activity, soTypeView, 130, sceneOptions);
			sceneTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {							
				@Override
				public void onDismiss() {
					// Cleared first, so codes from an earlier dismissal never carry over.
					EnergyFragment2.this.selectedTypeCodes = "";
					String selectedNames = "";
					for (int i = 0; i < sceneOptions.size(); i++) {
						SceneOption option = sceneOptions.get(i);
						Log.d("dev", " = "+ option.isSelected());

						if (option.isSelected()) {
							 selectedNames +=  option.getName() + ",";
							 selectedTypeCodes = selectedTypeCodes + option.getCode() +",";
						} 
					}			
					// The length check trims the one trailing comma; a single pick turns "3," into
					// "3".
					if (selectedNames.length()>1) {
						selectedNames = selectedNames.substring(0,selectedNames.length()-1);
					}
					
					if (selectedTypeCodes.length()>1) {
						selectedTypeCodes = selectedTypeCodes.substring(0,selectedTypeCodes.length()-1);
					}
					soTypeText.setText(selectedNames);
				}
			});
			break;
			
		// Scene rows can be loaded only once a type code exists, because the scene query filters
		// by selectedTypeCodes.
		case R.id.spinner_sosubtype:  /* 联动条件 */
			if (selectedTypeCodes == null || "".equals(selectedTypeCodes)) {
				Toast.makeText(activity, "请先选择场景类型", Toast.LENGTH_SHORT).show();
			}else {
				requestSceneTypes();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be assigned before initViews runs, since every lookup there goes through
		// it.
		rootView = inflater.inflate(R.layout.fragment_energyview, null);
		
		initViews();
		
		return rootView;
	}
	
}
