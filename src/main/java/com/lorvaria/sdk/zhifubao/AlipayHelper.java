/*
 * Runs an Alipay payment and reports it to an OnPayListener. pay() calls the blocking
 * PayTask.payV2 on a new thread and posts the result map to the given handler, or to the main
 * looper when none is given. onResult() then turns resultStatus into onPaySuccess or onPayFail
 * with a message. setOnlieMode() switches the library's environment for all later payments.
 */
package com.lorvaria.sdk.zhifubao;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;

import lorvaria.sdk.listen.OnPayListener;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayHelper {

    /**
     * @param isOnlieMode true 正式环境 false 沙箱环境
     */
    public void setOnlieMode(boolean isOnlieMode) {
        EnvUtils.setEnv(isOnlieMode ? EnvUtils.EnvEnum.ONLINE : EnvUtils.EnvEnum.SANDBOX);
    }

    /**
     * 后台调起支付宝,结果回到 handler 所在线程(null 为主线程)
     */
    public void pay(final Activity activity, final String orderInfo, Handler handler, final OnPayListener listener) {
        // Without a handler the result lands on the main thread, where listener code that touches
        // views must run.
        final Handler callback = handler != null ? handler : new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                callback.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result, listener);
                    }
                });
            }
        }).start();
    }

    private void onResult(Map<String, String> result, OnPayListener listener) {
        String status = result.get("resultStatus");
        // Only 9000 counts as paid; PayFlag is already set when either callback runs.
        if ("9000".equals(status)) {
            listener.PayFlag = true;
            listener.onPaySuccess();
            return;
        }
        listener.PayFlag = false;
        String memo = result.get("memo");
        // A memo from the result wins, and the defaults below apply only when it is empty.
        // Example: status 6001 with no memo gives onPayFail("6001", "支付已取消").
        if (TextUtils.isEmpty(memo)) {
            if ("8000".equals(status)) {
                memo = "支付结果确认中";
            } else if ("6001".equals(status)) {
                memo = "支付已取消";
            } else if ("6002".equals(status)) {
                memo = "网络连接出错";
            } else {
                memo = "支付失败";
            }
        }
        listener.onPayFail(status, memo);
    }
}
