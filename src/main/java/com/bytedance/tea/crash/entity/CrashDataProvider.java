/*
 * Supplies one piece of crash report content as a JSON object.
 */
package com.bytedance.tea.crash.entity;

import org.json.JSONObject;

public interface CrashDataProvider {
    JSONObject getJson();
}
