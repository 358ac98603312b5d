package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiConfig;
import app.lock.StorageDirectories;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.zalritor.monitor.R;
import com.zalritor.ui.MainActivity;
import com.zalritor.ui.MainTabActivity;
import com.zalritor.ui.activity.AllocationActivity;
import com.zalritor.ui.activity.ApplyAffairActivity;
import com.zalritor.ui.activity.CameraAreaViewActivity;
import com.zalritor.ui.activity.EnergyViewActivity;
import com.zalritor.ui.activity.FsuDetailViewActivity;
import com.zalritor.ui.activity.FsuToMac;
import com.zalritor.ui.activity.LoginActivity;
import com.zalritor.ui.activity.ManagementCenterActivity;
import com.zalritor.ui.activity.MineActivity;
import com.zalritor.ui.activity.PrivacyPolicyActivity;
import com.zalritor.ui.activity.RegistrationIDActivity;
import com.zalritor.ui.activity.TermsActivity;
import com.zalritor.ui.activity.VersionActivity;
import com.zalritor.ui.activity.AlarmActivity;
import com.zalritor.ui.service.UpdateService;
import com.zalritor.ui.utils.LoginAgainDialog;
import com.zalritor.ui.utils.PrefsUtils;

import java.io.File;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.AppHarness;
import standin.MonitorServer;

/** The start and the account jobs from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private MonitorServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        ApiConfig.copyDb = true; // a new process copies the bundled databases again
        server = AppHarness.startServer(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startCopiesTheDatabasesAndSwitchesTheMainTabs() {
        MainTabActivity tabs = AppHarness.follow(AppHarness.launch(), MainTabActivity.class);
        for (String name : new String[] {"BleDb.db", "config.db", "module.db", "modulemobile.db", "data.db"}) {
            assertTrue(name, new File(StorageDirectories.storageRoot, name).isFile());
        }
        TextView title = tabs.findViewById(R.id.main_title_txt);
        tabs.findViewById(R.id.frame_forum).performClick();
        assertEquals("two", tabs.getTabHost().getCurrentTabTag());
        assertEquals("我的", title.getText().toString());
        tabs.findViewById(R.id.frame_home).performClick();
        assertEquals("one", tabs.getTabHost().getCurrentTabTag());
        assertEquals("管理中心", title.getText().toString());
    }

    /** The main tabs open as the home tab sets them: its title, its selected icon and its blue label. */
    @Test
    public void mainTabsOpenLookingAsTheHomeTabMakesThem() {
        MainTabActivity tabs = AppHarness.follow(AppHarness.launch(), MainTabActivity.class);
        assertEquals("one", tabs.getTabHost().getCurrentTabTag());
        assertEquals("管理中心", ((TextView) tabs.findViewById(R.id.main_title_txt)).getText().toString());
        ImageView homeIcon = tabs.findViewById(R.id.tab_home_click);
        assertEquals(R.drawable.mon_in, shadowOf(homeIcon.getDrawable()).getCreatedFromResId());
        assertEquals(tabs.getColor(R.color.text_blue), ((TextView) tabs.findViewById(R.id.tab_home_text)).getCurrentTextColor());
        assertEquals(tabs.getColor(R.color.gray), ((TextView) tabs.findViewById(R.id.tab_bang_text_click)).getCurrentTextColor());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() {
        server.find("apks", "apkName", "TinyPowerBle.apk").addProperty("versionCode", "5");
        MainTabActivity tabs = AppHarness.follow(AppHarness.launch(), MainTabActivity.class);
        AppHarness.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新的版本信息", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(tabs).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void withoutAnyNetworkTheMainTabsSaySo() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertEquals("当前无网络，请设置网络！", AppHarness.latestToast());
    }

    @Test
    public void aFailedCopyFallsBackToTheLoginScreen() {
        new File(StorageDirectories.storageRoot, "module.db").delete();
        new File(StorageDirectories.storageRoot, "module.db").mkdirs(); // not writable as a file
        AppHarness.follow(AppHarness.launch(), LoginActivity.class);
        assertEquals("下载失败", AppHarness.latestToast());
        new File(StorageDirectories.storageRoot, "module.db").delete();
    }

    @Test
    public void theServerScreenRefusesAnEmptyFieldAndKeepsTheAddress() {
        AllocationActivity screen = Robolectric.buildActivity(AllocationActivity.class).setup().get();
        EditText ip = screen.findViewById(R.id.allocation_edittext);
        EditText port = screen.findViewById(R.id.allocation_edit);
        ip.setText("");
        screen.findViewById(R.id.conservation_btn).performClick();
        assertEquals("IP地址和端口内容不能为空！！！", AppHarness.latestToast());
        assertFalse(screen.isFinishing());

        ip.setText("127.0.0.2");
        port.setText("9001");
        screen.findViewById(R.id.conservation_btn).performClick();
        assertEquals("127.0.0.2", PrefsUtils.getString(app, "allocation_ip"));
        assertEquals("9001", PrefsUtils.getString(app, "allocation_ports"));
        assertEquals("http://127.0.0.2:9001/S3Program/data/login_checkLoginByPhone.action", ApiConfig.loginUrl);
        assertEquals("http://127.0.0.2:9001/S3EG/test/login_checkLoginByPhone.action", ApiConfig.egLoginUrl);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesAWrongPasswordThenStoresTheUserAndOpensTheMainTabs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick(); // privacy consent
        assertTrue(PrefsUtils.getBoolean(app, "acceptPrivacy"));

        type(login, "admin", "wrong");
        // The refused login falls through to the door-guard login, which reads the fields again:
        // both answers come before the next try
        AppHarness.waitUntil("the refusals", () -> "密码错误".equals(AppHarness.promptText()) && ShadowLog.getLogsForTag("wy").stream()
                .filter(item -> item.msg.startsWith("response -------------> ")).count() == 2);
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, "admin", "admin123");
        AppHarness.waitUntil("the main tabs", () -> login.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", PrefsUtils.getString(app, "memberid"));
        assertEquals("SystemAdmin", PrefsUtils.getString(app, "roleType"));
        assertEquals("admin", PrefsUtils.getString(app, "user_name"));
        assertEquals(ApiConfig.primaryServerId + "_1", PrefsUtils.getString(app, "alias"));
    }

    @Test
    public void aDoorGuardUserIsLoggedInThroughTheDoorGuardSystem() {
        PrefsUtils.putBoolean(app, "acceptPrivacy", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "guard01", "door01");
        AppHarness.waitUntil("the door-guard screen", () -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, PrefsUtils.getInt(app, "id"));
    }

    @Test
    public void thePrivacyTipsOpenTheTermsAndThePolicy() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        android.text.Spanned text = (android.text.Spanned) tips.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(tips);
        assertEquals(TermsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(tips);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void mineShowsTheUserItsScreensAndLogsOut() {
        PrefsUtils.putString(app, "user_name", "admin");
        PrefsUtils.putString(app, "password", "admin123");
        PrefsUtils.putString(app, "alias", "S_1");
        JPushInterface.init(app);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("admin", ((TextView) mine.findViewById(R.id.text_name)).getText().toString());
        assertOpens(mine, R.id.rl_bind_edit, PrivacyPolicyActivity.class);
        assertOpens(mine, R.id.versioninformation, VersionActivity.class);
        assertOpens(mine, R.id.rl_carreier_edit, RegistrationIDActivity.class);
        RegistrationIDActivity ids = Robolectric.buildActivity(RegistrationIDActivity.class).setup().get();
        assertEquals(JPushInterface.getRegistrationID(app), ((TextView) ids.findViewById(R.id.tv_user_sex)).getText().toString());
        assertEquals("S_1", ((TextView) ids.findViewById(R.id.tv_user_name)).getText().toString());

        assertOpens(mine, R.id.login_out, LoginActivity.class);
        assertEquals("", PrefsUtils.getString(app, "user_name"));
        assertEquals("admin", PrefsUtils.getString(app, "last_user_name"));
    }

    @Test
    public void theDoorGuardMainScreenHasItsTabsMenuAndLogOut() {
        PrefsUtils.putString(app, "user_name", "guard01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v4.app.FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        assertEquals(main.getString(R.string.tab_entryguard), host.getCurrentTabTag());
        assertEquals("guard01", ((TextView) main.findViewById(R.id.text_name)).getText().toString());
        host.setCurrentTab(1);
        assertEquals(main.getString(R.string.tab_mine), ((TextView) main.findViewById(R.id.main_title_txt)).getText().toString());
        assertOpens(main, R.id.login_out, LoginActivity.class);
        assertEquals("", PrefsUtils.getString(app, "user_name"));
    }

    @Test
    public void eachManagementTileOpensItsScreen() {
        ManagementCenterActivity tiles = Robolectric.buildActivity(ManagementCenterActivity.class).setup().get();
        tiles.findViewById(R.id.ll_historyalarm).performClick();
        Intent alarms = shadowOf(tiles).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarms.getComponent().getClassName());
        assertTrue(alarms.getBooleanExtra("isHistoryAlarm", false));
        tiles.findViewById(R.id.ll_fsuconfig).performClick();
        Intent fsu = shadowOf(tiles).getNextStartedActivity();
        assertEquals(FsuDetailViewActivity.class.getName(), fsu.getComponent().getClassName());
        assertEquals(1, fsu.getIntExtra("fsuFlag", 0));
        assertOpens(tiles, R.id.ll_energy, EnergyViewActivity.class);
        assertOpens(tiles, R.id.ll_navigation, CameraAreaViewActivity.class);
        assertOpens(tiles, R.id.mac_linearyout, FsuToMac.class);
        assertOpens(tiles, R.id.new_applyaffari, ApplyAffairActivity.class);
    }

    @Test
    public void aTimedOutAliasIsSetAgainAMinuteLaterWhileTheUserIsLoggedIn() {
        PrefsUtils.putString(app, "user_name", "admin");
        PrefsUtils.putString(app, "alias", "S_1");
        Intent pushed = new Intent(JPushInterface.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EVENT, JPushInterface.EVENT_ALIAS)
                .putExtra(JPushInterface.EXTRA_ALIAS, "S_1")
                .putExtra(JPushInterface.EXTRA_SEQUENCE, 3)
                .putExtra(JPushInterface.EXTRA_ERROR_CODE, 6002);
        app.sendBroadcast(pushed);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(app.getSharedPreferences("jpush_stand_in", 0).getString("alias", null));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals("S_1", app.getSharedPreferences("jpush_stand_in", 0).getString("alias", null));
    }

    @Test
    public void loginAgainClearsTheUserAndReturnsToLogin() throws Exception {
        PrefsUtils.putString(app, "user_name", "admin");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginAgainDialog dialog = new LoginAgainDialog(host);
        dialog.show();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            dialog.findViewById(R.id.loginagain).performClick();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("", PrefsUtils.getString(app, "user_name"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_number)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private static void assertOpens(Activity from, int viewId, Class<? extends Activity> screen) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
