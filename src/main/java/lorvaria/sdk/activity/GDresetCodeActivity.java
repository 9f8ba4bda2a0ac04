/*
 * Runs the reset-password screen, where the user enters a phone number, an optional account, a new
 * password and an SMS verification code. loadview binds the fields and loadListen attaches input
 * helpers and two validated buttons. Each button ends in one HTTP post through HttpUtils, first
 * getCode and then resetCode, and their callbacks toggle loadinglayout and show toasts. A
 * successful getCode starts the shared TimeCount, which locks the get-code button during the
 * resend wait. onConfigurationChanged re-inflates the layout and repeats loadview and loadListen,
 * and onDestroy cancels the timer.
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
import lorvaria.sdk.http.Api;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.manager.AppManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*************修改密码*************/
public class GDresetCodeActivity extends BaseActivity {

    /**
     * Views looked up by resource name in loadview. Every field here is reassigned whenever the
     * layout is re-inflated, and listeners and callbacks read the fields at call time, so they act
     * on the current views.
     */
    private EditText account_edit, phone_edit, code_edit;
    private EditText yanzheng_edit;
    private TextView errcode;
    private TextView errphone;
    private Button get_code;
    private Button resetBtn;
    /**
     * Single countdown shared by getCode, which starts it, and onDestroy, which cancels it. It is
     * created only in onCreate.
     */
    private TimeCount time;
    private ImageView phone_delete, account_delete, code_delete,code_see;
    ImageView btn_back;

    /**
     * Progress overlay shown by each request's onStart and hidden by every outcome callback,
     * including onFinish, so it is cleared whichever branch runs.
     */
    private View loadinglayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("lorvaria_sdk_reset_code"));
        // 120000 ms total with 1000 ms ticks gives a two-minute resend lock on the get-code
        // button, shown as 119秒, 118秒 and so on. It is built once here and is not rebuilt on a
        // configuration change, so its ticks keep writing to whatever button get_code points at;
        // onDestroy cancels it.
        time = new TimeCount(Api.sendtime, 1000);
        loadview();
        loadListen();
    }

    /**
     * Looks up views by name through getViewId because the layout itself is resolved at runtime
     * through getLayout. It must run after setContentView and before loadListen, which
     * dereferences these fields.
     */
    private void loadview() {
        btn_back = (ImageView) findViewById(getViewId("btn_back"));
        phone_edit = (EditText) findViewById(getViewId("phone_edit"));
        account_edit = (EditText) findViewById(getViewId("account_edit"));
        code_edit = (EditText) findViewById(getViewId("code_edit"));
        yanzheng_edit = (EditText) findViewById(getViewId("yz_edit"));
        errphone = (TextView) findViewById(getViewId("errerphone"));
        errcode = (TextView) findViewById(getViewId("errercode"));
        get_code = (Button) findViewById(getViewId("get_code"));
        resetBtn = (Button) findViewById(getViewId("logoinbtn"));
        phone_delete = (ImageView) findViewById(getViewId("phone_delete"));
        account_delete = (ImageView) findViewById(getViewId("account_delete"));
        code_delete = (ImageView) findViewById(getViewId("code_delete"));
        loadinglayout = findViewById(getViewId("loadinglayout"));
        code_see=(ImageView) findViewById(getViewId("code_see"));


    }

    private void loadListen() {

        code_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles masking. Only an exact match on text|password switches to visible text,
                // and any other input type becomes password, so a field declared as plain text in
                // the layout turns masked on the first tap.
                if(code_edit.getInputType()==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                    code_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    code_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon while the field holds text and hides it when empty. Any
                // edit also hides a stale phone error.
                if (s.length() > 0 || "".equals(s)) {
                    phone_delete.setVisibility(View.VISIBLE);
                } else {
                    phone_delete.setVisibility(View.GONE);
                }
                errphone.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same clear-icon rule for the password field, and any edit hides a stale password
                // error.
                if (s.length() > 0 || "".equals(s)) {
                    code_delete.setVisibility(View.VISIBLE);
                } else {
                    code_delete.setVisibility(View.GONE);
                }
                errcode.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_back.setOnClickListener(backclicklistener);

        phone_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_edit.setText("");
                errphone.setVisibility(View.INVISIBLE);
            }
        });
        code_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code_edit.setText("");
                errcode.setVisibility(View.INVISIBLE);
            }
        });
        resetCodeEvent();
        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates before sending. An empty number and a number rejected by
                // FormVerifyUtils.checkMobile each show their own message under the phone field,
                // and only a passing number triggers getCode.
                if (phone_edit.getText().toString() == null || "".equals(phone_edit.getText().toString())) {
                    errphone.setText("手机号不能为空");
                    errphone.setVisibility(View.VISIBLE);
                } else if (!FormVerifyUtils.checkMobile(phone_edit.getText().toString())) {
                    errphone.setText("请输入合法手机号");
                    errphone.setVisibility(View.VISIBLE);
                } else {
                    getCode();
                }

            }
        });

    }


    /**
     * Checks fields in a fixed order and reports only the first failure: phone empty, phone
     * format, password empty, password format, verification code empty. For example, a valid phone
     * with an empty password shows only the password error, even if the verification code is also
     * blank. The account field is neither checked here nor sent by resetCode.
     */
    private void resetCodeEvent() {
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phone_edit.getText().toString() == null || "".equals(phone_edit.getText().toString())) {
                    errphone.setText("手机号不能为空");
                    errphone.setVisibility(View.VISIBLE);
                } else if (!FormVerifyUtils.checkMobile(phone_edit.getText().toString())) {
                    errphone.setText("请输入合法手机号");
                    errphone.setVisibility(View.VISIBLE);
                } else if (code_edit.getText().toString() == null || "".equals(code_edit.getText().toString())) {
                    errcode.setText("密码不能为空");
                    errcode.setVisibility(View.VISIBLE);
                } else if (!FormVerifyUtils.checkPassword(code_edit.getText().toString())) {
                    errcode.setText("请输入6-16位密码");
                    errcode.setVisibility(View.VISIBLE);
                } else if (yanzheng_edit.getText().toString() == null || "".equals(yanzheng_edit.getText().toString())) {
                    // The verification code has no inline error view, so its failure is shown as a
                    // toast instead.
                    showGDToastTy("验证码不能为空");
                } else {
                    resetCode();
                }
            }
        });
    }

    /*******
     * 获取验证码
     *******/
    private void getCode() {
        // Sends the phone number plus the account field as typed, which may be an empty string
        // because nothing validates it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone_edit.getText().toString());
        params.put("login", account_edit.getText().toString());
        HttpUtils.post("https://api.sdkhost.example/Index/resetPasswdVerify", params, new HttpListener() {

            @Override
            public void onStart() {
                super.onStart();
                loadinglayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                try {
                    final Gson gson = new Gson();
                    // Success depends only on whether the JSON body parses into a non-null
                    // InfoBean, and none of its fields are inspected. A parse error falls into the
                    // catch below and shows the generic failure toast.
                    InfoBean t = gson.fromJson(json.toString(), InfoBean.class);
                    if (t != null) {
                        loadinglayout.setVisibility(View.GONE);
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button usable for an immediate retry.
                        time.start();
                        resetBtn.setClickable(true);
                        showGDToastTy("验证码已发送");
                    } else {
                        loadinglayout.setVisibility(View.GONE);
                        showGDToastTy("验证码发送失败:" + msg);
                    }
                } catch (Exception e) {
                    loadinglayout.setVisibility(View.GONE);
                    showGDToastTy("验证码发送失败，请重新尝试");
                }

            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                loadinglayout.setVisibility(View.GONE);
                showGDToastTy(errorMsg);
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                showGDToastTy(errorMsg);
                loadinglayout.setVisibility(View.GONE);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadinglayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 修改密码
     */
    private void resetCode() {
        // Sends phone, new password and verification code. The account field is not part of this
        // request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone_edit.getText().toString());
        params.put("password", code_edit.getText().toString());
        params.put("code", yanzheng_edit.getText().toString());
        HttpUtils.post("https://api.sdkhost.example/Index/resetPasswd ", params, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                loadinglayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                try {
                    final Gson gson = new Gson();
                    // Same success rule as getCode: any non-null InfoBean counts as a completed
                    // change, whatever its contents.
                    InfoBean t = gson.fromJson(json.toString(), InfoBean.class);
                    if (t != null) {
                        loadinglayout.setVisibility(View.GONE);
                        showGDToastTy("密码已经修改成功,请重新登录");
                        // After a confirmed change the screen is closed through AppManager. A
                        // failed change leaves the form open with its values for another attempt.
                        AppManager.getAppManager().finishActivity();
                    } else {
                        loadinglayout.setVisibility(View.GONE);
                        showGDToastTy("密码修改失败:" + msg);
                    }
                } catch (Exception e) {
                    loadinglayout.setVisibility(View.GONE);
                    showGDToastTy("密码修改失败");

                }

            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                loadinglayout.setVisibility(View.GONE);
                showGDToastTy(errorMsg);
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                loadinglayout.setVisibility(View.GONE);
                showGDToastTy(errorMsg);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadinglayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Resend lock for get_code. Each tick disables the button and shows the whole seconds left,
     * and finishing restores the label and clickability. It reads the get_code field at every
     * callback, so after a configuration change it drives the newly inflated button.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            get_code.setText("获取验证码");
            get_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_code.setClickable(false);
            // Integer division truncates, so 119500 ms left shows as 119秒.
            get_code.setText((millisUntilFinished / 1000) + "秒");
        }
    }
    /**
     * Rebuilds the screen in place by re-inflating the layout and re-running loadview and
     * loadListen, so every field and listener points at the new views. Text typed before the
     * change is not copied into the fresh views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(getLayout("lorvaria_sdk_reset_code"));
        loadview();
        loadListen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to get_code after the activity is gone.
        time.cancel();
    }
}
