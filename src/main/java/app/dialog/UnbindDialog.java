/*
 * Offers three actions for a device identified by fsuId and fsuMac: close the dialog, hand the
 * device off to the caller, or unbind it on the server. Results reach the caller through the
 * Handler. The hand-off sends message 565653 carrying fsuId, and a successful unbind sends 787878
 * with no data. Unbinding first asks for confirmation in a separate AlertDialog. It then posts the
 * ids with mode "off" to the bind server's /bind/binding path, using the host and port stored in
 * preferences or the ApiConfig backups. Server replies are shown to the user as toasts or an
 * alert.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.ToastUtil;

import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiConfig;
import app.api.HttpCallback;
import com.loopj.android.http.RequestParams;

public class UnbindDialog extends Dialog implements View.OnClickListener {


    /**
     * This context is used for toasts, for reading preferences, and for building the confirmation
     * and result AlertDialogs. Those dialogs are created from this context, not from this dialog.
     */
    Context context;
    private Handler handler;

    private TextView cancelAgainButton;
    private TextView toMacButton;
    private TextView cancelMacButton;

    private String fsuId;
    private String fsuMac;

    /**
     * fsuId is sent both with the hand-off message and with the unbind request. fsuMac is sent
     * only with the unbind request.
     */
    public UnbindDialog(Context context, Handler handler, String fsuId, String fsuMac) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.fsuId = fsuId;
        this.fsuMac = fsuMac;
    }

    /**
     * Nothing is returned. The outcome is handled in the HttpCallback methods below, which show
     * toasts or an alert and notify the handler on success.
     */
    private void unbind() {
        try {
            RequestParams param = new RequestParams();
            param.put("fsuId", fsuId);
            param.put("fsuMac", fsuMac);
            // Latitude and longitude are always sent as the fixed string "0".
            param.put("latitude", "0");
            param.put("longitude", "0");
            param.put("mode", "off");

            // Fall back to the built-in bind server when none is stored
            String host = PrefsUtils.getString(context, "BIND_SERVER_IP");
            String port = PrefsUtils.getString(context, "BIND_SERVER_PORT");
            // A stored value of length zero is treated the same as null, so either one falls back
            // to the backup.
            if (host == null || host.length() <= 0) {
                host = ApiConfig.backupHost;
            }
            if (port == null || port.length() <= 0) {
                port = ApiConfig.backupPort;
            }

            String requestUrl = "http://" + host + ":" + port + "/bind/binding";
            ApiClient.sendRequest(requestUrl, param, new HttpCallback() {
                @Override
                public void onSuccess(String t) {
                    Log.d("UnbindDialog", "result = " + t);
                    // A null or empty reply body is ignored, and no message is shown.
                    if (t != null && t.length() != 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            int code = jsonObject.getInt("code");
                            // Only code 1 counts as success, and the handler then gets 787878 with
                            // no data. A missing "code" or "msg" key throws JSONException, which
                            // is logged and shown to the user as a failure.
                            if (code == 1) {
                                ToastUtil.show(context, "解绑成功");
                                handler.sendEmptyMessage(787878);
                            } else {
                                // For a code other than 1, the server's msg is shown in a modal
                                // alert rather than a toast, so the text stays on screen until the
                                // user dismisses it.
                                String msg = jsonObject.getString("msg");
                                showAlert("解绑失败\r\n提示信息：" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(context, "解绑失败");
                        }
                    }

                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failed request shows the same generic failure toast as a reply that cannot
                    // be parsed.
                    ToastUtil.show(context, "解绑失败");
                }

            });
        } catch (Exception e) {
            // Errors thrown while building or sending the request are only printed; no message is
            // shown to the user.
            e.printStackTrace();
        }

    }

    /**
     * The positive button's listener is empty, so clicking it just closes the AlertDialog the way
     * its buttons do by default.
     */
    public void showAlert(String s) {
        new AlertDialog.Builder(context)
                .setMessage(s)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle("温馨提示")
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.canle_again:
                dismiss();
                break;
            case R.id.tomac_again:
                // Only fsuId goes into the Bundle, under the key "fsuId".
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("fsuId", fsuId);
                msg.setData(bundle);
                msg.what = 565653;
                handler.sendMessage(msg);
                dismiss();
                break;
            case R.id.canlemac_again:
            {
                // This dialog is dismissed before the confirmation appears, so choosing cancel in
                // the confirmation returns to the screen underneath, not to this dialog.
                dismiss();
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("警告！！！");
                dialog.setMessage("您确定要取消绑定吗？");
                // Back presses and outside taps are ignored, so the confirmation closes through
                // its two buttons.
                dialog.setCancelable(false);
                dialog.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only the positive button starts the server request.
                                unbind();
                            }
                        });
                dialog.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                dialog.show();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tomacdialog);
        this.setCancelable(false);
        // The views are looked up after setContentView, because findViewById returns null before a
        // layout is set.
        cancelAgainButton = (TextView) findViewById(R.id.canle_again);
        toMacButton = (TextView) findViewById(R.id.tomac_again);
        cancelMacButton = (TextView) findViewById(R.id.canlemac_again);
        cancelAgainButton.setOnClickListener(this);
        toMacButton.setOnClickListener(this);
        cancelMacButton.setOnClickListener(this);
    }
}
