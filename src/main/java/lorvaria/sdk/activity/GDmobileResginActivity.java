/*
 * Runs a phone-number sign-up screen: the user asks for a verification code for a mobile number,
 * then submits number, password and code to the register endpoint. bindMobile sends only the
 * number and, on success, starts the TimeCount countdown that locks the code button.
 * reginerbyPhone posts the full form, and registerSuccess parses the reply into an InfoBean, tells
 * the login listener, stores the user data and closes the SDK activities. The progress view and
 * the clickable state of both buttons are shared across these callbacks, so every failure path has
 * to restore them.
 */
package lorvaria.sdk.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.FormVerifyUtils;
import lorvaria.sdk.common.ResponseCode;
import lorvaria.sdk.common.Utils;
import lorvaria.sdk.http.Api;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GDmobileResginActivity extends BaseActivity {

    /**
     * phone_edit holds the mobile number. code_edit holds the password, since it is checked with
     * checkPassword and posted under the password key. yanzheng_edit holds the verification code,
     * posted under the code key.
     */
    private EditText phone_edit;
    private EditText code_edit;
    private EditText yanzheng_edit;
    private TextView erreraccount, errercode, getYzM;
    private Button reginerBtn;
    /**
     * layout1 and layout2 are image views used as navigation buttons to other screens, not as
     * layout containers.
     */
    private ImageView code_delete, showpassword, phone_delete, layout1, layout2;
    private View progressview;
    /**
     * One countdown per activity instance, created in onCreate and reused after rotation. Its
     * length comes from Api.sendtime in milliseconds, ticking once per second.
     */
    private TimeCount time;

    /*****************
     * 初始化部分
     **********************/

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("lorvaria_sdk_mobile_resgin"));
        // The timer is built before any listener can call bindMobile, so time.start() never sees a
        // null field.
        time = new TimeCount(Api.sendtime, 1000);
        // listen is inherited from BaseActivity and must be set before any request callback reads
        // it.
        listen = GDsdk.getLogginListen();
        loadView();
        loadListen();
    }

    /**
     * Every view is looked up by resource name at run time, so each name here must exist in the
     * lorvaria_sdk_mobile_resgin layout. Otherwise the field stays null and loadListen fails when
     * it attaches listeners.
     */
    private void loadView() {

        erreraccount = (TextView) findViewById(getViewId("erreraccount"));
        errercode = (TextView) findViewById(getViewId("errercode"));

        phone_edit = (EditText) findViewById(getViewId("phone_edit"));
        phone_delete = (ImageView) findViewById(getViewId("phone_delete"));

        code_edit = (EditText) findViewById(getViewId("code_edit"));
        code_delete = (ImageView) findViewById(getViewId("code_delete"));
        showpassword = (ImageView) findViewById(getViewId("showpassword"));

        yanzheng_edit = (EditText) findViewById(getViewId("yanzheng_edit"));
        getYzM = (TextView) findViewById(getViewId("yanzheng"));

        reginerBtn = (Button) findViewById(getViewId("logoinbtn"));
        progressview = findViewById(getViewId("loadinglayout"));

        layout1 = (ImageView) findViewById(getViewId("layout1"));
        layout2 = (ImageView) findViewById(getViewId("layout2"));
    }

    private void codeEvent() {

        getYzM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A code is requested only for a number that passes checkMobile. Otherwise the
                // account error line shows and no request is made.
                if (FormVerifyUtils.checkMobile(phone_edit.getText().toString())) {

                    bindMobile();

                } else {
                    erreraccount.setText("请输入合法的手机号");
                    erreraccount.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Checks run in order (phone, then password, then verification code) and only the first
     * failing one is reported. The request is sent only when all three pass.
     */
    private void registerEvent() {

        reginerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (phone_edit.getText() == null || code_edit.getText() == null) {
                    showGDToastTy("账号或者密码不能为空");
                    return;
                }
                if (!FormVerifyUtils.checkMobile(phone_edit.getText().toString())) {

                    erreraccount.setText("手机号不合法");
                    erreraccount.setVisibility(View.VISIBLE);
                } else if (!FormVerifyUtils.checkPassword(code_edit.getText().toString())) {
                    errercode.setText("密码为6-16位字母和数字");
                    errercode.setVisibility(View.VISIBLE);
                } else if (yanzheng_edit.getText().toString() == null || "".equals(yanzheng_edit.getText().toString())) {
                    showGDToastTy("验证码不能为空");
                } else {

                    reginerbyPhone();

                }

            }
        });

    }

    /**
     * Must run after loadView, because every listener is attached to a view field that loadView
     * fills.
     */
    private void loadListen() {

        layout1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                GDActivityManager.JumpMainLogin(GDmobileResginActivity.this, GDsdk.getLogginListen());

                AppManager.getAppManager().finishActivity();
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                GDActivityManager.JumpfasterRg(GDmobileResginActivity.this);
                AppManager.getAppManager().finishActivity();
            }
        });

        showpassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the exact TEXT plus PASSWORD combination counts as hidden. Any other input
                // type, such as one set differently by the layout, is switched to hidden on the
                // first tap.
                if (code_edit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    code_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    code_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        phone_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                phone_edit.setText("");
            }
        });
        code_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                code_edit.setText("");
            }
        });
        phone_edit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty field shows the clear icon and an empty one hides it. Any edit also
                // hides the account error, so a stale message does not stay after the user
                // corrects the number.
                if (s.length() > 0 || "".equals(s)) {
                    phone_delete.setVisibility(View.VISIBLE);
                } else {
                    phone_delete.setVisibility(View.GONE);
                }
                erreraccount.setVisibility(View.INVISIBLE);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        code_edit.addTextChangedListener(new TextWatcher() {


            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the phone field: the clear icon follows whether the password is
                // empty, and editing hides the password error.
                if (s.length() > 0 || "".equals(s)) {
                    code_delete.setVisibility(View.VISIBLE);
                } else {
                    code_delete.setVisibility(View.GONE);
                }
                errercode.setVisibility(View.INVISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        codeEvent();
        registerEvent();
    }

    /**
     * told is set before loggingSuccess runs. If that call or a later step throws, the catch block
     * still resets the buttons but does not also report a login error for a login already reported
     * as successful. A null bean from Gson takes the explicit failure branch instead.
     */
    private void registerSuccess(JSONObject json, String msg) {
        boolean told = false;
        try {
            Gson gson = new Gson();

            InfoBean t = gson.fromJson(json.toString(), InfoBean.class);

            if (t != null) {
                if (listen != null) {
                    msg = "登录成功";
                    GDsdk.setLogined(true);
                    told = true;
                    // The listener receives t before setAccount and setPassword run below, so
                    // those two fields are filled in only afterwards.
                    listen.loggingSuccess(t);
                }
                progressview.setVisibility(View.GONE);
                showGDToast(phone_edit.getText().toString());
                t.setAccount(phone_edit.getText().toString());
                t.setPassword(code_edit.getText().toString());
                // The two URLs from the reply are kept in preferences under the keys ka and gl,
                // separately from the bean saved by saveUserData.
                PreferencesUtils.putString(getApplicationContext(), "ka", t.getKaurl());
                PreferencesUtils.putString(getApplicationContext(), "gl", t.getGonglueurl());
                GDsdk.saveUserData(t);
                // On success every tracked activity is closed, not just this one, ending the SDK
                // flow.
                AppManager.getAppManager().finishAllActivity();
            } else {
                showGDToastTy("注册失败");
                reginerBtn.setClickable(true);
                getYzM.setClickable(true);
                progressview.setVisibility(View.GONE);
                if (listen != null) {
                    listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, "登录失败");
                }
            }

        } catch (Exception e) {
            showGDToastTy("注册失败");
            reginerBtn.setClickable(true);
            getYzM.setClickable(true);
            progressview.setVisibility(View.GONE);
            if (listen != null && !told) {
                listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, msg);
            }
        }

    }

    /**
     * Posts the number, password, verification code, game package name and a device identifier
     * from Utils.getIMEI. Results are routed to registerSuccess or to the failure handlers below.
     */
    private void reginerbyPhone() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone_edit.getText().toString());
        params.put("password", code_edit.getText().toString());
        params.put("packageId", GDsdk.getGamePackageName());
        params.put("UUId", Utils.getIMEI(this));
        params.put("code", yanzheng_edit.getText().toString());


        HttpUtils.post("https://sdkapi.example/Index/register2", params, new HttpListener() {

            @Override
            public void onStart() {
                super.onStart();
                progressview.setVisibility(View.VISIBLE);
                // Both buttons are disabled while the request is in flight so a second tap cannot
                // send a duplicate registration or code request.
                reginerBtn.setClickable(false);
                getYzM.setClickable(false);
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                registerSuccess(json, msg);
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                showGDToastTy(errorMsg);
                reginerBtn.setClickable(true);
                getYzM.setClickable(true);
                progressview.setVisibility(View.GONE);
                // Failure is reported to the game as PLATFORM_LOGIN_FAIL with the server's
                // message, matching the code used by registerSuccess.
                if (listen != null) {
                    listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, errorMsg);
                }

            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                showGDToastTy(errorMsg);
                reginerBtn.setClickable(true);
                getYzM.setClickable(true);
                progressview.setVisibility(View.GONE);
                if (listen != null) {
                    listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, errorMsg);
                }
            }

            // Restores the buttons and hides the progress view whatever branch ran before.
            @Override
            public void onFinish() {
                super.onFinish();
                reginerBtn.setClickable(true);
                getYzM.setClickable(true);
                progressview.setVisibility(View.GONE);
            }
        });
    }

    /************
     * 获取手机号验证码
     *****************/

    private void bindMobile() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone_edit.getText().toString());

        // Only the mobile number is sent. The countdown starts only after a reply that parses into
        // an InfoBean.
        HttpUtils.post("https://sdkapi.example/Index/bindMobileCode", params, new HttpListener() {

            @Override
            public void onStart() {
                super.onStart();
                progressview.setVisibility(View.VISIBLE);
                getYzM.setClickable(false);
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                try {
                    Gson gson = new Gson();
                    InfoBean t = gson.fromJson(json.toString(), InfoBean.class);

                    if (t != null) {
                        progressview.setVisibility(View.GONE);
                        time.start();
                        showGDToastTy("验证码已发送");
                    } else {
                        progressview.setVisibility(View.GONE);
                        showGDToastTy("验证码发送失败:" + msg);
                    }

                } catch (Exception e) {
                    progressview.setVisibility(View.GONE);
                    showGDToastTy("验证码发送失败，请重新尝试");
                }

            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                progressview.setVisibility(View.GONE);
                showGDToastTy(errorMsg);
                getYzM.setClickable(true);
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                progressview.setVisibility(View.GONE);
                showGDToastTy(errorMsg);
                getYzM.setClickable(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressview.setVisibility(View.GONE);
                // This re-enables the code button, but once the countdown is running the next
                // onTick disables it again within a second.
                getYzM.setClickable(true);
            }
        });
    }

    /*************
     * 监听屏幕旋转部分
     *******************************/
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setContentView replaces every view, so the fields are looked up again and all listeners
        // are attached to the new views.
        setContentView(getLayout("lorvaria_sdk_mobile_resgin"));
        // 倒计时沿用原来的计时器，它通过 getYzM 字段写到新的按钮上
        listen = GDsdk.getLogginListen();
        loadView();
        loadListen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the code button after the activity is
        // gone.
        time.cancel();
    }

    /************ 返回键监听事件 **********/
    @Override
    public void onBackPressed() {
        // The default back handling runs first. Then, unless GDsdk.iscancled is set and provided a
        // listener exists, the main login screen is opened with the current login listener.
        super.onBackPressed();
        if (!GDsdk.iscancled) {
            if (listen != null) {
                GDActivityManager.JumpMainLogin(this, GDsdk.getLogginListen());
            }
        }
    }

    /**
     * Inner class, so it writes straight to the getYzM field of the enclosing activity.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕
            getYzM.setText("获取验证码");
            getYzM.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
            // The button is disabled on every tick rather than once at start, so it stays locked
            // even if a request callback made it clickable meanwhile.
            getYzM.setClickable(false);//防止重复点击
            // Whole seconds by integer division: 59400 ms left gives 59400 / 1000 = 59, shown as
            // "59秒".
            getYzM.setText((millisUntilFinished / 1000) + "秒");
        }
    }
}
