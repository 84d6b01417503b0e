package com.market.appsq.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Entry point the WeChat SDK calls back into. It handles the incoming intent, broadcasts any login
 * result and closes straight away.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Only a successful result casts resp to SendAuth.Resp, so it must come from a login response.
	 * The broadcast is explicit to the LoginReceiver component.
	 */
	private void sendLoginResult(BaseResp resp, boolean result) {
		Intent intent = new Intent();
		if (result) {
			intent.setAction("com.qhb.LoginReceiver.WX_LOGIN_SUCCEED");
			intent.putExtra("code", ((SendAuth.Resp)resp).code);
		} else {
			intent.setAction("com.qhb.LoginReceiver.WX_LOGIN_FAILED");
		}
		ComponentName componentName=new ComponentName(this, "com.dorvodex.group.view.LoginDialog.LoginReceiver");
		intent.setComponent(componentName);
		sendBroadcast(intent);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_change, R.anim.no_change);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no_change animation on open, and again in finish, keeps this short-lived screen from
		// showing a transition.
		overridePendingTransition(R.anim.no_change, R.anim.no_change);
		IWXAPI api = WXAPIFactory.createWXAPI(this, HongbaoConfig.getInstance(this).getAppId());
		api.registerApp(HongbaoConfig.getInstance(this).getAppId());
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// SendAuth is login and SendMessageToWX share, as the toasts show; other types are
		// ignored. Only login sends a broadcast. Denied, cancelled and any other error all send
		// WX_LOGIN_FAILED.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			switch (resp.getType()) {
				case ConstantsAPI.COMMAND_SENDAUTH: Toast.makeText(this, "登录拒绝！", Toast.LENGTH_SHORT).show();
						sendLoginResult(resp, false);
						break;
				case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: Toast.makeText(this, "分享拒绝！", Toast.LENGTH_SHORT).show();
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			switch (resp.getType()) {
				case ConstantsAPI.COMMAND_SENDAUTH: sendLoginResult(resp, true);
					break;
				case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			switch (resp.getType()) {
				case ConstantsAPI.COMMAND_SENDAUTH: Toast.makeText(this, "登录取消！", Toast.LENGTH_SHORT).show();
						sendLoginResult(resp, false);
						break;
				case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: Toast.makeText(this, "分享取消！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			switch (resp.getType()) {
				case ConstantsAPI.COMMAND_SENDAUTH: Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
						sendLoginResult(resp, false);
						break;
				case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
