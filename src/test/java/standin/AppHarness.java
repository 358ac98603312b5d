package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import app.dialog.DialogStyle;
import app.lock.StorageDirectories;

import com.zalritor.ui.activity.WelcomeActivity;
import com.zalritor.ui.utils.PrefsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests and the start share: the stand-in server, the app started as Android starts it
 * with its server setting pointing at that server, and waiting for answers that arrive on other
 * threads.
 */
public final class AppHarness {

    private static final long WAIT_MILLIS = 40000;

    private AppHarness() {
    }

    /**
     * Starts the stand-in server on the given port (0: a free one), saves it as the server
     * setting the way the server screen (AllocationActivity) does, and starts the app's process
     * again with that setting (Application.onCreate), on a phone whose storage card is in.
     */
    public static MonitorServer startServer(int port) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(StorageDirectories.storageRoot).mkdirs();
        MonitorServer server = new MonitorServer(port);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.putString(app, "allocation_ip", "127.0.0.1");
        PrefsUtils.putString(app, "allocation_ports", String.valueOf(server.getPort()));
        app.onCreate();
        return server;
    }

    /** The launcher activity, created, started and resumed, as the launcher opens it. */
    public static Activity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Waits for the activity to start another screen, checks its class, and opens that screen
     * with the intent it was given.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitUntil("a screen started from " + from.getClass().getSimpleName(), () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        assertNotNull(next[0].getComponent());
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Idles the main looper until the condition holds; fails after 40 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (holds(condition)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }

    /** A condition that reads the server's data while the server is changing it is asked again. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }

    /**
     * The stand-in lock: a Bluetooth peer with the given name and address that answers every LE
     * scan the phone runs.
     */
    public static void lockAdvertises(String name, String address) {
        BluetoothAdapter adapter = bluetooth();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    /** Whether the phone runs an LE scan. */
    public static boolean scanning() {
        return !shadowOf(bluetooth()).getLeScanCallbacks().isEmpty();
    }

    private static BluetoothAdapter bluetooth() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The text of the latest toast shown, or null. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    /** The text of PromptDialog's last message (its style is one shared instance). */
    public static String promptText() {
        Object style = ReflectionHelpers.callStaticMethod(DialogStyle.class, "getInstance");
        return ReflectionHelpers.getField(style, "title");
    }
}
