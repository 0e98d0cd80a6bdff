// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing; no artifact is
// served). No Amazon Appstore client is on this host: the registered observer hears that the SDK
// runs outside sandbox, every user id request fails with no user id, and every purchase request
// fails (nothing is ever bought). Answers come on the main thread, as the SDK's do.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static int nextRequestId;

    private PurchasingManager() {
    }

    private static synchronized String newRequestId() {
        return String.valueOf(++nextRequestId);
    }

    private static void answer(Runnable answer) {
        if (observer != null) new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        answer(new Runnable() {
            @Override
            public void run() {
                purchasingObserver.onSdkAvailable(false);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = newRequestId();
        answer(new Runnable() {
            @Override
            public void run() {
                observer.onGetUserIdResponse(new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = newRequestId();
        answer(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }
}
