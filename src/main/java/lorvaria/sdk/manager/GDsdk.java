/*
 * Static entry point that a game calls to set up the SDK, log in and out, pay, bind accounts,
 * report roles, show the floating icon and exit. initSdk has to run first: it keeps the context
 * weakly, publishes the app id and key, binds the float-view service, opens the account DAO,
 * reports the launch and fetches two ads. Many other calls return quietly, with no callback, when
 * that setup or a live context is missing. Shared static state includes the stored context, the
 * login flag and the login, pay, logout and exit listeners, exposed through getters. destroy
 * unbinds the service and clears most of this state, so initSdk can run full setup again.
 */
package lorvaria.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lorvaria.sdk.up.UpPayHelper;
import com.lorvaria.sdk.view.FloatViewManager;
import com.lorvaria.sdk.zhifubao.AlipayHelper;
import com.meituan.android.walle.WalleChannelReader;

import lorvaria.sdk.activity.GDActivityManager;
import lorvaria.sdk.bean.AdData;
import lorvaria.sdk.bean.GDRole;
import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.EmulatorCheckUtil;
import lorvaria.sdk.common.GDSDKCommon;
import lorvaria.sdk.common.LanucherMessageUtils;
import lorvaria.sdk.common.StringUtils;
import lorvaria.sdk.common.Utils;
import lorvaria.sdk.db.GdZhanghaoDao;
import lorvaria.sdk.http.Api;
import lorvaria.sdk.http.DownloadListener;
import lorvaria.sdk.http.DownloadTask;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.listen.OnChangeUserListener;
import lorvaria.sdk.listen.OnExiteListener;
import lorvaria.sdk.listen.OnLoggingListener;
import lorvaria.sdk.listen.OnLoggingOutListener;
import lorvaria.sdk.listen.OnPayListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 整个sdk的大概管理类
 * 单例加锁
 */
public class GDsdk {
    private static int floatID;
    private static GDsdk gdsdk = null;
    private static AlipayHelper mAlipayHelper;
    private static UpPayHelper mUpPayHelper;
    /**
     * Held weakly so the SDK does not keep an activity alive; initSdk sets it, showFloatingView
     * replaces it, and the context-dependent calls read whichever was stored last.
     */
    private static WeakReference<Context> mcontext;
    /**
     * appID
     */
    private static String APPID;

    private static FloatViewManager floatViewManager;
    /**
     * Login flag that gates pay, binder, cancleBinder, setRole and LoggingOut; it is set through
     * setLogined and cleared by the logout proxy and by destroy.
     */
    private static boolean mLogined = false;
    public static int SCREENORIENTATION = GDSDKCommon.ACTIVITY_SCREENORIENTATION_L;
    /**
     * Holds the ProxyLoggingListen from the last login call; pay, binder and cancleBinder pass it
     * back into login when they restart it while logged out.
     */
    private static OnLoggingListener listen;
    private static OnPayListener paylisten;
    private static GdZhanghaoDao zhanghaodao;
    private static OnChangeUserListener changeUserListen;
    public static AdData intad;

    public static AdData exitad;
    /**
     * When true, ProxyLoggingListen drops both login success and login error callbacks.
     */
    public static boolean iscancled = false;

    private GDsdk() {
    }

    private static OnExiteListener exitListen;
    private static OnLoggingOutListener loggingOutListener;

    /**
     * 初始化sdk
     */
    public static GDsdk initSdk(Context activity, String Appid, String Appkey) {
        // Double-checked lock: only the first call after start, or after destroy nulls gdsdk,
        // builds the SDK; later calls return the existing instance and ignore their arguments.
        if (gdsdk == null) {
            synchronized (GDsdk.class) {
                if (gdsdk == null) {
                    gdsdk = new GDsdk();
                    mcontext = new WeakReference<>(activity);

                    APPID = Appid;
                    // The key and id go into GDSDKCommon static fields for the rest of the SDK to
                    // read.
                    GDSDKCommon.APPkey = Appkey;
                    GDSDKCommon.APPId = APPID;
                    floatViewManager = new FloatViewManager();
                    // Binds the float-view service with this context; destroy later unbinds the
                    // same service connection.
                    floatViewManager.bindPermissionService(mcontext.get());
                    zhanghaodao = GdZhanghaoDao.getInstance(mcontext.get());
                    // 判断是否有过启动就发送发送启动标志
                    if (!PreferencesUtils.getBoolean(mcontext.get(), "isfrist")) {
                        FL();
                    }
                    // Both run on every full setup, including the one after destroy.
                    loadAD();
                    sendLauncherMessage();
                }
            }
        }
        return gdsdk;
    }

    /**
     * 发送启动数据
     */
    private static void sendLauncherMessage() {
        try {
            // A count of -1 skips the report entirely.
            int count = LanucherMessageUtils.getLauncherNumber(mcontext.get());
            if (count == -1) {
                return;
            }
            boolean isemulator = EmulatorCheckUtil.checkIsEmulator(mcontext.get());
            Map<String, String> paramers;
            // On an emulator the fixed value -1000 is sent in place of the count; otherwise the
            // count goes as a decimal string, e.g. 3 becomes "3".
            if (isemulator) {
                Log.d("sdkdebug", "是模拟器");
                // 如果是模拟器的话
                paramers = new HashMap<>();
                paramers.put("UUId", Utils.getIMEI(mcontext.get()));// 获取设备号
                paramers.put("packageId", mcontext.get().getPackageName());// 获取包名
                paramers.put("num", "-1000");
                HttpUtils.post("http://sdkapi.vendor.example/index/startup", paramers, new HttpListener() {
                    @Override
                    public void onSuccess(JSONObject json, String msg) {
                        super.onSuccess(json, msg);
                    }
                });
            } else {
                // 不是模拟器，正常发送
                Log.d("sdkdebug", "不是模拟器");
                paramers = new HashMap<>();
                paramers.put("UUId", Utils.getIMEI(mcontext.get()));// 获取设备号
                paramers.put("packageId", mcontext.get().getPackageName());// 获取包名
                paramers.put("num", "" + count);// 数据
                HttpUtils.post("http://sdkapi.vendor.example/index/startup", paramers, new HttpListener() {
                    @Override
                    public void onSuccess(JSONObject json, String msg) {
                        super.onSuccess(json, msg);
                    }
                });
            }

        } catch (IOException e) {
            // A call in the try declares IOException; it is only printed, the report is dropped
            // and no retry is made.
            e.printStackTrace();
        }

    }

    /**
     * 上下文
     *
     * @return
     */
    public static Context getContext() {
        // Requires initSdk or showFloatingView to have run first, since mcontext is null until
        // then; returns null once the referenced context has been collected.
        return mcontext.get();
    }
    // 窗口视图

    /**
     * 显示悬浮窗口
     *
     * @param activity 主activity
     */
    public static void showFloatingView(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Switches the stored context to this activity, so later login, pay and binder screens are
        // opened from it.
        mcontext = new WeakReference<Context>(activity);
        // Recreated here because destroy sets the manager to null.
        if (floatViewManager == null) {
            floatViewManager = new FloatViewManager();
        }
        floatViewManager.showFloatView(activity);
    }

    /**
     * 隐藏浮标
     */
    public static void hideFloatingView() {
        // Needs a live stored context; the icon is hidden using whichever context was stored last.
        if (mcontext == null || mcontext.get() == null) {
            return;
        }
        if (floatViewManager == null) {
            floatViewManager = new FloatViewManager();
        }
        floatViewManager.hideFloatView(mcontext.get());
    }

    /**
     * 模式
     *
     * @param isOnlieMode true 正式 false 测试
     */
    public static void setOnlieMode(boolean isOnlieMode) {
        // The getters create either helper if it is missing, so both receive the mode; true means
        // live and false means test.
        getAlipayHelper().setOnlieMode(isOnlieMode);
        getUpPayHelper().setOnlieMode(isOnlieMode);
    }

    /**
     * Created on first use and created again after destroy clears it; the same holds for the
     * helper below.
     */
    public static AlipayHelper getAlipayHelper() {
        if (mAlipayHelper == null) {
            mAlipayHelper = new AlipayHelper();
        }
        return mAlipayHelper;
    }

    public static UpPayHelper getUpPayHelper() {
        if (mUpPayHelper == null) {
            mUpPayHelper = new UpPayHelper();
        }
        return mUpPayHelper;
    }

    /**
     * 默认false
     *
     * @param logined 是否已登录
     */
    public static void setLogined(boolean logined) {
        mLogined = logined;
    }

    /**
     * 判斷是否登錄
     */
    public static boolean getLogin() {
        return mLogined;
    }

    /**
     * 获取SDKID引
     *
     * @return
     */
    public static String getAppid() {
        return APPID;
    }

    /**
     * 设置不设置模式,true | false
     */
    public static void setDebug(boolean debug) {
        GDSDKCommon.DEBUG = debug;
    }

    /**
     * 登入
     *
     * @param listen 登录监听回调
     */
    public static void login(OnLoggingListener listen) {
        // Returns silently, with no callback, unless initSdk has set the instance and app id and
        // the stored context is still alive.
        if (mcontext == null || mcontext.get() == null || StringUtils.isEmpty(APPID) || gdsdk == null) {
            return;
        }
        // The stored proxy checks iscancled, while JumpMainLogin receives the caller's unwrapped
        // listener.
        setLogginListen(new ProxyLoggingListen(listen));
        GDActivityManager.JumpMainLogin(mcontext.get(), listen);
    }

    /**
     * 1进入游戏服务器 2升级时
     */
    public static void setRole(GDRole role) {
        // Ignored before login or when role is null.
        if (!getLogin() || role == null) {
            return;
        }
        reportRole(role);
    }

    /**
     * 上报角色
     *
     * @param role
     */
    private static void reportRole(GDRole role) {
        try {
            Map<String, String> params = new HashMap<>();
            // openId is the GdopenId preference written by saveUserData; type is fixed at "1" and
            // the numeric times are sent as decimal strings.
            params.put("openId", "" + PreferencesUtils.getLong(mcontext.get(), "GdopenId"));
            params.put("type", "1");
            params.put("roleId", role.getRoleId());
            params.put("roleLevel", role.getRoleLevel());
            params.put("roleName", role.getRoleName());
            params.put("zoneId", role.getZoneId());
            params.put("zoneName", role.getZoneName());
            params.put("vipLevel", role.getVipLevel());
            params.put("roleCTime", "" + role.getRoleCTime());
            params.put("roleLevelMTime", "" + role.getRoleLevelMTime());
            // The response goes to a bare HttpListener; any exception while building or posting is
            // printed and the role is not reported.
            HttpUtils.post("http://sdkapi.vendor.example/Sdk/reportRole", params, new HttpListener() {
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 注销角色
     *
     * @param loggingOut 注销监听回调
     */
    public static void LoggingOut(OnLoggingOutListener loggingOut) {
        // Does nothing unless logged in, so the caller's listener is not called in that case.
        if (!mLogined) {
            return;
        }
        // This call both stores and fires the logout proxy, so the logout completes inside
        // LoggingOut itself.
        setLoggingOutListener(loggingOut);
    }

    /**
     * 付款
     *
     * @param money 付款总额
     * @param roleId 角色id 必传
     */
    public static void pay(String param, long money, String roleId, String goodname, String gooddesc, String roleName,
                           String roleLevel, String zoneId, String zoneName, OnPayListener listener) {
        // When logged out, login restarts with the stored login listener and this payment is
        // dropped; the caller has to call pay again after logging in.
        if (!mLogined) {
            login(listen);
            return;
        }
        if (mcontext == null || mcontext.get() == null || StringUtils.isEmpty(APPID) || gdsdk == null) {
            return;
        }
        // goodname and gooddesc are not checked; any failed check returns without calling the pay
        // listener.
        if (StringUtils.isEmpty(String.valueOf(money)) || StringUtils.isEmpty(roleId) || StringUtils.isEmpty(param)
                || StringUtils.isEmpty(roleName) || StringUtils.isEmpty(roleLevel) || StringUtils.isEmpty(zoneId)
                || StringUtils.isEmpty(zoneName)) {
            return;
        }
        // Stored for getPayListen and also handed to the pay screen, with money passed as a
        // decimal string, e.g. 600 becomes "600".
        setPayListen(listener);
        GDActivityManager.JumpPay(mcontext.get(), APPID, param, String.valueOf(money), roleId,
                goodname, gooddesc, roleName, roleLevel, zoneId, zoneName, listener);
    }


    /**
     * 绑定账号
     */
    public static void binder() {
        if (mcontext == null || mcontext.get() == null || StringUtils.isEmpty(APPID) || gdsdk == null) {
            return;
        }
        // When logged out, login restarts with the stored listener and the binding screen is not
        // opened.
        if (!mLogined) {
            login(listen);
            return;
        }
        GDActivityManager.JumperBinderFloat(mcontext.get());
    }

    /**
     * 取消绑定账号
     */
    public static void cancleBinder() {
        if (mcontext == null || mcontext.get() == null || StringUtils.isEmpty(APPID) || gdsdk == null) {
            return;
        }
        // Same rule as binder: when logged out, login restarts and the unbind step is skipped.
        if (!mLogined) {
            login(listen);
            return;
        }
        GDActivityManager.cancleBinder(mcontext.get());
    }

    /**
     * Returns the channel string read by WalleChannelReader, not a package name, falling back to
     * "1" when there is no live context, the channel is empty, or reading throws.
     */
    public static String getGamePackageName() {
        String qudaoCode = "1";
        if (mcontext == null || mcontext.get() == null) {
            return qudaoCode;
        }
        try {
            String qudaoCode1 = WalleChannelReader.getChannel(mcontext.get());
            if (!StringUtils.isEmpty(qudaoCode1)) {
                qudaoCode = qudaoCode1;
            }
        } catch (Exception e) {
            qudaoCode = "1";
        }
        return qudaoCode;
    }

    /**
     * 支付监听
     *
     **/
    public static void setPayListen(OnPayListener listener) {
        paylisten = listener;
    }

    /**
     * 登出监听
     */
    protected static void setLoggingOutListener(OnLoggingOutListener OutListener) {
        // Wraps the caller's listener so the SDK state is reset before the caller is told, then
        // invokes the wrapper right away.
        loggingOutListener = new ProxyLoggingOutListener(OutListener);
        loggingOutListener.onLoggingOut();
    }

    /**
     * 支付监听
     *
     **/
    public static OnPayListener getPayListen() {
        return paylisten;
    }

    /**
     * 退出游戏监听
     */
    public static OnExiteListener getExitlisten() {
        return exitListen;
    }

    /**
     * 登入监听
     *
     **/
    public static void setLogginListen(OnLoggingListener listener) {
        listen = listener;
    }

    /**
     * 登入监听
     *
     **/
    public static OnLoggingListener getLogginListen() {
        return listen;
    }

    /**
     * 删除本地用户账号信息
     */
    public static void deleteData(String account) {
        // Needs zhanghaodao from initSdk; destroy sets it to null, and getAllAccount has the same
        // requirement.
        zhanghaodao.DeleteData(account);
    }

    /**
     * 保存登录用户到本地数据库
     */
    public static void saveUserData(InfoBean info) {
        if (mcontext == null || mcontext.get() == null) {
            return;
        }
        // The openId saved here is the one reportRole and getLastUserData read back.
        PreferencesUtils.putLong(mcontext.get(), "GdopenId", info.getOpenId());
        zhanghaodao.saveorupdateData(info);
    }

    /***
     *
     * @return 上次登录的账号
     */
    public static List<InfoBean> getLastUserData() {
        if (mcontext == null || mcontext.get() == null) {
            return null;
        }
        // -1 is treated as no saved openId, so no query is made.
        long openId = PreferencesUtils.getLong(mcontext.get(), "GdopenId");
        List<InfoBean> info = null;
        if (openId != -1) {
            info = zhanghaodao.queryZhaohaoByopenId(openId);
        }
        // Returns null rather than an empty list when no account matches.
        if (info == null || info.size() <= 0) {
            return null;
        }
        return info;
    }

    /**
     * 返回本地登录的所有账号
     */
    public static List<InfoBean> getAllAccount() {
        return zhanghaodao.queryZhaohao();
    }

    /**
     * 设置是否是自动登录
     */
    public static void setIsAutoLogin(boolean auto) {
        if (mcontext == null || mcontext.get() == null) {
            return;
        }
        // Kept in the GdautoLogin preference; the logout proxy resets it to false.
        PreferencesUtils.putBoolean(mcontext.get(), "GdautoLogin", auto);
    }

    /**
     * 返回是否是自动登录状态
     *
     * @return boolean
     */
    public static boolean getIsAutoLogin() {
        if (mcontext == null || mcontext.get() == null) {
            return false;
        }
        // Reports false when there is no live context, whatever the preference holds.
        return PreferencesUtils.getBoolean(mcontext.get(), "GdautoLogin");
    }

    /**
     * 账号切换监听
     */
    public static void setChangeUserListen(OnChangeUserListener listen) {
        changeUserListen = listen;
    }


    /**
     * 账号切换监听
     */
    public static OnChangeUserListener getChangeUerListen() {
        return changeUserListen;
    }

    /**
     * 上报游戏启动
     */
    public static void FL() {
        // Needs a live stored context; without one nothing is posted and the isfrist flag stays
        // unset.
        if (mcontext == null || mcontext.get() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // packageId carries the channel code from getGamePackageName.
        params.put("packageId", getGamePackageName());
        params.put("UUId", Utils.getIMEI(mcontext.get()));
        // Posted with no listener, so the result is not observed.
        HttpUtils.post("http://sdkapi.vendor.example/Action/luncher", params, null);
        // Written right after the post call without waiting for any result, so initSdk skips FL on
        // later setups.
        PreferencesUtils.putBoolean(mcontext.get(), "isfrist", true);

    }

    /**
     * 上报游戏安装
     */
    public static void PAD(Context context) {
        // Takes the device id from the given context, but the channel code still comes from the
        // stored context and is "1" before initSdk.
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("packageId", getGamePackageName());
        params.put("UUId", Utils.getIMEI(context));
        HttpUtils.post("http://sdkapi.vendor.example/Action/install", params, null);
    }

    /**
     * 加载广告
     */
    public static void loadAD() {
        // Issues two independent requests: the ad at Api.AD_int fills intad and the ad at
        // Api.AD_EXIT fills exitad.
        String path = Api.AD_int;
        HttpUtils.get(path, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                try {
                    int status = json.getInt("status");
                    // Only status 1 with a data object yields an ad; a missing url, litpic or name
                    // key throws JSONException, which is printed and leaves intad unchanged.
                    if (status == 1 && json.has("data")) {
                        JSONObject result = json.getJSONObject("data");
                        if (result != null && !"".equals(result)) {
                            String url = result.getString("url");
                            // litpic is a path appended to the ad server host to form the full
                            // image URL.
                            String litpic = "http://sdkadmin.adserver.example" + result.getString("litpic");
                            String name = result.getString("name");
                            // intad is set before any download starts, so the ad data is available
                            // even if the image is never cached.
                            intad = new AdData(name,litpic,url,false,status);
                            // Caching needs mounted external storage; without it only the ad data
                            // is kept.
                            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
                            if (sdCardExist) {
                                File sdDir = Environment.getExternalStorageDirectory();//获取SD卡根目录
                                File picDir = new File(sdDir + "/44937/");
                                // The image is cached as name plus .jpg in a fixed folder under
                                // the storage root, so the ad name becomes part of the file path.
                                File pic = new File(picDir, name + ".jpg");
                                // Downloads only when the resolved file stays inside that folder
                                // and is not already there; both download callbacks do nothing.
                                if (isInsideDir(picDir, pic) && !pic.exists()) {
                                    new DownloadTask(litpic, pic, new DownloadListener() {
                                        @Override
                                        public void onSuccess(File target) {

                                        }

                                        @Override
                                        public void onFailure(File target) {

                                        }
                                    }).execute();
                                }

                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        String path2 = Api.AD_EXIT;
        HttpUtils.get(path2, new HttpListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject json, String msg) {
                super.onSuccess(json, msg);
                try {
                    int status = json.getInt("status");
                    if (status == 1 && json.has("data")) {
                        JSONObject result = json.getJSONObject("data");
                        if (result != null && !"".equals(result)) {
                            String url = result.getString("url");
                            String litpic = "http://sdkadmin.adserver.example" + result.getString("litpic");
                            String name = result.getString("name");
                            // Same parsing as the first ad; the setters repeat values the
                            // constructor already received.
                            exitad = new AdData(name,litpic,url,false,status);
                            exitad.setLitpic(litpic);
                            exitad.setUrl(url);
                            exitad.setName(name);
                            exitad.setStatus(status);
                            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
                            if (sdCardExist) {
                                File sdDir = Environment.getExternalStorageDirectory();//获取SD卡根目录
                                File picDir = new File(sdDir + "/44937/");
                                File pic = new File(picDir, name + ".jpg");
                                // Same folder check and skip-if-cached rule as the first ad.
                                if (isInsideDir(picDir, pic) && !pic.exists()) {
                                    new DownloadTask(litpic, pic, new DownloadListener() {
                                        @Override
                                        public void onSuccess(File target) {

                                        }

                                        @Override
                                        public void onFailure(File target) {

                                        }
                                    }).execute();
                                }

                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String errorMsg) {
                super.onFailure(code, errorMsg);
            }
        });
    }

    /**
     * 退出游戏
     *
     * @param listen 退出监听
     */
    public static void ExiteGame(OnExiteListener listen) {
        // Without a live stored context the exit listener is not stored and no exit screen opens.
        if (mcontext == null || mcontext.get() == null) {
            return;
        }
        // Read back through getExitlisten; destroy does not clear it.
        exitListen = listen;
        GDActivityManager.ExitGame(mcontext.get());
    }

    /**
     * 退出游戏前的方法回收资源释放资源
     */
    public static void destroy() {
        try {
            // The finally block still runs after this return, so state is cleared even when the
            // context is already gone.
            if (mcontext == null || mcontext.get() == null) {
                return;
            }
            // Unbinds the service connection from initSdk before the manager itself is destroyed.
            if (floatViewManager != null && floatViewManager.getServiceConnection() != null) {
                mcontext.get().unbindService(floatViewManager.getServiceConnection());
            }
            if (floatViewManager != null) {
                floatViewManager.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resetting gdsdk lets a later initSdk run full setup again; mcontext, APPID,
            // exitListen, changeUserListen, intad, exitad and iscancled keep their values.
            floatViewManager = null;
            listen = null;
            paylisten = null;
            mAlipayHelper = null;
            mUpPayHelper = null;
            zhanghaodao = null;
            mLogined = false;
            gdsdk = null;
        }

    }

    /**
     * 销毁浮窗
     *
     * @param mainActivity
     */
    public static void destroyFloatingView(Activity mainActivity) {
        // Creates a manager if destroy had cleared it, then removes the float view from the given
        // activity.
        if (floatViewManager == null) {
            floatViewManager = new FloatViewManager();
        }
        floatViewManager.destoryFloatView(mainActivity);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve .. and symlinks, e.g. a name of "../a" turns the folder's
            // child into a.jpg at the storage root, which lacks the folder prefix and gives false;
            // the trailing separator stops a sibling folder whose name merely starts with the same
            // text from matching.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so no download starts.
            return false;
        }
    }
}
