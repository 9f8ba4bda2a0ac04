/*
 * Robolectric tests for the gift list and gift detail screens against the test server. The list is
 * checked for its first page, its row buttons, paging on an idle scroll, a retry after a failed
 * page and a restart after a configuration change. The detail is checked for claiming and copying
 * a code, the three-code dialog, expired and not-yet-open gifts, and the error codes a claim can
 * return. Dialog views are found through ShadowDialog's latest dialog, with the detail activity
 * resolving id names.
 */
package lorvaria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import lorvaria.sdk.activity.GiftDetailActivity;
import lorvaria.sdk.activity.LorvaRiaGiftActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GiftTest extends SdkTestBase {

    /**
     * Opens the detail for one gift id and returns once its header is visible, so callers start
     * from the shown detail.
     */
    private GiftDetailActivity detail(String aid) {
        Intent intent = new Intent(game, GiftDetailActivity.class).putExtra("aid", aid).putExtra("icon", "http://img.example/img/gift" + aid + ".png");
        GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().get();
        waitFor(() -> view(detail, "card_scrollview_header").getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Finds a TextView by id name inside a given view, such as a dialog root or list row; the
     * overload below searches an activity.
     */
    private static String text(View parent, String id) {
        return ((TextView) view(parent, id)).getText().toString();
    }

    private static String text(android.app.Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private String clipboard() {
        return ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void giftListPagesAndOpensTheDetail() {
        initSdk();
        LorvaRiaGiftActivity gifts = Robolectric.buildActivity(LorvaRiaGiftActivity.class).setup().get();
        ListView list = view(gifts, "gd_list");
        waitFor(() -> list.getAdapter() != null);
        // The first page holds three gifts, and the loading view is hidden once they are in.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, view(gifts, "loading").getVisibility());

        // Each of the first three rows shows exactly one of the four buttons, the one named at its
        // index here; the rest are gone.
        String[] shown = {"game_gift_item_btn", "game_gift_item_btn_wait", "game_gift_item_btn_yellow"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (String button : new String[] {"game_gift_item_btn", "game_gift_item_btn_yellow", "game_gift_item_btn_overtime", "game_gift_item_btn_wait"}) {
                assertEquals(button, button.equals(shown[i]) ? View.VISIBLE : View.GONE, view(row, button).getVisibility());
            }
        }

        // Laying the list out gives it a height, so the idle scroll sees the last row and asks for
        // the next page.
        list.layout(0, 0, 480, 2000);
        gifts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds two gifts, the first of them expired.
        waitFor(() -> list.getAdapter().getCount() == 5);
        View ended = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, view(ended, "game_gift_item_btn_overtime").getVisibility());
        list.layout(0, 0, 480, 2000);
        // A further idle scroll asks for nothing more: the server still holds only two list
        // requests.
        gifts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, server.requests("/index.php").stream().filter(r -> "lists".equals(r.get("a"))).count());

        // Row 1 opens gift "2", so positions here run one below the gift ids.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent opened = started(GiftDetailActivity.class);
        assertEquals("2", opened.getStringExtra("aid"));

        // Turned, the list starts again from the first page and pages on from there.
        gifts.onConfigurationChanged(new Configuration(gifts.getResources().getConfiguration()));
        ListView turned = view(gifts, "gd_list");
        waitFor(() -> turned.getAdapter() != null);
        assertEquals(3, turned.getAdapter().getCount());
        turned.layout(0, 0, 480, 2000);
        gifts.onScrollStateChanged(turned, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> turned.getAdapter().getCount() == 5);
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        initSdk();
        LorvaRiaGiftActivity gifts = Robolectric.buildActivity(LorvaRiaGiftActivity.class).setup().get();
        ListView list = view(gifts, "gd_list");
        waitFor(() -> list.getAdapter() != null);
        // Every answer now fails with 500, so the page asked for on this scroll is lost; after 1.5
        // seconds the canned answers stop and a fresh server starts.
        answerEverything(500, "");
        list.layout(0, 0, 480, 2000);
        gifts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        stopCanned();
        server.stop();
        server = standin.PlatformServer.start();
        list.layout(0, 0, 480, 2000);
        // The lost page is asked for again on the next idle scroll and arrives, making five rows.
        gifts.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void claimACodeAndCopyIt() {
        loggedInAccount("player21", "");
        GiftDetailActivity detail = detail("1");
        assertEquals("新手礼包", text(detail, "card_title_tv"));
        // Gift 1 shows its claim ratio and the claim button, not the three-code button.
        assertEquals("80%", text(detail, "card_proportion_value_tv"));
        assertEquals(View.VISIBLE, view(detail, "get_card_btn").getVisibility());
        assertEquals(View.GONE, view(detail, "amoy_card_btn").getVisibility());

        click(detail, "get_card_btn");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog && ShadowDialog.getLatestDialog().findViewById(getId(detail, "copy_number_btn")) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The code is read through the dialog's root view, since the view helper needs a parent.
        String number = text(dialog.findViewById(getId(detail, "copy_number_value_tv")).getRootView(), "copy_number_value_tv");
        assertFalse(number.isEmpty());
        dialog.findViewById(getId(detail, "copy_number_btn")).performClick();
        assertEquals(number, clipboard());
        assertEquals("已复制到剪贴板", lastToast());

        click(detail, "get_card_btn");
        // Waiting for a different dialog tells the second claim's answer from the first; it shows
        // the already-claimed label with the same code.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        View again = ShadowDialog.getLatestDialog().findViewById(getId(detail, "copy_number_value_tv")).getRootView();
        assertEquals("你今天已经领取的卡号", text(again, "copy_number_name_tv"));
        assertEquals(number, text(again, "copy_number_value_tv"));
    }

    @Test
    public void threeCodesOnTaohao() throws Exception {
        initSdk();
        GiftDetailActivity detail = detail("3");
        click(detail, "amoy_card_btn");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(getId(detail, "card3")) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View page = dialog.findViewById(getId(detail, "card1")).getRootView();
        for (String card : new String[] {"card1", "card2", "card3"}) {
            // Each slot shows a code, not the text "null".
            assertNotEquals("null", text(page, card));
        }
        // Copying the second code puts it on the clipboard and closes the dialog.
        dialog.findViewById(getId(detail, "copy2")).performClick();
        assertEquals(text(page, "card2"), clipboard());
        assertFalse(dialog.isShowing());

        // Fewer than three codes: those there are shown, the other slots stay empty.
        answerEverything(200, "{\"status\":1,\"data\":[{\"number\":\"ONLY1\"}]}");
        click(detail, "amoy_card_btn");
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        View fewer = ShadowDialog.getLatestDialog().findViewById(getId(detail, "card1")).getRootView();
        assertEquals("ONLY1", text(fewer, "card1"));
        assertEquals("", text(fewer, "card2"));
    }

    @Test
    public void expiredAndNotOpenGifts() {
        initSdk();
        GiftDetailActivity ended = detail("4");
        // Expired and not-yet-open gifts answer their buttons with a toast, and the waiting gift
        // hides its claim button.
        click(ended, "over_time_card_btn");
        assertEquals("该激活码已过期", lastToast());
        GiftDetailActivity waiting = detail("2");
        click(waiting, "wait_open_card_btn");
        assertEquals("该激活码尚未开启", lastToast());
        assertEquals(View.GONE, view(waiting, "get_card_btn").getVisibility());
    }

    @Test
    public void staterAnswersOfAClaim() throws Exception {
        loggedInAccount("player22", "");
        GiftDetailActivity detail = detail("1");
        // Each pair is a stater value in the claim answer and the toast it must raise; the canned
        // answer is stopped before the next pair sets its own.
        String[][] answers = {{"-1", "手机时间不正确，获取数据失败，请调整手机时间为标准时间"}, {"-2", "秘钥失效，获取数据失败，请重新登录"}, {"-6", "验证码错误"}};
        for (String[] answer : answers) {
            answerEverything(200, "{\"stater\":\"" + answer[0] + "\",\"number\":\"\"}");
            click(detail, "get_card_btn");
            waitFor(() -> answer[1].equals(lastToast()));
            stopCanned();
        }
        // After the failed claims the claim button can still be pressed.
        assertTrue(view(detail, "get_card_btn").isClickable());
    }
}
