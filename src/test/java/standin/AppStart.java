package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zalritor.ui.activity.WelcomeActivity;
import com.zalritor.ui.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The program's start (README): the stand-in monitoring server on 127.0.0.1 (port from the system
 * property "port", 0 for a free one), the app pointed at it through its server setting, then the
 * launcher activity, following each screen it starts until none follows, and the screen reached
 * printed. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** How long the chain may stay without a new screen before it counts as stopped. */
    private static final long QUIET_MILLIS = 5000;

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MonitorServer server = new MonitorServer(Integer.getInteger("port", 0));
        server.start();
        try {
            System.out.println("MonitorServer listening on 127.0.0.1:" + server.getPort());
            // The server screen (AllocationActivity) keeps the address and port under these keys;
            // LoginActivity reads them back into ApiConfig.
            Application app = RuntimeEnvironment.getApplication();
            PrefsUtils.putString(app, "allocation_ip", "127.0.0.1");
            PrefsUtils.putString(app, "allocation_ports", String.valueOf(server.getPort()));

            Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            System.out.println("Screen: " + activity.getClass().getName());
            long quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
            while (System.currentTimeMillis() < quietUntil) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(100);
                    continue;
                }
                if (next.getComponent() == null) {
                    System.out.println("Started outside the app: " + next);
                    break;
                }
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
                System.out.println("Screen: " + activity.getClass().getName());
                quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen reached: " + activity.getClass().getName());
        } finally {
            server.stop();
        }
    }
}
