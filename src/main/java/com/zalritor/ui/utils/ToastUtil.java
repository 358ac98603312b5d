package com.zalritor.ui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the results of the small dialogs ("新增成功", "设置值不能为空").
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
