package lorvaria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import lorvaria.sdk.activity.GDloginActivity;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void initReportsLaunchAndLoadsAds() {
        initSdk();
        waitFor(() -> server.requests("/ad/exitad.png").size() + server.requests("/ad/loginad.png").size() == 2);
        Map<String, String> startup = server.requests("/index/startup").get(0);
        assertEquals("1", startup.get("num"));
        assertEquals(1, server.requests("/Action/luncher").size());
        assertEquals("loginad", GDsdk.intad.getName());
        assertEquals("exitad", GDsdk.exitad.getName());
    }

    @Test
    public void loginWithAccountAndPassword() {
        initSdk();
        server.newAccount("player01", "secret12", "");
        GDsdk.login(loginListener);
        GDloginActivity login = open(GDloginActivity.class);
        type(login, "edit_account", "player01");
        type(login, "edit_password", "secret12");
        click(login, "logoinbtn");
        waitFor(() -> loggedIn != null);
        assertEquals("player01", loggedIn.getAccount());
        assertTrue(GDsdk.getLogin());
        assertEquals("player01", GDsdk.getLastUserData().get(0).getAccount());
        assertTrue(PreferencesUtils.getString(game, "ka").contains("openid=" + loggedIn.getOpenId()));
        assertTrue(login.isFinishing());
    }
}
