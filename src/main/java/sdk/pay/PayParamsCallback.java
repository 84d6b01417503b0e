/*
 * Handles the OkHttp reply to the pay-parameters request. A reply with flag "1" has its msg field
 * Base64-decoded and AES-decrypted, using the key and vector from payUtil.params, when
 * payUtil.encrypted is set. Each paramlist entry is then copied into payUtil.params by its
 * paramcode. The collected values are snapshotted into a PayParams, cached under token plus pay
 * type, and payUtil.onParamsReady is called. Network, HTTP and flag failures reset payUtil and
 * report a PayExceptionType ordinal.
 */
package sdk.pay;

import android.util.Base64;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PayParamsCallback implements Callback {
    final PayUtil payUtil;

    PayParamsCallback(PayUtil util) {
        this.payUtil = util;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        PayLogUtil.log("doGetParams onFailure ");
        this.payUtil.reset();
        // The error is sent as the enum ordinal, so reordering PayExceptionType changes the number
        // that is reported.
        PayUtil.reportError(this.payUtil, PayExceptionType.GET_PAY_METHOD_FAILED.ordinal());
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        String decryptedText = "";
        // An OkHttp body can be read only once, so it is read before the success check. This lets
        // the log show error bodies as well.
        String body = response.body().string();
        PayLogUtil.log("doGetParams onResponse result = " + body);
        // A non-2xx status goes through the same reset-and-report path as a network failure.
        if (!response.isSuccessful()) {
            onFailure(call, new IOException("HTTP " + response.code()));
        }
        if (response.isSuccessful()) {
            try {
                JSONObject json = new JSONObject(body);
                // A missing flag key throws JSONException into the catch below. Any flag other
                // than "1" falls through to the RETURN_ERROR_DATA report.
                if (json.getString("flag").equals("1")) {
                    JSONArray paramList;
                    String msg = json.getString("msg");
                    body = msg;
                    if (this.payUtil.encrypted) {
                        // A null result from AesUtil.decrypt is treated as a failed decryption.
                        byte[] decrypted = AesUtil.decrypt(Base64.decode(msg, Base64.DEFAULT), this.payUtil.params.getKeyAES(), this.payUtil.params.getVectorAES());
                        if (decrypted == null) {
                            PayUtil.reportError(this.payUtil, PayExceptionType.DECRYPT_EXCEPTION.ordinal());
                            return;
                        }
                        // The decrypted bytes are decoded explicitly as UTF-8 before they are
                        // parsed as JSON.
                        decryptedText = new String(decrypted, "UTF-8");
                        body = decryptedText;
                    }
                    if (this.payUtil.encrypted) {
                        body = decryptedText;
                    }
                    JSONObject msgJson = new JSONObject(body);
                    paramList = msgJson.getJSONArray("paramlist");
                    PayLogUtil.log("getPayParam array = " + paramList.toString());
                    // Entries with an unknown paramcode are ignored. If a code appears twice, the
                    // later entry's setter call overwrites the earlier one.
                    for (int i = 0; i < paramList.length(); i++) {
                        msgJson = paramList.getJSONObject(i);
                        String paramCode = msgJson.getString("paramcode");
                        String paramValue = msgJson.getString("paramvalue");
                        switch (paramCode) {
                            case "isopen":
                                this.payUtil.params.setOpenUrl(paramValue);
                                break;
                            case "img":
                                this.payUtil.params.setImgUrl(paramValue);
                                break;
                            case "json":
                                this.payUtil.params.setPayJson(paramValue);
                                break;
                            case "imgid":
                                this.payUtil.params.setAliImgId(paramValue);
                                break;
                            case "payToken":
                                this.payUtil.params.setPayToken(paramValue);
                                break;
                            case "wxappid":
                                this.payUtil.params.setWXAppId(paramValue);
                                break;
                            case "sdkflag":
                                this.payUtil.params.setSdkFlag(paramValue);
                                break;
                            default:
                                break;
                        }
                    }
                    String token = this.payUtil.params.getToken();
                    String payType = this.payUtil.params.getPayType();
                    // The snapshot reads all seven fields from payUtil.params, so a field this
                    // response did not set keeps whatever value it held before.
                    PayParams payParams = new PayParams(this.payUtil.params.getAliImgId(), this.payUtil.params.getImgUrl(), this.payUtil.params.getOpenUrl(), this.payUtil.params.getWXAppId(), this.payUtil.params.getPayToken(), this.payUtil.params.getSdkFlag(), this.payUtil.params.getPayJson());
                    // The key is a plain concatenation, so token "abc" with pay type "2" is stored
                    // under "abc2".
                    this.payUtil.paramsCache.put(token + payType, payParams);
                    this.payUtil.onParamsReady();
                    return;
                }
                this.payUtil.reset();
                PayUtil.reportError(this.payUtil, PayExceptionType.RETURN_ERROR_DATA.ordinal());
            } catch (JSONException e) {
                this.payUtil.reset();
                PayUtil.reportDecryptedText(this.payUtil, decryptedText);
            }
        }
    }
}
