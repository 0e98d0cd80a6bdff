// Stand-in for the PayPal Mobile Payments Library: a payment's invoice lines.
package com.paypal.android.MEP;

import java.util.ArrayList;

public class PayPalInvoiceData {
    private ArrayList<PayPalInvoiceItem> invoiceItems = new ArrayList<PayPalInvoiceItem>();

    public void setInvoiceItems(ArrayList<PayPalInvoiceItem> invoiceItems) {
        this.invoiceItems = invoiceItems;
    }
}
