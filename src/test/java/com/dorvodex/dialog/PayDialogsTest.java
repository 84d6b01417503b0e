package com.dorvodex.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.VipInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PayDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final HongbaoConfig config = HongbaoConfig.getInstance(activity);

    /** Taps the view; the order PayManager gave the pay SDK (its first step still queued). */
    private static String pay(View root, int id) {
        root.findViewById(id).performClick();
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            Handler target = m.getTarget();
            if (target != null && target.getClass().getName().equals("sdk.pay.PayHandler")) {
                Object util = ReflectionHelpers.getField(target, "payUtil");
                target.removeCallbacksAndMessages(null);
                return ReflectionHelpers.getField(util, "payType") + " " + ReflectionHelpers.getField(util, "price")
                        + " " + ReflectionHelpers.getField(util, "name");
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private SharedPreferences.Editor server() {
        return activity.getSharedPreferences("hongbao_config", 0).edit();
    }

    @Test
    public void payDialogDiscountsPriceAndLabelsOnlyBetween5And10() {
        server().putBoolean("unlockAll", false).putFloat("speedZ", 8f).putFloat("speedY", 5f).commit();
        PayDialog dialog = new PayDialog(activity, config.findPacketItem("best"));
        dialog.show();
        View v = dialog.getContentView();
        assertEquals("开通手气最佳功能 12.0", text(v, R.id.title_tv) + " " + text(v, R.id.price_tv));
        assertEquals("微信支付（限时9.5折）|支付宝支付（限时8.0折）|QQ支付",
                text(v, R.id.wx_btn) + "|" + text(v, R.id.alipay_btn) + "|" + text(v, R.id.qq_btn));
        assertEquals(View.GONE, v.findViewById(R.id.union_btn).getVisibility());
        assertEquals("weixin 11.4 手气最佳功能", pay(v, R.id.wx_btn));
        assertEquals("alipay 9.6 手气最佳功能", pay(v, R.id.alipay_btn));
        assertEquals("QQpay 12.0 手气最佳功能", pay(v, R.id.qq_btn));
    }

    @Test
    public void payDialog2SelectsAChannelAndPaysTheCouponAndEventPrice() {
        server().putBoolean("autoReceive", false).putFloat("speedX", 9f).commit();
        VipInfo svip = config.findPacketItem("svip");
        svip.setDiscountPrice(5.5f);
        PayDialog2 dialog = new PayDialog2(activity, svip);
        dialog.show();
        View v = dialog.getContentView();
        assertEquals(View.GONE, v.findViewById(R.id.alipay_rel).getVisibility());
        assertEquals("（限时9.0折）|（限时9.5折）|", text(v, R.id.union_event_tv) + "|" + text(v, R.id.wx_event_tv) + "|" + text(v, R.id.qq_event_tv));
        assertEquals("38.0元 29.3元", text(v, R.id.pre_price_tv) + " " + text(v, R.id.price_tv));
        assertEquals("Unionpay 29.3 SVIP功能", pay(v, R.id.pay_btn));
        v.findViewById(R.id.qq_rel).performClick();
        assertFalse(v.findViewById(R.id.union_rel).isSelected());
        assertEquals(View.VISIBLE, v.findViewById(R.id.pre_price_rel).getVisibility());
        assertEquals("QQpay 32.5 SVIP功能", pay(v, R.id.pay_btn));

        dialog = new PayDialog2(activity, config.findPacketItem("big"));
        v = dialog.getContentView();
        v.findViewById(R.id.qq_rel).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.pre_price_rel).getVisibility());
    }

    @Test
    public void discountDialogSellsTheSvipPackWithTheChannelDiscount() {
        server().putBoolean("unlockAll", false).commit();
        DiscountDialog dialog = new DiscountDialog(activity, config.findPacketItem("svip"), "设置优惠-SVIP");
        dialog.show();
        View v = dialog.getContentView();
        assertEquals("¥9.8 ( ¥38.0 ) 9.8", text(v, R.id.price_dis_tv) + " " + text(v, R.id.pre_price_tv) + " " + text(v, R.id.price_tv));
        assertEquals("微信支付（限时9.5折） 支付宝支付", text(v, R.id.wx_btn) + " " + text(v, R.id.alipay_btn));
        assertEquals(View.GONE, v.findViewById(R.id.union_btn).getVisibility());
        assertEquals("weixin 9.3 SVIP功能", pay(v, R.id.wx_btn));
        assertEquals("alipay 9.8 SVIP功能", pay(v, R.id.alipay_btn));
    }

    @Test
    public void rewardDialogPaysTheChosenAmountAtLeastOneYuan() {
        server().putBoolean("autoOpen", false).commit();
        RewardDialog dialog = new RewardDialog(activity);
        dialog.show();
        View v = dialog.getContentView();
        assertEquals(View.GONE, v.findViewById(R.id.qq_btn).getVisibility());
        assertEquals("weixin 8.88 打赏", pay(v, R.id.wx_btn));
        v.findViewById(R.id.price_btn).performClick();
        ((EditText) v.findViewById(R.id.price_et)).setText("0.5");
        assertEquals("0.5", text(v, R.id.price_tv));
        assertEquals("Unionpay 1.0 打赏", pay(v, R.id.union_btn));
        ((EditText) v.findViewById(R.id.price_et)).setText("20");
        assertEquals("alipay 20.0 打赏", pay(v, R.id.alipay_btn));
    }
}
