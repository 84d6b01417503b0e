package com.dorvodex.hbplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.base.common.util.SpUtils;
import com.dorvodex.R;
import com.dorvodex.activity.QhbApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private int beans() {
        return SpUtils.getInt(app, "redconfig", "goldbeans");
    }

    @Test
    public void firstVisitGivesBeansRoundTicksAndBagOpens() {
        ActivityController<GrabMainActivity> gc = Robolectric.buildActivity(GrabMainActivity.class).setup();
        GrabMainActivity g = gc.get();
        assertEquals("5000", text(g, R.id.gold_count_tv));
        assertEquals("倒计时：05:00", text(g, R.id.time_keep_tv));
        String luck = text(g, R.id.good_luck_tv);
        assertTrue(luck.matches("上场手气王：\\d+ 领取了1\\d\\.?\\d*元"));

        g.findViewById(R.id.two_thousand_tv).performClick();
        assertFalse(((CheckBox) g.findViewById(R.id.five_hundred_tv)).isChecked());
        OpenRedBagActivity bag = open(g, R.id.red_bag_iv, OpenRedBagActivity.class);
        assertEquals("本次消耗2000金豆", text(bag, R.id.expend_gold_tv));
        bag.findViewById(R.id.redbag_ly).performClick();
        double got = Double.parseDouble(text(bag, R.id.text_1_tv).replaceAll("您抢到|元", ""));
        assertTrue(got >= 0.5 && got <= 3);
        ((ViewGroup) bag.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(bag.isFinishing());
        assertEquals(1, shadowOf(bag).getResultCode());
        gc.pause().resume();
        assertEquals("3000", text(g, R.id.gold_count_tv));
        assertEquals(got, Double.parseDouble(text(g, R.id.red_money_tv).replace("元", "")), 0.01);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(text(g, R.id.time_keep_tv).matches("倒计时：04:\\d\\d"));
        assertTrue(Float.parseFloat(text(g, R.id.red_count_tv).replaceAll("红包剩余：|元", "")) < 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(260));
        assertFalse(luck.equals(text(g, R.id.good_luck_tv)));

        assertEquals(text(g, R.id.red_money_tv), text(open(g, R.id.red_c_gold_tv, ConvertActivity.class), R.id.red_money_tv));
        assertEquals(text(g, R.id.red_money_tv), text(open(g, R.id.red_cash_tv, CashActivity.class), R.id.money_tv));
        gc.destroy();
    }

    @Test
    public void bagNeedsBeansAndAPool() {
        SpUtils.putBoolean(app, "redconfig", "isFirst", true);
        GrabMainActivity g = Robolectric.buildActivity(GrabMainActivity.class).setup().get();
        assertEquals("0", text(g, R.id.gold_count_tv));
        SpUtils.putInt(app, "redconfig", "goldbeans", 499);
        OpenRedBagActivity bag = open(g, R.id.red_bag_iv, OpenRedBagActivity.class);
        bag.findViewById(R.id.redbag_ly).performClick();
        assertEquals("余额不足，请充值金豆！", ShadowToast.getTextOfLatestToast());
        QhbApplication.poolLeft = 0;
        bag.findViewById(R.id.redbag_ly).performClick();
        assertEquals("此轮红包已抢完，请等待下轮！", ShadowToast.getTextOfLatestToast());
        assertEquals(499, beans());
    }

    private String convert(String amount) {
        ConvertActivity c = Robolectric.buildActivity(ConvertActivity.class).setup().get();
        ((EditText) c.findViewById(R.id.convert_money_et)).setText(amount);
        c.findViewById(R.id.convert_yes_tv).performClick();
        return c.isFinishing() ? "" : ShadowToast.getTextOfLatestToast() + "/" + text(c, R.id.convert_money_et);
    }

    @Test
    public void convertAllowsFiftyYuanInThreeTimesADay() {
        SpUtils.putFloat(app, "redconfig", "redmoney", 60f);
        assertEquals("请输入兑换金额/", convert(""));
        assertEquals("余额不足，无法兑换！/100", convert("100"));
        assertEquals("", convert("10"));
        assertEquals("兑换额度不足,你今天剩余额度40.0/40.0", convert("45"));
        assertEquals("", convert("20"));
        assertEquals("", convert("20"));
        assertEquals("今日兑换次数已用完！/1", convert("1"));
        assertEquals(50000, beans());
        assertEquals(10f, SpUtils.getFloat(app, "redconfig", "redmoney"), 0);
    }

    @Test
    public void cashChecksAmountAndPhone() {
        SpUtils.putFloat(app, "redconfig", "redmoney", 100f);
        CashActivity c = Robolectric.buildActivity(CashActivity.class).setup().get();
        EditText amount = (EditText) c.findViewById(R.id.cash_money_ed);
        EditText phone = (EditText) c.findViewById(R.id.recharge_phone_ed);
        amount.setText("200");
        phone.setText("12812345678");
        c.findViewById(R.id.cash_ok_tv).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.sign_ts1_tv).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.sign_ts2_tv).getVisibility());
        amount.setText("3");
        assertEquals("30", amount.getText().toString());
        phone.setText("13812345678");
        c.findViewById(R.id.cash_ok_tv).performClick();
        assertEquals("兑现金额最低50元", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, c.findViewById(R.id.sign_ts1_tv).getVisibility());
        assertEquals(View.INVISIBLE, c.findViewById(R.id.sign_ts2_tv).getVisibility());
        amount.setText("");
        ShadowToast.reset();
        c.findViewById(R.id.cash_ok_tv).performClick();
        assertEquals("兑现金额最低50元", ShadowToast.getTextOfLatestToast());
    }
}
