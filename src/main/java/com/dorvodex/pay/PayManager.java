/*
 * Pays one order through PayUtil, configured from string resources for the server URL, token, AES
 * key and IV. It records the application context for PayErrorHandler, gives the order an id,
 * starts the payment and stores PayUtil's query URL. The result listener fills in the trade number
 * before passing the code and message to the caller.
 */
package com.dorvodex.pay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.dorvodex.R;
import com.dorvodex.pay.order.PayOrder;
import com.dorvodex.update.CommonUtils;

import sdk.pay.PayUtil;

/** Pays an order at the pay server of res/values/pay.xml. */
public class PayManager {

    public interface PayCallback {
        /** On the main thread: "A001" paid, "A005"/"A006" not completed (msg to show), any other code failed. */
        void onResult(String code, String msg);
    }

    /** The context of the last payment, for PayErrorHandler. */
    static Context context;

    /** Gives the order an id and pays it; while it is open its status URL is the preference "queryUrl". */
    public static void pay(Activity activity, final PayOrder order, final PayCallback cb) {
        // The application context is kept so that the static field does not hold the activity
        // alive.
        context = activity.getApplicationContext();
        order.setOrderId(CommonUtils.getOrderNo(activity));
        Resources res = activity.getResources();
        PayUtil util = new PayUtil(activity, res.getString(R.string.pay_server_url), res.getString(R.string.pay_token),
                res.getString(R.string.pay_aes_key), res.getString(R.string.pay_aes_iv), new PayUtil.ResultListener() {
            @Override
            public void onResult(String code, String msg, String tradeNo) {
                // The trade number is on the order before the caller sees the result.
                order.setTradeNo(tradeNo);
                cb.onResult(code, msg);
            }
        });
        util.pay(order.getOrderId(), order.getPayType(), order.getPrice(), order.getName());
        // Written after pay() is called, from the same PayUtil instance.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("queryUrl", util.getQueryUrl()).apply();
    }
}
