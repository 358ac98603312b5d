package jobs.fsu;

import static jobs.fsu.FsuJobsTest.latestDialog;
import static jobs.fsu.FsuJobsTest.rowText;
import static jobs.fsu.FsuJobsTest.rows;
import static jobs.fsu.FsuJobsTest.serverItem;
import static jobs.fsu.FsuJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalritor.monitor.R;
import com.zalritor.ui.activity.FsuConfigTemplate_Activity;
import com.zalritor.ui.activity.FsuConfiguers_Activity;
import com.zalritor.ui.activity.FsuToConfigure;
import com.zalritor.ui.activity.SensoritemsActivity;
import com.zalritor.ui.utils.PopupMenu;
import com.zalritor.ui.utils.PrefsUtils;

import app.lock.SensorDatabase;
import app.lock.StorageDirectories;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHarness;
import standin.MonitorServer;

/**
 * The FSU configuration jobs: the devices kept locally for an FSU (config.db's sotable and
 * sensortable), the server's configuration, templates, and the upload of the configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class FsuConfigJobsTest {

    private static final String FSU1 = "20000000990001";
    private static final String FSU2 = "20000000990002";

    private MonitorServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
        app = RuntimeEnvironment.getApplication();
        // What LoginActivity stores for zhangwei (id 2); the bundled databases as WelcomeActivity copies them, no devices kept
        PrefsUtils.putString(app, "memberid", "2");
        PrefsUtils.putString(app, "user_name", "zhangwei");
        FsuJobsTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers

    /** FsuToConfigure opened for an FSU with the extras the FSU list (FsuListFragment) gives it. */
    private static FsuToConfigure configure(String fsuId, int fsuType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FsuToConfigure.class);
        intent.putExtra("fsuid", fsuId);
        intent.putExtra("fsuType", fsuType);
        return Robolectric.buildActivity(FsuToConfigure.class, intent).setup().get();
    }

    /** FsuConfiguers_Activity opened for an FSU with the extras its pages read (fsuid, fsuType). */
    private static FsuConfiguers_Activity configurers(String fsuId, int fsuType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FsuConfiguers_Activity.class);
        intent.putExtra("fsuid", fsuId);
        intent.putExtra("fsuType", fsuType);
        return Robolectric.buildActivity(FsuConfiguers_Activity.class, intent).setup().get();
    }

    /** Opens the screen's "+" menu and picks the item at position. */
    private static void menu(FsuToConfigure screen, int position) {
        screen.findViewById(R.id.add_message).performClick();
        PopupMenu popup = ReflectionHelpers.getField(screen, "popupMenu");
        shadowOf((ListView) popup.getContentView().findViewById(R.id.title_list)).performItemClick(position);
        FsuJobsTest.idle();
    }

    /** Picks the item at position in the list picker that is showing. */
    private static void pick(int position) {
        Dialog picker = latestDialog();
        shadowOf((ListView) picker.findViewById(R.id.conlistview)).performItemClick(position);
        FsuJobsTest.idle();
    }

    private static int count(String sql, String... args) {
        Cursor cursor = new SensorDatabase(RuntimeEnvironment.getApplication()).query(sql, args);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    private JsonArray serverSoList(String fsuId) {
        return serverItem(server, "fsuConfigs", "fsuId", fsuId).getAsJsonArray("soList");
    }

    private static ListView pageList(Activity pager, int page) {
        List<Fragment> fragments = ReflectionHelpers.getField(pager, "pageFragments");
        return fragments.get(page).getView().findViewById(R.id.listview);
    }

    // ---- jobs

    @Test
    public void serverConfigurationIsEditedLocallyAndUploaded() {
        FsuToConfigure screen = configure(FSU1, 1);
        ListView list = screen.findViewById(R.id.fsuListview);
        assertEquals(0, rows(list));

        // The server's configuration of the FSU is stored locally and listed
        menu(screen, 2);
        AppHarness.waitUntil("the FSU's configuration", () -> rows(list) == 2);
        assertEquals("Switching power supply", rowText(list, 0, R.id.sotype));
        assertEquals(3, count("select count(*) from sensortable where StandardID = ?", FSU1));

        // The device's monitoring points: select mode checks all, delete removes them
        shadowOf(list).performItemClick(0);
        latestDialog().findViewById(R.id.sm_text).performClick();
        SensoritemsActivity points = AppHarness.follow(screen, SensoritemsActivity.class);
        ListView pointList = points.findViewById(R.id.lvs);
        assertEquals(2, rows(pointList));
        points.longClickListener.onItemLongClick(pointList, null, 0, 0);
        points.findViewById(R.id.operate_delete).performClick();
        assertEquals(0, rows(pointList));
        assertEquals(0, count("select count(*) from sensortable where StandardID = ? and DataModify = ?", FSU1, "开关电源1"));

        // The second device is deleted through its dialog
        shadowOf(list).performItemClick(1);
        latestDialog().findViewById(R.id.tv_dialog_confire).performClick();
        FsuJobsTest.idle();
        AppHarness.waitUntil("the deletion", () -> rows(list) == 1);
        assertEquals("删除成功", AppHarness.latestToast());

        // A device added through the dialog: type from the bundled list, subtype from the server
        menu(screen, 0);
        Dialog add = latestDialog();
        add.findViewById(R.id.tv_dialog_confire).performClick();
        assertEquals("设备名称不能为空", AppHarness.latestToast());
        add.findViewById(R.id.spinner_soType).performClick();
        Dialog types = latestDialog();
        pick(3);
        add.findViewById(R.id.spinner_sosubtype).performClick();
        AppHarness.waitUntil("the subtypes", () -> latestDialog() != types);
        pick(0);
        add.findViewById(R.id.tv_dialog_confire).performClick();
        AppHarness.waitUntil("the new device and its points", () -> rows(list) == 2
                && count("select count(*) from sensortable where DataModify = ?", "Temperature and humidity1") == 2);
        assertEquals("温湿度传感器", rowText(list, 1, R.id.sosubtype));

        // The upload carries the local devices with their points, then the FSU's database comes back
        screen.findViewById(R.id.commit_btn).performClick();
        AppHarness.waitUntil("the upload", () -> serverSoList(FSU1).size() == 2
                && serverSoList(FSU1).get(1).getAsJsonObject().get("soName").getAsString().equals("Temperature and humidity1"));
        JsonObject added = serverSoList(FSU1).get(1).getAsJsonObject();
        assertEquals(4, added.get("sotype").getAsInt());
        assertEquals(401, added.get("smtypeCode").getAsInt());
        assertEquals(2, added.getAsJsonArray("spList").size());
        assertEquals("温度", added.getAsJsonArray("spList").get(0).getAsJsonObject().get("sensorName").getAsString());
        assertEquals(0, serverSoList(FSU1).get(0).getAsJsonObject().getAsJsonArray("spList").size());
        File db = new File(StorageDirectories.storageRoot + "/FsuConfig/" + FSU1 + "/config.db");
        AppHarness.waitUntil("the FSU's database", () -> db.length() > 0);
        assertEquals(0, count("select count(*) from sotable where RoomID = ?", FSU1));
        latestDialog().findViewById(R.id.newly_built).performClick();
        AppHarness.waitUntil("the emptied list", () -> rows(list) == 0);
    }

    @Test
    public void templatesAreLoadedSavedAndApplied() {
        FsuToConfigure screen = configure(FSU2, 2);
        ListView list = screen.findViewById(R.id.fsuListview);

        // A public template handed back to the screen fills its devices
        menu(screen, 1);
        FsuConfigTemplate_Activity templates = AppHarness.follow(screen, FsuConfigTemplate_Activity.class);
        ListView publicList = pageList(templates, 0);
        AppHarness.waitUntil("the public templates", () -> rows(publicList) == 2);
        assertEquals("标准基站模板", rowText(publicList, 0, R.id.my_num));
        FsuJobsTest.clickInRow(publicList, 1, R.id.share_btn);
        assertTrue(templates.isFinishing());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        AppHarness.waitUntil("the template's devices", () -> rows(list) == 2);
        assertEquals(1, count("select count(*) from sensortable where StandardID = ? and DataModify = ?", FSU2, "烟感1"));

        // The server holds no configuration of this FSU: the failed load keeps the local devices
        menu(screen, 2);
        AppHarness.waitUntil("the failed load", () -> "加载失败！".equals(AppHarness.promptText()));
        assertEquals(2, count("select count(*) from sotable where RoomID = ?", FSU2));

        // Saved as a private template: a name is required
        ((CheckBox) screen.findViewById(R.id.cb_mb)).setChecked(true);
        Dialog name = latestDialog();
        name.findViewById(R.id.tv_dialog_confire).performClick();
        assertEquals("模板名称不能为空", AppHarness.latestToast());
        type(name.getWindow().getDecorView(), R.id.m_etTotal, "东二站模板");
        name.findViewById(R.id.tv_dialog_confire).performClick();
        AppHarness.waitUntil("the saved template", () -> serverItem(server, "fsuTemplets", "fsuName", "东二站模板") != null);
        JsonObject saved = serverItem(server, "fsuTemplets", "fsuName", "东二站模板");
        assertEquals("2", saved.get("userId").getAsString());
        assertEquals(2, saved.getAsJsonArray("soList").size());

        // The user's private templates: one deleted, one uploaded as the FSU's configuration
        menu(screen, 1);
        templates = AppHarness.follow(screen, FsuConfigTemplate_Activity.class);
        ListView privateList = pageList(templates, 1);
        AppHarness.waitUntil("the private templates", () -> rows(privateList) == 2);
        FsuJobsTest.clickInRow(privateList, 0, R.id.refuse_btns);
        AppHarness.waitUntil("the deletion", () -> rows(privateList) == 1);
        assertEquals(null, serverItem(server, "fsuTemplets", "fsuName", "张工的模板"));
        FsuJobsTest.clickInRow(privateList, 0, R.id.complete_btn);
        AppHarness.waitUntil("the applied template", () -> serverItem(server, "fsuConfigs", "fsuId", FSU2) != null);
        assertEquals(2, serverSoList(FSU2).size());
        File db = new File(StorageDirectories.storageRoot + "/FsuConfig/" + FSU2 + "/config.db");
        AppHarness.waitUntil("the FSU's database", () -> db.length() > 0);
    }

    /** The configured devices tab lists each device of the server's configuration by its name. */
    @Test
    public void configuredDevicesTabNamesEachDeviceTheServerLists() {
        FsuConfiguers_Activity screen = configurers(FSU1, 1);
        screen.findViewById(R.id.tab_2).performClick();
        ListView configured = pageList(screen, 1);
        AppHarness.waitUntil("the configured devices", () -> rows(configured) == 2);
        assertEquals("开关电源1", rowText(configured, 0, R.id.sotype));
        assertEquals("蓄电池1", rowText(configured, 1, R.id.sotype));
    }

    @Test
    public void newDevicesPageUploadsAndListsTheConfiguredOnes() {
        FsuConfiguers_Activity screen = configurers(FSU1, 1);
        ListView configured = pageList(screen, 1);
        AppHarness.waitUntil("the configured devices", () -> rows(configured) == 2);
        ListView added = pageList(screen, 0);
        assertEquals(0, rows(added));
        List<Fragment> fragments = ReflectionHelpers.getField(screen, "pageFragments");
        fragments.get(0).getView().findViewById(R.id.conserve_btn).performClick();
        Dialog add = latestDialog();
        add.findViewById(R.id.spinner_soType).performClick();
        Dialog types = latestDialog();
        pick(4);
        add.findViewById(R.id.spinner_sosubtype).performClick();
        AppHarness.waitUntil("the subtypes", () -> latestDialog() != types);
        pick(0);
        add.findViewById(R.id.tv_dialog_confire).performClick();
        AppHarness.waitUntil("the new device and its point", () -> rows(added) == 1
                && count("select count(*) from sensortable where DataModify = ?", "Smoke detector1") == 1);
        fragments.get(0).getView().findViewById(R.id.commit_btn).performClick();
        AppHarness.waitUntil("the upload", () -> serverSoList(FSU1).size() == 1);
        JsonObject smoke = serverSoList(FSU1).get(0).getAsJsonObject();
        assertEquals("Smoke detector1", smoke.get("soName").getAsString());
        assertEquals(999, smoke.get("smtypeCode").getAsInt());
        assertEquals(1, smoke.getAsJsonArray("spList").size());
    }
}
