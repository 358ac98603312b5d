package app.core;

import android.content.Context;

/**
 * 应用核心对象，由 SdkManager.init 创建一次，保存在 MyApplication.sCore。
 */
public class Core {

    private final Context context;

    public Core(Context context) {
        this.context = context.getApplicationContext();
    }
}
