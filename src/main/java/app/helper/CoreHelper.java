package app.helper;

import app.core.Core;

/**
 * Core 的辅助对象，由 SdkManager.init 创建，保存在 MyApplication.sHelper。
 */
public class CoreHelper {

    private final Core core;

    public CoreHelper(Core core) {
        this.core = core;
    }
}
