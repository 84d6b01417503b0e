/*
 * One offered pay type, filled through setters. Its id names the type in requests and in the cache
 * key, and its name is compared with the order's pay type.
 */
package sdk.pay;

/** One pay type the pay server offers. The type name is the order's pay type ("weixin", "alipay", ...). */
final class PayTypeModel {
    private String typeid;
    private String typename;
    private String contactWay;

    String getTypeid() {
        return typeid;
    }

    void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    String getTypename() {
        return typename;
    }

    void setTypename(String typename) {
        this.typename = typename;
    }

    void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }
}
