/*
 * Writes pay SDK debug lines to logcat under one tag.
 */
package sdk.pay;

import android.util.Log;

final class PayLogUtil {

    static void log(String msg) {
        Log.d("PayLog", msg);
    }
}
