// Stand-in for the ad network SDK (banner, reward video, interstitial). There is no ad network:
// the banner container is only shown or hidden, and a reward video fails (no ad to show) unless a
// test's own call to setVideoAvailable(true) makes it deliver.
package com.dorvodex.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class Ad {
    private static final String TAG = "Ad";
    private static boolean videoAvailable;

    public interface AdCallback {
        void onShown();

        void onFailed();

        void onClosed();
    }

    public static class AdContainer {
        private final ViewGroup container;

        public AdContainer(ViewGroup container) {
            this.container = container;
        }

        public void setVisible(boolean visible) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** For tests only: whether a reward video is delivered. */
    public static void setVideoAvailable(boolean available) {
        videoAvailable = available;
    }

    public static void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public static void showRewardVideo(Activity activity, AdCallback callback) {
        if (!videoAvailable) {
            Log.i(TAG, "showRewardVideo: no ad to show");
            callback.onFailed();
            return;
        }
        Log.i(TAG, "showRewardVideo: shown");
        callback.onShown();
        callback.onClosed();
    }

    public static void showInsertAdLater(Activity activity) {
        Log.i(TAG, "showInsertAdLater");
    }

    public static void onNotifyHintShown(Context context) {
        Log.i(TAG, "onNotifyHintShown");
    }
}
