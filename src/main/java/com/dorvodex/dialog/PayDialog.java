/*
 * Purchase dialog for one VIP feature. initViews shows the product's name and price and a
 * description chosen by product key, then sets up four payment buttons driven by HongbaoConfig
 * ratios and flags. A button click calls pay, which tracks the product's content id, applies any
 * discount and sends a PayOrder through PayManager. On the success code the product is recorded as
 * owned. For products other than svip and mystery, a DiscountDialog offering SVIP then opens
 * before this dialog closes.
 */
package com.dorvodex.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.dorvodex.R;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.VipInfo;
import com.dorvodex.pay.PayErrorHandler;
import com.dorvodex.pay.PayManager;
import com.dorvodex.pay.order.PayOrder;
import com.dorvodex.update.PrefsHelper;

/**
 * 购买页面窗口
 */
public class PayDialog extends AnimatedDialog {

    private Activity activity;
    private VipInfo product;
    /**
     * The product's current price, read in initViews; pay discounts from this value.
     */
    private float originalPrice;
    /**
     * Amount charged by the most recent pay call.
     */
    private float payPrice;

    private TextView priceView;

    /**
     * Analytics id chosen per product key in initViews. It stays 0 for keys the switch does not
     * list.
     */
    private int contentId;

    public PayDialog(Activity activity, VipInfo prod) {
        super(activity, R.layout.dialog_mainpay);
        this.activity = activity;
        product = prod;
        initViews();
    }

    /**
     * The ratio is in tenths and the result is rounded to one decimal. For 6.8 at ratio 9: 61.2 +
     * 0.5 = 61.7, cast to 61, giving 6.1.
     */
    private float roundPrice(float price, float radio) {
        int price1_1 = (int) (price * radio + 0.5);
        float price2 = (float) price1_1 / 10f;
        return price2;
    }

    private void pay(String payType, float discount_radio) {
        Analytics.track(contentId);
        float price2 = 0;
        // Ratios of 5 or below, or 10 or above, leave the price unchanged.
        if (discount_radio > 5f && discount_radio < 10f) {
            price2 = roundPrice(originalPrice, discount_radio);
        } else {
            price2 = originalPrice;
        }
        payPrice = price2;

        final PayOrder order = new PayOrder();
        order.setName(product.getName());
        order.setPrice(payPrice);
        order.setPayType(payType);
        order.setProductKey(product.getKey());
        PayManager.pay(activity, order, new PayManager.PayCallback() {
            @Override
            public void onResult(String code, String msg) {
                // On success the discount offer is created and shown before close() dismisses this
                // dialog, so the offer opens while this one is still showing.
                if (code.equals("A001")) {
                    PrefsHelper.remove(activity, "queryUrl");
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    HongbaoConfig.getInstance(activity).updateItems(order.getProductKey(), true);
                    Analytics.onPayResult(order.getOrderId(), order.getTradeNo(), true, order.getProductKey(), order.getPrice(), order.getPayType());
                    showDiscountOffer(order);
                    close();
                } else if (code.equals("A005") || code.equals("A006")) {
                    PrefsHelper.remove(activity, "queryUrl");
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // Every other code hands the order to PayErrorHandler.
                    PayErrorHandler.getInstance().handle(order);
                }
            }
        });
    }

    private void showDiscountOffer(PayOrder order) {
        // No follow-up offer is made after buying SVIP itself or the mystery product.
        if ((order.getProductKey().equals("svip") || order.getProductKey().equals("mystery"))) {
            return;
        }

        VipInfo prod = new VipInfo();
        prod.setKey("svip");
        prod.setName("SVIP功能");
        // The offer price is half the gap between the SVIP list price and the amount just paid,
        // rounded to one decimal. For list 19.8 and paid 6.8: 13.0 / 2 = 6.5, then 65 + 0.5 =
        // 65.5, cast to 65, giving 6.5.
        float price = (HongbaoConfig.getInstance(activity).findPacketItem("svip").getCurrPrice() - order.getPrice()) / 2f;
        price = ((int) (price * 10f + 0.5)) / 10f;
        prod.setCurrPrice(price);

        // The offer dialog gets this product along with a fixed analytics source label.
        DiscountDialog discountDialog = new DiscountDialog(activity, prod, "主页优惠-SVIP");
        discountDialog.show();
    }

    private void initViews() {
        originalPrice = product.getCurrPrice();
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("开通" + product.getName());
        TextView contView = (TextView) findViewById(R.id.cont_tv);
        // Keys not listed in this switch keep the layout's default description text and a content
        // id of 0.
        switch (product.getKey()) {
            case "svip":
                contentId = 1010;
                contView.setText("将为您开通所有VIP功能\n并且享受永久使用权");
                break;
            case "mystery":
                contentId = 1012;
                contView.setText("此功能包含一项隐藏服务\n会让您有意想不到的惊喜哦");
                break;
            case "best":
                contentId = 1008;
                contView.setText("系统将通过数据运算和分析\n帮助您提高抢到手气最佳包的概率");
                break;
            case "min":
                contentId = 1016;
                contView.setText("系统自动通过分析运算\n智能躲避最小红包");
                break;
            case "speedup":
                contentId = 1018;
                contView.setText("系统自动优化内存\n可以以最快的速度抢到红包");
                break;
            case "big":
                contentId = 1020;
                contView.setText("系统自动锁定大包出现时段\n立即提高抢大包的概率");
                break;
        }

        priceView = (TextView) findViewById(R.id.price_tv);
        priceView.setText(originalPrice + "");
        // 购买按钮的文字和监听器
        Button wxBtn = (Button) findViewById(R.id.wx_btn);
        Button aliBtn = (Button) findViewById(R.id.alipay_btn);
        Button qqBtn = (Button) findViewById(R.id.qq_btn);
        Button unionBtn = (Button) findViewById(R.id.union_btn);
        // Discount labels use the same open range that pay applies, so a ratio shown here is the
        // one charged.
        if (HongbaoConfig.getInstance(activity).getSpeedX() > 5f && HongbaoConfig.getInstance(activity).getSpeedX() < 10f) {
            unionBtn.setText("银联支付（限时" + HongbaoConfig.getInstance(activity).getSpeedX() + "折）");
        }
        if (HongbaoConfig.getInstance(activity).getSpeedY() > 5f && HongbaoConfig.getInstance(activity).getSpeedY() < 10f) {
            qqBtn.setText("QQ支付（限时" + HongbaoConfig.getInstance(activity).getSpeedY() + "折）");
        }
        if (HongbaoConfig.getInstance(activity).getSpeedZ() > 5f && HongbaoConfig.getInstance(activity).getSpeedZ() < 10f) {
            aliBtn.setText("支付宝支付（限时" + HongbaoConfig.getInstance(activity).getSpeedZ() + "折）");
        }
        if (HongbaoConfig.getInstance(activity).getSpeedW() > 5f && HongbaoConfig.getInstance(activity).getSpeedW() < 10f) {
            wxBtn.setText("微信支付（限时" + HongbaoConfig.getInstance(activity).getSpeedW() + "折）");
        }
        // Ratios are reread on each click, so a config change between display and click changes
        // the charged price.
        wxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay("weixin", HongbaoConfig.getInstance(activity).getSpeedW());
            }
        });
        aliBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay("alipay", HongbaoConfig.getInstance(activity).getSpeedZ());
            }
        });
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay("QQpay", HongbaoConfig.getInstance(activity).getSpeedY());
            }
        });
        unionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay("Unionpay", HongbaoConfig.getInstance(activity).getSpeedX());
            }
        });

        // Each button's visibility follows its own HongbaoConfig flag.
        unionBtn.setVisibility(HongbaoConfig.getInstance(activity).isUnlockAll() ? View.VISIBLE : View.GONE);
        qqBtn.setVisibility(HongbaoConfig.getInstance(activity).isAutoOpen() ? View.VISIBLE : View.GONE);
        aliBtn.setVisibility(HongbaoConfig.getInstance(activity).isAutoReceive() ? View.VISIBLE : View.GONE);
        wxBtn.setVisibility(HongbaoConfig.getInstance(activity).isAutoGrab() ? View.VISIBLE : View.GONE);
    }

}
