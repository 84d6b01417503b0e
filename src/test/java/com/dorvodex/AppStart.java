/*
 * Launches one declared activity under Robolectric as a manual entry point, then prints the text
 * of its visible views and every mail SmtpServer has received by that point.
 */
package com.dorvodex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SmtpServer;
import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric (the host), as a launcher would. Starts the stand-in servers, starts the
 * launcher activity (or the declared activity named by -Dactivity, as `am start -n` would) through its lifecycle and
 * prints what its screen shows. Run with `mvn -q test -Dtest=AppStart [-Dactivity=SettingActivity]`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.start();
        String name = System.getProperty("activity", "MainActivity3");
        Class<? extends Activity> type = null;
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Accepts either the full class name or a simple-name suffix, so "SettingActivity"
            // matches "com.dorvodex.activity.SettingActivity". If several activities match, the
            // last one wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                type = Class.forName(info.name).asSubclass(Activity.class);
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("no declared activity " + name);
        }
        // setup() drives the activity through create, start, resume and making it visible.
        Activity activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        // Runs the main-thread work queued during startup, so the screen reflects it before it is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getName());
        print(activity.getWindow().getDecorView());
        // Only mails already received are printed; this loop does not wait for sends still in
        // progress on other threads.
        for (SmtpServer.Mail mail : SmtpServer.mails) {
            System.out.println("== mail received by the SMTP stand-in\n" + mail);
        }
    }

    private static void print(View view) {
        // isShown is false if the view or any of its ancestors is hidden, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels and contents print; empty text
        // is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
