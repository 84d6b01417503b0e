/*
 * Handles the OkHttp reply to the pay-types request. A reply with flag "1" has its paytype field,
 * decrypted first when payUtil.encrypted is set, parsed as a JSON array. Each entry becomes a
 * PayTypeModel, and the list is stored on payUtil.params. Message 8 is then sent to
 * payUtil.handler, which runs showPayTypes, delayed when a pilot-run type was found. Only
 * onFailure resets payUtil; the error paths in onResponse only report.
 */
package sdk.pay;

import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PayTypesCallback implements Callback {
    final PayUtil payUtil;

    PayTypesCallback(PayUtil util) {
        this.payUtil = util;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        PayLogUtil.log("getPayTypes onFailure ");
        this.payUtil.reset();
        PayUtil.reportError(this.payUtil, PayExceptionType.GET_PAY_METHOD_FAILED.ordinal());
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        PayLogUtil.log("getPayTypes onResponse result = " + body);
        // This is the index for the while loop over the pay-type array.
        int i = 0;
        try {
            // The HTTP status is not checked. An error page that is not JSON ends in the
            // JSONException handler.
            JSONObject json = new JSONObject(body);
            if (json.getString("flag").equals("1")) {
                ArrayList payTypeModels = new ArrayList<>();
                body = json.getString("paytype");
                if (this.payUtil.encrypted) {
                    byte[] decrypted = AesUtil.decrypt(Base64.decode(body, Base64.DEFAULT), this.payUtil.params.getKeyAES(), this.payUtil.params.getVectorAES());
                    if (decrypted == null) {
                        PayLogUtil.log("getPayTypes decryptResult exception");
                        PayUtil.reportError(this.payUtil, PayExceptionType.DECRYPT_EXCEPTION.ordinal());
                        return;
                    }
                    // No charset is given, so the platform default is used, which on Android is
                    // UTF-8.
                    body = new String(decrypted);
                }
                String typeId;
                PayLogUtil.log("getPayTypes decrypt info = " + body);
                JSONArray payTypeArray = new JSONArray(body);
                while (i < payTypeArray.length()) {
                    PayTypeModel payTypeModel = new PayTypeModel();
                    json = payTypeArray.getJSONObject(i);
                    typeId = json.getString("typeid");
                    // IsPilotRun is required on every entry, because getString throws when it is
                    // missing, but it is only acted on for typeid "4".
                    String pilotRun = json.getString("IsPilotRun");
                    payTypeModel.setTypeid(typeId);
                    payTypeModel.setTypename(json.getString("typename"));
                    // The server's remark field is stored as the contact way.
                    payTypeModel.setContactWay(json.getString("remark"));
                    payTypeModels.add(payTypeModel);
                    // Only typeid "4" with IsPilotRun "1" matches, so parseInt always passes 4
                    // here.
                    if (typeId.equals("4") && pilotRun.equals("1")) {
                        // This callback only sets the flag to true. It stays set for the delay
                        // check after the loop.
                        this.payUtil.hasPilotRun = true;
                        PayUtil.onPilotRunType(this.payUtil, Integer.parseInt(typeId));
                    }
                    i++;
                }
                this.payUtil.params.setPayTypeModels(payTypeModels);
                // With a pilot-run type, message 8 is posted 2000 ms later; otherwise it is posted
                // at once.
                if (this.payUtil.hasPilotRun) {
                    this.payUtil.handler.sendEmptyMessageDelayed(8, 2000);
                    return;
                } else {
                    this.payUtil.handler.sendEmptyMessage(8);
                    return;
                }
            }
            PayLogUtil.log("getPayTypes flag exception");
            PayUtil.reportError(this.payUtil, PayExceptionType.RETURN_ERROR_DATA.ordinal());
        } catch (JSONException e) {
            PayLogUtil.log("getPayTypes json exception");
            PayUtil.reportError(this.payUtil, PayExceptionType.SERVER_CONNECTION_EXCEPTION.ordinal());
        }
    }
}
