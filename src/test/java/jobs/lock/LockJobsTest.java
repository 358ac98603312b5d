package jobs.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppHarness.promptText;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.api.RequestManager;
import app.codec.BleCallback;
import app.codec.LockBleClient;
import app.lock.BleDatabase;
import app.model.BleResponse;
import app.model.SiteItem;
import app.model.UnlockRecord;

import com.baidu.mapapi.map.Marker;
import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.talvania.android.hntt.ApplyTaskActivity;
import com.talvania.android.hntt.SelectKeyActivity;
import com.talvania.android.hntt.SelectLocksActivity;
import com.talvania.android.hntt.SelectedLocksActivity;
import com.zalritor.monitor.R;
import com.zalritor.ui.MainActivity;
import com.zalritor.ui.activity.AccessControlActivity;
import com.zalritor.ui.activity.AreaViewActivity;
import com.zalritor.ui.activity.BluetoothViewItemTask;
import com.zalritor.ui.activity.Blue_LocationActivity;
import com.zalritor.ui.activity.BluetoothViewTask;
import com.zalritor.ui.activity.LocationActivity;
import com.zalritor.ui.activity.NewLockActivity;
import com.zalritor.ui.activity.OffAuthorizationTask;
import com.zalritor.ui.activity.SiteNavigationActivity;
import com.zalritor.ui.utils.LoginAgainDialog;
import com.zalritor.ui.utils.OpenLockDialog;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.zxing.CaptureActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHarness;
import standin.MonitorServer;

/**
 * The lock, key and entrance-guard screens against the stand-in server and a stand-in lock on the
 * Bluetooth side (a device that answers the phone's scan). LockBleClient's hidden licence key
 * makes every Bluetooth open end in the app's refusal path, which these tests follow to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    private MonitorServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
        app = RuntimeEnvironment.getApplication();
        // What LoginActivity stores for admin (monitoring id 1, door-guard id 1)
        PrefsUtils.putString(app, "memberid", "1");
        PrefsUtils.putString(app, "user_name", "admin");
        PrefsUtils.putString(app, "roleId", "1");
        PrefsUtils.putString(app, "roleType", "SystemAdmin");
        PrefsUtils.putInt(app, "id", 1);
        // A phone with its IMEI readable, as the app asks for it
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // The lock database as WelcomeActivity copies it at the start
        try (InputStream in = app.getResources().openRawResource(R.raw.bledb);
             FileOutputStream out = new FileOutputStream(BleDatabase.dbPath)) {
            in.transferTo(out);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers

    private JsonArray serverList(String name) {
        return server.data.getAsJsonArray(name);
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        listener.onScroll(list, 0, total, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The message of a shown app dialog (KeySuccessDialog, MessageDialog, LockDialog) that starts so, or null. */
    private static String dialogShown(String start) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.message);
            if (message != null && message.getText().toString().startsWith(start)) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** Clicks the row's child view, as a tap on that button of the row. */
    private static void clickInRow(ListView list, int position, int id) {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    private static <T extends Activity> T startFromGrid(AccessControlActivity menu, int position, Class<T> next) {
        AdapterView<?> grid = menu.findViewById(R.id.item_grid);
        grid.performItemClick(null, position, position);
        return AppHarness.follow(menu, next);
    }

    private static void pickFromPopup(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.listView);
        shadowOf(list).performItemClick(position);
    }

    private static int localRecords() {
        try (Cursor cursor = new BleDatabase(RuntimeEnvironment.getApplication()).query("select * from Record", null)) {
            return cursor.getCount();
        }
    }

    // ---- jobs

    @Test
    public void entranceGuardsByAreaAndStatusPagedAndOpenedThroughTheServer() {
        JsonArray guards = serverList("entryGuards");
        for (int i = 0; i < 50; i++) {
            JsonObject copy = guards.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("name", "门禁" + i);
            guards.add(copy);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView areas = main.findViewById(R.id.arealistview);
        AppHarness.waitUntil("the user's areas", () -> rows(areas) == 3);

        main.findViewById(R.id.llarea).performClick();
        shadowOf(areas).performItemClick(0);
        ListView list = main.findViewById(R.id.entryguardlist);
        AppHarness.waitUntil("the first page", () -> rows(list) == 50);
        scrollToEnd(list);
        AppHarness.waitUntil("the second page", () -> rows(list) == 53);

        // West area, then its one site
        main.findViewById(R.id.llarea).performClick();
        shadowOf(areas).performItemClick(2);
        ListView subAreas = main.findViewById(R.id.subarealistview);
        shadowOf(subAreas).performItemClick(0);
        AppHarness.waitUntil("the west site's guard", () -> rows(list) == 1);
        assertEquals("西一站-大门门禁", column(list, R.id.message_title).get(0));
        assertEquals("状态：在线", column(list, R.id.message_desc).get(0));

        clickInRow(list, 0, R.id.text_control);
        pickFromPopup(0);
        AppHarness.waitUntil("the open order sent", () -> "开门指令发送成功".equals(promptText()));
        JsonObject order = serverList("doorOrders").get(0).getAsJsonObject();
        assertEquals("F121", order.get("fsuId").getAsString());
        assertEquals("0", order.get("switchVal").getAsString());

        // Root area again, offline guards only: the server refuses to open one
        main.findViewById(R.id.llarea).performClick();
        shadowOf(areas).performItemClick(0);
        AppHarness.waitUntil("the root's guards", () -> rows(list) == 50);
        main.findViewById(R.id.llstatus).performClick();
        shadowOf((ListView) main.findViewById(R.id.statuslistview)).performItemClick(2);
        AppHarness.waitUntil("the offline guards", () -> rows(list) == 1);
        assertEquals("东二站-机房门禁", column(list, R.id.message_title).get(0));
        clickInRow(list, 0, R.id.text_control);
        pickFromPopup(0);
        AppHarness.waitUntil("the refusal", () -> "门禁不在线，指令发送失败".equals(promptText()));
        assertEquals(1, serverList("doorOrders").size());
    }

    @Test
    public void unlockTaskAppliedForAnAreaWithPickedLocksIsPostedAndListed() {
        AccessControlActivity menu = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        ApplyTaskActivity apply = startFromGrid(menu, 2, ApplyTaskActivity.class);

        // Location: the area tree level by level, down to the site 东一站
        apply.findViewById(R.id.spinner_province_rootViewc).performClick();
        Intent areaIntent = shadowOf(apply).peekNextStartedActivityForResult().intent;
        AreaViewActivity areaView = AppHarness.follow(apply, AreaViewActivity.class);
        ListView tree = areaView.findViewById(R.id.sulist);
        TextView level = areaView.findViewById(R.id.devicedateid);
        for (String name : new String[] {"总部", "东区", "东一站"}) {
            AppHarness.waitUntil("a level of the tree", () -> rows(tree) > 0);
            int row = 0;
            while (!name.equals(((SiteItem) tree.getAdapter().getItem(row)).getName())) {
                row++;
            }
            shadowOf(tree).performItemClick(row);
            AppHarness.waitUntil(name, () -> name.equals(level.getText().toString()));
        }
        areaView.findViewById(R.id.activity_title_ok).performClick();
        shadowOf(apply).receiveResult(areaIntent, shadowOf(areaView).getResultCode(), shadowOf(areaView).getResultIntent());
        assertEquals("东一站", ((TextView) apply.findViewById(R.id.spinner_province_name_rootViewc)).getText().toString());

        // The site's locks, all selected, then seen again in the selected-locks view
        apply.findViewById(R.id.tv_selectlocks).performClick();
        Intent locksIntent = shadowOf(apply).peekNextStartedActivityForResult().intent;
        SelectLocksActivity select = AppHarness.follow(apply, SelectLocksActivity.class);
        assertEquals("111", locksIntent.getStringExtra("areaId"));
        ListView locks = select.findViewById(R.id.lv_locks);
        AppHarness.waitUntil("the site's locks", () -> rows(locks) == 1);
        locks.getOnItemLongClickListener().onItemLongClick(locks, null, 0, 0);
        select.findViewById(R.id.operate_select).performClick();
        select.findViewById(R.id.select_commit).performClick();
        shadowOf(apply).receiveResult(locksIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("已选1把锁", ((EditText) apply.findViewById(R.id.et_ble_selectedlock)).getText().toString());

        apply.findViewById(R.id.tv_viewselectlocks).performClick();
        Intent viewIntent = shadowOf(apply).peekNextStartedActivityForResult().intent;
        SelectedLocksActivity chosen = AppHarness.follow(apply, SelectedLocksActivity.class);
        ListView chosenList = chosen.findViewById(R.id.lv_locks);
        assertEquals(List.of("东一站机房锁"), column(chosenList, R.id.message_title));
        chosenList.getOnItemLongClickListener().onItemLongClick(chosenList, null, 0, 0);
        View box = chosenList.getAdapter().getView(0, null, chosenList).findViewById(R.id.listview_select_cb);
        assertEquals(View.VISIBLE, box.getVisibility());
        chosen.findViewById(R.id.select_commit).performClick();
        shadowOf(apply).receiveResult(viewIntent, shadowOf(chosen).getResultCode(), shadowOf(chosen).getResultIntent());
        assertEquals("已选1把锁", ((EditText) apply.findViewById(R.id.et_ble_selectedlock)).getText().toString());

        // A nameless task is refused before anything is sent
        apply.findViewById(R.id.commit_task).performClick();
        assertEquals("任务名称不能为空!", alertMessage());

        ((EditText) apply.findViewById(R.id.ble_custom_name)).setText("东一站夜间巡检");
        ((EditText) apply.findViewById(R.id.ble_starttime)).setText("2024-06-01 08:00:00");
        ((EditText) apply.findViewById(R.id.ble_endtime)).setText("2099-06-01 18:00:00");
        apply.findViewById(R.id.commit_task).performClick();
        AppHarness.waitUntil("the task stored", () -> serverList("lockTasks").size() == 5);
        JsonObject task = serverList("lockTasks").get(4).getAsJsonObject();
        assertEquals("东一站夜间巡检", task.get("taskName").getAsString());
        assertEquals(11, task.getAsJsonArray("locks").get(0).getAsJsonObject().get("lockId").getAsInt());
        assertEquals(1, task.getAsJsonArray("locks").size());
        assertEquals("2099-06-01 18:00:00", task.get("agingEndTime").getAsString());

        // It shows in the task list, not yet reviewed
        BluetoothViewTask tasks = Robolectric.buildActivity(BluetoothViewTask.class).setup().get();
        ListView taskList = tasks.findViewById(R.id.bluetoothlistviewid);
        AppHarness.waitUntil("the user's tasks", () -> rows(taskList) == 3);
        shadowOf(taskList).performItemClick(2);
        assertEquals("抱歉，任务未审核！", alertMessage());
    }

    @Test
    public void keyAuthorisationTakesAPickedKey() {
        ApplyTaskActivity apply = Robolectric.buildActivity(ApplyTaskActivity.class).setup().get();
        apply.findViewById(R.id.spinner_province_rootView).performClick();
        pickFromPopup(1);
        assertEquals("电子钥匙授权", ((TextView) apply.findViewById(R.id.spinner_province_name_rootView)).getText().toString());

        ((EditText) apply.findViewById(R.id.ble_key_name)).setText("电子");
        apply.findViewById(R.id.tv_selectkey).performClick();
        Intent keyIntent = shadowOf(apply).peekNextStartedActivityForResult().intent;
        SelectKeyActivity keys = AppHarness.follow(apply, SelectKeyActivity.class);
        ListView keyList = keys.findViewById(R.id.lv_keys);
        AppHarness.waitUntil("the matching keys", () -> rows(keyList) == 2);
        shadowOf(keyList).performItemClick(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil("the key chosen", keys::isFinishing);
        shadowOf(apply).receiveResult(keyIntent, shadowOf(keys).getResultCode(), shadowOf(keys).getResultIntent());
        assertEquals("电子钥匙E02", ((EditText) apply.findViewById(R.id.et_ble_selectedkey)).getText().toString());

        apply.findViewById(R.id.tv_selectlocks).performClick();
        Intent locksIntent = shadowOf(apply).peekNextStartedActivityForResult().intent;
        SelectLocksActivity select = AppHarness.follow(apply, SelectLocksActivity.class);
        ListView locks = select.findViewById(R.id.lv_locks);
        AppHarness.waitUntil("every lock", () -> rows(locks) == 3);
        locks.getOnItemLongClickListener().onItemLongClick(locks, null, 0, 0);
        clickInRow(locks, 2, R.id.listview_select_cb);
        select.findViewById(R.id.select_commit).performClick();
        shadowOf(apply).receiveResult(locksIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        ((EditText) apply.findViewById(R.id.ble_custom_name)).setText("西一站油机钥匙");
        ((EditText) apply.findViewById(R.id.ble_starttime)).setText("2024-06-01 08:00:00");
        ((EditText) apply.findViewById(R.id.ble_endtime)).setText("2024-06-01 08:00:00");
        apply.findViewById(R.id.commit_task).performClick();
        AppHarness.waitUntil("the key task stored", () -> serverList("lockTasks").size() == 5);
        JsonObject task = serverList("lockTasks").get(4).getAsJsonObject();
        assertEquals(2, task.get("type").getAsInt());
        assertEquals(2, task.get("keyId").getAsInt());
        assertEquals(21, task.getAsJsonArray("locks").get(0).getAsJsonObject().get("lockId").getAsInt());
    }

    @Test
    public void taskLockOpenEndsInTheLicenceRefusalAndItsRecordsAreSynchronised() {
        AccessControlActivity menu = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        BluetoothViewTask tasks = startFromGrid(menu, 1, BluetoothViewTask.class);
        ListView taskList = tasks.findViewById(R.id.bluetoothlistviewid);
        AppHarness.waitUntil("the user's tasks", () -> rows(taskList) == 2);
        shadowOf(taskList).performItemClick(0);
        BluetoothViewItemTask item = AppHarness.follow(tasks, BluetoothViewItemTask.class);
        ListView locks = item.findViewById(R.id.bluetoothitemlistviewid);
        AppHarness.waitUntil("the task's locks", () -> rows(locks) == 2);
        assertTrue(column(locks, R.id.bluttooth_lockname).containsAll(List.of("东一站机房锁", "东二站机房锁")));
        int east1 = column(locks, R.id.bluttooth_lockname).indexOf("东一站机房锁");

        clickInRow(locks, east1, R.id.mbluttooth_open);
        AppHarness.waitUntil("the scan", AppHarness::scanning);
        AppHarness.lockAdvertises("HNTT-1101", "C4:BE:84:11:01:01");
        // init cannot pass the hidden licence check, so connect answers "not initialised"
        AppHarness.waitUntil("the refusal", () -> dialogShown("开锁失败 ！") != null);
        assertTrue(dialogShown("开锁失败 ！").contains("\"success\":false"));
        assertFalse(AppHarness.scanning());

        // The search record and the failed open reach the server, and the phone's copy is cleared
        AppHarness.waitUntil("the records synchronised", () -> serverList("unlockRecords").size() == 3);
        JsonObject failed = serverList("unlockRecords").get(2).getAsJsonObject();
        assertEquals("C4:BE:84:11:01:01", failed.get("lockSetBTAdr").getAsString());
        assertEquals(1, failed.get("recordType").getAsInt());
        assertEquals(2, failed.get("results").getAsInt());
        assertEquals(1, failed.get("taskId").getAsInt());
        assertEquals(3, serverList("unlockRecords").get(0).getAsJsonObject().get("results").getAsInt());
        AppHarness.waitUntil("the local records cleared", () -> localRecords() == 0);
    }

    @Test
    public void eKeyAuthorisationEndsInTheLicenceRefusal() {
        BluetoothViewTask tasks = Robolectric.buildActivity(BluetoothViewTask.class).setup().get();
        ListView taskList = tasks.findViewById(R.id.bluetoothlistviewid);
        AppHarness.waitUntil("the user's tasks", () -> rows(taskList) == 2);
        ((ViewGroup) tasks.findViewById(R.id.my_segmentControlView)).getChildAt(3).performClick();
        AppHarness.waitUntil("the key tasks", () -> rows(taskList) == 1);
        shadowOf(taskList).performItemClick(0);
        OffAuthorizationTask auth = AppHarness.follow(tasks, OffAuthorizationTask.class);
        assertEquals("2099-12-31 18:00:00", ((EditText) auth.findViewById(R.id.et_etime)).getText().toString());
        ListView locks = auth.findViewById(R.id.bluetoothitemlistviewid);
        AppHarness.waitUntil("the key task's lock", () -> rows(locks) == 1);

        auth.findViewById(R.id.myauthorization).performClick();
        assertTrue(AppHarness.scanning());
        AppHarness.lockAdvertises("HNTT-KEY", "C4:BE:84:11:01:01");
        AppHarness.waitUntil("the refusal", () -> dialogShown("连接蓝牙锁：初始化失败，没有找到蓝牙锁！") != null);
    }

    @Test
    public void siteNavigationListsACitysSitesAndWarnsOfAZeroCoordinate() {
        // A site of the east LSC whose place is not known
        JsonObject site = new JsonObject();
        site.addProperty("areaId", 113);
        site.addProperty("areaName", "东三站");
        serverList("siteLscs").get(0).getAsJsonObject().getAsJsonArray("areas").add(site);
        AccessControlActivity menu = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        SiteNavigationActivity nav = startFromGrid(menu, 4, SiteNavigationActivity.class);
        nav.findViewById(R.id.spinner_province_rootViewc).performClick();
        AppHarness.waitUntil("the city list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.conlistview);
        assertEquals(2, cities.getAdapter().getCount());
        shadowOf(cities).performItemClick(0);
        ListView sites = nav.findViewById(R.id.sitenationgation);
        AppHarness.waitUntil("东区's sites", () -> rows(sites) == 3);
        assertEquals("东区", ((TextView) nav.findViewById(R.id.spinner_province_name_rootViewc)).getText().toString());

        shadowOf(sites).performItemClick(0);
        assertEquals(null, AppHarness.latestToast());
        shadowOf(sites).performItemClick(2);
        assertEquals("位置信息错误，无法导航！", AppHarness.latestToast());

        // The district picker asks for the chosen city's sites by its code
        nav.findViewById(R.id.spinner_province_rootViewa).performClick();
        AppHarness.waitUntil("the district list", () -> ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.con_tilte)).getText().toString().equals("区县列表"));
        ListView districts = ShadowDialog.getLatestDialog().findViewById(R.id.conlistview);
        assertEquals(3, districts.getAdapter().getCount());
        shadowOf(districts).performItemClick(1);
        AppHarness.waitUntil("the one site", () -> rows(sites) == 1);
        assertEquals("东二站", ((TextView) nav.findViewById(R.id.spinner_province_name_rootViewa)).getText().toString());
    }

    @Test
    public void mapShowsTheUsersLocksAndOpensOneThroughItsFsu() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        AccessControlActivity menu = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        LocationActivity map = startFromGrid(menu, 0, LocationActivity.class);
        AppHarness.waitUntil("the locks on the map", () -> mapMarkers(map) == 2);

        // The phone stands at 东一站机房锁, so its marker is in the middle of the map
        View mapView = map.findViewById(R.id.bmapView);
        float x = mapView.getWidth() / 2f;
        float y = mapView.getHeight() / 2f - 2;
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppHarness.waitUntil("the lock's dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.fsu_open) != null);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("东一站机房锁-东一站机房", ((TextView) detail.findViewById(R.id.suname)).getText().toString());
        detail.findViewById(R.id.fsu_open).performClick();
        AppHarness.waitUntil("the FSU order", () -> "操作指令发送成功！".equals(AppHarness.latestToast()));
        assertEquals("11", serverList("fsuOrders").get(0).getAsJsonObject().get("lockId").getAsString());
    }

    /**
     * The map's unlock button opens the scanner in its lock mode: a lock's code offers the ways to
     * open, and "Bluetooth open" looks for that lock by its name until the licence refusal.
     */
    @Test
    public void mapUnlockButtonScansALocksCode() {
        // The phone is on vibrate, so the scanner does not beep.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        AccessControlActivity menu = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        LocationActivity map = startFromGrid(menu, 0, LocationActivity.class);
        map.findViewById(R.id.imgUnlock).performClick();
        CaptureActivity scanner = AppHarness.follow(map, CaptureActivity.class);
        scanner.handleDecode(new Result("FSU20001", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("二维码信息错误，非规定锁号！", alertMessage());
        scanner.handleDecode(new Result("yaao00001101", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenLockDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(scanner.isFinishing());

        // Lock 11 (HNTT-1101), which admin's task may open
        scanner.handleDecode(new Result("yaao11", null, null, BarcodeFormat.QR_CODE), null);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_open).performClick();
        AppHarness.waitUntil("the scan", AppHarness::scanning);
        AppHarness.lockAdvertises("HNTT-1201", "C4:BE:84:12:01:01");
        assertTrue(AppHarness.scanning());
        AppHarness.lockAdvertises("HNTT-1101", "C4:BE:84:11:01:01");
        AppHarness.waitUntil("the refusal", () -> dialogShown("开锁失败 ！") != null);
        assertFalse(AppHarness.scanning());
    }

    /** The new lock form shows its prompts and refuses a lock that has only a name. */
    @Test
    public void newLockFormRefusesALockWithOnlyAName() {
        // Opened as the inspection's offer of a new lock (BluetoothUnlockFragment) opens it
        Intent offer = new Intent(app, NewLockActivity.class).putExtra("FsuId", "F121");
        NewLockActivity form = Robolectric.buildActivity(NewLockActivity.class, offer).setup().get();
        assertEquals("点击搜索附近锁设备获取名称", ((TextView) form.findViewById(R.id.blue_name)).getText().toString());
        assertEquals("获取锁号信息", ((TextView) form.findViewById(R.id.blue_code)).getText().toString());
        form.findViewById(R.id.commit_task).performClick();
        assertEquals("锁名称不能为空!", AppHarness.latestToast());
        ((EditText) form.findViewById(R.id.lock_name)).setText("东一站新锁");
        form.findViewById(R.id.commit_task).performClick();
        assertEquals("蓝牙名称不能为空!", AppHarness.latestToast());
    }

    @Test
    public void lockPlaceMapMarksTheLockAndWarnsWithoutCoordinates() {
        Intent placed = new Intent(app, Blue_LocationActivity.class).putExtra("latitude", 22.5431)
                .putExtra("longitude", 114.0579).putExtra("lockname", "东一站机房锁");
        Blue_LocationActivity map = Robolectric.buildActivity(Blue_LocationActivity.class, placed).setup().get();
        Object baiduMap = ReflectionHelpers.getField(map.findViewById(R.id.bmapView), "map");
        List<?> overlays = ReflectionHelpers.getField(baiduMap, "overlays");
        assertEquals(22.5431, ((Marker) overlays.get(0)).getPosition().latitude, 1e-9);
        map.findViewById(R.id.mbluttooth_location).performClick();
        assertEquals(null, AppHarness.latestToast());

        Intent unplaced = new Intent(app, Blue_LocationActivity.class).putExtra("lockname", "西一站油机锁");
        Blue_LocationActivity nowhere = Robolectric.buildActivity(Blue_LocationActivity.class, unplaced).setup().get();
        nowhere.findViewById(R.id.mbluttooth_location).performClick();
        assertEquals("位置信息错误，无法导航！", AppHarness.latestToast());
    }

    private static int mapMarkers(LocationActivity map) {
        Object baiduMap = ReflectionHelpers.getField(map.findViewById(R.id.bmapView), "map");
        List<?> overlays = ReflectionHelpers.getField(baiduMap, "overlays");
        return overlays.size();
    }

    // ---- rules

    /** A callback that keeps the answers LockBleClient gives, by method name. */
    private static BleCallback recorder(List<String> calls) {
        return (BleCallback) Proxy.newProxyInstance(BleCallback.class.getClassLoader(),
                new Class<?>[] {BleCallback.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(calls, args);
                    }
                    calls.add(method.getName() + (args == null ? "" : ":" + ((BleResponse<?>) args[0]).isSuccess()));
                    return null;
                });
    }

    @Test
    public void withoutItsHiddenLicenceKeyTheLockClientNeverConnects() {
        List<String> calls = new ArrayList<String>();
        LockBleClient client = new LockBleClient(recorder(calls));
        // init asks for the Bluetooth service under a blanked name: none is found
        try {
            client.init(app, "YOUR_SDK_KEY", "YOUR_APP_ID", "12345678");
            throw new AssertionError("init passed");
        } catch (NullPointerException expected) {
            assertTrue(calls.isEmpty());
        }
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice lock = adapter.getRemoteDevice("C4:BE:84:11:01:01");
        shadowOf(lock).setName("HNTT-1101");
        client.connect(lock);
        client.openLockOne("00001101", "1111222233334444", "0764", new java.util.Date(), new java.util.Date());
        assertEquals(List.of("onConnect:false", "onOpenLockTwo:false"), calls);
        assertTrue(shadowOf(lock).getBluetoothGatts().isEmpty());
        // A device with no name is refused the same way
        client.connect(adapter.getRemoteDevice("C4:BE:84:11:01:02"));
        assertEquals("onConnect:false", calls.get(2));
    }

    @Test
    public void applyFormRefusesWhatItsChecksCatch() {
        ApplyTaskActivity apply = Robolectric.buildActivity(ApplyTaskActivity.class).setup().get();
        ((EditText) apply.findViewById(R.id.ble_custom_name)).setText("巡检");
        apply.findViewById(R.id.spinner_province_rootViews).performClick();
        pickFromPopup(0);
        apply.findViewById(R.id.commit_task).performClick();
        assertEquals("次数不能为空!", alertMessage());
        ((EditText) apply.findViewById(R.id.ble_time_num)).setText("0");
        apply.findViewById(R.id.commit_task).performClick();
        assertEquals("次数不能小于1!", alertMessage());
        ((EditText) apply.findViewById(R.id.ble_time_num)).setText("3");
        apply.findViewById(R.id.commit_task).performClick();
        assertEquals("锁不能为空!", alertMessage());

        apply.findViewById(R.id.spinner_province_rootViews).performClick();
        pickFromPopup(1);
        ((EditText) apply.findViewById(R.id.ble_starttime)).setText("2024-06-02 08:00:00");
        ((EditText) apply.findViewById(R.id.ble_endtime)).setText("2024-06-01 08:00:00");
        apply.findViewById(R.id.commit_task).performClick();
        assertEquals("结束时间不能在开始时间之前!", alertMessage());

        // A key authorisation needs its key, and a count type is turned back to a period
        apply.findViewById(R.id.spinner_province_rootView).performClick();
        pickFromPopup(1);
        ((EditText) apply.findViewById(R.id.ble_endtime)).setText("2024-06-03 08:00:00");
        apply.findViewById(R.id.commit_task).performClick();
        assertEquals("钥匙不能为空!", alertMessage());
        apply.findViewById(R.id.spinner_province_rootViews).performClick();
        pickFromPopup(0);
        assertEquals("抱歉！电子钥匙授权不能选择次数类型，请重新选择。", alertMessage());
        assertEquals("时间段", ((TextView) apply.findViewById(R.id.spinner_province_name_rootViews)).getText().toString());
        assertEquals(4, serverList("lockTasks").size());
    }

    @Test
    public void lockRowsActOnTheirOwnLockAndCountTheirUses() {
        BluetoothViewItemTask item = Robolectric.buildActivity(BluetoothViewItemTask.class,
                new Intent(app, BluetoothViewItemTask.class).putExtra("Blue_Id", 1)).setup().get();
        ListView locks = item.findViewById(R.id.bluetoothitemlistviewid);
        AppHarness.waitUntil("the task's locks", () -> rows(locks) == 2);
        int east1 = column(locks, R.id.bluttooth_lockname).indexOf("东一站机房锁");
        int east2 = column(locks, R.id.bluttooth_lockname).indexOf("东二站机房锁");

        // No uses left: refused on the phone, nothing searched or written
        clickInRow(locks, east2, R.id.mbluttooth_open);
        AppHarness.waitUntil("the refusal", () -> dialogShown("当前次数用完，无法开锁！") != null);
        assertFalse(AppHarness.scanning());
        assertEquals(0, localRecords());

        // Opening through the FSU takes one use
        clickInRow(locks, east1, R.id.fsumbluttooth_open);
        AppHarness.waitUntil("the FSU order", () -> "操作指令发送成功！".equals(AppHarness.latestToast()));
        assertEquals("有效次数:2", column(locks, R.id.effectivenumber).get(east1));

        // Leaving the second lock records that lock, not the first row's
        AtomicInteger answered = new AtomicInteger();
        RequestManager.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) answered.incrementAndGet();
        });
        clickInRow(locks, east2, R.id.mbluttooth_leave);
        AppHarness.waitUntil("the leave record", () -> serverList("unlockRecords").size() == 1 && answered.get() == 1);
        JsonObject leave = serverList("unlockRecords").get(0).getAsJsonObject();
        assertEquals(4, leave.get("recordType").getAsInt());
        assertEquals("C4:BE:84:12:01:01", leave.get("lockSetBTAdr").getAsString());
        // The search record, written after the upload read the table, stays for the next upload
        assertEquals(1, localRecords());
    }

    @Test
    public void recordsKeptOnThePhoneWaitForAKnownUserThenAreSynchronised() {
        UnlockRecord record = new UnlockRecord();
        record.setLockSetBTAdr("C4:BE:84:11:01:01");
        record.setDeviceType(1);
        record.setRecordType(1);
        record.setResults(1);
        record.setTaskId(1);
        record.setLeftNum(2);
        record.setNotes("");
        record.setTime("2024-06-01 09:00:00");
        new BleDatabase(app).insertRecord(record);

        PrefsUtils.putString(app, "memberid", "9");
        Intent open = new Intent(app, BluetoothViewItemTask.class).putExtra("Blue_Id", 1);
        BluetoothViewItemTask refused = Robolectric.buildActivity(BluetoothViewItemTask.class, open).setup().get();
        AppHarness.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof LoginAgainDialog);
        assertEquals(1, localRecords());
        assertEquals(0, serverList("unlockRecords").size());

        PrefsUtils.putString(app, "memberid", "1");
        Robolectric.buildActivity(BluetoothViewItemTask.class, open).setup();
        AppHarness.waitUntil("the records synchronised", () -> serverList("unlockRecords").size() == 1);
        AppHarness.waitUntil("the local copy cleared", () -> localRecords() == 0);
        JsonObject kept = serverList("unlockRecords").get(0).getAsJsonObject();
        assertEquals("2024-06-01 09:00:00", kept.get("time").getAsString());
        assertEquals(1, kept.get("unLockUserId").getAsInt());
    }
}
