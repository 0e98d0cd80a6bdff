/*
 * Maps one XML "Plan" element onto a serializable object. Id, title, price, currency and biller id
 * come from attributes, while description, colour, URLs, status and categories come from child
 * elements. Every field is optional, so an absent one stays null, or 0 for the id. The getters
 * return the raw values, and only getBigDecimalPrice converts anything.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.math.BigDecimal;

@Root(name="Plan")
public class Plan implements Serializable{ 

	private final static String TAG = Plan.class.getSimpleName();
	private static final long serialVersionUID = 6744623585570304417L;
	@Attribute(name="id",required=false)
	private long mId;
	@Attribute(name="title",required=false)
	private String mTitle;
	@Element(name="Description",required=false)
	private String mDescription;
	@Attribute(name="price",required=false)
	private String mPrice;
	@Attribute(name="billerPlanId",required=false)
	private String mBillerPlanId;
	@Attribute(name="priceCurrency",required=false)
	private String mPriceCurrency;
	@Element(name="field_bg_color",required=false)
	private String mFieldBgColor;
	@Element(name="field_pp_bg_url",required=false)
	private String mFieldPPBgUrl;
	@Element(name="imageUrl",required=false)
	private String mImageUrl;
	@Element(name="status",required=false)
	private String mStatus;
	@Element(name="categories", required=false)
	private String mCategories;
	/**
	 * Has no XML annotation and holds only the last value that getBigDecimalPrice computed.
	 */
	private BigDecimal mBigDecimalPrice;
	
	public BigDecimal getBigDecimalPrice(){		
		BigDecimal resPrice = null;
		// The price is recomputed on every call. A null price, or a non-numeric one such as
		// "4,99", makes the constructor throw, so 0 is returned instead; "4.99" gives 4.99.
		try{
			resPrice = new BigDecimal(mPrice);			
		}
		catch(Exception e){
			resPrice = new BigDecimal(0);
		}
		mBigDecimalPrice = resPrice;
		return mBigDecimalPrice;		
	}
	
	public String getBillerPlanId() {
		return mBillerPlanId;
	}
	public String getCategories() {
		return mCategories;
	}
	public String getDescription() {
		return mDescription;
	}	
	public String getFieldBgColor() {
		return mFieldBgColor;
	}	
	public String getFieldPPBgUrl() {
		return mFieldPPBgUrl;
	}
	
	public long getId(){
		return mId;
	}
	public String getImageUrl() {
		return mImageUrl;
	}
	public String getPrice() {
		return mPrice;
	}
	public String getPriceCurrency() {
		return mPriceCurrency;
	}
	public String getStatus() {
		return mStatus;
	}
	public String getTitle() {
		return mTitle;
	}

}
