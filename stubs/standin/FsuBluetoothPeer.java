// Stand-in for an FSU reached over Bluetooth (the serial RFCOMM link that FsuMaintainActivity and
// BTRealDataActivity open through BluetoothHelper): the FSU's side of the link. It reads each
// command the phone writes (SHOW, TIME_CHECK, GET_DATA, SET_POINT, SET_THRESHOLD, SET_FSUREBOOT)
// and answers it the way BluetoothHelper.parseResponse reads an answer: a few head bytes, then one
// page {"msgid":"<command>_ACK","sum":1,"page":1,"json":"<answer as text>"} ended by "\n\r". Its
// state (the FSU id, the user code, the devices with their points) comes from data.json's
// "fsuBluetooth"; a set point changes that state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FsuBluetoothPeer {

    private static final Pattern MSGID = Pattern.compile("\"msgid\"\\s*:\\s*\"(\\w+)\"");
    /** The first device and point of a SET_POINT or SET_THRESHOLD command. */
    private static final Pattern POINT = Pattern.compile(
            "\"devicelist\":\\[\\{\"id\":\"([^\"]*)\".*?\\[\\{\"type\":\"[^\"]*\",\"id\":\"([^\"]*)\",\"(?:setupval|threshold)\":\"([^\"]*)\"");

    private final JsonObject fsu;
    private final ByteArrayOutputStream toPhone = new ByteArrayOutputStream();
    private int readPos;
    private boolean rebooted;

    /** The FSU described by data.json's "fsuBluetooth". */
    public FsuBluetoothPeer() throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(MonitorServer.DEFAULT_DATA), StandardCharsets.UTF_8)) {
            fsu = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("fsuBluetooth");
        }
    }

    /** True once a SET_FSUREBOOT command has been taken. */
    public synchronized boolean isRebooted() {
        return rebooted;
    }

    /** The current set value of a point of a device, "" when it has none. */
    public synchronized String setValue(String deviceId, String pointId) {
        JsonObject point = point(deviceId, pointId);
        return point == null ? "" : MonitorServer.str(point, "setupval");
    }

    /** The stream the phone writes its commands to; each write is one command, answered at once. */
    public OutputStream commands() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                answer(new String(b, off, len, StandardCharsets.UTF_8));
            }
        };
    }

    /** The stream the phone reads the answers from. */
    public InputStream replies() {
        return new InputStream() {
            @Override
            public int available() {
                synchronized (FsuBluetoothPeer.this) {
                    return toPhone.size() - readPos;
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (FsuBluetoothPeer.this) {
                    while (toPhone.size() == readPos) {
                        try {
                            FsuBluetoothPeer.this.wait();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    byte[] all = toPhone.toByteArray();
                    int count = Math.min(len, all.length - readPos);
                    System.arraycopy(all, readPos, b, off, count);
                    readPos += count;
                    return count;
                }
            }
        };
    }

    private synchronized void answer(String command) {
        Matcher msgid = MSGID.matcher(command);
        if (!msgid.find()) {
            return;
        }
        String name = msgid.group(1);
        JsonObject json = new JsonObject();
        switch (name) {
            case "SHOW":
                json.addProperty("fsuid", MonitorServer.str(fsu, "fsuid"));
                json.addProperty("usercode", fsu.get("usercode").getAsInt());
                break;
            case "TIME_CHECK":
                json.addProperty("result", 1);
                break;
            case "SET_FSUREBOOT":
                rebooted = true;
                json.addProperty("result", 1);
                break;
            case "GET_DATA":
                json.addProperty("result", 1);
                json.addProperty("fsuid", MonitorServer.str(fsu, "fsuid"));
                json.add("devicelist", fsu.getAsJsonArray("devicelist"));
                break;
            case "SET_POINT":
            case "SET_THRESHOLD":
                json = setPoint(command, name.equals("SET_POINT"));
                break;
            default:
                return;
        }
        JsonObject page = new JsonObject();
        page.addProperty("msgid", name + "_ACK");
        page.addProperty("sum", 1);
        page.addProperty("page", 1);
        page.addProperty("json", json.toString());
        byte[] bytes = ("\0\0\0." + page + "\n\r").getBytes(StandardCharsets.UTF_8);
        toPhone.write(bytes, 0, bytes.length);
        notifyAll();
    }

    /** Sets the point's value (a threshold is taken as is); result 0 for a point the FSU lacks. */
    private JsonObject setPoint(String command, boolean store) {
        Matcher matcher = POINT.matcher(command);
        boolean found = matcher.find();
        String deviceId = found ? matcher.group(1) : "";
        JsonObject point = found ? point(deviceId, matcher.group(2)) : null;
        if (point != null && store) {
            point.addProperty("setupval", matcher.group(3));
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", point == null ? "" : MonitorServer.str(point, "id"));
        result.addProperty("result", point == null ? 0 : 1);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject device = new JsonObject();
        device.addProperty("id", deviceId);
        device.add("resultlist", results);
        JsonArray devices = new JsonArray();
        devices.add(device);
        JsonObject json = new JsonObject();
        json.add("devicelist", devices);
        return json;
    }

    private JsonObject point(String deviceId, String pointId) {
        for (JsonElement device : fsu.getAsJsonArray("devicelist")) {
            if (MonitorServer.str(device.getAsJsonObject(), "id").equals(deviceId)) {
                for (JsonElement point : device.getAsJsonObject().getAsJsonArray("tsemaphore")) {
                    if (MonitorServer.str(point.getAsJsonObject(), "id").equals(pointId)) {
                        return point.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }
}
