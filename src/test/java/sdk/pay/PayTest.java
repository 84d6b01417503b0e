package sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvodex.R;
import com.dorvodex.activity.MainActivity2;
import com.dorvodex.activity.SettingActivity;
import com.dorvodex.dialog.DiscountDialog;
import com.dorvodex.hbplay.BuyGoldActivity;
import com.dorvodex.hbplay.GrabMainActivity;
import com.dorvodex.model.HongbaoConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PayServer;
import standin.StandIns;

import static com.dorvodex.Net.payPage;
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

    static String html(WebView page) throws IOException {
        return new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The page's wallet link, handed on as the WebView does when it cannot load it. */
    static String handOn(WebView page, String html) {
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME", link.group(1));
        return link.group(1);
    }

    /** Marks the order of the pay page paid at the pay server, then leaves the page. */
    static void paid() throws InterruptedException {
        PayServer.markPaid(Uri.parse(shadowOf(payPage()).getLastLoadedUrl()).getQueryParameter("orderid"));
        ShadowDialog.getLatestDialog().cancel();
        toast("支付成功");
    }

    @Test
    public void unpaidOrderFromPayDialogUnlocksNothing() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity2.class).setup().get();
        a.findViewById(R.id.big_lin).performClick();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        payDialog.findViewById(R.id.wx_btn).performClick();
        WebView page = payPage();
        String html = html(page);
        assertTrue(html, html.contains("抢大包功能 ￥11.4") && html.contains("未支付"));
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        String link = handOn(page, html);
        assertTrue(link, link.startsWith("weixin://"));
        assertEquals(Uri.parse(link), shadowOf(a).getNextStartedActivity().getData());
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
    public void paidOrderFromSettingsUnlocksShowsItAndOffersSvip() throws Exception {
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = ((ViewGroup) a.findViewById(R.id.vip_lin)).getChildAt(1);
        row.performClick();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        payDialog.findViewById(R.id.pay_btn).performClick();
        paid();
        HongbaoConfig config = HongbaoConfig.getInstance(a);
        assertTrue(config.isTypeEnabled("best"));
        assertFalse(config.isTypeEnabled("big"));
        assertFalse(payDialog.isShowing());
        assertEquals("已开通", ((TextView) row.findViewById(R.id.state_tv)).getText().toString());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DiscountDialog);
        assertTrue(offer.isShowing());
        row.performClick();
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMissingWalletIsNamed() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity2.class).setup().get();
        a.findViewById(R.id.big_lin).performClick();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        shadowOf(a.getApplication()).checkActivities(true);
        int[] buttons = {R.id.qq_btn, R.id.union_btn, R.id.alipay_btn};
        String[] missing = {"未安装QQ", "未安装云闪付", "未安装支付宝"};
        for (int i = 0; i < buttons.length; i++) {
            payDialog.findViewById(buttons[i]).performClick();
            WebView page = payPage();
            handOn(page, html(page));
            toast(missing[i]);
        }
    }

    @Test
    public void boughtGoldBeansAreAddedAtTheGameRate() throws Exception {
        ActivityController<GrabMainActivity> game = Robolectric.buildActivity(GrabMainActivity.class).setup();
        game.get().findViewById(R.id.buy_gold_tv).performClick();
        Robolectric.buildActivity(BuyGoldActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup()
                .get().findViewById(R.id.topay_tv).performClick();
        paid();
        game.pause().resume();
        assertEquals("7000", ((TextView) game.get().findViewById(R.id.gold_count_tv)).getText().toString());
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
