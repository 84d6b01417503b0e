/*
 * Shows a purchase dialog for one VipInfo product, works out the price to charge and starts a
 * payment through PayManager. initViews takes the product's current price and subtracts any fixed
 * discount to get originalPrice. It then shows only the payment rows whose HongbaoConfig flag is
 * set and preselects one of them. Each selection runs applyEventDiscount with that row's rate,
 * which sets finalPrice and the price label. The pay button builds a PayOrder from finalPrice and
 * payType, so both must be set by a selection before it is pressed. The callback decides what
 * happens for each result code.
 */
package com.dorvodex.dialog;

import android.app.Activity;
import android.view.View;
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

public class PayDialog2 extends AnimatedDialog {

    /**
     * Needed for HongbaoConfig lookups and as the context passed to PayManager, toasts and the
     * follow-up DiscountDialog.
     */
    private Activity activity;
    private VipInfo product;
    private TextView priceTv, prePriceTv;
    private RelativeLayout prePriceRel;

    /**
     * originalPrice is the product price after its fixed discount. finalPrice is the amount
     * actually put on the order; only applyEventDiscount assigns it, so it stays 0 until a payment
     * row has been selected.
     */
    private float originalPrice, finalPrice;
    /**
     * Holds the string sent as the order's pay type; it stays null if no row is ever selected.
     */
    private String payType;

    public PayDialog2(Activity activity, VipInfo product) {
        super(activity, R.layout.dialog_pay);
        this.activity = activity;
        this.product = product;
        initViews();
    }

    /**
     * Rounds to one decimal place by multiplying by 10 in multiplyRounded and dividing back, e.g.
     * 7.8999 becomes (int)(78.999 + 0.5) / 10 = 7.9.
     */
    private float roundPrice(float price) {
        float result = multiplyRounded(price, 10);
        return result;
    }

    // x is a rate in tenths (e.g. 8.5 for 85%); the result is rounded to one decimal place
    private float multiplyRounded(float price, float x) {
        // The +0.5 before the int cast rounds half up for positive values, e.g. price 20 at rate
        // 8.5 gives (int)(170.5) / 10 = 17.0.
        float result = (int) (price * x + 0.5) / 10f;
        return result;
    }

    /**
     * After a purchase of anything other than "svip" or "mystery", offers SVIP at half the
     * difference between the configured SVIP price and what was just paid.
     */
    private void showSvipDiscount(PayOrder order) {
        if (order.getProductKey().equals("svip") || order.getProductKey().equals("mystery")) {
            return;
        }

        VipInfo vip = new VipInfo();
        vip.setKey("svip");
        vip.setName("SVIP功能");
        // For example, an SVIP price of 30 and a paid price of 12 give (30 - 12) / 2 = 9.0 after
        // rounding.
        float discount = (HongbaoConfig.getInstance(activity).findPacketItem("svip").getCurrPrice() - order.getPrice()) / 2;
        vip.setCurrPrice(roundPrice(discount));

        DiscountDialog discountDialog = new DiscountDialog(activity, vip, "设置优惠-SVIP");
        discountDialog.show();
    }

    /**
     * Sets finalPrice and the price label for the selected payment method's rate. Only rates
     * strictly between 5 and 10 apply a reduction; any other value charges originalPrice
     * unchanged.
     */
    private void applyEventDiscount(float speed) {
        if (speed > 5f && speed < 10f) {
            prePriceRel.setVisibility(View.VISIBLE);
            // For example, an originalPrice of 10 at rate 8.8 gives (int)(88.5) / 10 = 8.8 yuan
            // charged.
            finalPrice = multiplyRounded(originalPrice, speed);
            priceTv.setText(finalPrice + "元");
        } else {
            // The pre-price row is still needed when the product has a fixed discount, so it is
            // hidden only when there is none.
            if (product.getDiscountPrice() <= 0)
                prePriceRel.setVisibility(View.GONE);
            finalPrice = originalPrice;
            priceTv.setText(finalPrice + "元");
        }
    }

    /**
     * Runs once from the constructor. Selection and click wiring must finish here, because the pay
     * button reads whatever finalPrice and payType the last selection left.
     */
    private void initViews() {
        originalPrice = product.getCurrPrice();
        ((TextView) findViewById(R.id.name_tv)).setText(product.getName());

        prePriceRel = (RelativeLayout) findViewById(R.id.pre_price_rel);
        prePriceRel.setVisibility(View.VISIBLE);
        prePriceTv = (TextView) findViewById(R.id.pre_price_tv);
        // The pre-price label shows the price before the fixed discount is subtracted below.
        prePriceTv.setText(originalPrice + "元");

        if (product.getDiscountPrice() > 0) {
            originalPrice = originalPrice - product.getDiscountPrice();
            // For example, a current price of 9.9 with a discount of 2 gives 7.9000001, which
            // rounds to 7.9.
            originalPrice = roundPrice(originalPrice);
        }

        priceTv = (TextView) findViewById(R.id.price_tv);
        priceTv.setText(originalPrice + "元");

        // Each rate label uses the same range check as applyEventDiscount: union uses speedX, QQ
        // speedY, Alipay speedZ and WeChat speedW.
        if (HongbaoConfig.getInstance(activity).getSpeedX() > 5f && HongbaoConfig.getInstance(activity).getSpeedX() < 10f) {
            ((TextView) findViewById(R.id.union_event_tv)).setText("（限时" + HongbaoConfig.getInstance(activity).getSpeedX() + "折）");
        }

        if (HongbaoConfig.getInstance(activity).getSpeedY() > 5f && HongbaoConfig.getInstance(activity).getSpeedY() < 10f) {
            ((TextView) findViewById(R.id.qq_event_tv)).setText("（限时" + HongbaoConfig.getInstance(activity).getSpeedY() + "折）");
        }

        if (HongbaoConfig.getInstance(activity).getSpeedZ() > 5f && HongbaoConfig.getInstance(activity).getSpeedZ() < 10f) {
            ((TextView) findViewById(R.id.alipay_event_tv)).setText("（限时" + HongbaoConfig.getInstance(activity).getSpeedZ() + "折）");
        }

        if (HongbaoConfig.getInstance(activity).getSpeedW() > 5f && HongbaoConfig.getInstance(activity).getSpeedW() < 10f) {
            ((TextView) findViewById(R.id.wx_event_tv)).setText("（限时" + HongbaoConfig.getInstance(activity).getSpeedW() + "折）");
        }

        final RelativeLayout wxRel = (RelativeLayout) findViewById(R.id.wx_rel);
        final RelativeLayout alipayRel = (RelativeLayout) findViewById(R.id.alipay_rel);
        final RelativeLayout qqRel = (RelativeLayout) findViewById(R.id.qq_rel);
        final RelativeLayout unionRel = (RelativeLayout) findViewById(R.id.union_rel);
        wxRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a row that is already selected is ignored, so the price is not
                // recomputed. Each handler selects its own row and clears the other three, so at
                // most one row is ever selected.
                if (!wxRel.isSelected()) {
                    payType = "weixin";
                    applyEventDiscount(HongbaoConfig.getInstance(activity).getSpeedW());
                    wxRel.setSelected(true);
                    unionRel.setSelected(false);
                    qqRel.setSelected(false);
                    alipayRel.setSelected(false);
                }
            }
        });
        alipayRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alipayRel.isSelected()) {
                    payType = "alipay";
                    applyEventDiscount(HongbaoConfig.getInstance(activity).getSpeedZ());
                    alipayRel.setSelected(true);
                    unionRel.setSelected(false);
                    qqRel.setSelected(false);
                    wxRel.setSelected(false);
                }
            }
        });
        qqRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!qqRel.isSelected()) {
                    payType = "QQpay";
                    applyEventDiscount(HongbaoConfig.getInstance(activity).getSpeedY());
                    qqRel.setSelected(true);
                    unionRel.setSelected(false);
                    alipayRel.setSelected(false);
                    wxRel.setSelected(false);
                }
            }
        });
        unionRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!unionRel.isSelected()) {
                    payType = "Unionpay";
                    applyEventDiscount(HongbaoConfig.getInstance(activity).getSpeedX());
                    unionRel.setSelected(true);
                    qqRel.setSelected(false);
                    alipayRel.setSelected(false);
                    wxRel.setSelected(false);
                }
            }
        });

        // The default selection follows a fixed priority: Alipay, then union, then QQ, then
        // WeChat. Each later block checks the earlier rows' selected state, so the order of these
        // blocks matters. A row whose flag is off is hidden.
        if (HongbaoConfig.getInstance(activity).isAutoReceive()) {
            payType = "alipay";
            alipayRel.setSelected(true);
            applyEventDiscount(HongbaoConfig.getInstance(activity).getSpeedZ());
        } else {
            alipayRel.setVisibility(View.GONE);
        }

        if (HongbaoConfig.getInstance(activity).isUnlockAll()) {
            if (!alipayRel.isSelected()) {
                payType = "Unionpay";
                unionRel.setSelected(true);
                applyEventDiscount(HongbaoConfig.getInstance(activity).getSpeedX());
            }
        } else {
            unionRel.setVisibility(View.GONE);
        }

        if (HongbaoConfig.getInstance(activity).isAutoOpen()) {
            if (!alipayRel.isSelected()) {
                if (!unionRel.isSelected()) {
                    payType = "QQpay";
                    qqRel.setSelected(true);
                    applyEventDiscount(HongbaoConfig.getInstance(activity).getSpeedY());
                }
            }
        } else {
            qqRel.setVisibility(View.GONE);
        }

        if (HongbaoConfig.getInstance(activity).isAutoGrab()) {
            // If all four flags are off, no row is selected and no discount is applied.
            if (!unionRel.isSelected()) {
                if (!qqRel.isSelected()) {
                    if (!alipayRel.isSelected()) {
                        payType = "weixin";
                        wxRel.setSelected(true);
                        applyEventDiscount(HongbaoConfig.getInstance(activity).getSpeedW());
                    }
                }
            }
        } else {
            wxRel.setVisibility(View.GONE);
        }

        findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a click event for known product keys only; any other key logs nothing and
                // still goes on to pay.
                switch (product.getKey()) {
                    case "svip":
                        Analytics.onEvent("点击", "设置-SVIP支付");
                        break;
                    case "best":
                        Analytics.onEvent("点击", "设置-手气最佳支付");
                        break;
                    case "big":
                        Analytics.onEvent("点击", "设置-抢大包支付");
                        break;
                    case "min":
                        Analytics.onEvent("点击", "设置-躲避小包支付");
                        break;
                    case "speedup":
                        Analytics.onEvent("点击", "设置-加速抢支付");
                        break;
                    case "disturb":
                        Analytics.onEvent("点击", "设置-智能干扰支付");
                        break;
                    case "unlock":
                        Analytics.onEvent("点击", "设置-熄屏抢支付");
                        break;
                    case "ad":
                        Analytics.onEvent("点击", "设置-关闭广告支付");
                        break;
                    case "thank":
                        Analytics.onEvent("点击", "设置-自动答谢支付");
                        break;
                    case "mystery":
                        Analytics.onEvent("点击", "设置-神秘功能支付");
                        break;
                }
                final PayOrder order = new PayOrder();
                order.setName(product.getName());
                order.setPrice(finalPrice);
                order.setPayType(payType);
                order.setProductKey(product.getKey());
                // The callback sorts results into three groups. "A001" is handled as a completed
                // purchase. "A005" and "A006" only clear the stored queryUrl and show the message.
                // Every other code goes to PayErrorHandler with the order.
                PayManager.pay(activity, order, new PayManager.PayCallback() {
                    @Override
                    public void onResult(String errorCode, String errorMsg) {
                        if (errorCode.equals("A001")) {
                            PrefsHelper.remove(activity, "queryUrl");
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                            // update config
                            HongbaoConfig.getInstance(activity).updateItems(order.getProductKey(), true);
                            // do analytics
                            Analytics.onPayResult(order.getOrderId(), order.getTradeNo(), true, order.getProductKey(), order.getPrice(), order.getPayType());
                            // show svip discount
                            showSvipDiscount(order);
                            // dismiss self
                            close();
                        } else if (errorCode.equals("A005") || errorCode.equals("A006")) {
                            // Drops the saved queryUrl, just as the "A001" branch does.
                            PrefsHelper.remove(activity, "queryUrl");
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            PayErrorHandler.getInstance().handle(order);
                        }
                    }
                });
            }
        });
    }

}
