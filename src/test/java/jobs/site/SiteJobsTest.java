package jobs.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hikvision.netsdk.HCNetSDK;
import com.zalritor.HCNetSDK.VideoShowActivity;
import com.zalritor.monitor.R;
import com.zalritor.ui.activity.CameraAreaViewActivity;
import com.zalritor.ui.activity.CaptureActivity;
import com.zalritor.ui.activity.CrossListActivity;
import com.zalritor.ui.activity.DeviceDetailViewActivity;
import com.zalritor.ui.activity.DeviceViewActivity;
import com.zalritor.ui.activity.FastQueryActivity;
import com.zalritor.ui.activity.FsuDetailViewActivity;
import com.zalritor.ui.activity.FsuToConfigure;
import com.zalritor.ui.activity.FsuViewActivity;
import com.zalritor.ui.activity.LSCActivity;
import com.zalritor.ui.activity.LSCActivitys;
import com.zalritor.ui.activity.LSCDataActivity;
import com.zalritor.ui.activity.ManagementCenterActivity;
import com.zalritor.ui.activity.RealDataActivity;
import com.zalritor.ui.activity.RoomViewActivity;
import com.zalritor.ui.activity.SensorViewActivity;
import com.zalritor.ui.activity.SiteViewActivity;
import com.zalritor.ui.activity.TestInterfaceActivity;
import com.zalritor.ui.utils.AlarmPieChartView;
import com.zalritor.ui.utils.DeviceStatusPieChartView;
import com.zalritor.ui.utils.PrefsUtils;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.activity.SensorDetailActivity;
import app.model.RealtimeItem;
import standin.AppHarness;
import standin.MonitorServer;

/** The site, FSU, device and video screens against the stand-in server and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SiteJobsTest {

    private MonitorServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
        // What LoginActivity stores for admin (id 1, project 1, role 1)
        app = RuntimeEnvironment.getApplication();
        PrefsUtils.putString(app, "memberid", "1");
        PrefsUtils.putString(app, "projectId", "1");
        PrefsUtils.putString(app, "roleId", "1");
        PrefsUtils.putString(app, "roleType", "SystemAdmin");
        PrefsUtils.putString(app, "user_name", "admin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers

    /** The management screen (the main screen's first tab) with its tiles. */
    private static ManagementCenterActivity managementCenter() {
        return Robolectric.buildActivity(ManagementCenterActivity.class).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The text of the view with that id in each row of the list. */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            TextView view = list.getAdapter().getView(i, null, list).findViewById(id);
            texts.add(view == null ? "-" : view.getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the list to show the given texts (its rows' nameId views). */
    private static ListView waitForRows(Activity activity, int listId, int nameId, String names) {
        ListView list = activity.findViewById(listId);
        AppHarness.waitUntil(names, () -> column(list, nameId).toString().equals(names));
        return list;
    }

    private static void click(ListView list, int position) {
        shadowOf(list).performItemClick(position);
    }

    /** The view with that id in the list's row at position, bound as the list binds it. */
    private static View inRow(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Whether a receiver of that class is still registered with the application. */
    private static boolean registered(Class<?> receiver) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(r -> receiver.isInstance(r.getBroadcastReceiver()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject serverItem(String list, String field, String value) {
        JsonObject data = ReflectionHelpers.getField(server, "data");
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(field).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError(value);
    }

    /** The signal of the device on the server, by name. */
    private JsonObject signal(String soCode, String name) {
        for (JsonElement item : serverItem("siteDevices", "soCode", soCode).getAsJsonArray("signals")) {
            if (item.getAsJsonObject().get("name").getAsString().equals(name)) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError(name);
    }

    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        listener.onScroll(list, 0, total, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0));
    }

    // ---- jobs

    /** Organization tile: the area tree drilled down and back, with the two count tabs. */
    @Test
    public void organizationTreeDrillsDownAndBackWithItsCountTabs() {
        ManagementCenterActivity center = managementCenter();
        center.findViewById(R.id.ll_organization).performClick();
        FsuDetailViewActivity detail = AppHarness.follow(center, FsuDetailViewActivity.class);
        ListView list = waitForRows(detail, R.id.sulist, R.id.site_name, "[东区, 西区]");
        assertEquals("总部", text(detail, R.id.devicedateid));

        // Under 总部: active alarms of levels 1,1,2,3,4 (and two of level 255), FSUs offline 1,
        // online 1, of unknown state 1
        FragmentTabHost tabs = detail.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        idle();
        AlarmPieChartView alarms = (AlarmPieChartView) ((LinearLayout) detail.findViewById(R.id.lay_chart)).getChildAt(0);
        assertEquals("2 1 1 1", alarms.getM_nAlarm1() + " " + alarms.getM_nAlarm2() + " "
                + alarms.getM_nAlarm3() + " " + alarms.getM_nAlarm4());
        tabs.setCurrentTab(2);
        idle();
        DeviceStatusPieChartView online = (DeviceStatusPieChartView) ((LinearLayout) detail.findViewById(R.id.lay_chart)).getChildAt(0);
        assertEquals("1 1 0 1", online.getM_nAlarm1() + " " + online.getM_nAlarm2() + " "
                + online.getM_nAlarm3() + " " + online.getM_nAlarm4());
        tabs.setCurrentTab(0);
        idle();

        list = waitForRows(detail, R.id.sulist, R.id.site_name, "[东区, 西区]");
        click(list, 0);
        list = waitForRows(detail, R.id.sulist, R.id.site_name, "[东一站, 东二站]");
        assertEquals("东区", text(detail, R.id.devicedateid));
        click(list, 0);
        list = waitForRows(detail, R.id.sulist, R.id.fsu_name, "[东一站FSU]");
        assertEquals("[测试态] [在线]", column(list, R.id.fsu_workstate) + " " + column(list, R.id.fsu_onlinestate));
        click(list, 0);
        waitForRows(detail, R.id.sulist, R.id.site_name, "[开关电源, 空调, 东一站机房摄像头]");

        // Back goes up one level at a time, then closes the screen
        detail.findViewById(R.id.devicedeta_back).performClick();
        waitForRows(detail, R.id.sulist, R.id.fsu_name, "[东一站FSU]");
        detail.findViewById(R.id.devicedeta_back).performClick();
        waitForRows(detail, R.id.sulist, R.id.site_name, "[东一站, 东二站]");
        detail.findViewById(R.id.devicedeta_back).performClick();
        waitForRows(detail, R.id.sulist, R.id.site_name, "[东区, 西区]");
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.devicedeta_back).performClick();
        assertTrue(detail.isFinishing());
    }

    /** FSU-config tile: one tab; a level's search and refresh; each leaf opens its screen. */
    @Test
    public void fsuConfigTreeSearchesRefreshesAndOpensTheLeafScreens() {
        ManagementCenterActivity center = managementCenter();
        center.findViewById(R.id.ll_fsuconfig).performClick();
        FsuDetailViewActivity detail = AppHarness.follow(center, FsuDetailViewActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_pic).getVisibility());
        ListView list = waitForRows(detail, R.id.sulist, R.id.site_name, "[总部]");
        click(list, 0);
        list = waitForRows(detail, R.id.sulist, R.id.site_name, "[东区, 西区]");
        type(detail, R.id.search_edit, "xi");
        assertEquals("[西区]", column(list, R.id.site_name).toString());
        type(detail, R.id.search_edit, "");
        click(list, 0);
        list = waitForRows(detail, R.id.sulist, R.id.site_name, "[东一站, 东二站]");

        // A site row navigates: no map app installed is told, Baidu's map is asked when installed
        inRow(list, 0, R.id.tv_nav).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未安装百度地图或高德地图，请安装百度地图或高德地图", shadowOf(alert).getMessage().toString());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baidu);
        inRow(list, 0, R.id.iv_nav).performClick();
        Intent nav = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", nav.getPackage());
        assertTrue(nav.getData().toString(), nav.getData().toString().contains("latlng:39.915,116.404"));

        click(list, 0);
        list = waitForRows(detail, R.id.sulist, R.id.fsu_name, "[东一站FSU]");
        inRow(list, 0, R.id.fsu_config).performClick();
        Intent config = started(detail, FsuToConfigure.class);
        assertEquals("F111 1", config.getStringExtra("fsuid") + " " + config.getIntExtra("fsuType", -1));
        inRow(list, 0, R.id.fsu_maintance).performClick();
        assertEquals("F111", started(detail, CrossListActivity.class).getStringExtra("FsuId"));

        // Refresh shows what changed on the server
        serverItem("siteFsus", "fsuid", "F111").addProperty("OnlineState", "2");
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                detail.findViewById(R.id.myswipe_container), "mListener");
        refresh.onRefresh();
        ListView shown = list;
        AppHarness.waitUntil("the refreshed state", () -> column(shown, R.id.fsu_onlinestate).toString().equals("[长离线]"));

        click(list, 0);
        list = waitForRows(detail, R.id.sulist, R.id.site_name, "[开关电源, 空调, 东一站机房摄像头]");
        click(list, 1);
        Intent device = started(detail, DeviceDetailViewActivity.class);
        assertEquals("1002 F111", device.getStringExtra("socode") + " " + device.getStringExtra("fsuid"));
        click(list, 2);
        Intent video = started(detail, VideoShowActivity.class);
        assertEquals("10.20.1.64:8000 1 admin/hik12345 东一站FSU/东一站机房摄像头",
                video.getStringExtra("videoIp") + ":" + video.getStringExtra("port") + " "
                        + video.getIntExtra("chanellId", 0) + " " + video.getStringExtra("userName") + "/"
                        + video.getStringExtra("password") + " " + video.getStringExtra("areaName") + "/"
                        + video.getStringExtra("siteName"));
    }

    /** FSU-config tile: an FSU added to a site with a number from its manufacturer shows in the site's list. */
    @Test
    public void anFsuAddedToASiteShowsInItsList() {
        ManagementCenterActivity center = managementCenter();
        center.findViewById(R.id.ll_fsuconfig).performClick();
        FsuDetailViewActivity detail = AppHarness.follow(center, FsuDetailViewActivity.class);
        click(waitForRows(detail, R.id.sulist, R.id.site_name, "[总部]"), 0);
        click(waitForRows(detail, R.id.sulist, R.id.site_name, "[东区, 西区]"), 0);
        click(waitForRows(detail, R.id.sulist, R.id.site_name, "[东一站, 东二站]"), 0);
        ListView list = waitForRows(detail, R.id.sulist, R.id.fsu_name, "[东一站FSU]");

        detail.findViewById(R.id.add_pic).performClick();
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("东一站", ((TextView) add.findViewById(R.id.uppointname)).getText().toString());
        ((EditText) add.findViewById(R.id.stationname)).setText("东一站");
        add.findViewById(R.id.tv_dialog_confire).performClick();
        assertEquals("FSU编号不能为空", AppHarness.latestToast());

        // The manufacturer's picker gives the number, the type's picker the type
        add.findViewById(R.id.spinner_fsumanufacturertype).performClick();
        AppHarness.waitUntil("the manufacturers", () -> ShadowDialog.getLatestDialog() != add);
        ListView factories = ShadowDialog.getLatestDialog().findViewById(R.id.conlistview);
        assertEquals("[中兴力维, 动力源]", column(factories, R.id.mylisttextView).toString());
        click(factories, 1);
        TextView number = add.findViewById(R.id.fsunumber);
        AppHarness.waitUntil("the FSU number", () -> number.getText().toString().equals("44030012000001"));
        android.app.Dialog manufacturers = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.spinner_fsutype).performClick();
        AppHarness.waitUntil("the types", () -> ShadowDialog.getLatestDialog() != manufacturers);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.conlistview), 1);
        idle();
        assertEquals("微型FSU", ((TextView) add.findViewById(R.id.tv_spinner_fsuType)).getText().toString());
        ((EditText) add.findViewById(R.id.fsuname)).setText("东一站FSU2");
        ((EditText) add.findViewById(R.id.scip)).setText("10.9.0.1");
        ((EditText) add.findViewById(R.id.fsudataup)).setText("300");
        add.findViewById(R.id.tv_dialog_confire).performClick();

        AppHarness.waitUntil("the new FSU in the list", () -> column(list, R.id.fsu_name).toString().equals("[东一站FSU, 东一站FSU2]"));
        assertEquals("新增成功", AppHarness.latestToast());
        assertEquals("[测试态, 工程态] [在线, 未知]", column(list, R.id.fsu_workstate) + " " + column(list, R.id.fsu_onlinestate));
        JsonObject added = serverItem("siteFsus", "fsuid", "44030012000001");
        assertEquals("动力源 2 10.9.0.1", added.get("supply").getAsString() + " " + added.get("fsuType").getAsInt()
                + " " + added.get("scIp").getAsString());

        // The row's menu opens it for changing, filled from the server
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        TextView name = edit.findViewById(R.id.fsuname);
        AppHarness.waitUntil("the FSU's data", () -> name.getText().toString().equals("东一站FSU2"));
        assertEquals("44030012000001 东一站 10.9.0.1 动力源", ((TextView) edit.findViewById(R.id.fsunumber)).getText() + " "
                + ((TextView) edit.findViewById(R.id.uppointname)).getText() + " "
                + ((TextView) edit.findViewById(R.id.scip)).getText() + " "
                + ((TextView) edit.findViewById(R.id.et_fsumanufacturertype)).getText());
    }

    /** A member the server does not know sees an empty tree. */
    @Test
    public void anUnknownMemberGetsAnEmptyTree() {
        PrefsUtils.putString(app, "memberid", "99");
        Intent intent = new Intent(app, FsuDetailViewActivity.class);
        intent.putExtra("Id", "1").putExtra("type", 0).putExtra("fsuFlag", 2).putExtra("LscName", "区域列表");
        FsuDetailViewActivity detail = open(FsuDetailViewActivity.class, intent);
        ListView list = detail.findViewById(R.id.sulist);
        AppHarness.waitUntil("the answer", () -> list.getAdapter() != null);
        assertEquals(0, rows(list));
    }

    /** LSC list -> sites -> rooms -> devices -> the device's readings, each level searchable. */
    @Test
    public void lscChainListsEachLevelFromTheServer() {
        ActivityController<LSCDataActivity> lscsScreen = Robolectric.buildActivity(LSCDataActivity.class).setup();
        LSCDataActivity lscs = lscsScreen.get();
        ListView list = waitForRows(lscs, R.id.sulist, R.id.site_name, "[东区, 西区]");
        type(lscs, R.id.search_edit, "西");
        assertEquals("[西区]", column(list, R.id.site_name).toString());
        type(lscs, R.id.search_edit, "");
        click(list, 0);
        SiteViewActivity sites = AppHarness.follow(lscs, SiteViewActivity.class);
        list = waitForRows(sites, R.id.sitelistview, R.id.so_name, "[东一站, 东二站]");
        type(sites, R.id.search_edit, "dong");
        assertEquals("[东一站, 东二站]", column(list, R.id.so_name).toString());
        type(sites, R.id.search_edit, "二");
        click(list, 0);
        RoomViewActivity rooms = AppHarness.follow(sites, RoomViewActivity.class);
        list = waitForRows(rooms, R.id.roomlistview, R.id.room_name, "[东二站机房]");
        click(list, 0);
        DeviceViewActivity devices = AppHarness.follow(rooms, DeviceViewActivity.class);
        list = waitForRows(devices, R.id.sitelistview, R.id.so_name, "[蓄电池组]");
        click(list, 0);
        SensorViewActivity readings = AppHarness.follow(devices, SensorViewActivity.class);
        ListView sensors = readings.findViewById(R.id.sensorlistview);
        AppHarness.waitUntil("the first page", () -> rows(sensors) == 50);
        assertEquals("[总电压, 单体电压1]", column(sensors, R.id.sensor_name).subList(0, 2).toString());
        assertEquals("53.2V", column(sensors, R.id.data_value).get(0));
        lscsScreen.destroy();
        assertFalse(registered(LSCDataActivity.LineStatusReceiver.class));
    }

    /** The readings page by 50 as the list is scrolled to its end, and stop at the last page. */
    @Test
    public void sensorReadingsPageAsTheListScrolls() {
        SensorViewActivity readings = open(SensorViewActivity.class,
                new Intent(app, SensorViewActivity.class).putExtra("SoCode", 1101));
        ListView list = readings.findViewById(R.id.sensorlistview);
        AppHarness.waitUntil("the first page", () -> rows(list) == 50);
        scrollToEnd(list);
        AppHarness.waitUntil("the second page", () -> rows(list) == 56);
        assertEquals("单体电压55", column(list, R.id.sensor_name).get(55));
        scrollToEnd(list);
        idle();
        assertEquals(56, rows(list));
        assertEquals(0, list.getFooterViewsCount());
    }

    /** A control set from a device's signal list sets that signal, and the list holds it when opened again. */
    @Test
    public void aControlFromTheSignalListSetsThatSignal() {
        Intent room = new Intent(app, DeviceViewActivity.class).putExtra("LscCode", 110).putExtra("AreaId", 11101);
        DeviceViewActivity devices = open(DeviceViewActivity.class, room);
        ListView list = waitForRows(devices, R.id.sitelistview, R.id.so_name, "[开关电源, 空调]");
        click(list, 0);
        SensorViewActivity readings = AppHarness.follow(devices, SensorViewActivity.class);
        ListView signals = readings.findViewById(R.id.sensorlistview);
        AppHarness.waitUntil("the signals", () -> rows(signals) == 3);
        View row = signals.getAdapter().getView(1, null, signals);
        assertEquals("均充控制", ((TextView) row.findViewById(R.id.controlname)).getText().toString());
        Spinner options = row.findViewById(R.id.carrieroperator_type);
        options.getOnItemSelectedListener().onItemSelected(options, null, 1, 1);
        row.findViewById(R.id.text_control).performClick();
        AppHarness.waitUntil("the server's answer", () -> "设置成功！".equals(AppHarness.latestToast()));
        assertEquals("1", signal("1001", "均充控制").get("value").getAsString());

        click(list, 0);
        SensorViewActivity again = AppHarness.follow(devices, SensorViewActivity.class);
        AppHarness.waitUntil("the signals again", () -> rows(again.findViewById(R.id.sensorlistview)) == 3);
        List<RealtimeItem> held = ReflectionHelpers.getField(again, "allSensors");
        assertEquals("1", held.get(1).getValue());
    }

    /** The FSU-site lists: the area list opens the tree; the FSU states open the hand-over list. */
    @Test
    public void lscListsOpenTheTreeAndTheTestStateFsus() {
        ActivityController<LSCActivity> areasScreen = Robolectric.buildActivity(LSCActivity.class).create();
        LSCActivity areas = areasScreen.get();
        // Typing before the list has come is taken without harm
        type(areas, R.id.search_edit, "总");
        areasScreen.start().postCreate(null).resume().visible();
        ListView list = waitForRows(areas, R.id.sulist, R.id.site_name, "[总部]");
        click(list, 0);
        Intent tree = started(areas, FsuDetailViewActivity.class);
        assertEquals("100 0 总部", tree.getStringExtra("Id") + " " + tree.getIntExtra("type", -1) + " "
                + tree.getStringExtra("LscName"));

        ActivityController<LSCActivitys> statesScreen = Robolectric.buildActivity(LSCActivitys.class).create();
        LSCActivitys states = statesScreen.get();
        type(states, R.id.search_edit, "站");
        statesScreen.start().postCreate(null).resume().visible();
        list = waitForRows(states, R.id.sulist, R.id.site_name, "[东一站FSU, 东二站FSU, 西一站FSU]");
        assertEquals("[测试, 运营, 测试]", column(list, R.id.site_state).toString());
        click(list, 0);
        assertEquals("F111", started(states, CrossListActivity.class).getStringExtra("FsuId"));
        click(list, 1);
        assertNull(shadowOf(states).getNextStartedActivity());
        assertEquals("非测试态，无法交维", AppHarness.latestToast());

        // Closed, neither screen still listens for the line status
        areasScreen.destroy();
        statesScreen.destroy();
        assertFalse(registered(LSCActivity.LineStatusReceiver.class));
        assertFalse(registered(LSCActivitys.LineStatusReceiver.class));
    }

    /** Fast query: the four key types, a scanned key, an empty key, and the rows' detail screens. */
    @Test
    public void fastQueryFindsByEachKeyTypeAndOpensTheDetails() {
        FastQueryActivity query = open(FastQueryActivity.class, new Intent(app, FastQueryActivity.class));
        ListView results = query.findViewById(R.id.sulist);
        // 站点名称 with an empty key: every site's name holds it
        pickQueryType(query, 1);
        query.findViewById(R.id.iv_search).performClick();
        AppHarness.waitUntil("all sites", () -> column(results, R.id.site_name).toString().equals("[东一站, 东二站, 西一站]"));
        // 站点ID must match whole
        pickQueryType(query, 0);
        assertEquals("可输入站点ID查询", ((EditText) query.findViewById(R.id.et_search_key)).getHint().toString());
        type(query, R.id.et_search_key, "12");
        query.findViewById(R.id.iv_search).performClick();
        AppHarness.waitUntil("no site", () -> rows(results) == 0);
        type(query, R.id.et_search_key, "121");
        query.findViewById(R.id.iv_search).performClick();
        AppHarness.waitUntil("西一站", () -> column(results, R.id.site_name).toString().equals("[西一站]"));
        click(results, 0);
        Intent site = started(query, FsuDetailViewActivity.class);
        assertEquals("121 1 西一站", site.getStringExtra("Id") + " " + site.getIntExtra("type", -1) + " "
                + site.getStringExtra("LscName"));
        // FSU名称 finds FSUs and devices
        pickQueryType(query, 3);
        type(query, R.id.et_search_key, "空调");
        query.findViewById(R.id.iv_search).performClick();
        AppHarness.waitUntil("the air conditioner", () -> column(results, R.id.site_name).toString().equals("[空调]"));
        click(results, 0);
        Intent device = started(query, DeviceDetailViewActivity.class);
        assertEquals("1002 F111", device.getStringExtra("socode") + " " + device.getStringExtra("fsuid"));
        // FSUID from the scanner
        pickQueryType(query, 2);
        query.findViewById(R.id.cb_scan).performClick();
        Intent scan = started(query, CaptureActivity.class);
        assertEquals("query", scan.getStringExtra("key"));
        shadowOf(query).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_key", "F112"));
        assertEquals("F112", ((EditText) query.findViewById(R.id.et_search_key)).getText().toString());
        query.findViewById(R.id.iv_search).performClick();
        AppHarness.waitUntil("东二站FSU", () -> column(results, R.id.fsu_name).toString().equals("[东二站FSU]"));
        click(results, 0);
        Intent fsu = started(query, FsuDetailViewActivity.class);
        assertEquals("F112 2", fsu.getStringExtra("Id") + " " + fsu.getIntExtra("type", -1));
    }

    /** Picks the query type at position in the drop-down of the query screen. */
    private void pickQueryType(FastQueryActivity query, int position) {
        query.findViewById(R.id.spinner_province_rootView).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = popup.getContentView().findViewById(R.id.listView);
        shadowOf(types).performItemClick(position);
    }

    /** The device detail: its data, its readings filtered by attribute, and a remote control. */
    @Test
    public void deviceDetailShowsItsDataAndReadingsAndSendsAControl() {
        Intent intent = new Intent(app, DeviceDetailViewActivity.class).putExtra("socode", "1001").putExtra("fsuid", "F111");
        DeviceDetailViewActivity detail = open(DeviceDetailViewActivity.class, intent);
        ListView data = detail.findViewById(R.id.devicedetalist);
        AppHarness.waitUntil("the device's data", () -> rows(data) == 1);
        assertEquals("[开关电源] [D1001] [中恒电气] [东一站机房]", column(data, R.id.so_name) + " "
                + column(data, R.id.resourceid) + " " + column(data, R.id.factoryname) + " " + column(data, R.id.room_name));

        FragmentTabHost tabs = detail.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        idle();
        ListView readings = detail.findViewById(R.id.sensorlistview);
        AppHarness.waitUntil("the readings", () -> rows(readings) == 3);
        assertEquals("共有3条实时数据", text(detail, R.id.realdata_items));
        assertEquals("[输出电压, , 交流停电] [53.5, , 告警]", column(readings, R.id.sensor_name) + " "
                + column(readings, R.id.data_value));

        // The 遥控 filter keeps the controllable reading
        detail.findViewById(R.id.cb_ordertype).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) menu.getContentView().findViewById(R.id.title_list)).performItemClick(0);
        assertEquals("共有1条遥控实时数据", text(detail, R.id.realdata_items));
        assertEquals("[均充控制]", column(readings, R.id.controlname).toString());

        // Switch it on: the server keeps the value
        View row = readings.getAdapter().getView(0, null, readings);
        Spinner choice = row.findViewById(R.id.carrieroperator_type);
        assertEquals("1:开", choice.getAdapter().getItem(1));
        choice.setSelection(1);
        row.findViewById(R.id.text_control).performClick();
        AppHarness.waitUntil("the control's answer", () -> "控制成功！".equals(AppHarness.latestToast()));
        assertEquals("1", signal("1001", "均充控制").get("value").getAsString());
    }

    /** A control from a member the server does not know is refused. */
    @Test
    public void aControlFromAnUnknownMemberIsRefused() {
        Intent intent = new Intent(app, DeviceDetailViewActivity.class).putExtra("socode", "1002").putExtra("fsuid", "F111");
        DeviceDetailViewActivity detail = open(DeviceDetailViewActivity.class, intent);
        ((FragmentTabHost) detail.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        ListView readings = detail.findViewById(R.id.sensorlistview);
        AppHarness.waitUntil("the readings", () -> rows(readings) == 2);
        PrefsUtils.putString(app, "memberid", "99");
        readings.getAdapter().getView(1, null, readings).findViewById(R.id.text_control).performClick();
        AppHarness.waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "抱歉，控制失败！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("1", signal("1002", "空调开关").get("value").getAsString());
    }

    /** The readings of a device on an offline FSU are not shown. */
    @Test
    public void anOfflineFsuShowsNoReadings() {
        Intent intent = new Intent(app, DeviceDetailViewActivity.class).putExtra("socode", "1101").putExtra("fsuid", "F112");
        DeviceDetailViewActivity detail = open(DeviceDetailViewActivity.class, intent);
        ((FragmentTabHost) detail.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        // The prompt shows the last text it was given
        AppHarness.waitUntil("the offline answer", () -> "FSU不在线".equals(AppHarness.promptText()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_nochat).getVisibility());
        assertEquals(0, rows(detail.findViewById(R.id.sensorlistview)));
    }

    /** The bind server's readings of a device, refreshed on demand; an unknown device is told. */
    @Test
    public void realDataRefreshesFromTheBindServer() {
        PrefsUtils.putString(app, "BIND_SERVER_IP", "127.0.0.1");
        PrefsUtils.putString(app, "BIND_SERVER_PORT", String.valueOf(server.getPort()));
        Intent intent = new Intent(app, RealDataActivity.class).putExtra("fsuId", "F111")
                .putExtra("deviceId", "D1001").putExtra("soName", "开关电源");
        RealDataActivity real = open(RealDataActivity.class, intent);
        ListView list = waitForRows(real, R.id.device_list, R.id.jkd_name, "[输出电压, 均充控制, 交流停电]");
        assertEquals("[遥测, 遥控, 遥信] [53.5, 0, 1] [正常, 正常, 一级告警]", column(list, R.id.xhlx) + " "
                + column(list, R.id.scz) + " " + column(list, R.id.gjddj));
        signal("1001", "均充控制").addProperty("value", "1");
        real.findViewById(R.id.refresh).performClick();
        ListView shown = list;
        AppHarness.waitUntil("the new value", () -> column(shown, R.id.scz).get(1).equals("1"));

        real = open(RealDataActivity.class, intent.putExtra("deviceId", "D9999"));
        AppHarness.waitUntil("the failure", () -> "加载失败！".equals(AppHarness.latestToast()));
    }

    /** A sensor's detail shows what its list handed on. */
    @Test
    public void sensorDetailShowsTheSensor() {
        Intent intent = new Intent(app, SensorDetailActivity.class).putExtra("Sensorid", "406101001")
                .putExtra("DeviceName", "输出电压").putExtra("Number", "1").putExtra("Stype", "遥测")
                .putExtra("RealValue", "53.5").putExtra("SetValue", "53.5").putExtra("Statue", "正常")
                .putExtra("RecordTime", "2024-05-01 08:00:00");
        SensorDetailActivity detail = open(SensorDetailActivity.class, intent);
        assertEquals("输出电压 406101001 遥测 53.5 正常", text(detail, R.id.jkd_name) + " " + text(detail, R.id.jkd_id)
                + " " + text(detail, R.id.xhlx) + " " + text(detail, R.id.scz) + " " + text(detail, R.id.gjddj));
        detail.findViewById(R.id.event_de_back).performClick();
        assertTrue(detail.isFinishing());
    }

    /** Camera tile: the camera list, login through the SDK, preview and the pan/tilt/zoom controls. */
    @Test
    public void cameraPreviewsAndTakesTheControls() {
        HCNetSDK.Device camera = HCNetSDK.registerDevice("10.20.1.64", 8000, "admin", "hik12345", 4, 1);
        ManagementCenterActivity center = managementCenter();
        center.findViewById(R.id.ll_navigation).performClick();
        CameraAreaViewActivity cameras = AppHarness.follow(center, CameraAreaViewActivity.class);
        ListView list = waitForRows(cameras, R.id.sulist, R.id.site_name, "[东一站机房摄像头, 东二站门口摄像头]");
        click(list, 0);
        VideoShowActivity video = AppHarness.follow(cameras, VideoShowActivity.class);
        assertEquals("东区/东一站机房摄像头", text(video, R.id.tv_video_survelliance));
        AppHarness.waitUntil("the preview", () -> (int) ReflectionHelpers.getField(video, "playId") >= 0);

        touch(video.findViewById(R.id.iv_bt_left), MotionEvent.ACTION_DOWN);
        touch(video.findViewById(R.id.tv_zoom_add), MotionEvent.ACTION_DOWN);
        assertEquals("[11, 23]", new java.util.TreeSet<Integer>(camera.getActivePtzCommands()).toString());
        touch(video.findViewById(R.id.iv_bt_left), MotionEvent.ACTION_UP);
        touch(video.findViewById(R.id.tv_zoom_add), MotionEvent.ACTION_UP);
        video.findViewById(R.id.iv_light).performClick();
        assertEquals("[2]", camera.getActivePtzCommands().toString());
        video.findViewById(R.id.iv_light).performClick();
        assertTrue(camera.getActivePtzCommands().isEmpty());
        video.findViewById(R.id.rl_third).performClick();
        assertEquals(3, camera.getLastPreset());

        // A camera the SDK does not know refuses the login: no preview, no commands
        click(list, 1);
        VideoShowActivity refused = AppHarness.follow(cameras, VideoShowActivity.class);
        assertEquals(-1, (int) ReflectionHelpers.getField(refused, "loginId"));
        assertEquals(HCNetSDK.NET_DVR_NETWORK_FAIL_CONNECT, HCNetSDK.getInstance().NET_DVR_GetLastError());
    }

    /** The FSUs near the phone's place, and the hand-over list of one in test state. */
    @Test
    public void nearbyFsusComeFromTheLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.92);
        here.setLongitude(116.42);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        FsuViewActivity near = open(FsuViewActivity.class, new Intent(app, FsuViewActivity.class).putExtra("type", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = waitForRows(near, R.id.sitelistview, R.id.site_name, "[东一站FSU, 东二站FSU]");
        click(list, 0);
        assertEquals("F111", started(near, CrossListActivity.class).getStringExtra("FsuId"));
        click(list, 1);
        assertEquals("非测试态，无法交维", AppHarness.latestToast());
    }

    /** The three interface checks: each sends its query 1000 times and logs each answer. */
    @Test
    public void interfaceChecksReachTheServer() throws InterruptedException {
        ManagementCenterActivity center = managementCenter();
        int[] tiles = {R.id.ll_monitor_interface, R.id.ll_alarm_interface, R.id.ll_historyalarm_interface};
        for (int tile : tiles) {
            ShadowLog.clear();
            center.findViewById(tile).performClick();
            TestInterfaceActivity check = AppHarness.follow(center, TestInterfaceActivity.class);
            check.findViewById(R.id.btn_test).performClick();
            // The video check goes through the app's shared HTTP client, ten requests at a time
            long end = System.currentTimeMillis() + 60000;
            while (ShadowLog.getLogsForTag("hwl2").size() < 1000 && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(50);
            }
            assertEquals(1000, ShadowLog.getLogsForTag("hwl2").size());
            int ok = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hwl2")) {
                ok += item.msg.equals("成功") ? 1 : 0;
            }
            // Each success logged the server's answer before it (its code 1 and list)
            List<String> answers = new ArrayList<String>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hwl")) {
                if (item.msg.startsWith("result = ")) {
                    answers.add(item.msg);
                }
            }
            assertEquals(ok, answers.size());
            assertTrue(answers.get(0), answers.get(0).contains(tile == R.id.ll_monitor_interface ? "东一站机房摄像头" : "\"code\":1"));
            // The app's own threads share one HTTP client: under this load an odd request may fail
            assertTrue(ok + " of 1000", ok >= 990);
        }
    }
}
