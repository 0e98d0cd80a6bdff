package com.velbetec.payments.playstore.billing;

public class SkuDetails {
	@c.e.c.x.a_2 @c.e.c.x.c_2("productId") 
	private String productId;
	@c.e.c.x.a_2 @c.e.c.x.c_2("price") 
	private String price;
	@c.e.c.x.a_2 @c.e.c.x.c_2("title") 
	private String title;
	
	/**
	 * No getter exposes it.
	 */
	private String itemType;
	private String json;

	/**
	 * Synchronized on the class. The raw JSON and item type are copied from the arguments after
	 * parsing.
	 */
	public synchronized static SkuDetails fromJson(String type, String json) {
		c.e.c.g_2 gson = new c.e.c.g_2();
		gson.c();
		SkuDetails result = gson.b().i(json, SkuDetails.class);
		result.json = json;
		result.itemType = type;
		return result;
	}

	public SkuDetails () {
	}

	public String getPrice() { 
		return price; 
	}
	
	public String getProductId() { 
		return productId; 
	}
	
	public String getTitle() { 
		return title; 
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
