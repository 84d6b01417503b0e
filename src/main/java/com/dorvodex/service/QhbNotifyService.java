package com.dorvodex.service;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.dorvodex.model.HongbaoConfig;

/**
 * Notification listener: while the notify switch and the open flag are on, it opens WeChat's
 * red-packet notifications (the accessibility service then grabs the packet in the chat).
 */
public class QhbNotifyService extends NotificationListenerService {
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onListenerConnected() {
        running = true;
    }

    @Override
    public void onListenerDisconnected() {
        running = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        HongbaoConfig config = HongbaoConfig.getInstance(this);
        if (!config.isNotifyOpen() || !config.isOpenQhb() || !QhbAccessibilityService.WECHAT.equals(sbn.getPackageName())) {
            return;
        }
        Notification notification = sbn.getNotification();
        if (QhbAccessibilityService.isRedPacket(notification)) {
            QhbAccessibilityService.openNotification(this, notification);
        }
    }
}
