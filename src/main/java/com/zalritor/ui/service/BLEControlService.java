package com.zalritor.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * BLE（Nordic UART）连接所在的服务；UartBroadcastReceiver 在收到断开广播时调用 close 结束它。
 */
public class BLEControlService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 连接已断开，结束服务
     */
    public void close() {
        stopSelf();
    }
}
