/*
 * Tests of the registration and password-reset screens, reached from the login screen's layout2,
 * layout1 and layout3 or from GDActivityManager. Each test fills the form with type and click and
 * checks the inline error or toast that bad input gives. It then waits for the server to record
 * the effect, and for the login callbacks and GDsdk's saved user data to follow.
 */
package lorvaria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import lorvaria.sdk.activity.GDActivityManager;
import lorvaria.sdk.activity.GDRegisterAgreeActivity;
import lorvaria.sdk.activity.GDfasterResginActivity;
import lorvaria.sdk.activity.GDloginActivity;
import lorvaria.sdk.activity.GDmobileResginActivity;
import lorvaria.sdk.activity.GDresetCodeActivity;
import lorvaria.sdk.manager.GDsdk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends SdkTestBase {

    /**
     * The fast screen fills in an eight-character account of letters and digits and an
     * eight-character password by itself. The agreement screen closes with go_game, but a submit
     * is refused until autocheck is ticked.
     */
    @Test
    public void fastRegistrationWithAgreement() {
        initSdk();
        GDsdk.login(loginListener);
        GDloginActivity login = open(GDloginActivity.class);
        click(login, "layout2");
        GDfasterResginActivity register = open(GDfasterResginActivity.class);
        String account = ((EditText) view(register, "account_edit")).getText().toString();
        assertTrue(account.matches("[A-Za-z0-9]{8}"));
        assertEquals(8, ((EditText) view(register, "code_edit")).getText().length());

        click(register, "gd_agree");
        GDRegisterAgreeActivity agreement = open(GDRegisterAgreeActivity.class);
        click(agreement, "go_game");
        assertTrue(agreement.isFinishing());

        // Reading the agreement does not tick autocheck, so this first submit is still refused
        // with a toast.
        click(register, "logoinbtn");
        assertEquals("请先同意协议", lastToast());
        ((CheckBox) view(register, "autocheck")).setChecked(true);
        click(register, "logoinbtn");
        waitFor(() -> loggedIn != null);
        assertEquals(account, loggedIn.getAccount());
        // The login carries the openId the server gave the new account, and the account becomes
        // the first saved entry.
        assertEquals(server.account(account).openId, loggedIn.getOpenId());
        assertTrue(GDsdk.getLogin());
        assertEquals(account, GDsdk.getLastUserData().get(0).getAccount());
    }

    @Test
    public void fastRegistrationChecksTheForm() {
        initSdk();
        server.newAccount("taken001", "secret12", "");
        GDsdk.login(loginListener);
        // Built straight from Robolectric without an intent, since these form checks do not depend
        // on how the screen was reached.
        GDfasterResginActivity register = Robolectric.buildActivity(GDfasterResginActivity.class).setup().get();
        ((CheckBox) view(register, "autocheck")).setChecked(true);
        // "a b" fails the account format and shows erreraccount. A well-formed but taken account
        // with a two-character password fails on the password. Only the full valid form reaches
        // the server, which answers error 1 because taken001 exists.
        type(register, "account_edit", "a b");
        click(register, "logoinbtn");
        assertEquals(View.VISIBLE, view(register, "erreraccount").getVisibility());
        type(register, "account_edit", "taken001");
        type(register, "code_edit", "12");
        click(register, "logoinbtn");
        assertEquals("密码不符合格式", ((TextView) view(register, "errercode")).getText().toString());
        type(register, "code_edit", "secret12");
        click(register, "logoinbtn");
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("error 1 账号已存在"), events);
    }

    @Test
    public void phoneRegistration() {
        initSdk();
        GDsdk.login(loginListener);
        GDloginActivity login = open(GDloginActivity.class);
        click(login, "layout1");
        GDmobileResginActivity register = open(GDmobileResginActivity.class);
        // A seven-digit number is refused with an inline error, while an eleven-digit one makes
        // the server store a code for it.
        type(register, "phone_edit", "1380013");
        click(register, "yanzheng");
        assertEquals("请输入合法的手机号", ((TextView) view(register, "erreraccount")).getText().toString());

        type(register, "phone_edit", "13800138000");
        click(register, "yanzheng");
        waitFor(() -> server.lastCode("13800138000") != null);
        type(register, "code_edit", "secret12");
        click(register, "logoinbtn");
        // With yanzheng_edit still empty the submit is refused by toast, even though the password
        // is set.
        assertEquals("验证码不能为空", lastToast());
        type(register, "yanzheng_edit", server.lastCode("13800138000"));
        click(register, "logoinbtn");
        waitFor(() -> loggedIn != null);
        assertEquals("13800138000", loggedIn.getBindPhone());
        // Both the code request and the registration must have gone over https.
        assertEquals("https", server.scheme("/Index/bindMobileCode"));
        assertEquals("https", server.scheme("/Index/register2"));
        // A phone registration saves the phone number itself as the account.
        assertEquals("13800138000", GDsdk.getLastUserData().get(0).getAccount());
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgottenPasswordSetsANewOne() {
        initSdk();
        server.newAccount("player04", "oldpass1", "13900139000");
        GDsdk.login(loginListener);
        GDloginActivity login = open(GDloginActivity.class);
        click(login, "layout3");
        GDresetCodeActivity reset = open(GDresetCodeActivity.class);
        type(reset, "account_edit", "player04");
        // A phone that does not match the account's bound phone gets a toast, and the server
        // issues no code for it.
        type(reset, "phone_edit", "13700137000");
        click(reset, "get_code");
        waitFor(() -> "手机号与账号不匹配".equals(lastToast()));
        assertNull(server.lastCode("13700137000"));

        type(reset, "phone_edit", "13900139000");
        click(reset, "get_code");
        waitFor(() -> server.lastCode("13900139000") != null);
        type(reset, "code_edit", "newpass1");
        // Picks a code that is sure to be wrong: "111111" when the real one is "000000", otherwise
        // "000000".
        type(reset, "yz_edit", "000000".equals(server.lastCode("13900139000")) ? "111111" : "000000");
        click(reset, "logoinbtn");
        waitFor(() -> "验证码错误".equals(lastToast()));
        type(reset, "yz_edit", server.lastCode("13900139000"));
        click(reset, "logoinbtn");
        // The right code changes the password on the server, and the screen then finishes by
        // itself.
        waitFor(() -> "newpass1".equals(server.account("player04").password));
        waitFor(reset::isFinishing);
    }

    @Test
    public void resetScreenFromTheGameAndItsFormChecks() {
        initSdk();
        // The reset screen can also be opened from the game with the SDK only initialised.
        GDActivityManager.Jumpreset(game);
        GDresetCodeActivity reset = open(GDresetCodeActivity.class);
        click(reset, "logoinbtn");
        assertEquals("手机号不能为空", ((TextView) view(reset, "errerphone")).getText().toString());
        type(reset, "phone_edit", "13900139000");
        // Three characters is below the 6-16 length the error names.
        type(reset, "code_edit", "abc");
        click(reset, "logoinbtn");
        assertEquals("请输入6-16位密码", ((TextView) view(reset, "errercode")).getText().toString());

        EditText password = view(reset, "code_edit");
        // code_see switches the password field to the visible input type, and a second click
        // restores the hidden one.
        click(reset, "code_see");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(reset, "code_see");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }
}
