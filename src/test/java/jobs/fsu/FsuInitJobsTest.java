package jobs.fsu;

import static jobs.fsu.FsuJobsTest.latestDialog;
import static jobs.fsu.FsuJobsTest.rows;
import static jobs.fsu.FsuJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalritor.monitor.R;
import com.zalritor.ui.activity.EditFsuSsidActivity;
import com.zalritor.ui.activity.FsuToConfigure;
import com.zalritor.ui.activity.TinyPowerInitActivity;
import com.zalritor.ui.service.DownloadService;
import com.zalritor.ui.utils.PopupMenu;
import com.zalritor.ui.utils.PrefsUtils;

import app.lock.StorageDirectories;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHarness;
import standin.MonitorServer;

/**
 * The FSU initialisation (TinyPowerInitActivity): the software package from the server, the FSU's
 * database filled in, the package sent to the FSU over FTP and taken by it, the FSU's state.
 */
@RunWith(RobolectricTestRunner.class)
public class FsuInitJobsTest {

    private static final String FSU1 = "20000000990001";

    private MonitorServer server;
    private Application app;
    private FtpServer ftp;
    /** What the FSU took: the package it found under /FSU, as it was. */
    private final List<byte[]> taken = Collections.synchronizedList(new ArrayList<byte[]>());
    /** The FTP sessions open on the FSU. */
    private final AtomicInteger sessions = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer(0);
        app = RuntimeEnvironment.getApplication();
        PrefsUtils.putString(app, "memberid", "2");
        FsuJobsTest.startApp();
    }

    @After
    public void tearDown() {
        if (ftp != null) {
            ftp.stop();
        }
        server.stop();
    }

    /**
     * The FSU's FTP server (port 21 on 127.0.0.1, the FSU's address here): once the package is
     * renamed to its final name the FSU takes it (keeps a copy here) and removes it a moment later.
     */
    private void startFsuFtp() throws FtpException, IOException {
        File home = Files.createTempDirectory("fsu-ftp").toFile();
        new File(home, "FSU").mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("ftpadmin");
        user.setPassword("YOUR_FTP_PASSWORD");
        user.setHomeDirectory(home.getAbsolutePath());
        List<Authority> rights = new ArrayList<Authority>();
        rights.add(new WritePermission());
        user.setAuthorities(rights);
        users.save(user);
        factory.setUserManager(users);
        Map<String, org.apache.ftpserver.ftplet.Ftplet> ftplets = new HashMap<>();
        ftplets.put("fsu", new DefaultFtplet() {
            @Override
            public FtpletResult onConnect(FtpSession session) {
                sessions.incrementAndGet();
                return FtpletResult.DEFAULT;
            }

            @Override
            public FtpletResult onDisconnect(FtpSession session) {
                sessions.decrementAndGet();
                return FtpletResult.DEFAULT;
            }

            @Override
            public FtpletResult onRenameEnd(FtpSession session, FtpRequest request) throws IOException {
                File update = new File(home, "FSU/" + request.getArgument());
                taken.add(Files.readAllBytes(update.toPath()));
                new Thread(() -> {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    update.delete();
                }).start();
                return FtpletResult.DEFAULT;
            }
        });
        factory.setFtplets(ftplets);
        ftp = factory.createServer();
        ftp.start();
    }

    /** The phone on the FSU's WiFi, as after joining it. */
    private void joinFsuWifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Runs the download service the screen started, as the system would. */
    private void runDownloadService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    private static String result(TinyPowerInitActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_result)).getText().toString();
    }

    private static Map<String, byte[]> untar(byte[] tarGz) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (TarArchiveInputStream in = new TarArchiveInputStream(
                new GzipCompressorInputStream(new ByteArrayInputStream(tarGz)))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextTarEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                entries.put(entry.getName().replace('\\', '/').replaceAll("^/", ""), out.toByteArray());
            }
        }
        return entries;
    }

    /** Whether the file holds a whole SQLite database (as many pages as its header counts), not one still being written. */
    private static boolean wholeDatabase(File file) {
        try (java.io.RandomAccessFile in = new java.io.RandomAccessFile(file, "r")) {
            if (in.length() < 100) {
                return false;
            }
            in.seek(16);
            int pageSize = in.readUnsignedShort();
            in.seek(28);
            return (in.readInt() & 0xFFFFFFFFL) * (pageSize == 1 ? 65536 : pageSize) == in.length();
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void fsuIsInitialisedOverFtpWithItsConfiguration() throws Exception {
        startFsuFtp();
        EditFsuSsidActivity settings = Robolectric.buildActivity(EditFsuSsidActivity.class).setup().get();
        type(settings.getWindow().getDecorView(), R.id.fsu_wifi_name, "FSU-AP");
        type(settings.getWindow().getDecorView(), R.id.fsu_ip_address, "127.0.0.1");
        settings.findViewById(R.id.save_fsu).performClick();
        joinFsuWifi("FSU-AP");

        // The FSU's configuration uploaded, its database fetched, then "FTP上传配置"
        Intent intent = new Intent(app, FsuToConfigure.class);
        intent.putExtra("fsuid", FSU1);
        intent.putExtra("fsuType", 1);
        FsuToConfigure configure = Robolectric.buildActivity(FsuToConfigure.class, intent).setup().get();
        ListView devices = configure.findViewById(R.id.fsuListview);
        configure.findViewById(R.id.add_message).performClick();
        PopupMenu menu = ReflectionHelpers.getField(configure, "popupMenu");
        shadowOf((ListView) menu.getContentView().findViewById(R.id.title_list)).performItemClick(2);
        AppHarness.waitUntil("the FSU's configuration", () -> rows(devices) == 2);
        configure.findViewById(R.id.commit_btn).performClick();
        File db = new File(StorageDirectories.storageRoot + "/FsuConfig/" + FSU1 + "/config.db");
        AppHarness.waitUntil("the FSU's database", () -> wholeDatabase(db) && latestDialog().findViewById(R.id.local_configuration) != null);
        latestDialog().findViewById(R.id.local_configuration).performClick();
        TinyPowerInitActivity screen = AppHarness.follow(configure, TinyPowerInitActivity.class);

        // The package downloaded and unpacked, then the FSU's data from the server and a VPN chosen
        runDownloadService();
        AppHarness.waitUntil("the VPN choice", () -> latestDialog().findViewById(R.id.step_spinner) != null);
        Spinner vpn = latestDialog().findViewById(R.id.step_spinner);
        vpn.setSelection(1);
        vpn.getOnItemSelectedListener().onItemSelected(vpn, null, 1, 1);
        latestDialog().findViewById(R.id.tv_dialog_confire).performClick();

        // Packed, sent over FTP, taken by the FSU; then "完成" updates the FSU's state
        AppHarness.waitUntil("the configured FSU", () -> "恭喜，配置FSU成功！".equals(result(screen)));
        // The upload and each pass of the check close their sessions
        AppHarness.waitUntil("the FTP sessions closed", () -> sessions.get() == 0);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.waitUntil("the FSU's state", () -> "恭喜，更新FSU状态成功！".equals(result(screen)));
        assertEquals("1", FsuJobsTest.serverItem(server, "fsuBind", "FSUID", FSU1).get("workState").getAsString());

        // What the FSU received: the unpacked package, a version stamp and its filled-in database
        assertEquals(1, taken.size());
        Map<String, byte[]> files = untar(taken.get(0));
        assertEquals("#!/bin/sh\necho update\n", new String(files.get("FsuFirmwareUpdate/update.sh"), "UTF-8"));
        assertTrue(new String(files.get("ver.txt"), "UTF-8").startsWith("VER"));
        File sent = File.createTempFile("sent", ".db");
        try (FileOutputStream out = new FileOutputStream(sent)) {
            out.write(files.get("FsuFirmwareUpdate/config.db"));
        }
        SQLiteDatabase sentDb = SQLiteDatabase.openDatabase(sent.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = sentDb.rawQuery("select FSUID, FsuName, ipsecip, SCIP from suconfigextable", null)) {
            row.moveToFirst();
            assertEquals(FSU1, row.getString(0));
            assertEquals("东一站FSU", row.getString(1));
            assertEquals("10.8.0.2", row.getString(2));
            assertEquals("10.9.0.2", row.getString(3));
        }
        try (Cursor row = sentDb.rawQuery("select ParamValue from fsuinfotable where ParamName = 'FsuServerIpCtMain'", null)) {
            row.moveToFirst();
            assertEquals("10.8.0.2", row.getString(0));
        }
        // The devices uploaded for the FSU, with their points
        try (Cursor row = sentDb.rawQuery("select SoName, DeviceCode, (select count(*) from sensortable where"
                + " StandardID = ? and DataModify = SoName) from sotable where RoomID = ?", new String[] {FSU1, FSU1})) {
            assertEquals(2, row.getCount());
            row.moveToFirst();
            assertEquals("开关电源1 101 2", row.getString(0) + " " + row.getInt(1) + " " + row.getInt(2));
        }
        sentDb.close();
    }

    @Test
    public void missingPackageFailsTheInitialisation() {
        // An FSU of type 2 takes the package of its area (the first two digits of its id), which the server lacks
        Intent intent = new Intent(app, TinyPowerInitActivity.class);
        intent.putExtra("fsuid", "20000000990002");
        intent.putExtra("fsuType", 2);
        intent.putExtra("hasConfig", 1);
        TinyPowerInitActivity screen = Robolectric.buildActivity(TinyPowerInitActivity.class, intent).setup().get();
        runDownloadService();
        AppHarness.waitUntil("the failure", () -> "下载失败".equals(result(screen)));
        assertEquals("下载失败", AppHarness.latestToast());
        assertTrue(screen.findViewById(R.id.commit_form).isEnabled());
    }
}
