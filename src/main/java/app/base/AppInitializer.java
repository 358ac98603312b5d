package app.base;

import android.content.Context;

/**
 * 应用启动时的初始化：记下应用级 Context。
 */
public class AppInitializer {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
