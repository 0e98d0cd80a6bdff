/*
 * Holds the product details returned for one SKU. fromJson fills only the @Expose fields
 * productId, price and title from the JSON, then stores the raw JSON and the item type passed in.
 */
package com.velbetec.payments.playstore.billing;

public class SkuDetails {
	@com.google.gson.annotations.Expose @com.google.gson.annotations.SerializedName("productId") 
	private String productId;
	@com.google.gson.annotations.Expose @com.google.gson.annotations.SerializedName("price") 
	private String price;
	@com.google.gson.annotations.Expose @com.google.gson.annotations.SerializedName("title") 
	private String title;
	
	private String itemType;
	private String json;

	public synchronized static SkuDetails fromJson(String type, String json) {
		com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
		gson.excludeFieldsWithoutExposeAnnotation();
		SkuDetails result = gson.create().fromJson(json, SkuDetails.class);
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
		// Prints the raw JSON, so logs show every returned field, including the ones not mapped.
		return "SkuDetails:" + json;
	}
}
