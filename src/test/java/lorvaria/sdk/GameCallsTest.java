/*
 * Robolectric tests for the SDK calls a game makes after start-up: role reporting, logout, the
 * exit screens, the web and help pages, the package receiver, the assistant check, the stored
 * account list and assorted settings. Each test drives GDsdk or an activity. It then reads the
 * outcome from the test server's requests, recorded by path, or from started intents, shadowed
 * process and service state, or GDsdk getters. Network work finishes off the test thread, so
 * results are polled with waitFor. writeApkWithChannel builds a small APK whose signing block
 * carries a channel, for the package-name check.
 */
package lorvaria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaria.sdk.privoder.JudegAppisInstall;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lorvaria.sdk.activity.ExitActivity;
import lorvaria.sdk.activity.GDActivityManager;
import lorvaria.sdk.activity.GDPermissionActivity;
import lorvaria.sdk.activity.GDhelpActivity;
import lorvaria.sdk.activity.GdH5Activity;
import lorvaria.sdk.bean.GDRole;
import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.http.Api;
import lorvaria.sdk.listen.OnPayListener;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;
import lorvaria.sdk.receiver.GameAddReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class GameCallsTest extends SdkTestBase {

    @Test
    public void roleReportedOnlyWhenLoggedIn() {
        initSdk();
        GDRole role = new GDRole("r1", "10", "Hero", "z1", "Zone 1", "2", 1700000000L, 1700000100L);
        // This call comes before any login, so the single report counted at the end must be the
        // one sent after loggedInAccount.
        GDsdk.setRole(role);
        InfoBean info = loggedInAccount("player18", "");
        GDsdk.setRole(role);
        waitFor(() -> !server.requests("/Sdk/reportRole").isEmpty());
        Map<String, String> report = server.requests("/Sdk/reportRole").get(0);
        // The bean holds openId as a number; prefixing "" gives the text the form field carries.
        assertEquals("" + info.getOpenId(), report.get("openId"));
        assertEquals("Hero", report.get("roleName"));
        // Of the two times given to GDRole, roleLevelMTime carries the second, 1700000100.
        assertEquals("1700000100", report.get("roleLevelMTime"));
        assertEquals(1, server.requests("/Sdk/reportRole").size());
    }

    @Test
    public void logOut() {
        initSdk();
        List<String> told = new ArrayList<>();
        // Nobody is logged in yet, so the callback must stay unrun.
        GDsdk.LoggingOut(() -> told.add("out"));
        assertTrue(told.isEmpty());
        loggedInAccount("player19", "");
        // Auto-login is switched on first so the test can see logout clear it along with the login
        // flag.
        GDsdk.setIsAutoLogin(true);
        GDsdk.LoggingOut(() -> told.add("out"));
        assertEquals(1, told.size());
        assertFalse(GDsdk.getLogin());
        assertFalse(GDsdk.getIsAutoLogin());
    }

    @Test
    public void exitScreenWithAListener() {
        initSdk();
        // Init downloads the exit ad image into external storage; waiting for its content gives
        // the exit screen an image to show.
        waitFor(() -> new File(Environment.getExternalStorageDirectory() + "/44937/exitad.jpg").length() > 0);
        List<String> told = new ArrayList<>();
        GDsdk.ExiteGame(() -> told.add("exit"));
        ExitActivity exit = open(ExitActivity.class);
        waitFor(() -> ((ImageView) view(exit, "advertisement")).getDrawable() != null);
        click(exit, "advertisement");
        assertEquals("exitad", started(GdH5Activity.class).getStringExtra("title"));
        // The server counts ad clicks per key: the exit ad under "2", the login ad under "1" in
        // LoginTest.
        waitFor(() -> server.adClicks("2") == 1);
        click(exit, "finish");
        assertEquals(1, told.size());
        assertTrue(exit.isFinishing());

        // The permission screen's finish button reaches the same exit listener, so the count rises
        // to 2, and with a listener present the process is left alive.
        GDPermissionActivity permission = Robolectric.buildActivity(GDPermissionActivity.class).setup().get();
        click(permission, "finish");
        assertEquals(2, told.size());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void exitWithoutAListenerEndsTheApp() {
        loggedInAccount("player20", "");
        // Without a listener, finishing logs out and kills the process; ShadowProcess only records
        // the kill, so the test JVM keeps running.
        GDsdk.ExiteGame(null);
        ExitActivity exit = open(ExitActivity.class);
        click(exit, "finish");
        assertFalse(GDsdk.getLogin());
        assertTrue(exit.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void webPagesAndHelp() {
        initSdk();
        // The gift page URL comes from the "ka" preference, which a successful login fills in
        // LoginTest.
        PreferencesUtils.putString(game, "ka", "http://ka.example/index.php?m=sdk&a=ka&openid=1");
        GDActivityManager.JumperGift(game);
        GdH5Activity gift = open(GdH5Activity.class);
        assertEquals("礼包", ((TextView) view(gift, "ht_title")).getText().toString());
        assertEquals("http://ka.example/index.php?m=sdk&a=ka&openid=1",
                shadowOf((WebView) view(gift, "lorvaria_sdk_webview")).getLastLoadedUrl());
        // The player follows a link; the page history is the WebView's own.
        WebView web = view(gift, "lorvaria_sdk_webview");
        // The shadow WebView keeps no history itself, so each loaded URL is pushed by hand to give
        // canGoBack something to report.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        web.loadUrl("http://ka.example/index.php?m=sdk&a=view&id=2");
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // The change is delivered to the same activity; the WebView found afterwards must still
        // show the followed link and keep its back history.
        gift.onConfigurationChanged(new Configuration(gift.getResources().getConfiguration()));
        WebView turned = view(gift, "lorvaria_sdk_webview");
        assertEquals("http://ka.example/index.php?m=sdk&a=view&id=2", turned.getUrl());
        assertTrue(turned.canGoBack());
        click(gift, "go_game");
        assertTrue(gift.isFinishing());

        GDActivityManager.JumperGl(game);
        assertEquals("攻略", started(GdH5Activity.class).getStringExtra("title"));
        GDActivityManager.JumperActive(game);
        Intent active = started(GdH5Activity.class);
        assertEquals(Api.ActivePage, active.getStringExtra("url"));
        // ActivePage ends with the app id given at init, 1001.
        assertTrue(Api.ActivePage.endsWith("appid=1001"));

        GDActivityManager.JumerHelp(game);
        GDhelpActivity help = open(GDhelpActivity.class);
        click(help, "go_game");
        assertTrue(help.isFinishing());
    }

    @Test
    public void installReportOnlyForAReplacedPackage() {
        initSdk();
        // Of the four intents only PACKAGE_REPLACED may produce an install report; the empty
        // intent has neither action nor data and must be ignored.
        GameAddReceiver receiver = new GameAddReceiver();
        Uri data = Uri.parse("package:lorvaria.sdk");
        receiver.onReceive(game, new Intent(Intent.ACTION_PACKAGE_ADDED, data));
        receiver.onReceive(game, new Intent(Intent.ACTION_PACKAGE_REMOVED, data));
        receiver.onReceive(game, new Intent());
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, data);
        assertEquals(GameAddReceiver.class.getName(),
                game.getPackageManager().queryBroadcastReceivers(replaced, 0).get(0).activityInfo.name);
        receiver.onReceive(game, replaced);
        waitFor(() -> !server.requests("/Action/install").isEmpty());
        assertEquals("a1b2c3d4e5f60718", server.requests("/Action/install").get(0).get("UUId"));
        // Another half second passes after the first report, so a late second one would be caught
        // by the count.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, server.requests("/Action/install").size());
    }

    @Test
    public void assistantInstalled() {
        // True only once a package named cn.lorvaria.phoneassist is installed; a null context
        // gives false.
        assertFalse(JudegAppisInstall.isAppInstall(game));
        assertFalse(JudegAppisInstall.isAppInstall(null));
        PackageInfo assistant = new PackageInfo();
        assistant.packageName = "cn.lorvaria.phoneassist";
        shadowOf(game.getPackageManager()).installPackage(assistant);
        assertTrue(JudegAppisInstall.isAppInstall(game));
    }

    @Test
    public void accountStoreReplacesByOpenIdNewestFirst() {
        initSdk();
        for (long openId = 1; openId <= 3; openId++) {
            InfoBean info = new InfoBean();
            info.setOpenId(openId);
            info.setAccount("player" + openId);
            info.setTimestamp(openId * 10);
            GDsdk.saveUserData(info);
        }
        // getAllAccount lists newest first, so index 2 is player1 (timestamp 10). Saving it with
        // timestamp 40 replaces the entry with openId 1 rather than adding one: three stay,
        // player1 moves to the front with its phone, player3 (30) follows.
        InfoBean again = GDsdk.getAllAccount().get(2);
        again.setTimestamp(40);
        again.setBindPhone("13312345678");
        GDsdk.saveUserData(again);
        List<InfoBean> all = GDsdk.getAllAccount();
        assertEquals(3, all.size());
        assertEquals("player1", all.get(0).getAccount());
        assertEquals("13312345678", all.get(0).getBindPhone());
        assertEquals("player3", all.get(1).getAccount());
        assertEquals(1, GDsdk.getLastUserData().get(0).getOpenId());

        // Deleting the account last used leaves two stored, and getLastUserData then returns null
        // rather than another account.
        GDsdk.deleteData("player1");
        assertEquals(2, GDsdk.getAllAccount().size());
        assertEquals(null, GDsdk.getLastUserData());
    }

    @Test
    public void settings() throws Exception {
        // With the plain test APK the name reads "1"; once sourceDir points at an APK whose
        // signing block holds the channel JSON, its value "store1" is returned.
        assertEquals("1", GDsdk.getGamePackageName());
        initSdk();
        assertEquals("1", GDsdk.getGamePackageName());
        File apk = new File(game.getCacheDir(), "game.apk");
        writeApkWithChannel(apk, "{\"channel\":\"store1\"}");
        game.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("store1", GDsdk.getGamePackageName());

        GDsdk.setOnlieMode(false);
        // With online mode off, pay starts the UnionPay activity for a result with mode "01".
        GDsdk.getUpPayHelper().pay(game, "tn1", new OnPayListener() {
            public void onPayFail(String msg, String code) {}
            public void onPaySuccess() {}
        });
        Intent unionPay = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(UPPayAssistEx.ACTION_PAY, unionPay.getAction());
        assertEquals("01", unionPay.getStringExtra("mode"));

        // System.out is swapped for a buffer to see what debug mode prints; finally restores it
        // even if a wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GDsdk.setDebug(true);
            GDsdk.PAD(game);
            // Debug mode prints the install URL; with debug off the second PAD still sends its
            // request but prints no "url=".
            waitFor(() -> printed.toString().contains("/Action/install"));
            GDsdk.setDebug(false);
            printed.reset();
            GDsdk.PAD(game);
            waitFor(() -> server.requests("/Action/install").size() == 2);
            assertFalse(printed.toString().contains("url="));
        } finally {
            System.setOut(out);
        }
        assertEquals("store1", server.requests("/Action/install").get(0).get("packageId"));

        GDsdk.setLogined(true);
        // destroy clears the login flag and unbinds the one service bound at init; initSdk can
        // then run again.
        GDsdk.destroy();
        assertFalse(GDsdk.getLogin());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() == 1);
        assertNotNull(GDsdk.initSdk(game, "1001", "appkey"));
    }

    /** A zip whose APK signing block, just before the central directory, holds the channel. */
    private static void writeApkWithChannel(File apk, String channel) throws Exception {
        // A minimal zip with one 16-byte entry; having no archive comment, its
        // end-of-central-directory record is exactly the last 22 bytes.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[16]);
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int end = bytes.length - 22;
        // Offset 16 of that record holds the central directory's start, where the signing block is
        // inserted.
        int centralDirectory = buffer.getInt(end + 16);
        byte[] value = channel.getBytes("UTF-8");
        int pair = 8 + 4 + value.length;
        // APK Signing Block layout: uint64 size not counting this field, each pair as uint64
        // length, uint32 id and value, the size again, then the 16-byte magic. For the 20-byte
        // channel JSON: pair 32, block 64 bytes, size field 56, pair length 24.
        ByteBuffer block = ByteBuffer.allocate(8 + pair + 24).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(pair + 24).putLong(4 + value.length).putInt(0x71777777).put(value)
                .putLong(pair + 24).put("APK Sig Block 42".getBytes("US-ASCII"));
        // The block pushes the central directory back by 64 bytes in that example, so the offset
        // is raised to match; buffer wraps bytes, so the change lands in the array written below.
        buffer.putInt(end + 16, centralDirectory + block.capacity());
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes, 0, centralDirectory);
            out.write(block.array());
            out.write(bytes, centralDirectory, bytes.length - centralDirectory);
        }
    }
}
