/*
 * Reads the stored user id and avatar through QhbApplication.instance, so it works only after the
 * application's onCreate has run.
 */
package com.dorvodex.group.model;

import android.preference.PreferenceManager;

import com.dorvodex.activity.QhbApplication;
import com.dorvodex.update.PrefsHelper;

/**
 * The user as the main screen stored it: the id under PrefsHelper's "userid" (0 until the main screen made one)
 * and the avatar under "avatar" in the same default preferences ("" when none).
 */
public class UserManager {

    private static UserManager instance;

    /**
     * Created lazily under the class lock; it holds no state, and every getter reads preferences
     * afresh.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public int getUserId() {
        return (int) PrefsHelper.get(QhbApplication.instance, "userid", 0);
    }

    public String getAvatar() {
        return PreferenceManager.getDefaultSharedPreferences(QhbApplication.instance).getString("avatar", "");
    }
}
