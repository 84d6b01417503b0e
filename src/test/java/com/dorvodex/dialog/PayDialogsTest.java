/*
 * Builds each pay dialog directly on a bare Activity and checks its labels, its prices and the
 * string Net.pay gives back when a pay button is clicked. The items come from the HongbaoConfig on
 * that activity, and StandIns.start() runs before every test. The expected payment strings start
 * with 1 for Alipay and 2 for WeChat, then give the amount after any channel discount and the item
 * name.
 */
package com.dorvodex.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.VipInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

import static com.dorvodex.Net.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The pay dialogs with the channels and discounts of res/raw/config.json: WeChat 9.5, the others none. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final HongbaoConfig config = HongbaoConfig.getInstance(activity);

    @Before
    public void up() {
        StandIns.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void payDialogDiscountsPriceAndLabelsOnlyBetween5And10() throws Exception {
        // best costs 12.0. Only WeChat carries a discount label, and paying by Alipay charges the
        // full 12.0.
        PayDialog dialog = new PayDialog(activity, config.findPacketItem("best"));
        dialog.show();
        View v = dialog.getContentView();
        assertEquals("开通手气最佳功能 12.0", text(v, R.id.title_tv) + " " + text(v, R.id.price_tv));
        assertEquals("微信支付（限时9.5折）|支付宝支付|QQ支付|银联支付",
                text(v, R.id.wx_btn) + "|" + text(v, R.id.alipay_btn) + "|" + text(v, R.id.qq_btn) + "|" + text(v, R.id.union_btn));
        assertEquals("1 12.0 手气最佳功能", pay(v, R.id.alipay_btn));
    }

    @Test
    public void payDialog2SelectsAChannelAndPaysTheCouponAndEventPrice() throws Exception {
        VipInfo svip = config.findPacketItem("svip");
        // A coupon of 5.5 gives 38.0 − 5.5 = 32.5, with 38.0 shown as the earlier price. WeChat's
        // 9.5 discount makes 32.5 × 0.95 = 30.875, paid as 30.9.
        svip.setDiscountPrice(5.5f);
        PayDialog2 dialog = new PayDialog2(activity, svip);
        dialog.show();
        View v = dialog.getContentView();
        assertEquals("||（限时9.5折）|", text(v, R.id.union_event_tv) + "|" + text(v, R.id.alipay_event_tv) + "|"
                + text(v, R.id.wx_event_tv) + "|" + text(v, R.id.qq_event_tv));
        assertEquals("38.0元 32.5元", text(v, R.id.pre_price_tv) + " " + text(v, R.id.price_tv));
        // Picking WeChat deselects Alipay and shows the original-price row.
        v.findViewById(R.id.wx_rel).performClick();
        assertFalse(v.findViewById(R.id.alipay_rel).isSelected());
        assertEquals(View.VISIBLE, v.findViewById(R.id.pre_price_rel).getVisibility());
        assertEquals("2 30.9 SVIP功能", pay(v, R.id.pay_btn));

        // For big, with no coupon set, the last choice is QQ, which has no discount, and the
        // original-price row is hidden.
        dialog = new PayDialog2(activity, config.findPacketItem("big"));
        v = dialog.getContentView();
        v.findViewById(R.id.wx_rel).performClick();
        v.findViewById(R.id.qq_rel).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.pre_price_rel).getVisibility());
    }

    @Test
    public void discountDialogSellsTheSvipPackWithTheChannelDiscount() throws Exception {
        // The SVIP pack sells for 9.8 against 38.0. Paying by WeChat gives 9.8 × 0.95 = 9.31,
        // shown as 9.3.
        DiscountDialog dialog = new DiscountDialog(activity, config.findPacketItem("svip"), "设置优惠-SVIP");
        dialog.show();
        View v = dialog.getContentView();
        assertEquals("¥9.8 ( ¥38.0 ) 9.8", text(v, R.id.price_dis_tv) + " " + text(v, R.id.pre_price_tv) + " " + text(v, R.id.price_tv));
        assertEquals("微信支付（限时9.5折） 支付宝支付", text(v, R.id.wx_btn) + " " + text(v, R.id.alipay_btn));
        assertEquals("2 9.3 SVIP功能", pay(v, R.id.wx_btn));
    }
}
