/*
 * Drives one payment as a chain of steps on a handler bound to the main looper. Network answers
 * arrive on OkHttp threads and come back to the main thread through handler messages or posts, so
 * the shared fields (selectedType, controller, finished) are checked and changed on the main
 * thread. The instance holds a single order at a time: pay() overwrites the order fields, and
 * finish() closes the flow for good.
 */
package sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Pays one order at the pay server: its pay types (message 1), the order's type (8), that type's parameters (2), the
 * pay page (PayWebController), the order's status, then the result on the main thread and the page closed (4).
 */
public class PayUtil {

    /**
     * Called once on the main thread: "A001" paid (with the trade number), "A005" not paid, "A006" the wallet app is
     * missing, "E001".."E004" failed (PayExceptionType ordinal + 1).
     */
    public interface ResultListener {
        void onResult(String code, String msg, String tradeNo);
    }

    /**
     * Indexed by PayExceptionType ordinal, so its order must follow that enum's.
     */
    private static final String[] ERRORS = {"获取支付方式失败", "解密失败", "返回数据错误", "连接服务器失败"};
    /**
     * A single client shared by every PayUtil, so its threads and connection pool are reused
     * across payments.
     */
    static final OkHttpClient client = new OkHttpClient();

    final Activity activity;
    final String serverUrl;
    final ResultListener listener;
    final PayParams params;
    final Handler handler;
    /**
     * Keyed by the token followed directly by the type id, with no separator: token "t1" and type
     * "2" give "t12".
     */
    final Map<String, PayParams> paramsCache = new ConcurrentHashMap<>();
    /** Answers are asked for AES-encrypted when the merchant has a key. */
    final boolean encrypted;
    boolean hasPilotRun;
    String orderId;
    String payType;
    String price;
    String name;
    /** Type id of the order's pay type, once showPayTypes found it. */
    String selectedType;
    PayWebController controller;
    /**
     * Set once on the main thread by finish. After that, later results are dropped and the pay
     * page is not opened.
     */
    boolean finished;

    public PayUtil(Activity activity, String serverUrl, String token, String keyAES, String vectorAES, ResultListener listener) {
        this.activity = activity;
        this.serverUrl = serverUrl;
        this.listener = listener;
        this.params = new PayParams(token, keyAES, vectorAES);
        // TextUtils.isEmpty is true both for null and for "".
        this.encrypted = !TextUtils.isEmpty(keyAES);
        // The main looper is used so the steps, the pay page and the listener all run on the UI
        // thread.
        this.handler = new PayHandler(this, Looper.getMainLooper());
    }

    /** Pays the order with the pay type it names ("weixin", "alipay", "QQpay", "Unionpay"). */
    public void pay(String orderId, String payType, float price, String name) {
        this.orderId = orderId;
        this.payType = payType;
        // The float is turned into text by String.valueOf: 9.9f gives "9.9" and 10f gives "10.0",
        // which is how the price appears in the page URL.
        this.price = String.valueOf(price);
        this.name = name;
        // Returns immediately; the first request starts only when the handler gets to message 1.
        handler.sendEmptyMessage(1);
    }

    /** The order's status at the pay server. */
    public String getQueryUrl() {
        return url(serverUrl + "pay/query", "token", params.getToken(), "orderid", orderId);
    }

    static void startPay(PayUtil util) {
        get(url(util.serverUrl + "pay/types", "token", util.params.getToken(), "encrypt", util.encrypted ? "1" : "0"), new PayTypesCallback(util));
    }

    static void showPayTypes(PayUtil util) {
        ArrayList<PayTypeModel> models = util.params.getPayTypeModels();
        for (int i = 0; i < models.size(); i++) {
            // The comparison is exact and case-sensitive, and the first matching type wins.
            if (models.get(i).getTypename().equals(util.payType)) {
                // The matching index travels in arg1 of message 2.
                util.handler.obtainMessage(2, i, 0).sendToTarget();
                return;
            }
        }
        // No matching type, including an empty list, ends the payment with E001.
        reportError(util, PayExceptionType.GET_PAY_METHOD_FAILED.ordinal());
    }

    static void selectPayType(PayUtil util, int index) {
        util.selectedType = util.params.getPayTypeModels().get(index).getTypeid();
        util.params.setPayType(util.selectedType);
        // An entry is already there when a pilot run or an earlier request fetched this type, so
        // no request is sent.
        if (util.paramsCache.containsKey(util.params.getToken() + util.selectedType)) {
            util.onParamsReady();
        } else {
            requestParams(util);
        }
    }

    /** A pilot-run type's parameters are fetched before the types are shown, into the cache. */
    static void onPilotRunType(PayUtil util, int typeId) {
        // Points params at the pilot type only so the next request uses it. The URL is built right
        // away, so a later selectPayType is not affected.
        util.params.setPayType(String.valueOf(typeId));
        requestParams(util);
    }

    static void requestParams(PayUtil util) {
        get(url(util.serverUrl + "pay/params", "token", util.params.getToken(), "typeid", util.params.getPayType(), "encrypt", util.encrypted ? "1" : "0"), new PayParamsCallback(util));
    }

    /** Opens the pay page of the order's type once its parameters are cached. */
    void onParamsReady() {
        // Posted, so the checks and the page creation run on the main thread whichever thread
        // makes the call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PayParams ready = paramsCache.get(params.getToken() + selectedType);
                // Nothing is done if the flow has finished, a page is already open, the order's
                // type has not been chosen yet (a pilot-run answer can arrive first), or its
                // parameters are not cached yet. A later call is needed to open the page.
                if (finished || controller != null || selectedType == null || ready == null) {
                    return;
                }
                controller = new PayWebController(PayUtil.this);
                controller.openUrl(url(ready.getOpenUrl(), "orderid", orderId, "price", price, "name", name));
            }
        });
    }

    /** Drops the steps still waiting. */
    void reset() {
        // A null token removes every pending message and Runnable on this handler, including a
        // result that finish posted but that has not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    static void reportError(PayUtil util, int code) {
        // Code 0 gives "E001"; the code must be between 0 and 3, or ERRORS throws.
        util.finish("E00" + (code + 1), ERRORS[code], null);
    }

    static void reportDecryptedText(PayUtil util, String text) {
        PayLogUtil.log("pay data error: " + text);
        reportError(util, PayExceptionType.RETURN_ERROR_DATA.ordinal());
    }

    /** The result, once, to the listener on the main thread; then message 4 closes the page. */
    void finish(final String code, final String msg, final String tradeNo) {
        PayLogUtil.log("pay result " + code + " " + msg);
        // finish can be called from OkHttp threads. Posting makes the finished check run serially
        // on the main thread, so when two results race, only the first reaches the listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                listener.onResult(code, msg, tradeNo);
                // The page is closed only after the listener has returned.
                handler.sendEmptyMessage(4);
            }
        });
    }

    static void close(PayUtil util) {
        if (util.controller != null) {
            // If no page was ever opened, there is nothing to close.
            util.controller.destroy();
        }
    }

    static void get(String url, Callback callback) {
        PayLogUtil.log("GET " + url);
        // enqueue returns at once; the callback runs later on an OkHttp thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    static String url(String url, String... query) {
        // url must be an absolute http or https URL, since HttpUrl.parse returns null otherwise.
        // query holds name, value pairs, which are percent-encoded and appended after any existing
        // query.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (int i = 0; i < query.length; i += 2) {
            builder.addQueryParameter(query[i], query[i + 1]);
        }
        return builder.build().toString();
    }
}
