package com.dorvodex.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.R;
import com.dorvodex.activity.BaseActivity;

/**
 * Shows the extras "title" and "des" and shares them as text to WeChat or to an app the user picks.
 */
public class ShareSelectActivity extends BaseActivity implements View.OnClickListener {

    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_select);
        String title = getIntent().getStringExtra("title");
        String des = getIntent().getStringExtra("des");
        text = title + "\n" + des;
        ((TextView) findViewById(R.id.title_tv)).setText(title);
        ((TextView) findViewById(R.id.cont_tv)).setText(des);
        findViewById(R.id.wx_btn).setOnClickListener(this);
        findViewById(R.id.more_btn).setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wx_btn) {
            Intent intent = shareIntent().setPackage("com.tencent.mm");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (id == R.id.more_btn) {
            startActivity(Intent.createChooser(shareIntent(), "分享到"));
        }
        finish();
    }

    private Intent shareIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }
}
