// Stand-in for the Hikvision network SDK's com.hikvision.netsdk.HCNetSDK (the SDK is native and not
// served by any registry). No network is used: the devices that can be logged in to are those put
// in this stand-in's registry with registerDevice (e.g. by a test); a login to any other address
// fails with -1. A preview draws a plain frame naming the device and channel on the surface, and
// pan/tilt/zoom and preset calls are recorded on the device.
package com.hikvision.netsdk;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HCNetSDK {

    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_PASSWORD_ERROR = 1;
    public static final int NET_DVR_NOINIT = 3;
    public static final int NET_DVR_CHANNEL_ERROR = 4;
    public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    public static final int NET_DVR_USERNOTEXIST = 47;
    /** PTZ preset command: go to the preset. */
    public static final int GOTO_PRESET = 39;

    /** A device known to the stand-in, with what the app asked of it. */
    public static class Device {
        final String ip;
        final int port;
        final String userName;
        final String password;
        final int channelCount;
        final int startChannel;
        private final Set<Integer> activePtzCommands = new HashSet<Integer>();
        private int lastPreset = 0;

        Device(String ip, int port, String userName, String password, int channelCount, int startChannel) {
            this.ip = ip;
            this.port = port;
            this.userName = userName;
            this.password = password;
            this.channelCount = channelCount;
            this.startChannel = startChannel;
        }

        /** PTZ commands started (dwStop 0) and not stopped yet (dwStop 1). */
        public synchronized Set<Integer> getActivePtzCommands() {
            return new HashSet<Integer>(activePtzCommands);
        }

        /** The preset last gone to, 0 before any. */
        public synchronized int getLastPreset() {
            return lastPreset;
        }
    }

    private static final HCNetSDK instance = new HCNetSDK();
    private static final Map<String, Device> registry = new HashMap<String, Device>();

    private boolean initialised = false;
    private int logLevel = 0;
    private int lastError = NET_DVR_NOERROR;
    private ExceptionCallBack exceptionCallBack = null;
    private int nextUserId = 0;
    private int nextPlayHandle = 0;
    private final Map<Integer, Device> logins = new HashMap<Integer, Device>();
    private final Set<Integer> plays = new HashSet<Integer>();

    public static HCNetSDK getInstance() {
        return instance;
    }

    /** Makes a device known at ip:port, with one login and analogue channels from startChannel. */
    public static synchronized Device registerDevice(String ip, int port, String userName, String password,
                                                     int channelCount, int startChannel) {
        Device device = new Device(ip, port, userName, password, channelCount, startChannel);
        registry.put(ip + ":" + port, device);
        return device;
    }

    public synchronized boolean NET_DVR_Init() {
        initialised = true;
        return true;
    }

    /** The stand-in writes its log lines (level 1 and up) to logcat, not to files. */
    public synchronized boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDelete) {
        this.logLevel = logLevel;
        return true;
    }

    /** Kept; with no network link nothing here breaks off, so it is never called. */
    public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        this.exceptionCallBack = callBack;
        return true;
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }

    private void log(String text) {
        if (logLevel > 0) {
            Log.i("HCNetSDK", text);
        }
    }

    private int fail(int error) {
        lastError = error;
        log("error " + error);
        return -1;
    }

    public int NET_DVR_Login_V30(String ip, int port, String userName, String password,
                                 NET_DVR_DEVICEINFO_V30 deviceInfo) {
        Device device;
        synchronized (HCNetSDK.class) {
            device = registry.get(ip + ":" + port);
        }
        synchronized (this) {
            if (!initialised) {
                return fail(NET_DVR_NOINIT);
            }
            if (device == null) {
                return fail(NET_DVR_NETWORK_FAIL_CONNECT);
            }
            if (!device.userName.equals(userName) || !device.password.equals(password)) {
                return fail(NET_DVR_PASSWORD_ERROR);
            }
            deviceInfo.byChanNum = (byte) device.channelCount;
            deviceInfo.byStartChan = (byte) device.startChannel;
            deviceInfo.byIPChanNum = 0;
            deviceInfo.byHighDChanNum = 0;
            deviceInfo.byStartDChan = 0;
            int userId = nextUserId++;
            logins.put(userId, device);
            lastError = NET_DVR_NOERROR;
            log("login " + ip + ":" + port + " as " + userId);
            return userId;
        }
    }

    public synchronized boolean NET_DVR_Logout_V30(int userId) {
        if (logins.remove(userId) == null) {
            fail(NET_DVR_USERNOTEXIST);
            return false;
        }
        lastError = NET_DVR_NOERROR;
        log("logout " + userId);
        return true;
    }

    public int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO previewInfo, RealPlayCallBack callBack) {
        Device device;
        int handle;
        synchronized (this) {
            device = logins.get(userId);
            if (device == null) {
                return fail(NET_DVR_USERNOTEXIST);
            }
            if (previewInfo.lChannel < device.startChannel
                    || previewInfo.lChannel >= device.startChannel + device.channelCount) {
                return fail(NET_DVR_CHANNEL_ERROR);
            }
            handle = nextPlayHandle++;
            plays.add(handle);
            lastError = NET_DVR_NOERROR;
        }
        drawFrame(previewInfo.hHwnd, device.ip + "  " + previewInfo.lChannel);
        return handle;
    }

    /** The device has no stream here, so the surface shows a plain frame with the given text. */
    private static void drawFrame(SurfaceHolder holder, String text) {
        if (holder == null) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(32f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, canvas.getWidth() / 2f, canvas.getHeight() / 2f, paint);
        holder.unlockCanvasAndPost(canvas);
    }

    public synchronized boolean NET_DVR_StopRealPlay(int playHandle) {
        if (!plays.remove(playHandle)) {
            fail(NET_DVR_PARAMETER_ERROR);
            return false;
        }
        lastError = NET_DVR_NOERROR;
        return true;
    }

    /** Starts (stop 0) or stops (stop 1) a pan/tilt/zoom command on a channel. */
    public synchronized boolean NET_DVR_PTZControl_Other(int userId, int channel, int command, int stop) {
        Device device = logins.get(userId);
        if (device == null) {
            fail(NET_DVR_USERNOTEXIST);
            return false;
        }
        synchronized (device) {
            if (stop == 0) {
                device.activePtzCommands.add(command);
            } else {
                device.activePtzCommands.remove(command);
            }
        }
        lastError = NET_DVR_NOERROR;
        log("ptz " + command + (stop == 0 ? " start" : " stop") + " on channel " + channel);
        return true;
    }

    /** Only GOTO_PRESET is recorded; the stand-in keeps no preset positions to set or clear. */
    public synchronized boolean NET_DVR_PTZPreset_Other(int userId, int channel, int presetCommand, int presetIndex) {
        Device device = logins.get(userId);
        if (device == null) {
            fail(NET_DVR_USERNOTEXIST);
            return false;
        }
        if (presetCommand == GOTO_PRESET) {
            synchronized (device) {
                device.lastPreset = presetIndex;
            }
        }
        lastError = NET_DVR_NOERROR;
        log("preset " + presetCommand + " " + presetIndex + " on channel " + channel);
        return true;
    }
}
