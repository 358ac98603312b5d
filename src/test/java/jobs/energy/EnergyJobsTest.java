package jobs.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.api.ApiConfig;
import app.dialog.EnergyDetailDialog;
import app.dialog.EnergyMeterDetailDialog;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.AreaViewActivity;
import com.zalritor.ui.activity.EnergyViewActivity;
import com.zalritor.ui.activity.LoginActivity;
import com.zalritor.ui.activity.ManagementCenterActivity;
import com.zalritor.ui.utils.PieChart03View;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.SplineChart04View;
import com.zalritor.ui.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHarness;
import standin.MonitorServer;

/**
 * The energy screens (EnergyViewActivity, from the energy tile of the management centre) against
 * the stand-in web server: meters, energy summary, energy data, energy items and year-on-year.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyJobsTest {

    private MonitorServer server;
    private EnergyViewActivity energy;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- jobs

    @Test
    public void meterRecordsOfAreaAndScenePageByFiftyWithDetail() {
        View root = openTab(R.id.tab5, 4, "admin123");
        root.findViewById(R.id.spinner_soType).performClick();
        Intent picker = shadowOf(energy).getNextStartedActivityForResult().intent;
        assertEquals(AreaViewActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("1", picker.getStringExtra("areaId"));
        // The area picker returns 东区 (reached through 总部), as its OK button does.
        shadowOf(energy).receiveResult(picker, 1, new Intent().putExtra("areaId", "110")
                .putExtra("socode", "").putExtra("type", 1).putExtra("littem", "东区")
                .putExtra("parent_areaId", "100,110,"));
        assertEquals("东区", text(root, R.id.tv_spinner_soType));
        root.findViewById(R.id.spinner_sosubtype).performClick();
        ListView scenes = popupList("the meters of 东区");
        assertEquals(1, scenes.getCount());
        assertEquals("东一站电表", text(scenes.getAdapter().getView(0, null, scenes), R.id.mylisttextView));
        shadowOf(scenes).performItemClick(0);
        assertEquals("东一站电表", text(root, R.id.tv_spinner_soSubType));
        pickDate(root, R.id.spinner_startdate, 2024, 1, 1);
        pickDate(root, R.id.spinner_enddate, 2024, 2, 29);

        root.findViewById(R.id.tv_search).performClick();
        ListView list = root.findViewById(R.id.energydatalist);
        AppHarness.waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 50);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(row, R.id.tv_no));
        assertEquals("2024-02-29 08:00:00", text(row, R.id.tv_dataTime));
        assertEquals("东一站电表", text(row, R.id.tv_sceneName));

        shadowOf(list).performItemClick(0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof EnergyMeterDetailDialog);
        assertEquals("2001-20240229", text(detail, R.id.tv_recordId));
        assertEquals("1737.5kW·h", text(detail, R.id.tv_value));
        assertEquals("12.5kW·h", text(detail, R.id.tv_diffValue));
        assertEquals("东一站FSU", text(detail, R.id.tv_fsuName));
        detail.findViewById(R.id.tv_dialog_confire).performClick();

        scrollToEnd(list);
        assertEquals("总共有60条，2页数据，正在获取第2页数据...", ShadowToast.getTextOfLatestToast());
        AppHarness.waitUntil("the second page", () -> countRows(list) == 60);
        assertEquals("51", text(list.getAdapter().getView(50, null, list), R.id.tv_no));
        assertEquals("2024-01-10 08:00:00", text(list.getAdapter().getView(50, null, list), R.id.tv_dataTime));
        scrollToEnd(list);
        assertEquals("数据已全部加载完，没有更多数据...", ShadowToast.getTextOfLatestToast());
    }

    /** After a login through LoginActivity, which moves the records to their logged-in path, the meter's records list. */
    @Test
    public void meterRecordsListAfterTheLogin() {
        PrefsUtils.putBoolean(RuntimeEnvironment.getApplication(), "acceptPrivacy", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_number)).setText("admin");
        ((EditText) login.findViewById(R.id.login_password)).setText("admin123");
        login.findViewById(R.id.login_btn).performClick();
        AppHarness.waitUntil("the login", login::isFinishing);
        assertTrue(ApiConfig.recordPageUrl.endsWith("ResultAction_getRecordPage.action"));

        ListView list = searchMeter(openTab(R.id.tab5, 4, "admin123"), "110", "东区", 2, 20, 2, 29);
        AppHarness.waitUntil("the records", () -> countRows(list) == 10);
        assertEquals("2024-02-20 08:00:00", text(list.getAdapter().getView(9, null, list), R.id.tv_dataTime));
    }

    @Test
    public void energySummaryOfSceneFillsTotalsDialAndPie() {
        View root = openTab(R.id.tab1, 0, "admin123");
        chooseTypes(root, 2);
        assertEquals("基站", text(root, R.id.tv_spinner_soType));
        root.findViewById(R.id.spinner_sosubtype).performClick();
        ListView scenes = popupList("the scenes of type 基站");
        assertEquals(2, scenes.getCount());
        shadowOf(scenes).performItemClick(0);
        assertEquals("东一站", text(root, R.id.tv_spinner_soSubType));
        pickDate(root, R.id.spinner_porttypelayout, 2024, 3, 2);

        root.findViewById(R.id.tv_search).performClick();
        AppHarness.waitUntil("the summary", () -> text(root, R.id.tv_totalenergysum).length() > 0);
        assertEquals("126kW·h", text(root, R.id.tv_totalenergysum));
        assertEquals("84kW·h", text(root, R.id.tv_mainenergysum));
        PieChart03View pie = root.findViewById(R.id.piechart);
        assertEquals(84f, pie.getM_fAlarm1(), 0.001f);
        assertEquals(26f, pie.getM_fAlarm2(), 0.001f);
        assertEquals(8.5f, pie.getM_fAlarm3(), 0.001f);
        // Shares are of all five items: other's 5 of 126 kW·h is 3.97%.
        assertEquals(3.97, (Double) ReflectionHelpers.getField(pie, "percent5"), 0.001);
        // The month tab sums 2024-03-01 and 03-02; the year tab adds 2024-02-28.
        root.findViewById(R.id.ll_ev_month).performClick();
        assertEquals(164f, pie.getM_fAlarm1(), 0.001f);
        assertEquals(10f, pie.getM_fAlarm5(), 0.001f);
        root.findViewById(R.id.ll_ev_year).performClick();
        assertEquals(242f, pie.getM_fAlarm1(), 0.001f);
    }

    @Test
    public void energyDataOfSceneInDateRangeWithDetail() {
        View root = openTab(R.id.tab4, 3, "admin123");
        chooseTypes(root, 2);
        root.findViewById(R.id.spinner_sosubtype).performClick();
        shadowOf(popupList("the scenes of type 基站")).performItemClick(0);
        pickDate(root, R.id.spinner_startdate, 2024, 3, 1);
        pickDate(root, R.id.spinner_enddate, 2024, 3, 2);

        root.findViewById(R.id.tv_search).performClick();
        ListView list = root.findViewById(R.id.energydatalist);
        AppHarness.waitUntil("the energy data", () -> countRows(list) == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2024-03-01", text(row, R.id.tv_dataTime));
        assertEquals("120.5", text(row, R.id.tv_totalConsumption));
        assertEquals("1.51", text(row, R.id.tv_pue));

        shadowOf(list).performItemClick(0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof EnergyDetailDialog);
        assertEquals("2024-03-02", text(detail, R.id.tv_recordTime));
        assertEquals("东一站", text(detail, R.id.tv_sceneName));
        assertEquals("1.50", text(detail, R.id.tv_pue));
        assertEquals("26", text(detail, R.id.tv_airConditionerConsumption));
        assertEquals("13", text(detail, R.id.tv_temperatureOutAvg));
        detail.findViewById(R.id.tv_dialog_confire).performClick();

        // An end before the start is sent as it is: no day lies between, the list is emptied.
        pickDate(root, R.id.spinner_startdate, 2024, 3, 2);
        pickDate(root, R.id.spinner_enddate, 2024, 3, 1);
        root.findViewById(R.id.tv_search).performClick();
        AppHarness.waitUntil("the empty list", () -> countRows(list) == 0);
    }

    @Test
    public void energyItemsOfSceneDrawTheMonthCurve() {
        View root = openTab(R.id.tab2, 1, "admin123");
        chooseTypes(root, 2);
        root.findViewById(R.id.spinner_sosubtype).performClick();
        ListView scenes = popupList("the scenes of type 基站");
        assertEquals("西一站", text(scenes.getAdapter().getView(1, null, scenes), R.id.mylisttextView));
        shadowOf(scenes).performItemClick(0);
        assertEquals("东一站", text(root, R.id.tv_spinner_soSubType));
        pickDate(root, R.id.spinner_porttypelayout, 2024, 3, 2);

        root.findViewById(R.id.tv_search).performClick();
        SplineChart04View chart = root.findViewById(R.id.splinechart);
        AppHarness.waitUntil("the curve", () -> chart.getM_lables() != null);
        // The 31 days up to 2024-03-02 hold three results of 东一站.
        assertEquals("02-28;03-01;03-02", chart.getM_lables());
        assertEquals("115;120.5;126", chart.getM_totalConsumption());
        assertEquals("78;80;84", chart.getM_mainConsumption());
        assertEquals(200d, chart.getM_max(), 0.001);

        // A period without records clears the curve
        pickDate(root, R.id.spinner_porttypelayout, 2020, 6, 1);
        root.findViewById(R.id.tv_search).performClick();
        AppHarness.waitUntil("the cleared curve", () -> "".equals(chart.getM_lables()));
    }

    @Test
    public void sceneListArrivingAfterTheScreenClosedIsDropped() throws InterruptedException {
        View root = openTab(R.id.tab2, 1, "admin123");
        chooseTypes(root, 2);
        ShadowLog.clear();
        root.findViewById(R.id.spinner_sosubtype).performClick();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(energy);
        system.callActivityOnStop(energy);
        system.callActivityOnDestroy(energy);
        // The answer is read and handed to the main thread, which then runs it without failing
        long end = System.currentTimeMillis() + 40000;
        while (!logged("hwl", "result = ") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(logged("hwl", "result = "));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yearOnYearOfSceneItemForChosenYear() {
        View root = openTab(R.id.tab3, 2, "admin123");
        root.findViewById(R.id.spinner_date).performClick();
        AlertDialog yearDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView wheel = yearDialog.findViewById(R.id.yearwheel);
        wheel.setCurrentItem(2024 - 1970);
        yearDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024", text(root, R.id.tv_spinner_date));
        chooseTypes(root, 2);
        root.findViewById(R.id.spinner_sosubtype).performClick();
        shadowOf(popupList("the scenes of type 基站")).performItemClick(0);
        root.findViewById(R.id.spinner_porttypelayout).performClick();
        shadowOf(popupList("the item types")).performItemClick(0);
        assertEquals("主设备", text(root, R.id.tv_spinner_porttypelayout));

        root.findViewById(R.id.tv_search).performClick();
        ListView list = root.findViewById(R.id.ratiolist);
        AppHarness.waitUntil("the year-on-year list", () -> countRows(list) == 2);
        View march = list.getAdapter().getView(1, null, list);
        assertEquals("2", text(march, R.id.tv_no));
        assertEquals("2024-03", text(march, R.id.tv_dataTime));
        assertEquals("164", text(march, R.id.tv_thisYear));
        assertEquals("142", text(march, R.id.tv_lastYear));
        assertEquals("15.49%", text(march, R.id.tv_yearOnYear));
        // February has no result a year before: the change stays blank.
        assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.tv_yearOnYear));
    }

    // ---- rules

    @Test
    public void emptyFiltersAreRefusedBeforeAnyRequest() {
        View root = openTab(R.id.tab3, 2, "admin123");
        root.findViewById(R.id.tv_search).performClick();
        assertEquals("日期不能为空", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.spinner_sosubtype).performClick();
        assertEquals("请先选择场景类型", ShadowToast.getTextOfLatestToast());

        View meters = openTab(R.id.tab5, 4, "admin123");
        meters.findViewById(R.id.tv_search).performClick();
        assertEquals("区域不能为空", ShadowToast.getTextOfLatestToast());
        meters.findViewById(R.id.spinner_sosubtype).performClick();
        assertEquals("请先选择区域", ShadowToast.getTextOfLatestToast());

        // The type popup opens again with the earlier ticks; unticking the only type leaves none.
        View summary = openTab(R.id.tab1, 0, "admin123");
        chooseTypes(summary, 0);
        assertEquals("机楼", text(summary, R.id.tv_spinner_soType));
        chooseTypes(summary, 0);
        assertEquals("", text(summary, R.id.tv_spinner_soType));
        summary.findViewById(R.id.spinner_sosubtype).performClick();
        assertEquals("请先选择场景类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sceneTypesAreSentTogetherAndAreaLimitsTheMeters() {
        View root = openTab(R.id.tab4, 3, "admin123");
        chooseTypes(root, 0, 1);
        assertEquals("机楼,机房", text(root, R.id.tv_spinner_soType));
        root.findViewById(R.id.spinner_sosubtype).performClick();
        ListView scenes = popupList("the scenes of types 机楼 and 机房");
        assertEquals(2, scenes.getCount());
        latestPopup().dismiss();

        View meters = openTab(R.id.tab5, 4, "admin123");
        meters.findViewById(R.id.spinner_soType).performClick();
        shadowOf(energy).receiveResult(shadowOf(energy).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("areaId", "120").putExtra("littem", "西区").putExtra("parent_areaId", "100,120,"));
        meters.findViewById(R.id.spinner_sosubtype).performClick();
        ListView westMeters = popupList("the meters of 西区");
        assertEquals(1, westMeters.getCount());
        shadowOf(westMeters).performItemClick(0);
        assertEquals("西一站电表", text(meters, R.id.tv_spinner_soSubType));
    }

    @Test
    public void meterRangeEndingBeforeItsStartFindsNoReadings() {
        View root = openTab(R.id.tab5, 4, "admin123");
        ListView list = searchMeter(root, "120", "西区", 3, 1, 3, 5);
        AppHarness.waitUntil("five readings", () -> countRows(list) == 5);
        assertEquals("西一站电表", text(list.getAdapter().getView(4, null, list), R.id.tv_sceneName));

        // The new search clears the records and the empty answer adds none.
        pickDate(root, R.id.spinner_startdate, 2024, 3, 5);
        pickDate(root, R.id.spinner_enddate, 2024, 3, 1);
        ShadowLog.clear();
        root.findViewById(R.id.tv_search).performClick();
        AppHarness.waitUntil("the empty answer", () -> logged("hwl", "\"records\":0"));
        assertEquals(0, countRows(list));
    }

    @Test
    public void queriesWithoutTheWebSessionAreRefused() {
        // A stored password that the web login refuses: no session cookie is set.
        View root = openTab(R.id.tab1, 0, "wrong-password");
        assertTrue(logged("jdoe", "\"success\":false"));
        chooseTypes(root, 2);
        root.findViewById(R.id.spinner_sosubtype).performClick();
        AppHarness.waitUntil("the refusal", () -> logged("dev", "log in first"));
        // No scene list opened: the latest popup is still the closed type popup.
        assertFalse(latestPopup().isShowing());
        assertEquals("", text(root, R.id.tv_spinner_soSubType));
    }

    // ---- helpers

    /**
     * Opens the energy tile of the management centre (first time only) as a user whose stored
     * password is the one given, waits for its web login, and switches to the tab; returns the
     * tab's fragment view.
     */
    private View openTab(int tabId, int index, String password) {
        if (energy == null) {
            PrefsUtils.putString(RuntimeEnvironment.getApplication(), "user_name", "admin");
            PrefsUtils.putString(RuntimeEnvironment.getApplication(), "password", password);
            Activity centre = Robolectric.buildActivity(ManagementCenterActivity.class).setup().get();
            centre.findViewById(R.id.ll_energy).performClick();
            energy = AppHarness.follow(centre, EnergyViewActivity.class);
            AppHarness.waitUntil("the web login", () -> logged("jdoe", "response"));
        }
        energy.findViewById(tabId).performClick();
        AppHarness.waitUntil("the tab", () -> {
            Fragment fragment = energy.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
            return fragment != null && fragment.getView() != null;
        });
        return energy.getSupportFragmentManager().findFragmentByTag(String.valueOf(index)).getView();
    }

    /**
     * On the meter tab: picks the area (under 总部) as the area picker returns it, its first meter
     * and a date range in 2024 (months 1-12), and searches; returns the records list.
     */
    private ListView searchMeter(View root, String areaId, String areaName, int fromMonth, int fromDay, int toMonth, int toDay) {
        root.findViewById(R.id.spinner_soType).performClick();
        shadowOf(energy).receiveResult(shadowOf(energy).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("areaId", areaId).putExtra("littem", areaName).putExtra("parent_areaId", "100," + areaId + ","));
        root.findViewById(R.id.spinner_sosubtype).performClick();
        shadowOf(popupList("the meters of " + areaName)).performItemClick(0);
        pickDate(root, R.id.spinner_startdate, 2024, fromMonth, fromDay);
        pickDate(root, R.id.spinner_enddate, 2024, toMonth, toDay);
        root.findViewById(R.id.tv_search).performClick();
        return root.findViewById(R.id.energydatalist);
    }

    /** Ticks the scene types at the given rows of the multi-select popup and closes it. */
    private void chooseTypes(View root, int... rows) {
        root.findViewById(R.id.spinner_soType).performClick();
        PopupWindow popup = latestPopup();
        for (int row : rows) {
            shadowOf((ListView) popup.getContentView()).performItemClick(row);
        }
        popup.dismiss();
    }

    private static PopupWindow latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }

    /** Waits for a drop-down list popup (hometop_popuwindowlist) to show; returns its list. */
    private static ListView popupList(String what) {
        AppHarness.waitUntil(what, () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.listView) != null;
        });
        return latestPopup().getContentView().findViewById(R.id.listView);
    }

    /** Picks a date (month 1-12) in the date dialog that the field opens, and confirms it. */
    private static void pickDate(View root, int fieldId, int year, int month, int day) {
        root.findViewById(fieldId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells the list it was scrolled to its last row and came to rest, as a fling to the end does. */
    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        int count = list.getAdapter().getCount();
        listener.onScroll(list, count - 5, 5, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static int countRows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? -1 : adapter.getCount();
    }

    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
