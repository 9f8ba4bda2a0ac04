/*
 * Stand-in for Alipay's client SDK (com.alipay.sdk.app.PayTask), a billing service that can't be
 * had here. There is no Alipay: every order stays unpaid ("6001", cancelled) unless a test's own
 * call to setAnswer says otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String answerStatus = "6001";
    private static String answerMemo = "未支付";

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer payV2 gives from now on. */
    public static void setAnswer(String resultStatus, String memo) {
        answerStatus = resultStatus;
        answerMemo = memo;
    }

    /**
     * Returns the set answer; Alipay's payV2 runs a real payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerStatus);
        result.put("memo", answerMemo);
        result.put("result", "");
        return result;
    }
}
