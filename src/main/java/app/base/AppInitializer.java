package app.base;

import android.content.Context;

import app.api.ApiConfig;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.StringUtils;

/**
 * 应用启动时的初始化：记下应用级 Context，并让 ApiConfig 指向服务器设置（AllocationActivity 保存的地址和端口）。
 */
public class AppInitializer {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        String ip = PrefsUtils.getString(appContext, "allocation_ip");
        String port = PrefsUtils.getString(appContext, "allocation_ports");
        if (!StringUtils.isEmpty(ip) && !StringUtils.isEmpty(port)) {
            ApiConfig.useServer(ip, port);
        }
    }
}
