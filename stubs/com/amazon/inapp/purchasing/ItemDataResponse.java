// Stand-in for the Amazon In-App Purchasing SDK v1: answer to an item data request (this
// stand-in takes no such request, so it never makes one).
package com.amazon.inapp.purchasing;

public final class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final ItemDataRequestStatus status;

    ItemDataResponse(String requestId, ItemDataRequestStatus status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }
}
