/*
 * Drives one whole game session through the SDK on Robolectric's Android host against a local
 * PlatformServer: it prepares the device, initialises the SDK, logs in by fast registration, shows
 * the floating ball, reports a role and pays. The SDK opens its own screens with intents. next()
 * takes each intent out of the application's started-activity queue, and Robolectric builds the
 * screen from it. Results come back through listener callbacks that set the two fields.
 * waitUntil() pumps the main looper until they change, so each wait must come after the call whose
 * callback it expects.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import lorvaria.sdk.activity.GDfasterResginActivity;
import lorvaria.sdk.activity.GDloginActivity;
import lorvaria.sdk.activity.GDpayActivity;
import lorvaria.sdk.bean.GDRole;
import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.ResourceUtils;
import lorvaria.sdk.listen.OnLoggingListener;
import lorvaria.sdk.listen.OnPayListener;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.service.FloatViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PlatformServer;

/** An example game: Robolectric is the Android host, the stand-in server the platform. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private String payResult;
    /**
     * Set only by loggingSuccess; after a login error it stays false and the wait below times out
     * after 20 s.
     */
    private boolean loggedIn;

    @Test
    public void play() throws Exception {
        // The device: storage, an ANDROID_ID, and the floating-ball service to bind.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the mounted state above, this makes Utils.existSDCard() true and gives the SDK an
        // external directory.
        ShadowEnvironment.addExternalDir("sdcard");
        // Gives Utils.getIMEI() an ANDROID_ID to fall back on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // Registers FloatViewService's binder so that a bindService() for that component is handed
        // a live service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FloatViewService.class),
                Robolectric.setupService(FloatViewService.class).onBind(null));
        PlatformServer server = PlatformServer.start();
        System.out.println("stand-in server started");

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GDsdk.initSdk(game, "1001", "example-key");
        System.out.println("sdk initialised");
        GDsdk.login(new OnLoggingListener() {
            @Override
            public void loggingSuccess(InfoBean info) {
                loggedIn = true;
                System.out.println("logged in: account " + info.getAccount() + " openId " + info.getOpenId());
            }

            @Override
            public void loggingError(int code, String msg) {
                System.out.println("login error " + code + ": " + msg);
            }
        });

        // login() only starts GDloginActivity; building it from the intent that next() returns
        // keeps the extras the SDK put in it.
        Activity login = Robolectric.buildActivity(GDloginActivity.class, next(GDloginActivity.class)).setup().get();
        System.out.println("login screen shown");
        // layout2 leads to fast registration; the next line fails if that screen was not started.
        login.findViewById(ResourceUtils.getId(login, "layout2")).performClick();
        Activity register = Robolectric.buildActivity(GDfasterResginActivity.class, next(GDfasterResginActivity.class)).setup().get();
        ((CheckBox) register.findViewById(ResourceUtils.getId(register, "autocheck"))).setChecked(true);
        register.findViewById(ResourceUtils.getId(register, "logoinbtn")).performClick();
        System.out.println("fast registration sent");
        waitUntil(() -> loggedIn);

        GDsdk.showFloatingView(game);
        System.out.println("floating ball requested");
        GDsdk.setRole(new GDRole("r1", "10", "Hero", "z1", "Zone 1", "0", 1700000000L, 1700000000L));
        System.out.println("role reported");
        GDsdk.pay("order-1", 600, "r1", "Gems", "60 gems", "Hero", "10", "z1", "Zone 1", new OnPayListener() {
            @Override
            public void onPayFail(String code, String msg) {
                payResult = "failed " + code + " " + msg;
            }

            @Override
            public void onPaySuccess() {
                payResult = "paid";
            }
        });
        Activity pay = Robolectric.buildActivity(GDpayActivity.class, next(GDpayActivity.class)).setup().get();
        // Pick the zfb_layout option before pressing pay.
        pay.findViewById(ResourceUtils.getId(pay, "zfb_layout")).performClick();
        pay.findViewById(ResourceUtils.getId(pay, "pay")).performClick();
        waitUntil(() -> payResult != null);
        System.out.println("pay: " + payResult);
        server.stop();
    }

    /**
     * Pops started intents until one targets the given class and drops every other intent on the
     * way. Throws when none is left. An intent without a component never matches.
     */
    private static Intent next(Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new IllegalStateException(screen.getSimpleName() + " was not started");
    }

    /**
     * Each pass checks the condition, then the 20 s deadline, then idles the main looper and
     * sleeps 20 ms. Idling runs the callbacks posted to the main thread; without it the fields
     * would never change.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
