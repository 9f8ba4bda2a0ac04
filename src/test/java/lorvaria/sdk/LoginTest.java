/*
 * Robolectric tests for start-up and the login screen against the test server. They cover the
 * launch reports and ad downloads of initSdk, login by account and password, form checks and
 * refused logins, the saved last account with auto-login, deleting from the account history,
 * switching account mid-login, and the login ad. Results come through the base class's
 * loginListener, which fills loggedIn on success and events with "error code message" strings, and
 * through GDsdk getters and stored preferences.
 */
package lorvaria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import lorvaria.sdk.activity.GDloginActivity;
import lorvaria.sdk.activity.GdH5Activity;
import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends SdkTestBase {

    /** The login screen, with the form sent for a new account. */
    private GDloginActivity loginAs(String account) {
        initSdk();
        // Registers the account and password on the test server so the form sent below can
        // succeed.
        server.newAccount(account, "secret12", "");
        GDsdk.login(loginListener);
        GDloginActivity login = open(GDloginActivity.class);
        type(login, "edit_account", account);
        type(login, "edit_password", "secret12");
        click(login, "logoinbtn");
        return login;
    }

    @Test
    public void initReportsLaunchOnceAndLoadsAds() {
        initSdk();
        File ads = new File(Environment.getExternalStorageDirectory() + "/44937/");
        waitFor(() -> new File(ads, "loginad.jpg").length() > 0 && new File(ads, "exitad.jpg").length() > 0);
        // num counts starts: "1" now, "2" after destroy and a new init, while the first-launch
        // report is sent once only.
        assertEquals("1", server.requests("/index/startup").get(0).get("num"));
        assertEquals(1, server.requests("/Action/luncher").size());
        assertEquals("loginad", GDsdk.intad.getName());
        assertEquals("exitad", GDsdk.exitad.getName());
        // Init binds one service; GameCallsTest sees destroy unbind it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        // A second start of the game: the first launch is not reported again, the count goes on.
        GDsdk.destroy();
        GDsdk.initSdk(game, "1001", "appkey");
        waitFor(() -> server.requests("/index/startup").size() == 2);
        assertEquals("2", server.requests("/index/startup").get(1).get("num"));
        assertEquals(1, server.requests("/Action/luncher").size());
    }

    @Test
    public void loginWithAccountAndPassword() {
        GDloginActivity login = loginAs("player01");
        waitFor(() -> loggedIn != null);
        assertEquals("player01", loggedIn.getAccount());
        // The login goes over https, and the gift and guide URLs from the answer are stored under
        // "ka" and "gl".
        assertEquals("https", server.scheme("/index/login"));
        assertTrue(GDsdk.getLogin());
        assertEquals("player01", GDsdk.getLastUserData().get(0).getAccount());
        assertEquals(loggedIn.getKaurl(), PreferencesUtils.getString(game, "ka"));
        assertEquals(loggedIn.getGonglueurl(), PreferencesUtils.getString(game, "gl"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void malformedFormAndRefusedLogin() {
        initSdk();
        GDsdk.login(loginListener);
        GDloginActivity login = open(GDloginActivity.class);
        type(login, "edit_account", "ab");
        type(login, "edit_password", "secret12");
        click(login, "logoinbtn");
        // A two-letter account fails the format check; the toast is there at once, with no wait on
        // the network.
        assertEquals("账号或者密码格式输入不符合规范", lastToast());

        type(login, "edit_account", "nobody01");
        click(login, "logoinbtn");
        waitFor(() -> !events.isEmpty());
        // An account unknown to the server comes back as error 1, and the form stays on screen.
        assertEquals(Arrays.asList("error 1 账号或密码错误"), events);
        assertFalse(GDsdk.getLogin());
        assertEquals(View.VISIBLE, view(login, "mainlayout").getVisibility());
    }

    @Test
    public void lastAccountFilledAndAutoLogin() {
        InfoBean saved = loggedInAccount("player02", "");
        // Saved but logged out, with auto-login on: opening the screen fills in the last account,
        // ticks the box and logs in without a click.
        GDsdk.setLogined(false);
        GDsdk.setIsAutoLogin(true);
        GDsdk.login(loginListener);
        GDloginActivity login = open(GDloginActivity.class);
        assertEquals("player02", ((EditText) view(login, "edit_account")).getText().toString());
        assertTrue(((CheckBox) view(login, "autocheck")).isChecked());
        waitFor(() -> loggedIn != null);
        assertEquals(saved.getOpenId(), loggedIn.getOpenId());

        ((CheckBox) view(login, "autocheck")).setChecked(false);
        assertFalse(GDsdk.getIsAutoLogin());
    }

    @Test
    public void historyListDeletesAnAccount() {
        initSdk();
        for (int i = 1; i <= 2; i++) {
            InfoBean info = new InfoBean();
            info.setOpenId(i);
            info.setAccount("player0" + i);
            info.setPassword("secret12");
            info.setTimestamp(i);
            GDsdk.saveUserData(info);
        }
        GDsdk.login(loginListener);
        GDloginActivity login = open(GDloginActivity.class);
        // The newer account, player02 (timestamp 2), is filled in, and the history list shows only
        // the other one.
        assertEquals("player02", ((EditText) view(login, "edit_account")).getText().toString());
        ListView history = view(login, "listview");
        click(login, "showallaccount");
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        // Deleting the row removes player01 from both the list and the store.
        view(row, "account_delete").performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(1, GDsdk.getAllAccount().size());
        assertEquals("player02", GDsdk.getAllAccount().get(0).getAccount());
    }

    @Test
    public void switchAccountCancelsLoginInProgress() throws Exception {
        GDloginActivity login = loginAs("player03");
        // Switching while the login is under way reports error 2 at once; three seconds later no
        // other event has come and the server holds no login request.
        click(login, "qiehuan");
        assertEquals(Arrays.asList("error 2 切换账号"), events);
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, events.size());
        assertTrue(server.requests("/index/login").isEmpty());
        assertEquals(View.VISIBLE, view(login, "mainlayout").getVisibility());
    }

    @Test
    public void loginAdOpensAndCloses() {
        initSdk();
        File ad = new File(Environment.getExternalStorageDirectory() + "/44937/loginad.jpg");
        waitFor(ad::exists);
        GDsdk.login(loginListener);
        GDloginActivity login = open(GDloginActivity.class);
        // With the login ad on disk, the screen hides the form and shows the ad; cancle brings the
        // form back.
        waitFor(() -> view(login, "mainlayout").getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(login, "adlayout").getVisibility());
        click(login, "cancle");
        assertEquals(View.GONE, view(login, "adlayout").getVisibility());
        assertEquals(View.VISIBLE, view(login, "mainlayout").getVisibility());

        GDsdk.login(loginListener);
        GDloginActivity again = open(GDloginActivity.class);
        waitFor(() -> view(again, "mainlayout").getVisibility() == View.GONE);
        // Clicking the ad opens the ad page, counts one click under "1" and returns to the form.
        click(again, "advertisement");
        Intent page = started(GdH5Activity.class);
        assertEquals("loginad", page.getStringExtra("title"));
        assertEquals("http://ad.example/index.php?m=ad&a=loginad", page.getStringExtra("url"));
        waitFor(() -> server.adClicks("1") == 1);
        assertEquals(View.VISIBLE, view(again, "mainlayout").getVisibility());
    }
}
