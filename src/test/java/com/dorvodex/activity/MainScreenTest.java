/*
 * Drives the two main screens, MainActivity3 and MainActivity2, under Robolectric and checks what
 * they show and which dialogs or screens their controls open. Every activity goes through start(),
 * which records it in started so tearDown can detach it from QhbReceiver and switch video
 * availability back off. The main looper is advanced with idle(), because several screens post
 * their follow-up launches after a delay. Shared state lives in the HongbaoConfig instance and in
 * preferences, so each test buys items with updateItems or adds records with addRecord before
 * starting a screen. Launches are read back with next(), which removes each intent it returns, so
 * two calls see two successive launches.
 */
package com.dorvodex.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.dialog.LotteryDialog;
import com.dorvodex.dialog.PayDialog;
import com.dorvodex.dialog.RewardDialog;
import com.dorvodex.dialog.VideoUnlockDialog;
import com.dorvodex.model.Ad;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.PipeRecord;
import com.dorvodex.model.VipInfo;
import com.dorvodex.service.GrabServiceTest;
import com.dorvodex.service.QhbReceiver;
import com.dorvodex.share.ShareSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandIns;

import static com.dorvodex.Net.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Both main screens share the tested behaviour, so most tests loop over this list in this
     * order and repeat the same checks on each.
     */
    private static final List<Class<? extends Activity>> MAINS = Arrays.asList(MainActivity3.class, MainActivity2.class);
    /**
     * Every activity launched in a test, including those built by hand through a controller, so
     * tearDown can find the ones listening to QhbReceiver.
     */
    private final List<Activity> started = new ArrayList<>();

    /**
     * Unregisters the listening activities so a later notifyEnabledChanged reaches no screen left
     * over from this test. It also clears the video flag that
     * videoTilesOpenVideoUnlockUntilAVideoUnlocksThem turns on.
     */
    @After
    public void tearDown() {
        for (Activity a : started) {
            if (a instanceof QhbReceiver.StateListener) {
                QhbReceiver.unregister((QhbReceiver.StateListener) a);
            }
        }
        Ad.setVideoAvailable(false);
    }

    /**
     * setup() takes the activity through create, start and resume. idle(0) then runs the
     * main-looper tasks that are already due, so views changed by posted work are current when the
     * caller reads them.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        started.add(a);
        idle(0);
        return a;
    }

    private <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static HongbaoConfig cfg() {
        return HongbaoConfig.getInstance(app());
    }

    /**
     * Advances the paused main looper's clock by ms and runs whatever became due. Zero runs only
     * tasks already due, while 500 reaches the launches the screens post with a delay.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the following launch
     * and gets null once none is left.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String nextClass(Activity a) {
        return next(a).getComponent().getClassName();
    }

    /**
     * Sends the event straight to the view in its own coordinates, so negative or very large
     * values stand for drags far past its edges.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A press and a release at the same spot, which the floating icons treat as a tap rather than
     * a drag.
     */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    /**
     * Starts the web screen with the intent another screen sent, then compares its title text and
     * the last URL its WebView loaded.
     */
    private void assertWebPage(Intent intent, String title, String url) throws InterruptedException {
        WebViewActivity w = start(WebViewActivity.class, intent);
        assertEquals(title, text(w.findViewById(R.id.name_tv)));
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void mainScreensShowTotalsKeepUserIdAndHideHintAndBannerForGood() throws Exception {
        // The totals expected below come from these two records: a count of 2, and 1.00 + 2.23 =
        // 3.23.
        cfg().addRecord(new PipeRecord("a", "", "1.00", ""), 100);
        cfg().addRecord(new PipeRecord("b", "", "2.23", ""), 223);
        for (Class<? extends Activity> type : MAINS) {
            // Clearing the default preferences before each screen type lets the hint show again on
            // that screen's first start.
            PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
            // With the ad item off the banner must show; buying it before the second start hides
            // the banner.
            cfg().updateItems("ad", false);
            Activity a = start(type);
            assertEquals("2", text(a.findViewById(R.id.hb_count_tv)));
            assertEquals("3.23", text(a.findViewById(R.id.hb_money_tv)));
            String userId = text(a.findViewById(R.id.userid_tv));
            // The user ID is 101 followed by seven digits, and the same value must come back when
            // the screen is started again.
            assertTrue(userId, userId.matches("用户ID：101\\d{7}"));
            String ticker = text(a.findViewById(R.id.horn_tv));
            // The ticker holds exactly ten entries. Each is four spaces, an age of 1 to 5 seconds,
            // a user ID of the same 101 form, a feature name and an amount with a decimal point.
            assertTrue(ticker, ticker.matches("(    [1-5]秒前用户101\\d{7}开通了\\S+功能，抢到了\\d+\\.\\d+元){10}"));
            assertEquals(View.VISIBLE, a.findViewById(R.id.banner_lin).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.hint_rel).getVisibility());
            // Dismissing the hint is remembered: the second start shows it gone without another
            // click.
            a.findViewById(R.id.hint_ok_iv).performClick();
            assertEquals(View.GONE, a.findViewById(R.id.hint_rel).getVisibility());

            cfg().updateItems("ad", true);
            Activity b = start(type);
            assertEquals(userId, text(b.findViewById(R.id.userid_tv)));
            assertEquals(View.GONE, b.findViewById(R.id.hint_rel).getVisibility());
            assertEquals(View.GONE, b.findViewById(R.id.banner_lin).getVisibility());
        }
    }

    @Test
    public void grabbingSwitchWithServiceOffOpensAccessibilitySettingsThenHint() throws Exception {
        // Keeps the hint intent from the last screen type, so that one HintActivity can be checked
        // after the loop.
        Intent hint = null;
        for (Class<? extends Activity> type : MAINS) {
            Activity a = start(type);
            assertEquals("开启抢红包", text(a.findViewById(R.id.open_btn)));
            // With the accessibility service off, the button first opens the system accessibility
            // settings. The hint screen follows only after a delay, which the 500 ms idle reaches.
            a.findViewById(R.id.open_btn).performClick();
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next(a).getAction());
            idle(500);
            hint = next(a);
            assertEquals(HintActivity.class.getName(), hint.getComponent().getClassName());
        }
        HintActivity h = start(HintActivity.class, hint);
        assertEquals("请打开抢红包服务", text(h.findViewById(R.id.title_tv)));
        assertEquals("在无障碍（辅助功能）设置中找到“抢红包”，打开服务开关", text(h.findViewById(R.id.hint_tv)));
        // The OK button only closes the hint screen.
        h.findViewById(R.id.ok_btn).performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void videoTilesOpenVideoUnlockUntilAVideoUnlocksThem() throws Exception {
        // Each locked tile opens a VideoUnlockDialog built from its config item: a title from the
        // item name, the feature text plus a video line, and the current price. Only the last
        // dialog, for keyword, is kept for the video steps.
        MainActivity3 a = start(MainActivity3.class);
        int[] ids = {R.id.unlock_lin, R.id.thank_lin, R.id.keyword_lin};
        String[] keys = {"unlock", "thank", "keyword"};
        String[] texts = {"屏幕锁定时自动解锁抢红包", "抢到红包自动发送自定义感谢语", "屏蔽自定义关键词"};
        Dialog d = null;
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            d = ShadowDialog.getLatestDialog();
            VipInfo item = cfg().findPacketItem(keys[i]);
            assertTrue(d instanceof VideoUnlockDialog);
            assertEquals("开通" + item.getName(), text(d.findViewById(R.id.title_tv)));
            assertEquals(texts[i] + "\n观看视频即可开通此功能", text(d.findViewById(R.id.cont_tv)));
            assertEquals(item.getCurrPrice() + "", text(d.findViewById(R.id.price_tv)));
        }
        // With no video available the button shows a failure toast, keyword stays locked and the
        // dialog stays open for another try.
        d.findViewById(R.id.video_btn).performClick();
        assertEquals("加载失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(cfg().isTypeEnabled("keyword"));
        assertTrue(d.isShowing());

        // Once a video is available, the same button unlocks only the dialog's own item, keyword;
        // thank stays locked. The keyword tile then goes straight to SettingActivity instead of
        // opening a dialog.
        Ad.setVideoAvailable(true);
        d.findViewById(R.id.video_btn).performClick();
        assertEquals("开通成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertFalse(cfg().isTypeEnabled("thank"));
        a.findViewById(R.id.keyword_lin).performClick();
        assertEquals(SettingActivity.class.getName(), nextClass(a));
    }

    @Test
    public void mainActivity2TilesOpenPayDialogUntilBought() throws Exception {
        MainActivity2 a = start(MainActivity2.class);
        // Tiles and config keys pair up by index; mystery_lin maps to thunder and share_lin to
        // tail.
        int[] ids = {R.id.best_lin, R.id.svip_lin, R.id.mystery_lin, R.id.share_lin, R.id.min_lin, R.id.speedup_lin, R.id.big_lin};
        String[] keys = {"best", "svip", "thunder", "tail", "min", "speedup", "big"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            VipInfo item = cfg().findPacketItem(keys[i]);
            // Each unbought tile opens a PayDialog titled with the item name and showing its
            // current price. The dialog is closed before the next tile is clicked.
            assertTrue(d instanceof PayDialog);
            assertEquals("开通" + item.getName(), text(d.findViewById(R.id.title_tv)));
            assertEquals(item.getCurrPrice() + "", text(d.findViewById(R.id.price_tv)));
            d.dismiss();
        }
        // Buying svip unlocks all seven tiles at once, so every one of them then opens
        // SettingActivity with no dialog.
        cfg().updateItems("svip", true);
        for (int id : ids) {
            a.findViewById(id).performClick();
            assertEquals(SettingActivity.class.getName(), nextClass(a));
        }
    }

    @Test
    public void recordButtonListsRecordsNewestFirst() throws Exception {
        RecyclerView list = (RecyclerView) start(RecordActivity.class).findViewById(R.id.recycler_view);
        // Before any record exists, the list is empty.
        assertEquals(0, list.getAdapter().getItemCount());
        // These records are added after the RecordActivity above was created. The second one added
        // must be listed first.
        cfg().addRecord(new PipeRecord("老王", "恭喜发财", "0.50", "10:00"), 50);
        cfg().addRecord(new PipeRecord("小李", "大吉大利", "1.20", "10:05"), 120);
        Intent records = null;
        for (Class<? extends Activity> type : MAINS) {
            Activity a = start(type);
            assertEquals("红包记录", text(a.findViewById(R.id.record_btn)));
            a.findViewById(R.id.record_btn).performClick();
            records = next(a);
            assertEquals(RecordActivity.class.getName(), records.getComponent().getClassName());
        }
        // Opens the list with the intent the record button sent; the newest record, 1.20, is the
        // top child.
        list = (RecyclerView) start(RecordActivity.class, records).findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("小李", text(list.getChildAt(0).findViewById(R.id.from_tv)));
        assertEquals("1.20", text(list.getChildAt(0).findViewById(R.id.money_tv)));
        assertEquals("老王", text(list.getChildAt(1).findViewById(R.id.from_tv)));
    }

    @Test
    public void floatingIconsStayOnScreenWhenDraggedAndOpenTheirScreensOnTap() throws Exception {
        Intent web = null;
        for (Class<? extends Activity> type : MAINS) {
            Activity a = start(type);
            // One second of idle lets delayed startup work run before the icons are measured and
            // dragged.
            idle(1000);
            View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            // Dialogs already shown at startup are counted, so the drags and releases below can be
            // shown to open none.
            int dialogs = ShadowDialog.getShownDialogs().size();
            for (int id : new int[] {R.id.reward_iv, R.id.small_iv, R.id.baby_iv}) {
                View icon = a.findViewById(id);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                assertTrue(root.getWidth() > icon.getWidth() && icon.getWidth() > 0);
                int left = icon.getLeft();
                touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
                // A one-pixel move leaves the icon where it was laid out: the left margin still
                // equals its laid-out left.
                touch(icon, MotionEvent.ACTION_MOVE, 10, 11);
                assertEquals(left, p.leftMargin);
                // Drags far past the edges are clamped to 0,0 at the top left and to the root size
                // minus the icon size at the bottom right. The right and bottom margins stay 0, so
                // only left and top place the icon.
                touch(icon, MotionEvent.ACTION_MOVE, -5000, -5000);
                assertEquals(0, p.leftMargin);
                assertEquals(0, p.topMargin);
                touch(icon, MotionEvent.ACTION_MOVE, 5000, 5000);
                assertEquals(root.getWidth() - icon.getWidth(), p.leftMargin);
                assertEquals(root.getHeight() - icon.getHeight(), p.topMargin);
                assertEquals(0, p.rightMargin + p.bottomMargin);
                // let go where the finger holds the icon, which has followed it on the screen
                MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5000, 5000, 0);
                // setLocation sets the event's local position to 10,10 while its raw position
                // stays at 5000,5000. The release lands inside the icon yet ends a drag, and it
                // must not count as a tap.
                up.setLocation(10, 10);
                icon.dispatchTouchEvent(up);
                // a release to the left of and above the press is no tap either
                touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
                touch(icon, MotionEvent.ACTION_UP, -5000, -5000);
            }
            // None of the drags or releases above may open a dialog or start a screen.
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            assertNull(next(a));
            // Real taps open a RewardDialog from reward_iv and a LotteryDialog from small_iv.
            tap(a.findViewById(R.id.reward_iv));
            assertTrue(ShadowDialog.getLatestDialog() instanceof RewardDialog);
            View lottery = a.findViewById(R.id.small_iv);
            tap(lottery);
            assertTrue(ShadowDialog.getLatestDialog() instanceof LotteryDialog);
            ShadowDialog.getLatestDialog().dismiss();
            // The first close press leaves the lottery icon visible; only the second press hides
            // it, together with the close button.
            a.findViewById(R.id.close_iv).performClick();
            assertEquals(View.VISIBLE, lottery.getVisibility());
            a.findViewById(R.id.close_iv).performClick();
            assertEquals(View.GONE, lottery.getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.close_iv).getVisibility());
            // The baby icon launches the web screen; the intent from the last screen type is
            // checked after the loop.
            tap(a.findViewById(R.id.baby_iv));
            web = next(a);
        }
        assertWebPage(web, "抓娃娃", "http://baby.example/");
    }

    @Test
    public void rewardDialogPaysARandomOrOwnAmountAndAtLeastOneYuan() throws Exception {
        // StandIns.start() runs before the payment below, as it does before each test in
        // PayDialogsTest.
        StandIns.start();
        MainActivity3 a = start(MainActivity3.class);
        a.findViewById(R.id.reward_iv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView amount = (TextView) d.findViewById(R.id.price_tv);
        // The dialog opens with a preset amount of 8.88.
        assertEquals("8.88", amount.getText().toString());
        Set<String> amounts = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            // Ten random draws must all lie between 3.99 and 88.8, and they must not all be equal.
            d.findViewById(R.id.random_tv).performClick();
            float f = Float.parseFloat(amount.getText().toString());
            assertTrue(f >= 3.99f && f <= 88.8f);
            amounts.add(amount.getText().toString());
        }
        assertTrue(amounts.size() > 1);
        // The own-amount button reveals the entry row.
        d.findViewById(R.id.price_btn).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.price_rel).getVisibility());
        ((EditText) d.findViewById(R.id.price_et)).setText("0.5");
        assertEquals("0.5", amount.getText().toString());
        // The payment string still carries 1.0 for an entry of 0.5, so the one-yuan floor applies
        // when paying. The first field is 2 for wx_btn and 1 for alipay_btn.
        assertEquals("2 1.0 打赏", pay(d.getWindow().getDecorView(), R.id.wx_btn));
        ((EditText) d.findViewById(R.id.price_et)).setText("20");
        // An amount of 20 is above the floor and is paid unchanged as 20.0.
        assertEquals("1 20.0 打赏", pay(d.getWindow().getDecorView(), R.id.alipay_btn));
    }

    @Test
    public void mainActivity3AsksForNotifyAccessOnceWhileTheServiceIsOn() throws Exception {
        // The service is on before the screen is created, so the screen asks for notification
        // access by itself. After the 500 ms idle, the HintActivity launch is read first and the
        // notification listener settings second.
        GrabServiceTest.enable(true);
        ActivityController<MainActivity3> c = Robolectric.buildActivity(MainActivity3.class).setup();
        started.add(c.get());
        idle(500);
        assertEquals(HintActivity.class.getName(), nextClass(c.get()));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next(c.get()).getAction());
        // A pause and resume must not ask again.
        c.pause().resume();
        idle(500);
        assertNull(next(c.get()));
    }

    @Test
    public void mainActivity2AsksForNotifyAccessThenOffersSharingOnceServiceReportsEnabled() throws Exception {
        ActivityController<MainActivity2> c = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 a = c.get();
        started.add(a);
        // Reporting the service as enabled through QhbReceiver opens the notification listener
        // settings at once. The hint follows 500 ms later.
        QhbReceiver.notifyEnabledChanged(true);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next(a).getAction());
        idle(500);
        HintActivity h = start(HintActivity.class, next(a));
        assertEquals("请打开通知权限服务", text(h.findViewById(R.id.title_tv)));
        // The close icon finishes the hint screen.
        h.findViewById(R.id.close_iv).performClick();
        assertTrue(h.isFinishing());

        // The next resume offers sharing through ShareSelectActivity. One more resume opens
        // nothing, so the offer is made only once.
        c.pause().resume();
        ShareSelectActivity s = start(ShareSelectActivity.class, next(a));
        assertEquals("抢红包", text(s.findViewById(R.id.title_tv)));
        assertEquals("抢你所想，抢你所要！\n绝不错过每一个红包！", text(s.findViewById(R.id.cont_tv)));
        c.pause().resume();
        assertNull(next(a));
    }
}
