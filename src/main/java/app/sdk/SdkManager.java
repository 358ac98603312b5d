package app.sdk;

import android.content.Context;

import app.core.Core;
import app.helper.CoreHelper;

/**
 * 创建并持有应用的 Core 与 CoreHelper（在 MyApplication.onCreate 中初始化）。
 */
public class SdkManager {

    private static Core core;
    private static CoreHelper helper;

    public static void init(Context context) {
        core = new Core(context);
        helper = new CoreHelper(core);
    }

    public static Core getCore() {
        return core;
    }

    public static CoreHelper getHelper() {
        return helper;
    }
}
