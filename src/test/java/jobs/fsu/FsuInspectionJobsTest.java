package jobs.fsu;

import static jobs.fsu.FsuJobsTest.latestDialog;
import static jobs.fsu.FsuJobsTest.rowText;
import static jobs.fsu.FsuJobsTest.rows;
import static jobs.fsu.FsuJobsTest.serverList;
import static jobs.fsu.FsuJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalritor.monitor.R;
import com.zalritor.ui.activity.CrossListActivity;
import com.zalritor.ui.utils.PrefsUtils;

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

/** The inspection of one FSU (CrossListActivity): its checks and the report submitted. */
@RunWith(RobolectricTestRunner.class)
public class FsuInspectionJobsTest {

    private MonitorServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "memberid", "2");
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "user_name", "zhangwei");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The inspection opened for an FSU with the extras the FSU list (FsuListFragment) gives it. */
    static CrossListActivity inspect(String fsuId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossListActivity.class);
        intent.putExtra("FsuId", fsuId);
        intent.putExtra("fsuType", 1);
        return Robolectric.buildActivity(CrossListActivity.class, intent).setup().get();
    }

    private static ListView pageList(CrossListActivity screen, int page, int id) {
        List<Fragment> fragments = ReflectionHelpers.getField(screen, "fragments");
        View view = fragments.get(page).getView();
        return view == null ? null : (ListView) view.findViewById(id);
    }

    private static int textColor(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getCurrentTextColor();
    }

    private static String state(CrossListActivity screen, String check) {
        return ReflectionHelpers.getField(screen, check);
    }

    /** The real-time page shows each device, its point and its value, in red where the check failed. */
    @Test
    public void realtimePageShowsEachPointsValueAndTheFailedOnesInRed() {
        CrossListActivity screen = inspect("20000000990001");
        screen.findViewById(R.id.imageb).performClick();
        AppHarness.waitUntil("the real-time page", () -> pageList(screen, 1, R.id.realtimelistview) != null
                && rows(pageList(screen, 1, R.id.realtimelistview)) == 2);
        ListView list = pageList(screen, 1, R.id.realtimelistview);
        assertEquals("开关电源 -- 输出电压", rowText(list, 0, R.id.sensor_name));
        assertEquals("53.5V 正常", rowText(list, 0, R.id.data_value));
        assertEquals(screen.getColor(R.color.text_blue), textColor(list, 0, R.id.data_value));
        assertEquals("蓄电池组 -- 总电压", rowText(list, 1, R.id.sensor_name));
        assertEquals("上报数据异常，请检查其原因", rowText(list, 1, R.id.data_value));
        assertEquals(screen.getColor(R.color.red), textColor(list, 1, R.id.sensor_name));
    }

    @Test
    public void failedInspectionIsReportedWithItsReason() {
        CrossListActivity screen = inspect("20000000990001");
        AppHarness.waitUntil("the configuration and real-time pages", () -> rows(pageList(screen, 0, R.id.configlistview)) == 2
                && pageList(screen, 1, R.id.realtimelistview) != null && rows(pageList(screen, 1, R.id.realtimelistview)) == 2);
        // One device without data marks the real-time check failed
        assertEquals("no", state(screen, "realDataState"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.realb).getVisibility());

        // The alarm pages: no sensor in alarm, every sensor with history
        screen.findViewById(R.id.imagec).performClick();
        AppHarness.waitUntil("the alarm pages", () -> pageList(screen, 3, R.id.alarmlistview) != null
                && rows(pageList(screen, 3, R.id.alarmlistview)) == 2 && rows(pageList(screen, 2, R.id.alarmlistview)) == 2);
        assertEquals("yes", state(screen, "realAlarmState"));
        assertEquals("yes", state(screen, "historyAlarmState"));

        // Nothing is submitted before the configuration is judged, nor passed with a failed check
        screen.findViewById(R.id.commit_task).performClick();
        screen.findViewById(R.id.no_cross).performClick();
        ((RadioButton) screen.findViewById(R.id.config_same)).setChecked(true);
        assertEquals("yes", state(screen, "configResult"));
        screen.findViewById(R.id.commit_task).performClick();
        FsuJobsTest.idle();
        assertEquals(0, serverList(server, "fsuAudits").size());

        // The fail report needs a reason
        screen.findViewById(R.id.no_cross).performClick();
        Dialog reason = latestDialog();
        reason.findViewById(R.id.resubmit).performClick();
        assertEquals("原因不能为空", AppHarness.latestToast());
        type(reason.getWindow().getDecorView(), R.id.notes, "蓄电池组无数据");
        reason.findViewById(R.id.resubmit).performClick();
        AppHarness.waitUntil("the report", () -> serverList(server, "fsuAudits").size() == 1);
        JsonObject audit = serverList(server, "fsuAudits").get(0).getAsJsonObject();
        assertEquals("fail", audit.get("result").getAsString());
        assertEquals("蓄电池组无数据", audit.get("failReason").getAsString());
        assertEquals("1", audit.get("isSameConfig").getAsString());
        assertEquals("0", audit.get("btegPassState").getAsString());
        assertEquals("zhangwei", audit.get("submitName").getAsString());
        // The screen closes two seconds after the answer
        AppHarness.waitUntil("the screen closing", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return screen.isFinishing();
        });
        assertEquals(1, shadowOf(screen).getResultCode());
    }
}
