package jobs.fsu;

import static jobs.fsu.FsuJobsTest.latestAlert;
import static jobs.fsu.FsuJobsTest.rowText;
import static jobs.fsu.FsuJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.BTDeviceListViewActivity;
import com.zalritor.ui.activity.BTRealDataActivity;
import com.zalritor.ui.activity.CrossListActivity;
import com.zalritor.ui.activity.DeviceListActivity;
import com.zalritor.ui.activity.FsuMaintainActivity;
import com.zalritor.ui.activity.ManagementCenterActivity;
import com.zalritor.ui.activity.NewLockActivity;
import com.zalritor.ui.utils.PopupMenu;

import app.activity.SensorDetailActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHarness;
import standin.FsuBluetoothPeer;
import standin.MonitorServer;

/** The FSU maintained over Bluetooth: its devices and their real-time data, clock and restart; its locks looked for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FsuPeerSocket.class)
public class FsuBluetoothJobsTest {

    private MonitorServer server;
    private FsuBluetoothPeer fsu;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
        FsuJobsTest.startApp();
        fsu = new FsuBluetoothPeer();
        FsuPeerSocket.peer = fsu;
        // The FSU paired with the phone
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("FSU-BT");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitForAlert(String message) {
        AppHarness.waitUntil(message, () -> message.equals(latestAlert()));
    }

    @Test
    public void fsuDevicesAndRealTimeDataOverBluetooth() {
        ManagementCenterActivity center = Robolectric.buildActivity(ManagementCenterActivity.class).setup().get();
        center.findViewById(R.id.ll_bluetooth).performClick();
        FsuMaintainActivity maintain = AppHarness.follow(center, FsuMaintainActivity.class);

        // The paired FSU picked from the device list and connected
        DeviceListActivity picker = AppHarness.follow(maintain, DeviceListActivity.class);
        ListView paired = picker.findViewById(R.id.devicelist);
        assertEquals("FSU-BT\n00:11:22:33:44:55", paired.getAdapter().getItem(0));
        shadowOf(paired).performItemClick(0);
        shadowOf(maintain).receiveResult(shadowOf(maintain).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("连接FSU-BT成功！", latestAlert());

        // Loading: the FSU's id, its clock set, then its data: one row per device
        shadowOf((GridView) maintain.findViewById(R.id.item_grid)).performItemClick(0);
        BTDeviceListViewActivity devices = AppHarness.follow(maintain, BTDeviceListViewActivity.class);
        ListView deviceList = devices.findViewById(R.id.fsuListview);
        assertEquals(3, rows(deviceList));
        assertEquals("FSU", rowText(deviceList, 0, R.id.fsuname));
        assertEquals("开关电源", rowText(deviceList, 1, R.id.fsuname));
        assertEquals("温湿度", rowText(deviceList, 2, R.id.fsuname));

        // A device's points, signals before measurements, named from the bundled dictionary
        shadowOf(deviceList).performItemClick(1);
        BTRealDataActivity data = AppHarness.follow(devices, BTRealDataActivity.class);
        ListView points = data.findViewById(R.id.device_list);
        assertEquals(2, rows(points));
        assertEquals("交流停电", rowText(points, 0, R.id.message_title));
        assertEquals("输出电压", rowText(points, 1, R.id.message_title));

        // The clock set from the data screen's menu, the data loaded again
        data.findViewById(R.id.tv_set).performClick();
        PopupMenu menu = ReflectionHelpers.getField(data, "popupMenu");
        shadowOf((ListView) menu.getContentView().findViewById(R.id.title_list)).performItemClick(0);
        waitForAlert("时钟同步成功！ ");
        data.onRefresh();
        AppHarness.waitUntil("the data again", () -> !((android.app.ProgressDialog)
                ReflectionHelpers.getField(data, "progressDialog")).isShowing());
        assertEquals(2, rows(points));

        // A point's details, from the row's context menu (a long press)
        points.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        points.layout(0, 0, 480, 800);
        points.getChildAt(1).performLongClick();
        AlertDialog contextMenu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("查看监控点实时数据详情", contextMenu.getListView().getAdapter().getItem(0).toString());
        shadowOf(contextMenu).clickOnItem(0);
        SensorDetailActivity detail = AppHarness.follow(data, SensorDetailActivity.class);
        assertEquals("006101000", ((TextView) detail.findViewById(R.id.jkd_id)).getText().toString());
        assertEquals("53.5", ((TextView) detail.findViewById(R.id.scz)).getText().toString());
        assertEquals("遥测", ((TextView) detail.findViewById(R.id.xhlx)).getText().toString());
        assertEquals("正常", ((TextView) detail.findViewById(R.id.gjddj)).getText().toString());

        // The FSU restarted after the question is confirmed
        shadowOf((GridView) maintain.findViewById(R.id.item_grid)).performItemClick(1);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您真的要重启FSU吗？", shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert("重启成功！ ");
        assertTrue(fsu.isRebooted());
    }

    /**
     * The inspection's Bluetooth page looks for the FSU's locks from the server: the scan stops at
     * the lock advertising its name, not at another; an FSU without locks is offered a new one.
     */
    @Test
    public void theLocksOfAnFsuAreLookedForByTheirNames() {
        CrossListActivity screen = FsuInspectionJobsTest.inspect("F111");
        screen.findViewById(R.id.imagee).performClick();
        FsuJobsTest.idle();
        unlockPage(screen).findViewById(R.id.bluetoothopen).performClick();
        AppHarness.waitUntil("the scan", AppHarness::scanning);
        AppHarness.lockAdvertises("HNTT-1201", "C4:BE:84:12:01:01");
        assertTrue(AppHarness.scanning());
        AppHarness.lockAdvertises("HNTT-1101", "C4:BE:84:11:01:01");
        assertFalse(AppHarness.scanning());

        CrossListActivity noLocks = FsuInspectionJobsTest.inspect("F121");
        noLocks.findViewById(R.id.imagee).performClick();
        FsuJobsTest.idle();
        unlockPage(noLocks).findViewById(R.id.bluetoothopen).performClick();
        waitForAlert("当前设备没有锁设备，是否需要新增？");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FsuJobsTest.idle();
        android.content.Intent add = shadowOf(noLocks).getNextStartedActivityForResult().intent;
        assertEquals(NewLockActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("F121", add.getStringExtra("FsuId"));
    }

    private static View unlockPage(CrossListActivity screen) {
        java.util.List<android.support.v4.app.Fragment> fragments = ReflectionHelpers.getField(screen, "fragments");
        return fragments.get(5).getView();
    }
}
