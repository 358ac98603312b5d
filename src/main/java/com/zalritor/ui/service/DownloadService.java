package com.zalritor.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import app.lock.StorageDirectories;

/**
 * Downloads the FSU software package for TinyPowerInitActivity. Started with the extras
 * "flag" = "start", "url" and "fileName" (URL-encoded), it saves the file as
 * StorageDirectories.storageRoot/<decoded fileName> on its own thread and broadcasts
 * "my_download_rar_progress" (int extra "progress", 0-100), then "my_download_rar_success" or
 * "my_download_rar_fail". Stopping the service ends a running download.
 */
public class DownloadService extends Service {

    public static final String ACTION_PROGRESS = "my_download_rar_progress";
    public static final String ACTION_SUCCESS = "my_download_rar_success";
    public static final String ACTION_FAIL = "my_download_rar_fail";

    private volatile boolean stopped;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "start".equals(intent.getStringExtra("flag"))) {
            final String url = intent.getStringExtra("url");
            final String fileName = intent.getStringExtra("fileName");
            stopped = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url, fileName);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    private void download(String url, String fileName) {
        HttpURLConnection conn = null;
        try {
            File file = new File(StorageDirectories.storageRoot, URLDecoder.decode(fileName, "utf-8"));
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                sendBroadcast(new Intent(ACTION_FAIL));
                return;
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            long done = 0;
            int lastProgress = -1;
            int len;
            try {
                while ((len = in.read(buffer)) != -1) {
                    if (stopped) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            Intent intent = new Intent(ACTION_PROGRESS);
                            intent.putExtra("progress", progress);
                            sendBroadcast(intent);
                        }
                    }
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            if (stopped) {
                file.delete();
                return;
            }
            sendBroadcast(new Intent(ACTION_SUCCESS));
        } catch (Exception e) {
            Log.e("DownloadService", "download failed: " + e.getMessage());
            sendBroadcast(new Intent(ACTION_FAIL));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            stopSelf();
        }
    }
}
