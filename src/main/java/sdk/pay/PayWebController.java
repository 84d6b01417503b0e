/*
 * Shows the pay page and hands wallet URLs over to wallet apps; when the user leaves the page, it
 * asks the server for the order's status. PayUtil creates it and calls openUrl once. The page's
 * WebView client reports URLs to handleUrl. Cancelling the dialog runs queryStatus, whose answer
 * goes to PayUtil.finish or reportError, and PayUtil.close later calls destroy.
 */
package sdk.pay;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the order's pay page in a WebView in a dialog over the activity and hands the wallet URLs it reaches to the
 * wallet app. When the user leaves the page (back), the order's status is asked at the pay server.
 */
final class PayWebController {
    final PayUtil payUtil;
    Dialog dialog;
    WebView webView;
    /** The wallet URL last handed on: onPageFinished and onReceivedError may both report one. */
    String handedUrl;

    PayWebController(PayUtil util) {
        this.payUtil = util;
    }

    void openUrl(String url) {
        PayLogUtil.log("openUrl " + url);
        webView = new WebView(payUtil.activity);
        // JavaScript is on so the pay page can run its scripts; images are not fetched over the
        // network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebViewClient(new PayWebViewClient(this));
        dialog = new Dialog(payUtil.activity);
        dialog.setContentView(webView);
        // Only a cancel (back key or a touch outside) starts the status query. dismiss() in
        // destroy does not fire this listener, so closing the page after a result does not query
        // again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                queryStatus();
            }
        });
        dialog.show();
        webView.loadUrl(url);
    }

    /** Wallet URLs (alipays://, alipayqr, intent:// of QQ, UnionPay or Alipay) go to the wallet; a page that did not load stays. */
    static void handleUrl(PayWebController controller, String url) {
        if (url.startsWith("weixin://")) {
            handleWeixinUrl(controller, url);
        } else if (!url.startsWith("http") || url.contains("alipayqr")) {
            controller.openWallet(url, url.contains("scheme=mqqwallet") ? "未安装QQ" : url.contains("scheme=upwrp") ? "未安装云闪付" : "未安装支付宝");
        }
    }

    static void handleWeixinUrl(PayWebController controller, String url) {
        controller.openWallet(url, "未安装微信");
    }

    void openWallet(String url, String missing) {
        // The same URL reported twice, by both onPageFinished and onReceivedError, opens the
        // wallet only once; a different URL opens it again.
        if (url.equals(handedUrl)) {
            return;
        }
        handedUrl = url;
        try {
            Intent intent = url.startsWith("intent://") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            payUtil.activity.startActivity(intent);
        } catch (ActivityNotFoundException | URISyntaxException e) {
            payUtil.finish("A006", missing, null);
        }
    }

    void queryStatus() {
        // The answer arrives on an OkHttp thread; finish and reportError post to the main thread
        // themselves.
        PayUtil.get(payUtil.getQueryUrl(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PayUtil.reportError(payUtil, PayExceptionType.SERVER_CONNECTION_EXCEPTION.ordinal());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                PayLogUtil.log("query result = " + body);
                try {
                    JSONObject json = new JSONObject(body);
                    // flag must be "1". A missing flag, paid or tradeno field throws
                    // JSONException, which also gives E003.
                    if (!json.getString("flag").equals("1")) {
                        PayUtil.reportError(payUtil, PayExceptionType.RETURN_ERROR_DATA.ordinal());
                    } else if (json.getString("paid").equals("1")) {
                        // paid "1" ends the payment with A001 and the server's trade number.
                        payUtil.finish("A001", "支付成功", json.getString("tradeno"));
                    } else {
                        payUtil.finish("A005", "支付未完成", null);
                    }
                } catch (JSONException e) {
                    PayUtil.reportError(payUtil, PayExceptionType.RETURN_ERROR_DATA.ordinal());
                }
            }
        });
    }

    void destroy() {
        // dialog and webView are assigned only in openUrl. PayUtil creates a controller only just
        // before it calls openUrl, so a non-null controller has both.
        dialog.dismiss();
        webView.destroy();
    }
}
