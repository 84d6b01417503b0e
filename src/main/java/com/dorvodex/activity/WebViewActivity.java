/*
 * Loads the "url" extra in a WebView with JavaScript enabled, under the "name" extra as title.
 * Downloads that the page starts are passed to another app as an ACTION_VIEW intent, either at
 * once or after a confirm dialog. The on-screen back button and the back key share onBackPressed,
 * so both obey the exit flag.
 */
package com.dorvodex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvodex.R;

/**
 * Shows a web page. Extras: "name" the title, "url" the page, "isExit" back leaves the screen
 * instead of going back in the page, "isDownloadDialog" ask before a download is handed on.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private boolean isExit;
    private boolean isDownloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        isExit = getIntent().getBooleanExtra("isExit", false);
        isDownloadDialog = getIntent().getBooleanExtra("isDownloadDialog", false);
        ((TextView) findViewById(R.id.name_tv)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so that the button also walks back through page
                // history.
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (!isDownloadDialog) {
                    download(url);
                    return;
                }
                // Cancel has no listener, so declining only closes the dialog.
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage("是否下载该文件？")
                        .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                download(url);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void download(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onBackPressed() {
        // Without isExit, back steps through page history first and leaves the screen only when
        // there is no history left.
        if (!isExit && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
