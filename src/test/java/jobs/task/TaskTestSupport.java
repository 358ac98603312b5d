package jobs.task;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.lock.ModuleDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalritor.monitor.R;
import com.zalritor.ui.utils.BitmapLoader;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.zxing.camera.CameraManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHarness;
import standin.MonitorServer;

/** What the task tests share: the logged-in phone, the stand-in camera, dialogs and server data. */
final class TaskTestSupport {

    private TaskTestSupport() {
    }

    /**
     * The phone as a returning user has it: admin (id 1) logged in, the app's bundled task type
     * table copied out (as WelcomeActivity does), a GPS fix, and no photos pending.
     */
    static void returningUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.putString(app, "memberid", "1");
        PrefsUtils.putString(app, "user_name", "admin");
        PrefsUtils.putString(app, "projectId", "1");
        try (InputStream in = app.getResources().openRawResource(R.raw.module);
             OutputStream out = new FileOutputStream(ModuleDatabase.dbPath)) {
            in.transferTo(out);
        }
        BitmapLoader.bitmapCache = new ArrayList<Bitmap>();
        BitmapLoader.pathCache = new ArrayList<String>();
        BitmapLoader.loadCount = 0;
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.06);
        fix.setLongitude(118.77);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The phone is on vibrate, so the scanner does not beep.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }

    /** Lets the main looper's clock run on until the screen closes itself. */
    static void waitFinishing(Activity activity) {
        AppHarness.waitUntil(activity.getClass().getSimpleName() + " to close", () -> {
            idleFor(100);
            return activity.isFinishing();
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for the screens' delayed steps. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a list dialog other than the one given to be shown, and returns it. */
    static Dialog waitForDialog(Dialog before) {
        Dialog[] shown = new Dialog[1];
        AppHarness.waitUntil("a list dialog", () -> {
            shown[0] = ShadowDialog.getLatestDialog();
            return shown[0] != null && shown[0] != before && shown[0].isShowing()
                    && find(shown[0].getWindow().getDecorView(), ListView.class) != null;
        });
        return shown[0];
    }

    /** Taps row position of the list in the dialog. */
    static void pick(Dialog dialog, int position) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        assertNotNull("a list in the dialog", list);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Clicks a view of the screen, then opens the picker that answers and taps one of its rows. */
    static Dialog clickAndPick(Activity activity, int viewId, int position) {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(viewId).performClick();
        Dialog picker = waitForDialog(before);
        pick(picker, position);
        return picker;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A small picture file, as a camera or the gallery leaves it. */
    static File writePhoto(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The stand-in camera app: takes the capture request, writes its picture where it was asked. */
    static void camera(Intent capture) throws Exception {
        android.net.Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(output.getPath()), Color.GREEN);
    }

    /**
     * The stand-in camera of the scanner: shows a frame with the text as a QR code (made with
     * ZXing's QRCodeWriter) to the preview callback that the scan screen's CameraManager set.
     */
    static void showQrCode(String text) throws Exception {
        CameraManager manager = CameraManager.get();
        Camera camera = (Camera) field(manager, "camera");
        android.graphics.Point size = (android.graphics.Point) field(manager, "cameraResolution");
        int width = size.x;
        int height = size.y;
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        ShadowCamera shadow = Shadow.extract(camera);
        shadow.invokePreviewCallback(frame);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The objects of the server's list whose field has the value. */
    static java.util.List<JsonObject> where(MonitorServer server, String list, String field, String value) {
        java.util.List<JsonObject> found = new ArrayList<JsonObject>();
        JsonArray items = server.data.getAsJsonArray(list);
        if (items != null) {
            for (JsonElement item : items) {
                JsonElement v = item.getAsJsonObject().get(field);
                if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                    found.add(item.getAsJsonObject());
                }
            }
        }
        return found;
    }
}
