/*
 * Shows a tip dialog where the user picks an amount and pays it with one of up to four payment
 * methods. The amount starts at 8.88 and can be replaced in three ways: the random label, the
 * custom price field through its TextWatcher, or the dialog's one shared click handler. The
 * payment buttons are shown according to the same HongbaoConfig flags that PayDialog2 uses for its
 * rows. Each payment button calls payWith, which submits a "reward" PayOrder and handles the
 * result codes the same way PayDialog2 does.
 */
package com.dorvodex.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.dorvodex.R;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.pay.PayErrorHandler;
import com.dorvodex.pay.PayManager;
import com.dorvodex.pay.order.PayOrder;
import com.dorvodex.update.CommonUtils;
import com.dorvodex.update.PrefsHelper;

import java.util.Random;

public class RewardDialog extends AnimatedDialog implements View.OnClickListener {

    private Activity activity;
    private Random random;
    private RelativeLayout priceRel;
    private TextView amountTv, randomTv;
    private EditText priceEt;
    private Button priceBtn;
    private InputMethodManager inputManager;

    private float amount;
    /**
     * Candidate amounts for the random pick. Floats print without trailing zeros, so 5.20f is
     * shown as "5.2".
     */
    private float[] prices = {3.99f, 5.18f, 5.20f, 5.55f, 5.68f, 5.88f, 6.66f, 6.88f,
            8.88f, 9.99f, 11.11f, 12.12f, 13.14f, 15.88f, 16.88f, 18.88f, 19.99f, 20.13f, 26.88f,
            28.88f, 38.88f, 55.88f, 56.88f, 58.88f, 66.66f, 66.88f, 68.88f, 88.80f};

    public RewardDialog(Activity activity) {
        super(activity, R.layout.dialog_reward);
        this.activity = activity;
        priceBtn = (Button) findViewById(R.id.price_btn);
        priceBtn.setOnClickListener(this);

        randomTv = (TextView) findViewById(R.id.random_tv);
        randomTv.setOnClickListener(this);

        // This default stays in effect until a random pick or a parsable custom entry replaces it.
        amount = 8.88f;
        amountTv = (TextView) findViewById(R.id.price_tv);
        amountTv.setText(amount + "");
        amountTv.setOnClickListener(this);

        priceRel = (RelativeLayout) findViewById(R.id.price_rel);
        priceRel.setOnClickListener(this);

        priceEt = (EditText) findViewById(R.id.price_et);
        priceEt.setOnClickListener(this);
        priceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or unparsable text leaves amount as it was. Clearing the field, as the
                // price button does, therefore keeps the previous amount; typing "12.5" sets it to
                // 12.5 and updates the label.
                if (CommonUtils.isEmpty(s)) {
                    return;
                }
                try {
                    amount = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                amountTv.setText(amount + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button wxBtn = (Button) findViewById(R.id.wx_btn);
        wxBtn.setOnClickListener(this);

        Button alipayBtn = (Button) findViewById(R.id.alipay_btn);
        alipayBtn.setOnClickListener(this);

        Button qqBtn = (Button) findViewById(R.id.qq_btn);
        qqBtn.setOnClickListener(this);

        Button unionBtn = (Button) findViewById(R.id.union_btn);
        unionBtn.setOnClickListener(this);

        // Each button is visible only when its flag is set, so no payment method may be offered at
        // all.
        unionBtn.setVisibility(HongbaoConfig.getInstance(activity).isUnlockAll() ? View.VISIBLE : View.GONE);
        qqBtn.setVisibility(HongbaoConfig.getInstance(activity).isAutoOpen() ? View.VISIBLE : View.GONE);
        alipayBtn.setVisibility(HongbaoConfig.getInstance(activity).isAutoReceive() ? View.VISIBLE : View.GONE);
        wxBtn.setVisibility(HongbaoConfig.getInstance(activity).isAutoGrab() ? View.VISIBLE : View.GONE);

        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        random = new Random();
    }

    /**
     * Charges the current amount under the product key "reward". Unlike PayDialog2, it updates no
     * config items after the "A001" result.
     */
    private void payWith(String payment) {
        Analytics.onEvent("点击", "打赏支付");
        // Amounts below 1 are raised to 1 before the order is built, so an entry of 0.5 is charged
        // as 1.0.
        if (amount < 1) {
            amount = 1f;
        }
        final PayOrder order = new PayOrder();
        order.setName("打赏");
        order.setPrice(amount);
        order.setPayType(payment);
        order.setProductKey("reward");
        PayManager.pay(activity, order, new PayManager.PayCallback() {
            @Override
            public void onResult(String errorCode, String errorMsg) {
                if (errorCode.equals("A001")) {
                    PrefsHelper.remove(activity, "queryUrl");
                    Toast.makeText(activity, "非常感谢您的打赏！", Toast.LENGTH_SHORT).show();
                    // do analytics
                    Analytics.onPayResult(order.getOrderId(), order.getTradeNo(), true, order.getProductKey(), order.getPrice(), order.getPayType());
                    // dismiss self
                    close();
                } else if (errorCode.equals("A005") || errorCode.equals("A006")) {
                    PrefsHelper.remove(activity, "queryUrl");
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    PayErrorHandler.getInstance().handle(order);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A single handler serves every clickable view, so it dispatches on the view id. Clicks on
        // the amount label, the price panel and the edit field reach the final else and return
        // without any effect.
        int id = v.getId();
        String payment = "";
        if (id == R.id.price_btn) {
            // The first press opens the custom price panel and forces the keyboard open. A press
            // while the panel is already visible falls through to the end, which hides the panel
            // and the keyboard.
            priceEt.setText("");
            if (priceRel.getVisibility() != View.VISIBLE) {
                priceRel.setVisibility(View.VISIBLE);
                priceEt.requestFocus();
                inputManager.showSoftInput(priceEt, InputMethodManager.SHOW_FORCED);
                return;
            }
        } else if (id == R.id.random_tv) {
            // nextInt(prices.length) picks any of the 28 entries with equal chance. The random
            // label also falls through to close the custom price panel.
            amount = prices[random.nextInt(prices.length)];
            amountTv.setText(amount + "");
        } else {
            if (id == R.id.wx_btn) {
                payment = "weixin";
            } else if (id == R.id.alipay_btn) {
                payment = "alipay";
            } else if (id == R.id.qq_btn) {
                payment = "QQpay";
            } else if (id == R.id.union_btn) {
                payment = "Unionpay";
            } else {
                return;
            }

            // Payment buttons return right after starting payment, so the custom panel is left as
            // it was.
            payWith(payment);
            return;
        }

        // Reached only by the price button while its panel is open or by the random label.
        priceRel.setVisibility(View.GONE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
