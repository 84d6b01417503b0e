package sdk.pay;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PayWebViewClient extends WebViewClient {
    final PayWebController owner;

    PayWebViewClient(PayWebController payWebController) {
        this.owner = payWebController;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // Network images are unblocked in case they were blocked while the page loaded.
        webView.getSettings().setBlockNetworkImage(false);
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            PayLogUtil.log("setLoadsImagesAutomatically");
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        PayLogUtil.log("onPageFinished url = " + url);
        // alipayqr is matched anywhere in the URL; the other patterns only as a prefix.
        if (url.startsWith("alipays://") || url.contains("alipayqr") || url.startsWith("intent://")) {
            PayWebController.handleUrl(this.owner, url);
        } else if (url.startsWith("weixin://")) {
            PayWebController.handleWeixinUrl(this.owner, url);
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        PayLogUtil.log("onReceivedError failingUrl = " + failingUrl);
        if (!TextUtils.isEmpty(failingUrl)) {
            PayWebController.handleUrl(this.owner, failingUrl);
        }
    }

    @Override
    @TargetApi(21)
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        PayLogUtil.log("onReceivedError request = " + webResourceRequest.getUrl());
        if (webResourceRequest.getUrl() != null) {
            String uri = webResourceRequest.getUrl().toString();
            if (!TextUtils.isEmpty(uri)) {
                PayWebController.handleUrl(this.owner, uri);
            }
        }
    }
}
