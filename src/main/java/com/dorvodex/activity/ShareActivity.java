/*
 * Shows a share dialog holding a URL taken from HongbaoConfig. Tapping the URL copies it to the
 * clipboard and leaves the dialog open, while the go button logs ctrlId to Analytics, copies the
 * URL, tries to launch an app by hard-coded package and launcher class, then closes. The back key
 * is ignored, finish plays a zoom-out animation, and onResume shows the banner only when the
 * config's ad flag is off.
 */
package com.dorvodex.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.dorvodex.R;
import com.dorvodex.model.Ad;
import com.dorvodex.model.HongbaoConfig;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private ClipboardManager clipboardManager;
    private TextView urlText;
    private Ad.AdContainer bannerHolder;
    /**
     * Analytics event id read from the launching intent; it is 1014 when the extra is absent.
     */
    private int ctrlId;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_change, R.anim.zoom_out);
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored; the dialog closes only through its buttons
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button has no work of its own and falls through to finish below.
        if (id == R.id.close_iv) {
        } else if (id == R.id.share_url_tv) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("share_url", urlText.getText()));
            Toast.makeText(this, "分享链接已复制，请前往粘贴！", Toast.LENGTH_SHORT).show();
            // Returning here keeps the dialog open after the copy.
            return;
        } else if (id == R.id.go_btn) {
            Analytics.track(ctrlId);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("share_url", urlText.getText()));
            Toast.makeText(this, "分享链接已复制，请前往粘贴！", Toast.LENGTH_LONG).show();
            // A failed launch is caught and printed, and the dialog still closes.
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clicks on any other view leave the dialog open.
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
        ctrlId = getIntent().getIntExtra("ctrlId", 1014);
        bannerHolder = new Ad.AdContainer((ViewGroup) findViewById(R.id.banner_lin));
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.go_btn).setOnClickListener(this);
        urlText = (TextView) findViewById(R.id.share_url_tv);
        urlText.setText(HongbaoConfig.getInstance(this).getShareUrl());
        urlText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner container is visible only when isAdOpen returns false.
        bannerHolder.setVisible(!HongbaoConfig.getInstance(this).isAdOpen());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
