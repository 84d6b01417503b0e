package com.dorvodex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvodex.model.HongbaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the app's explicit QHB broadcasts: OPEN and CLOSE store the open flag and tell every
 * registered StateListener, NOTIFY shows the "grabbing is running" notification. The accessibility
 * service tells the same listeners when it is enabled or goes away.
 */
public class QhbReceiver extends BroadcastReceiver {
    public static final String ACTION_QHB_OPEN = "com.qhb.service.QhbReceiver.ACTION_QHB_OPEN";
    public static final String ACTION_QHB_CLOSE = "com.qhb.service.QhbReceiver.ACTION_QHB_CLOSE";
    public static final String ACTION_QHB_NOTIFY = "com.qhb.service.QhbReceiver.ACTION_QHB_NOTIFY";

    private static final List<StateListener> listeners = new ArrayList<>();

    public interface StateListener {
        void onEnabledChanged(boolean enabled);

        void onOpenChanged(boolean open);
    }

    public static void register(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by the accessibility service when it connects (true) or goes away (false).
     */
    public static void notifyEnabledChanged(boolean enabled) {
        // A copy, so a listener may unregister while being told
        for (StateListener listener : new ArrayList<>(listeners)) {
            listener.onEnabledChanged(enabled);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_QHB_OPEN.equals(action) || ACTION_QHB_CLOSE.equals(action)) {
            boolean open = ACTION_QHB_OPEN.equals(action);
            HongbaoConfig.getInstance(context).setOpenQhb(open);
            for (StateListener listener : new ArrayList<>(listeners)) {
                listener.onOpenChanged(open);
            }
        } else if (ACTION_QHB_NOTIFY.equals(action)) {
            NotificationHelper.show(context);
        }
    }
}
