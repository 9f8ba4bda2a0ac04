/*
 * Shows the user center for the most recent account from GDsdk: nickname, bound-phone state,
 * ID-card state, the stored open id and an auto-login switch. loadView binds the views and reads
 * the account and switch state, then loadListen fills the labels through initUserInfo. loadListen
 * also wires navigation to password reset, phone bind or unbind, ID certification, account
 * switching and returning to the game. onConfigurationChanged repeats both steps on a fresh
 * layout.
 */
package lorvaria.sdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.StringUtils;
import lorvaria.sdk.listen.OnChangeUserListener;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

/**************用户中心*************/
public class GDuserCenterActivity extends BaseActivity {
    private TextView username, userid, changeruser, bindstate, commitstate;
    private CompoundButton sw;
    private RelativeLayout changepassword, bindphone;
    private LinearLayout go_game;
    private InfoBean bean;
    private View commit_person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("lorvaria_sdk_usercenter"));
        loadView();
        loadListen();
    }


    private void loadView() {
        // Takes the first entry of the last user data as the displayed account. The bindphone
        // click and initUserInfo read this bean later.
        bean = GDsdk.getLastUserData().get(0);
        go_game = (LinearLayout) findViewById(getViewId("go_game"));
        username = (TextView) findViewById(getViewId("username"));
        userid = (TextView) findViewById(getViewId("userid"));
        changeruser = (TextView) findViewById(getViewId("changeuser"));
        changepassword = (RelativeLayout) findViewById(getViewId("changepassword"));
        bindphone = (RelativeLayout) findViewById(getViewId("bindphone"));
        bindstate = (TextView) findViewById(getViewId("bindstate"));
        commit_person = findViewById(getViewId("commit_person"));
        commitstate = (TextView) findViewById(getViewId("commitstate"));
        sw = (CompoundButton) findViewById(getViewId("auto_login"));
        // The switch state is set before loadListen attaches its listener, so this initial
        // setChecked does not call back into GDsdk.setIsAutoLogin.
        if (GDsdk.getIsAutoLogin()) {
            sw.setChecked(true);
        } else {
            sw.setChecked(false);
        }

    }

    private void loadListen() {
        initUserInfo();
        commit_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDActivityManager.JumperIdCertificationActivity(GDuserCenterActivity.this);
                AppManager.getAppManager().finishActivity();

            }
        });
        // Switching user notifies the registered listener if there is one, marks the SDK as logged
        // out, hides the floating view and asks AppManager to finish all activities.
        changeruser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //**切换账号监听**//
                OnChangeUserListener listener = GDsdk.getChangeUerListen();
                if (listener != null) {
                    listener.OnChangeUser();
                }
                GDsdk.setLogined(false);
                GDsdk.hideFloatingView();
                AppManager.getAppManager().finishAllActivity();

            }
        });
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GDsdk.setIsAutoLogin(isChecked);
            }
        });

        // A non-empty bound phone leads to the unbind screen and an empty or null one leads to the
        // bind screen; this screen finishes either way. Any exception, such as from a null bean,
        // is swallowed, so the click then does nothing.
        bindphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String phone = bean.getBindPhone();
                    if (phone != null && !"".equals(phone)) {
                        GDActivityManager.JumperCancleBinderFloat(GDuserCenterActivity.this);
                        GDuserCenterActivity.this.finish();
                    } else {
                        GDActivityManager.JumperBinderFloat(GDuserCenterActivity.this);
                        GDuserCenterActivity.this.finish();
                    }


                } catch (Exception e) {
                }
            }
        });
        changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDActivityManager.JumperResetCodeFloat(GDuserCenterActivity.this);
                GDuserCenterActivity.this.finish();
            }
        });
        go_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
    }

    /*****
     * 展示用户信息
     ******/
    private void initUserInfo() {
        // The id comes from preferences under GdopenId rather than from the bean. It is set
        // outside the try, so it still shows when reading the bean fails.
        long openId = PreferencesUtils.getLong(this, "GdopenId");
        userid.setText("ID:" + openId);
        try {
            username.setText("昵称：" + bean.getAccount());
            String phone = bean.getBindPhone();
            if (phone != null && !"".equals(phone)) {
                // Masks characters 3 to 6, e.g. 13812345678 shows as 138****5678; a phone shorter
                // than 7 characters throws, leaving the rest of the fields unset.
                bindstate.setText(phone.substring(0, 3) + "****" + phone.substring(7));
            } else {
                bindstate.setText("未绑定");
            }
            String idcard = bean.getIsidcard();
            // An empty value or "0" counts as not certified, and any other value shows as
            // certified.
            if (StringUtils.isEmpty(idcard) || "0".equals(idcard)) {
                commitstate.setText("未认证");
            } else {
                commitstate.setText("已认证");
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(getLayout("lorvaria_sdk_usercenter"));
        loadView();
        loadListen();
    }

    /**
     * 拦截返回键，关闭当前页面
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for every key leaves the event unconsumed, so default handling still
        // runs after this.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity();
        }
        return false;
    }
}
