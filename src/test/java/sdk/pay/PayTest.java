package sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvodex.R;
import com.dorvodex.activity.MainActivity2;
import com.dorvodex.activity.SettingActivity;
import com.dorvodex.dialog.DiscountDialog;
import com.dorvodex.model.HongbaoConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PayServer;
import standin.StandIns;

import static com.dorvodex.Net.toast;
import static com.dorvodex.Net.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Before
    public void up() {
        StandIns.start();
    }

    @After
    public void reset() {
        StandIns.down = false;
    }

    /** The pay page PayWebController shows, once the pay types and the type's parameters have come. */
    static WebView payPage() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == Dialog.class);
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void unpaidOrderFromPayDialogUnlocksNothing() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity2.class).setup().get();
        a.findViewById(R.id.big_lin).performClick();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        payDialog.findViewById(R.id.wx_btn).performClick();
        WebView page = payPage();
        String html = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("抢大包功能 ￥11.4") && html.contains("未支付"));
        Matcher link = Pattern.compile("href=\"(weixin://[^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        shadowOf(page).getWebViewClient().onReceivedError(page, -10, "net::ERR_UNKNOWN_URL_SCHEME", link.group(1));
        assertEquals(Uri.parse(link.group(1)), shadowOf(a).getNextStartedActivity().getData());
        ShadowDialog.getLatestDialog().cancel();
        toast("支付未完成");
        assertFalse(HongbaoConfig.getInstance(a).isTypeEnabled("big"));
        assertTrue(payDialog.isShowing());

        StandIns.down = true;
        payDialog.findViewById(R.id.wx_btn).performClick();
        toast("抢大包功能 支付失败");
        assertFalse(HongbaoConfig.getInstance(a).isTypeEnabled("big"));
    }

    @Test
    public void paidOrderFromSettingsUnlocksAndOffersSvip() throws Exception {
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ViewGroup) a.findViewById(R.id.vip_lin)).getChildAt(1).performClick();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        payDialog.findViewById(R.id.pay_btn).performClick();
        WebView page = payPage();
        PayServer.markPaid(Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("orderid"));
        ShadowDialog.getLatestDialog().cancel();
        toast("支付成功");
        HongbaoConfig config = HongbaoConfig.getInstance(a);
        assertTrue(config.isTypeEnabled("best"));
        assertFalse(config.isTypeEnabled("big"));
        assertFalse(payDialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DiscountDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failuresReachTheirExceptionType() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(code(PayExceptionType.RETURN_ERROR_DATA), fail(a, "unknown-token", "appsq-pay-key-16", false));
        assertEquals(code(PayExceptionType.DECRYPT_EXCEPTION), fail(a, "appsq", "0000000000000000", false));
        StandIns.down = true;
        assertEquals(code(PayExceptionType.SERVER_CONNECTION_EXCEPTION), fail(a, "appsq", "appsq-pay-key-16", false));
        assertEquals(code(PayExceptionType.GET_PAY_METHOD_FAILED), fail(a, "appsq", "appsq-pay-key-16", true));
    }

    static String code(PayExceptionType type) {
        return "E00" + (type.ordinal() + 1);
    }

    /** The result of paying at the pay server, or, atParams, of asking it for type 1's parameters. */
    static String fail(Activity a, String token, String key, boolean atParams) throws InterruptedException {
        String[] result = new String[1];
        PayUtil util = new PayUtil(a, "http://pay.example/", token, key, "appsq-pay-iv-016", (code, msg, tradeNo) -> result[0] = code);
        if (atParams) {
            PayUtil.onPilotRunType(util, 1);
        } else {
            util.pay("F1", "alipay", 1f, "x");
        }
        until(() -> result[0] != null);
        return result[0];
    }
}
