/*
 * Signs a user in against a server whose address can be changed at run time, then moves on to the
 * main screens. onCreate builds the views and, until a stored privacy flag is set, shows a dialog;
 * leaving it closes the activity, and accepting it stores the flag and starts push notifications.
 * onResume rebuilds the endpoint fields of ApiConfig from a stored host and port, then jumps
 * straight to MainTabActivity when a username and password are both stored. Pressing the login
 * button posts the credentials together with a device identifier. A network failure, an empty body
 * or codes 0, 2, 3 and 4 make it repeat the attempt through loginWithAccount, which posts only the
 * credentials to a second endpoint. On success either path saves the returned ids and the
 * credentials to preferences before starting the next activity.
 */
package com.zalritor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import app.activity.BaseActivity;
import app.api.ApiConfig;
import app.dialog.PrivacyDialog;
import app.dialog.PromptDialog;

import com.zalritor.monitor.MyApplication;
import com.zalritor.monitor.R;
import com.zalritor.ui.MainActivity;
import com.zalritor.ui.MainTabActivity;
import com.zalritor.ui.utils.PrefsUtils;
import com.zalritor.ui.utils.StringUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener and the text watcher, so every button tap arrives in
 * onClick and every edit of the two inputs arrives in afterTextChanged.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private Button            loginButton;
    private EditText          loginNumberInput, passwordInput;
    private RelativeLayout    rootLayout;
    private TextView          questionsView, codeLoginView,allocationView;


    /**
     * userName and password are read again from the inputs at the start of each login request and
     * then used inside the network callbacks; savedUserName and savedPassword are only filled and
     * checked in onResume.
     */
    private String userName, password,savedUserName,savedPassword;
    /**
     * Filled by loginWithImei just before its request, and set to an empty string when no
     * identifier can be read.
     */
    private String imei;
    /**
     * Created in initViews, so initViews has to run before any login call; the network callbacks
     * only reach it through runOnUiThread.
     */
    private PromptDialog toaster;
    /**
     * Static, so the sequence number handed to JPushInterface.setAlias keeps rising across
     * instances of this activity for as long as the process lives; the post-increment passes 1 on
     * the first successful login, then 2, and so on.
     */
    private static int aliasCounter = 1;

    /**
     * 返回设备标识，取不到IMEI时使用ANDROID_ID
     */
    private String getDeviceImei() {
        // getDeviceId can throw SecurityException when the phone-state permission is missing,
        // which is why loginWithImei wraps this call in a catch-all.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String deviceId     = tm.getDeviceId();
        Log.d("wy", "1.deviceId = " + deviceId);
        // A null device id falls back to Settings.Secure.ANDROID_ID. The result can still be null,
        // and the caller maps that case to an empty string.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d("wy", "2.deviceId = " + deviceId);
        }
        return deviceId;
    }

    private void initViews() {
        toaster = new PromptDialog(this);
        // The prompt can be cancelled by the user, has corners rounded by 3.0 and shows each
        // message for 2000 ms.
        toaster.getConfig().setCancelable(true).setCornerRadius(3.0F).setDuration(2000L);
        loginButton = (Button) findViewById(R.id.login_btn);
        loginNumberInput = (EditText) findViewById(R.id.login_number);
        passwordInput = (EditText) findViewById(R.id.login_password);
        rootLayout = (RelativeLayout) findViewById(R.id.scrollviewRootLayout);
        questionsView = (TextView) findViewById(R.id.login_questions);
        codeLoginView = (TextView) findViewById(R.id.code_login);

        // Taps on the password field also reach onClick, where they match no case and fall to the
        // default branch.
        codeLoginView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        // Both inputs are watched, but afterTextChanged checks only the number field. The button
        // is therefore enabled as soon as a number is typed, whatever the password field holds.
        loginNumberInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        allocationView =(TextView) findViewById(R.id.allocation);
        // The allocation link opens AllocationActivity; when the user returns, onResume runs again
        // and rereads the stored allocation address.
        allocationView.setOnClickListener(this);
    }

    private void showPrivacyDialog() {
        /** 隐私弹窗 */
        final PrivacyDialog dialog    = new PrivacyDialog(this);
        TextView            tvDes     = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        TextView            btnExit   = (TextView) dialog.findViewById(R.id.btn_exit);
        TextView            btnEnter  = (TextView) dialog.findViewById(R.id.btn_enter);
        // The dialog is shown before its text and width are filled in; the later changes apply to
        // the window that is already visible.
        dialog.show();

        String str = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both key phrases have to occur inside the tips text, because the span ranges below start
        // at these offsets. For example, a key of length 4 found at index 10 is styled over the
        // range 10 to 14.
        int star1 = str.indexOf(key1);
        int star2 = str.indexOf(key2);
        SpannableString span = new SpannableString(str);
        // SPAN_EXCLUSIVE_INCLUSIVE keeps text typed at the end of a range inside the span; here
        // the text is fixed, so only the range itself matters.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), star1, star1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), star2, star2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The second argument, true, means the size 18 is in density-independent pixels, so the
        // keys look the same size on screens of any density.
        span.setSpan(new AbsoluteSizeSpan(18, true), star1, star1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(18, true), star2, star2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Tapping the first key opens TermsActivity. updateDrawState is overridden without calling
        // super, so the link gets no underline and keeps the blue set by the ForegroundColorSpan
        // instead of the default link color.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, TermsActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, star1, star1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The second key opens PrivacyPolicyActivity, styled the same way as the first.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, star2, star2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // A highlight color of 0 is fully transparent, so tapping a link does not flash a
        // background behind it.
        tvDes.setHighlightColor(0); //去掉背景 通过代码设置Span
        // Without LinkMovementMethod the TextView would not send touches to the ClickableSpans,
        // and neither link would respond.
        tvDes.setMovementMethod(LinkMovementMethod.getInstance());
        tvDes.setText(span);

        WindowManager wm = this.getWindowManager();
        Display       d  = wm.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The dialog takes 80% of the display width, cast down to an int; a 1080-px-wide display
        // gives 864 px.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);

        // Leaving the dialog also ends the activity without storing the flag, so the dialog
        // appears again the next time onCreate runs.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Stores the flag that onCreate checks, so the dialog is not shown again after the
                // user accepts it.
                PrefsUtils.putBoolean(LoginActivity.this, "acceptPrivacy", true);
                JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
                MyApplication application = (MyApplication) getApplication();
                // JPush debug logging and initialisation happen here, only after the user accepts,
                // and before any alias can be set on a successful login.
                JPushInterface.init(MyApplication.getAppContext());     		// 初始化 JPush

            }
        });
    }

    /**
     * 用户名、密码登录
     */
    public void loginWithAccount() {
        // Reads the two inputs again, trimmed, then posts them as form fields logName and passWord
        // to ApiConfig.egLoginUrl.
        userName = loginNumberInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        // A new OkHttpClient is created for every call; nothing keeps it after the request.
        OkHttpClient httpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("logName", userName)
                .add("passWord", password);
        FormBody formBody = formBuilder.build();
        Request httpRequest = new Request.Builder()
                .url(ApiConfig.egLoginUrl)
                .post(formBody).build();
        // enqueue runs the request asynchronously, and both callbacks run on an OkHttp worker
        // thread. Every prompt is therefore posted through runOnUiThread.
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                Log.e("wy", String.valueOf(e.getMessage()));
                //登录失败提示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toaster.showError("登录失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads and closes the whole body and never returns null, so in
                // practice the check below catches an empty response.
                String responseData = response.body().string();
                if (responseData == null || responseData.length() == 0) {
                    //登录失败提示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toaster.showError("登录失败");
                        }
                    });
                    return;
                }
                Log.d("wy", "response -------------> " + responseData);

                try {
                    JSONObject jsonObj = new JSONObject(responseData);
                    // getInt throws JSONException when code is missing or is not a number, and the
                    // catch at the end shows the generic failure message.
                    int code = jsonObj.getInt("code");
                    // Code 1 is success: the returned numeric id and the typed credentials are
                    // stored, then MainActivity replaces this screen. The device-id path goes to
                    // MainTabActivity instead.
                    if (code == 1) {
                        //登录成功提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showSuccess("登录成功");
                            }
                        });
                        Log.d("wy", "登录成功!");
                        int id = jsonObj.getInt("id");
                        Log.d("wy", "id = " + id);
                        //保存用户的id
                        PrefsUtils.putInt(LoginActivity.this, "id", id);
                        //保存用户名和密码
                        PrefsUtils.putString(LoginActivity.this, "user_name", userName);
                        PrefsUtils.putString(LoginActivity.this, "password", password);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (code == 2) {
                        // The prompt for code 2 tells the user that the username or password must
                        // not be empty.
                        Log.d("登录状态====>", "用户名不存在!");
                        //登录失败提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showError("用户或密码不能为空");
                            }
                        });
                    } else if (code == 3) {
                        // Code 3 maps to an unknown user and code 4 to a wrong password; each only
                        // shows a prompt, and the user stays on this screen.
                        Log.d("登录状态====>", "用户名不存在!");
                        //登录失败提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showError("用户名不存在");
                            }
                        });
                    } else if (code == 4) {
                        Log.d("登录状态====>", "密码错误!");
                        //登录失败提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showError("密码错误");
                            }
                        });
                    } else if (code == 0) {
                        //登录失败提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showError("登录失败");
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Covers malformed JSON and a missing or non-numeric code. The same generic
                    // failure prompt is shown.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toaster.showError("登录失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * 携带设备标识登录，失败时改用用户名、密码登录
     */
    public void loginWithImei() {
        // The catch turns any exception from reading the device id into an empty string, so the
        // login can still go ahead without it.
        try {
            imei = getDeviceImei();
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }
        // FormBody.Builder.add does not accept a null value, so a null id also becomes an empty
        // string before it is added to the form.
        if (imei == null) {
            imei = "";
        }
        // userName and password are written here and read again later by the success branch;
        // loginWithAccount reads the inputs again on its own.
        userName = loginNumberInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();


        OkHttpClient httpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("logName", userName)
                .add("passWord", password)
                .add("imei",imei);
        FormBody formBody = formBuilder.build();
        // loginUrl is one of the fields onResume rebuilds from the stored allocation address, so
        // this request follows whatever address was chosen last.
        Request httpRequest = new Request.Builder()
                .url(ApiConfig.loginUrl)
                .post(formBody).build();
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                Log.e("wy", String.valueOf(e.getMessage()));
                //登录失败提示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toaster.showError("登录失败");
                    }
                });
                // After a network failure the error prompt is queued and the same credentials are
                // sent to the account endpoint, whose own callbacks show a second prompt.
                loginWithAccount();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                if (responseData == null || responseData.length() == 0) {
                    //登录失败提示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toaster.showError("登录失败");
                        }
                    });
                    // An empty body is handled like a network failure: the prompt is shown, then
                    // the call falls back to loginWithAccount.
                    loginWithAccount();
                    return;
                }
                Log.d("wy", "response -------------> " + responseData);

                try {
                    JSONObject jsonObj = new JSONObject(responseData);
                    int code = jsonObj.getInt("code");
                    // On code 1 the four id fields must all be present; getString throws for any
                    // missing key, and the catch below then shows the failure prompt.
                    if (code == 1) {
                        //登录成功提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showSuccess("登录成功");
                            }
                        });

                        final String userId = jsonObj.getString("userId");
                        final String projectId = jsonObj.getString("projectId");
                        final String roleId = jsonObj.getString("roleId");
                        final String roleType = jsonObj.getString("roleType");
                        // The user id is stored under the key memberid, not userId, so readers of
                        // the preferences must use that name.
                        PrefsUtils.putString(LoginActivity.this, "memberid", userId);
                        PrefsUtils.putString(LoginActivity.this, "projectId", projectId);
                        PrefsUtils.putString(LoginActivity.this, "roleId", roleId);
                        PrefsUtils.putString(LoginActivity.this, "roleType", roleType);
                        // A fixed value of "4" is stored under FSU_CARRIER_TYPE on every
                        // successful login through this path.
                        PrefsUtils.putString(LoginActivity.this, "FSU_CARRIER_TYPE", "4");
                        //保存用户名和密码
                        PrefsUtils.putString(LoginActivity.this, "user_name", userName);
                        PrefsUtils.putString(LoginActivity.this, "password", password);
                        //保存fsu下载标记
                        PrefsUtils.putBoolean(LoginActivity.this,"fsu_must_download_switch",true);
                        Log.d("wy", "登录成功!");
                        // The alias, preference write and navigation run on the UI thread because
                        // they touch the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The alias joins the server id derived in onResume and the
                                // returned user id with an underscore; a server id S and a user id
                                // 7 give "S_7".
                                String alias = ApiConfig.primaryServerId + "_" + userId;
                                // Each call gets a new sequence number from the static counter,
                                // and the same alias string is saved under the key alias.
                                JPushInterface.setAlias(LoginActivity.this, aliasCounter++, alias);
                                PrefsUtils.putString(LoginActivity.this, "alias", alias);
                                // Success on this path opens MainTabActivity and then finishes
                                // this activity, so the back button does not return to the login
                                // screen.
                                Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else if (code == 2) {
                        Log.d("登录状态====>", "用户名不存在!");
                        //登录失败提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 2 shows the blank-credentials prompt, then tries again
                                // through the account endpoint.
                                toaster.showError("用户或密码不能为空");
                            }
                        });
                        // Codes 2, 3, 4 and 0 each show their prompt and then call
                        // loginWithAccount, which sends the same credentials to egLoginUrl and
                        // handles that answer on its own.
                        loginWithAccount();
                    } else if (code == 3) {
                        Log.d("登录状态====>", "用户名不存在!");
                        //登录失败提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showError("用户名不存在");
                            }
                        });
                        loginWithAccount();
                    } else if (code == 4) {
                        Log.d("登录状态====>", "密码错误!");
                        //登录失败提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showError("密码错误");
                            }
                        });
                        loginWithAccount();
                    } else if (code == 0) {
                        //登录失败提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toaster.showError("登录失败");
                            }
                        });
                        loginWithAccount();
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete response shows the failure prompt and ends here;
                    // unlike the branches above it does not call loginWithAccount.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toaster.showError("登录失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Required by TextWatcher; only the after-change callback does anything.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the number field decides the button state: any text, even spaces, enables it.
        boolean Sta = loginNumberInput.getText().length() > 0;

        if (Sta) {
            // A non-empty number field swaps in the active login background and enables the
            // button.
            loginButton.setBackgroundDrawable(this.getResources().
                    getDrawable(R.drawable.login_btn_color));
            loginButton.setEnabled(true);
        } else {
            // An empty number field swaps in the other background and disables the button, so no
            // login can start.
            loginButton.setBackgroundDrawable(this.getResources().
                    getDrawable(R.drawable.btn_enable_blue));
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, because this activity is the single listener for the allocation
        // link, the login button, the code-login view and the password field.
        switch (v.getId()) {
            case R.id.allocation:{
                Intent intent = new Intent(this,AllocationActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.login_btn:{
                try {
                    // The loading message appears before the request starts; later success or
                    // error prompts use the same PromptDialog.
                    toaster.showLoadingMessage("正在登录...");
                    //隐藏软键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Hiding the keyboard and the entry animation run first; loginWithImei then
                    // starts the asynchronous request and returns at once.
                    enterWithAnimation();
                    loginWithImei();
                } catch (Exception e) {
                    // Any exception while starting the login is printed and swallowed, and the
                    // activity stays open.
                    e.printStackTrace();
                }
                break;
            }
            default: break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before onResume, because onResume writes the stored credentials into
        // the input fields.
        setContentView(R.layout.login_activity);
        initViews();
        //进入应用,判断是否已经记录有隐私政策同意标志
        boolean hasAcceptPrivacy = PrefsUtils.getBoolean(this, "acceptPrivacy");
        // The dialog is shown whenever the stored flag is not true, which includes the first
        // launch before anything has been stored.
        if (!hasAcceptPrivacy) {
            showPrivacyDialog();
        }
    }

    @Override
    protected void onResume() {
        // Runs on first start and again on each return to this screen, for example after
        // AllocationActivity closes.
        super.onResume();

        //加载分配地址信息
        String allocationIp = PrefsUtils.getString(this, "allocation_ip");
        // Both the host and the ports must be non-empty; otherwise every ApiConfig field keeps the
        // value it already had.
        String allocationPorts = PrefsUtils.getString(this,"allocation_ports");
        if (!StringUtils.isEmpty(allocationIp)&&!StringUtils.isEmpty(allocationPorts)) {
            ApiConfig.primaryHost = allocationIp;
            ApiConfig.primaryPort = allocationPorts;
            // The server id is the host with its dots removed, so a host written a.b.c.d becomes
            // abcd; it prefixes the push alias on login.
            ApiConfig.primaryServerId = allocationIp.replace(".", "");
            ApiConfig.baseUrl = "http://" + ApiConfig.primaryHost + ":" + ApiConfig.primaryPort + "/";

            //应用登录地址
            ApiConfig.loginUrl = ApiConfig.baseUrl + "S3Program/data/login_checkLoginByPhone.action";
            //应用获取城市地址
            ApiConfig.cityListUrl = ApiConfig.baseUrl + "BlueToothEntranceGuard/app/appArea_findAllCity.action";
            //应用根据城市编码获取按州信息
            ApiConfig.areaByCodeUrl = ApiConfig.baseUrl + "BlueToothEntranceGuard/app/appArea_findAllAreaByLsccode.action?lsccode=";
            //应用根据按州编码获取站点信息
            ApiConfig.siteByAreaUrl = ApiConfig.baseUrl + "BlueToothEntranceGuard/app/appArea_getAllSiteByAreaId.action?lsccode=";
            //应用根据站点编码获取内部设备信息
            ApiConfig.soTableUrl = ApiConfig.baseUrl + "BlueToothEntranceGuard/app/appArea_getAllSoTable.action?lsccode=";
            //应用根据手机ID获取用户任务
            ApiConfig.taskByPhoneUrl = ApiConfig.baseUrl + "BlueToothEntranceGuard/data/TaskByPhoneAction_getTaskByPhone.action";
            //应用根据任务ID获取任务锁头
            ApiConfig.lockSetByTaskUrl = ApiConfig.baseUrl + "BlueToothEntranceGuard/data/TaskByPhoneAction_getLockSetByTaskId.action";
            //应用根据用户ID获取有效锁头信息
            ApiConfig.validLockSetUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/data/TaskByPhoneAction_getValidLockSetByUserId.action";
            //应用根据用户ID获取有效电子钥匙任务
            ApiConfig.validEKeyTaskUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/data/ElectronicKeyAction_getValidEKeyTaskByUserId.action";
            //应用根据任务获取锁控列表
            ApiConfig.ekeyLocksetUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/data/ElectronicKeyAction_getEkeyLocksetByTask.action";
            //应用保存开锁信息
            ApiConfig.saveUnlockDataUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockData.action";
            //应用根据锁控ID获取锁控参数
            ApiConfig.lockSetByIdUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/why/whylockSet_FindLockSetByPhone.action?id=";
            //应用同步数据参数
            ApiConfig.syncRecordUrl = ApiConfig.baseUrl + "BlueToothEntranceGuard/why/whyDataRecord_synchronizeWithPhone.action";
            //应用保存任务
            ApiConfig.saveTaskUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/data/TaskByPhoneAction_saveTaskByPhone.action";
            //应用分页获取锁头信息
            ApiConfig.lockSetPageUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/data/LocketSetAction_getLockSetByPageAndInfo.action";
            //应用分页获取电子钥匙信息
            ApiConfig.ekeyPageUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/data/ElectronicKeyAction_getEKeyByPageAndInfo.action";
            //应用保存开锁信息（手机）
            ApiConfig.saveUnlockByPhoneUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/why/whyUnLockData_SaveUnLockDataByPhone.action";
            //应用切换开门请求
            ApiConfig.switchControlUrl = ApiConfig.baseUrl + "BlueToothEntranceGuard/app/appSwitch_switchControlByApp.action?lscCode=";

            //应用获取告警数据
            ApiConfig.alarmDataUrl = ApiConfig.baseUrl+"S3Program/test/alarmdata_getAlarmData.do?page=";
            //应用获取历史告警数据
            ApiConfig.hisAlarmDataUrl = ApiConfig.baseUrl+"S3Program/test/alarmdata_getHisAlarmData.do?page=";
            //根据用户id获取设备表
            ApiConfig.soTableByParamUrl =ApiConfig.baseUrl+"BlueToothEntranceGuard/app/appSo_getSoTableByParam.action?memberId=";
            //根据用户id获取设备数据
            ApiConfig.soObjectDataUrl =ApiConfig.baseUrl+"BlueToothEntranceGuard/app/appSo_getSoObjectDataByParam.action?memberId=";
            //分页获取实时数据
            ApiConfig.realDataPageUrl =ApiConfig.baseUrl+"BlueToothEntranceGuard/app/appSo_getRealDataByParamPage.action?lscCode=";
            //应用开关控制
            ApiConfig.switchControlAppUrl =ApiConfig.baseUrl+"BlueToothEntranceGuard/app/switch_switchControlByApp.action?lscCode=";

            //扫一扫控制
            ApiConfig.scanControlUrl = ApiConfig.baseUrl+"BlueToothEntranceGuard/app/appSwitch_scanControlByApp.action?imei=";
            //fsu树结构
            ApiConfig.fsuTreeUrl =ApiConfig.baseUrl + "S3Program/data/fsu_getFSUTreeById.do?type=";
            //fsu状态查询详情
            ApiConfig.suListUrl = ApiConfig.baseUrl+"S3/app/appSu_getListById.action?type=";
            //保存事件列表
            ApiConfig.saveEventListUrl = ApiConfig.baseUrl+"S3/app/appEventList_saveEventList.action";
            //新增事件工单
            ApiConfig.saveEventTaskUrl = ApiConfig.baseUrl+"S3/data/eventList_saveEventAndTask.action";
            //修改工单
            ApiConfig.modifyTaskUrl = ApiConfig.baseUrl+"S3/data/task_modifyTask.action";
            //保存FSU入网申请
            ApiConfig.saveNetInApplyUrl = ApiConfig.baseUrl+"S3/app/fsuNetInApply_saveFsuNetInApply.action";
            //更新工单状态
            ApiConfig.updateTaskStateUrl = ApiConfig.baseUrl+"S3/app/appTask_updTaskHandleState.action?taskId=";
            //分页获取任务
            ApiConfig.pageTaskUrl = ApiConfig.baseUrl+"S3/app/appTask_pageTask.action";
            //配置下载-获取流程树
            ApiConfig.deployPdListUrl = ApiConfig.baseUrl+"S3/test/activitiDeploy_findDepPDListPage.do?page=1&rows=10";
            //配置下载-启动流程
            ApiConfig.startProcessUrl = ApiConfig.baseUrl+"S3/test/activiti_AppstartProcessInstance.do?processKey=";
            //配置下载-获取工单详情
            ApiConfig.taskInfoUrl = ApiConfig.baseUrl+"S3/app/appTask_getTaskInfoById.action";

            // All endpoint fields are static on ApiConfig, so once this block runs every other
            // screen in the process uses the chosen server.
            ApiConfig.fsuTreeAppUrl = ApiConfig.baseUrl+"S3/app/appFsu_getFSUTreeById.action?type=";
            //配置下载-获取FSUConfig
            ApiConfig.fsuConfigUrl = ApiConfig.baseUrl+"S3/test/fsu_getFSUConfig.do?fsuId=";
            ApiConfig.listLockByFsuUrl = ApiConfig.baseUrl+"S3/apps/lock_listLockByFsuId.do?fsuId=";
            ApiConfig.alarmSensorByFsuUrl = ApiConfig.baseUrl+"S3/data/sensorTable_listAlarmSensorByCheckFsuId.do?fsuId=";
            ApiConfig.sensorByFsuUrl = ApiConfig.baseUrl+"S3/data/sensorTable_listSensorByCheckFsuId.do?fsuId=";
            ApiConfig.checkFsuDataUrl = ApiConfig.baseUrl+"S3/test/fsu_checkData.do?fsuId=";
            ApiConfig.updateFsuStatusUrl = ApiConfig.baseUrl+"S3/app/appFsu_updFsustatustable.do?fsuId=";
            ApiConfig.saveFsuAuditUrl = ApiConfig.baseUrl+"S3/data/fsuAudit_saveFsuAudit.do";
            ApiConfig.scanFsuInfoUrl = ApiConfig.baseUrl+"S3/app/appFsu_getScanFsuInfo.do?fsuId=";
            ApiConfig.saveLockUrl = ApiConfig.baseUrl+"S3/apps/lock_saveLock.action";

            // The valid-FSU query starts with longitude; the caller appends the value and any
            // later parameters.
            ApiConfig.validFsuUrl = ApiConfig.baseUrl+"S3/app/appFsu_getValidFSU.action?longitude=";
            //设置appVersion
            ApiConfig.appVersion = "1.2.8";

            /** S3EG接口 */
            ApiConfig.sendOpenDoorUrl  = ApiConfig.baseUrl + "S3EG/test/egSo_sendOpenDoorOrder.do?fsuId=";
            // realDataUrl and realDataAltUrl are built from the same path, so both point at the
            // same endpoint.
            ApiConfig.realDataUrl      = ApiConfig.baseUrl + "S3Program/test/fsu_getRealData.do?fsuId=";
            ApiConfig.realDataAltUrl   = ApiConfig.baseUrl + "S3Program/test/fsu_getRealData.do?fsuId=";
            ApiConfig.soTypeNameUrl    = ApiConfig.baseUrl + "S3Program/data/config_getSoTypeName.do";
            ApiConfig.confirmUserUrl   = ApiConfig.baseUrl + "S3Program/data/config_getConfirmUser.do";
            ApiConfig.positionFsuUrl   = ApiConfig.baseUrl + "S3Program/data/fsu_findPositionFsuOrArea.do";
            // The download and upload URLs carry a fixed fsuId in their query, unlike the others,
            // which leave the id for the caller.
            ApiConfig.downloadXmlUrl   = ApiConfig.baseUrl + "S3Program/data/file_downloadXMLFile.do?fsuId=20000000990000";
            ApiConfig.uploadFileUrl    = ApiConfig.baseUrl + "S3Program/data/file_uploadfileByphone.do?fsuId=20000000990000";
            ApiConfig.createXmlUrl     = ApiConfig.baseUrl + "S3Program/data/file_createXml.do";
            ApiConfig.downloadRarUrl   = ApiConfig.baseUrl + "S3Program/data/file_downloadRar.do?fileName=";
            ApiConfig.checkFileUrl     = ApiConfig.baseUrl + "S3Program/data/file_checkfile.do";
            ApiConfig.soInfoByFsuUrl   = ApiConfig.baseUrl + "S3Program/data/so_getSoInfoByFsuId.do";
            // These values are constants and do not depend on the stored address; fallbackBaseUrl
            // is built from fallbackHost and fallbackPort, not from primaryHost.
            ApiConfig.wifiType         = "PT_WIFI";
            ApiConfig.defaultCode      = "123456789";
            ApiConfig.fallbackHost     = "192.168.1.50";
            ApiConfig.fallbackPort     = "8080";
            ApiConfig.fallbackBaseUrl  = "http://" + ApiConfig.fallbackHost + ":" + ApiConfig.fallbackPort + "/";
            // The work-state and config-IP endpoints, like the FSU config endpoints below, are
            // built from baseUrl.
            ApiConfig.updateWorkStateUrl = ApiConfig.baseUrl + "S3Program/data/fsu_updFSUWorkStateByfsuId.do";
            ApiConfig.readConfigIpUrl    = ApiConfig.baseUrl + "S3Program/data/file_readConfigIP.do";
            ApiConfig.listSmUrl          = ApiConfig.baseUrl + "S3Program/data/fsuConfig_listSm.do?soType=";
            ApiConfig.listSpUrl          = ApiConfig.baseUrl + "S3Program/data/fsuConfig_listSp.do?soType=";
            ApiConfig.listAioUrl         = ApiConfig.baseUrl + "S3Program/data/fsuConfig_listAio.do?attrib=";
            ApiConfig.addFsuByTempletUrl = ApiConfig.baseUrl + "S3Program/data/fsuConfig_addFsuByTemplet.do";
            ApiConfig.addTempletFsuUrl   = ApiConfig.baseUrl + "S3Program/data/fsuConfig_addTempletFsuByData.do";
            ApiConfig.getTFsuUrl         = ApiConfig.baseUrl + "S3Program/data/fsuConfig_getTFsu.do";
            ApiConfig.pageFsuTempletUrl  = ApiConfig.baseUrl + "S3Program/data/fsuConfig_pageFsuTemplet.do";
            ApiConfig.addFsuByTypeUrl    = ApiConfig.baseUrl + "S3Program/data/fsuConfig_addFsuByfsuType.do";
            ApiConfig.getTFsuFromTempletUrl = ApiConfig.baseUrl + "S3Program/data/fsuConfig_getTFsuFromTemplet.do";
            ApiConfig.deleteTempletFsuUrl = ApiConfig.baseUrl + "S3Program/data/fsuConfig_deleteTempletFsuByFsuType.do";
            //下载FSU数据库接口
            ApiConfig.downloadFsuDbUrl = ApiConfig.baseUrl+ "S3Program/data/fsuConfig_downloadFSUDB.do?fsuId=";
            //区域树接口
            ApiConfig.findExitAreaTreeUrl = ApiConfig.baseUrl+"ams/station/findExitAreaTree";
            //设备类型字典查询接口
            ApiConfig.dictMainKeyUrl = ApiConfig.baseUrl+"ams/sotype/getDictMainKey?dictId=12";
            //图片上传接口
            ApiConfig.uploadPicUrl = ApiConfig.baseUrl + "DH10/test/whypic_disposeMultipartEntityUp.do";
            //视频获取接口
            ApiConfig.findVideoUrl = ApiConfig.baseUrl+"S3Program/data/fsu_findVideo.do?";
            //配置下载-获取字典数据
            ApiConfig.bindDicDataUrl = ApiConfig.baseUrl + "S3Program/data/s3config_getBindDicDataInfo.do?DicId=2";
            //配置下载-获取厂家列表
            ApiConfig.factoryInfoListUrl = ApiConfig.baseUrl + "S3Program/data/s3config_getFindFactoryInfoList.do";
            //配置下载-根据厂家获取FSU ID
            ApiConfig.fsuIdByFactoryUrl = ApiConfig.baseUrl + "S3Program/data/s3config_getFSUID.do?factoryid=";
            //配置下载-添加配置数据
            ApiConfig.addConfigDataUrl = ApiConfig.baseUrl + "S3Program/data/s3config_addConfigData.do";
            //配置下载-获取FSU设备传感器
            ApiConfig.soSensorByFsuUrl = ApiConfig.baseUrl + "S3Program/data/fsuConfig_getSoSensorByFSU.do?fsuId=";
            //配置下载-获取FSU节点信息
            ApiConfig.nodeFsuInfoUrl = ApiConfig.baseUrl + "S3Program/data/s3config_getNodeFSUInfo.do?fsuId=";
            // The node-list query ends with fsuId=, so the caller appends the FSU id.
            ApiConfig.nodeListUrl = ApiConfig.baseUrl + "S3Program/data/s3config_getNodeListByFsuId.do?fsuId=";
            //接口地址(Web端)
            ApiConfig.webLoginUrl = ApiConfig.baseUrl + "S3Web/omm/user/LoginCheck_getLogin.action";
            //场景分页获取
            ApiConfig.scenePageUrl = ApiConfig.baseUrl + "S3Web/omm/elect/SceneAction_getScenePageForScene.action";
            //累计结果
            ApiConfig.sumResultsUrl = ApiConfig.baseUrl + "S3Web/omm/elect/ResultAction_getSumResults.action";
            //结果列表
            ApiConfig.resultsListUrl = ApiConfig.baseUrl + "S3Web/omm/elect/ResultAction_getResultsList.action";
            //同比数据
            ApiConfig.yearOnYearUrl = ApiConfig.baseUrl + "S3Web/omm/elect/ResultAction_getYearOnYear.action";
            //结果分页
            ApiConfig.resultPageUrl = ApiConfig.baseUrl + "S3Web/omm/elect/ResultAction_getResultPage.action";
            //记录分页
            ApiConfig.recordPageUrl = ApiConfig.baseUrl + "S3Web/omm/elect/ResultAction_getRecordPage.action";

            // mirrorBaseUrl is built the same way as baseUrl, from the same host and port.
            ApiConfig.mirrorBaseUrl = "http://" + ApiConfig.primaryHost + ":" + ApiConfig.primaryPort + "/";

        }
        // The credentials saved by a successful login are read back here on every resume.
        savedUserName = PrefsUtils.getString(this, "user_name");
        savedPassword = PrefsUtils.getString(this, "password");
        // When both are stored the screen is skipped entirely and MainTabActivity opens without
        // any network request; clearing either preference makes the login form appear.
        if (!StringUtils.isEmpty(savedUserName) && !StringUtils.isEmpty(savedPassword)) {
            // Filling the number field triggers afterTextChanged, which enables the login button
            // before the activity finishes.
            loginNumberInput.setText(savedUserName);
            passwordInput.setText(savedPassword);
            Intent intent = new Intent(this, MainTabActivity.class);
            startActivity(intent);
            // finish removes the login screen from the back stack, so pressing back in
            // MainTabActivity does not return here.
            finish();
        }
    }



}
