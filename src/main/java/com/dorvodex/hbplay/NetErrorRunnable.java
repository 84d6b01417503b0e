/*
 * Runs on the UI thread after a failed request. It shows a network-error toast, stops the refresh
 * spinner and clears the adapter's loading flag, so a later footer bind can request again.
 */
package com.dorvodex.hbplay;

import android.widget.Toast;

class NetErrorRunnable implements Runnable{

    final DaybookLoadCallback               callback;

    NetErrorRunnable(DaybookLoadCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity.getApplicationContext(), "网络异常！",
                Toast.LENGTH_SHORT).show();
        callback.activity.refreshLayout.setRefreshing(false);
        callback.activity.adapter.setLoading(false);
    }
}
