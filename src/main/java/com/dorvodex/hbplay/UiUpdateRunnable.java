/*
 * Applies one page of parsed records on the UI thread. It decides whether more pages exist, stops
 * the spinner, appends the rows or shows a data-error toast, clears the loading flag and redraws
 * the list.
 */
package com.dorvodex.hbplay;

import android.widget.Toast;

import java.util.List;

class UiUpdateRunnable implements Runnable{
    final DaybookLoadCallback               callback;
    final List                              list;

    UiUpdateRunnable(DaybookLoadCallback callback, List list){
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        // 是否还有更多数据
        callback.activity.adapter.setHasMore((list.size() == 10));
        // 完成刷新
        callback.activity.refreshLayout.setRefreshing(false);
        // 更新错误提示
        if(callback.hasError)Toast
                .makeText(callback.activity, "数据异常！", Toast.LENGTH_SHORT).show();
        else if(list.size() > 0)callback.activity.items.addAll(list);
        // 加载结束
        callback.activity.adapter.setLoading(false);
        // 全部数据刷新
        callback.activity.adapter.notifyDataSetChanged();
    }
}
