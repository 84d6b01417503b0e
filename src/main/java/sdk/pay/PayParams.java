/*
 * Holds pay state in two shapes. One instance is built from the merchant's token, AES key and IV;
 * PayUtil then fills in the offered pay types and the chosen type id. Other instances carry one
 * pay type's page parameters; PayUtil keeps them in its cache and reads their open URL. Fields a
 * constructor does not set stay null until their setter runs, and no value is checked.
 */
package sdk.pay;

import java.util.ArrayList;

/**
 * The merchant's setup at the pay server (token, AES key and IV), the pay types it offers, the type whose parameters
 * are asked for, and that type's parameters.
 */
final class PayParams {
    /**
     * Sent with every request to the pay server, and the first half of PayUtil's cache key.
     */
    private String token;
    /**
     * An empty or null key makes PayUtil ask the server for unencrypted answers.
     */
    private String keyAES;
    private String vectorAES;
    /**
     * Holds the type id rather than the type name, and is sent as "typeid" when parameters are
     * requested. It is set both by selectPayType and by onPilotRunType.
     */
    private String payType;
    /**
     * Null until set; showPayTypes loops over this list, so it must be filled before that step
     * runs.
     */
    private ArrayList<PayTypeModel> payTypeModels;
    private String aliImgId;
    private String imgUrl;
    /**
     * Base URL of the pay page; PayUtil appends orderid, price and name to it.
     */
    private String openUrl;
    private String wxAppId;
    private String payToken;
    private String sdkFlag;
    private String payJson;

    /**
     * Merchant-setup shape: every page-parameter field starts null.
     */
    PayParams(String token, String keyAES, String vectorAES) {
        this.token = token;
        this.keyAES = keyAES;
        this.vectorAES = vectorAES;
    }

    /**
     * Page-parameter shape: token, key and IV stay null, so an instance built this way cannot be
     * used to build requests.
     */
    PayParams(String aliImgId, String imgUrl, String openUrl, String wxAppId, String payToken, String sdkFlag, String payJson) {
        this.aliImgId = aliImgId;
        this.imgUrl = imgUrl;
        this.openUrl = openUrl;
        this.wxAppId = wxAppId;
        this.payToken = payToken;
        this.sdkFlag = sdkFlag;
        this.payJson = payJson;
    }

    String getToken() {
        return token;
    }

    String getKeyAES() {
        return keyAES;
    }

    String getVectorAES() {
        return vectorAES;
    }

    String getPayType() {
        return payType;
    }

    void setPayType(String payType) {
        this.payType = payType;
    }

    ArrayList<PayTypeModel> getPayTypeModels() {
        return payTypeModels;
    }

    void setPayTypeModels(ArrayList<PayTypeModel> payTypeModels) {
        this.payTypeModels = payTypeModels;
    }

    String getAliImgId() {
        return aliImgId;
    }

    void setAliImgId(String aliImgId) {
        this.aliImgId = aliImgId;
    }

    String getImgUrl() {
        return imgUrl;
    }

    void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    String getOpenUrl() {
        return openUrl;
    }

    void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    String getWXAppId() {
        return wxAppId;
    }

    void setWXAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    String getPayToken() {
        return payToken;
    }

    void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    String getSdkFlag() {
        return sdkFlag;
    }

    void setSdkFlag(String sdkFlag) {
        this.sdkFlag = sdkFlag;
    }

    String getPayJson() {
        return payJson;
    }

    void setPayJson(String payJson) {
        this.payJson = payJson;
    }
}
