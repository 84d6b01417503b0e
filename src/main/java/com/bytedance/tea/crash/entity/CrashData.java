/*
 * Wraps a crash report's JSON; the object passed in is held, not copied, so later edits to it show
 * through.
 */
package com.bytedance.tea.crash.entity;

import org.json.JSONObject;

public class CrashData {

    private JSONObject json;

    public CrashData(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
