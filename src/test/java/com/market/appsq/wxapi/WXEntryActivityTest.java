package com.market.appsq.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void responsesToastAndLoginBroadcasts() {
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL,
                BaseResp.ErrCode.ERR_COMM};
        String[] words = {"成功！", "拒绝！", "取消！", "失败！"};
        for (int i = 0; i < codes.length; i++) {
            SendAuth.Resp login = new SendAuth.Resp();
            login.errCode = codes[i];
            login.code = "code" + i;
            ShadowToast.reset();
            entry.onResp(login);
            assertEquals(i == 0 ? null : "登录" + words[i], ShadowToast.getTextOfLatestToast());
            assertEquals(i + 1, broadcasts.size());
            assertEquals("com.qhb.LoginReceiver.WX_LOGIN_" + (i == 0 ? "SUCCEED" : "FAILED"), broadcasts.get(i).getAction());
            assertEquals(i == 0 ? "code0" : null, broadcasts.get(i).getStringExtra("code"));
            SendMessageToWX.Resp share = new SendMessageToWX.Resp();
            share.errCode = codes[i];
            entry.onResp(share);
            assertEquals("分享" + words[i], ShadowToast.getTextOfLatestToast());
            assertEquals(i + 1, broadcasts.size());
        }
    }
}
