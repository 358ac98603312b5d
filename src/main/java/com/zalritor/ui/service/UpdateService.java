package com.zalritor.ui.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.api.ApiConfig;
import app.lock.StorageDirectories;

/**
 * Downloads the new version of the app, the file whose version MainTabActivity checked
 * (APK_NAME), through the server's file download (ApiConfig.downloadRarUrl). It saves it as
 * StorageDirectories.storageRoot/APK_NAME on its own thread, then hands it to the package
 * installer; a failed download is told in a toast. Started without extras.
 */
public class UpdateService extends Service {

    public static final String APK_NAME = "TinyPowerBle.apk";

    private Handler mainHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mainHandler = new Handler(Looper.getMainLooper());
        final String url = ApiConfig.downloadRarUrl + APK_NAME;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url) {
        HttpURLConnection conn = null;
        try {
            File file = new File(StorageDirectories.storageRoot, APK_NAME);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                report("更新下载失败");
                return;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            install(file);
        } catch (Exception e) {
            Log.e("UpdateService", "download failed: " + e.getMessage());
            report("更新下载失败");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            stopSelf();
        }
    }

    private void install(final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // No installer takes the file: it stays where it was saved.
                    Log.e("UpdateService", "install failed: " + e.getMessage());
                    Toast.makeText(getApplicationContext(), "新版本已下载到 " + file.getPath(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void report(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
