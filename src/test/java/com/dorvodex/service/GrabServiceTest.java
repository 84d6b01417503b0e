package com.dorvodex.service;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.activity.AutoActivity;
import com.dorvodex.activity.MainActivity2;
import com.dorvodex.activity.MainActivity3;
import com.dorvodex.activity.RecordActivity;
import com.dorvodex.activity.SettingActivity;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.PipeRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
import static android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tests hand the services what WeChat would show. */
@RunWith(RobolectricTestRunner.class)
public class GrabServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    HongbaoConfig config = HongbaoConfig.getInstance(app);
    QhbAccessibilityService service;
    Notification packet = wechat("[微信红包]恭喜发财");

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Before
    @After
    public void reset() throws Exception {
        ((List<?>) field(QhbReceiver.class, "listeners").get(null)).clear();
        field(NotificationHelper.class, "running").set(null, false);
        field(QhbNotifyService.class, "running").set(null, false);
    }

    static <T extends Activity> T setup(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity mainScreen() {
        return Robolectric.buildActivity(MainActivity3.class).setup().get();
    }

    /** Each screen's grab switch: its button's text, or whether the settings row is on. */
    static String states(Activity... screens) {
        String states = "";
        for (Activity screen : screens) {
            TextView button = screen.findViewById(R.id.open_btn);
            states += (button != null ? button.getText() : "" + screen.findViewById(R.id.open_qhb_rel).isSelected()) + " ";
        }
        return states.trim();
    }

    /** The app's accessibility service is enabled in the system settings, or not. */
    public static void enable(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setComponentName(new ComponentName(app, QhbAccessibilityService.class));
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(on ? Collections.singletonList(info) : Collections.emptyList());
    }

    static AccessibilityNodeInfo node(String text, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    static AccessibilityNodeInfo bubble(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = node(null, children);
        node.setClickable(true);
        return node;
    }

    static String clicks(AccessibilityNodeInfo... nodes) {
        String counts = "";
        for (AccessibilityNodeInfo node : nodes) {
            counts += shadowOf(node).getPerformedActions().size();
        }
        return counts;
    }

    void event(int type, AccessibilityNodeInfo root) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        service.onAccessibilityEvent(event);
    }

    int backs() {
        return shadowOf(service).getGlobalActionsPerformed().size();
    }

    /** A chat window with a packet, then the detail page of the packet clicked. */
    void grab() {
        event(TYPE_WINDOW_STATE_CHANGED, node(null, bubble(node("领取红包"))));
        event(TYPE_WINDOW_STATE_CHANGED, node(null, node("张三的红包"), node("恭喜发财"), node("0.88"), node("元")));
    }

    /** Grabbing switched on at the main screen, as the user does. */
    void switchOn() {
        enable(true);
        tap(mainScreen(), R.id.open_btn);
        service = Robolectric.setupService(QhbAccessibilityService.class);
    }

    String recorded() {
        PipeRecord last = config.getRecords().isEmpty() ? null : config.getRecords().get(0);
        return config.getPacketCount() + " " + config.getTotalMoney() + (last == null ? "" : " " + last.getSender() + "|" + last.getRemark() + "|" + last.getMoney());
    }

    Notification wechat(String text) {
        return new Notification.Builder(app).setContentText(text).setTicker(text)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent("wechat.chat"), 0)).build();
    }

    /** Whether a WeChat notification's intent was sent since the last look. */
    boolean chatOpened() {
        boolean opened = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened |= "wechat.chat".equals(intent.getAction());
        }
        return opened;
    }

    boolean notifyService(Notification notification) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.getText().add(notification.tickerText);
        event.setParcelableData(notification);
        service.onAccessibilityEvent(event);
        return chatOpened();
    }

    @Test
    public void serviceConnectionTellsEveryScreen() throws Exception {
        Activity[] screens = {mainScreen(), setup(AutoActivity.class), setup(SettingActivity.class)};
        enable(true);
        QhbAccessibilityService first = Robolectric.setupService(QhbAccessibilityService.class);
        first.onServiceConnected();
        assertTrue(config.isServiceEnabled());
        assertEquals("开启抢红包 开启自动点击 false", states(screens));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        enable(false);
        first.onDestroy();
        assertFalse(config.isServiceEnabled());
        config.setOpenQhb(true);
        Robolectric.setupService(QhbNotifyService.class).onListenerConnected();
        enable(true);
        service = Robolectric.setupService(QhbAccessibilityService.class);
        service.onServiceConnected();
        assertEquals("关闭抢红包 关闭自动点击 true", states(screens));
        assertNull(shadowOf(app).getNextStartedActivity());
        service.onDestroy();
        assertEquals("开启抢红包 开启自动点击 false", states(screens));
    }

    @Test
    public void everyScreenSwitchesGrabbingForAll() throws Exception {
        enable(true);
        Activity[] screens = {mainScreen(), setup(MainActivity2.class), setup(SettingActivity.class), setup(AutoActivity.class)};
        int[] switches = {R.id.open_btn, R.id.open_btn, R.id.open_qhb_rel, R.id.open_btn};
        for (int i = -1; i < screens.length; i++) {
            if (i >= 0) {
                tap(screens[i], switches[i]);
            }
            boolean open = i % 2 == 0;
            assertEquals(open, config.isOpenQhb());
            assertEquals(open ? "关闭抢红包 关闭抢红包 true 关闭自动点击" : "开启抢红包 开启抢红包 false 开启自动点击", states(screens));
        }
    }

    @Test
    public void mainScreenShowsTheOngoingNotification() throws Exception {
        mainScreen();
        assertTrue(NotificationHelper.isRunning());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void grabsAPacketFromNotificationToRecord() throws Exception {
        config.addRecord(new PipeRecord("李四", "", "0.01", ""), 1);
        service = Robolectric.setupService(QhbAccessibilityService.class);
        AccessibilityNodeInfo red = bubble(node("恭喜发财"), node("领取红包")), open = bubble(node("開"));
        assertFalse(notifyService(packet));
        event(TYPE_WINDOW_STATE_CHANGED, node(null, red));
        assertEquals("0", clicks(red));
        config.setOpenQhb(true);
        assertTrue(notifyService(packet));
        event(TYPE_WINDOW_STATE_CHANGED, node(null, red));
        event(TYPE_WINDOW_STATE_CHANGED, node(null, node("张三"), open));
        assertEquals("11", clicks(red, open));
        grab();
        event(TYPE_WINDOW_CONTENT_CHANGED, node(null, node("张三的红包"), node("恭喜发财"), node("0.88"), node("元")));
        RecyclerView list = setup(RecordActivity.class).findViewById(R.id.recycler_view);
        TextView sender = list.getChildAt(0).findViewById(R.id.from_tv), money = list.getChildAt(0).findViewById(R.id.money_tv);
        assertEquals("张三 0.88", sender.getText() + " " + money.getText());
        Activity main = mainScreen();
        TextView count = main.findViewById(R.id.hb_count_tv), total = main.findViewById(R.id.hb_money_tv);
        assertEquals("2 0.89", count.getText() + " " + total.getText());
    }

    @Test
    public void aChatsOwnLinesAreNeverRecordedAndItsPacketsAreClicked() {
        switchOn();
        AccessibilityNodeInfo red = bubble(node("领取红包"));
        for (int i = 1; i <= 2; i++) {
            event(TYPE_WINDOW_STATE_CHANGED, node(null, node("这是老板发的红包"), node("李雷"), node("5.20元"), red));
            assertEquals("" + i, clicks(red));
            event(TYPE_WINDOW_STATE_CHANGED, node(null, node("陈晨"), node("手慢了，红包派完了")));
        }
        assertEquals("0 0", recorded());
    }

    @Test
    public void aRemarkLikeAnAmountStaysTheRemark() {
        switchOn();
        AccessibilityNodeInfo open = bubble(node("開"));
        event(TYPE_WINDOW_STATE_CHANGED, node(null, bubble(node("5.20"), node("领取红包"))));
        event(TYPE_WINDOW_STATE_CHANGED, node(null, node("陈晨的红包"), node("5.20"), open));
        assertEquals("1", clicks(open));
        event(TYPE_WINDOW_STATE_CHANGED, node(null, node("陈晨的红包"), node("5.20"), node("0.35元"), node("已存入零钱")));
        assertEquals("1 35 陈晨|5.20|0.35", recorded());
    }

    @Test
    public void chatSwitchesChooseWhichPacketIsClicked() {
        config.setOpenQhb(true);
        config.getKeywords().add("不要");
        config.saveKeywords();
        Activity settings = setup(SettingActivity.class);
        service = Robolectric.setupService(QhbAccessibilityService.class);
        AccessibilityNodeInfo[] packets = {bubble(node("恭喜发财"), node("领取红包")),
                bubble(node("不要抢"), node("领取红包")), bubble(node("查看红包")),
                bubble(node("大吉大利"), node("领取红包"), node("已领取"))};
        AccessibilityNodeInfo chat = node(null, packets);
        event(TYPE_WINDOW_CONTENT_CHANGED, chat);
        assertEquals("0100", clicks(packets));
        tap(settings, R.id.keyword_rel);
        event(TYPE_WINDOW_CONTENT_CHANGED, chat);
        assertEquals("0200", clicks(packets));
        config.updateItems("keyword", true);
        event(TYPE_WINDOW_CONTENT_CHANGED, chat);
        assertEquals("1200", clicks(packets));
        tap(settings, R.id.qiang_own_rel);
        event(TYPE_WINDOW_CONTENT_CHANGED, chat);
        assertEquals("1210", clicks(packets));
        tap(settings, R.id.only_hint_rel);
        event(TYPE_WINDOW_CONTENT_CHANGED, chat);
        assertEquals("1210", clicks(packets));
        assertFalse(notifyService(packet));
        assertEquals("收到一个微信红包", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesActAfterAGrab() {
        config.setOpenQhb(true);
        config.getThankTexts().add("谢谢老板");
        config.saveThankTexts();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        MediaPlayer[] sound = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        Activity settings = setup(SettingActivity.class);
        tap(settings, R.id.sender_rel, R.id.money_rel, R.id.thank_rel);
        service = Robolectric.setupService(QhbAccessibilityService.class);
        grab();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(sound[0]);
        assertEquals(0, backs());
        tap(settings, R.id.back_chat_rel, R.id.sound_hint_rel);
        grab();
        assertTrue(sound[0].isPlaying());
        assertEquals(1, backs());
        config.updateItems("thank", true);
        tap(settings, R.id.back_chat_rel, R.id.money_rel);
        grab();
        assertEquals("抢到张三的红包", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backs());
        AccessibilityNodeInfo edit = node(null), send = bubble(node("发送"));
        edit.setClassName("android.widget.EditText");
        event(TYPE_WINDOW_STATE_CHANGED, node(null, edit, send));
        assertEquals("谢谢老板", shadowOf(edit).getPerformedActionsWithArgs().get(0).second
                .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE));
        assertEquals("1", clicks(send));
    }

    @Test
    public void notificationListenerOpensOnlyWechatRedPackets() {
        config.setOpenQhb(true);
        QhbNotifyService listener = Robolectric.setupService(QhbNotifyService.class);
        listener.onListenerConnected();
        assertTrue(QhbNotifyService.isRunning());
        service = Robolectric.setupService(QhbAccessibilityService.class);
        listener.onNotificationPosted(posted("com.tencent.mm", packet));
        assertFalse(chatOpened());
        tap(setup(SettingActivity.class), R.id.open_notify_rel);
        listener.onNotificationPosted(posted("com.tencent.mm", packet));
        assertTrue(chatOpened());
        assertFalse(notifyService(packet));
        listener.onNotificationPosted(posted("com.other", packet));
        listener.onNotificationPosted(posted("com.tencent.mm", wechat("你好")));
        assertFalse(chatOpened());
        listener.onListenerDisconnected();
        assertFalse(QhbNotifyService.isRunning());
        assertTrue(notifyService(packet));
    }

    static StatusBarNotification posted(String pkg, Notification notification) {
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0);
    }

    @Test
    public void unlockWakesALockedScreenOnlyWhenBought() throws Exception {
        config.setOpenQhb(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        service = Robolectric.setupService(QhbAccessibilityService.class);
        assertTrue(notifyService(packet));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        config.updateItems("unlock", true);
        assertTrue(notifyService(packet));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        KeyguardManager.KeyguardLock lock = (KeyguardManager.KeyguardLock) field(QhbAccessibilityService.class, "keyguardLock").get(null);
        assertFalse(shadowOf(lock).isEnabled());
        grab();
        assertTrue(shadowOf(lock).isEnabled());
    }
}
