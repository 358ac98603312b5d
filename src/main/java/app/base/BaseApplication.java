package app.base;

import android.app.Application;

/**
 * 应用的 Application 基类（MyApplication 继承它）。
 */
public class BaseApplication extends Application {
}
