/*
 * Application subclass that initializes the base framework and the SDK at process start, then
 * exposes the application, the SDK's Core and CoreHelper through static fields, and keeps one
 * BluetoothSocket that other code sets and reads.
 */
package com.zalritor.monitor;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import app.base.AppInitializer;
import app.base.BaseApplication;

import app.sdk.SdkManager;

import app.helper.CoreHelper;

import app.core.Core;

public class MyApplication extends BaseApplication
{

    private static Application application;
    public static Core sCore;
    public static CoreHelper sHelper;

    BluetoothSocket bluetoothSocket = null;

    public MyApplication()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        AppInitializer.init(this);
        application = this;

        SdkManager.init(this);

        // Read only after SdkManager.init; until onCreate runs, these statics, like application,
        // stay null.
        sCore = SdkManager.getCore();
        sHelper = SdkManager.getHelper();


    }


    public static Context getAppContext() {
        return application;
    }


    public static Application getApplication() {
        return application;
    }

    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
    }

}
