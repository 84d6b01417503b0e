/*
 * Lists contact entries read from HongbaoConfig. The first entry is always filled in and
 * clickable. Each of the others sits in its own row, made visible only when its config value is
 * non-empty. Tapping an entry copies its value to the clipboard: two entries also open a chat
 * through CommonUtils.openQqChat and show no toast, while the rest confirm the copy with a toast.
 * The screen zooms in when it opens and zooms out when it finishes, and on each resume the
 * config's ad flag decides whether the banner container is shown.
 */
package com.dorvodex.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.R;
import com.dorvodex.model.Ad;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.update.CommonUtils;

public class ContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wraps the banner_lin view group; it is created in onCreate and toggled in onResume.
     */
    private Ad.AdContainer bannerHolder;
    private ClipboardManager clipboardManager;

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the closing animation reverses the zoom-in set in
        // onCreate.
        overridePendingTransition(R.anim.no_change, R.anim.zoom_out);
    }

    @Override
    public void onClick(View v) {
        // Every path that reaches the toast assigns a message first, so the toast never shows this
        // empty default.
        String kefuStr = "";
        int res = v.getId();
        if (res == R.id.close_iv)
            finish();
        else{
            if (res == R.id.wx_kf_tv) {
                // The clip label differs for each entry, but only the value is pasted by the user.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("wxkf", HongbaoConfig.getInstance(this).getShareContent()));
                kefuStr = "微信客服号已复制！";
            } else if (res == R.id.qq_contact1_tv) {
                // Both chat entries copy their value, open the chat and return early, so no toast
                // follows.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("qqkf1", HongbaoConfig.getInstance(this).getKefuQq()));
                CommonUtils.openQqChat(ContactActivity.this, HongbaoConfig.getInstance(this).getKefuQq());
                return;
            } else if (res == R.id.qq_contact2_tv) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText("qqkf2", HongbaoConfig.getInstance(this).getShareTitle()));
                CommonUtils.openQqChat(ContactActivity.this, HongbaoConfig.getInstance(this).getShareTitle());
                return;
            } else if (res == R.id.group_kf_tv) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText("group", HongbaoConfig.getInstance(this).getShareUrl()));
                kefuStr = "QQ客服群号已复制！";
            } else if (res == R.id.phone_kf_tv) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText("phone", HongbaoConfig.getInstance(this).getPhone()));
                kefuStr = "联系电话已复制！";
            } else if (res == R.id.email_kf_tv) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText("email", HongbaoConfig.getInstance(this).getHintText()));
                kefuStr = "联系邮箱已复制！";
            } else {
                // Any other view id falls through to here and does nothing.
                return;
            }
            Toast.makeText(this, kefuStr, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
        bannerHolder = new Ad.AdContainer((ViewGroup) findViewById(R.id.banner_lin));
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        findViewById(R.id.close_iv).setOnClickListener(this);
        TextView qqKf1 = (TextView) findViewById(R.id.qq_contact1_tv);
        qqKf1.setText(HongbaoConfig.getInstance(this).getKefuQq());
        qqKf1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        qqKf1.setOnClickListener(this);
        // Each optional row follows the same pattern. The row is shown and its listener attached
        // only when the value is non-empty, so onClick can only receive ids of filled rows. The
        // (Object) cast selects the Object overload of CommonUtils.isEmpty.
        if (!CommonUtils.isEmpty((Object) HongbaoConfig.getInstance(this).getShareTitle())){
            findViewById(R.id.qqkf2_lin).setVisibility(View.VISIBLE);
            TextView qqKf2 = (TextView) findViewById(R.id.qq_contact2_tv);
            qqKf2.setText(HongbaoConfig.getInstance(this).getShareTitle());
            qqKf2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            qqKf2.setOnClickListener(this);
        }
        if (!CommonUtils.isEmpty((Object) HongbaoConfig.getInstance(this).getShareContent())){
            findViewById(R.id.wxkf_lin).setVisibility(View.VISIBLE);
            TextView wxContact = (TextView) findViewById(R.id.wx_kf_tv);
            wxContact.setText(HongbaoConfig.getInstance(this).getShareContent());
            wxContact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            wxContact.setOnClickListener(this);
        }
        if (!CommonUtils.isEmpty((Object) HongbaoConfig.getInstance(this).getShareUrl())){
            findViewById(R.id.group_lin).setVisibility(View.VISIBLE);
            TextView groupKf = (TextView) findViewById(R.id.group_kf_tv);
            groupKf.setText(HongbaoConfig.getInstance(this).getShareUrl());
            groupKf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            groupKf.setOnClickListener(this);
        }
        if (!CommonUtils.isEmpty((Object) HongbaoConfig.getInstance(this).getPhone())){
            findViewById(R.id.phone_lin).setVisibility(View.VISIBLE);
            TextView phoneKf = (TextView) findViewById(R.id.phone_kf_tv);
            phoneKf.setText(HongbaoConfig.getInstance(this).getPhone());
            phoneKf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            phoneKf.setOnClickListener(this);
        }
        if (!CommonUtils.isEmpty((Object) HongbaoConfig.getInstance(this).getHintText())){
            findViewById(R.id.email_lin).setVisibility(View.VISIBLE);
            TextView emailKf = (TextView) findViewById(R.id.email_kf_tv);
            emailKf.setText(HongbaoConfig.getInstance(this).getHintText());
            emailKf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            emailKf.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banner visibility is the inverse of isAdOpen. It is read again on every resume, so a
        // config change shows up when the user returns.
        bannerHolder.setVisible(!HongbaoConfig.getInstance(this).isAdOpen());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
