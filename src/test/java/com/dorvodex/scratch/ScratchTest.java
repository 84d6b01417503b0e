package com.dorvodex.scratch;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvodex.R;
import com.dorvodex.activity.MainActivity3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

import static com.dorvodex.Net.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {

    /**
     * Glide is one for all the tests of the JVM. A load still running when an earlier test ended may post its
     * result to the main looper just before that looper is reset; Glide then keeps waiting for it and joins every
     * later load of that image to it. So each test here starts with a Glide of its own.
     */
    @Before
    public void newGlide() {
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    private static ActivityController<MainActivity3> startMain() {
        ActivityController<MainActivity3> main = Robolectric.buildActivity(MainActivity3.class).setup();
        idle();
        return main;
    }

    private static View list(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.ggk_fl).getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void prefs(String key, Object value) {
        PrefUtils.put(RuntimeEnvironment.getApplication(), key, value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View view(FragmentActivity a, String dialog) {
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(dialog)).getDialog().getWindow().getDecorView();
    }

    private static Drawable image(View root, int id) {
        return ((ImageView) root.findViewById(id)).getDrawable();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static void wipe(View cover) {
        for (int i = 0; i < 20; i++) {
            cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    i % 2 * cover.getWidth(), (i / 2 + 0.5f) * cover.getHeight() / 10, 0));
        }
        idle();
    }

    private static long tickers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getEnclosingClass() == ScratchListFragment.class).count();
    }

    @Test
    public void firstVisitOpensACardWipesItAndRemovesIt() throws Exception {
        StandIns.start();
        ActivityController<MainActivity3> mc = startMain();
        MainActivity3 main = mc.get();
        RecyclerView cards = (RecyclerView) list(main).findViewById(R.id.recycler_view);
        assertEquals(32, cards.getAdapter().getItemCount());
        TextSwitcher ticker = (TextSwitcher) list(main).findViewById(R.id.text_switcher);
        until(() -> ((TextView) ticker.getCurrentView()).getText().length() > 0);
        assertEquals("158****4444刮中0.15元", ((TextView) ticker.getCurrentView()).getText().toString());
        assertEquals("0.0元", text(list(main), R.id.tv_money));

        click(view(main, "first"), R.id.tv_close);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ScratchersActivity.class.getName(), open.getComponent().getClassName());
        ScratchersActivity card = Robolectric.buildActivity(ScratchersActivity.class, open).setup().get();
        View page = card.getWindow().getDecorView();
        assertEquals("奖¥2元", text(page, R.id.tv_bonus));
        // the card and prize images come from the image hosts
        ViewGroup prizes = card.findViewById(R.id.gridView);
        until(() -> cards.getChildCount() > 0 && prizes.getChildCount() == 9
                && image(cards.getChildAt(0), R.id.iv_img) != null && image(prizes.getChildAt(8), R.id.iv_scratch) != null);
        click(page, R.id.rl_help);
        assertEquals("¥0元", text(view(card, "help"), R.id.tv_money));
        card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("还有卡片没有挂完", ShadowToast.getTextOfLatestToast());

        wipe(card.findViewById(R.id.scratch_view));
        assertEquals("2.0元", text(page, R.id.tv_money));
        assertEquals("2.0元", text(view(card, "bonus"), R.id.tv_bonus));
        click(view(card, "bonus"), R.id.tv_close);
        assertTrue(card.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        mc.pause().resume();
        idle();
        assertEquals(31, cards.getAdapter().getItemCount());
        assertEquals("2.0元", text(list(main), R.id.tv_money));

        // a view made again for the list keeps the cards that are left, and its ticker replaces the old one
        long tickers = tickers();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.ggk_fl);
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(31, ((RecyclerView) list(main).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        until(() -> tickers() == tickers);
        mc.destroy();
    }

    @Test
    public void cardsOpenBehindVideoAfterTwoOrBonusTen() throws Exception {
        prefs("ISONE", false);
        RuntimeEnvironment.setQualifiers("+h1000dp");
        ActivityController<MainActivity3> mc = startMain();
        MainActivity3 main = mc.get();
        assertTrue(view(main, "second").isShown());
        click(view(main, "second"), R.id.iv_close);
        assertEquals(ScratchersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        View item = ((RecyclerView) list(main).findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(2).itemView;
        Object[][] states = {{2, 3f, true}, {1, 10f, true}, {1, 9.9f, false}};
        Intent open = null;
        for (Object[] state : states) {
            prefs("TYPEPOS", state[0]);
            prefs("BONUS", state[1]);
            ShadowLog.clear();
            item.performClick();
            assertEquals(state[2], !ShadowLog.getLogsForTag("Ad").isEmpty());
            open = shadowOf(main).getNextStartedActivity();
            assertEquals(2, open.getIntExtra("POSITION", -1));
        }
        prefs("BONUS", 10.5f);
        View card = Robolectric.buildActivity(ScratchersActivity.class, open).setup().get().getWindow().getDecorView();
        assertEquals("奖¥" + text(item, R.id.tv_money) + "元", text(card, R.id.tv_bonus));
        wipe(card.findViewById(R.id.scratch_view));
        assertEquals("10.51元", text(card, R.id.tv_money));
        mc.destroy();
    }

    @Test
    public void withdrawRefusesEmptyAccountOrLowBalance() throws Exception {
        prefs("BONUS", 30f);
        ActivityController<MainActivity3> mc = startMain();
        click(mc.get().getWindow().getDecorView(), R.id.tx_iv);
        WithdrawActivity w = Robolectric.buildActivity(WithdrawActivity.class,
                shadowOf(mc.get()).getNextStartedActivity()).setup().get();
        View page = w.getWindow().getDecorView();
        assertEquals("30.0", text(page, R.id.tv_money));
        click(page, R.id.tv_num3);
        click(page, R.id.ll_wx);
        assertTrue(w.findViewById(R.id.tv_num3).isSelected() && w.findViewById(R.id.ll_wx).isSelected());
        assertFalse(w.findViewById(R.id.tv_num1).isSelected() || w.findViewById(R.id.ll_ali).isSelected());
        click(page, R.id.rl_history);
        assertTrue(view(w, "explain").isShown());

        click(page, R.id.tv_qq);
        assertEquals("已复制QQ号", ShadowToast.getTextOfLatestToast());
        assertEquals("123456789", ((ClipboardManager) w.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", shadowOf(w).getNextStartedActivity().getDataString());

        String[] toasts = {"请输入支付宝或微信账号", "余额不足无法提现", null};
        for (int i = 0; i < 3; i++) {
            ((EditText) w.findViewById(R.id.et_num)).setText(i == 0 ? "" : "user@example.com");
            if (i < 2) {
                ReflectionHelpers.setStaticField(ClickThrottle.class, "lastCallTime", 0L);
            }
            ShadowToast.reset();
            Thread.sleep(5);
            click(page, R.id.tv_withdraw);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastCallTime", 0L);
        mc.destroy();
    }
}
