// Stand-in for the billing (pay) server at pay.example, for the one merchant set up here (token "appsq" with its
// AES key and IV, as in res/values/pay.xml): /pay/types, /pay/params, /pay/page and /pay/query. It keeps every order
// it is asked about, unpaid; no payment is ever taken. Only a test's own call markPaid(orderId) marks one paid.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayServer implements HttpHandler {
    static final String TOKEN = "appsq";
    static final String KEY = "appsq-pay-key-16";
    static final String IV = "appsq-pay-iv-016";
    /** The pay types offered: type id, type name (the app's pay type), the wallet URL of the pay page. */
    static final String[][] TYPES = {
            {"1", "alipay", "alipays://platformapi/startapp?orderid=%s"},
            {"2", "weixin", "weixin://wap/pay?orderid=%s"},
            {"3", "QQpay", "intent://pay?orderid=%s#Intent;scheme=mqqwallet;end"},
            {"4", "Unionpay", "intent://pay?orderid=%s#Intent;scheme=upwrp;end"}};
    /** Orders asked about: order id -> trade number once paid, "" while unpaid. */
    static final Map<String, String> orders = new ConcurrentHashMap<>();
    private static final PayServer instance = new PayServer();

    public static HttpHandler handler() {
        return instance;
    }

    /** For tests only: the order is paid. */
    public static void markPaid(String orderId) {
        orders.put(orderId, "T" + System.nanoTime());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StandIns.query(ex);
        boolean encrypt = "1".equals(p.get("encrypt"));
        String[] type = type(p.get("typeid"));
        String orderId = p.get("orderid");
        if (!TOKEN.equals(p.get("token"))) {
            json(ex, "{\"flag\":\"0\",\"msg\":\"unknown token\"}");
        } else if (path.equals("/pay/types")) {
            StringBuilder list = new StringBuilder();
            for (String[] t : TYPES) {
                list.append(list.length() == 0 ? "[" : ",").append("{\"typeid\":\"").append(t[0]).append("\",\"typename\":\"")
                        .append(t[1]).append("\",\"remark\":\"\",\"IsPilotRun\":\"0\"}");
            }
            json(ex, "{\"flag\":\"1\",\"paytype\":" + quote(encrypt ? encrypt(list + "]") : list + "]") + "}");
        } else if (path.equals("/pay/params") && type != null) {
            String openUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + "/pay/page?token=" + TOKEN + "&typeid=" + type[0];
            String msg = "{\"paramlist\":[{\"paramcode\":\"isopen\",\"paramvalue\":" + quote(openUrl) + "}]}";
            json(ex, "{\"flag\":\"1\",\"msg\":" + quote(encrypt ? encrypt(msg) : msg) + "}");
        } else if (path.equals("/pay/page") && type != null && orderId != null) {
            orders.putIfAbsent(orderId, "");
            StandIns.send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                    + "<p>" + html(p.get("name")) + " ￥" + html(p.get("price")) + "</p><p>" + (orders.get(orderId).isEmpty() ? "未支付" : "已支付") + "</p>"
                    + "<p><a href=\"" + html(String.format(type[2], orderId)) + "\">去支付</a></p></body></html>");
        } else if (path.equals("/pay/query") && orderId != null) {
            orders.putIfAbsent(orderId, "");
            String tradeNo = orders.get(orderId);
            json(ex, "{\"flag\":\"1\",\"paid\":\"" + (tradeNo.isEmpty() ? "0" : "1") + "\",\"tradeno\":" + quote(tradeNo) + "}");
        } else {
            json(ex, "{\"flag\":\"0\",\"msg\":\"bad request\"}");
        }
    }

    static String[] type(String typeId) {
        for (String[] t : TYPES) {
            if (t[0].equals(typeId)) {
                return t;
            }
        }
        return null;
    }

    static String encrypt(String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    static String html(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void json(HttpExchange ex, String body) throws IOException {
        StandIns.send(ex, 200, "application/json; charset=utf-8", body);
    }
}
