/*
 * Plan data mapped from XML by Simple XML annotations and from JSON by Gson, with toString for
 * logging. Every mapping is optional, so a missing value leaves the field at its Java default: 0
 * for id and price, null for the strings. @Expose affects only a Gson instance built to honor it.
 */
package com.velbetec.lms.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import java.util.Locale;

public class PurchasePlan {

	@Attribute(name = "id", required = false)
	@SerializedName("id")
	@Expose
	private long mPlanId;

    @Attribute(name = "billerPlanId", required = false)
    @SerializedName("billerPlanId")
    @Expose
    private String mBillerPlanId;

	@Attribute(name = "title", required = false)
	@SerializedName("title")
	@Expose
	private String mPlanName;

	@Element(name = "status", required = false)
	@SerializedName("status")
	@Expose
	private String mPlanStatus;

	@Attribute(name = "price", required = false)
	@SerializedName("price")
	@Expose
	private double mPlanPrice;

	@Element(name = "Description" , required = false)
	@SerializedName("Description")
	@Expose
	private String mPlanDescription;

	/**
	 * Carries no Gson annotations, so only XML input fills this field.
	 */
	@Element(name = "categories", required = false)
	private String mCategoriesIdsCSV;

	@Attribute(name = "priceCurrency", required = false)
	@SerializedName("priceCurrency")
	@Expose
	private String mPlanPriceCurrency;

	@Element(name = "imageUrl" , required = false)
	@SerializedName("imageUrl")
	@Expose
	private String mImageURL;

	//background color of plan
    @Element(name = "color" , required = false)
	@SerializedName("color")
	@Expose
	private String mBgColor;



    @Override
	public String toString(){
		// Locale.US keeps the output the same on any device locale; price uses %s, so 9.99 prints
		// as "9.99".
		return String.format(Locale.US, "Plan ID %d, Biller Plan ID %s, Name %s, price %s %s", mPlanId, mBillerPlanId, mPlanName, mPlanPrice, mPlanPriceCurrency);
	}
}
