/*
 * Shows one red packet for the stake chosen on the previous screen. The "type" extra fixes the
 * bean cost in onCreate. When the packet is tapped, onClick checks the QhbApplication pool and the
 * saved bean balance before changing anything. It then charges the cost, adds a random amount to
 * the saved cash balance in the redconfig preferences, and sets result 1 so GrabMainActivity
 * refreshes. Tapping outside the packet or pressing back closes the screen without animation.
 */
package com.dorvodex.hbplay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.util.SpUtils;
import com.dorvodex.R;
import com.dorvodex.activity.QhbApplication;

import java.math.BigDecimal;

public class OpenRedBagActivity extends AppCompatActivity implements View.OnClickListener{

    int                     type;       //0:500;1:2000;2:5000;3:10000;
    int                     cost;       //每次花费的金豆
    /**
     * Becomes 1 after a successful open, and onDestroy checks it to choose the result code.
     */
    int                     opened;

    LinearLayout            redBagLayout;
    TextView                expendGoldTv;
    TextView                text1Tv;
    TextView                text2Tv;

    /**
     * Math.random() is in [0,1), so after rounding the result runs from begin to end inclusive.
     * For 1..100, the two end values come up half as often as the values between them.
     */
    private static long randomInt(int begin, int end) {
        return Math.round(Math.random() * (end - begin) + begin);
    }

    /**
     * @param average 平均值
     * @param infimum 最小值
     * @param supremum 最大值
     */
    private static double randomAmount(int average,int infimum,int supremum){
        double temp;
        double result;
        // Draws a low value between infimum and average and a high value between average and
        // supremum, in hundredths. The low value is kept when the 0..100 draw rounds below 80,
        // which happens with probability 0.795. For (50,1,100) the low value is 0.01 to 0.50 and
        // the high value is 0.50 to 1.00.
        result = randomInt(infimum,average) / 100.0;
        temp = randomInt(average,supremum) / 100.0;
        result = randomInt(0, 100) < 80 ? result : temp;
        return result;
    }

    private void playOpenAnimation(){
        // Grows the packet from 10% to full size around its center over 300 ms. With fillAfter
        // true, it stays at full size.
        ScaleAnimation animation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        redBagLayout.setAnimation(animation);
        animation.startNow();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.redbag_ly) {
            // The pool is only read here; this class never reduces it.
            if (QhbApplication.poolLeft > 0) {
                // Disabled before the bean check, so the packet takes no further taps on this
                // screen, whether or not the open succeeds.
                redBagLayout.setClickable(false);
                // Stays as the amount only when type is outside 0..3.
                double result = 0.01f;

                // 领到的数额
                switch (type) {
                    case 0:
                        result = randomAmount(50, 1, 100);
                        break;
                    case 1:
                        result = randomAmount(200, 50, 300);
                        break;
                    case 2:
                        result = randomAmount(500, 100, 1000);
                        break;
                    case 3:
                        result = randomAmount(1000, 300, 1500);
                        break;
                }

                int goldbeans = SpUtils.getInt(OpenRedBagActivity.this, "redconfig", "goldbeans");
                // Beans are taken only when the balance covers the full cost. For example, 1800
                // beans against the 2000 stake shows the recharge toast and leaves the stored
                // values unchanged.
                if (goldbeans >= cost) {
                    playOpenAnimation();
                    SpUtils.putInt(OpenRedBagActivity.this, "redconfig", "goldbeans", goldbeans - cost);
                    redBagLayout.setBackground(
                            getResources().getDrawable(R.drawable.redbag_open));
                    expendGoldTv.setText("继续加油哦！");
                    text1Tv.setText("您抢到" + result + "元");
                    text1Tv.setVisibility(View.VISIBLE);
                    float redMoney = SpUtils.getFloat(OpenRedBagActivity.this, "redconfig", "redmoney");
                    // Adds through BigDecimal built from the decimal strings, so 12.3 plus 0.45
                    // gives 12.75 before the conversion back to float.
                    BigDecimal decimal1 = new BigDecimal(Float.toString(redMoney));
                    BigDecimal decimal2 = new BigDecimal(Double.toString(result));
                    SpUtils.putFloat(OpenRedBagActivity.this, "redconfig", "redmoney",
                            decimal1.add(decimal2).floatValue());
                    opened = 1;
                    // GrabMainActivity treats result 1 as a request to refresh its pool and
                    // countdown text.
                    setResult(1);
                } else {
                    Toast.makeText(OpenRedBagActivity.this, "余额不足，请充值金豆！", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(OpenRedBagActivity.this, "此轮红包已抢完，请等待下轮！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_redbag, null);
        // A tap on the root view that the packet layout does not consume closes the screen without
        // a transition.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        setContentView(view);
        opened = 0;
        // Defaults to 0, the 500-bean stake, when the extra is missing. A value outside 0..3
        // leaves cost at 0 and keeps the layout's default text.
        type = getIntent().getIntExtra("type",0);
        redBagLayout = (LinearLayout)findViewById(R.id.redbag_ly);
        expendGoldTv = (TextView)findViewById(R.id.expend_gold_tv);
        text1Tv = (TextView)findViewById(R.id.text_1_tv);
        text2Tv = (TextView)findViewById(R.id.text_2_tv);
        switch (type){
            case 0:
                cost = 500;
                expendGoldTv.setText("本次消耗500金豆");
                break;
            case 1:
                cost = 2000;
                expendGoldTv.setText("本次消耗2000金豆");
                break;
            case 2:
                cost = 5000;
                expendGoldTv.setText("本次消耗5000金豆");
                break;
            case 3:
                cost = 10000;
                expendGoldTv.setText("本次消耗10000金豆");
                break;
        }

        redBagLayout.setOnClickListener(this);
        playOpenAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // opened is 1 only after onClick has charged beans and added the amount.
        if(opened == 1){
            setResult(1);
        }else {
            setResult(RESULT_CANCELED);
        }
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen without the exit animation.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(0,0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
