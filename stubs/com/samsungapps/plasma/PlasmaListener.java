// Stand-in for Samsung Apps' Plasma SDK: the callbacks of its requests (see Plasma).
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener {
    void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> items);

    void onPurchasedItemInformationListReceived(int transactionId, int statusCode, ArrayList<PurchasedItemInformation> items);

    void onPurchaseItemInitialized(int transactionId, int statusCode, PurchaseTicket ticket);

    void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation item);
}
