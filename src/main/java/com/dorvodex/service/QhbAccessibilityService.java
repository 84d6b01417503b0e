package com.dorvodex.service;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.model.PipeRecord;
import com.dorvodex.update.CommonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Grabs red packets in WeChat while the open flag is on. WeChat's windows are told apart by the
 * texts they show: a notification with "[微信红包]", packets in a chat ("领取红包", own ones
 * "查看红包"), the open button "開" and the detail page ("红包详情", or "xxx的红包" followed by the
 * amount such as "0.88" or "0.88元").
 */
public class QhbAccessibilityService extends AccessibilityService {
    static final String WECHAT = "com.tencent.mm";
    private static final String RED_PACKET_MARK = "[微信红包]";
    private static final List<String> OPENED_MARKS = Arrays.asList("已领取", "已被领完", "已过期");
    // An amount on the detail page, "0.88" or "0.88元"
    private static final String AMOUNT = "\\d+\\.\\d{2}元?";

    // The keyguard this app disabled to grab a packet on a locked screen; enabled again afterwards
    private static KeyguardManager.KeyguardLock keyguardLock;

    // A packet was clicked in the chat: the next window is its open dialog, whose button may have no text
    private boolean openPending;
    // A packet or its "開" was clicked here: the detail page that follows is its own, to be recorded once
    private boolean opened;
    // A thank text waiting to be sent in the chat
    private String thankText;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        QhbReceiver.notifyEnabledChanged(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        QhbReceiver.notifyEnabledChanged(false);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QhbReceiver.notifyEnabledChanged(false);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        HongbaoConfig config = HongbaoConfig.getInstance(this);
        if (!config.isOpenQhb()) {
            return;
        }
        int type = event.getEventType();
        if (type == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            // While the notification listener runs with its switch on, it opens them itself
            if (QhbNotifyService.isRunning() && config.isNotifyOpen()) {
                return;
            }
            if (event.getParcelableData() instanceof Notification && containsMark(event.getText())) {
                openNotification(this, (Notification) event.getParcelableData());
            }
            return;
        }
        if (config.isOnlyHint()) {
            return;
        }
        AccessibilityNodeInfo root = event.getSource();
        if (root == null) {
            root = getRootInActiveWindow();
        }
        if (root == null) {
            return;
        }
        boolean windowChanged = type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        if (handleDetail(root, config)) {
            return;
        }
        if (windowChanged) {
            opened = false;
        }
        if (thankText != null) {
            sendThank(root);
        }
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        findByText(root, Arrays.asList("開"), found);
        AccessibilityNodeInfo openButton = found.isEmpty() ? null : found.get(0);
        if (openButton == null && openPending && windowChanged) {
            openButton = findByClass(root, "android.widget.Button");
        }
        if (windowChanged) {
            openPending = false;
        }
        if (openButton != null) {
            click(openButton);
            openPending = false;
            opened = true;
            return;
        }
        clickPacket(root, config);
    }

    /**
     * Clicks the newest unopened packet in the chat that no blocked keyword excludes.
     */
    private void clickPacket(AccessibilityNodeInfo root, HongbaoConfig config) {
        List<AccessibilityNodeInfo> packets = new ArrayList<>();
        findByText(root, config.isQiangOwn() ? Arrays.asList("领取红包", "查看红包") : Arrays.asList("领取红包"), packets);
        boolean keywordOn = config.isKeywordEnabled() && config.isTypeEnabled("keyword");
        for (int i = packets.size() - 1; i >= 0; i--) {
            AccessibilityNodeInfo packet = packets.get(i);
            // The packet's texts (remark, state) are those of its clickable bubble, or of its parent
            AccessibilityNodeInfo bubble = clickableOf(packet);
            if (bubble == null) {
                bubble = packet.getParent() != null ? packet.getParent() : packet;
            }
            List<String> texts = new ArrayList<>();
            collectTexts(bubble, texts);
            if (containsAny(texts, OPENED_MARKS) || (keywordOn && containsAny(texts, config.getKeywords()))) {
                continue;
            }
            click(packet);
            openPending = true;
            opened = true;
            return;
        }
    }

    /**
     * Recognises the detail page; the first time the page of a packet opened here is seen with sender and
     * amount, stores the record and does what the switches ask. Returns true when it records, or on a page
     * titled "红包详情".
     */
    private boolean handleDetail(AccessibilityNodeInfo root, HongbaoConfig config) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        int senderAt = -1;
        int moneyAt = -1;
        for (int i = 0; i < texts.size(); i++) {
            String text = texts.get(i);
            if (senderAt < 0 && text.length() > 3 && text.endsWith("的红包")) {
                senderAt = i;
            } else if (senderAt >= 0 && text.matches(AMOUNT)) {
                moneyAt = i;
                // A remark that looks like an amount is followed by the amount itself
                if (i + 1 == texts.size() || !texts.get(i + 1).matches(AMOUNT)) {
                    break;
                }
            }
        }
        // The open dialog may show the sender and a remark like an amount too
        if (moneyAt < 0 || !opened || texts.contains("開")) {
            return texts.contains("红包详情");
        }
        opened = false;
        String sender = texts.get(senderAt).substring(0, texts.get(senderAt).length() - 3);
        String remark = moneyAt > senderAt + 1 ? texts.get(senderAt + 1) : "";
        String money = texts.get(moneyAt).replace("元", "");
        config.addRecord(new PipeRecord(sender, remark, money, CommonUtils.formatDate("yyyy-MM-dd HH:mm")),
                new BigDecimal(money).movePointRight(2).intValue());
        // Sender, money and thank rows belong to the "thank" feature
        boolean thankBought = config.isTypeEnabled("thank");
        if (thankBought && (config.isShowSender() || config.isShowMoney())) {
            Toast.makeText(this, "抢到" + (config.isShowSender() ? sender + "的红包" : "")
                    + (config.isShowMoney() ? money + "元" : ""), Toast.LENGTH_SHORT).show();
        }
        if (config.isSoundHint()) {
            playSound(this);
        }
        if (thankBought && config.isThankEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<String> thanks = new ArrayList<>();
            for (String thank : config.getThankTexts()) {
                if (!CommonUtils.isEmpty(thank)) {
                    thanks.add(thank);
                }
            }
            if (!thanks.isEmpty()) {
                thankText = thanks.get(new Random().nextInt(thanks.size()));
            }
        }
        // The thank text is written in the chat, so it goes back for it too
        if (config.isBackChat() || thankText != null) {
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
        if (thankText == null) {
            relock();
        }
        return true;
    }

    /**
     * Puts the thank text into the chat's input field and clicks "发送" once WeChat shows it.
     */
    private void sendThank(AccessibilityNodeInfo root) {
        AccessibilityNodeInfo edit = findByClass(root, "android.widget.EditText");
        if (edit == null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, thankText);
        edit.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
        List<AccessibilityNodeInfo> send = new ArrayList<>();
        findByText(root, Arrays.asList("发送"), send);
        if (!send.isEmpty()) {
            click(send.get(0));
            thankText = null;
            relock();
        }
    }

    static boolean isRedPacket(Notification notification) {
        Bundle extras = NotificationCompat.getExtras(notification);
        return containsMark(Arrays.asList(notification.tickerText,
                extras == null ? null : extras.getCharSequence(NotificationCompat.EXTRA_TEXT)));
    }

    /**
     * Opens a red-packet notification (waking a locked screen first when "unlock" is bought), or
     * only hints at it when "only hint" is on. Shared with the notification listener.
     */
    static void openNotification(Context context, Notification notification) {
        HongbaoConfig config = HongbaoConfig.getInstance(context);
        if (config.isOnlyHint()) {
            Toast.makeText(context, "收到一个微信红包", Toast.LENGTH_SHORT).show();
            if (config.isSoundHint()) {
                playSound(context);
            }
            return;
        }
        if (config.isTypeEnabled("unlock")) {
            wakeScreen(context);
        }
        if (notification.contentIntent != null) {
            try {
                notification.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private static void wakeScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "qhb:wake").acquire(10000);
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardLock == null && keyguardManager.isKeyguardLocked()) {
            keyguardLock = keyguardManager.newKeyguardLock("qhb");
            keyguardLock.disableKeyguard();
        }
    }

    private static void relock() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }

    private static void playSound(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private static boolean containsMark(List<CharSequence> texts) {
        for (CharSequence text : texts) {
            if (text != null && text.toString().contains(RED_PACKET_MARK)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAny(List<String> texts, List<String> words) {
        for (String word : words) {
            if (CommonUtils.isEmpty(word)) {
                continue;
            }
            for (String text : texts) {
                if (text.contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the node and its subtree, in traversal order. */
    private static void collectTexts(AccessibilityNodeInfo node, List<String> out) {
        if (node.getText() != null) {
            out.add(node.getText().toString().trim());
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                collectTexts(child, out);
            }
        }
    }

    /** The nodes of the subtree whose whole text is one of the given texts, in traversal order. */
    private static void findByText(AccessibilityNodeInfo node, List<String> texts, List<AccessibilityNodeInfo> out) {
        if (node.getText() != null && texts.contains(node.getText().toString().trim())) {
            out.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                findByText(child, texts, out);
            }
        }
    }

    private static AccessibilityNodeInfo findByClass(AccessibilityNodeInfo node, String className) {
        if (node.getClassName() != null && className.equals(node.getClassName().toString())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            AccessibilityNodeInfo found = child == null ? null : findByClass(child, className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo clickableOf(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node;
    }

    /** Clicks the node's nearest clickable node (itself or a parent), or the node itself. */
    private static void click(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo clickable = clickableOf(node);
        (clickable != null ? clickable : node).performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }
}
