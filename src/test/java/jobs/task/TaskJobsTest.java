package jobs.task;

import static jobs.task.TaskTestSupport.clickAndPick;
import static jobs.task.TaskTestSupport.idleFor;
import static jobs.task.TaskTestSupport.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppHarness.promptText;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.energy.TaskListFragment;

import com.google.gson.JsonObject;
import com.zalritor.monitor.R;
import com.zalritor.ui.activity.ApplyAffairActivity;
import com.zalritor.ui.activity.ApplyWorkActivity;
import com.zalritor.ui.activity.CaptureActivity;
import com.zalritor.ui.activity.ImagePagerActivity;
import com.zalritor.ui.activity.LSCActivity;
import com.zalritor.ui.activity.MaintenanceTaskActivity;
import com.zalritor.ui.activity.ManagementCenterActivity;
import com.zalritor.ui.activity.NetworkApplicatioActivity;
import com.zalritor.ui.activity.OilMachineApplyTaskActivity;
import com.zalritor.ui.activity.PicturesActivity;
import com.zalritor.ui.activity.TaskListActivity;
import com.zalritor.ui.utils.BitmapLoader;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHarness;
import standin.MonitorServer;

/** One job a test: work orders, tasks and their photos, through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private MonitorServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
        TaskTestSupport.returningUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The menu's tile opens the form; a work order is reported for a machine room of the site tree. */
    @Test
    public void reportWorkOrder() throws Exception {
        ManagementCenterActivity menu = Robolectric.buildActivity(ManagementCenterActivity.class).setup().get();
        menu.findViewById(R.id.new_applyaffari).performClick();
        ApplyAffairActivity form = AppHarness.follow(menu, ApplyAffairActivity.class);

        clickAndPick(form, R.id.spinner_rootViewc, 0);           // 维护类
        clickAndPick(form, R.id.spinner_rootViewa, 1);           // 巡检 (Id 12)
        assertEquals("巡检", text(form, R.id.spinner_name_rootViewa));
        clickAndPick(form, R.id.spinner_province_rootViewc, 0);  // 南京市
        clickAndPick(form, R.id.spinner_province_rootViewa, 1);  // 江宁区机房, a room: the chain ends
        assertEquals(View.GONE, form.findViewById(R.id.station).getVisibility());
        form.findViewById(R.id.flow_chart_id).performClick();
        AppHarness.waitUntil("the process id", () -> text(form, R.id.flow_chart_id).startsWith("PI"));

        type(form, R.id.ble_contacts_name, "李工");
        type(form, R.id.ble_notes, "江宁区东山街道");
        type(form, R.id.info_editText, "机房温度过高");
        form.findViewById(R.id.commit_taska).performClick();
        assertEquals("客户姓名不能为空", promptText());

        type(form, R.id.ble_custom_name, "江宁移动");
        form.findViewById(R.id.commit_taska).performClick();
        AppHarness.waitUntil("the stored work order", () -> !where(server, "taskEvents", "customerName", "江宁移动").isEmpty());
        JsonObject event = where(server, "taskEvents", "customerName", "江宁移动").get(0);
        assertEquals("A2", event.get("eventSiteId").getAsString());
        assertEquals("12", event.get("eventType").getAsString());
        assertEquals(text(form, R.id.flow_chart_id), event.get("processId").getAsString());
        assertEquals("1", event.get("registerUserId").getAsString());
        TaskTestSupport.waitFinishing(form);
    }

    /** The FSU row of the work order form offers the site tree screen (LSCActivity). */
    @Test
    public void workOrderFsuFromSiteTree() {
        ApplyAffairActivity form = Robolectric.buildActivity(ApplyAffairActivity.class).setup().get();
        form.findViewById(R.id.fsu_id).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.b_open).performClick();
        assertEquals(LSCActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A maintenance task applied for with a scanned FSU: the scanner decodes the camera's QR
     * frame, the form sends it, the server makes the task and the form opens it.
     */
    @Test
    public void applyForTaskWithScannedFsu() throws Exception {
        ManagementCenterActivity menu = Robolectric.buildActivity(ManagementCenterActivity.class).setup().get();
        menu.findViewById(R.id.new_applywork).performClick();
        ApplyWorkActivity form = AppHarness.follow(menu, ApplyWorkActivity.class);

        clickAndPick(form, R.id.flow_chart_id, 1);               // 维护作业
        AppHarness.waitUntil("the process id", () -> text(form, R.id.flow_chart_id).startsWith("PI"));
        clickAndPick(form, R.id.spinner_rootViewc, 0);           // 维护类
        clickAndPick(form, R.id.spinner_rootViewa, 0);           // 设备维护
        clickAndPick(form, R.id.spinner_rootViewd, 1);           // FSU交维
        assertEquals(View.VISIBLE, form.findViewById(R.id.fsu_lineyout).getVisibility());
        type(form, R.id.ble_custom_name, "鼓楼移动");
        type(form, R.id.ble_contacts_name, "王工");
        form.findViewById(R.id.commit_taskb).performClick();
        assertEquals("FsuID不能为空", promptText());

        form.findViewById(R.id.fsu_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fsu_open).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("addfsuId", scan.intent.getStringExtra("key"));
        ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        CaptureActivity capture = scanner.get();
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        TaskTestSupport.showQrCode("FSU20001");
        AppHarness.waitUntil("the decoded code", capture::isFinishing);
        shadowOf(form).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("FSU20001", text(form, R.id.fsu_id));

        clickAndPick(form, R.id.spinner_province_rootViewc, 0);         // 南京市
        clickAndPick(form, R.id.spinner_province_rootViewa, 0);         // 鼓楼区
        clickAndPick(form, R.id.spinner_province_rootViewastation, 0);  // 鼓楼一号站
        // Reopened and closed without a pick, the station row keeps its station
        Dialog shown = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.spinner_province_rootViewastation).performClick();
        TaskTestSupport.waitForDialog(shown).dismiss();
        type(form, R.id.ble_notes, "鼓楼一号站机房");
        type(form, R.id.info_editText, "FSU交维");
        form.findViewById(R.id.commit_taskb).performClick();
        AppHarness.waitUntil("the new task", () -> server.find("tasks", "taskId", "T6") != null);
        JsonObject task = server.find("tasks", "taskId", "T6");
        assertEquals("FSU20001", task.get("fsuId").getAsString());
        assertEquals("maintain", task.get("taskTypeKey").getAsString());
        assertEquals("鼓楼一号站", task.get("suName").getAsString());
        assertEquals("1", task.get("state").getAsString());
        idleFor(2100);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(MaintenanceTaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T6", next.getStringExtra("TaskId"));
    }

    /** The task list's new task opens (the server starts its handling) and is reported with a photo. */
    @Test
    public void maintainTaskFromList() throws Exception {
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ListView rows = newTaskRows(list);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.reayout).performClick();
        AppHarness.waitUntil("the task opened", () -> "2".equals(server.find("tasks", "taskId", "T1").get("state").getAsString()));
        MaintenanceTaskActivity task = AppHarness.follow(list, MaintenanceTaskActivity.class);
        AppHarness.waitUntil("the task's site", () -> "鼓楼一号站".equals(text(task, R.id.edopmodel)));

        task.findViewById(R.id.spot_check_in).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(2100);
        assertEquals(View.VISIBLE, task.findViewById(R.id.sign_lineyout).getVisibility());

        GridView grid = task.findViewById(R.id.noScrollgridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.photo_notes)).setText("空调外机");
        note.findViewById(R.id.resubmit).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(task).getNextStartedActivityForResult();
        TaskTestSupport.camera(capture.intent);
        shadowOf(task).receiveResult(capture.intent, Activity.RESULT_OK, null);
        AppHarness.waitUntil("the photo in the grid", () -> grid.getAdapter().getCount() == 2);

        type(task, R.id.info_editText, "空调已清洗");
        task.findViewById(R.id.commit_task).performClick();
        AppHarness.waitUntil("the report", () -> !where(server, "taskReports", "taskId", "T1").isEmpty());
        JsonObject report = where(server, "taskReports", "taskId", "T1").get(0);
        assertEquals("空调已清洗", report.get("note").getAsString());
        assertEquals("32.06", report.get("arrivalLat").getAsString());
        assertEquals("3", server.find("tasks", "taskId", "T1").get("state").getAsString());
        TaskTestSupport.waitFinishing(task);
    }

    /** A network access task: the form uploads its photo first, then sends the application. */
    @Test
    public void networkAccessApplication() throws Exception {
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ListView rows = newTaskRows(list);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.reayout).performClick();
        NetworkApplicatioActivity form = AppHarness.follow(list, NetworkApplicatioActivity.class);
        assertEquals("T2", form.getIntent().getStringExtra("TaskId"));
        AppHarness.waitUntil("the task's site", () -> "鼓楼二号站".equals(text(form, R.id.stations)));
        assertEquals("118.78", text(form, R.id.longitude));

        type(form, R.id.person_in_charge, "赵工");
        type(form, R.id.maintenance_call, "13800000001");
        type(form, R.id.was_the_reason, "新站入网");
        type(form, R.id.cutover_online_time, "2024-06-02 10:00");
        type(form, R.id.contacts, "钱工");
        type(form, R.id.contact_number, "13800000002");
        form.findViewById(R.id.commit_task).performClick();
        assertEquals(0, BitmapLoader.pathCache.size());
        assertTrue(where(server, "netInApplies", "taskId", "T2").isEmpty());

        GridView grid = form.findViewById(R.id.noScrollgridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.photo_notes)).setText("机柜");
        note.findViewById(R.id.resubmit).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        TaskTestSupport.camera(capture.intent);
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
        AppHarness.waitUntil("the photo in the grid", () -> grid.getAdapter().getCount() == 2);

        form.findViewById(R.id.commit_task).performClick();
        AppHarness.waitUntil("the application", () -> !where(server, "netInApplies", "taskId", "T2").isEmpty());
        assertEquals(1, where(server, "taskPhotos", "taskId", "T2").size());
        JsonObject apply = where(server, "netInApplies", "taskId", "T2").get(0);
        assertEquals("赵工", apply.get("deviceFunctionaryName").getAsString());
        assertEquals("32.07", apply.get("latitude").getAsString());
        assertEquals(0, BitmapLoader.pathCache.size());
        TaskTestSupport.waitFinishing(form);
    }

    /** The oil machine run: station and access position from the server, a photo, one multipart upload. */
    @Test
    public void oilMachineRun() throws Exception {
        File photoDir = new File(Environment.getExternalStorageDirectory() + "1");
        TaskTestSupport.writePhoto(new File(photoDir, "run1.jpg"), Color.BLUE);
        OilMachineApplyTaskActivity form = Robolectric.buildActivity(OilMachineApplyTaskActivity.class).setup().get();
        assertEquals("获取成功", text(form, R.id.position));

        form.findViewById(R.id.commit_task).performClick();
        assertEquals("基站不能为空!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Dialog areas = clickAndPick(form, R.id.spinner_station, 0);  // 南京片区: its stations follow
        TaskTestSupport.pick(TaskTestSupport.waitForDialog(areas), 0);  // 鼓楼基站
        assertEquals("鼓楼基站", text(form, R.id.tv_station));
        clickAndPick(form, R.id.spinner_area, 1);                 // 机房配电柜
        type(form, R.id.et_oilmachine_number, "YJ-07");
        type(form, R.id.ble_starttime, "2024-06-01 08:00:00");
        type(form, R.id.ble_endtime, "2024-06-01 10:30:00");
        type(form, R.id.ble_removetime, "2024-06-01 11:00:00");
        type(form, R.id.ble_restoretime, "2024-06-01 10:25:00");
        type(form, R.id.ble_timespan, "2.5");
        type(form, R.id.et_employee, "孙工");

        form.findViewById(R.id.image_photoBtn).performClick();
        ImagePagerActivity pager = AppHarness.follow(form, ImagePagerActivity.class);
        GridView grid = pager.findViewById(R.id.gridView);
        assertEquals(1, app.activity.PhotoActivity2.photoPaths.size());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PicturesActivity pictures = AppHarness.follow(pager, PicturesActivity.class);
        assertEquals("1/1", text(pictures, R.id.indicator));

        form.findViewById(R.id.commit_task).performClick();
        AppHarness.waitUntil("the stored run", () -> !where(server, "oilRuns", "oilCode", "YJ-07").isEmpty());
        JsonObject run = where(server, "oilRuns", "oilCode", "YJ-07").get(0);
        assertEquals("OS1", run.get("areaID").getAsString());
        assertEquals("2", run.get("oilAccessP").getAsString());
        assertEquals("150", run.get("powerDuration").getAsString());
        assertEquals(1, run.get("photos").getAsInt());
        TaskTestSupport.waitFinishing(form);
    }

    /** The new-task page of the task list, once its rows have come. */
    static ListView newTaskRows(TaskListActivity list) {
        ListView[] rows = new ListView[1];
        AppHarness.waitUntil("the new tasks", () -> {
            rows[0] = firstList(list);
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getCount() > 0;
        });
        return rows[0];
    }

    private static ListView firstList(TaskListActivity list) {
        for (android.support.v4.app.Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TaskListFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.tasklistview);
            }
        }
        return null;
    }
}
