/*
 * Shows a hint screen that slides up when opened and down when finished, in one of two modes
 * chosen by the "isNotify" intent extra. Notify mode replaces the title. Otherwise, on devices
 * whose Build.BRAND matches the checked string, it appends an extra line to the hint and shows a
 * long toast on close.
 */
package com.dorvodex.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.R;

public class HintActivity extends BaseActivity implements View.OnClickListener{

    private boolean notifyMode;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }

    @Override
    public void onClick(View v) {
        int res = v.getId();
        if (res == R.id.close_iv || res == R.id.ok_btn){
            finish();
            // finish() only schedules the close, so the toast still shows after it.
            if (!notifyMode && Build.BRAND.equalsIgnoreCase("Meizu"))
                Toast.makeText(this, "往下滑动，找到“无障碍”选项打开", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        // Defaults to false, so a launch without the extra, like the one from AutoActivity, uses
        // the accessibility mode.
        notifyMode = getIntent().getBooleanExtra("isNotify", false);
        if (notifyMode){
            TextView tv = (TextView) findViewById(R.id.title_tv);
            tv.setText("请打开通知权限服务");
        }else if (Build.BRAND.equalsIgnoreCase("Meizu")) {
            TextView tv = (TextView) findViewById(R.id.hint_tv);
            tv.setText(tv.getText() + "\n\n首先找到“无障碍”选项点开");
        }
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }
}
