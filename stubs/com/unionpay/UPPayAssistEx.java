/*
 * Stand-in for UnionPay's client SDK (com.unionpay.UPPayAssistEx), a billing service that can't be
 * had here. It asks for UnionPay's payment screen with the order number and mode; nothing here
 * answers, so the order stays unpaid unless a test delivers the result (pay_result) itself.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final int REQUEST_CODE = 10;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(ACTION_PAY).putExtra("tn", tn).putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
