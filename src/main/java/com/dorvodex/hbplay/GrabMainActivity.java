/*
 * Runs the main red-packet screen. It shows the cash and gold-bean balances from the redconfig
 * preferences, the countdown and pool values from QhbApplication, a generated lucky-king line and
 * four stake choices. A Handler runs two self-rescheduling loops: message 1 updates the countdown
 * and luck text every second, and message 2 updates the pool amount every one to three seconds.
 * Message 3 is a one-shot refresh, sent when OpenRedBagActivity returns result 1. Tapping the red
 * bag opens OpenRedBagActivity with the selected stake index, and the balances are re-read on
 * every resume.
 */
package com.dorvodex.hbplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.util.SpUtils;
import com.dorvodex.R;
import com.dorvodex.activity.QhbApplication;

import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;

public class GrabMainActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView               backIv;
    ImageView               redBagIv;
    TextView                redMoneyTv;
    TextView                goldCountTv;
    TextView                timeKeepTv;
    TextView                redCountTv;
    TextView                goodLuckTv;
    TextView                fastestTv;
    TextView                buyGoldTv;
    TextView                redCGoldTv;
    TextView                redCashTv;
    CheckBox                fiveHundredTv;
    CheckBox                twoThousandTv;
    CheckBox                fiveThousandTv;
    CheckBox                tenThousandTv;

    /**
     * Supplies the loop delays and the random parts of the lucky-king label.
     */
    Random                  random;
    /**
     * Prints one or two decimals: 3 becomes 3.0 and 3.456 becomes 3.46.
     */
    DecimalFormat           decimalFormat;

    /**
     * Messages 1 and 2 post themselves again after being handled, so each loop runs until
     * onDestroy removes its pending messages. Message 3 does not re-post.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    updateLuckText();
                    // This class only reads QhbApplication.countdown and never changes it.
                    timeKeepTv.setText("倒计时："+formatCountdown(QhbApplication.countdown));

                    handler.sendEmptyMessageDelayed(1,1000);
                    break;
                case 2:
                    redCountTv.setText("红包剩余："+decimalFormat.format(QhbApplication.poolLeft)+"元");

                    // nextInt(3) returns 0 to 2, so the next pool refresh comes after 1000, 2000
                    // or 3000 ms.
                    int delayMs = (random.nextInt(3) + 1) * 1000;
                    handler.sendEmptyMessageDelayed(2,delayMs);
                    break;
                case 3:
                    timeKeepTv.setText("倒计时："+formatCountdown(QhbApplication.countdown));
                    redCountTv.setText("红包剩余："+decimalFormat.format(QhbApplication.poolLeft)+"元");
                    break;
            }
            return true;
        }
    });
    boolean                 timersStarted;
    /**
     * Sent as the "type" extra to OpenRedBagActivity, which maps 0 to 3 to costs of 500, 2000,
     * 5000 and 10000 beans.
     */
    int                     selectedType;   //0:500;1:2000;2:5000;3:10000;

    public GrabMainActivity() {
        random = new Random();
        decimalFormat = new DecimalFormat("#0.0#");
        timersStarted = false;
        selectedType = 0;
    }

    /**
     * Colors the characters from start up to but not including end, then sets the styled text on
     * the view.
     */
    private void setSpanColor(int start,int end,TextView tv,SpannableString spannableString){
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.sum_color)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }


    private void updateLuckText(){
        int startIndex,endIndex;
        // A new label is built only when the countdown is higher than at the previous call.
        // Otherwise the stored label is shown again.
        if(QhbApplication.countdown > QhbApplication.lastSeenCountdown){
            String timeStr = System.currentTimeMillis()+"";
            // The number is 1010000000, plus the last six digits of the current millisecond time,
            // plus a random value below 1000000. Its largest value, 1011999998, still fits in an
            // int. The amount is (1500 to 1999)/100f, so it ranges from 15.0 to 19.99.
            QhbApplication.label = "上场手气王："+(1010000000
                    +Integer.parseInt(timeStr.substring(timeStr.length()-6))+random.nextInt(1000000)+"")
                    +" 领取了"+(random.nextInt(500)+1500)/100f+"元";
        }
        // Updated on every call, so the next tick compares against the latest value only.
        QhbApplication.lastSeenCountdown = QhbApplication.countdown;
        // Adding 3 skips the three characters of 领取了, so the span starts at the amount and stops
        // before 元. For "…领取了17.5元" only "17.5" is colored. This relies on the label containing
        // both markers, as the label built above does.
        startIndex = QhbApplication.label.lastIndexOf("领取了") + 3;
        endIndex = QhbApplication.label.lastIndexOf("元");
        SpannableString spannableString = new SpannableString(QhbApplication.label);
        setSpanColor(startIndex,endIndex,goodLuckTv,spannableString);
    }

    /**
     * Unchecks all four stake boxes and restores their default text color. Callers then check only
     * the chosen box, so exactly one stays checked.
     */
    private void resetChoices(){
        fiveHundredTv.setChecked(false);
        twoThousandTv.setChecked(false);
        fiveThousandTv.setChecked(false);
        tenThousandTv.setChecked(false);
        fiveHundredTv.setTextColor(getResources().getColor(R.color.chose_yellow));
        twoThousandTv.setTextColor(getResources().getColor(R.color.chose_yellow));
        fiveThousandTv.setTextColor(getResources().getColor(R.color.chose_yellow));
        tenThousandTv.setTextColor(getResources().getColor(R.color.chose_yellow));
    }

    /**
     * Shrinks the bag to 80% around its center over 500 ms. Because fillAfter is false, it returns
     * to full size afterwards.
     */
    private void playScaleAnimation(){
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);//设置动画持续时间
        animation.setFillAfter(false);//动画执行完后是否停留在执行完的状态
        redBagIv.setAnimation(animation);
        // 开始动画
        animation.startNow();
    }

    /**
     * 把秒数格式化为时间字符串
     */
    public String formatCountdown(int totalSeconds) {
        StringBuilder mRecycle = new StringBuilder();
        Formatter mFormat = new Formatter(mRecycle, Locale.getDefault());

        // For 3725 seconds this gives 5 seconds, 2 minutes and 1 hour, formatted as "1:02:05". For
        // 125 seconds the hour part is dropped, giving "02:05".
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        mRecycle.setLength(0);
        if (hours > 0) {
            return mFormat.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormat.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted and only the result code matters. Result 1 from an opened
        // packet sends message 3, which refreshes the countdown and pool text at once instead of
        // waiting for the loops.
        if(resultCode == 1){
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_iv){
            finish();
        }else if(v.getId() == R.id.red_bag_iv){
            playScaleAnimation();
            Intent intent = new Intent(GrabMainActivity.this,OpenRedBagActivity.class);
            intent.putExtra("type",selectedType);
            startActivityForResult(intent,8008);
            // Turns off the transition animation so the packet screen appears immediately.
            overridePendingTransition(0,0);
        }else if(v.getId() == R.id.buy_gold_tv){
            Intent intent = new Intent(GrabMainActivity.this,BuyGoldActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.red_c_gold_tv){
            Intent intent = new Intent(GrabMainActivity.this,ConvertActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.red_cash_tv){
            Intent intent = new Intent(GrabMainActivity.this,CashActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.five_hundred_tv){
            // Each stake option sets the index, clears all boxes and re-checks only its own box. A
            // click on an already checked box, which toggles it off first, therefore still leaves
            // it checked.
            selectedType = 0;
            resetChoices();
            fiveHundredTv.setChecked(true);
        }else if(v.getId() == R.id.two_thousand_tv){
            selectedType = 1;
            resetChoices();
            twoThousandTv.setChecked(true);
        }else if(v.getId() == R.id.five_thousand_tv){
            selectedType = 2;
            resetChoices();
            fiveThousandTv.setChecked(true);
        }else if(v.getId() == R.id.ten_thousand_tv){
            selectedType = 3;
            resetChoices();
            tenThousandTv.setChecked(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_main);
        // Reads both balances. A first visit with zero beans grants 5000 and stores isFirst, so
        // the grant happens at most once, even if the balance later falls to zero.
        float redMoney = SpUtils.getFloat(GrabMainActivity.this,"redconfig","redmoney");
        int goldBeans = SpUtils.getInt(GrabMainActivity.this,"redconfig","goldbeans");
        if(!SpUtils.getBoolean(GrabMainActivity.this,"redconfig","isFirst") && goldBeans == 0){
            goldBeans = 5000;
            SpUtils.putBoolean(GrabMainActivity.this,"redconfig","isFirst",true);
            SpUtils.putInt(GrabMainActivity.this,"redconfig","goldbeans",goldBeans);
        }
        backIv = (ImageView)findViewById(R.id.back_iv);
        redBagIv = (ImageView)findViewById(R.id.red_bag_iv);
        redMoneyTv = (TextView)findViewById(R.id.red_money_tv);
        goldCountTv = (TextView)findViewById(R.id.gold_count_tv);
        timeKeepTv = (TextView)findViewById(R.id.time_keep_tv);
        redCountTv = (TextView)findViewById(R.id.red_count_tv);
        goodLuckTv = (TextView)findViewById(R.id.good_luck_tv);
        fastestTv = (TextView)findViewById(R.id.fastest_tv);
        buyGoldTv = (TextView)findViewById(R.id.buy_gold_tv);
        redCGoldTv = (TextView)findViewById(R.id.red_c_gold_tv);
        redCashTv = (TextView)findViewById(R.id.red_cash_tv);
        fiveHundredTv = (CheckBox)findViewById(R.id.five_hundred_tv);
        twoThousandTv = (CheckBox)findViewById(R.id.two_thousand_tv);
        fiveThousandTv = (CheckBox)findViewById(R.id.five_thousand_tv);
        tenThousandTv = (CheckBox)findViewById(R.id.ten_thousand_tv);

        redBagIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        fiveHundredTv.setOnClickListener(this);
        twoThousandTv.setOnClickListener(this);
        fiveThousandTv.setOnClickListener(this);
        tenThousandTv.setOnClickListener(this);
        buyGoldTv.setOnClickListener(this);
        redCGoldTv.setOnClickListener(this);
        redCashTv.setOnClickListener(this);
        // Starts with the 500 option checked, to match selectedType 0 set in the constructor.
        fiveHundredTv.setChecked(true);

        redMoneyTv.setText(decimalFormat.format(redMoney)+"元");
        goldCountTv.setText(goldBeans+"");
        updateLuckText();
        timeKeepTv.setText("倒计时："+formatCountdown(QhbApplication.countdown));
        redCountTv.setText("红包剩余："+decimalFormat.format(QhbApplication.poolLeft)+"元");

        // timersStarted belongs to this instance, so each new activity starts both loops once. The
        // flag blocks a second start within the same instance.
        if(!timersStarted){
            timersStarted = true;
            handler.sendEmptyMessageDelayed(1,1000);
            handler.sendEmptyMessageDelayed(2,1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending loop messages so the handler stops updating this activity's views
        // after it is destroyed.
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads both balances because OpenRedBagActivity writes new goldbeans and redmoney
        // values while this screen is in the background.
        float redMoney = SpUtils.getFloat(GrabMainActivity.this,"redconfig","redmoney");
        int goldBeans = SpUtils.getInt(GrabMainActivity.this,"redconfig","goldbeans");
        redMoneyTv.setText(decimalFormat.format(redMoney)+"元");
        goldCountTv.setText(goldBeans+"");
    }
}
