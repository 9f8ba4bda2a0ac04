/*
 * Starts a UnionPay payment for a transaction number and turns the returned result into
 * OnPayListener calls. pay() keeps the listener in a static field. The host activity must forward
 * its onActivityResult to the static method here, which reads that field, so only the listener of
 * the latest pay() is told.
 */
package com.lorvaria.sdk.up;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.UPPayAssistEx;

import lorvaria.sdk.listen.OnPayListener;

/**
 * 银联支付
 */
public class UpPayHelper {
    /**
     * Shared by every instance; each pay() replaces it.
     */
    private static OnPayListener payListener;
    /** "00" 正式环境, "01" 测试环境 */
    private String mode = "00";

    public void setOnlieMode(boolean isOnlieMode) {
        mode = isOnlieMode ? "00" : "01";
    }

    /**
     * 调起银联支付流水号 tn
     */
    public void pay(Activity activity, String tn, OnPayListener listener) {
        payListener = listener;
        UPPayAssistEx.startPay(activity, null, null, tn, mode);
    }

    /**
     * 银联支付结果(pay_result: success / fail / cancel)
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (data == null || payListener == null) {
            return;
        }
        // Only the "pay_result" extra decides the outcome; any value other than the three below
        // gives no callback at all.
        String result = data.getStringExtra("pay_result");
        if ("success".equalsIgnoreCase(result)) {
            payListener.PayFlag = true;
            payListener.onPaySuccess();
        } else if ("fail".equalsIgnoreCase(result)) {
            payListener.PayFlag = false;
            payListener.onPayFail("fail", "支付失败");
        } else if ("cancel".equalsIgnoreCase(result)) {
            payListener.PayFlag = false;
            payListener.onPayFail("cancel", "用户取消了支付");
        }
    }
}
