package jobs.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalritor.monitor.R;
import com.zalritor.ui.MainTabActivity;
import com.zalritor.ui.activity.AlarmActivity;
import com.zalritor.ui.activity.AlarmBreakActivity;
import com.zalritor.ui.activity.AlarmHistoryActivity;
import com.zalritor.ui.activity.CrossListActivity;
import com.zalritor.ui.activity.AlarmListQueryActivity;
import com.zalritor.ui.activity.AreaViewActivity;
import com.zalritor.ui.activity.ChartActivity;
import com.zalritor.ui.activity.DeviceDetailViewActivity;
import com.zalritor.ui.activity.FsuDetailViewActivity;
import com.zalritor.ui.activity.ManagementCenterActivity;
import com.zalritor.ui.activity.SensorViewActivity;
import com.zalritor.ui.utils.AlarmBarChartView;
import com.zalritor.ui.utils.AlarmPieChartView;
import com.zalritor.ui.utils.AnimTabsView;
import com.zalritor.ui.utils.DeviceStatusPieChartView;
import com.zalritor.ui.utils.PieChart03View;
import com.zalritor.ui.utils.PrefsUtils;

import app.energy.AlarmCountFragment;
import app.energy.AlarmCountFragment2;
import app.energy.AlarmFragment;
import app.energy.AlarmListFragment;
import app.energy.RealAlarmFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHarness;
import standin.MonitorServer;

/** The alarm screens against the stand-in server, from data.json's alarms and alarmHistory. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    private MonitorServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
        // What LoginActivity stores for admin (id 1, whose area holds every alarm)
        android.content.Context app = RuntimeEnvironment.getApplication();
        PrefsUtils.putString(app, "memberid", "1");
        PrefsUtils.putString(app, "roleId", "1");
        PrefsUtils.putString(app, "roleType", "SystemAdmin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- jobs

    @Test
    public void tilesOpenRealtimeHistoryAndAcAlarms() {
        ManagementCenterActivity center = managementCenter();
        AlarmActivity realtime = open(center, R.id.ll_realalarm, AlarmActivity.class).get();
        // No area came with the tile: the first node of the tree is taken, unconfirmed alarms newest first
        AppHarness.waitUntil("the unconfirmed alarms", () -> rows(list(realtime)) == 5);
        assertEquals("总部", text(realtime, R.id.alarm_Choice));
        assertEquals("共有5条告警", text(realtime, R.id.alarm_items));
        assertEquals("[FSU断线, FSU断线, 交流输入缺相, 电池电压低, 交流输入停电]",
                column(list(realtime), R.id.sensorname).toString());
        assertEquals("断线告警", column(list(realtime), R.id.alarmmessage).get(0));
        AnimTabsView confirmTabs = realtime.findViewById(R.id.publiclisten_tab);
        confirmTabs.getChildAt(1).performClick();
        AppHarness.waitUntil("the confirmed alarms", () -> rows(list(realtime)) == 2);
        assertEquals("[空调故障, 空调高温]", column(list(realtime), R.id.sensorname).toString());

        AlarmActivity history = open(center, R.id.ll_historyalarm, AlarmActivity.class).get();
        AppHarness.waitUntil("the ended alarms", () -> rows(list(history)) == 4);
        assertEquals(View.GONE, history.findViewById(R.id.publiclisten_tab).getVisibility());
        assertEquals("[交流输入缺相, 电池电压低, 空调高温, 交流输入停电]", column(list(history), R.id.sensorname).toString());

        AlarmActivity ac = open(center, R.id.ll_acalarm, AlarmActivity.class).get();
        AppHarness.waitUntil("the AC alarms", () -> rows(list(ac)) == 2);
        assertEquals(View.GONE, ac.findViewById(R.id.cb_ordertype).getVisibility());
        assertEquals("[交流输入缺相, 交流输入停电]", column(list(ac), R.id.sensorname).toString());
    }

    @Test
    public void sortPickerReordersAndARowShowsItsDetail() {
        AlarmActivity alarms = realtimeFromTile().get();
        ListView sorts = alarms.findViewById(R.id.leftalarm_listview);
        shadowOf(sorts).performItemClick(3); // 告警等级由小到大
        AppHarness.waitUntil("the level order", () -> rows(list(alarms)) == 5
                && column(list(alarms), R.id.sensorname).get(0).equals("交流输入缺相"));
        assertEquals("[交流输入缺相, 交流输入停电, 电池电压低, FSU断线, FSU断线]",
                column(list(alarms), R.id.sensorname).toString());
        assertEquals(4, PrefsUtils.getInt(alarms, "OrderType"));

        shadowOf(list(alarms)).performItemClick(2);
        android.app.Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("A1003", ((TextView) detail.findViewById(R.id.tv_alarmno)).getText().toString());
        assertEquals("三级告警", ((TextView) detail.findViewById(R.id.tv_alarmlevel)).getText().toString());
        assertEquals("东二站FSU", ((TextView) detail.findViewById(R.id.tv_suname)).getText().toString());
        detail.findViewById(R.id.tv_dialog_confire).performClick();
        assertTrue(!detail.isShowing());
    }

    @Test
    public void areaPickerNarrowsTheListToASite() {
        ActivityController<AlarmActivity> alarms = realtimeFromTile();
        AreaViewActivity picker = open(alarms.get(), R.id.alarm_Choice, AreaViewActivity.class).get();
        ListView nodes = picker.findViewById(R.id.sulist);
        for (String name : new String[] {"总部", "东区", "东二站"}) {
            AppHarness.waitUntil("the node " + name, () -> nodeNames(nodes).contains(name));
            shadowOf(nodes).performItemClick(nodeNames(nodes).indexOf(name));
        }
        AppHarness.waitUntil("the site's FSUs", () -> text(picker, R.id.devicedateid).equals("东二站"));
        picker.findViewById(R.id.activity_title_ok).performClick();
        returnTo(alarms, picker);

        AppHarness.waitUntil("the site's alarms", () -> rows(list(alarms.get())) == 2);
        assertEquals("东二站", text(alarms.get(), R.id.alarm_Choice));
        assertEquals("[FSU断线, 电池电压低]", column(list(alarms.get()), R.id.sensorname).toString());
    }

    @Test
    public void filterScreenNarrowsByLevelDeviceAndStartTime() {
        ActivityController<AlarmActivity> alarms = realtimeFromTile();
        filter(alarms, screen -> {
            screen.findViewById(R.id.query_alarm_level).performClick();
            tick(0, 2);
            assertEquals("一级告警,三级告警", text(screen, R.id.query_alarm_level));
            screen.findViewById(R.id.query_device_level).performClick();
            tick(0);
            assertEquals("开关电源", text(screen, R.id.query_device_level));
            pickDay(screen, R.id.declaration_starttime, 2024, 5, 2);
            assertEquals("2024-05-02 00:00:00", text(screen, R.id.declaration_starttime));
        });

        // Levels 1 and 3, switch supplies, started on 2 May or later: one of the five
        AppHarness.waitUntil("the filtered alarms", () -> rows(list(alarms.get())) == 1);
        assertEquals("[交流输入缺相]", column(list(alarms.get()), R.id.sensorname).toString());
        assertEquals("总部", text(alarms.get(), R.id.alarm_Choice));
    }

    @Test
    public void historyListPagesAndOpensTheDevice() {
        addCopies("alarmHistory", 8);
        AlarmHistoryActivity activity = Robolectric.buildActivity(AlarmHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.alarmactivtylistviewid);
        AppHarness.waitUntil("the first page", () -> rows(list) == 10);
        assertEquals("共有13条告警", text(activity, R.id.alarm_items));

        scrollToEnd(list);
        AppHarness.waitUntil("the second page", () -> rows(list) == 13);

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SensorViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1201, detail.getIntExtra("SoCode", 0));
        assertEquals(12101, detail.getIntExtra("SuCode", 0));
        assertEquals(120, detail.getIntExtra("LscCode", 0));
        assertEquals("交流输入缺相", detail.getStringExtra("RoomName"));
        assertEquals("西一站", detail.getStringExtra("SiteName"));
    }

    /** The history's level drawer narrows the list to the levels ticked, which the request carries. */
    @Test
    public void historyLevelDrawerNarrowsTheListToTheTickedLevels() {
        AlarmHistoryActivity history = Robolectric.buildActivity(AlarmHistoryActivity.class).setup().get();
        AppHarness.waitUntil("the history list", () -> rows(list(history)) == 5);
        history.findViewById(R.id.alarm_Choice).performClick();
        ListView levels = history.findViewById(R.id.leftalarm_listview);
        for (int level : new int[] {0, 2}) { // 一级告警, 三级告警
            levels.getAdapter().getView(level, null, levels).findViewById(R.id.ckcherimage).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        history.findViewById(R.id.requestalarmbtn).performClick();
        AppHarness.waitUntil("the levels 1 and 3", () -> "共有3条告警".equals(text(history, R.id.alarm_items)));
        assertEquals("[交流输入缺相, 电池电压低, 交流输入停电]", column(list(history), R.id.placeequipment).toString());
    }

    @Test
    public void disconnectAlarmsListOnlyLevel255() {
        AlarmBreakActivity activity = Robolectric.buildActivity(AlarmBreakActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.alarmactivtylistviewid);
        AppHarness.waitUntil("the disconnect alarms", () -> rows(list) == 2);
        assertEquals("共有2条断线告警", text(activity, R.id.alarm_items));

        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SensorViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1100, detail.getIntExtra("SoCode", 0));
        assertEquals("东二站", detail.getStringExtra("SiteName"));
    }

    @Test
    public void deviceAlarmTabsShowThatDevicesAlarms() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailViewActivity.class);
        intent.putExtra("socode", "1002");
        intent.putExtra("fsuid", "F111");
        DeviceDetailViewActivity activity = Robolectric.buildActivity(DeviceDetailViewActivity.class, intent)
                .setup().get();
        android.widget.TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // The third tab, all alarms (Robolectric's TabHost keeps no indicator views to tap)
        tabs.setCurrentTab(2);
        assertEquals(activity.getString(R.string.allalarm), text(activity, R.id.devicedateid));

        AlarmListFragment realtime = fragment(activity, AlarmListFragment.class);
        ListView realtimeList = realtime.getView().findViewById(R.id.alarmlistview);
        AppHarness.waitUntil("the device's real-time alarms", () -> rows(realtimeList) == 1);
        assertEquals("[空调高温]", column(realtimeList, R.id.placeequipment).toString());
        assertEquals("告警未结束", column(realtimeList, R.id.etime).get(0));

        ((TextView) activity.findViewById(R.id.tab_2)).performClick();
        RealAlarmFragment history = fragment(activity, RealAlarmFragment.class);
        ListView historyList = history.getView().findViewById(R.id.alarmlistview);
        AppHarness.waitUntil("the device's ended alarms", () -> rows(historyList) == 2);
        assertEquals("[2024-04-03 14:40:00, 2024-04-02 15:00:00]", column(historyList, R.id.etime).toString());
        assertEquals("共有2条告警", ((TextView) history.getView().findViewById(R.id.alarm_items)).getText().toString());
    }

    @Test
    public void crossCheckHistoryPageFlagsAnFsuWithAnUntestedSensor() {
        // FSU 20000000990001's check data: every sensor has alarmed at least once
        CrossListActivity tested = crossCheck("20000000990001");
        ListView sensors = fragment(tested, AlarmFragment.class).getView().findViewById(R.id.alarmlistview);
        AppHarness.waitUntil("the tested sensors", () -> rows(sensors) == 2);
        assertEquals("[交流停电, 门磁]", column(sensors, R.id.placeequipment).toString());
        assertEquals(View.VISIBLE, tested.findViewById(R.id.alarma).getVisibility());
        assertEquals(View.GONE, tested.findViewById(R.id.alarmb).getVisibility());

        // A sensor that never alarmed (added as this test's input) fails the history check
        JsonObject sensor = new JsonObject();
        sensor.addProperty("sensorName", "水浸");
        sensor.addProperty("hisAlarmCount", 0);
        serverList("fsuChecks").get(0).getAsJsonObject().getAsJsonArray("history").add(sensor);
        CrossListActivity untested = crossCheck("20000000990001");
        ListView sensors2 = fragment(untested, AlarmFragment.class).getView().findViewById(R.id.alarmlistview);
        AppHarness.waitUntil("the untested sensor", () -> rows(sensors2) == 3);
        assertEquals(View.VISIBLE, untested.findViewById(R.id.alarmb).getVisibility());
        assertEquals(View.GONE, untested.findViewById(R.id.alarma).getVisibility());
    }

    @Test
    public void countChartsOfAnAreaAndASliceOpensThatLevelsAlarms() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FsuDetailViewActivity.class);
        intent.putExtra("Id", "100");
        intent.putExtra("type", 0);
        intent.putExtra("LscName", "总部");
        intent.putExtra("fsuFlag", 2);
        FsuDetailViewActivity area = Robolectric.buildActivity(FsuDetailViewActivity.class, intent).setup().get();
        AppHarness.waitUntil("the area's counts", () -> area.getLevel1AlarmCount() == 2);
        android.widget.TabHost tabs = area.findViewById(android.R.id.tabhost);

        tabs.setCurrentTab(1);
        AlarmPieChartView levels = find(fragment(area, AlarmCountFragment.class).getView(), AlarmPieChartView.class);
        assertEquals("[40.0, 20.0, 20.0, 20.0]", percents(levels));
        tapSlice(levels, 0);
        Intent next = shadowOf(area).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("alarmLevel"));
        assertEquals("100", next.getStringExtra("areaId"));
        AlarmActivity levelOne = Robolectric.buildActivity(AlarmActivity.class, next).setup().get();
        AppHarness.waitUntil("the level-1 alarms", () -> rows(list(levelOne)) == 2);
        assertEquals("[交流输入缺相, 交流输入停电]", column(list(levelOne), R.id.sensorname).toString());
        assertEquals("总部", text(levelOne, R.id.alarm_Choice));

        tabs.setCurrentTab(2);
        DeviceStatusPieChartView states = find(fragment(area, AlarmCountFragment2.class).getView(),
                DeviceStatusPieChartView.class);
        // F112 offline, F111 online, none long offline, F121 of unknown state
        assertEquals("[33.33, 33.33, 0.0, 33.33]", percents(states));
    }

    @Test
    public void chartScreenShowsTheAlarmPie() {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class).setup().get();
        assertEquals("图表统计", text(chart, R.id.devicedateid));
        android.widget.LinearLayout charts = chart.findViewById(R.id.lay_chart);
        assertEquals(1, charts.getChildCount());
        assertTrue(charts.getChildAt(0) instanceof AlarmPieChartView);
        chart.findViewById(R.id.rv_back).performClick();
        assertTrue(chart.isFinishing());
    }

    // ---- rules

    @Test
    public void theNextPageLoadsAtTheEndUntilAllAreShown() {
        addCopies("alarms", 55);
        AlarmActivity alarms = realtimeFromTile(50).get();
        assertEquals("共有60条告警", text(alarms, R.id.alarm_items));
        scrollToEnd(list(alarms));
        assertEquals("总共有2页数据，正在获取第2页数据...", AppHarness.latestToast());
        AppHarness.waitUntil("the second page", () -> rows(list(alarms)) == 60);
        assertEquals("交流输入停电", column(list(alarms), R.id.sensorname).get(59));
        scrollToEnd(list(alarms));
        assertEquals("数据已全部加载完，没有更多数据...", AppHarness.latestToast());
    }

    @Test
    public void multiSelectFiltersTravelAsCommaJoinedValues() {
        ActivityController<AlarmActivity> alarms = realtimeFromTile();
        AnimTabsView confirmTabs = alarms.get().findViewById(R.id.publiclisten_tab);
        confirmTabs.getChildAt(1).performClick();
        AppHarness.waitUntil("the confirmed alarms", () -> rows(list(alarms.get())) == 2);
        filter(alarms, screen -> {
            screen.findViewById(R.id.query_alarm_level).performClick();
            tick(0, 1, 3, 0); // 一级 on and off again: 二级 and 四级 stay
            assertEquals("二级告警,四级告警", text(screen, R.id.query_alarm_level));
            assertEquals("2,4", ReflectionHelpers.getField(screen, "alarmLevelCodes"));
            screen.findViewById(R.id.query_confirm_name).performClick();
            tick(1);
            assertEquals("zhangwei", text(screen, R.id.query_confirm_name));
            screen.findViewById(R.id.query_signal_type).performClick();
            tick(2, 3);
            assertEquals("遥测,遥信", text(screen, R.id.query_signal_type));
        });
        // Confirmed, level 2 or 4, confirmed by zhangwei, a measured or state signal
        AppHarness.waitUntil("the narrowed list", () -> rows(list(alarms.get())) == 1);
        assertEquals("[空调故障]", column(list(alarms.get()), R.id.sensorname).toString());
    }

    @Test
    public void timeRangesEmptyOpenOrReversed() {
        ActivityController<AlarmActivity> alarms = realtimeFromTile();
        // Only an end: everything started up to then
        filter(alarms, screen -> setText(screen, R.id.declaration_endtime, "2024-05-03 10:00:00"));
        AppHarness.waitUntil("the alarms up to 3 May", () -> rows(list(alarms.get())) == 2);
        assertEquals("[电池电压低, 交流输入停电]", column(list(alarms.get()), R.id.sensorname).toString());
        // Both empty: no time filter is sent
        filter(alarms, screen -> { });
        AppHarness.waitUntil("all alarms again", () -> rows(list(alarms.get())) == 5);
        // The end before the start: sent as it is, and no alarm lies in such a range
        filter(alarms, screen -> {
            setText(screen, R.id.declaration_starttime, "2024-05-06 00:00:00");
            setText(screen, R.id.declaration_endtime, "2024-05-01 00:00:00");
        });
        // The list is emptied when the query is sent; the count changes when the answer comes
        AppHarness.waitUntil("the empty answer", () -> "共有0条告警".equals(text(alarms.get(), R.id.alarm_items)));
        assertEquals(0, rows(list(alarms.get())));
        assertEquals(View.VISIBLE, alarms.get().findViewById(R.id.alarmnoid).getVisibility());
    }

    @Test
    public void anUnknownMemberGetsNoAlarmsAndTheHistoryLevelsNeedOne() {
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "memberid", "99");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class);
        intent.putExtra("areaId", "100");
        intent.putExtra("type", 0);
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        AppHarness.waitUntil("the refused list", () -> list(alarms).getAdapter() != null);
        assertEquals(0, rows(list(alarms)));

        AlarmHistoryActivity history = Robolectric.buildActivity(AlarmHistoryActivity.class).setup().get();
        AppHarness.waitUntil("the history list", () -> rows(list(history)) == 5);
        history.findViewById(R.id.requestalarmbtn).performClick();
        assertEquals("至少选择一项",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void chartTapsSelectASliceOrShowABarsCount() {
        ChartActivity screen = Robolectric.buildActivity(ChartActivity.class).setup().get();
        PieChart03View shares = new PieChart03View(screen, null);
        shares.setM_fAlarm1(1);
        shares.setM_fAlarm2(1);
        shares.setM_fAlarm3(1);
        shares.setM_fAlarm4(3);
        shares.layout(0, 0, 480, 640);
        shares.show();
        assertEquals("[16.67, 16.67, 16.67, 50.0]", percents(shares));
        tapSlice(shares, 3);
        List<org.xclcharts.chart.PieData> slices = ReflectionHelpers.getField(shares, "slices");
        assertTrue(slices.get(3).getSelected());
        assertTrue(!slices.get(0).getSelected());

        AlarmBarChartView bars = new AlarmBarChartView(screen, 0, 0);
        bars.layout(0, 0, 480, 640);
        org.xclcharts.chart.BarChart chart = ReflectionHelpers.getField(bars, "chart");
        bars.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 640,
                android.graphics.Bitmap.Config.ARGB_8888)));
        List<?> records = ReflectionHelpers.getField(chart, "records");
        android.graphics.RectF third = ((org.xclcharts.event.click.BarPosition) records.get(2)).getRectF();
        bars.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
                third.centerX(), third.centerY(), 0));
        assertEquals("[ 告警数量:98.0个]", ReflectionHelpers.getField(chart.getToolTip(), "lines").toString());
    }

    // ---- helpers

    /** The FSU check screen of that FSU on its history alarm page (the fourth tab). */
    private static CrossListActivity crossCheck(String fsuId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossListActivity.class);
        intent.putExtra("FsuId", fsuId);
        CrossListActivity cross = Robolectric.buildActivity(CrossListActivity.class, intent).setup().get();
        cross.findViewById(R.id.imagec).performClick();
        return cross;
    }

    /** The four shares a pie chart view worked out, in percent. */
    private static String percents(View pie) {
        List<Double> shares = new ArrayList<Double>();
        for (int i = 1; i <= 4; i++) {
            shares.add((Double) ReflectionHelpers.getField(pie, "percent" + i));
        }
        return shares.toString();
    }

    /** Draws the pie until that slice has swept in, then taps the middle of it. */
    private static void tapSlice(View pie, int slice) {
        org.xclcharts.chart.PieChart chart = ReflectionHelpers.getField(pie, "chart");
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(pie.getWidth(), 1), Math.max(pie.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888));
        final org.xclcharts.event.click.ArcPosition[] arc = new org.xclcharts.event.click.ArcPosition[1];
        AppHarness.waitUntil("the pie drawn", () -> {
            pie.draw(canvas);
            List<?> records = ReflectionHelpers.getField(chart, "records");
            arc[0] = null;
            for (Object record : records) {
                org.xclcharts.event.click.ArcPosition a = (org.xclcharts.event.click.ArcPosition) record;
                if (a.getDataID() == slice) {
                    arc[0] = a;
                }
            }
            return arc[0] != null && pie.getWidth() > 0 && ReflectionHelpers.<Float>getField(chart, "totalAngle") >= 360f;
        });
        double middle = Math.toRadians(arc[0].getStartAngle() + arc[0].getSweepAngle() / 2);
        float x = arc[0].getCenterX() + (float) (arc[0].getRadius() / 2 * Math.cos(middle));
        float y = arc[0].getCenterY() + (float) (arc[0].getRadius() / 2 * Math.sin(middle));
        pie.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static List<String> nodeNames(ListView nodes) {
        List<String> names = new ArrayList<String>();
        if (nodes.getAdapter() != null) {
            for (int i = 0; i < nodes.getAdapter().getCount(); i++) {
                names.add(((app.model.SiteItem) nodes.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    /** The fragment of that class that the activity shows, once it has its view. */
    private static <T extends android.support.v4.app.Fragment> T fragment(
            android.support.v4.app.FragmentActivity activity, Class<T> type) {
        final Object[] found = new Object[1];
        AppHarness.waitUntil("a " + type.getSimpleName(), () -> {
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The management tiles, the first tab of the main screen reached from the launcher. */
    private static ManagementCenterActivity managementCenter() {
        MainTabActivity main = AppHarness.follow(AppHarness.launch(), MainTabActivity.class);
        ShadowTabHost tabs = Shadow.extract(main.getTabHost());
        ShadowTabHost.ShadowTabSpec first = Shadow.extract(tabs.getSpecByTag("one"));
        return Robolectric.buildActivity(ManagementCenterActivity.class, first.getContentAsIntent()).setup().get();
    }

    /** Taps the view and opens the screen it starts, keeping its controller (for results). */
    private static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Hands a finished screen's result back to the screen below it, which then resumes. */
    private static void returnTo(ActivityController<? extends Activity> below, Activity finished) {
        assertTrue(finished.isFinishing());
        below.pause();
        shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        below.resume();
    }

    /** The real-time list after the tile has loaded its default area's first page. */
    private ActivityController<AlarmActivity> realtimeFromTile(int firstPageRows) {
        ActivityController<AlarmActivity> alarms = open(managementCenter(), R.id.ll_realalarm, AlarmActivity.class);
        AppHarness.waitUntil("the default area's alarms", () -> rows(list(alarms.get())) == firstPageRows);
        return alarms;
    }

    private ActivityController<AlarmActivity> realtimeFromTile() {
        return realtimeFromTile(5);
    }

    /** Sets the filter screen's fields, sends it and waits for the list it narrows. */
    private static void filter(ActivityController<AlarmActivity> alarms, java.util.function.Consumer<AlarmListQueryActivity> fields) {
        AlarmListQueryActivity filter = open(alarms.get(), R.id.cb_ordertype, AlarmListQueryActivity.class).get();
        AppHarness.waitUntil("the device types and users", () ->
                ((List<?>) ReflectionHelpers.getField(filter, "deviceLevelItems")).size() == 3
                && ((List<?>) ReflectionHelpers.getField(filter, "confirmMemberItems")).size() == 2);
        fields.accept(filter);
        filter.findViewById(R.id.de_query).performClick();
        returnTo(alarms, filter);
    }

    private static void setText(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.alarmactivtylistviewid);
    }

    /** Ticks the options at those positions in the multi-select popup just shown, then closes it. */
    private static void tick(int... positions) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView();
        for (int position : positions) {
            shadowOf(options).performItemClick(position);
        }
        popup.dismiss();
    }

    /** Picks a day at 00:00 in the date and time dialog the field opens. */
    private static void pickDay(Activity activity, int fieldId, int year, int month, int day) {
        activity.findViewById(fieldId).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.DatePicker date = find(dialog.getWindow().getDecorView(), android.widget.DatePicker.class);
        android.widget.TimePicker time = find(dialog.getWindow().getDecorView(), android.widget.TimePicker.class);
        date.updateDate(year, month - 1, day);
        time.setHour(0);
        time.setMinute(0);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The server's list of that name (the test adds items to it as its own input). */
    private JsonArray serverList(String name) {
        JsonObject data = ReflectionHelpers.getField(server, "data");
        return data.getAsJsonArray(name);
    }

    /** Adds count copies of the list's first item, started in 2023 (before every alarm of the data). */
    private void addCopies(String name, int count) {
        JsonArray list = serverList(name);
        for (int i = 0; i < count; i++) {
            JsonObject copy = list.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("alarmNo", "X" + i);
            copy.addProperty("startTime", String.format("2023-01-01 00:%02d:00", i));
            list.add(copy);
        }
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The text of the view with that id in each row of the list. */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end and lets it come to rest, as a fling to the bottom does. */
    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        listener.onScroll(list, 0, total, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
