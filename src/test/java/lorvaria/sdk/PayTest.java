/*
 * Robolectric tests of the payment screen. Each test logs an account in through the base class,
 * asks for a payment of 600 and opens the GDpayActivity the SDK started, then picks a method by
 * clicking its layout and then "pay". Every result reaches payListener, which records it in
 * payEvents so a test can compare the whole sequence. Alipay answers come from the static PayTask
 * answer. WeChat results come from the server's order state as the screen polls it, and UnionPay
 * results from results handed back to the screen.
 */
package lorvaria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorvaria.sdk.activity.GDActivityManager;
import lorvaria.sdk.activity.GDloginActivity;
import lorvaria.sdk.activity.GDpayActivity;
import lorvaria.sdk.listen.OnPayListener;
import lorvaria.sdk.manager.GDsdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayTest extends SdkTestBase {
    /**
     * One entry per callback in arrival order, either "fail <code> <msg>" or "paid". JUnit builds
     * a new test instance for each test, so the list starts empty every time.
     */
    private final List<String> payEvents = new ArrayList<>();
    /**
     * Shared by every test. The tests also assert its PayFlag field, which is false after a
     * failure and true once a payment succeeds.
     */
    private final OnPayListener payListener = new OnPayListener() {
        @Override
        public void onPayFail(String code, String msg) {
            payEvents.add("fail " + code + " " + msg);
        }

        @Override
        public void onPaySuccess() {
            payEvents.add("paid");
        }
    };

    /**
     * The PayTask answer is static and outlives the test, so the unpaid answer is put back for the
     * next test even after a test switched it to success.
     */
    @After
    public void unpaidAgain() {
        PayTask.setAnswer("6001", "未支付");
    }

    /**
     * Needs an initialised SDK with a logged-in account, as loggedInAccount leaves it, because
     * open fails unless the SDK started the pay screen.
     */
    private GDpayActivity payScreen() {
        GDsdk.pay("order-7", 600, "r1", "Gems", "60 gems", "Hero", "10", "z1", "Zone 1", payListener);
        return open(GDpayActivity.class);
    }

    /**
     * Without a login the order first opens the login screen. After login, Alipay's unpaid answer
     * is reported as a failure, and changing the answer lets the same screen pay.
     */
    @Test
    public void alipayLeavesTheOrderUnpaid() {
        initSdk();
        // Paying before any login starts the login screen instead, and started fails the test if
        // it did not.
        GDsdk.pay("order-7", 600, "r1", "Gems", "60 gems", "Hero", "10", "z1", "Zone 1", payListener);
        started(GDloginActivity.class);

        loggedInAccount("player13", "");
        GDpayActivity pay = payScreen();
        // The 600 from payScreen is displayed divided by 100.
        assertEquals("6.00元", ((TextView) view(pay, "pay_count")).getText().toString());
        assertEquals("player13", ((TextView) view(pay, "user_name")).getText().toString());
        click(pay, "zfb_layout");
        click(pay, "pay");
        // The Alipay result is reported off the click, so the test waits for it instead of reading
        // it right after.
        waitFor(() -> !payEvents.isEmpty());
        assertEquals(Arrays.asList("fail 6001 未支付"), payEvents);
        assertFalse(payListener.PayFlag);
        // The order request sends payMoney as the given 600, not the displayed 6.00.
        assertEquals("600", server.requests("/index.php").stream().filter(r -> "order".equals(r.get("a")))
                .findFirst().get().get("payMoney"));

        // With a success status, a second press on the same screen reports "paid" as the second
        // event.
        PayTask.setAnswer("9000", "");
        click(pay, "pay");
        waitFor(() -> payEvents.size() == 2);
        assertEquals("paid", payEvents.get(1));
        assertTrue(payListener.PayFlag);
    }

    @Test
    public void wechatOrderThenStatusPolling() {
        loggedInAccount("player14", "");
        GDpayActivity pay = payScreen();
        click(pay, "wx_layout");
        click(pay, "pay");
        // One-slot array so the lambda can keep the intent it found across polling rounds.
        Intent[] view = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(pay).getNextStartedActivity();
            // Intents other than ACTION_VIEW are skipped, and once found the view intent stays in
            // the slot.
            view[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : view[0];
            return view[0] != null;
        });
        Intent page = view[0];
        // The page is addressed by the order id the server just issued.
        assertTrue(page.getDataString().endsWith("orderId=" + server.lastOrder()));

        // Unpaid (-2) is polled again without a word to the game, also after the screen turns.
        waitFor(() -> polls() == 2);
        assertTrue(payEvents.isEmpty());
        // Turning the screen while polling must not stop it, since the state changes below still
        // arrive.
        pay.onConfigurationChanged(new Configuration(pay.getResources().getConfiguration()));
        // Each state the server reports is passed on in turn: -1 and -3 are failures with their
        // own code and message and polling goes on, while 1 reports success and finishes the
        // screen.
        server.setOrderState(server.lastOrder(), -1);
        waitFor(() -> payEvents.contains("fail -1 支付失败"));
        server.setOrderState(server.lastOrder(), -3);
        waitFor(() -> payEvents.contains("fail -3 订单不存在"));
        server.setOrderState(server.lastOrder(), 1);
        waitFor(() -> payEvents.contains("paid"));
        assertTrue(pay.isFinishing());
        // Takes the poll count after the success, pumps the looper for four seconds, and expects
        // no further status request.
        long polled = polls();
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("polling ends with the payment", polled, polls());
    }

    /**
     * Counts /index.php requests whose "a" parameter is "status", that is, how often the screen
     * asked for the order state.
     */
    private long polls() {
        return server.requests("/index.php").stream().filter(r -> "status".equals(r.get("a"))).count();
    }

    @Test
    public void payScreenOfTheActivityManager() {
        loggedInAccount("player18", "");
        // Goes through GDActivityManager with the game id and the amount as a string, instead of
        // GDsdk.pay.
        GDActivityManager.JumpPay(game, "1001", "order-8", "600", "r1", "Gems", "60 gems", "Hero", "10", "z1", "Zone 1", payListener);
        GDpayActivity pay = open(GDpayActivity.class);
        // The qq option only shows a toast, and Alipay on the same screen still works afterwards.
        click(pay, "qq_layout");
        click(pay, "pay");
        assertEquals("暂不支持手机支付", lastToast());
        click(pay, "zfb_layout");
        click(pay, "pay");
        waitFor(() -> !payEvents.isEmpty());
        assertEquals(Arrays.asList("fail 6001 未支付"), payEvents);
    }

    @Test
    public void unionPayResultComesBackToThePayScreen() {
        loggedInAccount("player15", "");
        GDpayActivity pay = payScreen();
        click(pay, "yl_layout");
        click(pay, "pay");
        Intent[] unionPayScreen = new Intent[1];
        waitFor(() -> {
            // UnionPay is started for a result. The request code is checked inside the condition,
            // and waitFor lets that AssertionError through unwrapped.
            ShadowActivity.IntentForResult next = shadowOf(pay).getNextStartedActivityForResult();
            if (next != null && UPPayAssistEx.ACTION_PAY.equals(next.intent.getAction())) {
                assertEquals(UPPayAssistEx.REQUEST_CODE, next.requestCode);
                unionPayScreen[0] = next.intent;
            }
            return unionPayScreen[0] != null;
        });
        Intent unionPay = unionPayScreen[0];
        // The "tn" extra carries the order id the server returned.
        assertEquals(server.lastOrder(), unionPay.getStringExtra("tn"));

        // A "cancel" result for the started intent reports a failure with code "cancel" and leaves
        // the screen able to take a later "success".
        shadowOf(pay).receiveResult(unionPay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        assertEquals("fail cancel 用户取消了支付", payEvents.get(0));
        shadowOf(pay).receiveResult(unionPay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("paid", payEvents.get(1));
        assertTrue(payListener.PayFlag);
    }

    @Test
    public void respCodesOfThePaymentResult() {
        loggedInAccount("player16", "");
        GDpayActivity pay = payScreen();
        // Every code other than "00" is a failure. "02" gives only a status, "01" and "03" add
        // respMsg as the reason, and any other code, such as "99", is reported as "04" with the
        // raw respCode and respMsg.
        for (String code : new String[] {"02", "01", "03", "99"}) {
            shadowOf(pay).callOnActivityResult(1, Activity.RESULT_OK,
                    new Intent().putExtra("respCode", code).putExtra("respMsg", "m" + code));
        }
        assertEquals(Arrays.asList("fail 02 交易状态:取消", "fail 01 交易状态:失败\n原因:m01",
                "fail 03 交易状态:未知\n原因:m03", "fail 04 respCode=99\nrespMsg=m99"), payEvents);
        // None of the failures finishes the screen, while the "00" result below reports success
        // and does.
        assertFalse(pay.isFinishing());
        shadowOf(pay).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("respCode", "00"));
        assertEquals("paid", payEvents.get(4));
        assertTrue(payListener.PayFlag);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backAsksToConfirm() {
        loggedInAccount("player17", "");
        GDpayActivity pay = payScreen();
        // Back shows a confirmation dialog instead of leaving. Its "cancle" button dismisses it
        // and keeps the screen, and its "sure" button finishes the screen.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(getId(pay, "cancle")).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(pay.isFinishing());
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(getId(pay, "sure")).performClick();
        assertTrue(pay.isFinishing());
    }
}
