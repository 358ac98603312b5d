/*
 * Lets the user enter or correct the MAC of the FSU identified by fsuId, and sends it with the
 * device's last known coordinates to a binding endpoint. onCreate builds the views, prefilling the
 * MAC from deviceInfo, then reads a location. onStop removes location updates and records the
 * stop, so onStart reads the location again. Confirming posts the request, reports the outcome by
 * toast or alert, and on success passes the MAC back through the caller's Handler. The MAC icon
 * instead sends fsuId back through that Handler and closes the dialog.
 */
package com.zalritor.ui.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;

import com.zalritor.monitor.R;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class MacBindDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String fsuId;
    private String deviceInfo;
    private TextView cancelButton;
    private TextView confirmButton;
    private EditText macEdit;
    private Handler handler;
    private TextView positionText;
    /**
     * These stay 0 when no fix is found and are then sent as "0.0"; showLocation treats both being
     * 0 as a failed lookup.
     */
    private double latitude = 0;
    private double longitude = 0;
    private ImageView macIcon;
    /**
     * Set in onStop and checked in onStart, so the location is read again only when the dialog
     * returns after a stop, not on its first start, where onCreate has already read it.
     */
    private boolean locationStopped = false;

    /**
     * Every callback is empty, so latitude and longitude change only through the
     * last-known-location reads. Registering the listener only keeps network updates requested
     * until onStop removes it.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }
    };

    public MacBindDialog(Context context, String fsuId, String deviceInfo, Handler handler) {
        super(context);
        this.context = context;
        this.fsuId = fsuId;
        this.deviceInfo = deviceInfo;
        this.handler = handler;
    }

    /**
     * Sends fsuId, the trimmed MAC, the coordinates and mode "on". The host and port come from
     * saved preferences, and each falls back to ApiConfig's backup value when it is null or empty.
     */
    private void bindFau() {
        try {
            RequestParams params = new RequestParams();
            params.put("fsuId", fsuId);

            String fsuMac = macEdit.getText().toString().trim();

            params.put("fsuMac", fsuMac);

            params.put("latitude", "" + latitude);
            params.put("longitude", "" + longitude);
            params.put("longitude", "" + longitude);
            params.put("mode", "on");


            String hostIp=PrefsUtils.getString(context, "BIND_SERVER_IP");
            String strPort=PrefsUtils.getString(context, "BIND_SERVER_PORT");

            if(hostIp==null||hostIp.length()<=0)
            {
                hostIp=ApiConfig.backupHost;
            }
            if(strPort==null||strPort.length()<=0)
            {
                strPort=ApiConfig.backupPort;
            }
            String url="http://"+hostIp+":"+strPort+"/bind/binding";

            ApiClient.sendRequest(url, params, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("hwl", "result = " + result);
                    // A null or empty reply ends silently, with no toast.
                    if (result == null || result.length() == 0) {
                        return;
                    }
                    try {
                        JSONObject temp = new JSONObject(result);
                        int code = temp.getInt("code");
                        // Only code 1 counts as success; any other code shows the server's msg. A
                        // reply that cannot be read shows a plain failure toast.
                        if (code == 1) {
                            ToastUtil.show(context, "绑定成功");
                            // Message code 135235 carries the bound MAC under "fsuMac". The MAC is
                            // read again from the field, which still holds its text after the
                            // dialog was dismissed.
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("fsuMac", macEdit.getText().toString().trim());
                            message.setData(bundle);
                            message.what = 135235;
                            handler.sendMessage(message);
                        } else {
                            String msg = temp.getString("msg");

                            showMessage("绑定失败\r\n提示信息：" + msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(context, "绑定失败");
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t) {
                    // A transport failure gets the same plain failure toast as an unreadable
                    // reply.
                    ToastUtil.show(context, "绑定失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With GPS enabled it uses the last GPS fix, or falls back to the network provider when there
     * is none. With GPS off it registers for network updates and uses the network provider's last
     * fix. If no fix exists, the coordinates keep their previous values and the status text stays
     * as it was.
     */
    private void locateDevice(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude(); //纬度
                longitude = location.getLongitude(); //经度
                showLocation(latitude, longitude);
                Log.d("qs", latitude + "--" + longitude);
            } else {
                requestNetworkLocation();
            }
        } else {
            // 监视地理位置变化，第二个和第三个参数分别为更新的最短时间minTime和最短距离minDistace
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude(); //纬度
                longitude = location.getLongitude(); //经度
                showLocation(latitude, longitude);
                Log.d("qs", latitude + "--" + longitude);
            }
        }
    }

    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.tv_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_confire);
        macEdit = (EditText) findViewById(R.id.tv_mac);

        // The placeholder text means there is nothing to prefill, so the field is left as the
        // layout sets it.
        if (!deviceInfo.equals("暂无信息"))
        {
            try {
                // The MAC is the sixth "#"-separated field, so "a#b#c#d#e#MAC" fills in "MAC".
                // With fewer than six fields the index throws, and the whole string is used
                // instead.
                String[] infos = deviceInfo.split("#");

                macEdit.setText(infos[5]);

            }
            catch(Exception e)
            {
                macEdit.setText(deviceInfo);
            }
        }

        positionText = (TextView) findViewById(R.id.position);
        macIcon = (ImageView) findViewById(R.id.im_mac);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        macIcon.setOnClickListener(this);
    }

    /**
     * The OK button's handler is empty, so pressing it only closes the alert.
     */
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("温馨提示").show();
    }

    /**
     * Shows only whether a position was found, not the coordinates. Exactly (0, 0) counts as a
     * failure.
     */
    public void showLocation(double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) {
            positionText.setText("获取失败");
        } else {
            positionText.setText("获取成功");
        }
    }

    /**
     * Registers the listener with the network provider every 1000 ms at any distance, then uses
     * that provider's last fix if there is one.
     */
    public void requestNetworkLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude(); //纬度
            longitude = location.getLongitude(); //经度
            showLocation(latitude, longitude);
            Log.d("qs", latitude + "--" + longitude);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                dismiss();
                break;
            // The dialog closes before validation, so an empty MAC only shows a toast and sends
            // nothing.
            case R.id.tv_dialog_confire:
                dismiss();
                if ("".equals(macEdit.getText().toString().trim()) || macEdit.getText().toString().trim() == null) {
                    ToastUtil.show(context, "MAC信息不能为空");
                } else {
                    bindFau();
                }
                break;
            case R.id.im_mac:
                // Sends code 3451 with fsuId in the bundle and closes the dialog. Execution then
                // falls into default, which only breaks.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("fsuId", fsuId);
                message.setData(bundle);
                message.what = 3451;
                handler.sendMessage(message);
                dismiss();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must come before setContentView, which makes later window-feature requests throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.faumacdialog);
        // Back presses and outside taps do not close the dialog, so only the two buttons and the
        // icon dismiss it.
        setCancelable(false);
        // initViews must run first because locateDevice may call showLocation, which writes to
        // positionText.
        initViews();
        locateDevice(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (locationStopped) {
            locationStopped = false;
            locateDevice(context);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Removing the listener stops network updates while the dialog is not visible.
        locationManager.removeUpdates(locationListener);
        locationStopped = true;
    }
}
