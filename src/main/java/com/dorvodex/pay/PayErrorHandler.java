/*
 * Shows a short toast naming the order whose payment failed.
 */
package com.dorvodex.pay;

import android.widget.Toast;

import com.dorvodex.pay.order.PayOrder;

public class PayErrorHandler {
    private static final PayErrorHandler instance = new PayErrorHandler();

    public static PayErrorHandler getInstance() {
        return instance;
    }

    /** Tells the user that paying for the order failed. */
    public void handle(PayOrder order) {
        // Uses the context saved by the last PayManager.pay call, so that call must come first.
        Toast.makeText(PayManager.context, order.getName() + " 支付失败", Toast.LENGTH_SHORT).show();
    }
}
