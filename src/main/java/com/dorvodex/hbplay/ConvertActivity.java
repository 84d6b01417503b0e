/*
 * Converts part of the stored "redmoney" balance into gold beans at 1000 beans per yuan, with a
 * daily limit of 3 conversions and 50 yuan in total. onCreate loads the balance, the beans, the
 * conversions left, the last conversion date and the day's converted total from the "redconfig"
 * preferences, and formats today's date. onClick decides whether a new day has begun before
 * calling doConvert. doConvert checks the entered amount, writes back the new values and closes
 * the screen.
 */
package com.dorvodex.hbplay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.util.SpUtils;
import com.dorvodex.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertActivity extends AppCompatActivity implements View.OnClickListener {

    float redMoney;
    int goldBeans;
    /**
     * Yuan already converted on lastConvertDate. Together with the 50-yuan cap, it limits what
     * doConvert accepts.
     */
    float convertMoney;
    /**
     * Conversions left for the day, lowered by one after each successful doConvert.
     */
    int convertTimes;
    String today;
    String lastConvertDate;
    TextView redMoneyTv, cancelTv, yesTv;
    EditText convertMoneyEt;

    DecimalFormat moneyFormat = new DecimalFormat("#0.0#");

    /**
     * 执行兑换操作
     */
    private void doConvert() {
        if (convertMoneyEt.length() == 0) {
            Toast.makeText(this, "请输入兑换金额", Toast.LENGTH_SHORT).show();
            return;
        }
        BigDecimal bigDecimalOwnerMoney = new BigDecimal(Float.toString(redMoney));
        BigDecimal bigDecimalConvertMoney = new BigDecimal(convertMoneyEt.getText().toString());
        BigDecimal bigDecimalOldConvertMoney = new BigDecimal(Float.toString(convertMoney));
        // The balance must cover the amount, and then the day's total including it must not pass
        // 50. With 30 already converted, entering 25 gives 55, so the user is told 20 is left and
        // the field is filled with 20.
        if (bigDecimalOwnerMoney.compareTo(bigDecimalConvertMoney) >= 0) {
            float totalMoney = bigDecimalConvertMoney.add(bigDecimalOldConvertMoney).floatValue();
            if(new BigDecimal(Float.toString(totalMoney)).compareTo(new BigDecimal(50)) <=0){
                //用户剩余的红包余额
                float ownerMoney = bigDecimalOwnerMoney.subtract(bigDecimalConvertMoney).floatValue();
                SpUtils.putFloat(this,"redconfig", "redmoney", ownerMoney);
                //兑换后金豆数，1元=1000金豆
                int newGoldBeans = goldBeans+bigDecimalConvertMoney.multiply(new BigDecimal(1000)).intValue();
                SpUtils.putInt(this,"redconfig", "goldbeans", newGoldBeans);
                --convertTimes;
                SpUtils.putInt(this,"redconfig", "converttimes", convertTimes);
                //更新今天已兑换额度
                convertMoney = bigDecimalConvertMoney.add(bigDecimalOldConvertMoney).floatValue();
                SpUtils.putFloat(this,"redconfig", "convertmoney", convertMoney);

                // The screen closes only after a successful conversion; on failure it stays open
                // for another try.
                finish();
                overridePendingTransition(0, 0);
            }else{
                float quotaLeft = new BigDecimal(50).subtract(bigDecimalOldConvertMoney).floatValue();
                Toast.makeText(this, "兑换额度不足,你今天剩余额度"+ moneyFormat.format(quotaLeft), Toast.LENGTH_SHORT).show();
                convertMoneyEt.setText("" + moneyFormat.format(quotaLeft));
            }
        } else {
            Toast.makeText(this, "余额不足，无法兑换！", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.convert_cancal_tv) {
            finish();
            overridePendingTransition(0, 0);
        } else if (id == R.id.convert_yes_tv) {
            //检查兑换日期，新的一天重置次数和额度
            if (today.equals(lastConvertDate)) {
                if (convertTimes > 0) {
                    this.doConvert();
                } else
                    Toast.makeText(this, "今日兑换次数已用完！", Toast.LENGTH_SHORT).show();
            } else {
                // On a new day the date, 3 conversions and a zero total are set before doConvert
                // runs. Saving the count and total afterwards stores what doConvert left, which is
                // the reset values when it rejected the input.
                SpUtils.putString(this,"redconfig", "convertdate", today);
                convertTimes = 3;
                convertMoney = 0.0f;
                this.doConvert();
                SpUtils.putInt(this,"redconfig", "converttimes", convertTimes);
                SpUtils.putFloat(this,"redconfig", "convertmoney", convertMoney);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);

        // Dates are compared as formatted strings in the default time zone, so the day changes at
        // local midnight.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        today = formatter.format(curDate);

        redMoney = SpUtils.getFloat(this,"redconfig", "redmoney");
        goldBeans = SpUtils.getInt(this,"redconfig", "goldbeans");
        convertTimes = SpUtils.getInt(this,"redconfig", "converttimes");
        lastConvertDate = SpUtils.getString(this,"redconfig", "convertdate");
        convertMoney = SpUtils.getFloat(this,"redconfig", "convertmoney");

        redMoneyTv = (TextView) findViewById(R.id.red_money_tv);
        convertMoneyEt = (EditText) findViewById(R.id.convert_money_et);
        cancelTv = (TextView) findViewById(R.id.convert_cancal_tv);
        yesTv = (TextView) findViewById(R.id.convert_yes_tv);
        cancelTv.setOnClickListener(this);
        yesTv.setOnClickListener(this);

        redMoneyTv.setText(moneyFormat.format(redMoney) + "元");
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
