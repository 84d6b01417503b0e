// Stand-in for the analytics SDK: every event is only written to the log.
package com.analytics.agent;

import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void onEvent(String category, String label) {
        Log.i(TAG, "event " + category + ": " + label);
    }

    public static void onPayResult(String orderId, String tradeNo, boolean ok, String productKey, float price, String payType) {
        Log.i(TAG, "pay " + orderId + " " + tradeNo + " ok=" + ok + " " + productKey + " " + price + " " + payType);
    }

    public static void track(int contentId) {
        Log.i(TAG, "track " + contentId);
    }
}
