/*
 * Checks the smaller screens (contact, help and auto-click) by clicking their controls and reading
 * toasts, the clipboard and launched intents. click() and started() are package-level helpers that
 * SettingActivityTest reuses. Turning on checkActivities makes launches that no activity can
 * handle fail, which is how the tests reach each screen's toast for a missing app. reset() clears
 * NotificationHelper's static running flag after every test, so one test's notification state does
 * not carry into the next.
 */
package com.dorvodex.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.service.GrabServiceTest;
import com.dorvodex.service.NotificationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // The flag is static and set by reflection, so it outlives the activity unless it is
        // cleared here.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "running", false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Consumes the next launch. Implicit intents have no component, so their action is returned;
     * explicit intents give the target class name.
     */
    static String started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void contactShowsConfiguredRowsCopiesThemAndOpensQq() {
        ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // The phone row and the second QQ row are hidden. The three rows checked below are
        // visible, and each copies its own text to the clipboard with a matching toast.
        assertEquals(View.GONE, a.findViewById(R.id.phone_lin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.qqkf2_lin).getVisibility());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] ids = {R.id.wx_kf_tv, R.id.group_kf_tv, R.id.email_kf_tv};
        String[] values = {"service_example", "http://share.example/", "service@mail.example"};
        String[] toasts = {"微信客服号已复制！", "QQ客服群号已复制！", "联系邮箱已复制！"};
        for (int i = 0; i < ids.length; i++) {
            TextView row = a.findViewById(ids[i]);
            assertEquals(View.VISIBLE, ((View) row.getParent()).getVisibility());
            assertEquals(values[i], row.getText().toString());
            row.performClick();
            assertEquals(values[i], "" + cm.getPrimaryClip().getItemAt(0).getText());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // The QQ contact copies its number and also launches a mqqwpa chat URI with that number as
        // uin.
        click(a, R.id.qq_contact1_tv);
        assertEquals("0000000001", "" + cm.getPrimaryClip().getItemAt(0).getText());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=0000000001", shadowOf(a).getNextStartedActivity().getDataString());
        // After this call the same launch finds no handler, and the screen answers with a toast
        // asking the user to check that QQ is installed.
        shadowOf(app).checkActivities(true);
        click(a, R.id.qq_contact1_tv);
        assertEquals("请检查您的手机是否安装QQ！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpButtonsOpenTheirScreensOrSayWhatIsMissing() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.open_notify_btn).getVisibility());
        int[] buttons = {R.id.open_service_btn, R.id.open_set_btn, R.id.open_unlock_btn, R.id.open_notify_btn, R.id.open_wx_btn};
        // Buttons and expected targets pair up by index. Settings screens appear as actions, and
        // the in-app and WeChat screens appear as class names.
        String[] screens = {Settings.ACTION_ACCESSIBILITY_SETTINGS, SettingActivity.class.getName(), Settings.ACTION_SECURITY_SETTINGS,
                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, "com.tencent.mm.ui.LauncherUI"};
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            assertEquals(screens[i], started(a));
        }

        // With no handler available, the WeChat, notification and service buttons each show a
        // toast instead of launching.
        shadowOf(app).checkActivities(true);
        click(a, R.id.open_wx_btn);
        assertEquals("请检查您的手机是否安装微信！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.open_notify_btn);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("通知使用权"));
        click(a, R.id.open_service_btn);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("辅助服务"));
    }

    @Test
    public void autoFieldsShowAndPersistTheirValues() {
        int[] ids = {R.id.stay_et, R.id.count_et, R.id.start_et};
        ActivityController<AutoActivity> c = Robolectric.buildActivity(AutoActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            EditText field = c.get().findViewById(ids[i]);
            // The fields start at 1, 1 and 9. The values 3, 4 and 5 typed here must survive
            // destroying and rebuilding the screen.
            assertEquals(i == 2 ? "9" : "1", field.getText().toString());
            field.setText("" + (i + 3));
        }
        c.pause().stop().destroy();
        c = Robolectric.buildActivity(AutoActivity.class).setup();
        for (int i = 0; i < 3; i++) {
            EditText field = c.get().findViewById(ids[i]);
            assertEquals("" + (i + 3), field.getText().toString());
            // An 11-digit entry is cut to its first 9 digits.
            field.setText("99999999999");
            assertEquals("999999999", field.getText().toString());
            // Clearing a field stores its default again, which the config read below shows as 1 1
            // 9.
            field.setText("");
        }
        HongbaoConfig config = HongbaoConfig.getInstance(app);
        assertEquals("1 1 9", config.getStayTime() + " " + config.getClickCount() + " " + config.getStartIndex());
    }

    @Test
    public void autoSwitchFollowsTheServiceState() {
        // openQhb is stored as on, yet with the service off the button shows the start label and
        // is unselected. The button follows the service, not the stored flag.
        HongbaoConfig.getInstance(app).setOpenQhb(true);
        ActivityController<AutoActivity> c = Robolectric.buildActivity(AutoActivity.class).setup();
        Button open = c.get().findViewById(R.id.open_btn);
        assertEquals("开启自动点击 false", open.getText() + " " + open.isSelected());
        open.performClick();
        // The first click opens the accessibility settings; the hint comes after 500 ms.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started(c.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(HintActivity.class.getName(), started(c.get()));

        GrabServiceTest.enable(true);
        // A resume re-reads the service state, so the button turns into the stop label and becomes
        // selected.
        c.pause().resume();
        assertEquals("关闭自动点击 true", open.getText() + " " + open.isSelected());
        open.performClick();
        // idle() runs the pending main-looper work before the stored flag and the label are
        // checked.
        idle();
        assertFalse(HongbaoConfig.getInstance(app).isOpenQhb());
        assertEquals("开启自动点击 false", open.getText() + " " + open.isSelected());
    }
}
