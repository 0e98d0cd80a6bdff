// Stand-in for the PayPal Mobile Payments Library: a simple payment (amount, recipient, invoice).
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
    private String currencyType;
    private String recipient;
    private BigDecimal subtotal;
    private int paymentType;
    private int paymentSubtype;
    private PayPalInvoiceData invoiceData;
    private String merchantName;
    private String description;
    private String customID;
    private String ipnUrl;

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentSubtype(int paymentSubtype) {
        this.paymentSubtype = paymentSubtype;
    }

    public int getPaymentSubtype() {
        return paymentSubtype;
    }

    public void setInvoiceData(PayPalInvoiceData invoiceData) {
        this.invoiceData = invoiceData;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Nothing in this stub sets customID, so this always gives null here, unlike the Mobile
     * Payments Library's PayPalPayment, which has setCustomID to fill it.
     */
    public String getCustomID() {
        return customID;
    }

    public void setIpnUrl(String ipnUrl) {
        this.ipnUrl = ipnUrl;
    }

    public String getIpnUrl() {
        return ipnUrl;
    }
}
