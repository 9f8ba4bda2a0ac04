/*
 * Common setup for the SDK's Robolectric tests. Before each test it zeroes the static state of the
 * SDK classes by reflection and prepares external storage, the float service binding, a device id
 * and permissions. It then starts a PlatformServer and a plain game Activity. Tests call initSdk
 * or loggedInAccount first, drive the screens the SDK starts with open, view, type and click, and
 * use waitFor to run the main looper while network replies arrive on other threads.
 */
package lorvaria.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.ResourceUtils;
import lorvaria.sdk.db.DBHelper;
import lorvaria.sdk.listen.OnLoggingListener;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.service.FloatViewService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Starts the stand-in server and a game Activity for each test, and resets the SDK's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected Activity game;
    protected FloatViewService floatService;
    /**
     * Login callbacks in arrival order, as "success <openId>" or "error <code> <msg>".
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * The last successful login. stopServer also checks it to decide whether to wait for the
     * phone-binding prompt.
     */
    protected InfoBean loggedIn;

    protected final OnLoggingListener loginListener = new OnLoggingListener() {
        @Override
        public void loggingSuccess(InfoBean info) {
            loggedIn = info;
            events.add("success " + info.getOpenId());
        }

        @Override
        public void loggingError(int code, String msg) {
            events.add("error " + code + " " + msg);
        }
    };

    @Before
    public void startGame() throws Exception {
        // The open helper is closed before its static instance is cleared below, so the previous
        // test's database is not left open.
        if (DBHelper.getInstance() != null) {
            DBHelper.getInstance().close();
        }
        // Every static, non-final field of these classes is set back to its default: false for
        // boolean, 0 for long and int, and null for the rest, so no state from an earlier test
        // carries over.
        for (String name : new String[] {"lorvaria.sdk.manager.GDsdk", "lorvaria.sdk.manager.AppManager",
                "lorvaria.sdk.db.GdZhanghaoDao", "lorvaria.sdk.db.DBHelper", "lorvaria.sdk.activity.BaseActivity",
                "com.lorvaria.sdk.up.UpPayHelper", "lorvaria.sdk.common.Utils"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    if (field.getType() == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (field.getType() == long.class) {
                        field.setLong(null, 0);
                    } else if (field.getType() == int.class) {
                        field.setInt(null, 0);
                    } else {
                        field.set(null, null);
                    }
                }
            }
        }
        // External storage is reported as mounted with an sdcard directory, and files an earlier
        // test left in the OBB directory are deleted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        for (File old : RuntimeEnvironment.getApplication().getObbDir().listFiles()) {
            old.delete();
        }
        // Android's part: binding FloatViewService hands over the service's own binder.
        floatService = Robolectric.setupService(FloatViewService.class);
        // Any bindService for that component connects to floatService's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FloatViewService.class), floatService.onBind(null));
        // A fixed ANDROID_ID, so anything read from the device id is the same in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Granted up front, so the SDK's phone-state and storage access does not meet a permission
        // denial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        server = PlatformServer.start();
        // setup takes the Activity through create, start and resume, and it is the game screen the
        // SDK works from.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Set only while answerEverything's server runs, and null otherwise.
     */
    private HttpServer canned;

    @After
    public void stopServer() throws InterruptedException {
        if (loggedIn != null) {
            // The login screen asks to bind a phone 1.5 s after a login: let that happen in this test.
            Thread.sleep(1700);
        }
        server.stop();
        if (canned != null) {
            canned.stop(0);
        }
    }

    /**
     * Stops the canned server and clears the field, so stopServer does not stop it again.
     */
    protected void stopCanned() {
        canned.stop(0);
        canned = null;
    }

    /** From now on every request gets this reply instead of the stand-in's. */
    protected void answerEverything(int code, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // HttpServer takes -1 as "no body", while 0 would mean a chunked reply of unknown
            // length, so an empty body is sent as -1.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        canned.start();
        int port = canned.getAddress().getPort();
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            public HttpURLConnection create(URL url) throws java.io.IOException {
                return (HttpURLConnection) new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }

            // Any proxy is ignored, and the connection goes to the same local server.
            public HttpURLConnection create(URL url, Proxy proxy) throws java.io.IOException {
                return create(url);
            }
        });
    }

    protected void initSdk() {
        // Initialises with the game Activity, game id "1001" and key "appkey", then waits until
        // the server has received exactly one /index/startup request.
        GDsdk.initSdk(game, "1001", "appkey");
        waitFor(() -> server.requests("/index/startup").size() == 1);
    }

    /** An account saved and logged in, as the login screen leaves it. */
    protected InfoBean loggedInAccount(String login, String phone) {
        initSdk();
        // The server account and the saved InfoBean share the password "secret12", which the
        // password tests type as the old one.
        PlatformServer.Account account = server.newAccount(login, "secret12", phone);
        InfoBean info = new InfoBean();
        info.setOpenId(account.openId);
        info.setToken(account.token);
        info.setAccount(login);
        info.setPassword("secret12");
        info.setBindPhone(phone);
        // The user center shows an account with "0" here as not certified.
        info.setIsidcard("0");
        // Saving the user data and setting the logged-in flag stand in for what the login screen
        // does after a login.
        GDsdk.saveUserData(info);
        GDsdk.setLogined(true);
        return info;
    }

    /** Runs the main looper until the condition holds (background replies arrive on real threads). */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // Runs everything posted to the main looper before each check, so callbacks that
                // background threads posted take effect.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Sleeps 20 ms between rounds so background threads get time to answer, and gives
                // up after 20 seconds.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Assertion failures, including those thrown inside the condition, pass through
            // unchanged, while other exceptions from the condition are wrapped in a
            // RuntimeException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The next started Intent for that screen; others before it are passed over. */
    protected Intent started(Class<?> screen) {
        Intent intent;
        // Reads the application's queue of started intents. Intents for other screens, or without
        // a component, are consumed, so a later call cannot find them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    /** Starts the screen the SDK asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> screen) {
        // The screen is built with the intent the SDK started, so its extras reach it, and is
        // taken through create, start and resume. It fails if the SDK never started it.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String id) {
        // The id is resolved from its resource name. A missing view fails with that name as the
        // message, and the unchecked cast only fails where the caller uses the wrong type.
        V view = (V) activity.findViewById(ResourceUtils.getId(activity, id));
        assertNotNull(id, view);
        return view;
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(View parent, String id) {
        // Same lookup under a given view, using that view's context to resolve the id.
        V view = (V) parent.findViewById(ResourceUtils.getId(parent.getContext(), id));
        assertNotNull(id, view);
        return view;
    }

    protected static int getId(Activity activity, String id) {
        return ResourceUtils.getId(activity, id);
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        // performClick runs the click listener at once, on the calling thread.
        view(activity, id).performClick();
    }

    /** The text of the last custom toast (showGDToastTy and friends show a layout, not a text). */
    protected static String lastToast() {
        // Null before any toast has been shown.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View layout = ShadowToast.getLatestToast().getView();
        if (layout == null) {
            // A toast without a custom view is a plain text toast.
            return ShadowToast.getTextOfLatestToast();
        }
        // A custom toast carries its text in the view named usename, and the result is null when
        // that view is absent.
        TextView text = layout.findViewById(ResourceUtils.getId(layout.getContext(), "usename"));
        return text != null ? text.getText().toString() : null;
    }
}
