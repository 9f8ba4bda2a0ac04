/*
 * Tests of the user-center screens for a logged-in account. Each test saves an account with
 * loggedInAccount and reaches a screen through GDActivityManager or GDsdk and open. It fills the
 * form with type and click, then checks what the server recorded for the account and what GDsdk
 * saved locally. Several tests also check that the screen finishes and starts the user center
 * again, which started confirms by finding its intent.
 */
package lorvaria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import lorvaria.sdk.activity.GDActivityManager;
import lorvaria.sdk.activity.GDbindFloatActivity;
import lorvaria.sdk.activity.GDbindcancleActivity;
import lorvaria.sdk.activity.GDbinderActivity;
import lorvaria.sdk.activity.GDchangeCodeActivity;
import lorvaria.sdk.activity.GDuserCenterActivity;
import lorvaria.sdk.activity.GdCertificationActivity;
import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.manager.GDsdk;

import org.junit.Test;

public class UserCenterTest extends SdkTestBase {

    /**
     * Text shown by the TextView with that resource name.
     */
    private static String text(android.app.Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void userCenterShowsTheAccountAndSwitchesUser() {
        // An account with a bound phone, so the masked number can be checked.
        InfoBean info = loggedInAccount("player05", "13888888888");
        boolean[] changed = new boolean[1];
        GDsdk.setChangeUserListen(() -> changed[0] = true);
        GDActivityManager.JumperUser(game);
        GDuserCenterActivity center = open(GDuserCenterActivity.class);
        assertEquals("ID:" + info.getOpenId(), text(center, "userid"));
        assertEquals("昵称：player05", text(center, "username"));
        // The phone is masked to its first three and last four digits, so 13888888888 shows as
        // 138****8888.
        assertEquals("138****8888", text(center, "bindstate"));
        assertEquals("未认证", text(center, "commitstate"));

        ((CompoundButton) view(center, "auto_login")).setChecked(true);
        // Ticking auto_login above changes GDsdk's auto-login setting directly.
        assertTrue(GDsdk.getIsAutoLogin());

        // Switching user calls the listener set with setChangeUserListen, ends the login and
        // finishes the center.
        click(center, "changeuser");
        assertTrue(changed[0]);
        assertFalse(GDsdk.getLogin());
        assertTrue(center.isFinishing());
    }

    @Test
    public void changePassword() {
        loggedInAccount("player06", "");
        GDActivityManager.JumperUser(game);
        click(open(GDuserCenterActivity.class), "changepassword");
        GDchangeCodeActivity change = open(GDchangeCodeActivity.class);
        // The first try has the right old password but two different new ones and is refused by
        // toast. The second has matching new ones but a wrong old password and is refused by the
        // server.
        type(change, "code_edit", "secret12");
        type(change, "newcode_edit", "newpass1");
        type(change, "newcodeagain_edit", "newpass2");
        click(change, "emailbtn");
        assertEquals("两次密码不一样", lastToast());

        type(change, "code_edit", "wrongpw1");
        type(change, "newcodeagain_edit", "newpass1");
        click(change, "emailbtn");
        waitFor(() -> "原密码错误".equals(lastToast()));

        type(change, "code_edit", "secret12");
        click(change, "emailbtn");
        waitFor(() -> "newpass1".equals(server.account("player06").password));
        waitFor(change::isFinishing);
        // The saved user data takes the new password too, and closing the screen starts the user
        // center again.
        assertEquals("newpass1", GDsdk.getLastUserData().get(0).getPassword());
        started(GDuserCenterActivity.class);
    }

    @Test
    public void bindPhoneFromTheGameCountsDownToTheUserCenter() {
        loggedInAccount("player07", "");
        GDsdk.binder();
        GDbindFloatActivity bind = open(GDbindFloatActivity.class);
        // A five-digit number gets an inline error, while an eleven-digit one makes the server
        // store a code.
        type(bind, "phone_edit", "12345");
        click(bind, "getcode");
        assertEquals("请输入合法的手机号", text(bind, "erreraccount_email"));
        type(bind, "phone_edit", "13612345678");
        click(bind, "getcode");
        waitFor(() -> server.lastCode("13612345678") != null);
        type(bind, "code_edit", server.lastCode("13612345678"));
        click(bind, "emailbtn");
        waitFor(() -> "13612345678".equals(server.account("player07").bindPhone));
        // After the bind succeeds the screen shows a view with a "cancle" button, so the test
        // waits for that view before reading it.
        waitFor(() -> bind.findViewById(getId(bind, "cancle")) != null);
        assertEquals("手机绑定成功", text(bind, "phonedesc"));
        assertEquals("13612345678", GDsdk.getLastUserData().get(0).getBindPhone());
        // That button's text counts down, seen here at (3), and later the screen finishes by
        // itself and starts the user center.
        waitFor(() -> text(bind, "cancle").contains("(3)"));
        waitFor(bind::isFinishing);
        started(GDuserCenterActivity.class);
    }

    @Test
    public void bindPhoneScreenOfTheActivityManager() {
        loggedInAccount("player08", "");
        // Opened through GDActivityManager, this bind screen finishes by itself once the bind is
        // done.
        GDActivityManager.JumpBiner(game);
        GDbinderActivity bind = open(GDbinderActivity.class);
        type(bind, "phone_edit", "13512345678");
        click(bind, "getcode");
        waitFor(() -> server.lastCode("13512345678") != null);
        type(bind, "code_edit", server.lastCode("13512345678"));
        click(bind, "emailbtn");
        waitFor(bind::isFinishing);
        assertEquals("13512345678", server.account("player08").bindPhone);
        assertEquals("13512345678", GDsdk.getLastUserData().get(0).getBindPhone());
    }

    @Test
    public void unbindPhone() {
        loggedInAccount("player09", "13412345678");
        GDsdk.cancleBinder();
        GDbindcancleActivity unbind = open(GDbindcancleActivity.class);
        // The phone typed must be the one already bound, and any other is refused by toast.
        type(unbind, "phone_edit", "13400000000");
        click(unbind, "getcode");
        waitFor(() -> "手机号与绑定的不一致".equals(lastToast()));
        type(unbind, "phone_edit", "13412345678");
        click(unbind, "getcode");
        waitFor(() -> server.lastCode("13412345678") != null);
        type(unbind, "code_edit", server.lastCode("13412345678"));
        click(unbind, "emailbtn");
        // Unbinding leaves an empty bindPhone on the server and in the saved data.
        waitFor(() -> server.account("player09").bindPhone.isEmpty());
        waitFor(() -> unbind.findViewById(getId(unbind, "cancle")) != null);
        assertEquals("", GDsdk.getLastUserData().get(0).getBindPhone());
        // cancle finishes the screen and starts the user center.
        click(unbind, "cancle");
        assertTrue(unbind.isFinishing());
        started(GDuserCenterActivity.class);
    }

    @Test
    public void realNameCertification() {
        loggedInAccount("player10", "13724681357");
        GDActivityManager.JumperUser(game);
        click(open(GDuserCenterActivity.class), "commit_person");
        GdCertificationActivity certification = open(GdCertificationActivity.class);
        // The verification field yanzheng_edit is disabled on this screen.
        assertFalse("the bound phone is shown, not typed", view(certification, "yanzheng_edit").isEnabled());
        click(certification, "logoinbtn");
        assertEquals("姓名不能为空", lastToast());
        // The name goes in phone_edit and the ID number in shenfenzheng, as these fields are named
        // in the layout.
        type(certification, "phone_edit", "张三");
        // This number differs from the accepted one below only in its last character, and it is
        // refused by toast.
        type(certification, "shenfenzheng", "110105194912310021");
        click(certification, "logoinbtn");
        assertEquals("身份证号不正确", lastToast());
        type(certification, "shenfenzheng", "11010519491231002X");
        click(certification, "logoinbtn");
        waitFor(certification::isFinishing);
        assertEquals("11010519491231002X", server.account("player10").isidcard);
        // The certification request must have used https.
        assertEquals("https", server.scheme("/api/getsmrztj/"));
        assertEquals("张三", GDsdk.getLastUserData().get(0).getFullname());
        // A new user center shows the certified state and still masks the phone, so 13724681357
        // shows as 137****1357.
        GDuserCenterActivity center = open(GDuserCenterActivity.class);
        assertEquals("已认证", text(center, "commitstate"));
        assertEquals("137****1357", text(center, "bindstate"));
    }
}
