/*
 * Lets the user pick one of five bean packages and a payment channel, then places an order through
 * PayManager. On result code A001 it adds the bought beans to the "goldbeans" count kept in the
 * "redconfig" preferences. onCreate binds the views, sends every click to onClick and sets the
 * first selections so that amount and payChannel match what is checked. onClick changes only those
 * two fields and the check marks, and startPay reads them when the pay button is tapped. The close
 * button and the back key both finish without a transition animation.
 */
package com.dorvodex.hbplay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.base.common.util.SpUtils;
import com.dorvodex.R;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.pay.PayErrorHandler;
import com.dorvodex.pay.PayManager;
import com.dorvodex.pay.order.PayOrder;
import com.dorvodex.update.PrefsHelper;

public class BuyGoldActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView closeIv;
    CheckBox type1Cb, type2Cb, type3Cb, type4Cb, type5Cb;
    CheckBox wxCb,zfbCb;
    TextView payTv;

    /**
     * Price in whole yuan of the selected package. It starts at 2 to match the first package,
     * which onCreate checks, and only onClick changes it.
     */
    int amount = 2;
    /**
     * Channel string sent as the order's pay type. onCreate switches it to "weixin" when the
     * alipay checkbox is hidden.
     */
    String payChannel = "alipay";

    private void startPay() {
        Analytics.onEvent("付费下单", "金豆");

        // The order is final so the callback can read the same object, and its order id and trade
        // number are reported to Analytics.
        final PayOrder order = new PayOrder();
        order.setName("金豆");
        order.setPrice(amount);
        order.setPayType(payChannel);
        order.setProductKey("beans");

        PayManager.pay(BuyGoldActivity.this, order, new PayManager.PayCallback() {
            @Override
            public void onResult(String code, String msg) {
                // A001 is the only branch that credits beans and reports a pay result of true.
                // A001, A005 and A006 all remove the stored "queryUrl" entry and show the message.
                // Any other code passes the order to PayErrorHandler and keeps the entry.
                if (code.equals("A001")) {
                    PrefsHelper.remove(getApplicationContext(), "queryUrl");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    //购买的金豆，1元=1000金豆
                    int goldBeans = SpUtils.getInt(getApplicationContext(), "redconfig", "goldbeans");
                    // Credits 1000 beans per yuan of the order price: a 9-yuan package adds 9000
                    // to the stored count.
                    SpUtils.putInt(getApplicationContext(), "redconfig", "goldbeans", goldBeans + (int) (order.getPrice() * 1000));

                    Analytics.onPayResult(order.getOrderId(), order.getTradeNo(), true, order.getProductKey(), order.getPrice(), order.getPayType());
                    Analytics.onEvent("付费完成", "金豆");
                } else if (code.equals("A005") || code.equals("A006")) {
                    PrefsHelper.remove(getApplicationContext(), "queryUrl");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    PayErrorHandler.getInstance().handle(order);
                }
            }
        });
    }

    /**
     * Clears every package checkbox so that the caller can then check exactly one.
     */
    public void resetCheckBoxes(){
        type1Cb.setChecked(false);
        type2Cb.setChecked(false);
        type3Cb.setChecked(false);
        type4Cb.setChecked(false);
        type5Cb.setChecked(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_iv) {
            finish();
            overridePendingTransition(0, 0);
        } else if (id == R.id.type_1_tv) {
            amount = 2;
            resetCheckBoxes();
            type1Cb.setChecked(true);
        } else if (id == R.id.type_2_tv) {
            amount = 5;
            resetCheckBoxes();
            type2Cb.setChecked(true);
        } else if (id == R.id.type_3_tv) {
            amount = 9;
            resetCheckBoxes();
            type3Cb.setChecked(true);
        } else if (id == R.id.type_4_tv) {
            amount = 40;
            resetCheckBoxes();
            type4Cb.setChecked(true);
        } else if (id == R.id.type_5_tv) {
            amount = 60;
            resetCheckBoxes();
            type5Cb.setChecked(true);
        } else if (id == R.id.type_wx_cb) {
            // Both channel boxes are set explicitly for the same reason, so exactly one channel
            // stays checked.
            payChannel = "weixin";
            wxCb.setChecked(true);
            zfbCb.setChecked(false);
        }else if (id == R.id.type_zfb_cb) {
            payChannel = "alipay";
            wxCb.setChecked(false);
            zfbCb.setChecked(true);
        }else if (id == R.id.topay_tv) {
            startPay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_gold);
        closeIv = (ImageView) findViewById(R.id.close_iv);
        type1Cb = (CheckBox) findViewById(R.id.type_1_tv);
        type2Cb = (CheckBox) findViewById(R.id.type_2_tv);
        type3Cb = (CheckBox) findViewById(R.id.type_3_tv);
        type4Cb = (CheckBox) findViewById(R.id.type_4_tv);
        type5Cb = (CheckBox) findViewById(R.id.type_5_tv);
        wxCb = (CheckBox) findViewById(R.id.type_wx_cb);
        zfbCb = (CheckBox) findViewById(R.id.type_zfb_cb);
        payTv = (TextView) findViewById(R.id.topay_tv);

        // Each channel checkbox is shown only when its HongbaoConfig flag is set.
        wxCb.setVisibility(HongbaoConfig.getInstance(this).isAutoGrab()?View.VISIBLE:View.GONE);
        zfbCb.setVisibility(HongbaoConfig.getInstance(this).isAutoReceive()?View.VISIBLE:View.GONE);

        closeIv.setOnClickListener(this);
        type1Cb.setOnClickListener(this);
        type2Cb.setOnClickListener(this);
        type3Cb.setOnClickListener(this);
        type4Cb.setOnClickListener(this);
        type5Cb.setOnClickListener(this);
        wxCb.setOnClickListener(this);
        zfbCb.setOnClickListener(this);
        payTv.setOnClickListener(this);

        // Alipay stays the default channel only if its box is visible. Otherwise weixin is
        // selected, even when that box is hidden as well.
        type1Cb.setChecked(true);
        if(zfbCb.getVisibility() == View.VISIBLE){
            zfbCb.setChecked(true);
        }else{
            payChannel = "weixin";
            wxCb.setChecked(true);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with no exit animation, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
