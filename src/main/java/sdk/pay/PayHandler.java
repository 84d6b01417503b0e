/*
 * Routes messages on the given looper to PayUtil's static actions by their what code: 1 starts
 * payment, 2 selects a pay type using arg1, 4 closes, and 8 shows the pay types. Any other code is
 * ignored. PayTypesCallback posts code 8 once the pay types are parsed.
 */
package sdk.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PayHandler extends Handler {
    final PayUtil payUtil;

    /**
     * The looper decides which thread handleMessage runs on.
     */
    public PayHandler(PayUtil util, Looper looper) {
        super(looper);
        this.payUtil = util;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                PayUtil.startPay(this.payUtil);
                return;
            case 2:
                // arg1 is passed through unchanged to selectPayType.
                PayUtil.selectPayType(this.payUtil, message.arg1);
                return;
            case 4:
                PayUtil.close(this.payUtil);
                return;
            case 8:
                PayUtil.showPayTypes(this.payUtil);
                return;
            default:
                return;
        }
    }
}
