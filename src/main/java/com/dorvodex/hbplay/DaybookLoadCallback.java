/*
 * Turns the JSON array returned by the record query into DaybookItem rows and hands them to the UI
 * thread. A failed request posts a NetErrorRunnable. A successful one, even if only partly parsed,
 * posts a UiUpdateRunnable that carries the list and this callback's hasError flag.
 */
package com.dorvodex.hbplay;

import com.dorvodex.group.model.DaybookItem;
import com.dorvodex.update.Downloader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DaybookLoadCallback implements Downloader.ResultCallback<String>{

    final HbplayDaybookActivity         activity;

    /**
     * UiUpdateRunnable reads this flag to choose between an error toast and appending the rows.
     */
    boolean                             hasError;

    DaybookLoadCallback(HbplayDaybookActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        activity.runOnUiThread(new NetErrorRunnable(DaybookLoadCallback.this));
    }

    @Override
    public void onSuccess(String s) {
        final List<DaybookItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(s);
            for(int i=0; i<jsonArray.length();i++){
                DaybookItem item = new DaybookItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                item.setType("充值金额："+jsonObject.getString("nickname")+"元");
                item.setName("充值号码："+jsonObject.getString("alipay_login"));
                item.setStatus(jsonObject.getString("status"));
                // Replaces the T separator with a space and keeps 19 characters, the length of a
                // yyyy-MM-dd HH:mm:ss value. A shorter string throws
                // StringIndexOutOfBoundsException, which this catch does not cover.
                item.setTime(jsonObject.getString("date").replace("T"," ").substring(0,19));
                list.add(item);
            }
        } catch (JSONException e) {
            // After a parse error the rows parsed so far stay in the list, but UiUpdateRunnable
            // shows the error toast instead of adding them.
            e.printStackTrace();
            hasError = true;
        }

        activity.runOnUiThread(new UiUpdateRunnable(DaybookLoadCallback.this, list));
    }
}
