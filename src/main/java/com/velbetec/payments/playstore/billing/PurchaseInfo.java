package com.velbetec.payments.playstore.billing;

/** 
 * Represents an in-app billing purchase information.
 */
public class PurchaseInfo {
	@c.e.c.x.a_2 @c.e.c.x.c_2("productId") 
	private String productId;
	
	@c.e.c.x.a_2 @c.e.c.x.c_2("purchaseToken") 
	private String purchaseToken;
	
	
	public String itemType;
    private String originalJson;
    private String signature;

    public PurchaseInfo() {
    }

	/**
	 * Synchronized on the class, so concurrent parses run one at a time. The type, signature and
	 * raw JSON are taken from the arguments rather than parsed.
	 */
	public synchronized static PurchaseInfo fromJson(String type, String json, String signature) {
		c.e.c.g_2 gson = new c.e.c.g_2();
		gson.c();
		PurchaseInfo result = gson.b().i(json, PurchaseInfo.class);
		result.itemType = type;
		result.signature = signature;
		result.originalJson = json;
		return result;
	}
    
	
    public String getItemType() { return itemType; }
    public String getToken() { return purchaseToken; }
    public String getProductId() { return productId; }

    /**
     * Prints the raw JSON as received, not the parsed fields.
     */
    @Override
    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
