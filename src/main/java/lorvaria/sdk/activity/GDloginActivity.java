/*
 * Runs the SDK login screen: it may show an ad panel first, fills the account fields from saved
 * history, and posts the typed credentials to the login server. onCreate binds the views in
 * initView, which may start the ad through loadData, and then wires every handler in loadListen. A
 * login, whether from the button or automatic, goes through an AsyncTask delay and then
 * logginData, whose HttpListener callbacks switch between mainlayout and loadinglayout and pass
 * the parsed reply to loggingSuccess. The iscancle flag is shared by all these paths: the
 * change-account button sets it so that a pending login reports nothing, and each new attempt
 * clears it. Outcomes go to the listener that GDsdk supplies.
 */
package lorvaria.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaria.sdk.view.FloatPermissionManager;
import com.google.gson.Gson;

import lorvaria.sdk.adapter.AccountAdapter;
import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.FormVerifyUtils;
import lorvaria.sdk.common.ResponseCode;
import lorvaria.sdk.common.Utils;
import lorvaria.sdk.http.Api;
import lorvaria.sdk.http.DownloadListener;
import lorvaria.sdk.http.DownloadTask;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.http.LoginTask;
import lorvaria.sdk.http.NormalLoadPictrue;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面 处理 用户登录操作
 */
public class GDloginActivity extends BaseActivity {

    /**
     * Bound to layout1 and layout2. A click opens the matching registration page. The login
     * request's onStart makes both unclickable, and its callbacks make them clickable again.
     */
    private ImageView mobilerg, fasterrg;// 跳转到手机注册页面
    private View forgetcode;
    private Button loginBtn;// 登录

    /**
     * Holds what HttpUtils.postLogin returns, so the change-account button can cancel a request
     * still in flight. It is null until logginData first runs.
     */
    private LoginTask task;

    /**
     * The visibility code shows one of these panels at a time: the login form, the ad panel, or
     * the loading panel that shows the account name during a request.
     */
    private View mainlayout, adlayout, loadinglayout;// 登录界面，广告界面，登陆时候的界面

    // 登录
    private TextView userName;// 登录时候显示的

    private EditText account_edit;// 账号输入框
    private EditText password_edit;// 密码输入框

    private ImageView showallaccount;// 显示所有的账号信息
    private ImageView showpassword;// 显示密码

    private ImageView account_delete;// 视图删除  账号
    private ImageView code_delete;// 视图删除  密码

    private CheckBox autologin;// 自动登录

    private Button changeaccount;// 切换账号

    private ListView account_listview;// 账号显示列表

    /**
     * Both fades last 100 ms. fillAfter keeps the final alpha once the animation ends.
     */
    private AlphaAnimation animationGone, animationshow;// 动画效果

    /**
     * Set by the change-account button and checked after each delay and again in loggingSuccess,
     * so a cancelled attempt never calls logginData or reports success. The login button,
     * auto-login, onFinish and the cancelled branch of loggingSuccess clear it.
     */
    private boolean iscancle = false;// 是否是取消

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up every view in it.
        // listen is read before loadListen, because auto-login can start a request there whose
        // callbacks report to it.
        super.onCreate(savedInstanceState);
        setContentView(getLayout("lorvaria_sdk_login"));
        listen = GDsdk.getLogginListen();
        initView();
        loadListen();
    }

    /**
     * 初始化资源id
     */
    private void initView() {
        // The fade-out and fade-in are paired: when one panel hides, another shows, and fillAfter
        // keeps the hidden panel at zero alpha.
        animationGone = new AlphaAnimation(1.0f, 0.0f);
        animationGone.setDuration(100);
        animationGone.setFillAfter(true);

        animationshow = new AlphaAnimation(0.0f, 1.0f);
        animationshow.setDuration(100);
        animationshow.setFillAfter(true);

        // The strings passed to getViewId must match the view names in the layout that onCreate
        // and onConfigurationChanged load.
        mobilerg = (ImageView) findViewById(getViewId("layout1"));
        fasterrg = (ImageView) findViewById(getViewId("layout2"));

        forgetcode = findViewById(getViewId("layout3"));//忘记密码

        loginBtn = (Button) findViewById(getViewId("logoinbtn"));//登录

        mainlayout = findViewById(getViewId("mainlayout"));
        adlayout = findViewById(getViewId("adlayout"));
        loadinglayout = findViewById(getViewId("loadinglayout"));

        // 登陆
        userName = (TextView) findViewById(getViewId("usename"));// 显示选择登录账号的名字
        account_edit = (EditText) findViewById(getViewId("edit_account"));// 账号输入框
        password_edit = (EditText) findViewById(getViewId("edit_password"));// 密码输入框
        showallaccount = (ImageView) findViewById(getViewId("showallaccount"));// 显示出所有历史登录帐号
        showpassword = (ImageView) findViewById(getViewId("showpassword"));// 显示密码

        account_delete = (ImageView) findViewById(getViewId("account_delete"));// 删除账号
        code_delete = (ImageView) findViewById(getViewId("code_delete"));// 删除密码

        autologin = (CheckBox) findViewById(getViewId("autocheck"));// 自动登录

        changeaccount = (Button) findViewById(getViewId("qiehuan"));// 切换身份

        account_listview = (ListView) findViewById(getViewId("listview"));// 显示账号的列表
        img_adver = (ImageView) findViewById(getViewId("advertisement"));// 界面上显示的广告
        canclead = findViewById(getViewId("cancle"));
        // When auto-login is on, the ad is skipped entirely, so the loading panel is not covered
        // while the automatic request runs.
        if (!GDsdk.getIsAutoLogin()) {
            loadData();
        }
    }

    /**
     * Ad image view and the view that closes the ad panel. name and url hold the current ad's
     * title and target page. Both click handlers read them, and they come from GDsdk.intad or from
     * the showAd response.
     */
    private ImageView img_adver;
    private View canclead;
    private String name;
    private String url;

    /**
     * Picks one of three ad paths. If intad has status 1 and its jpg is cached, the ad is shown
     * from the file. If intad has any other non-zero status, or status 1 with no cached file, the
     * ad is fetched from the server. If intad is null or has status 0, the login form is shown.
     */
    private void loadData() {
        File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

        // Example: status 1 and the cached file is present, so this branch runs. Status 1 with the
        // file missing falls to the else branch, and because 1 is not 0, loadAdData runs.
        if (GDsdk.intad != null && GDsdk.intad.getStatus() == 1 && new File(sdDir + "/44937/", GDsdk.intad.getName() + ".jpg").exists()) {
            try {
                // The stream is opened now but decoded only inside the layout callback, because
                // the image view has no width or height until it has been laid out.
                final FileInputStream fis = new FileInputStream(new File(sdDir + "/44937/", GDsdk.intad.getName() + ".jpg").getAbsolutePath());
                adlayout.setVisibility(View.VISIBLE);
                // Waits for a global layout so getWidth and getHeight return real sizes.
                // zoomBitmap then scales the decoded image to those sizes.
                ViewTreeObserver obser = img_adver.getViewTreeObserver();
                obser.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Before Jelly Bean the removal method had the older name. Removing the
                        // listener here makes the decode run once, not on every later layout.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            img_adver.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            img_adver.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // The form is hidden only once the ad image is about to be drawn.
                        mainlayout.setVisibility(View.GONE);
                        Bitmap bitmap = Utils.decodeAndClose(fis);
                        img_adver.setImageBitmap(Utils.zoomBitmap(bitmap, img_adver.getWidth(), img_adver.getHeight()));
                    }
                });

                // The click handler reads these fields, so they must be set before it can fire.
                name = GDsdk.intad.getName();
                url = GDsdk.intad.getUrl();
                img_adver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks that Utils.isFastClick flags are ignored, so a double tap does
                        // not open the page twice.
                        if (!Utils.isFastClick()) {
                            // Both title and url are needed to open the web page. Otherwise a
                            // toast is shown instead.
                            if (name != null && url != null) {
                                // Sends the click count to the stats server before the page opens.
                                collectclick();
                                Intent intent = new Intent(getApplicationContext(), GdH5Activity.class);
                                intent.putExtra("title", name);
                                intent.putExtra("url", url);
                                // FLAG_ACTIVITY_NEW_TASK is added to the intent, which is built
                                // from the application context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                showGDToastTy("暂无活动");
                            }
                            // Whatever the click led to, the ad panel closes and the login form
                            // returns.
                            adlayout.setVisibility(View.GONE);
                            mainlayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                // The file can disappear between the exists check and the open. The form is then
                // shown instead of an empty ad panel.
                e.printStackTrace();
                adlayout.setVisibility(View.GONE);
                mainlayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached when intad is null, when its status is not 1, or when the cached image is
            // missing. Only a non-null intad with a non-zero status goes to the network.
            if (GDsdk.intad != null && GDsdk.intad.getStatus() != 0) {
                loadAdData();
            } else {
                adlayout.setVisibility(View.GONE);
                mainlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests ad data from Api.AD_int. A reply the listener delivers to onSuccess goes to showAd,
     * while onFailure and onExcetion fall back to the login form.
     */
    private void loadAdData() {
        final String path = Api.AD_int;
        HttpUtils.get(path, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                showAd(json, msg);
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                adlayout.setVisibility(View.GONE);
                mainlayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExcetion(String errorMsg) {
                super.onExcetion(errorMsg);
                adlayout.setVisibility(View.GONE);
                mainlayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Reads status and data from the ad reply. With status 1 and a data object, it takes url,
     * litpic and name and then chooses where the image comes from: the cached file, a download
     * into the cache, or a direct load when external storage is not mounted. Any other status, or
     * a JSONException, shows the login form.
     */
    private void showAd(JSONObject json, String msg) {
        try {
            if (json.getInt("status") == 1) {
                if (json.has("data")) {
                    JSONObject result = json.getJSONObject("data");
                    if (result != null && !"".equals(result)) {
                        url = result.getString("url");
                        // litpic is a path appended to a fixed host prefix to build the image
                        // address.
                        final String litpic = "http://ad-admin.example" + result.getString("litpic");
                        name = result.getString("name");
                        // Caching to a file is used only while external storage is mounted.
                        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                        if (sdCardExist) {
                            File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
                            // The cache file is named after the ad name plus .jpg, in the same
                            // folder loadData checks. An image downloaded here can be shown from
                            // the file on a later launch.
                            File pic = new File(sdDir + "/44937/", name + ".jpg");
                            if (pic.exists()) {

                                try {
                                    FileInputStream fis = new FileInputStream(pic.getAbsolutePath());
                                    // This path decodes at once and sets the bitmap unscaled,
                                    // unlike the layout-listener paths, which scale it to the
                                    // view.
                                    img_adver.setImageBitmap(Utils.decodeAndClose(fis));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // No cached copy exists, so downLoadPic saves the image to pic and
                                // then shows it.
                                downLoadPic(litpic, pic);
                            }
                        } else {
                            // Without mounted storage nothing is cached, and NormalLoadPictrue
                            // loads the image straight into img_adver.
                            NormalLoadPictrue load = new NormalLoadPictrue();
                            load.getPicture(litpic, img_adver);
                        }

                        // Same click behaviour as the handler in loadData, bound here because this
                        // path fills name and url from the server reply.
                        img_adver.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!Utils.isFastClick()) {
                                    if (name != null && url != null) {
                                        collectclick();
                                        Intent intent = new Intent(getApplicationContext(), GdH5Activity.class);
                                        intent.putExtra("title", name);
                                        intent.putExtra("url", url);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        showGDToastTy("暂无活动");
                                    }
                                    adlayout.setVisibility(View.GONE);
                                    mainlayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // The panel is shown at once, while the image may still be downloading or
                        // loading.
                        adlayout.setVisibility(View.VISIBLE);
                        mainlayout.setVisibility(View.GONE);
                    } else {
                        adlayout.setVisibility(View.VISIBLE);
                        mainlayout.setVisibility(View.GONE);
                    }
                }

            } else {
                // Any status other than 1 means there is no ad to show.
                adlayout.setVisibility(View.GONE);
                mainlayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A missing or mistyped key in the reply lands here, and the form is shown.
            e.printStackTrace();
            adlayout.setVisibility(View.GONE);
            mainlayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs a DownloadTask that saves litpic into pic. On success it opens the saved file and, on
     * the next global layout, decodes and scales it to the ad view. On failure nothing changes;
     * the panel stays as showAd left it, and canclead can close it.
     */
    private void downLoadPic(final String litpic, final File pic) {
        new DownloadTask(litpic, pic, new DownloadListener() {
            @Override
            public void onSuccess(File target) {
                try {
                    final FileInputStream fis = new FileInputStream(target.getAbsolutePath());
                    ViewTreeObserver obser = img_adver.getViewTreeObserver();
                    // The view may have been laid out already, so the decode waits for a layout
                    // pass to get valid sizes.
                    obser.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                img_adver.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                img_adver.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            Bitmap bitmap = Utils.decodeAndClose(fis);
                            img_adver.setImageBitmap(Utils.zoomBitmap(bitmap, img_adver.getWidth(), img_adver.getHeight()));
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(File target) {

            }
        }).execute();
    }

    // 登陆过程
    private void logginData() {
        // The request carries the typed account and password, the game package name and the device
        // id from Utils.getIMEI.
        Map<String, String> params = new HashMap<String, String>();
        params.put("login", account_edit.getText().toString());
        params.put("password", password_edit.getText().toString());
        params.put("packageId", GDsdk.getGamePackageName());
        params.put("UUId", Utils.getIMEI(this));
        // ignored is "1" until a successful login stores GDFIRSTLOGIN as true in loggingSuccess,
        // and "0" on every request after that.
        if (!PreferencesUtils.getBoolean(this, "GDFIRSTLOGIN")) {
            params.put("ignored", "1");
        } else {
            params.put("ignored", "0");
        }

        final String path = " https://login-api.example/index/login";

        // changeaccount is passed to postLogin, and the returned task is kept so the
        // change-account handler can cancel it.
        task = HttpUtils.postLogin(path, params, new HttpListener() {

            @Override
            public void onStart() {
                super.onStart();
                // Disables the other entry points and the inputs so a second request cannot start
                // while this one runs, then swaps the form for the loading panel.
                mobilerg.setClickable(false);
                fasterrg.setClickable(false);
                loginBtn.setClickable(false);

                mainlayout.setAnimation(animationGone);
                mainlayout.setVisibility(View.GONE);

                changeaccount.setClickable(false);
                account_edit.setEnabled(false);
                password_edit.setEnabled(false);

                changeaccount.setFocusable(true);
                // The loading panel shows the account being logged in.
                userName.setText(account_edit.getText().toString());
                loadinglayout.setAnimation(animationshow);
                loadinglayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                loggingSuccess(json, msg);
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
                // Server-side failure: returns to the form, shows the error, reports
                // PLATFORM_LOGIN_FAIL to the listener and re-enables the controls.
                loadinglayout.setAnimation(animationGone);
                loadinglayout.setVisibility(View.GONE);
                mainlayout.setAnimation(animationshow);
                mainlayout.setVisibility(View.VISIBLE);
                showGDToastTy(errorMsg);
                if (listen != null) {
                    listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, errorMsg);
                }
                loginBtn.setClickable(true);
                account_edit.setEnabled(true);
                password_edit.setEnabled(true);
                mobilerg.setClickable(true);
                fasterrg.setClickable(true);
            }

            @Override
            public void onExcetion(String errorMsg) {
                // An exception during the request is handled like a failure: the same controls
                // come back, the same toast appears and the same error code is reported.
                super.onExcetion(errorMsg);
                loginBtn.setClickable(true);
                account_edit.setEnabled(true);
                password_edit.setEnabled(true);
                mobilerg.setClickable(true);
                fasterrg.setClickable(true);
                showGDToastTy(errorMsg);
                loadinglayout.setAnimation(animationGone);
                loadinglayout.setVisibility(View.GONE);
                mainlayout.setAnimation(animationshow);
                mainlayout.setVisibility(View.VISIBLE);

                if (listen != null) {
                    listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, errorMsg);
                }
            }

            @Override
            public void onFinish() {
                // Clears iscancle so the next attempt is not treated as cancelled, and re-enables
                // every control whatever the outcome.
                super.onFinish();
                iscancle = false;
                loginBtn.setClickable(true);
                account_edit.setEnabled(true);
                password_edit.setEnabled(true);
                mobilerg.setClickable(true);
                fasterrg.setClickable(true);
            }
        }, changeaccount);
    }


    /**
     * 登录成功，对数据进行保存 并返回数据
     *
     * @param json
     * @param msg
     */
    private void loggingSuccess(JSONObject json, String msg) {
        // Turns the reply into an InfoBean, stores it and reports success, unless iscancle was set
        // while the request ran. In that case the reply is dropped and the flag cleared. A null
        // bean or any exception returns to the form with PLATFORM_LOGIN_FAIL.
        String s = "登录成功";
        if (!iscancle) {
            t = null;
            try {
                Gson gson = new Gson();
                // Gson maps the whole reply object onto InfoBean's fields.
                t = gson.fromJson(json.toString(), InfoBean.class);
                // iscancle is checked again here because the user may cancel after the reply
                // arrives.
                if (t != null && !iscancle) {
                    showGDToast(account_edit.getText().toString());
                    // The typed account and password are put on the bean so that what saveUserData
                    // stores carries them.
                    t.setAccount(account_edit.getText().toString());
                    t.setPassword(password_edit.getText().toString());

                    GDsdk.saveUserData(t);
                    GDsdk.setLogined(true);// 保存登陆状态
                    loadinglayout.setAnimation(animationGone);
                    loadinglayout.setVisibility(View.GONE);

                    // Once this is true, later login requests send ignored as "0".
                    PreferencesUtils.putBoolean(GDloginActivity.this, "GDFIRSTLOGIN", true);
                    // With a listener, success is reported, the kaurl and gonglueurl values are
                    // stored under the keys "ka" and "gl", and the page closes. Without one, the
                    // form comes back.
                    if (listen != null && !iscancle) {
                        listen.loggingSuccess(t);
                        PreferencesUtils.putString(getApplicationContext(), "ka", t.getKaurl());//存储卡盟地址
                        PreferencesUtils.putString(getApplicationContext(), "gl", t.getGonglueurl());//存储攻略地址
                        AppManager.getAppManager().finishActivity();// 结束登录页面
                    } else {
                        loadinglayout.setAnimation(animationGone);
                        loadinglayout.setVisibility(View.GONE);
                        mainlayout.setAnimation(animationshow);
                        mainlayout.setVisibility(View.VISIBLE);
                        if (listen != null) {
                            listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, "登录失败");
                        }
                    }

                    if (!iscancle) {
                        // Off the UI thread, waits 1.5 s and then calls GDsdk.binder when the
                        // account has no bound phone. It reads the field t after the wait.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // A null or empty bindPhone both count as no phone bound.
                                if (t.getBindPhone() == null || "".equals(t.getBindPhone())) {
                                    GDsdk.binder();
                                }
                            }
                        }).start();
                    }
                } else {
                    // Gson produced no bean, or a cancel arrived: back to the form with a failure
                    // report.
                    loadinglayout.setAnimation(animationGone);
                    loadinglayout.setVisibility(View.GONE);
                    mainlayout.setAnimation(animationshow);
                    mainlayout.setVisibility(View.VISIBLE);
                    if (listen != null) {
                        listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, "登录失败");
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing, saving or reporting is treated as a failed login.
                loadinglayout.setAnimation(animationGone);
                loadinglayout.setVisibility(View.GONE);
                mainlayout.setAnimation(animationshow);
                mainlayout.setVisibility(View.VISIBLE);
                if (listen != null) {
                    listen.loggingError(ResponseCode.PLATFORM_LOGIN_FAIL, s);
                }
            }


        } else {
            // The cancelled reply is dropped here, and the flag is cleared so the next attempt
            // proceeds.
            iscancle = false;
        }
        // The inputs are re-enabled on every path through this method.
        loginBtn.setClickable(true);
        account_edit.setEnabled(true);
        password_edit.setEnabled(true);
    }

    /**
     * 是否选择自动登陆帐号 选择后进行自动登录
     */
    private void loadAutoLogin() {
        // The first entry of the last-user data fills both fields, so both the auto-login and the
        // manual button start from that account.
        List<InfoBean> list = GDsdk.getLastUserData();
        if (list != null && list.get(0) != null) {
            InfoBean bean = list.get(0);
            account_edit.setText(bean.getAccount());
            password_edit.setText(bean.getPassword());
        }
        // With auto-login on, the checkbox is ticked and, if the prefilled values pass both format
        // checks, a delayed login starts. If either check fails, no login starts and no message is
        // shown.
        if (GDsdk.getIsAutoLogin()) {// 自动登陆
            autologin.setChecked(true);
            if (account_edit.getText() != null && password_edit.getText() != null) {
                if (FormVerifyUtils.checkPassword(password_edit.getText().toString()) && FormVerifyUtils.checkUserName(account_edit.getText().toString())) {
                    iscancle = false;
                    // onPreExecute shows the loading panel, doInBackground sleeps 1 s, and
                    // onPostExecute calls logginData unless the change-account button set iscancle
                    // during that second.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mainlayout.setAnimation(animationGone);
                            mainlayout.setVisibility(View.GONE);
                            // Change account is made clickable during the wait so the user can
                            // stop the automatic login.
                            changeaccount.setClickable(true);
                            userName.setText(account_edit.getText().toString());
                            loadinglayout.setAnimation(animationshow);
                            loadinglayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            if (!iscancle) {
                                logginData();// 登陆
                            }
                        }
                    }.execute();
                }
            }
        } else {// 不自动登陆
            // With auto-login off, the checkbox is cleared and the floating-window permission is
            // requested if FloatPermissionManager reports it missing. Exceptions from that step
            // are ignored.
            autologin.setChecked(false);
            try {
                FloatPermissionManager floatPermissionManager = new FloatPermissionManager();
                if (!floatPermissionManager.checkPermission(this)) {
                    floatPermissionManager.applyPermission(this);
                }
            } catch (Exception e) {

            }

        }
        // The listener is attached after setChecked above, so setting the box from the stored
        // state does not write that state back. Only user changes reach GDsdk.setIsAutoLogin.
        autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 设置自动登陆
                GDsdk.setIsAutoLogin(isChecked);
            }
        });
    }

    /**
     * 登陆点击事件
     */
    private void loginEvent() {
        // 登录
        loginBtn.setOnClickListener(new View.OnClickListener() {
            // Clears iscancle, checks the fields, then runs the same delayed login as auto-login,
            // but with a 2 s wait. A format failure or an empty field shows a toast, and no
            // request is sent.
            @Override
            public void onClick(View v) {
                iscancle = false;
                // 1.校验表单
                // 2.发送异步请求
                // 3.保存用户信息
                if (account_edit.getText() != null && password_edit.getText() != null) {
                    // 格式校验 正则
                    if (FormVerifyUtils.checkPassword(password_edit.getText().toString()) && FormVerifyUtils.checkUserName(account_edit.getText().toString())) {
                        // 本地验证通过
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mainlayout.setAnimation(animationGone);
                                mainlayout.setVisibility(View.GONE);
                                changeaccount.setClickable(true);
                                userName.setText(account_edit.getText().toString());
                                loadinglayout.setAnimation(animationshow);
                                loadinglayout.setVisibility(View.VISIBLE);

                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    // During these 2 s the change-account button can still cancel
                                    // the attempt.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // A cancel during the wait skips the request entirely.
                                if (!iscancle) {
                                    logginData();// 登陆
                                }
                            }
                        }.execute();
                    } else {
                        showGDToastTy("账号或者密码格式输入不符合规范");
                    }
                } else {
                    showGDToastTy("账号或者密码不能为空");
                }
            }
        });
    }

    // 历史登陆数据
    private List<InfoBean> accountlist;
    /**
     * listnew is a subList view of accountlist starting at index 1, because entry 0 already fills
     * the fields. t holds the last parsed login result and is read by the phone-binding thread.
     */
    private AccountAdapter adapter;
    private List<InfoBean> listnew;
    private InfoBean t;

    /**
     * The history dropdown is wired only when more than one account is saved. Example: accounts A,
     * B, C give listnew B, C; a single account wires nothing, so the arrow does nothing.
     */
    private void loadHistoryLoggingData() {
        accountlist = GDsdk.getAllAccount();
        if (accountlist.size() > 1) {
            listnew = accountlist.subList(1, accountlist.size());
            adapter = new AccountAdapter(this, listnew);
            account_listview.setAdapter(adapter);
            // Tapping the arrow toggles the dropdown's visibility.
            showallaccount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (account_listview.getVisibility() == View.VISIBLE) {
                        account_listview.setVisibility(View.GONE);
                    } else {
                        account_listview.setVisibility(View.VISIBLE);
                    }
                }
            });
            account_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen account fills both fields and the list closes.
                    InfoBean bean = (InfoBean) account_listview.getItemAtPosition(position);
                    account_edit.setText(bean.getAccount());
                    password_edit.setText(bean.getPassword());
                    account_listview.setVisibility(View.GONE);

                    // Rebuilds the list from every saved account except the chosen one, using
                    // InfoBean.equals. Example: the list shows B, C; choosing C makes it A, B.
                    List<InfoBean> newaccount = new ArrayList<InfoBean>();
                    for (InfoBean info : accountlist) {
                        if (!info.equals(bean)) {
                            newaccount.add(info);
                        }
                    }
                    adapter = new AccountAdapter(GDloginActivity.this, newaccount);
                    account_listview.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * loadAutoLogin runs first so the fields are prefilled, and a possible auto-login started,
     * before the history list and the other handlers are wired.
     */
    private void loadListen() {
        // 是否是自动登录
        loadAutoLogin();
        loadHistoryLoggingData();
        changeaccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the attempt cancelled both here and in GDsdk.iscancled, then returns to
                // the form. The cancel report and the task cancel happen only when a listener is
                // set.
                iscancle = true;
                GDsdk.iscancled = true;
                mainlayout.setAnimation(animationshow);
                mainlayout.setVisibility(View.VISIBLE);

                loadinglayout.setAnimation(animationGone);
                loadinglayout.setVisibility(View.GONE);
                if (listen != null) {
                    listen.loggingError(ResponseCode.PLATFORM_LOGIN_CANCEL, "切换账号");
                    if (task != null) {
                        // The task is stopped both through AsyncTask cancel and through its own
                        // setCancle flag.
                        task.cancel(true);
                        task.setCancle(true);
                    }
                    loginBtn.setClickable(true);
                }
            }
        });
        // 删除账号信息
        account_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the field also fires the TextWatcher below, which updates the delete
                // icon.
                account_edit.setText("");
            }
        });
        // 删除密码信息
        code_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                password_edit.setText("");
            }
        });

        account_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0 && !"".equals(s)) {
                    // 隐藏
                    account_delete.setVisibility(View.GONE);
                } else {
                    // 显示
                    account_delete.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        password_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0 && !"".equals(s)) {
                    // 隐藏
                    code_delete.setVisibility(View.GONE);
                } else {
                    // 显示
                    code_delete.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 显示密码明文
        showpassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD equals their bitwise OR
                // because their bits do not overlap. A masked field becomes visible; any other
                // input type, including the visible one, becomes masked.
                if (password_edit.getInputType() == InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        //点击登录
        loginEvent();


        // 手机注册
        mobilerg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens phone registration and closes the login page.
                GDActivityManager.JumpMonileRg(GDloginActivity.this);
                AppManager.getAppManager().finishActivity();
            }
        });


        //快速注册
        fasterrg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens quick registration and closes the login page.
                GDActivityManager.JumpfasterRg(GDloginActivity.this);
                AppManager.getAppManager().finishActivity();
            }
        });

        //密码找回
        forgetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens password recovery, and the login page stays open beneath it.
                GDActivityManager.JumperForgetCodeFloat(GDloginActivity.this);
            }
        });


        // Closes the ad panel without recording a click.
        canclead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adlayout.setVisibility(View.GONE);
                mainlayout.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the layout and rebinds every view and handler, because the old view references
        // belong to the replaced layout. Since loadListen runs again, auto-login starts again on
        // the new views when it is enabled.
        super.onConfigurationChanged(newConfig);

        listen = GDsdk.getLogginListen();

        setContentView(getLayout("lorvaria_sdk_login"));

        initView();

        loadListen();
    }

    /**
     * Sends a GET request to the stats server with the app id, the package name and click=1. The
     * reply is not used.
     */
    private void collectclick() {
        String url = "http://ad-stats.example/index.php?m=Interf&c=apiad&a=getad&gameid=" + GDsdk.getAppid() + "&type=1&packageid=" + GDsdk.getGamePackageName() + "&click=1";
        HttpUtils.get(url, new HttpListener() {

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                //点击量收集完毕
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back press goes to the default handling, which finishes the activity.
        super.onBackPressed();
        if (!GDsdk.iscancled) {
        }
    }

}
