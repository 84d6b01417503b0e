/*
 * Purchase dialog for a discounted SVIP bundle, opened with the host activity, a product and an
 * analytics source label. initViews shows the title, a fixed bundle price and, for comparison, the
 * SVIP list price from HongbaoConfig. It then sets up four payment buttons whose labels,
 * visibility and discount ratios all come from HongbaoConfig. A button click calls pay with its
 * pay type and ratio. pay computes the charged amount, builds a PayOrder and hands it to
 * PayManager, whose callback records the purchase and closes the dialog on the success code.
 */
package com.dorvodex.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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
 * 打折礼包购物窗口
 */
public class DiscountDialog extends AnimatedDialog {

    /**
     * Supplies the order's name and product key.
     */
    private VipInfo product;
    private Activity activity;
    /**
     * Undiscounted bundle price, set in initViews and used by pay as the base for any discount.
     */
    private float price;
    /**
     * Amount actually charged by the most recent pay call, after any discount.
     */
    private float pay_price;
    /**
     * Label sent with the order-placed and payment-completed analytics events.
     */
    private String source;

    private RelativeLayout prePriceLayout;

    public DiscountDialog(final Activity activity, VipInfo prod, String source) {
        super(activity, com.dorvodex.R.layout.dialog_discount);
        this.activity = activity;
        product = prod;
        this.source = source;
        initViews();
    }

    /**
     * Applies a ratio counted in tenths and rounds to one decimal place. For price 9.8 at ratio 8:
     * 78.4 + 0.5 = 78.9, cast to 78, divided by 10 gives 7.8. The cast truncates toward zero, so
     * the + 0.5 rounds halves up only for non-negative products.
     */
    private float roundPrice(float price1, float radio) {
        int price1_1 = (int) (price1 * radio + 0.5);
        float price2 = (float) price1_1 / 10f;
        return price2;
    }

    private void pay(String payType, float discount_radio) {
        Analytics.onEvent("付费下单", source);
        float price2 = 0;
        // Only ratios strictly between 5 and 10 give a discount; 5, 10, 0 or any other value
        // charges the full price.
        if (discount_radio > 5f && discount_radio < 10f) {
            price2 = roundPrice(price, discount_radio);
        } else {
            price2 = price;
        }
        pay_price = price2;

        final PayOrder order = new PayOrder();
        order.setName(product.getName());
        order.setPrice(pay_price);
        order.setPayType(payType);
        order.setProductKey(product.getKey());
        PayManager.pay(activity, order, new PayManager.PayCallback() {
            @Override
            public void onResult(String code, String msg) {
                // The success code clears the stored queryUrl, marks the product key as owned in
                // HongbaoConfig, reports the charged amount and closes this dialog.
                if (code.equals("A001")) {
                    PrefsHelper.remove(activity, "queryUrl");
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    HongbaoConfig.getInstance(activity).updateItems(order.getProductKey(), true);
                    Analytics.onPayResult(order.getOrderId(), order.getTradeNo(), true, order.getProductKey(), order.getPrice(), order.getPayType());
                    Analytics.onEvent("付费完成", source);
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

    private void initViews() {
        // The bundle price is fixed here rather than read from the product.
        price = 9.8f;
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("开通SVIP优惠礼包");

        TextView priceDisView = (TextView) findViewById(R.id.price_dis_tv);
        priceDisView.setText("¥" + price);

        prePriceLayout = (RelativeLayout) findViewById(R.id.pre_price_rel);
        prePriceLayout.setVisibility(View.VISIBLE);

        TextView prePriceView = (TextView) findViewById(R.id.pre_price_tv);
        // The SVIP list price is shown next to the bundle price as the comparison figure.
        VipInfo svipInfo = HongbaoConfig.getInstance(activity).findPacketItem("svip");
        prePriceView.setText("( ¥" + svipInfo.getCurrPrice() + " )");
        TextView priceView = (TextView) findViewById(R.id.price_tv);
        priceView.setText(price + "");
        // 购买按钮的文字和监听器
        Button wxBtn = (Button) findViewById(R.id.wx_btn);
        Button aliBtn = (Button) findViewById(R.id.alipay_btn);
        Button qqBtn = (Button) findViewById(R.id.qq_btn);
        Button unionBtn = (Button) findViewById(R.id.union_btn);
        // A label advertises a discount only when its ratio lies in the same open range that pay
        // applies, so the shown and charged prices agree. A float ratio of 8 reads as 限时8.0折.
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
        // Each click rereads its ratio from HongbaoConfig, so the charge follows the config at
        // click time, not the value used for the label.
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

        // Each button is shown or hidden by its own HongbaoConfig flag. If all four flags are
        // false, no payment option remains.
        unionBtn.setVisibility(HongbaoConfig.getInstance(activity).isUnlockAll() ? View.VISIBLE : View.GONE);
        qqBtn.setVisibility(HongbaoConfig.getInstance(activity).isAutoOpen() ? View.VISIBLE : View.GONE);
        aliBtn.setVisibility(HongbaoConfig.getInstance(activity).isAutoReceive() ? View.VISIBLE : View.GONE);
        wxBtn.setVisibility(HongbaoConfig.getInstance(activity).isAutoGrab() ? View.VISIBLE : View.GONE);
    }
}
