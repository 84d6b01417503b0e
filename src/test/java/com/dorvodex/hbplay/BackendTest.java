package com.dorvodex.hbplay;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.base.common.util.SpUtils;
import com.dorvodex.R;
import com.dorvodex.scratch.ClickThrottle;
import com.dorvodex.scratch.PrefUtils;
import com.dorvodex.scratch.WithdrawActivity;
import com.dorvodex.update.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;

import standin.BackendServer;
import standin.StandIns;

import static com.dorvodex.Net.toast;
import static com.dorvodex.Net.until;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void up() {
        StandIns.start();
    }

    @After
    public void reset() {
        StandIns.down = false;
    }

    @Test
    public void cashRequestIsStored() throws Exception {
        PrefsHelper.put(context, "userid", 4101, 0);
        SpUtils.putFloat(context, "redconfig", "redmoney", 100f);
        CashActivity a = Robolectric.buildActivity(CashActivity.class).setup().get();
        a.phoneEt.setText("13800138000");
        a.cashMoneyEt.setText("50");
        a.okTv.performClick();
        toast("您的提现申请已提交，请耐心等待到账！");
        List<Map<String, String>> stored = BackendServer.cashRequests.get("4101");
        assertEquals(1, stored.size());
        assertEquals("50", stored.get(0).get("nickname"));
        assertEquals("13800138000", stored.get(0).get("alipay_login"));
        assertEquals(50f, SpUtils.getFloat(context, "redconfig", "redmoney"), 0);
        assertEquals("50.0元", ((TextView) a.findViewById(R.id.money_tv)).getText().toString());

        StandIns.down = true;
        a.okTv.performClick();
        toast("网络异常，提交失败！");
        assertEquals(1, stored.size());
        assertEquals(50f, SpUtils.getFloat(context, "redconfig", "redmoney"), 0);
    }

    static String row(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView text = holder == null ? null : (TextView) holder.itemView.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    static void store(int i) throws Exception {
        new URL("http://service.example/cgi/api.ashx/insert_userTiXian?userid=4102&nickname=" + i * 10
                + "&alipay_login=139000000" + (10 + i)).openStream().close();
    }

    @Test
    public void recordsArePagedAndRefreshed() throws Exception {
        PrefsHelper.put(context, "userid", 4102, 0);
        for (int i = 1; i <= 11; i++) {
            store(i);
        }
        HbplayDaybookActivity a = Robolectric.buildActivity(HbplayDaybookActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.daybook_rv);
        until(() -> "充值金额：110元".equals(row(list, 0, R.id.type_tv)));
        assertEquals("充值号码：13900000021", row(list, 0, R.id.name_tv));
        assertEquals("等待充值", row(list, 0, R.id.state_tv));
        list.scrollToPosition(10);
        until(() -> "充值金额：10元".equals(row(list, 10, R.id.type_tv)));
        assertEquals(11, a.adapter.getItemCount());

        store(12);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(a.refreshLayout);
        list.scrollToPosition(0);
        pull.onRefresh();
        until(() -> "充值金额：120元".equals(row(list, 0, R.id.type_tv)));
        StandIns.down = true;
        pull.onRefresh();
        toast("网络异常！");
    }

    static WithdrawActivity withdraw(String account) throws Exception {
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_num)).setText(account);
        // ClickThrottle's last click is static and ignores clicks for 10 s after it: let this one through
        Field last = ClickThrottle.class.getDeclaredField("lastCallTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        a.findViewById(R.id.tv_withdraw).performClick();
        return a;
    }

    @Test
    public void withdrawalIsStoredAndPaidFromTheBalance() throws Exception {
        PrefUtils.put(context, "BONUS", 100f);
        WithdrawActivity a = withdraw("user@mail.example");
        until(a::isFinishing);
        assertEquals("提现成功，审核成功后7个工作日内发送到您的账号", ShadowToast.getTextOfLatestToast());
        assertEquals(80f, (float) PrefUtils.get(context, "BONUS", 0f), 0f);
        Map<String, String> stored = BackendServer.withdrawals.get(BackendServer.withdrawals.size() - 1);
        assertEquals("user@mail.example", stored.get("orderno"));
        assertEquals("alipay", stored.get("type"));
        assertEquals("20", stored.get("amount"));
        assertEquals("https", stored.get("scheme"));

        StandIns.down = true;
        a = withdraw("user@mail.example");
        toast("提现失败，请稍后重试！");
        assertFalse(a.isFinishing());
        assertEquals(80f, (float) PrefUtils.get(context, "BONUS", 0f), 0f);
    }
}
