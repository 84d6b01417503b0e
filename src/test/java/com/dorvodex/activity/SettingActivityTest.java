/*
 * Exercises SettingActivity: the VIP row list and its pay dialog, the switch rows, the sections
 * that appear once their items are bought, and the editable thank and keyword lists. Purchases are
 * made with updateItems on the shared HongbaoConfig before a screen starts. The activity is
 * destroyed and rebuilt to prove that values persist. Services are either switched on through
 * GrabServiceTest.enable and a connected QhbNotifyService, or left off to reach the system
 * settings and the toasts.
 */
package com.dorvodex.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.dialog.PayDialog2;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.service.GrabServiceTest;
import com.dorvodex.service.QhbNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HongbaoConfig config = HongbaoConfig.getInstance(app);

    /**
     * Idles the main looper after setup so work posted during creation has run before the caller
     * reads views.
     */
    private static ActivityController<SettingActivity> start() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Joins a row's name, price and state texts with spaces, so a whole VIP row compares as one
     * string.
     */
    private static String vip(LinearLayout rows, int i) {
        View row = rows.getChildAt(i);
        return text(row, R.id.name_tv) + " " + text(row, R.id.price_tv) + " " + text(row, R.id.state_tv);
    }

    /**
     * The custom_et field inside child i of a thank or keyword list.
     */
    private static EditText item(LinearLayout list, int i) {
        return list.getChildAt(i).findViewById(R.id.custom_et);
    }

    @Test
    public void vipRowsShowPriceAndStateOpenPayDialog2AndBoughtSectionsShow() {
        // best is bought and a coupon of 5.5 is passed, so SVIP shows 38.0 − 5.5 = 32.5 while best
        // shows 12.0 as bought.
        config.updateItems("best", true);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("coupon", 5.5f)).setup();
        SettingActivity a = c.get();
        LinearLayout vips = a.findViewById(R.id.vip_lin);
        // There are thirteen VIP rows: SVIP first, best second.
        assertEquals(13, vips.getChildCount());
        assertEquals("SVIP功能 32.5元 未开通", vip(vips, 0));
        assertEquals("手气最佳功能 12.0元 已开通", vip(vips, 1));
        // Clicking a bought row opens no dialog; clicking an unbought one opens PayDialog2 with
        // the same name and coupon price.
        vips.getChildAt(1).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        vips.getChildAt(0).performClick();
        PayDialog2 pay = (PayDialog2) ShadowDialog.getLatestDialog();
        assertEquals("SVIP功能 32.5元", text(pay.getContentView(), R.id.name_tv) + " " + text(pay.getContentView(), R.id.price_tv));

        // These sections stay hidden until thank is bought. After that, every section except
        // keyword shows, and keyword needs its own purchase.
        int[] sections = {R.id.sender_rel, R.id.money_rel, R.id.thank, R.id.keyword};
        for (int id : sections) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        config.updateItems("thank", true);
        // A pause and resume makes the screen re-read the purchases.
        c.pause().resume();
        for (int id : sections) {
            assertEquals(id == R.id.keyword ? View.GONE : View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // Row 7 is thank, now shown as bought at 6.0.
        assertEquals("自动答谢功能 6.0元 已开通", vip(vips, 7));
        config.updateItems("keyword", true);
        c.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.keyword).getVisibility());
    }

    @Test
    public void everySwitchTogglesAndPersistsAcrossARestart() {
        // svip plus both services switched on lets every switch toggle in place rather than send
        // the user to the system settings.
        config.updateItems("svip", true);
        GrabServiceTest.enable(true);
        QhbNotifyService notify = new QhbNotifyService();
        notify.onListenerConnected();
        try {
            int[] ids = {R.id.open_qhb_rel, R.id.open_notify_rel, R.id.back_chat_rel, R.id.sound_hint_rel, R.id.only_hint_rel,
                    R.id.qiang_own_rel, R.id.sender_rel, R.id.money_rel, R.id.thank_rel, R.id.keyword_rel};
            // Two passes. The first finds every switch off and turns it on; the second finds them
            // on and turns them off. Each time, a rebuilt screen must show the new state.
            for (boolean on : new boolean[]{true, false}) {
                ActivityController<SettingActivity> c = start();
                for (int id : ids) {
                    assertEquals(!on, c.get().findViewById(id).isSelected());
                    ScreensTest.click(c.get(), id);
                }
                // Runs the work posted by the clicks before the screen is destroyed.
                shadowOf(Looper.getMainLooper()).idle();
                c.pause().stop().destroy();
                SettingActivity a = start().get();
                for (int id : ids) {
                    assertEquals(on, a.findViewById(id).isSelected());
                }
            }
        } finally {
            // Disconnects in finally, so the listener state does not outlive a failing assertion.
            notify.onListenerDisconnected();
        }
    }

    @Test
    public void switchesWithoutTheirServiceOpenTheSystemSettingsOrSayWhy() {
        SettingActivity a = start().get();
        // With no services, the grabbing switch opens the accessibility settings and, 500 ms
        // later, the hint screen.
        ScreensTest.click(a, R.id.open_qhb_rel);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, ScreensTest.started(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(HintActivity.class.getName(), ScreensTest.started(a));
        // The notification switch opens the listener settings, and its delayed hint intent carries
        // isNotify set to true.
        ScreensTest.click(a, R.id.open_notify_rel);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, ScreensTest.started(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("isNotify", false));
        // With no handler available, both switches fall back to toasts that name the missing
        // permission.
        shadowOf(app).checkActivities(true);
        ScreensTest.click(a, R.id.open_qhb_rel);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("辅助服务"));
        ScreensTest.click(a, R.id.open_notify_rel);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("通知使用权"));
    }

    @Test
    public void thankAndKeywordListsAddEditDeleteAndDropEmptiesOnNextOpen() {
        config.updateItems("svip", true);
        // Each section is given as its header row, its list and its add button. Its stored key is
        // at the same index in keys.
        int[][] sections = {{R.id.thank_rel, R.id.thank_lin, R.id.thank_add_btn}, {R.id.keyword_rel, R.id.keyword_lin, R.id.keyword_add_btn}};
        String[] keys = {"thank_texts", "keywords"};
        for (int s = 0; s < 2; s++) {
            ActivityController<SettingActivity> c = start();
            LinearLayout list = c.get().findViewById(sections[s][1]);
            assertEquals(View.GONE, list.getVisibility());
            ScreensTest.click(c.get(), sections[s][0]);
            assertEquals(View.VISIBLE, list.getVisibility());
            // Eleven add presses give ten rows and the limit toast. The list always has one child
            // more than it has rows, so eleven children means ten rows.
            for (int i = 0; i < 11; i++) {
                ScreensTest.click(c.get(), sections[s][2]);
            }
            assertEquals("最多只能添加10条哦！", ShadowToast.getTextOfLatestToast());
            assertEquals(11, list.getChildCount());
            item(list, 0).setText("谢谢");
            item(list, 2).setText("老板大气");
            // Deleting the second row moves the third up. The later edit of row 0 then changes
            // only the first text.
            list.getChildAt(1).findViewById(R.id.del_iv).performClick();
            item(list, 0).setText("多谢");
            assertEquals(10, list.getChildCount());
            // Edits are saved at once under the shared preferences name hongbao_state, in row
            // order and with the empty rows kept: 10 − 1 = 9 entries.
            assertEquals("[\"多谢\",\"老板大气\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]",
                    app.getSharedPreferences("hongbao_state", Context.MODE_PRIVATE).getString(keys[s], null));
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().stop().destroy();

            // On reopening, empty entries are dropped from both the list and the stored array. Two
            // rows plus the extra child make 3 children.
            list = start().get().findViewById(sections[s][1]);
            assertEquals(3, list.getChildCount());
            assertEquals("多谢 老板大气", item(list, 0).getText() + " " + item(list, 1).getText());
            assertEquals("[\"多谢\",\"老板大气\"]", app.getSharedPreferences("hongbao_state", Context.MODE_PRIVATE).getString(keys[s], null));
        }
    }
}
