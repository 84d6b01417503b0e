package com.bytedance.tea.crash.util;

import android.text.TextUtils;

import com.bytedance.tea.crash.CrashManager;
import com.bytedance.tea.crash.CrashType;
import com.bytedance.tea.crash.entity.CrashData;
import com.bytedance.tea.crash.entity.CrashDataProvider;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashUtils {

    /**
     * Returns the param only when it is a String. A missing provider, map or key, or a non-String
     * value, gives null.
     */
    public static String getStringValue(String key) {
        if (CrashManager.getParamsProvider() != null) {
            Map<String, Object> map = CrashManager.getParamsProvider().getParams();
            if (map != null) {
                Object value = map.get(key);
                if (value instanceof String) {
                    return (String) value;
                }
            }
        }
        return null;
    }

    /**
     * Adds "unique_key" in the form android_<aid>_<version>_<crashTime>_<crashType>, e.g. aid 12,
     * version 3.1, time 987 gives android_12_3.1_987_ followed by the type. When a provider is
     * given, the key goes into the provider's JSON, but the crash time is still read from
     * crashData.
     */
    public static void addUniqueKey(CrashData crashData, CrashDataProvider provider,
                                    CrashType crashType) {
        if (crashData == null || crashData.getJson() == null) {
            return;
        }
        if (crashType == null) {
            return;
        }
        JSONObject crashToUploadJSON = crashData.getJson();

        long crashTime = crashToUploadJSON.optLong("crash_time");
        int aid = CrashUtils.parseInt(CrashUtils.getStringValue("aid"));
        String version = CrashManager.getVersionProvider().getVersion();

        // 如果其中有一个为空，那么直接返回 ，不生成 uniqueId
        if (crashTime <= 0 || aid <= 0 || TextUtils.isEmpty(version) || "0".equals(version) ||
                TextUtils.isEmpty(crashType.getName())) {
            return;
        }
        try {
            String uniqueKey = "android" + "_" + aid + "_" + version + "_" +
                    crashTime + "_" + crashType;
            if (provider != null) {
                crashToUploadJSON = provider.getJson();
                if (crashToUploadJSON == null) {
                    return;
                }
            }
            crashToUploadJSON.put("unique_key", uniqueKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null, empty or non-numeric input gives 0, which addUniqueKey treats as a missing aid.
     */
    public static int parseInt(String intString) {
        try {
            return TextUtils.isEmpty(intString) ? 0 : Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            CrashLogger.warn(e);
        }
        return 0;
    }

}
