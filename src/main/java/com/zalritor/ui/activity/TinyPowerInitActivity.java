/*
 * Drives the setup of an FSU device from the phone in numbered stages: download a region or mobile
 * configuration archive, extract it, fetch device data from the server into a local config
 * database, repackage the files, upload the package to the device over its Wi-Fi by FTP, then poll
 * until the device has taken it. Each stage is entered through runStage, which repaints the stage
 * list with setStageUi and then starts a worker thread, the download service or a Volley request.
 * Worker code never advances the flow itself; it posts numbered messages to the handler, which
 * runs on the main thread and starts the next stage. Any failure posts message 6, which shows the
 * error and enables the commit button so the user can rerun the stage held in currentStage. After
 * success, stage 7 turns Wi-Fi off, waits for another network and reports the FSU's new work state
 * to the server.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.zalritor.ui.utils.FtpClient;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.ConfigVpnDialog;
import com.zalritor.ui.utils.DialogUtils2;
import com.zalritor.ui.utils.FileUtils;
import com.zalritor.ui.utils.NetworkUtils;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.RarUtils;
import com.zalritor.ui.utils.WifiUtils;
import com.zalritor.ui.utils.ZipUtils;

import app.api.ApiConfig;
import app.api.JsonObjectRequest;
import app.api.RequestManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lock.SuConfigDatabase;
import app.lock.StorageDirectories;

import com.zalritor.ui.service.DownloadService;

/**
 * Acts as click listener for the back area and the commit button; the commit button is the retry
 * control after a failure.
 */
public class TinyPowerInitActivity extends Activity implements View.OnClickListener
{
    public static final String XML_MODEL_PATH=StorageDirectories.storageRoot+ File.separator + "xmlModel.xml";

    private RelativeLayout backLayout;
    private Button commitButton;

    /**
     * Read from the "fsuid" extra; its first two characters choose the regional archive, and it is
     * sent as fsuId in both the info query and the status update.
     */
    private String fsuId;//编号

    private SuConfigDatabase configDatabase;

    /**
     * Types 1, 3, 4 and 100 take the mobile branch everywhere (mobile archive, IP-list dialog,
     * IPsec writes, updateFsuConfig); any other value, including the default 0 when the extra is
     * missing, takes the regional branch.
     */
    private int fsuType;

    private int hasConfig;
    /**
     * Built in ipListListener and handed the handler, so it can post back to this activity.
     */
    private ConfigVpnDialog vpnDialog;

    private TextView stage1Text;//第1阶段
    private TextView stage2Text;
    private TextView stage3Text;
    private TextView stage4Text;
    private TextView stage5Text;
    private TextView stage6Text;
    private TextView resultText;

    private ImageView stage1Cursor;//第1阶段
    private ImageView stage2Cursor;
    private ImageView stage3Cursor;
    private ImageView stage4Cursor;
    private ImageView stage5Cursor;
    private ImageView stage6Cursor;
    /**
     * Registered in onStart and unregistered in onStop, so download broadcasts sent while the
     * activity is stopped are not received.
     */
    private DownloadReceiver downloadReceiver;

    /**
     * Null until startDownloadService runs; onStop stops the service through it.
     */
    private Intent downloadIntent;
    WifiManager wifiManager;

    /**
     * Set by ipListListener to the five parallel lists from the last IP-list response, each entry
     * followed by a comma, kept in the same order across the lists.
     */
    String ipNames="";
    String ipsecIps="";
    String ipsecUsers="";
    String ipsecPasswords="";
    String scIps="";

    /**
     * Copied from message 888888 for the mobile types and read by zipRunnable when it writes the
     * IPsec settings.
     */
    String selectedIpsecIp="";
    String selectedIpsecUser="";
    String selectedIpsecPassword="";
    String selectedScIp="";

    /**
     * Written by zipRunnable and read by zipProgressRunnable on another thread; volatile so the
     * progress thread sees the change on its next tick.
     */
    volatile boolean zipDone=false;

    /**
     * Stage the commit button reruns: setStageUi writes 1 to 7, runStage(7) writes 7, message 10
     * resets it to 0, and runStage has no case for 0.
     */
    private int currentStage=0;//用于保存当前阶段
    /**
     * Passed as wParam on retry; for stage 2 a nonzero value skips the download and fakes a
     * finished one.
     */
    private int stageParam=0;

    private String extraInfo="";

    /**
     * Credentials used by both the upload and the check session with the FSU.
     */
    private String ftpUserName="ftpadmin";
    private String ftpPassword="YOUR_FTP_PASSWORD";//for ftp
    /**
     * Directory on the FSU where the package is written and where the check stage looks for it.
     */
    private String remotePath="/FSU";

    /**
     * Reset to false in onCreate; when true it switches to the Xintang mobile archive and, for
     * type 4, changes the name the upload is renamed to.
     */
    private boolean isXintang=false;

    /**
     * Static, so shared by every instance; initAreaMap refills it in each onCreate, and repeated
     * puts just overwrite the same keys.
     */
    public static Map<String, String> areaNames = new HashMap<String, String>();

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and every handleMessage runs there; that is what lets worker threads update views
     * through it. Codes: 2 progress, 12 to stage 3, 888888 to stage 4, 4 to stage 5, 3 to stage 6,
     * 5 success, 6 failure, 7 network wait, 8 status request, 10 status done, 13 restart download.
     */
    public Handler handler =new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            Bundle localBundle=paramMessage.getData();
            switch (paramMessage.what) {
                // Expects "result" as a percent and "info" as the label; result 25 with the upload
                // label shows "上传设备进度 25%".
                case 2:
                    int i = localBundle.getInt("result");
                    String sInfo = localBundle.getString("info");
                    DialogUtils2.getDialog(TinyPowerInitActivity.this).setProgress(i);
                    DialogUtils2.setMessage(TinyPowerInitActivity.this,(sInfo+i)+"%");
                    break;
                // Sent by the upload after the rename succeeded; moves on to polling the FSU.
                case 3:
                    Log.e("TinyPowerInit", "case 3");
                    runStage(6, 0);
                    break;
                // Sent by zipRunnable once the package is built.
                case 4:
                    Log.e("TinyPowerInit", "case 4");
                    runStage(5,0);
                    break;
                // setStageUi(7) paints every stage green and also sets currentStage to 7, so a
                // later retry reruns only the status update. Both buttons end up starting stage 7.
                case 5://上传设备完成
                    Log.e("TinyPowerInit", "case 5");
                    setStageUi(7);
                    DialogUtils2.dismiss(TinyPowerInitActivity.this);
                    resultText.setTextColor(Color.GREEN);
                    resultText.setText("恭喜，配置FSU成功！");
                    new AlertDialog.Builder(TinyPowerInitActivity.this).setMessage("恭喜，配置FSU成功！是否需要立即查看FSU? ").setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                        {
                            Intent intent = new Intent();
                            // Opens another app's activity by explicit package and class name; the
                            // follow-up dialog then starts stage 7.
                            ComponentName cn = new ComponentName("com.zalritor.fsuprojects","com.zalritor.fsuproject.MainActivity");
                            intent.setComponent(cn);
                            startActivity(intent);


                            new AlertDialog.Builder(TinyPowerInitActivity.this).setMessage("恭喜，配置FSU成功！ ").setPositiveButton("完成", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // runStage(7) does not call setStageUi, so the progress dialog
                                    // for the status update is reset and shown here instead.
                                    DialogUtils2.getDialog(TinyPowerInitActivity.this).setProgress(0);
                                    DialogUtils2.show(TinyPowerInitActivity.this,"更改FSU状态进度 0%", DialogUtils2.DialogStyle.Black);
                                    runStage(7, 0);
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示").show();

                        }
                    }).setNegativeButton("完成", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                        {
                            DialogUtils2.getDialog(TinyPowerInitActivity.this).setProgress(0);
                            DialogUtils2.show(TinyPowerInitActivity.this,"更改FSU状态进度 0%", DialogUtils2.DialogStyle.Black);
                            runStage(7, 0);
                        }

                    }).setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示").show();
                    break;
                // Shared failure path for every stage; a null or empty info, such as a null
                // exception message, falls back to the generic failure text.
                case 6:
                    Log.e("TinyPowerInit", "case 6");
                    String strInfo = localBundle.getString("info");
                    resultText.setTextColor(Color.RED);
                    if(strInfo == null ||strInfo.length()<=0)
                    {
                        strInfo = "抱歉，配置FSU失败！";
                    }
                    resultText.setText(strInfo);
                    // The commit button is enabled only here; pressing it reruns currentStage,
                    // which is still the stage that failed.
                    commitButton.setBackgroundResource(R.drawable.btn_sign_bg_enable);
                    commitButton.setEnabled(true);
                    DialogUtils2.dismiss(TinyPowerInitActivity.this);
                    new AlertDialog.Builder(TinyPowerInitActivity.this).setMessage(strInfo).setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt){ }
                    }).setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示").show();
                    break;
                // Sent by wifiDisableRunnable once Wi-Fi is off or 60 seconds have passed.
                case 7:
                    Log.e("TinyPowerInit", "case 7");
                    waitForNetwork();
                    break;
                // Sent by waitForNetwork once a network is available.
                case 8:
                    Log.e("TinyPowerInit", "case 8");
                    checkFsuStatus();
                    break;
                case 10:
                    Log.e("TinyPowerInit", "case 10");
                    // Back to 0 so a later press of the commit button does nothing, because
                    // runStage has no case 0.
                    currentStage=0;
                    DialogUtils2.dismiss(TinyPowerInitActivity.this);
                    resultText.setTextColor(Color.GREEN);
                    resultText.setText("恭喜，更新FSU状态成功！");
                    new AlertDialog.Builder(TinyPowerInitActivity.this).setMessage("恭喜，更新FSU状态成功！ ").setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                        {

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示").show();
                    break;
                case 12:
                    Log.e("TinyPowerInit", "case 12");
                    runStage(3,0);
                    break;
                // Starts the download service again without repainting the stage list.
                case 13:
                    Log.e("TinyPowerInit", "case 13");
                    startDownloadService();
                    break;
                // For mobile types the IPsec choice is read from the message data under keys
                // ipsecip, ipsecuser, ipsecpwd and SCIP; a missing key yields null, which
                // zipRunnable then writes to the database. For other types fsuInfoListener sends
                // this code with empty data, and the data is not read.
                case 888888:
                    Log.e("TinyPowerInit", "case 888888");
                    if(fsuType==4||fsuType==1||fsuType==3||fsuType==100)
                    {
                        Bundle data=paramMessage.getData();
                        String str = data.getString("ipsecip");
                        String strUserName = data.getString("ipsecuser");
                        String strPassWord = data.getString("ipsecpwd");
                        String scIp = data.getString("SCIP");

                        selectedIpsecIp = str;
                        selectedIpsecUser = strUserName;
                        selectedIpsecPassword = strPassWord;
                        selectedScIp = scIp;
                    }
                    runStage(4,0);
                    break;
                default:
                    break;
            }
        }
    };

    // FSU types 1, 3, 4 and 100 use the mobile package, the others the package of their area
    private String getRarFileName(){

        Log.e("TinyPowerInit", "m_fsuType = "+fsuType);

        String strRarFileName = "";
        // The mobile types share one archive regardless of region.
        if(fsuType==4||fsuType==1||fsuType==3||fsuType==100)
        {
            strRarFileName = "移动.rar";
            if(isXintang == true)
            {
                strRarFileName = ""+"新唐"+"移动.rar";
            }

        }else{

            // Example: an fsuId starting "44" looks up "44" and gives "广东.rar". A prefix not in
            // the map gives null and the name "null.rar"; an fsuId shorter than two characters
            // throws, which both callers catch and report as message 6.
            String strAreaId = fsuId.substring(0,2);
            Log.e("TinyPowerInit", "strAreaId = "+strAreaId);

            String strAreaName = areaNames.get(strAreaId);
            Log.e("TinyPowerInit", "strAreaName = "+strAreaName);
            strRarFileName = strAreaName + ".rar";
        }
        Log.d("TinyPowerInit", "getRarFileName = "+strRarFileName);
        return strRarFileName;

    }


    /**
     * The commit button starts disabled and grey; only a failure (message 6) enables it. The
     * database is opened here, before any stage uses it.
     */
    private void initViews(){
        configDatabase = new SuConfigDatabase(this);
        backLayout = (RelativeLayout) findViewById(R.id.task_ac_back);
        backLayout.setOnClickListener(this);

        commitButton = (Button) findViewById(R.id.commit_form);
        commitButton.setEnabled(false);
        commitButton.setBackgroundResource(R.drawable.button_gray);
        commitButton.setOnClickListener(this);

        stage1Text=(TextView)findViewById(R.id.tva);
        stage2Text=(TextView)findViewById(R.id.tvb);
        stage3Text=(TextView)findViewById(R.id.tvc);
        stage4Text=(TextView)findViewById(R.id.tvd);
        stage5Text=(TextView)findViewById(R.id.tve);
        stage6Text=(TextView)findViewById(R.id.tvf);
        resultText=(TextView)findViewById(R.id.tv_result);

        stage1Cursor=(ImageView)findViewById(R.id.cursora);
        stage2Cursor=(ImageView)findViewById(R.id.cursorb);
        stage3Cursor=(ImageView)findViewById(R.id.cursorc);
        stage4Cursor=(ImageView)findViewById(R.id.cursord);
        stage5Cursor=(ImageView)findViewById(R.id.cursore);
        stage6Cursor=(ImageView)findViewById(R.id.cursorf);

    }


    /**
     * Blocking, so it must run on a worker thread: up to 30 calls to tryConnectWifi one second
     * apart. A success on any try breaks before the counter increments, so the counter stays below
     * 30; 30 failures send message 6 and return false.
     */
    public boolean waitForWifiConnection()
    {
        int iTimes = 0;
        int iMaxTimes = 30;

        do
        {
            Log.e("TinyPowerInit","startConnectWifi");
            if(tryConnectWifi()==true){break;}

            Log.e("TinyPowerInit","isWifiConnect check");
            try{Thread.sleep(1000L);}catch(InterruptedException localInterruptedException2){
                localInterruptedException2.printStackTrace();
            }
        } while(++iTimes < iMaxTimes);

        if(iTimes >= iMaxTimes)
        {
            Message localMessage = new Message();
            Bundle localBundle = new Bundle();
            localBundle.putString("info", "抱歉，连接WIFI失败！请手动连接WIFI后按重试继续");
            localMessage.setData(localBundle);
            localMessage.what = 6;
            handler.sendMessage(localMessage);
            return false;
        }

        // After connecting, waits three more seconds before the caller opens the FTP session.
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException localInterruptedException3) {
            localInterruptedException3.printStackTrace();
        }
        return true;
    }

    /**
     * Dispatches stages 1 to 7; any other number does nothing. Exceptions thrown while starting a
     * stage are only printed, with no message 6, so the UI stays on that stage.
     */
    public void runStage(int iStage,int wParam)
    {
        try {
        switch(iStage){
        case 1:
        setStageUi(1);
        // Stage 1 does no work of its own and moves straight into stage 2.
        startDownload();
        break;
        case 2:
        setStageUi(2);
        // With wParam 0 the archive is downloaded; otherwise a success broadcast with progress 100
        // is sent so DownloadReceiver goes on to extraction using the archive already on disk.
        if(wParam==0)
        {
            startDownloadService();
        }else{
            Intent localIntent=new Intent();
            localIntent.setAction("my_download_rar_success");
            localIntent.putExtra("progress", 100);
            sendBroadcast(localIntent);
        }
        break;
        case 3:
        setStageUi(3);
        queryFsuInfo();
        break;
        case 4:
        setStageUi(4);
        // Reset before both threads start; otherwise a second run would still see true and the
        // progress thread would quit on its first tick.
        zipDone=false;
        new Thread(zipRunnable).start();
        new Thread(zipProgressRunnable).start();
        break;
        case 5:
        setStageUi(5);
        FtpUploadRunnable runnable1 = new FtpUploadRunnable();
        new Thread(runnable1).start();
        break;
        case 6:
        setStageUi(6);
        FtpCheckRunnable ftpcheck = new FtpCheckRunnable();
        new Thread(ftpcheck).start();
        break;
        case 7:
        // Sets currentStage directly because stage 7 has no row in the stage list to repaint.
        currentStage=7;
        new Thread(wifiDisableRunnable).start();
        break;
    }

    }catch(Exception executeError){executeError.printStackTrace();}

    }

    /**
     * Writes currentStage, so a failure during the stage leaves it as the retry target. Earlier
     * stages turn green, the current one red with its cursor shown, later ones black; stages 1 to
     * 6 reopen the progress dialog at 0% with their label, while 7 only paints all green. Touches
     * views, and every caller in this class runs on the main thread.
     */
    public void setStageUi(int iStages)
    {
        currentStage=iStages;
        switch(iStages){
        case 1:
        stage1Text.setTextColor(Color.RED);
        stage1Cursor.setVisibility(View.VISIBLE);

        stage2Text.setTextColor(Color.BLACK);
        stage2Cursor.setVisibility(View.INVISIBLE);

        stage3Text.setTextColor(Color.BLACK);
        stage3Cursor.setVisibility(View.INVISIBLE);

        stage4Text.setTextColor(Color.BLACK);
        stage4Cursor.setVisibility(View.INVISIBLE);

        stage5Text.setTextColor(Color.BLACK);
        stage5Cursor.setVisibility(View.INVISIBLE);

        stage6Text.setTextColor(Color.BLACK);
        stage6Cursor.setVisibility(View.INVISIBLE);

        DialogUtils2.getDialog(TinyPowerInitActivity.this).setProgress(0);
        DialogUtils2.show(TinyPowerInitActivity.this,"检查更新进度 0%", DialogUtils2.DialogStyle.Black);
        break;
        case 2:
        stage1Text.setTextColor(Color.GREEN);
        stage1Cursor.setVisibility(View.INVISIBLE);

        stage2Text.setTextColor(Color.RED);
        stage2Cursor.setVisibility(View.VISIBLE);

        stage3Text.setTextColor(Color.BLACK);
        stage3Cursor.setVisibility(View.INVISIBLE);

        stage4Text.setTextColor(Color.BLACK);
        stage4Cursor.setVisibility(View.INVISIBLE);

        stage5Text.setTextColor(Color.BLACK);
        stage5Cursor.setVisibility(View.INVISIBLE);

        stage6Text.setTextColor(Color.BLACK);
        stage6Cursor.setVisibility(View.INVISIBLE);

        DialogUtils2.getDialog(TinyPowerInitActivity.this).setProgress(0);
        DialogUtils2.show(TinyPowerInitActivity.this,"下载文件进度 0%", DialogUtils2.DialogStyle.Black);

        break;
        case 3:
        stage1Text.setTextColor(Color.GREEN);
        stage1Cursor.setVisibility(View.INVISIBLE);

        stage2Text.setTextColor(Color.GREEN);
        stage2Cursor.setVisibility(View.INVISIBLE);

        stage3Text.setTextColor(Color.RED);
        stage3Cursor.setVisibility(View.VISIBLE);

        stage4Text.setTextColor(Color.BLACK);
        stage4Cursor.setVisibility(View.INVISIBLE);

        stage5Text.setTextColor(Color.BLACK);
        stage5Cursor.setVisibility(View.INVISIBLE);

        stage6Text.setTextColor(Color.BLACK);
        stage6Cursor.setVisibility(View.INVISIBLE);

        DialogUtils2.getDialog(TinyPowerInitActivity.this).setProgress(0);
        DialogUtils2.show(TinyPowerInitActivity.this,"更新数据进度 0%", DialogUtils2.DialogStyle.Black);

        break;
        case 4:
        stage1Text.setTextColor(Color.GREEN);
        stage1Cursor.setVisibility(View.INVISIBLE);

        stage2Text.setTextColor(Color.GREEN);
        stage2Cursor.setVisibility(View.INVISIBLE);

        stage3Text.setTextColor(Color.GREEN);
        stage3Cursor.setVisibility(View.INVISIBLE);

        stage4Text.setTextColor(Color.RED);
        stage4Cursor.setVisibility(View.VISIBLE);

        stage5Text.setTextColor(Color.BLACK);
        stage5Cursor.setVisibility(View.INVISIBLE);

        stage6Text.setTextColor(Color.BLACK);
        stage6Cursor.setVisibility(View.INVISIBLE);

        DialogUtils2.getDialog(TinyPowerInitActivity.this).setProgress(0);
        DialogUtils2.show(TinyPowerInitActivity.this,"压缩文件进度 0%", DialogUtils2.DialogStyle.Black);

        break;
        case 5:
        stage1Text.setTextColor(Color.GREEN);
        stage1Cursor.setVisibility(View.INVISIBLE);

        stage2Text.setTextColor(Color.GREEN);
        stage2Cursor.setVisibility(View.INVISIBLE);

        stage3Text.setTextColor(Color.GREEN);
        stage3Cursor.setVisibility(View.INVISIBLE);

        stage4Text.setTextColor(Color.GREEN);
        stage4Cursor.setVisibility(View.INVISIBLE);

        stage5Text.setTextColor(Color.RED);
        stage5Cursor.setVisibility(View.VISIBLE);

        stage6Text.setTextColor(Color.BLACK);
        stage6Cursor.setVisibility(View.INVISIBLE);

        DialogUtils2.getDialog(TinyPowerInitActivity.this).setProgress(0);
        DialogUtils2.show(TinyPowerInitActivity.this,"上传设备进度 0%", DialogUtils2.DialogStyle.Black);

        break;
        case 6:
        stage1Text.setTextColor(Color.GREEN);
        stage1Cursor.setVisibility(View.INVISIBLE);

        stage2Text.setTextColor(Color.GREEN);
        stage2Cursor.setVisibility(View.INVISIBLE);

        stage3Text.setTextColor(Color.GREEN);
        stage3Cursor.setVisibility(View.INVISIBLE);

        stage4Text.setTextColor(Color.GREEN);
        stage4Cursor.setVisibility(View.INVISIBLE);

        stage5Text.setTextColor(Color.GREEN);
        stage5Cursor.setVisibility(View.INVISIBLE);

        stage6Text.setTextColor(Color.RED);
        stage6Cursor.setVisibility(View.VISIBLE);

        DialogUtils2.getDialog(TinyPowerInitActivity.this).setProgress(0);
        DialogUtils2.show(TinyPowerInitActivity.this,"检查结果进度 0%", DialogUtils2.DialogStyle.Black);

        break;
        // Final state after a successful check; no dialog is opened here.
        case 7:
        stage1Text.setTextColor(Color.GREEN);
        stage1Cursor.setVisibility(View.INVISIBLE);

        stage2Text.setTextColor(Color.GREEN);
        stage2Cursor.setVisibility(View.INVISIBLE);

        stage3Text.setTextColor(Color.GREEN);
        stage3Cursor.setVisibility(View.INVISIBLE);

        stage4Text.setTextColor(Color.GREEN);
        stage4Cursor.setVisibility(View.INVISIBLE);

        stage5Text.setTextColor(Color.GREEN);
        stage5Cursor.setVisibility(View.INVISIBLE);

        stage6Text.setTextColor(Color.GREEN);
        stage6Cursor.setVisibility(View.INVISIBLE);

        break;
    }

    }

    /**
     * Each round sleeps one second, opens a new FTP session, asks whether
     * FtpFsuFirmwareUpdateEx.tar.gz is still in remotePath and closes. The file being gone ends
     * the loop with message 5; still there after 360 rounds sends message 6. Every round lasts at
     * least a second, so the wait is at least six minutes; round 90 reports 90/360 = 25%.
     */
    public class FtpCheckRunnable  implements Runnable{
        @Override
        public void run() {
            final int total = 360;
            boolean result;
            try
            {
                int i = 0;
                FtpClient myftp;
                while(true){
                    try
                    {
                        Thread.sleep(1000L);
                    } catch (InterruptedException localInterruptedException2)
                    {
                        localInterruptedException2.printStackTrace();
                    }
                    // The FSU address is read again each round; null or empty falls back to
                    // ApiConfig.fallbackHost.
                    String strFsuIp = PrefsUtils.getString(TinyPowerInitActivity.this, "FSU_IP");
                    if(strFsuIp == null || strFsuIp.length()<=0)
                    {
                        strFsuIp = ApiConfig.fallbackHost;
                    }
                    Log.e("TinyPowerInit","strFsuIp = "+strFsuIp);

                    myftp= new FtpClient(strFsuIp, ftpUserName, ftpPassword);
                    Log.e("TinyPowerInit","new FTP done");

                    int iOpen = 0;
                    // Up to five tries to open; each failed try counts once, and a successful open
                    // is followed by a one-second pause before the query.
                    while(iOpen<5){
                        Log.e("TinyPowerInit","myftp.openConnect()");
                        try{
                            myftp.openConnect();
                        }catch(IOException ioError){
                            ioError.printStackTrace();
                            iOpen = iOpen + 1;
                            continue;
                        }

                        Log.e("TinyPowerInit","myftp.openConnect() successful");
                        try{
                            Thread.sleep(1000L);
                        }catch(InterruptedException localInterruptedException1){
                            localInterruptedException1.printStackTrace();
                        }
                        break;
                    }

                    // the check succeeds once the uploaded package is gone from the FSU
                    result = myftp.fileExists(remotePath, "FtpFsuFirmwareUpdateEx.tar.gz");
                    myftp.closeConnect();
                    if(result == false){break;}
                    i = i + 1;
                    sendProgress(i, total, "检查结果进度 ");
                    if(i>=total){break;}
                }

                if(result == false){
                    Log.e("TinyPowerInit","checkFtpFileExist successful");
                    handler.sendEmptyMessage(5);
                    return;
                }

                if(i>=total)
                {
                    Log.e("TinyPowerInit","iTimes >= 360");
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putString("info", "抱歉，检查结果失败！");
                    message.setData(data);
                    message.what = 6;
                    handler.sendMessage(message);
                }
            }catch(Exception error){
                error.printStackTrace();
                Log.e("TinyPowerInit","IOException e = "+error.getMessage());
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("info", error.getMessage());
                message.setData(data);
                message.what = 6;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Joins the FSU Wi-Fi first; on failure waitForWifiConnection has already sent message 6, so
     * the thread just returns. Then it uploads js.tar.gz from the storage root under that same
     * name and renames it only after the upload reports success, so the check stage looks for a
     * name that appears only once the upload has completed.
     */
    public class FtpUploadRunnable  implements Runnable
    {
        @Override
        public void run()
        {
            if(waitForWifiConnection() == false)return;

            Log.d("TinyPowerInit","startConnectWifi successful!");
            Log.d("TinyPowerInit","m_hostUserName = "+ftpUserName);
            Log.d("TinyPowerInit","m_hostPassWord = ******");
            Log.d("TinyPowerInit","m_RemotePath = "+remotePath);

            File file2 = new File(StorageDirectories.storageRoot+File.separator+"js.tar.gz");
            try
            {
                // null or empty stored address falls back to ApiConfig.fallbackHost, the same rule
                // the check stage uses.
                String strFsuIp = PrefsUtils.getString(TinyPowerInitActivity.this, "FSU_IP");
                if(strFsuIp == null || strFsuIp.length()<=0)
                {
                    strFsuIp = ApiConfig.fallbackHost;
                }
                Log.e("TinyPowerInit","strFsuIp = "+strFsuIp);

                final FtpClient myftp= new FtpClient(strFsuIp, ftpUserName, ftpPassword);
                Log.e("TinyPowerInit","new FTP done");

                int iOpen = 0;
                // Up to 50 tries to open, with no pause between failed tries.
                while(iOpen<50){
                    Log.e("TinyPowerInit","myftp.openConnect()");
                    try{
                        myftp.openConnect();
                    }catch(IOException ioError){
                        ioError.printStackTrace();
                        iOpen++;
                        continue;
                    }

                    Log.e("TinyPowerInit","myftp.openConnect() successful");
                    try{Thread.sleep(1000L);}catch(InterruptedException localInterruptedException6){
                        localInterruptedException6.printStackTrace();
                    }
                    break;
                }


                // The listener receives string status codes; each is matched ignoring case.
                myftp.uploadFile(file2, remotePath, "js.tar.gz", new FtpClient.FtpProgressListener() {

                    @Override
                    public void onProgress(String current, long bytes,File paramFile) {

                        Log.e("TinyPowerTrace", current);
                        if ("FTP_UPLOAD_SUCCESS".compareToIgnoreCase(current) == 0) {
                            Log.e("TinyPowerInit","-----shanchuan--successful");
                            try {
                                if(fsuType==4&&isXintang == true){
                                    myftp.rename("js.tar.gz", "FsuFirmwareUpdateEx.tar.gz");
                                }else{
                                    myftp.rename("js.tar.gz", "FtpFsuFirmwareUpdateEx.tar.gz");
                                }
                            } catch (IOException localIOException3){
                                localIOException3.printStackTrace();
                                Message renameMessage = new Message();
                                Bundle renameBundle = new Bundle();
                                renameBundle.putString("info", localIOException3.getMessage());
                                renameMessage.setData(renameBundle);
                                renameMessage.what = 6;
                                handler.sendMessage(renameMessage);
                                return;
                            }
                            // Only reached after the rename succeeded; a rename failure has
                            // already sent message 6 and returned.
                            handler.sendEmptyMessage(3);
                        } else if ("FTP_UPLOAD_LOADING".compareToIgnoreCase(current) == 0) {
                            // Percent of the local file sent so far, truncated: 512 KB of a 2 MB
                            // file gives 0.25 times 100 = 25.
                            int i = (int) (((float) bytes / (float) paramFile.length()) * 100f);
                            Log.e("TinyPowerTrace", "-----shangchuan---" + i + "%");
                            Message localMessage = new Message();
                            Bundle localBundle = new Bundle();
                            localBundle.putInt("result", i);
                            localBundle.putString("info", "上传设备进度 ");
                            localMessage.setData(localBundle);
                            localMessage.what = 2;
                            handler.sendMessage(localMessage);
                        }else if ("FTP_CONNECT_FAIL".compareToIgnoreCase(current) == 0||"FTP_UPLOAD_FAIL".compareToIgnoreCase(current) == 0) {
                            Log.e("TinyPowerInit","-----shanchuan--fail");
                            Message localMessage = new Message();
                            Bundle localBundle = new Bundle();
                            localBundle.putString("info", current);
                            localMessage.setData(localBundle);
                            localMessage.what = 6;
                            handler.sendMessage(localMessage);
                        }
                    }
                });
                myftp.closeConnect();

            }catch(IOException localIOException2){
                localIOException2.printStackTrace();
                Message localMessage = new Message();
                Bundle localBundle = new Bundle();
                localBundle.putString("info", localIOException2.getMessage());
                localMessage.setData(localBundle);
                localMessage.what = 6;
                handler.sendMessage(localMessage);
            }

        }
    }


    /**
     * Sends fsuId to the work-state URL; statusListener or statusErrorListener then posts message
     * 10 or 6.
     */
    public void checkFsuStatus()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("fsuId", fsuId);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(ApiConfig.updateWorkStateUrl,statusListener,statusErrorListener,map);
        RequestManager.getInstance().addToQueue(jsonRequest, this);
    }

    /**
     * Polls on a worker thread: the first check runs at once, then one every five seconds. An
     * available network sends message 8; 30 failed checks, about 150 seconds, send message 6.
     */
    public void waitForNetwork()
    {
        Log.e("TinyPowerInit","checkNetwork start");
        new Thread(new Runnable(){
            @Override
            public void run() {

                int iTimes = 0;
                int iMaxTimes = 30;

                Boolean isNetWorkEnable;
                while (true) {
                    isNetWorkEnable = NetworkUtils.isNetworkAvailable(
                            TinyPowerInitActivity.this);
                    if (isNetWorkEnable.booleanValue() == true) {
                        handler.sendEmptyMessage(8);
                        break;
                    }
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException localInterruptedException1) {
                        localInterruptedException1.printStackTrace();
                    }
                    iTimes++;
                    if (iTimes >= iMaxTimes) {
                        break;
                    }
                }
                if (iTimes >= iMaxTimes) {
                    Message localMessage = new Message();
                    Bundle localBundle = new Bundle();
                    localBundle.putString("info", "抱歉，更新FSU状态失败！请手动连接网络后按重试继续");
                    localMessage.setData(localBundle);
                    localMessage.what = 6;
                    handler.sendMessage(localMessage);
                } else {
                    Log.e("TinyPowerInit", "checkNetwork exit");
                }

            }

        }).start();


    }

    /**
     * The commit button reruns the stage stored in currentStage, passing stageParam as wParam.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.task_ac_back:
            finish();
            break;
            case R.id.commit_form:
            runStage(currentStage,stageParam);
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on, since the stages together can take many minutes.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.tinypowerinit_activity);
        // "wifi" is the value of Context.WIFI_SERVICE.
        wifiManager = (WifiManager)getSystemService("wifi");

        downloadReceiver = new DownloadReceiver();

        Intent localIntent=getIntent();

        fsuId=localIntent.getStringExtra("fsuid");
        fsuType=localIntent.getIntExtra("fsuType", 0);

        hasConfig=localIntent.getIntExtra("hasConfig", 0);

        isXintang = false;
        // The area map must be filled before runStage(1), because starting the download builds the
        // archive name from it; initViews must come before it too, since setStageUi uses the
        // views.
        initAreaMap();
        initViews();
        runStage(1, 0);
    }

    @Override
    protected void onDestroy() {
        // Turns Wi-Fi off again on teardown through restoreWifi.
        restoreWifi();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("my_download_rar_progress");
        filter.addAction("my_download_rar_success");
        filter.addAction("my_download_rar_fail");
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception from stopService is ignored so that unregistering the receiver still
        // happens.
        try {
            stopService(downloadIntent);
        } catch (Exception stopError) {
        }
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Handles three actions: success starts extraction on a new thread, fail sends message 6, and
     * progress forwards the "progress" extra as message 2.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {

            String strAction = paramIntent.getAction();
            Log.e("TinyPowerTrace", "onReceive action = "+strAction);

            if (strAction.equals("my_download_rar_success")) {
                Toast.makeText(TinyPowerInitActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                new Thread(packRunnable).start();
            } else if (strAction.equals("my_download_rar_fail")) {
                Toast.makeText(TinyPowerInitActivity.this, "下载失败", Toast.LENGTH_SHORT).show();

                Message localMessage = new Message();
                Bundle localBundle = new Bundle();
                localBundle.putString("info", "下载失败");
                localMessage.setData(localBundle);
                localMessage.what = 6;
                handler.sendMessage(localMessage);

            } else if (strAction.equals("my_download_rar_progress")) {
                int i = paramIntent.getIntExtra("progress", 0);
                Message localMessage = new Message();
                Bundle localBundle = new Bundle();
                localBundle.putInt("result", i);
                localBundle.putString("info", "下载文件进度 ");
                localMessage.setData(localBundle);
                localMessage.what = 2;
                handler.sendMessage(localMessage);
            }
        }
    }

    /**
     * An exception escaping runStage here would be reported as message 6.
     */
    public void startDownload()
    {
        try
        {
            runStage(2, 0);
        }catch(Exception localException)
        {
            localException.printStackTrace();
            Message localMessage = new Message();
            Bundle localBundle = new Bundle();
            localBundle.putString("info", localException.getMessage());
            localMessage.setData(localBundle);
            localMessage.what = 6;
            handler.sendMessage(localMessage);
        }

    }

    /**
     * Turns Wi-Fi off and waits on a worker thread for up to 60 one-second checks until the state
     * is DISABLED; nothing happens after the wait.
     */
    @SuppressWarnings("deprecation")
    public void restoreWifi()
    {
        wifiManager.setWifiEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while(wifiManager.getWifiState()!=WifiManager.WIFI_STATE_DISABLED && i++ < 60)
                {
                    try{Thread.sleep(1000L);}catch(InterruptedException localInterruptedException1){}
                }
            }
        }).start();
    }

    /**
     * SSID and password come from stored preferences; null or empty values fall back to
     * ApiConfig.wifiType and ApiConfig.defaultCode. WifiUtils is initialised with the application
     * context on every call.
     */
    public boolean tryConnectWifi()
    {
        String ssid = PrefsUtils.getString(TinyPowerInitActivity.this, "FSU_WIFI_NAME");
        if(ssid == null || ssid.length() <= 0)
        {
            ssid = ApiConfig.wifiType;
        }
        String passwd = PrefsUtils.getString(TinyPowerInitActivity.this, "FSU_WIFI_PASSWORD");
        if(passwd == null || passwd.length() <= 0)
        {
            passwd = ApiConfig.defaultCode;
        }
        Log.e("TinyPowerInit", "ssid = "+ssid);
        Log.e("TinyPowerInit", "passwd = ******");
        WifiUtils.getInstance().init(TinyPowerInitActivity.this
                .getApplicationContext());
        return WifiUtils.getInstance().connect(ssid, passwd);

    }

    /**
     * Deletes any local copy of the archive first, then starts DownloadService with a URL ending
     * in the UTF-8 URL-encoded archive name, since the names contain non-ASCII characters.
     * Progress and the result come back later as broadcasts to DownloadReceiver; an exception here
     * sends message 6.
     */
    public void startDownloadService(){
        Log.e("TinyPowerInit", "doDownloadFile start");
        try{

            String strRarFileName = getRarFileName();
            String strFile = StorageDirectories.storageRoot + File.separator + strRarFileName;

            if(new File(strFile).exists()){
                FileUtils.deleteFile(strFile);
            }
            String strEncodeRarFileName = URLEncoder.encode(strRarFileName, "utf-8");
            downloadIntent = new Intent(TinyPowerInitActivity.this, DownloadService.class);
            downloadIntent.putExtra("flag", "start");
            downloadIntent.putExtra("url", ApiConfig.downloadRarUrl+strEncodeRarFileName);
            downloadIntent.putExtra("fileName", strEncodeRarFileName);
            startService(downloadIntent);

        }catch(Exception downloadError){
            downloadError.printStackTrace();
            Message localMessage = new Message();
            Bundle localBundle = new Bundle();
            localBundle.putString("info", downloadError.getMessage());
            localMessage.setData(localBundle);
            localMessage.what = 6;
            handler.sendMessage(localMessage);
        }
    }

    /**
     * For mobile types it stores the chosen IPsec values and points five server-IP parameters at
     * the chosen IPsec address. Then it copies the config database into the extracted tree and
     * packages it.
     */
    Runnable zipRunnable = new Runnable(){
        @Override
        public void run(){
            if(fsuType==4||fsuType==1||fsuType==3||fsuType==100)
            {
                String sipsecip = selectedIpsecIp;
                String sipsecuser = selectedIpsecUser;
                String sipsecpwd = selectedIpsecPassword;
                String sipsecscip = selectedScIp;

                configDatabase.updateSuConfig(sipsecip, sipsecuser, sipsecpwd, sipsecscip);
                configDatabase.updateParamValue(sipsecip, "paramname = 'FsuServerIpAllCmBak'");
                configDatabase.updateParamValue(sipsecip, "paramname = 'FsuServerIpCtBak'");
                configDatabase.updateParamValue(sipsecip, "paramname = 'FsuServerIpCtMain'");
                configDatabase.updateParamValue(sipsecip, "paramname = 'FsuServerIpCuBak'");
                configDatabase.updateParamValue(sipsecip, "paramname = 'FsuServerIpCuMain'");
            }

            copyConfigDb();
            zipJsDirectory();
            // Set before message 4 is sent, so the progress thread stops no later than its next
            // tick.
            zipDone=true;
            handler.sendEmptyMessage(4);
            Log.e("TinyPowerInit", "doZip end");
        }
    };

    /**
     * Reports time-based progress, not real progress: one tick per second against 300, so 150
     * seconds show 50%. It stops when zipDone is seen or after 300 ticks and never fails the
     * stage.
     */
    Runnable zipProgressRunnable = new Runnable(){
        @Override
        public void run(){
            int i = 0;
            final int total = 300;

            do
            {
                try
                {
                    Thread.sleep(1000L);
                } catch (InterruptedException localInterruptedException2)
                {
                    localInterruptedException2.printStackTrace();
                }
                i++;

                if(zipDone==false)
                {
                    sendProgress(i, total, "压缩文件进度 ");
                }
                if(zipDone==true)
                {
                    Log.e("TinyPowerInit", "m_bZipDone = true");
                    break;
                }

            } while (i < total);

            Log.e("TinyPowerInit", "runnable3 exist");

        }
    };

    /**
     * Turns Wi-Fi off, dropping the FSU link, and waits up to 60 one-second checks for the
     * DISABLED state. Message 7 is sent in either case, so the network wait starts even if Wi-Fi
     * never reports off.
     */
    Runnable wifiDisableRunnable = new Runnable() {
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            int i = 0;
            int j = 60;
            wifiManager.setWifiEnabled(false);
            while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException localInterruptedException2) {
                }
                i++;
                if (i >= j) {
                    break;
                }
            }

            handler.sendEmptyMessage(7);

            Log.e("TinyPowerInit", "runnable4 exist");

        }
    };

    /**
     * Overwrites js/ver.txt with "VER", a 14-digit local timestamp in yyyyMMddHHmmss form and
     * CRLF. A write failure is only printed and packaging continues.
     */
    public void zipJsDirectory(){

        String strDownLoadPath = StorageDirectories.storageRoot+File.separator;
        SimpleDateFormat sdft = new SimpleDateFormat("yyyyMMddHHmmss");
        String strVerTime = "VER"+sdft.format(new Date());
        FileWriter localFileWriter = null;
        try
        {
            localFileWriter = new FileWriter(strDownLoadPath+"js/"+"ver.txt");
            localFileWriter.write(strVerTime);
            localFileWriter.write("\r\n");
            localFileWriter.flush();
            localFileWriter.close();
        } catch (IOException localIOException1){
            localIOException1.printStackTrace();
        } finally {
            if(localFileWriter != null) {
                try { localFileWriter.close(); } catch (IOException closeError) { closeError.printStackTrace(); }
            }
        }

        // Packs the js directory with js.tar as the path; the upload stage later reads js.tar.gz
        // from the same root.
        ZipUtils.zipAndGzip(strDownLoadPath+"js", strDownLoadPath + "js.tar");
    }

    /**
     * Removes js.tar.gz, js.tar and the js directory left by an earlier run, recreates an empty js
     * directory and extracts the downloaded archive into it. Any exception sends message 6 and
     * stops; success sends message 12.
     */
    Runnable packRunnable = new Runnable(){
        @Override
        public void run(){
            Log.e("TinyPowerInit", "start");
            String sTargetPath = StorageDirectories.storageRoot+ File.separator;

            try
            {
                File file1 = new File(sTargetPath+"js.tar.gz");
                if(file1.exists() == true)
                {
                    Log.e("TinyPowerInit", "The folder js.tar exists.");
                    FileUtils.delete(file1);
                }

                File file2 = new File(sTargetPath+"js.tar");
                if(file2.exists() == true)
                {
                    Log.e("TinyPowerInit", "The folder js.tar exists.");
                    FileUtils.delete(file2);
                }

                File file3 = new File(sTargetPath+"js");
                if(file3.exists() == true)
                {
                    Log.e("TinyPowerInit", "The folder js exists.");
                    FileUtils.delete(file3);
                }
                System.out.println("The folder do not exist,now trying to create a one...");
                // A failed mkdir is only printed; extraction is still attempted.
                if (file3.mkdir())
                {
                    System.out.println("Create successfully!");
                }else {
                    System.out.println("Disable to make the folder,please check the disk is full or not.");
                }

                // Reads the archive under its plain name from getRarFileName, with the same fsuId
                // and isXintang rules as the download.
                RarUtils.extract(sTargetPath+getRarFileName(), sTargetPath+"js", "rar");

            } catch (Exception localException2)
            {
                localException2.printStackTrace();
                Message localMessage = new Message();
                Bundle localBundle = new Bundle();
                localBundle.putString("info", localException2.getMessage());
                localMessage.setData(localBundle);
                localMessage.what = 6;
                handler.sendMessage(localMessage);
                return;
            }

            Log.e("TinyPowerInit", "done");
            handler.sendEmptyMessage(12);
        }
    };

    /**
     * A Volley error during the status update ends with message 6; a null error message falls back
     * to the handler's default text.
     */
    Response.ErrorListener statusErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Message localMessage = new Message();
            Bundle localBundle = new Bundle();
            localBundle.putString("info", error.getMessage());
            localMessage.setData(localBundle);
            localMessage.what = 6;
            handler.sendMessage(localMessage);
        }
    };

    /**
     * code 1 sends message 10, any other code message 6, and a missing or non-numeric code throws
     * and also sends message 6.
     */
    Response.Listener<JSONObject> statusListener = new Response.Listener<JSONObject>(){

        @Override
        public void onResponse(JSONObject response) {
            Log.e("TinyPowerInit", "response -------------> "+response.toString());
            try {
                int code = response.getInt("code");
                if(code == 1)
                {
                    handler.sendEmptyMessage(10);
                }else{
                    Message localMessage = new Message();
                    Bundle localBundle = new Bundle();
                    localBundle.putString("info","更新状态失败！");
                    localMessage.setData(localBundle);
                    localMessage.what = 6;
                    handler.sendMessage(localMessage);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Message localMessage = new Message();
                Bundle localBundle = new Bundle();
                localBundle.putString("info", e.getMessage());
                localMessage.setData(localBundle);
                localMessage.what = 6;
                handler.sendMessage(localMessage);
            }
        }
    };

    /**
     * Shared by the info query and the IP-list request, so a failure of either ends stage 3 with
     * message 6.
     */
    Response.ErrorListener fsuInfoErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Message localMessage = new Message();
            Bundle localBundle = new Bundle();
            localBundle.putString("info", error.getMessage());
            localMessage.setData(localBundle);
            localMessage.what = 6;
            handler.sendMessage(localMessage);
        }
    };

    /**
     * On code 1, fsuInfo is a JSON object held as a string and is parsed a second time. Its
     * resourceId and fsuName are written to the database with the FSU address (stored value or
     * fallback): updateFsuConfig for mobile types, updateFsuBasic for the others.
     */
    Response.Listener<JSONObject> fsuInfoListener = new Response.Listener<JSONObject>(){

        @Override
        public void onResponse(JSONObject response) {
            Log.e("TinyPowerInit", "response -------------> "+response.toString());
            try {
                int code = response.getInt("code");
                if(code == 1)
                {
                    String strFsuInfo = response.getString("fsuInfo");
                    JSONObject jsonFsuInfo = new JSONObject(strFsuInfo);
                    String fsuID = jsonFsuInfo.getString("resourceId");
                    String fsuName = jsonFsuInfo.getString("fsuName");
                    String ipAddress = PrefsUtils.getString(TinyPowerInitActivity.this, "FSU_IP");
                    if(ipAddress == null || ipAddress.length()<=0)
                    {
                        ipAddress = ApiConfig.fallbackHost;
                    }

                    if(fsuType==4||fsuType==1||fsuType==3||fsuType==100)
                    {
                        configDatabase.updateFsuConfig(fsuID, fsuName, ipAddress);
                    }else{

                        configDatabase.updateFsuBasic(fsuID, fsuName, ipAddress);
                    }
                }

                // Runs whatever code was returned; only the database write above depends on code
                // 1. Mobile types reset default parameters and fetch the IP list, and the others
                // go straight to stage 4 through message 888888.
                if(fsuType==4||fsuType==1||fsuType==3||fsuType==100)
                {
                    configDatabase.initDefaultParams();
                    Map<String, String> map = new HashMap<String, String>();
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(ApiConfig.readConfigIpUrl,ipListListener,fsuInfoErrorListener,map);
                    RequestManager.getInstance().addToQueue(jsonRequest, this);

                }else{

                    handler.sendEmptyMessage(888888);

                }


            } catch (Exception e) {
                e.printStackTrace();
                Message localMessage = new Message();
                Bundle localBundle = new Bundle();
                localBundle.putString("info", e.getMessage());
                localMessage.setData(localBundle);
                localMessage.what = 6;
                handler.sendMessage(localMessage);
            }
        }
    };

    /**
     * "info" is a JSON array held as a string. Each entry adds to five parallel lists, each value
     * followed by a comma; entries A and B give names "A,B,". An entry missing any key throws and
     * sends message 6, and an empty array passes empty strings to the dialog.
     */
    Response.Listener<JSONObject> ipListListener = new Response.Listener<JSONObject>(){

        @Override
        public void onResponse(JSONObject response) {
            Log.e("TinyPowerInit", "response -------------> "+response.toString());
            try {
                int code = response.getInt("code");
                if(code == 1)
                {
                    String strIpList = response.getString("info");
                    JSONArray jsonIpArray = new JSONArray(strIpList);
                    JSONObject jsonIpObject = new JSONObject();
                    String strIpName = "";
                    String strIpSecIP = "";
                    String strIpSecUser = "";
                    String strIpSecPwd = "";
                    String strIpSecSCIP = "";

                    for(int index = 0; index < jsonIpArray.length(); index++)
                    {
                        JSONObject item = (JSONObject) jsonIpArray.get(index);

                        strIpName += (item.getString("ipname")+",");
                        strIpSecIP += (item.getString("ipsecip")+",");
                        strIpSecUser += (item.getString("ipsecuser")+",");
                        strIpSecPwd += (item.getString("ipsecpwd")+",");
                        strIpSecSCIP += (item.getString("SCIP")+",");

                    }

                    ipNames = strIpName;
                    ipsecIps = strIpSecIP;
                    ipsecUsers = strIpSecUser;
                    ipsecPasswords = strIpSecPwd;
                    scIps = strIpSecSCIP;

                    // The dialog receives the handler, so its answer can reach the stage flow
                    // through the same message queue.
                    vpnDialog=new ConfigVpnDialog(TinyPowerInitActivity.this, strIpName, strIpSecIP, strIpSecUser, strIpSecPwd, strIpSecSCIP, handler);
                    vpnDialog.show();
                }else{
                    Message localMessage = new Message();
                    Bundle localBundle = new Bundle();
                    localBundle.putString("info","抱歉，配置FSU失败！");
                    localMessage.setData(localBundle);
                    localMessage.what = 6;
                    handler.sendMessage(localMessage);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Message localMessage = new Message();
                Bundle localBundle = new Bundle();
                localBundle.putString("info", e.getMessage());
                localMessage.setData(localBundle);
                localMessage.what = 6;
                handler.sendMessage(localMessage);
            }
        }
    };

    /**
     * First request of stage 3; the answer continues in fsuInfoListener or fsuInfoErrorListener.
     * An exception while queuing is only printed.
     */
    public void queryFsuInfo(){

        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("fsuId", fsuId);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(ApiConfig.soInfoByFsuUrl,fsuInfoListener,fsuInfoErrorListener,map);
            RequestManager.getInstance().addToQueue(jsonRequest, this);

        }catch(Exception queryError){
            queryError.printStackTrace();

        }

    }

    /**
     * Maps two-digit region codes, the first two characters of fsuId, to the names used as
     * regional archive base names.
     */
    public void initAreaMap()
    {
        areaNames.put("11", "北京");
        areaNames.put("12", "天津");
        areaNames.put("13", "河北");
        areaNames.put("14", "山西");
        areaNames.put("15", "内蒙古");
        areaNames.put("21", "辽宁");
        areaNames.put("22", "吉林");
        areaNames.put("23", "黑龙江");
        areaNames.put("31", "上海");
        areaNames.put("32", "江苏");
        areaNames.put("33", "浙江");
        areaNames.put("34", "安徽");
        areaNames.put("35", "福建");
        areaNames.put("36", "江西");
        areaNames.put("37", "山东");
        areaNames.put("41", "河南");
        areaNames.put("42", "湖北");
        areaNames.put("43", "湖南");
        areaNames.put("44", "广东");
        areaNames.put("45", "广西");
        areaNames.put("46", "海南");
        areaNames.put("50", "重庆");
        areaNames.put("51", "四川");
        areaNames.put("52", "贵州");
        areaNames.put("53", "云南");
        areaNames.put("54", "西藏");
        areaNames.put("61", "陕西");
        areaNames.put("62", "甘肃");
        areaNames.put("63", "青海");
        areaNames.put("64", "宁夏");
        areaNames.put("65", "新疆");
        areaNames.put("71", "台湾");
        areaNames.put("81", "香港");
        areaNames.put("82", "澳门");
    }

    /**
     * Copies temp/config.db from the storage root into both FsuFirmwareUpdate and
     * FsuFirmwareUpdate_old inside the extracted js tree, deleting any existing copy first. Errors
     * are only printed, and zipRunnable goes on to package the tree anyway.
     */
    public void copyConfigDb()
    {
        String sFolder = StorageDirectories.storageRoot;
        String sTempFileFolder = sFolder+"/temp/";
        String sFirmUpPath = sFolder+File.separator+"js"+File.separator+"FsuFirmwareUpdate"+File.separator;
        String sOldFirmUpPath = sFolder+File.separator+"js"+File.separator+"FsuFirmwareUpdate_old"+File.separator;
        try
        {
            File localFile = new File(sFirmUpPath+"config.db");

            if(localFile.exists()) {
                Log.e("TinyPowerInit", "Del file:"+sFirmUpPath+"config.db");
                FileUtils.deleteFile(sFirmUpPath+"config.db");
            }

            FileUtils.copyFile(sTempFileFolder+"config.db", sFirmUpPath+"config.db");

            File oldFile = new File(sOldFirmUpPath+"config.db");
            if(oldFile.exists()) {
                Log.e("TinyPowerInit", "Del file:"+sOldFirmUpPath+"config.db");
                FileUtils.deleteFile(sOldFirmUpPath+"config.db");
            }

            FileUtils.copyFile(sTempFileFolder+"config.db", sOldFirmUpPath+"config.db");

        } catch (Exception localException1)
        {
            localException1.printStackTrace();
        }
    }

    /**
     * Percent is step over total times 100, truncated: step 90 of 360 gives 25, and a step above
     * total would give more than 100.
     */
    public void sendProgress(int iStep,int iTotal,String sInfo){
        Message localMessage = new Message();
        Bundle localBundle = new Bundle();
        localBundle.putInt("result", (int) (((float)iStep / (float)iTotal) * 100));
        localBundle.putString("info", sInfo);
        localMessage.setData(localBundle);
        localMessage.what = 2;
        handler.sendMessage(localMessage);
    }

}
