/*
 * Lets the user filter energy records by site type, by scene and by date range, then lists the
 * matching rows; tapping a row opens a detail dialog. Every control sends its clicks to the single
 * onClick switch, which branches on the view id. Choices pass between steps through fields:
 * dismissing the type popup fills selectedSiteTypeValues, which querySceneList sends; the scene
 * popup then fills strSceneId, which the search sends. Each network callback parses into a local
 * list and assigns it to a field only inside runOnUiThread. initViews reads every view through
 * rootView, so onCreateView must inflate the layout before calling it.
 */
package app.energy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.EnergyDataAdapter;
import app.adapter.InfoListAdapter;
import app.api.ApiConfig;
import app.api.CookieClient;
import app.dialog.EnergyDetailDialog;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.EnergyViewActivity;
import com.zalritor.ui.utils.DatePickerHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import app.widget.MultiSelectPopup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.EnergyData;
import app.model.OptionItem;
import app.model.SceneOption;

/**
 * The fragment is its own View.OnClickListener, so every control registered in initViews is
 * handled by the one onClick method, keyed on view id.
 */
public class EnergyDataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView. Every findViewById in initViews goes through it, so it must be
     * assigned first.
     */
    private View rootView;
    /**
     * Assigned in initViews by casting getActivity(). It is the context for popups, dialogs and
     * toasts, and the network callbacks use it to reach the UI thread.
     */
    private EnergyViewActivity activity;
    private ListView energyListView;

    private EnergyDataAdapter energyAdapter;
    /**
     * Each successful search replaces this list on the UI thread. The row click handler indexes it
     * by the clicked position.
     */
    private List<EnergyData> energyRecords;

    /**
     * A new dialog is built on every row click; this field holds only the most recent one.
     */
    private EnergyDetailDialog energyDetailDialog;

    private LinearLayout filterToggleLayout;
    private LinearLayout filterOptionsLayout;
    private ImageView filterExpandUp, filterExpandDown;
    private TextView energySearchText;
    private TextView energyClearText;

    private View siteTypeSelect, siteNameSelect, startDateSelect, endDateSelect;
    private TextView siteTypeLabel, siteNameLabel, startDateLabel, endDateLabel;

    /**
     * Only the ll_arrow toggle reads this flag. The two arrow cases also set it, so the next
     * toggle always flips from the panel's actual state.
     */
    private boolean isFilterExpanded = true;

    // 站点类型列表
    private List<SceneOption> siteTypes;
    // 站点类型多选弹出框
    private MultiSelectPopup siteTypePopup;

    // 站点类型选中后拼接的字符串
    private String selectedSiteTypeValues = "";

    // 站点名称选中后拼接的字符串
    private String selectedSiteNameText = "";
    private String selectedSiteNameValue = "";

    /**
     * A new popup is created each time scene names arrive. The item click handler dismisses
     * whichever instance this field holds.
     */
    private PopupWindow siteNamePopup;
    /**
     * Replaced on the UI thread by each scene-list response before the popup is built. Popup
     * positions therefore index the same list the adapter received.
     */
    private List<OptionItem> sceneItems;

    // 场景类型ID
    private String strSceneType = "";
    // 场景ID
    private String strSceneId = "";

    /**
     * 初始化场景类型
     */
    private void initSiteTypes() {
        // The third argument is the value sent as sceneType. The order here is the order onDismiss
        // joins checked options in: checking the first and third entries gives the value string
        // "3,1".
        siteTypes = new ArrayList<SceneOption>();
        siteTypes.add(new SceneOption("机楼", false, "3"));
        siteTypes.add(new SceneOption("机房", false, "2"));
        siteTypes.add(new SceneOption("基站", false, "1"));
    }

    /**
     * Builds a dropdown of sceneItems under the site-name control, as wide as that control. Only
     * sceneType 1, the value querySceneList passes, creates, shows and fills the popup. Picking a
     * row puts its name in the label and stores its type and scene id in strSceneType and
     * strSceneId; the search later sends strSceneId.
     */
    private void showScenePopup(final int sceneType) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.hometop_popuwindowlist, null, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        if (sceneType == 1) {
            siteNamePopup = new PopupWindow(view, siteNameSelect.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // With a background drawable set and outside touches enabled, a touch outside the
            // popup dismisses it.
            siteNamePopup.setBackgroundDrawable(new BitmapDrawable());
            siteNamePopup.setOutsideTouchable(true);
            siteNamePopup.setTouchable(true);
            siteNamePopup.setFocusable(true);
            // The popup is shown before the adapter is attached. The ListView fills once
            // setAdapter runs just below.
            siteNamePopup.showAsDropDown(siteNameSelect, 0, 0);

            InfoListAdapter infoListAdapter = new InfoListAdapter(activity, sceneItems);
            listView.setAdapter(infoListAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sceneType == 1) {
                    if (sceneItems == null) {
                        return;
                    }
                    // position indexes sceneItems, the same list handed to InfoListAdapter, so the
                    // chosen row and the stored option always match.
                    OptionItem option = sceneItems.get(position);
                    siteNameLabel.setText(option.getName());
                    //选择当前场景的类型和场景ID
                    strSceneType = option.getType();
                    strSceneId = option.getSceneId();
                    Log.d("dev", "sceneId = " + strSceneId);
                    Log.d("dev", "sceneType = " + strSceneType);
                    siteNamePopup.dismiss();
                }
            }
        });
    }

    /**
     * 弹出日期选择控件
     *
     * @param btn true 表示开始日期，false 表示结束日期
     */
    private void showDatePicker(final boolean btn) {
        // Captures the current moment once. It supplies the picker's starting date and is also the
        // cutoff that a chosen date must come before.
        final Calendar calendardata = Calendar.getInstance();
        int year = calendardata.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to give the picker a 1-based month;
        // onDateSet2 subtracts 1 again when it builds the Calendar.
        int monthOfYear = calendardata.get(Calendar.MONTH) + 1;
        // The picker opens one day before today, in line with the rule below that only dates
        // before today are accepted.
        int dayOfMonth = calendardata.get(Calendar.DAY_OF_MONTH) - 1;
        DatePickerHelper.showDatePicker(activity, DatePickerHelper.pickerMode, "请选择年月日",
                year, monthOfYear, dayOfMonth, new DatePickerHelper.DatePickListener() {

                    @Override
                    public void onDateSet2(int year, int month, int day) {
                        // The fresh Calendar keeps the current time of day and only its date
                        // fields are overwritten. Picking today gives a time slightly later than
                        // calendardata, so before() is false and the alert is shown. Picking
                        // yesterday gives a date earlier than calendardata, so it is accepted.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        if (calendar.before(calendardata)) {
                            Date date = calendar.getTime();
                            // Uses the same yyyy-MM-dd pattern that shiftDate parses and that the
                            // search sends to the server.
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                            String dateString = fmt.format(date);
                            if (btn) {
                                startDateLabel.setText(dateString);
                            } else {
                                endDateLabel.setText(dateString);
                            }
                        } else {
                            // The label keeps its previous value when the chosen date is rejected.
                            showAlert("日期不能迟于或等于今天");
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }


    /**
     * Shows a modal alert with a single button whose listener is empty. AlertDialog closes itself
     * when that button is pressed.
     */
    public void showAlert(String msg) {
        new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("温馨提示").show();
    }

    /**
     * 页面初始化时，默认时间段为最近一个月的时间
     */
    public void initDefaultDates() {
        // 为结束时间赋值昨天的年月日
        Calendar calendar = Calendar.getInstance();
        // Today is formatted first so that shiftDate, which works on yyyy-MM-dd strings, can move
        // it.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = fmt.format(calendar.getTime());
        // The end date is yesterday: today shifted by minus one day. If shiftDate fails it returns
        // an empty string, and that empty string is what the label shows.
        currentDate = shiftDate(currentDate, 0, 0, -1);
        endDateLabel.setText(currentDate);

        // 为开始时间赋值近一个月的时间
        String preDate = shiftDate(currentDate, 0, 0, -29);
        // The start date is 29 days before yesterday, so the inclusive range covers 30 days. For
        // example, if yesterday is the 31st of a 31-day month, the start is the 2nd of that month.
        startDateLabel.setText(preDate);
    }

    /**
     * 时间偏移指定天数
     *
     * @param dateStr  需要移动的日期
     * @param yearNum  增加的年数
     * @param monthNum 增加的月数
     * @param dayNum   增加的天数
     * @return 偏移之后的日期
     */
    public String shiftDate(String dateStr, int yearNum, int monthNum, int dayNum) {
        // An empty string is the failure result. Any parse or calendar error ends in the catch,
        // and the caller gets "" instead of an exception.
        String retDate = "";
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            // dateStr must be in yyyy-MM-dd form. SimpleDateFormat is lenient by default, so
            // out-of-range fields roll over instead of failing.
            Date date = fmt.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The shifts are applied in the order years, months, days. Calendar.add clamps the day
            // when a month shift lands in a shorter month: the 31st plus one month becomes the
            // last day of the next month.
            calendar.add(Calendar.YEAR, yearNum);
            calendar.add(Calendar.MONTH, monthNum);
            calendar.add(Calendar.DATE, dayNum);
            SimpleDateFormat fmt2 = new SimpleDateFormat("yyyy-MM-dd");
            retDate = fmt2.format(calendar.getTime());
            fmt2.parse(retDate);
        } catch (Exception e) {
            e.printStackTrace();
            retDate = "";
        }
        return retDate;
    }


    /**
     * @param beginTime 开始日期
     * @param endTime   结束日期
     * @param sceneId   场景ID
     */
    public void queryEnergyRecords(String beginTime, String endTime, String sceneId) {

        // The criteria travel as one JSON string in the paramFromJsonString form field, next to
        // the paging fields. Only the first page is requested: up to 50 rows, newest recordTime
        // first. No later page is fetched.
        try {
            JSONObject object = new JSONObject();
            object.put("resultRecordTimeFrom", beginTime);
            object.put("resultRecordTimeEnd", endTime);
            // sceneIds carries the single id stored when a row was picked in the scene-name popup,
            // not the label text.
            object.put("sceneIds", sceneId);

            Log.e("dev", "object.toString() = " + object.toString());

            // 页码大小为50
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("paramFromJsonString", object.toString());
            builder.add("page", "1");
            builder.add("rows", "50");
            builder.add("sidx", "recordTime");
            builder.add("sord", "desc");
            FormBody request = builder.build();

            // This outer try covers only building the JSON and the form. Errors while handling the
            // response are caught inside the callback.
            CookieClient.post(ApiConfig.resultPageUrl, request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure is only logged. The list keeps showing the earlier
                    // results and the user sees no message.
                    Log.e("dev", String.valueOf(e.getMessage()));
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body, and it can be read only once. An empty body
                    // returns early and leaves the list unchanged.
                    String responStr = response.body().string();
                    if (responStr == null || responStr.length() == 0) {
                        return;
                    }
                    Log.d("dev", "response -------------> " + responStr);
                    try {

                        Log.d("dev", "result = " + responStr);
                        // Rows are parsed into a local list that replaces the field on the UI
                        // thread. The item click handler indexes this field by position, so the
                        // adapter must always be built from this same list.
                        final List<EnergyData> records = new ArrayList<>();
                        JSONObject dataObj = new JSONObject(responStr);
                        // rows is read as text and parsed again as a JSONArray. A missing rows
                        // key, or a value that is not an array, throws into the catch below.
                        String rows = dataObj.getString("rows");

                        JSONArray jsonArray = new JSONArray(rows);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tempObj = (JSONObject) jsonArray.get(i);

                            // getString throws when a key is missing, so a single incomplete row
                            // stops the whole parse. The list then stays as it was and a toast is
                            // shown.
                            String airConditionerConsumption = tempObj.getString("airConditionerConsumption");
                            String lightingConsumption = tempObj.getString("lightingConsumption");
                            String mainConsumption = tempObj.getString("mainConsumption");
                            String otherConsumption = tempObj.getString("otherConsumption");
                            String powerConsumption = tempObj.getString("powerConsumption");
                            String pue = tempObj.getString("pue");
                            String recordTime = tempObj.getString("recordTime");
                            String sceneName = tempObj.getString("sceneName");
                            String sceneType = tempObj.getString("sceneType");
                            String temperatureInsideAvg = tempObj.getString("temperatureInsideAvg");
                            String temperatureOutAvg = tempObj.getString("temperatureOutAvg");
                            String totalConsumption = tempObj.getString("totalConsumption");


                            /* 增加一行数据 */
                            EnergyData recordInfo = new EnergyData();
                            // The number is the row's 1-based position within this page: the first
                            // row shown gets "1".
                            recordInfo.setNumber(String.valueOf(i + 1));
                            recordInfo.setAirConditionerConsumption(airConditionerConsumption);
                            recordInfo.setLightingConsumption(lightingConsumption);
                            recordInfo.setMainConsumption(mainConsumption);
                            recordInfo.setOtherConsumption(otherConsumption);
                            recordInfo.setPowerConsumption(powerConsumption);
                            recordInfo.setPue(pue);

                            // 只保留日期部分
                            if (recordTime.length() >= 10) {
                                // Keeps the first ten characters, the yyyy-MM-dd date part of the
                                // timestamp. Values shorter than ten characters become an empty
                                // string.
                                recordInfo.setRecordTime(recordTime.substring(0, 10));
                            } else {
                                recordInfo.setRecordTime("");
                            }

                            recordInfo.setSceneName(sceneName);
                            recordInfo.setSceneType(sceneType);
                            recordInfo.setTemperatureInsideAvg(temperatureInsideAvg);
                            recordInfo.setTemperatureOutAvg(temperatureOutAvg);
                            recordInfo.setTotalConsumption(totalConsumption);
                            records.add(recordInfo);
                        }

                        // 刷新 ListView
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                energyRecords = records;
                                refreshEnergyList();
                            }
                        });

                    } catch (Exception e) {
                        // 解析数据异常
                        Log.e("dev", "energy data parse error", e);
                        // Parse errors are logged with their stack trace and shown to the user as
                        // a short toast on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "查询数据加载失败", Toast.LENGTH_SHORT).show();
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
     * 根据场景类型查询所有的场景名称
     */
    public void querySceneList() {
        try {
            JSONObject object = new JSONObject();
            // sceneType is the comma-joined value string built when the type popup closes, for
            // example "3,1", so one request covers every checked type.
            object.put("sceneType", selectedSiteTypeValues);
            Log.d("dev", "paramFromJsonString -------------> " + object.toString());

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("paramFromJsonString", object.toString());
            builder.add("page", "1");
            // Requests only the first 10 scenes, in ascending sceneId order. Matching scenes
            // beyond those 10 are not offered in the popup.
            builder.add("rows", "10");
            builder.add("sidx", "sceneId");
            builder.add("sord", "asc");
            FormBody request = builder.build();
            CookieClient.post(ApiConfig.scenePageUrl, request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("dev", String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responStr = response.body().string();
                    if (responStr == null || responStr.length() == 0) {
                        return;
                    }
                    Log.d("dev", "response -------------> " + responStr);
                    try {
                        Log.d("dev", "result = " + responStr);
                        // Built locally and assigned to sceneItems only on the UI thread, so the
                        // popup's adapter and its click handler share one finished list.
                        final List<OptionItem> items = new ArrayList<>();
                        JSONObject dataObj = new JSONObject(responStr);
                        String rows = dataObj.getString("rows");

                        JSONArray jsonArray = new JSONArray(rows);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tempObj = (JSONObject) jsonArray.get(i);
                            String name = tempObj.getString("name");
                            String type = tempObj.getString("type");
                            String sceneId = tempObj.getString("sceneId");

                            /* 增加一行数据 */
                            OptionItem scenenInfo = new OptionItem();

                            scenenInfo.setName(name);
                            scenenInfo.setType(type);
                            scenenInfo.setSceneId(sceneId);

                            items.add(scenenInfo);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 显示场景名称列表
                                sceneItems = items;
                                // Each successful response opens a new popup, so every tap on the
                                // site-name control queries the server again.
                                showScenePopup(1);
                            }
                        });

                    } catch (Exception e) {
                        Log.e("dev", "scene list parse error", e);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "场景名称加载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        // The cast needs the hosting activity to be EnergyViewActivity. Any other host throws
        // ClassCastException here.
        activity = (EnergyViewActivity) getActivity();

        // 能耗数据 ListView 初始化
        energyListView = (ListView) rootView.findViewById(R.id.energydatalist);
        energyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly into energyRecords because refreshEnergyList builds the
                // adapter from that same list.
                EnergyData energyData = energyRecords.get(position);
                String tvDate = energyData.getRecordTime();
                String tvSceneName = energyData.getSceneName();
                String tvPUE = energyData.getPue();
                String tvTotalPower = energyData.getTotalConsumption();
                String tvMainPower = energyData.getMainConsumption();
                String tvACPower = energyData.getAirConditionerConsumption();
                String tvLightPower = energyData.getLightingConsumption();
                String tvItPower = energyData.getPowerConsumption();
                String tvOtherPower = energyData.getOtherConsumption();
                String tvTemperatureInternal = energyData.getTemperatureInsideAvg();
                String tvTemperatureExternal = energyData.getTemperatureOutAvg();

                // Each field of the tapped record is copied into a new dialog before show()
                // displays it.
                energyDetailDialog = new EnergyDetailDialog(activity);
                energyDetailDialog.setRecordTime(tvDate);
                energyDetailDialog.setSceneName(tvSceneName);
                energyDetailDialog.setPue(tvPUE);
                energyDetailDialog.setTotalConsumption(tvTotalPower);
                energyDetailDialog.setMainConsumption(tvMainPower);
                energyDetailDialog.setAirConditionerConsumption(tvACPower);
                energyDetailDialog.setLightingConsumption(tvLightPower);
                energyDetailDialog.setPowerConsumption(tvItPower);
                energyDetailDialog.setOtherConsumption(tvOtherPower);
                energyDetailDialog.setTemperatureInsideAvg(tvTemperatureInternal);
                energyDetailDialog.setTemperatureOutAvg(tvTemperatureExternal);
                energyDetailDialog.show();
                // After show(), the dialog window's width is set to the display's full width.
                Display d = activity.getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = energyDetailDialog.getWindow().getAttributes();
                p.width = (int) (d.getWidth() * 1);
                energyDetailDialog.getWindow().setAttributes(p);
            }
        });

        // 搜索框折叠/展开按钮
        filterToggleLayout = (LinearLayout) rootView.findViewById(R.id.ll_arrow);
        filterOptionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_select);
        filterExpandUp = (ImageView) rootView.findViewById(R.id.iv_arrow_up);
        filterExpandDown = (ImageView) rootView.findViewById(R.id.iv_arrow_down);

        // All three controls share onClick, which tells them apart by view id.
        filterExpandUp.setOnClickListener(this);
        filterExpandDown.setOnClickListener(this);
        filterToggleLayout.setOnClickListener(this);

        // 搜索/清空按钮
        energySearchText = (TextView) rootView.findViewById(R.id.tv_search);
        energyClearText = (TextView) rootView.findViewById(R.id.tv_clear);
        energySearchText.setOnClickListener(this);
        energyClearText.setOnClickListener(this);

        // 初始化开始时间控件
        startDateLabel = (TextView) rootView.findViewById(R.id.tv_spinner_startdate);
        startDateSelect = (View) rootView
                .findViewById(R.id.spinner_startdate);
        startDateSelect.setClickable(true);
        startDateSelect.setOnClickListener(this);

        // 初始化结束时间控件
        endDateLabel = (TextView) rootView.findViewById(R.id.tv_spinner_enddate);
        endDateSelect = (View) rootView
                .findViewById(R.id.spinner_enddate);
        endDateSelect.setClickable(true);
        endDateSelect.setOnClickListener(this);

        // 初始化站点类型
        siteTypeLabel = (TextView) rootView.findViewById(R.id.tv_spinner_soType);
        siteTypeSelect = (View) rootView.findViewById(
                R.id.spinner_soType);
        siteTypeSelect.setClickable(true);
        siteTypeSelect.setOnClickListener(this);

        // 初始化站点名称
        siteNameLabel = (TextView) rootView.findViewById(R.id.tv_spinner_soSubType);
        siteNameSelect = (View) rootView.findViewById(
                R.id.spinner_sosubtype);
        siteNameSelect.setClickable(true);
        siteNameSelect.setOnClickListener(this);

        // siteTypes is filled here, before any tap can open the type popup that reads it.
        // initDefaultDates writes to the two date labels, so it must run after they are looked up
        // above.
        initSiteTypes();
        // 设置结束时间和开始时间
        initDefaultDates();

    }

    /**
     * Builds a new adapter over energyRecords on every call, so the list always shows the same
     * list that the click handler indexes.
     */
    void refreshEnergyList() {
        energyAdapter = new EnergyDataAdapter(activity, energyRecords);
        energyListView.setAdapter(energyAdapter);
    }

    @Override
    public void onClick(View v) {
        // Filled only in the tv_search case, from the trimmed label texts.
        String arrText = "";
        String siteText = "";
        switch (v.getId()) {
            case R.id.iv_arrow_down:
                // 条件墙显示
                filterOptionsLayout.setVisibility(View.VISIBLE);
                // 上箭头显示
                filterExpandUp.setVisibility(View.VISIBLE);
                // 下箭头不显示
                filterExpandDown.setVisibility(View.GONE);
                isFilterExpanded = true;
                break;
            case R.id.iv_arrow_up:
                // 条件墙不显示
                filterOptionsLayout.setVisibility(View.GONE);
                // 上箭头不显示
                filterExpandUp.setVisibility(View.GONE);
                // 下箭头显示
                filterExpandDown.setVisibility(View.VISIBLE);
                isFilterExpanded = false;
                break;
            case R.id.ll_arrow:
                // The surrounding layout flips the panel between its two states, using
                // isFilterExpanded to know which one it is in.
                if (isFilterExpanded) {
                    // 条件墙不显示
                    filterOptionsLayout.setVisibility(View.GONE);
                    // 上箭头不显示
                    filterExpandUp.setVisibility(View.GONE);
                    // 下箭头显示
                    filterExpandDown.setVisibility(View.VISIBLE);
                    isFilterExpanded = false;

                } else {
                    // 条件墙显示
                    filterOptionsLayout.setVisibility(View.VISIBLE);
                    // 上箭头显示
                    filterExpandUp.setVisibility(View.VISIBLE);
                    // 下箭头不显示
                    filterExpandDown.setVisibility(View.GONE);
                    isFilterExpanded = true;
                }
                break;
            case R.id.spinner_soType:
                // 显示站点类型多选弹出框
                siteTypePopup = new MultiSelectPopup(activity, siteTypeSelect, 130, siteTypes);
                siteTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        String selectedSiteTypeText = "";
                        // Reset before the rebuild so that choices from an earlier opening do not
                        // pile up.
                        selectedSiteTypeValues = "";
                        for (int i = 0; i < siteTypes.size(); i++) {
                            SceneOption siteType = siteTypes.get(i);
                            if (siteType.isChecked()) {
                                // 选中节点，并拼接字符串
                                selectedSiteTypeText += siteType.getName() + ",";
                                selectedSiteTypeValues += siteType.getValue() + ",";
                            }
                        }
                        // Removes the trailing comma: "3,1," becomes "3,1". With nothing checked,
                        // both strings stay empty and the label is cleared.
                        if (selectedSiteTypeText.length() > 1)
                            selectedSiteTypeText = selectedSiteTypeText.substring(0, selectedSiteTypeText.length() - 1);
                        if (selectedSiteTypeValues.length() > 1)
                            selectedSiteTypeValues = selectedSiteTypeValues.substring(0, selectedSiteTypeValues.length() - 1);
                        siteTypeLabel.setText(selectedSiteTypeText);
                    }
                });
                break;
            case R.id.spinner_sosubtype:
                // Scene names are looked up by type, so the query runs only after at least one
                // type has been chosen.
                if (selectedSiteTypeValues != null && !"".equals(selectedSiteTypeValues)) {
                    // 根据场景类型查询所有的场景
                    querySceneList();
                } else {
                    Toast.makeText(activity, "请先选择场景类型", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.spinner_startdate:
                showDatePicker(true);
                break;
            case R.id.spinner_enddate:
                showDatePicker(false);
                break;
            case R.id.tv_clear:
                // Clear empties only the two labels and leaves the dates alone. A search then
                // stops at the first check until a type and a name are chosen again.
                siteTypeLabel.setText("");
                siteNameLabel.setText("");
                break;
            case R.id.tv_search:
                // Checks run in the order type, name, start date, end date. The first empty field
                // shows a toast and returns without querying.
                arrText = siteTypeLabel.getText().toString().trim();
                siteText = siteNameLabel.getText().toString().trim();
                if (arrText == null || "".equals(arrText)) {
                    Toast.makeText(activity, "场景类型不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (siteText == null || "".equals(siteText)) {
                    Toast.makeText(activity, "场景名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (startDateLabel.getText().toString().trim() == null
                        || "".equals(startDateLabel.getText().toString().trim())) {
                    Toast.makeText(activity, "开始日期不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (endDateLabel.getText().toString().trim() == null
                        || "".equals(endDateLabel.getText().toString().trim())) {
                    Toast.makeText(activity, "结束日期不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 根据场景编号和日期范围获取场景在时间段内的能耗数据
                queryEnergyRecords(startDateLabel.getText().toString().trim(), endDateLabel.getText().toString().trim(), strSceneId);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view. initViews needs rootView, so it is called only after
        // this assignment.
        rootView = inflater.inflate(R.layout.fragment_energydataview, null);
        initViews();
        return rootView;
    }
}
