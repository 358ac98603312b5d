package jobs.task;

import static jobs.task.TaskTestSupport.clickAndPick;
import static jobs.task.TaskTestSupport.idle;
import static jobs.task.TaskTestSupport.idleFor;
import static jobs.task.TaskTestSupport.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppHarness.promptText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.energy.CompletedTaskFragment;
import app.energy.TaskFragment;

import com.google.gson.JsonObject;
import com.zalritor.monitor.R;
import com.zalritor.ui.activity.ApplyAffairActivity;
import com.zalritor.ui.activity.ApplyWorkActivity;
import com.zalritor.ui.activity.CaptureActivity;
import com.zalritor.ui.activity.CrossListActivity;
import com.zalritor.ui.activity.MaintenanceTaskActivity;
import com.zalritor.ui.activity.OilMachineApplyTaskActivity;
import com.zalritor.ui.activity.PhotoActivity;
import com.zalritor.ui.activity.TaskListActivity;
import com.zalritor.ui.utils.BitmapLoader;
import com.zalritor.ui.utils.FileUtils;
import com.zalritor.ui.utils.FormUploadTask;
import com.zalritor.ui.utils.PhotoUploadTask;
import com.zalritor.ui.utils.PullToRefreshLayout;
import com.zalritor.ui.utils.SilentPhotoUploadTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHarness;
import standin.MonitorServer;

/** The rules the task jobs rest on: paging by state, refusals, the photo caches, uploads, the scanner. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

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

    private static <T extends Fragment> T fragment(TaskListActivity list, Class<T> type) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static int rows(Fragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.tasklistview);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The pull-up gesture of the list: its layout calls the listener the fragment gave it. */
    private static void pullUp(Fragment fragment) throws Exception {
        PullToRefreshLayout layout = fragment.getView().findViewById(R.id.refresh_view);
        Field listener = PullToRefreshLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((PullToRefreshLayout.OnRefreshListener) listener.get(layout)).onLoadMore(layout);
        idleFor(2100);
    }

    /**
     * Each tab lists the member's tasks of one state, 10 a page; a pull fetches the next page
     * until none is left. A row's dialog opens the task it was made for.
     */
    @Test
    public void taskListsPageByState() throws Exception {
        for (int i = 0; i < 10; i++) {
            JsonObject done = server.find("tasks", "taskId", "T4").deepCopy();
            done.addProperty("taskId", "D" + i);
            server.data.getAsJsonArray("tasks").add(done);
        }
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ListView newRows = TaskJobsTest.newTaskRows(list);
        assertEquals(2, newRows.getAdapter().getCount());           // T1, T2; T5 is another member's
        TaskFragment handling = fragment(list, TaskFragment.class);
        AppHarness.waitUntil("the tasks being handled", () -> rows(handling) == 1);

        list.findViewById(R.id.tab_3).performClick();
        idle();
        AppHarness.waitUntil("the completed tab", () -> fragment(list, CompletedTaskFragment.class) != null);
        CompletedTaskFragment completed = fragment(list, CompletedTaskFragment.class);
        AppHarness.waitUntil("the first page", () -> rows(completed) == 10);
        pullUp(completed);
        AppHarness.waitUntil("the second page", () -> rows(completed) == 11);
        pullUp(completed);
        assertEquals("没有更多数据了", promptText());
        assertEquals(11, rows(completed));

        ListView handlingRows = handling.getView().findViewById(R.id.tasklistview);
        handlingRows.getAdapter().getView(0, null, handlingRows).findViewById(R.id.discuss_btn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confire).performClick();
        idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MaintenanceTaskActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("T3", open.getStringExtra("TaskId"));
    }

    /** A new task that was opened elsewhere since the list came is refused by the server. */
    @Test
    public void openingAHandledTaskIsRefused() throws Exception {
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ListView rows = TaskJobsTest.newTaskRows(list);
        server.find("tasks", "taskId", "T1").addProperty("state", "2");
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.reayout).performClick();
        AppHarness.waitUntil("the refusal", () -> "加载失败，无法进入任务".equals(promptText()));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * The forms' checks come in order; a work order sent without a started process is refused
     * by the server and the form stays.
     */
    @Test
    public void formsRefuseMissingParts() throws Exception {
        ApplyWorkActivity work = Robolectric.buildActivity(ApplyWorkActivity.class).setup().get();
        ((EditText) work.findViewById(R.id.ble_custom_name)).setText("鼓楼移动");
        ((EditText) work.findViewById(R.id.ble_contacts_name)).setText("王工");
        clickAndPick(work, R.id.spinner_rootViewc, 0);
        clickAndPick(work, R.id.spinner_rootViewa, 0);
        work.findViewById(R.id.commit_taskb).performClick();
        assertEquals("第三层任务类别不能为空", promptText());
        clickAndPick(work, R.id.spinner_rootViewd, 0);               // 空调维修: no FSU needed
        work.findViewById(R.id.commit_taskb).performClick();
        assertEquals("流程ID不能为空", promptText());

        ApplyAffairActivity affair = Robolectric.buildActivity(ApplyAffairActivity.class).setup().get();
        clickAndPick(affair, R.id.spinner_rootViewc, 0);
        clickAndPick(affair, R.id.spinner_rootViewa, 0);
        for (int id : new int[] {R.id.ble_custom_name, R.id.ble_contacts_name, R.id.ble_notes, R.id.info_editText}) {
            ((EditText) affair.findViewById(id)).setText("x");
        }
        affair.findViewById(R.id.commit_taska).performClick();
        assertEquals("机房不能为空", promptText());
        clickAndPick(affair, R.id.spinner_province_rootViewc, 1);    // 苏州市
        affair.findViewById(R.id.commit_taska).performClick();
        assertEquals("流程ID不能为空", promptText());
        idleFor(2100);
        assertTrue(where(server, "taskEvents", "customerName", "x").isEmpty());
        assertFalse(affair.isFinishing());
    }

    /** The oil machine's duration: minutes between two full times, 0 when either is shorter. */
    @Test
    public void oilMachineDurationInMinutes() throws Exception {
        OilMachineApplyTaskActivity form = Robolectric.buildActivity(OilMachineApplyTaskActivity.class).setup().get();
        assertEquals(150, form.calcDurationMinutes("2024-06-01 08:00:00", "2024-06-01 10:30:00"));
        assertEquals(1, form.calcDurationMinutes("2024-06-01 08:00:00", "2024-06-01 08:01:30"));
        assertEquals(-60, form.calcDurationMinutes("2024-06-01 09:00:00", "2024-06-01 08:00:00"));

        form.areaId = "OS3";
        int[] ids = {R.id.et_oilmachine_number, R.id.ble_starttime, R.id.ble_endtime, R.id.ble_removetime,
                R.id.ble_restoretime, R.id.ble_timespan, R.id.et_employee};
        String[] values = {"YJ-09", "2024-06-01 08:00", "2024-06-01 10:30", "2024-06-01 11:00",
                "2024-06-01 10:25", "2.5", "周工"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
        form.findViewById(R.id.commit_task).performClick();
        AppHarness.waitUntil("the stored run", () -> !where(server, "oilRuns", "oilCode", "YJ-09").isEmpty());
        JsonObject run = where(server, "oilRuns", "oilCode", "YJ-09").get(0);
        assertEquals("0", run.get("powerDuration").getAsString());
        assertEquals("-1", run.get("oilAccessP").getAsString());
    }

    private static File photo(String name, int color) throws Exception {
        File file = TaskTestSupport.writePhoto(new File(app.lock.StorageDirectories.storageRoot + "/MyPicture/" + name + ".jpg"), color);
        Bitmap bitmap = BitmapLoader.loadScaledBitmap(file.getPath());
        BitmapLoader.pathCache.add(file.getPath());
        BitmapLoader.bitmapCache.add(bitmap);
        BitmapLoader.loadCount++;
        FileUtils.saveBitmap(bitmap, name);
        return file;
    }

    /** Deleting in the pager changes nothing until enter; exit drops the deletions. */
    @Test
    public void photoPagerKeepsOrDropsDeletions() throws Exception {
        photo("p1", Color.RED);
        File second = photo("p2", Color.BLUE);

        PhotoActivity pager = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        pager.findViewById(R.id.photo_bt_del).performClick();
        pager.findViewById(R.id.photo_bt_exit).performClick();
        assertEquals(2, BitmapLoader.pathCache.size());
        assertTrue(new File(FileUtils.imageDir + "p1.JPEG").exists());

        pager = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        pager.findViewById(R.id.photo_bt_del).performClick();
        // The caption names the photo now shown, not the deleted one
        assertEquals(second.getName(), ((TextView) pager.findViewById(R.id.tv_image_description)).getText().toString());
        pager.findViewById(R.id.photo_bt_enter).performClick();
        assertEquals(Collections.singletonList(second.getPath()), BitmapLoader.pathCache);
        assertEquals(1, BitmapLoader.loadCount);
        assertFalse(new File(FileUtils.imageDir + "p1.JPEG").exists());
        assertTrue(new File(FileUtils.imageDir + "p2.JPEG").exists());

        pager = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        pager.findViewById(R.id.photo_bt_del).performClick();       // the last one: all cleared at once
        assertTrue(BitmapLoader.pathCache.isEmpty());
        assertFalse(new File(FileUtils.imageDir + "p2.JPEG").exists());
        assertTrue(pager.isFinishing());
    }

    /** What each upload task tells its handler, and what a successful upload clears. */
    @Test
    public void uploadTasksReportToHandler() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> messages = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        File one = photo("u1", Color.RED);
        File two = TaskTestSupport.writePhoto(new File(one.getParent(), "u2.jpg"), Color.GREEN);

        new PhotoUploadTask(screen, Arrays.asList(one.getPath(), two.getPath()), "FSU20001", null).execute();
        AppHarness.waitUntil("the photos stored", () -> where(server, "taskPhotos", "taskId", "FSU20001").size() == 2);
        AppHarness.waitUntil("the caches cleared", () -> BitmapLoader.pathCache.isEmpty());
        assertEquals(two.getPath(), where(server, "taskPhotos", "taskId", "FSU20001").get(1).get("path").getAsString());

        photo("u3", Color.BLUE);
        assertEquals("UPLOAD_FAIL",
                new SilentPhotoUploadTask(screen, Collections.<String>emptyList(), "T1", handler).execute().get());
        idle();
        assertTrue(messages.isEmpty());
        assertEquals(1, BitmapLoader.pathCache.size());
        new SilentPhotoUploadTask(screen, Collections.singletonList(one.getPath()), "T1", handler).execute();
        AppHarness.waitUntil("the upload", () -> messages.contains(808080));
        assertEquals(Collections.singletonList(808080), messages);
        assertTrue(BitmapLoader.pathCache.isEmpty());

        Map<String, String> form = new HashMap<String, String>();
        form.put("areaID", "R1");                                     // an area, not a station
        form.put("oilCode", "YJ-01");
        form.put("userName", "孙工");
        new FormUploadTask(screen, Collections.<String>emptyList(),
                app.api.ApiConfig.baseUrl + "ams/artificial/addArtificial", handler, form).execute();
        AppHarness.waitUntil("the refusal", () -> messages.contains(898989));
        assertTrue(where(server, "oilRuns", "oilCode", "YJ-01").isEmpty());
    }

    private static CaptureActivity scanner(String key) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("key", key);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        return capture;
    }

    /**
     * The scanner hands a query's code back; for a hand-over it asks the server and opens the
     * FSU's checks only for one in service, scanning on after a refusal.
     */
    @Test
    public void scannerHandsBackOrOpensHandOver() throws Exception {
        CaptureActivity query = scanner("query");
        TaskTestSupport.showQrCode("ZC-0042");
        AppHarness.waitUntil("the code", query::isFinishing);
        assertEquals("ZC-0042", shadowOf(query).getResultIntent().getStringExtra("scan_key"));
        query.onPause();

        CaptureActivity cross = scanner("cross");
        TaskTestSupport.showQrCode("FSU20002");
        AppHarness.waitUntil("the refusal", () -> "此设备无法交维".equals(promptText()));
        idle();
        TaskTestSupport.showQrCode("FSU20001");
        TaskTestSupport.waitFinishing(cross);
        Intent next = shadowOf(cross).getNextStartedActivity();
        assertEquals(CrossListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FSU20001", next.getStringExtra("FsuId"));
    }
}
