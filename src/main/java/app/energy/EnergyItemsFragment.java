/*
 * Lets the user pick scene types, a scene and an end date, then fetches and charts 31 days of
 * energy consumption for that scene. The type popup's dismiss listener builds selectedTypeIds. The
 * scene field then calls requestScenes, whose parsed list fills sceneItems and opens the scene
 * popup, and a pick there sets sceneType and sceneId. The search click checks that the three text
 * fields are filled and calls requestRecords, which posts the date range and scene to the results
 * endpoint; the parsed rows replace records on the UI thread and updateChart turns them into
 * ';'-joined series for SplineChart04View. Field and view changes made from a network reply are
 * posted back through runOnUiThread, because OkHttp callbacks run on a background thread.
 */
package app.energy;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zalritor.ui.utils.DatePickerHelper;
import com.zalritor.ui.utils.SplineChart04View;

import app.adapter.InfoListAdapter;
import app.api.ApiConfig;
import app.api.CookieClient;
import app.model.OptionItem;
import app.model.SceneOption;
import app.widget.MultiSelectPopup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Handles its own view clicks: one switch on the view id in onClick drives every control.
 */
public class EnergyItemsFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * The host activity, cast in initViews. It serves as the Context for adapters, toasts and
	 * dialogs, and posts reply handling to the UI thread.
	 */
	EnergyViewActivity activity;
	private ImageView upArrow, downArrow;
	private LinearLayout llArrow, llSelect;
	private TextView searchView, clearView;
	private View spinnerSoType, spinnerSoSubType, spinnerPortTypeLayout;
	private int sortIndex = 0, sortOrder = 0;
	private String sceneNameFilter = "", sceneIdFilter = "",
			sceneTypeFilter = "";
	private int rowCount = 0, pageNumber = 0, pageSize = 0;
	private TextView soTypeText, soSubTypeText;
	private LinearLayout porttypelayout;
	private TextView dateText;
	/**
	 * Consumption rows from the last parsed results reply. The whole list is replaced, never
	 * appended to, and updateChart reads it.
	 */
	List<OptionItem> records;
	/**
	 * Scene entries from the last scene reply, indexed by list position in the popup. The field is
	 * null until a reply has been parsed.
	 */
	private List<OptionItem> sceneItems;
	private List<SceneOption> soTypeItems;
	/**
	 * Comma-joined ids of the checked type options, rebuilt each time the type popup closes. While
	 * it is empty, the scene request is refused.
	 */
	private String selectedTypeIds = "";
	/**
	 * Whether the filter panel llSelect is shown. It starts true and the arrow controls change it.
	 */
	private boolean expanded = true;
	private View rootView;
	/**
	 * Type and id of the scene last picked in the popup; requestRecords sends both of them.
	 */
	private String sceneType = "";
	private SplineChart04View splinechart;
	private String sceneId="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be set before initViews runs, because initViews looks up every widget
		// through it.
		rootView = inflater.inflate(R.layout.fragment_energyitemsview, null);
		initViews();

		return rootView;
	}

	/**
	 * Builds the three fixed type options, all unchecked. The dismiss listener in onClick reads
	 * their checked flags back in this list order.
	 */
	private void initSoTypeItems() {
		soTypeItems = new ArrayList<SceneOption>();

		SceneOption soTypeItem = new SceneOption("机楼", false, "3");
		soTypeItems.add(soTypeItem);
		soTypeItem = new SceneOption("机房", false, "2");
		soTypeItems.add(soTypeItem);
		soTypeItem = new SceneOption("基站", false, "1");
		soTypeItems.add(soTypeItem);
	}

	private MultiSelectPopup soTypePopup;

	/**
	 * Opens a dropdown of sceneItems under the scene field, as wide as that field. Only type 1
	 * builds and shows the window. A row tap copies the chosen scene into soSubTypeText, sceneType
	 * and sceneId, then dismisses the popup.
	 */
	private void showScenePopup(final int type) {
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.hometop_popuwindowlist,
				null, false);
		final ListView listView = (ListView) customView
				.findViewById(R.id.listView);
		if (type == 1) {
			scenePopup = new PopupWindow(customView, spinnerSoSubType.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// The background drawable lets this focusable popup close when the user touches
			// outside it.
			scenePopup.setBackgroundDrawable(new BitmapDrawable());
			scenePopup.setOutsideTouchable(true);
			scenePopup.setTouchable(true);
			scenePopup.setFocusable(true);
			scenePopup.showAsDropDown(spinnerSoSubType, 0, 0);
			listView.setAdapter(new InfoListAdapter(activity, sceneItems));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (type == 1) {
					// sceneItems can still be null if no scene response has been parsed yet.
					if(sceneItems==null){
						return ;
					}
					// position can index sceneItems directly because the adapter was built from
					// this same list.
					OptionItem sceneItem = sceneItems
							.get(position);
					soSubTypeText.setText(sceneItem.getRecordTime());
					sceneType = sceneItem.getTotalConsumption();
					sceneId = sceneItem.getOtherConsumption();
					Log.d("hwl","sceneId = "+sceneId);
					Log.d("hwl","sceneType = "+sceneType);
					scenePopup.dismiss();
				}
			};
		});
	}

	private PopupWindow scenePopup;

	/**
	 * Binds widgets from rootView and routes all their clicks to onClick. It expects the host to
	 * be an EnergyViewActivity and rootView to be already inflated.
	 */
	public void initViews() {
		activity = (EnergyViewActivity) getActivity();

		splinechart = (SplineChart04View) rootView.findViewById(R.id.splinechart);
		llArrow = (LinearLayout) rootView.findViewById(R.id.ll_arrow);
		llSelect = (LinearLayout) rootView.findViewById(R.id.ll_select);
		upArrow = (ImageView) rootView.findViewById(R.id.iv_arrow_up);
		downArrow = (ImageView) rootView.findViewById(R.id.iv_arrow_down);
		upArrow.setOnClickListener(this);
		downArrow.setOnClickListener(this);
		llArrow.setOnClickListener(this);
		searchView = (TextView) rootView.findViewById(R.id.tv_search);
		clearView = (TextView) rootView.findViewById(R.id.tv_clear);
		searchView.setOnClickListener(this);
		clearView.setOnClickListener(this);
		porttypelayout = (LinearLayout) rootView
				.findViewById(R.id.porttypelayout);
		soTypeText = (TextView) rootView.findViewById(R.id.tv_spinner_soType);
		spinnerSoType = (View) rootView.findViewById(R.id.spinner_soType);
		spinnerSoType.setClickable(true);
		spinnerSoType.setOnClickListener(this);

		soSubTypeText = (TextView) rootView
				.findViewById(R.id.tv_spinner_soSubType);
		spinnerSoSubType = (View) rootView.findViewById(R.id.spinner_sosubtype);
		spinnerSoSubType.setClickable(true);
		spinnerSoSubType.setOnClickListener(this);

		dateText = (TextView) rootView
				.findViewById(R.id.tv_spinner_porttypelayout);
		spinnerPortTypeLayout = (View) rootView
				.findViewById(R.id.spinner_porttypelayout);
		spinnerPortTypeLayout.setClickable(true);
		spinnerPortTypeLayout.setOnClickListener(this);
		initSoTypeItems();
	}

	/**
	 * Offers a year-month-day picker. The chosen date is written into dateText as yyyy-MM-dd only
	 * if it falls before the current day.
	 */
	private void showDatePicker() {
		final Calendar now = Calendar.getInstance();
		DatePickerHelper.showDatePicker(activity, DatePickerHelper.pickerMode,
				"请选择年月日", now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH) - 1,
				new DatePickerHelper.DatePickListener() {

					@Override
					public void onCancelled() {
					}

					@Override
					public void onDateSet2(int year, int month, int dayOfMonth) {

						Calendar newDate = Calendar.getInstance();
						newDate.set(Calendar.YEAR, year);
						// The listener's month is 1-based, as the MONTH + 1 passed above shows,
						// while Calendar months start at 0.
						newDate.set(Calendar.MONTH, month - 1);
						newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						// newDate keeps the current time of day, so picking today's date compares
						// as not before now and shows the warning. Picking yesterday passes.
						if (newDate.before(now)) {
							Date date = newDate.getTime();
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd");
							dateText.setText(df.format(date));
						} else {
							showWarning("日期不能迟于或等于今天");
						}
					}
				});

	}

	/**
	 * Shows a modal alert with the message; its single button only dismisses it.
	 */
	public void showWarning(String msg) {
		new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示")
				.show();
	}

	/**
	 * Parses a yyyy-MM-dd string, adds the year, month and day offsets in that order, and formats
	 * the result back. Any parse error returns an empty string. Calendar.add carries overflow, so
	 * a day offset of -30 can cross a month or year boundary.
	 */
	public String shiftDate(String date, int year, int month, int day) {
		String calDate = "";// 计算后日期
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = df.parse(date);

			// 设置日期
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			cal.add(Calendar.YEAR, year);
			cal.add(Calendar.MONTH, month);
			cal.add(Calendar.DATE, day);
			df = new SimpleDateFormat("yyyy-MM-dd");
			calDate = df.format(cal.getTime());
			df.parse(calDate);
		} catch (Exception e) {
			e.printStackTrace();
			calDate = "";
		}
		return calDate;
	}

	public void requestRecords(String enddate, String sceneId, String sceneType) {
		try {
			// Starting 30 days back gives a 31-day span that includes enddate. This matches the 31
			// days updateChart walks forward from startDate.
			String resultRecordTimeFrom = shiftDate(enddate,0,0,-30);
			Log.d("hwl", "resultRecordTimeFrom -------------> "
					+ resultRecordTimeFrom);
			JSONObject paramjo = new JSONObject();
			paramjo.put("resultRecordTimeFrom", resultRecordTimeFrom);
			paramjo.put("resultRecordTimeEnd", enddate);
			paramjo.put("sceneIds", sceneId);
			paramjo.put("sceneType", sceneType);
			paramjo.put("dayType", "Month");
			Log.d("hwl", "resultRecordTimeFrom -------------> "
					+ paramjo.toString());
			FormBody.Builder formBuilder = new FormBody.Builder();
			// The query goes to the server as one JSON string in the paramFromJsonString form
			// field.
			formBuilder.add("paramFromJsonString", paramjo.toString());
			FormBody ff = formBuilder.build();
			// Copied into a final local so the UI-thread runnable can pass it to updateChart.
			final String startDate = resultRecordTimeFrom;
			CookieClient.post(ApiConfig.resultsListUrl, ff, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e("hwl", String.valueOf(e.getMessage()));
				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					// The whole reply body is read into one string. An empty body skips parsing
					// and leaves the chart as it was.
					String result = response
							.body().string();

					if (null != result && result.length() != 0) {
						Log.d("hwl", "response -------------> " + result);
						try {
							Log.d("hwl", "result = " + result);
							// The rows are parsed into a new list, which replaces records on the UI
							// thread. A parse error partway through skips the chart update.
							final List<OptionItem> items = new ArrayList<OptionItem>();
							// The reply is read as a bare JSON array of daily rows. getString
							// throws if any of the seven fields is missing, which sends control to
							// the catch.
							JSONArray ja = new JSONArray(result);
							for (int i = 0; i < ja.length(); i++) {

								JSONObject tmpjo = new JSONObject();
								tmpjo = (JSONObject) ja.get(i);
								String recordTime = tmpjo
										.getString("recordTime");
								String totalConsumption = tmpjo
										.getString("totalConsumption");
								String mainConsumption = tmpjo
										.getString("mainConsumption");
								String airConditionerConsumption = tmpjo
										.getString("airConditionerConsumption");
								String powerConsumption = tmpjo
										.getString("powerConsumption");
								String lightingConsumption = tmpjo
										.getString("lightingConsumption");
								String otherConsumption = tmpjo
										.getString("otherConsumption");
								OptionItem item = new OptionItem();
								item.setRecordTime(recordTime);
								item.setTotalConsumption(totalConsumption);
								item.setMainConsumption(mainConsumption);
								item.setAirConditionerConsumption(airConditionerConsumption);
								item.setPowerConsumption(powerConsumption);
								item.setLightingConsumption(lightingConsumption);
								item.setOtherConsumption(otherConsumption);
								items.add(item);
								
							}
							
							activity.runOnUiThread(new Runnable() {
								@Override
				                public void run() {
				                	// records is swapped only on the UI thread, which is where
				                	// updateChart reads it.
				                	records = items;
				                	updateChart(startDate);
				                }
				            });
						} catch (Exception e) {
							Log.e("hwl", "energy items parse failed", e);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, "查询数据加载失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	// Builds ';'-separated chart series for the 31 days from startDate;
	// the y-axis maximum is rounded up to the next multiple of 100.
	void updateChart(String startDate){
		// For each day in order, every record is scanned. Each record whose recordTime starts with
		// that day appends one entry to each series. Output is therefore ordered by day, and a day
		// with two records gets two entries.
		String lables = "";
		String totalConsumption = "";
		String mainConsumption = "";
		String airConditionerConsumption = "";
		String powerConsumption = "";
		String lightingConsumption = "";
		String otherConsumption = "";
		// max is taken over all records' totals, matched or not. A total that Float.parseFloat
		// rejects throws into the catch, and the chart is not updated.
		float max = 0;
		int m_max = 0;
		try {
			for (int i =0; i<31 ;i++){
				String day = shiftDate(startDate,0,0,i);
				for (int j=0; j<records.size();j++){
					OptionItem item = records.get(j);
					String recordTime=item.getRecordTime();
					
					String total = item.getTotalConsumption();
					String main =item.getMainConsumption();
					String air =item.getAirConditionerConsumption();
					String power =item.getPowerConsumption();
					String lighting =item.getLightingConsumption();
					String other =item.getOtherConsumption();
					float tmpmax = Float.parseFloat(total);
					if(tmpmax>max){
						max = tmpmax;
					}
					// The max check runs before this skip, so a record with no time still counts
					// toward the axis maximum.
					if (recordTime==null || recordTime.length()<=0){
						continue;
					}
					// A nonempty recordTime shorter than ten characters throws here, and the catch
					// leaves the chart unchanged.
					String tmpday = recordTime.substring(0,10);              
		            Log.d("hwl", "recordTime -------------> "+tmpday);
		            if (tmpday.compareTo(day) !=0){
		            	continue;
		            }else{
		            	// day.substring(5) drops the year, so the label is MM-dd.
		            	lables = lables + day.substring(5)+ ';';
		            	totalConsumption = totalConsumption + total +';';
						mainConsumption = mainConsumption + main +';';
						airConditionerConsumption = airConditionerConsumption +air+';';
						powerConsumption = powerConsumption +power+';';
						lightingConsumption=lightingConsumption+lighting+';';
						otherConsumption = otherConsumption +other+';';
		            }
				}
				
				
			}
			// If no record matched any day, the series stay empty and the chart is cleared.
			if (lables.length() > 0) {
				// Every series gains a trailing ';' with each entry. Trimming it here leaves one
				// value per label in every series.
				lables = lables.substring(0,lables.length()-1);
				totalConsumption = totalConsumption.substring(0,totalConsumption.length()-1);
				mainConsumption = mainConsumption.substring(0,mainConsumption.length()-1);
				airConditionerConsumption = airConditionerConsumption.substring(0,airConditionerConsumption.length()-1);
				powerConsumption = powerConsumption.substring(0,powerConsumption.length()-1);
				lightingConsumption = lightingConsumption.substring(0,lightingConsumption.length()-1);
				otherConsumption = otherConsumption.substring(0,otherConsumption.length()-1);
			}
			// Example: a largest total of 234.5 gives a ceiling of 235, then 235/100+1 = 3, so the
			// axis maximum is 300. A maximum of 200 stays 200, and no records gives 0.
			m_max = (int)Math.ceil(max);
			if ((m_max%100!=0)){
				m_max = m_max/100+1;
				m_max*=100;
			}
			splinechart.setM_max(m_max);
			splinechart.setM_lables(lables);
			splinechart.setM_totalConsumption(totalConsumption);
			splinechart.setM_mainConsumption(mainConsumption);
			splinechart.setM_airConditionerConsumption(airConditionerConsumption);
			splinechart.setM_powerConsumption(powerConsumption);
			splinechart.setM_lightingConsumption(lightingConsumption);
			splinechart.setM_otherConsumption(otherConsumption);
			splinechart.refresh();

			splinechart.invalidate();

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * Fetches the first page of up to 10 scenes of the selected types, sorted by sceneId
	 * ascending. On success it opens the scene popup with them.
	 */
	public void requestScenes() {
		try {
			JSONObject paramjo = new JSONObject();
			paramjo.put("sceneType", selectedTypeIds);
			Log.d("hwl", "paramFromJsonString -------------> "
					+ paramjo.toString());
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("paramFromJsonString", paramjo.toString())
					.add("page", "1").add("rows", "10").add("sidx", "sceneId")
					.add("sord", "asc");
			FormBody ff = formBuilder.build();
			CookieClient.post(ApiConfig.scenePageUrl, ff, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e("hwl", String.valueOf(e.getMessage()));
				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					String result = response
							.body().string();

					if (null != result && result.length() != 0) {
						Log.d("hwl", "response -------------> " + result);
						try {
							Log.d("hwl", "result = " + result);
							// The scene entries go to their own list, published on the UI thread,
							// so the consumption records stay as they were.
							final List<OptionItem> items = new ArrayList<OptionItem>();
							JSONObject jo = new JSONObject(result);
							// The scenes sit in the reply object's rows field, which is read as a
							// string and then parsed again as an array.
							String m_rows = jo.getString("rows");
							JSONArray ja = new JSONArray(m_rows);
							for (int i = 0; i < ja.length(); i++) {

								JSONObject tmpjo = new JSONObject();
								tmpjo = (JSONObject) ja.get(i);
								String mname = tmpjo.getString("name");
								String mtype = tmpjo.getString("type");
								String msceneId = tmpjo.getString("sceneId");
								// scene entries reuse the record fields for name, type and scene id
								OptionItem item = new OptionItem();
								item.setRecordTime(mname);
								item.setName(mname); // the name the scene popup (InfoListAdapter) shows
								item.setTotalConsumption(mtype);
								item.setOtherConsumption(msceneId);

								items.add(item);
							}
							// The popup must be created on the UI thread, and it reads the scene
							// list built above.
							activity.runOnUiThread(new Runnable() {
								@Override
				                public void run() {
				                	// Once the screen is gone there is no window to show the popup on.
				                	if (!isAdded()) {
				                		return;
				                	}
				                	sceneItems = items;
				                	showScenePopup(1);
				                }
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
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// Each empty field shows its own toast, and the break stops the search there.
			// requestRecords runs only when the type, name and date fields all have text.
			if (soTypeText.getText().toString().trim() == null
					|| "".equals(soTypeText.getText().toString().trim())) {
				Toast.makeText(activity, "场景类型不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (soSubTypeText.getText().toString().trim() == null
					|| "".equals(soSubTypeText.getText().toString().trim())) {
				Toast.makeText(activity, "场景名称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (dateText.getText().toString().trim() == null
					|| "".equals(dateText.getText().toString().trim())) {
				Toast.makeText(activity, "日期不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// sceneId and sceneType come from the last pick in the scene popup, not from the text
			// shown in soSubTypeText.
			requestRecords(dateText.getText().toString().trim(), sceneId, sceneType);

			break;
		case R.id.tv_clear:
			// Only the two texts are cleared; selectedTypeIds, sceneId, sceneType and the date
			// keep their values.
			soTypeText.setText("");
			soSubTypeText.setText("");
			
			break;
		case R.id.spinner_sosubtype:
			// The scene list is filtered by type, so it cannot be fetched until the type popup has
			// produced ids.
			if (selectedTypeIds == null || "".equals(selectedTypeIds)) {
				Toast.makeText(activity, "请先选择场景类型", Toast.LENGTH_SHORT).show();
				break;
			}
			requestScenes();
			break;
		case R.id.spinner_porttypelayout:
			showDatePicker();
			break;
		case R.id.spinner_soType:
			// A new popup is built on each tap, over the same soTypeItems list rather than a copy.
			soTypePopup = new MultiSelectPopup(activity, spinnerSoType,
					130, soTypeItems);

			soTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Both strings are rebuilt from scratch on each close. Example: with the
					// second and third options checked, soTypes holds their two names and
					// selectedTypeIds becomes "2,1". With none checked, both stay empty.
					selectedTypeIds = "";
					String soTypes = "";
					for (int i = 0; i < soTypeItems.size(); i++) {
						SceneOption s = soTypeItems.get(i);
						Log.d("hwl", " = " + s.isChecked());
						if (s.isChecked()) {
							soTypes = soTypes + s.getName() + ",";
							selectedTypeIds = selectedTypeIds + s.getId() + ",";
						}
					}
					// The trailing comma is cut only when something was appended. The shortest
					// such result, one id plus its comma, is two characters long.
					if (soTypes.length() > 1)
						soTypes = soTypes.substring(0, soTypes.length() - 1);
					if (selectedTypeIds.length() > 1)
						selectedTypeIds = selectedTypeIds.substring(0,
								selectedTypeIds.length() - 1);

					soTypeText.setText(soTypes);
				}
			});
			break;
		// The two arrow cases set the panel state explicitly, while ll_arrow flips it based on
		// expanded.
		case R.id.iv_arrow_down:
			llSelect.setVisibility(View.VISIBLE);
			upArrow.setVisibility(View.VISIBLE);
			downArrow.setVisibility(View.GONE);
			expanded = true;
			break;
		case R.id.iv_arrow_up:
			llSelect.setVisibility(View.GONE);
			upArrow.setVisibility(View.GONE);
			downArrow.setVisibility(View.VISIBLE);
			expanded = false;
			break;
		case R.id.ll_arrow:
			if (expanded) {
				llSelect.setVisibility(View.GONE);
				upArrow.setVisibility(View.GONE);
				downArrow.setVisibility(View.VISIBLE);
				expanded = false;
			} else {
				llSelect.setVisibility(View.VISIBLE);
				upArrow.setVisibility(View.VISIBLE);
				downArrow.setVisibility(View.GONE);
				expanded = true;
			}
			break;
		default:
			break;
		}
	}

	
}
