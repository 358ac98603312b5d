package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        MonitorServer server = AppHarness.startServer(Integer.getInteger("port", 0));
        try {
            System.out.println("MonitorServer listening on 127.0.0.1:" + server.getPort());
            Activity activity = AppHarness.launch();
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
