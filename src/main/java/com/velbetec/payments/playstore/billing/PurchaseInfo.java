/*
 * Holds one purchase parsed from billing JSON. fromJson uses Gson limited to @Expose fields, so
 * only productId and purchaseToken come from the JSON. Item type, signature and the raw JSON text
 * are then set from its arguments.
 */
package com.velbetec.payments.playstore.billing;

/** 
 * Represents an in-app billing purchase information.
 */
public class PurchaseInfo {
	@com.google.gson.annotations.Expose @com.google.gson.annotations.SerializedName("productId") 
	private String productId;
	
	@com.google.gson.annotations.Expose @com.google.gson.annotations.SerializedName("purchaseToken") 
	private String purchaseToken;
	
	
	public String itemType;
    private String originalJson;
    private String signature;

    public PurchaseInfo() {
    }

	public synchronized static PurchaseInfo fromJson(String type, String json, String signature) {
		com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
		gson.excludeFieldsWithoutExposeAnnotation();
		PurchaseInfo result = gson.create().fromJson(json, PurchaseInfo.class);
		result.itemType = type;
		result.signature = signature;
		result.originalJson = json;
		return result;
	}
    
	
    public String getItemType() { return itemType; }
    public String getToken() { return purchaseToken; }
    public String getProductId() { return productId; }

    /**
     * Prints the raw JSON, so logging an instance logs the full purchase data.
     */
    @Override
    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
