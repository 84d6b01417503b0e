/*
 * Backs a help screen whose buttons open system settings pages, this app's SettingActivity, or
 * another app's launcher activity. onClick picks a target for each view id. When a guarded launch
 * throws ActivityNotFoundException, it stores a message in str, which is shown as a single toast
 * at the end. The notification-access button is shown and wired only on API 18 and up. The
 * banner's visibility is refreshed from the config's ad flag on each resume.
 */
package com.dorvodex.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.R;
import com.dorvodex.model.Ad;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.update.CommonUtils;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private Ad.AdContainer bannerHolder;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Stays null unless a guarded launch failed, which is what the check at the end tests.
        String str = null;
        int id = v.getId();
        if (id == R.id.back_lin)
            finish();
        else if (id == R.id.open_service_btn) {
            try {
                startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                str = "您的手机无法自动跳转到服务设置界面,请手动前往辅助服务设置界面！";
            }
        } else if (id == R.id.open_set_btn) {
            intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.open_wx_btn) {
            try {
                // Starts the named package's launcher activity explicitly, with NEW_TASK so it
                // runs in its own task; if the package is absent, the launch throws
                // ActivityNotFoundException.
                intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.setComponent(cmp);
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                str = "请检查您的手机是否安装微信！";
            }
        } else if (id == R.id.open_unlock_btn) {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            startActivity(intent);
        } else if (id == R.id.open_notify_btn) {
            try {
                // Tries the standard notification-listener settings action first. If that fails,
                // it names the settings activity class directly, and the message is set only if
                // both launches fail.
                Intent intent1 = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                startActivity(intent1);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                try {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW).setClassName("com.android.settings", "com.android.settings.Settings" +
                                "$NotificationAccessSettingsActivity").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                    str = "您的手机无法自动跳转到通知使用权服务设置界面,请手动前往设置！";
                }
            }
        }
        if (str != null)
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        bannerHolder = new Ad.AdContainer((ViewGroup) findViewById(R.id.banner_lin));
        findViewById(R.id.back_lin).setOnClickListener(this);
        ((TextView) findViewById(R.id.name_tv)).setText("使用帮助");
        findViewById(R.id.open_service_btn).setOnClickListener(this);
        findViewById(R.id.open_set_btn).setOnClickListener(this);
        findViewById(R.id.open_wx_btn).setOnClickListener(this);
        findViewById(R.id.open_unlock_btn).setOnClickListener(this);
        // JELLY_BEAN_MR2 is API 18; below it the button gets no listener here, so its id never
        // reaches onClick.
        if (CommonUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            Button btn = (Button) findViewById(R.id.open_notify_btn);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerHolder.setVisible(!HongbaoConfig.getInstance(this).isAdOpen());
    }
}
