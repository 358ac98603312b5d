package jobs.fsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.lock.SensorDatabase;
import app.lock.StorageDirectories;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalritor.monitor.R;
import com.zalritor.ui.activity.DeviceListViewActivity;
import com.zalritor.ui.activity.EditBindServerActivity;
import com.zalritor.ui.activity.EditFsuCarrierActivity;
import com.zalritor.ui.activity.EditFsuSetOnOffActivity;
import com.zalritor.ui.activity.EditFsuSsidActivity;
import com.zalritor.ui.activity.FsuListViewActivity;
import com.zalritor.ui.activity.FsuToMac;
import com.zalritor.ui.activity.ManagementCenterActivity;
import com.zalritor.ui.utils.FileUtils;
import com.zalritor.ui.utils.PrefsUtils;

import java.io.File;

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
 * The FSU maintenance jobs against the stand-in server (its bind-server paths too): MAC binding,
 * the bind server's lists and the FSU settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FsuJobsTest {

    private MonitorServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
        app = RuntimeEnvironment.getApplication();
        // What LoginActivity stores for zhangwei (id 2)
        PrefsUtils.putString(app, "memberid", "2");
        PrefsUtils.putString(app, "user_name", "zhangwei");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers

    static JsonArray serverList(MonitorServer server, String name) {
        JsonObject data = ReflectionHelpers.getField(server, "data");
        return data.getAsJsonArray(name);
    }

    static JsonObject serverItem(MonitorServer server, String list, String field, String value) {
        for (JsonElement item : serverList(server, list)) {
            if (value.equals(item.getAsJsonObject().get(field).getAsString())) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the view with that id in the row at position, as a tap on the row's button. */
    static void clickInRow(ListView list, int position, int id) {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        idle();
    }

    /**
     * The app started as the launcher starts it (WelcomeActivity copies the bundled databases),
     * up to the screen it opens next, which is left unopened, on a phone that keeps no FSU devices
     * or FSU databases yet (an earlier test's are cleared from the local config.db and FsuConfig/).
     */
    static void startApp() {
        Activity welcome = AppHarness.launch();
        AppHarness.waitUntil("the start", () -> shadowOf(welcome).getNextStartedActivity() != null);
        SensorDatabase local = new SensorDatabase(RuntimeEnvironment.getApplication());
        local.getDatabase().execSQL("delete from sotable");
        local.getDatabase().execSQL("delete from sensortable");
        FileUtils.delete(new File(StorageDirectories.storageRoot, "FsuConfig"));
    }

    /** Runs what the main looper holds (the screens' handler messages). */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    /** Scrolls the list to its end and lets it come to rest. */
    static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        listener.onScroll(list, 0, total, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The bind server set on its screen to the stand-in, as a user points the app at it. */
    private void setBindServer() {
        EditBindServerActivity screen = Robolectric.buildActivity(EditBindServerActivity.class).setup().get();
        type(screen.getWindow().getDecorView(), R.id.bind_ip_address, "127.0.0.1");
        type(screen.getWindow().getDecorView(), R.id.bind_port, String.valueOf(server.getPort()));
        screen.findViewById(R.id.save_fsu).performClick();
        assertEquals("保存成功！ ", latestAlert());
    }

    // ---- jobs

    @Test
    public void fsuToMacPagesFiltersBindsAndUnbinds() {
        setBindServer();
        ManagementCenterActivity center = Robolectric.buildActivity(ManagementCenterActivity.class).setup().get();
        center.findViewById(R.id.mac_linearyout).performClick();
        FsuToMac screen = AppHarness.follow(center, FsuToMac.class);
        ListView list = screen.findViewById(R.id.fsuListview);
        AppHarness.waitUntil("the first page", () -> rows(list) == 10);
        scrollToEnd(list);
        AppHarness.waitUntil("the second page", () -> rows(list) == 12);
        assertEquals("00:1A:2B:3C:4D:01", rowText(list, 0, R.id.fsu_roomname));
        assertEquals("暂未绑定MAC信息", rowText(list, 1, R.id.fsu_roomname));

        // Filtering the loaded rows by name, then by the start of its pinyin
        type(screen.getWindow().getDecorView(), R.id.search_edit, "东");
        assertEquals(2, rows(list));
        type(screen.getWindow().getDecorView(), R.id.search_edit, "xiyi");
        assertEquals(1, rows(list));
        assertEquals("西一站FSU", rowText(list, 0, R.id.fsuname));
        type(screen.getWindow().getDecorView(), R.id.search_edit, "");

        // Binding to 东二站FSU a MAC that 东一站FSU holds is refused, a free one is bound
        clickInRow(list, 1, R.id.add_fsumac);
        Dialog bind = latestDialog();
        type(bind.getWindow().getDecorView(), R.id.tv_mac, "00:1A:2B:3C:4D:01");
        bind.findViewById(R.id.tv_dialog_confire).performClick();
        AppHarness.waitUntil("the refusal", () -> ("绑定失败\r\n提示信息：MAC已绑定东一站FSU").equals(latestAlert()));
        clickInRow(list, 1, R.id.add_fsumac);
        bind = latestDialog();
        type(bind.getWindow().getDecorView(), R.id.tv_mac, "00:1A:2B:3C:4D:02");
        bind.findViewById(R.id.tv_dialog_confire).performClick();
        AppHarness.waitUntil("the binding", () -> "00:1A:2B:3C:4D:02".equals(rowText(list, 1, R.id.fsu_roomname)));
        assertEquals("绑定成功", AppHarness.latestToast());
        assertEquals("00:1A:2B:3C:4D:02",
                serverItem(server, "fsuBind", "FSUName", "东二站FSU").get("FSUMAC").getAsString());

        // Unbinding 东一站FSU after the warning is confirmed
        clickInRow(list, 0, R.id.add_fsumacs);
        latestDialog().findViewById(R.id.canlemac_again).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要取消绑定吗？", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil("the unbinding", () -> "暂未绑定MAC信息".equals(rowText(list, 0, R.id.fsu_roomname)));
        assertEquals("", serverItem(server, "fsuBind", "FSUName", "东一站FSU").get("FSUMAC").getAsString());

        // A row opens the devices the bind server holds for that FSU
        shadowOf(list).performItemClick(0);
        DeviceListViewActivity devices = AppHarness.follow(screen, DeviceListViewActivity.class);
        ListView deviceList = devices.findViewById(R.id.fsuListview);
        AppHarness.waitUntil("the FSU's devices", () -> rows(deviceList) == 2);
        assertEquals("蓄电池组", rowText(deviceList, 1, R.id.fsuname));
    }

    @Test
    public void fsuListSearchesTheBindServer() {
        setBindServer();
        FsuListViewActivity screen = Robolectric.buildActivity(FsuListViewActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.fsuListview);
        AppHarness.waitUntil("the first page", () -> rows(list) == 10);
        TextView search = screen.findViewById(R.id.search_edit);
        search.setText("南");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Typing filters the loaded rows at once; the server's answer moves the page on to 2
        AppHarness.waitUntil("the search result", () -> rows(list) == 3
                && (Integer) org.robolectric.util.ReflectionHelpers.getField(screen, "pageIndex") == 2);
        assertEquals("南一站FSU", rowText(list, 0, R.id.fsuname));
        search.setText("无此站");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.waitUntil("the empty result", () ->
                screen.findViewById(R.id.txt_nochat).getVisibility() == View.VISIBLE);
    }

    /** The carrier picker lists 移动 and 铁塔, and the one picked is shown and saved. */
    @Test
    public void carrierPickerListsBothCarriersAndSavesThePickedOne() {
        EditFsuCarrierActivity carrier = Robolectric.buildActivity(EditFsuCarrierActivity.class).setup().get();
        carrier.findViewById(R.id.spinner_province_rootView).performClick();
        android.widget.PopupWindow popup = ReflectionHelpers.getField(carrier, "popupWindow");
        ListView carriers = popup.getContentView().findViewById(R.id.listView);
        assertEquals(2, rows(carriers));
        assertEquals("移动", rowText(carriers, 0, R.id.mylisttextView));
        assertEquals("铁塔", rowText(carriers, 1, R.id.mylisttextView));
        shadowOf(carriers).performItemClick(1);
        assertEquals("铁塔", ((TextView) carrier.findViewById(R.id.spinner_province_name_rootView)).getText().toString());
        carrier.findViewById(R.id.save_fsu).performClick();
        assertEquals("3", PrefsUtils.getString(app, "FSU_CARRIER_TYPE"));
    }

    @Test
    public void fsuSettingsAreSavedAndEmptyOnesFallBack() {
        EditFsuSsidActivity ssid = Robolectric.buildActivity(EditFsuSsidActivity.class).setup().get();
        View root = ssid.getWindow().getDecorView();
        assertEquals("PT_WIFI", ((TextView) ssid.findViewById(R.id.fsu_wifi_name)).getText().toString());
        type(root, R.id.fsu_wifi_name, "");
        type(root, R.id.fsu_wifi_password, "fsu-pass");
        type(root, R.id.fsu_ip_address, "127.0.0.1");
        ssid.findViewById(R.id.save_fsu).performClick();
        assertEquals("保存成功！ ", latestAlert());
        assertEquals("", PrefsUtils.getString(app, "FSU_WIFI_NAME"));
        // Opened again, the empty name shows the default, the others what was saved
        ssid = Robolectric.buildActivity(EditFsuSsidActivity.class).setup().get();
        assertEquals("PT_WIFI", ((TextView) ssid.findViewById(R.id.fsu_wifi_name)).getText().toString());
        assertEquals("fsu-pass", ((TextView) ssid.findViewById(R.id.fsu_wifi_password)).getText().toString());

        EditFsuSetOnOffActivity onOff = Robolectric.buildActivity(EditFsuSetOnOffActivity.class).setup().get();
        ((ToggleButton) onOff.findViewById(R.id.toggleButton_commit2)).performClick();
        assertTrue(PrefsUtils.getBoolean(app, "fsu_must_download_switch"));
        assertFalse(PrefsUtils.getBoolean(app, "fsu_set_switch"));

        // The bind server's screen saves what is typed, an empty port as well
        EditBindServerActivity bind = Robolectric.buildActivity(EditBindServerActivity.class).setup().get();
        assertEquals("203.0.113.20", ((TextView) bind.findViewById(R.id.bind_ip_address)).getText().toString());
        type(bind.getWindow().getDecorView(), R.id.bind_port, "");
        bind.findViewById(R.id.save_fsu).performClick();
        assertEquals("", PrefsUtils.getString(app, "BIND_SERVER_PORT"));
    }
}
