/*
 * Single access point for the app's read-only config and the user's persistent state. The
 * constructor reads res/raw/config.json whole into a JSONObject and fails hard if it cannot.
 * Config getters then read keys with fallbacks: "" for strings, false for booleans and 10 for
 * floats. User state lives in one private preferences file written with apply(), plus two cached
 * string lists that callers edit in place and then save. VIP rows come from the config's "vip"
 * array, and their bought flags come from "unlocked_" keys.
 */
package com.dorvodex.model;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityManager;

import com.dorvodex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration and the user's state.
 * Configuration: res/raw/config.json, as a server hands it out, with the VIP items ("vip").
 * User state: SharedPreferences "hongbao_state".
 */
public class HongbaoConfig {

    private static HongbaoConfig instance;

    private Context context;
    private JSONObject config;
    private SharedPreferences prefs;
    private List<VipInfo> vipList;
    /**
     * Starts true, so by default each getVipList() call returns new VipInfo objects.
     */
    private boolean vipUpdateEnabled = true;
    /**
     * Loaded on first use and then shared; null until then.
     */
    private List<String> thankTexts;
    private List<String> keywords;

    private HongbaoConfig(Context context) {
        // The application context is kept so that the singleton does not hold an activity alive.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("hongbao_state", Context.MODE_PRIVATE);
        try {
            InputStream in = this.context.getResources().openRawResource(R.raw.config);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads the raw resource in 4 KB chunks until the end of the stream. The bytes are
            // then decoded as UTF-8 in one go, so multibyte characters are never split.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            config = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // Unchecked, so a missing or malformed config stops the first getInstance() call
            // instead of leaving config null.
            throw new IllegalStateException("res/raw/config.json cannot be read", e);
        }
    }

    public static synchronized HongbaoConfig getInstance(Context context) {
        // A caller whose application context differs from the stored one causes a rebuild: the
        // config is reloaded, and cached lists and VIP objects are dropped.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new HongbaoConfig(context);
        }
        return instance;
    }

    // ---- configuration ----

    private String getConfigString(String key) {
        // Absent keys give an empty string, never null.
        return config.optString(key);
    }

    private boolean getConfigBoolean(String key) {
        // Absent or non-boolean values give false.
        return config.optBoolean(key);
    }

    private float getConfigFloat(String key) {
        // A missing or unparsable value gives 10.
        return (float) config.optDouble(key, 10);
    }

    public String getAppId() {
        return getConfigString("appId");
    }

    public String getLotteryUrl() {
        return getConfigString("lotteryUrl");
    }

    public String getBabyUrl() {
        return getConfigString("babyUrl");
    }

    public String getTreasureUrl() {
        return getConfigString("treasureUrl");
    }

    /** QQ group number, also the share link. */
    public String getShareUrl() {
        return getConfigString("shareUrl");
    }

    /** Second customer-service QQ. */
    public String getShareTitle() {
        return getConfigString("shareTitle");
    }

    /** WeChat customer-service id. */
    public String getShareContent() {
        return getConfigString("shareContent");
    }

    public String getKefuQq() {
        return getConfigString("kefuQq");
    }

    public String getPhone() {
        return getConfigString("phone");
    }

    /** Customer-service e-mail. */
    public String getHintText() {
        return getConfigString("hintText");
    }

    /** The account that sends the feedback mails. */
    public String getMailUser() {
        return getConfigString("mailUser");
    }

    public String getMailPassword() {
        return getConfigString("mailPassword");
    }

    /** WeChat pay offered. */
    public boolean isAutoGrab() {
        return getConfigBoolean("autoGrab");
    }

    /** Alipay offered. */
    public boolean isAutoReceive() {
        return getConfigBoolean("autoReceive");
    }

    /** QQ pay offered. */
    public boolean isAutoOpen() {
        return getConfigBoolean("autoOpen");
    }

    /** UnionPay offered. */
    public boolean isUnlockAll() {
        return getConfigBoolean("unlockAll");
    }

    /** WeChat pay discount in tenths (10 = none). */
    public float getSpeedW() {
        return getConfigFloat("speedW");
    }

    /** Alipay discount in tenths. */
    public float getSpeedZ() {
        return getConfigFloat("speedZ");
    }

    /** QQ pay discount in tenths. */
    public float getSpeedY() {
        return getConfigFloat("speedY");
    }

    /** UnionPay discount in tenths. */
    public float getSpeedX() {
        return getConfigFloat("speedX");
    }

    public boolean isRewardVisible() {
        return getConfigBoolean("rewardVisible");
    }

    // ---- VIP items ----

    /** While VIP updates are enabled every call builds the list afresh from the config. */
    public List<VipInfo> getVipList() {
        // Rebuilt when updates are on or nothing is cached yet. With updates off, the first list
        // built is returned every time, so edits to its objects persist.
        if (vipUpdateEnabled || vipList == null) {
            List<VipInfo> list = new ArrayList<>();
            JSONArray items = config.optJSONArray("vip");
            // A missing "vip" array yields an empty list.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                VipInfo vipInfo = new VipInfo();
                vipInfo.setKey(item.optString("key"));
                vipInfo.setName(item.optString("name"));
                // Only key, name and price are read, so discountPrice stays 0 on every object
                // built here; a missing price gives 0.
                vipInfo.setCurrPrice((float) item.optDouble("price", 0));
                list.add(vipInfo);
            }
            vipList = list;
        }
        return vipList;
    }

    public VipInfo findPacketItem(String key) {
        for (VipInfo vipInfo : getVipList()) {
            // The first item whose key equals the argument wins. With updates on, each call
            // returns a new object, so results of two calls are not the same instance.
            if (vipInfo.getKey().equals(key)) {
                return vipInfo;
            }
        }
        // null when no item has the key.
        return null;
    }

    /** Marks the feature key as bought/unlocked (or not). */
    public void updateItems(String key, boolean enabled) {
        // Stored as "unlocked_" plus the key; for example, the key ad is stored as "unlocked_ad".
        prefs.edit().putBoolean("unlocked_" + key, enabled).apply();
    }

    public boolean isTypeEnabled(String key) {
        // Owning svip unlocks every key, including ad.
        return prefs.getBoolean("unlocked_" + key, false) || prefs.getBoolean("unlocked_svip", false);
    }

    /** True when the ads are removed. */
    public boolean isAdOpen() {
        return isTypeEnabled("ad");
    }

    /** While false, getVipList() and findPacketItem() keep returning the same list and objects. */
    public void setVipUpdateEnabled(boolean enabled) {
        vipUpdateEnabled = enabled;
    }

    // ---- user state ----

    public boolean isOpenQhb() {
        return prefs.getBoolean("open_qhb", false);
    }

    public void setOpenQhb(boolean open) {
        prefs.edit().putBoolean("open_qhb", open).apply();
    }

    public boolean isNotifyOpen() {
        return prefs.getBoolean("notify_open", false);
    }

    public void setNotifyOpen(boolean open) {
        prefs.edit().putBoolean("notify_open", open).apply();
    }

    public boolean isBackChat() {
        return prefs.getBoolean("back_chat", false);
    }

    public void setBackChat(boolean enabled) {
        prefs.edit().putBoolean("back_chat", enabled).apply();
    }

    public boolean isSoundHint() {
        return prefs.getBoolean("sound_hint", false);
    }

    public void setSoundHint(boolean enabled) {
        prefs.edit().putBoolean("sound_hint", enabled).apply();
    }

    public boolean isOnlyHint() {
        return prefs.getBoolean("only_hint", false);
    }

    public void setOnlyHint(boolean enabled) {
        prefs.edit().putBoolean("only_hint", enabled).apply();
    }

    public boolean isQiangOwn() {
        return prefs.getBoolean("qiang_own", false);
    }

    public void setQiangOwn(boolean enabled) {
        prefs.edit().putBoolean("qiang_own", enabled).apply();
    }

    public boolean isShowSender() {
        return prefs.getBoolean("show_sender", false);
    }

    public void setShowSender(boolean enabled) {
        prefs.edit().putBoolean("show_sender", enabled).apply();
    }

    public boolean isShowMoney() {
        return prefs.getBoolean("show_money", false);
    }

    public void setShowMoney(boolean enabled) {
        prefs.edit().putBoolean("show_money", enabled).apply();
    }

    public boolean isThankEnabled() {
        return prefs.getBoolean("thank_enabled", false);
    }

    public void setThankEnabled(boolean enabled) {
        prefs.edit().putBoolean("thank_enabled", enabled).apply();
    }

    public boolean isKeywordEnabled() {
        return prefs.getBoolean("keyword_enabled", false);
    }

    public void setKeywordEnabled(boolean enabled) {
        prefs.edit().putBoolean("keyword_enabled", enabled).apply();
    }

    private List<String> readStringList(String key) {
        List<String> list = new ArrayList<>();
        try {
            // A missing key parses as an empty array.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The live list; changes are stored by saveThankTexts(). */
    public List<String> getThankTexts() {
        // Cached after the first read, so the same list object comes back on every call for this
        // instance.
        if (thankTexts == null) {
            thankTexts = readStringList("thank_texts");
        }
        return thankTexts;
    }

    public void saveThankTexts() {
        // Serializes whatever the cached list holds now; calling it before any get loads the
        // stored list and writes it back unchanged.
        prefs.edit().putString("thank_texts", new JSONArray(getThankTexts()).toString()).apply();
    }

    /** The live list; changes are stored by saveKeywords(). */
    public List<String> getKeywords() {
        if (keywords == null) {
            keywords = readStringList("keywords");
        }
        return keywords;
    }

    /**
     * Same as saveThankTexts, for the keyword list.
     */
    public void saveKeywords() {
        prefs.edit().putString("keywords", new JSONArray(getKeywords()).toString()).apply();
    }

    /**
     * Defaults when never stored: stay time 1, click count 1, start index 9 and packet count 0.
     */
    public int getStayTime() {
        return prefs.getInt("stay_time", 1);
    }

    public void setStayTime(int time) {
        prefs.edit().putInt("stay_time", time).apply();
    }

    public int getClickCount() {
        return prefs.getInt("click_count", 1);
    }

    public void setClickCount(int count) {
        prefs.edit().putInt("click_count", count).apply();
    }

    public int getStartIndex() {
        return prefs.getInt("start_index", 9);
    }

    public void setStartIndex(int index) {
        prefs.edit().putInt("start_index", index).apply();
    }

    public int getPacketCount() {
        return prefs.getInt("packet_count", 0);
    }

    /** Total grabbed money in fen. */
    public int getTotalMoney() {
        return prefs.getInt("total_money", 0);
    }

    /** The grab records, oldest first (RecordAdapter shows the newest first). */
    public List<PipeRecord> getRecords() {
        List<PipeRecord> records = new ArrayList<>();
        try {
            // Each stored entry must have all four string fields; the first bad entry stops
            // reading, and the records before it are returned.
            JSONArray array = new JSONArray(prefs.getString("records", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                records.add(new PipeRecord(item.getString("sender"), item.getString("remark"),
                        item.getString("money"), item.getString("time")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /** Stores the record last in the list and adds it to the packet count and the total (fen). */
    public void addRecord(PipeRecord record, int moneyFen) {
        try {
            // Read, append and rewrite: the whole array is stored again, growing by one entry per
            // call.
            JSONArray array = new JSONArray(prefs.getString("records", "[]"));
            array.put(new JSONObject()
                    .put("sender", record.getSender())
                    .put("remark", record.getRemark())
                    .put("money", record.getMoney())
                    .put("time", record.getTime()));
            // One editor writes the list, the count plus one and the total plus moneyFen together.
            // Example: count 3, total 250 and moneyFen 88 give 4 and 338.
            prefs.edit().putString("records", array.toString())
                    .putInt("packet_count", getPacketCount() + 1)
                    .putInt("total_money", getTotalMoney() + moneyFen)
                    .apply();
        } catch (JSONException e) {
            // On a JSON error nothing at all is written.
            e.printStackTrace();
        }
    }

    /** WeChat's versionCode. */
    public void setWechatVersion(int versionCode) {
        prefs.edit().putInt("wechat_version", versionCode).apply();
    }

    /** True when the system's enabled accessibility services hold one of this app. */
    public boolean isServiceEnabled() {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Asks for enabled services of every feedback type.
        List<AccessibilityServiceInfo> services = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        String packageName = context.getPackageName();
        for (AccessibilityServiceInfo info : services) {
            ResolveInfo resolveInfo = info.getResolveInfo();
            // A service is matched by its package when the resolve info is present, and otherwise
            // by the prefix of its id.
            if (resolveInfo != null && resolveInfo.serviceInfo != null) {
                if (packageName.equals(resolveInfo.serviceInfo.packageName)) {
                    return true;
                }
            } else if (info.getId() != null && info.getId().startsWith(packageName + "/")) {
                return true;
            }
        }
        return false;
    }
}
