// Stand-in for Samsung Apps' Plasma SDK: the ticket a server checks a purchase with (this
// stand-in never makes one).
package com.samsungapps.plasma;

public class PurchaseTicket {
    private String verifyUrl;
    private String param1;
    private String param2;
    private String param3;
    private String purchaseId;

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
