package com.dorvodex.group.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorvodex.update.PrefsHelper;

/**
 * The user as the main screen stored it: the id under PrefsHelper's "userid" (0 until the main screen made one)
 * and the avatar under "avatar" in the same default preferences ("" when none).
 * Callers give no Context, so the application is taken from the process's ActivityThread (the running
 * Application, present in every app process before any component starts).
 */
public class UserManager {

    private static UserManager instance;

    private final Context context;

    private UserManager(Context context) {
        this.context = context;
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            try {
                Context application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                instance = new UserManager(application);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public int getUserId() {
        return (int) PrefsHelper.get(context, "userid", 0);
    }

    public String getAvatar() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("avatar", "");
    }
}
