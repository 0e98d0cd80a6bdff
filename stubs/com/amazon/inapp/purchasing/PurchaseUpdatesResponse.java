// Stand-in for the Amazon In-App Purchasing SDK v1: answer to a purchase updates request (this
// stand-in takes no such request, so it never makes one).
package com.amazon.inapp.purchasing;

public final class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final PurchaseUpdatesRequestStatus status;

    PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }
}
