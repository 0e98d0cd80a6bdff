/*
 * Holds one purchase plan as parsed from the server, with Gson names for serialization. It
 * converts to and from a flat ten-slot Object array. Categories arrive as a comma-separated
 * string, are stored as Long values and are joined back into that form by toValues, so the array
 * form and the array constructor agree slot for slot.
 */
package app.purchase;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Locale;

public class PurchasePlan2
{
        @SerializedName("id") @Expose
        public final long id;

        @SerializedName("billerPlanId") @Expose
        public final String billerPlanId;
        
        @SerializedName("title") @Expose
        public final String title;
        
        @SerializedName("price") @Expose
        public final BigDecimal price;
        
        @SerializedName("priceCurrency") @Expose
        public final String priceCurrency;
        
        /**
         * The JSON name is capitalized here, unlike the other fields.
         */
        @SerializedName("Description") @Expose
        public final String description;
        
        /**
         * The only non-final field, so status can change after construction while the rest stay
         * fixed.
         */
        @SerializedName("status") @Expose
        public String status;
        
        @SerializedName("imageUrl") @Expose
        public final String imageUrl;
        
        @SerializedName("color") @Expose
        public final String color;
        
        @SerializedName("categories") @Expose
        public final Long[] categories;
        
    public PurchasePlan2(long id, String billerPlanId, String title, BigDecimal price, String priceCurrency, String description,
    		String imageUrl, String categories, String color, String status)
    {
    	this.id = id;
    	this.billerPlanId = billerPlanId;
    	this.title = title;
    	this.price = price;
    	this.priceCurrency = priceCurrency;
    	this.description = description;
    	this.status = status;
    	this.imageUrl = imageUrl;
    	this.color = color;
    	
    	String[] categoryStrings;
    	// Null or empty input gives an empty array. Otherwise each comma-separated piece must
    	// parse as a long: "3,7" gives {3, 7}, while "3, 7" throws NumberFormatException on " 7".
    	if(TextUtils.isEmpty(categories))
    		categoryStrings = new String[] {};
    	else
    		categoryStrings = categories.split(",");
    	this.categories = new Long[categoryStrings.length];
    	for(int i = 0; i<categoryStrings.length; i++)
    		this.categories[i] = Long.valueOf(categoryStrings[i]);
    }
    
    /**
     * Slots must follow toValues order and types: index 0 a non-null Long, index 3 a BigDecimal
     * and the rest Strings or null. A wrong type throws ClassCastException.
     */
    public PurchasePlan2(Object[] result)
    {
        this(((Long)result[0]).longValue(), (String)result[1], (String)result[2], (BigDecimal)result[3], (String)result[4],
        		(String)result[5], (String)result[6], (String)result[7], (String)result[8], (String)result[9]);
    }
    
    private String joinCategories()
    {
    	final StringBuilder sb = new StringBuilder();
    	// For example {3, 7} gives "3,7", and an empty array gives "".
    	for(int i = 0; i < categories.length; i++) {
    		sb.append(categories[i]);
    		if(i != categories.length -1)
    			sb.append(",");
    	}
    	
    	return sb.toString();
    }
    
    public boolean isEnabled()
    {
    	// Matching is exact and case-sensitive, so "Enabled" counts as disabled.
    	return status != null && "enabled".equals(status); 
    }
    
    public boolean hasCategory(final long categoryId)
    {
    	boolean found = false;
    	int i = 0;
    	while(!found && i < categories.length) {
    		// Each Long is unboxed, so values compare by number rather than identity; the loop
    		// stops at the first match.
    		found = categories[i] == categoryId;
    		i++;
    	}
    	
    	return found;
    }
    
    public Object[] toValues()
    {
    	final String categoriesString = joinCategories();
    	final Object[] values = new Object[] { id, billerPlanId, title, price, priceCurrency, description,
    			imageUrl, categoriesString, color, status };
    	return values;
    }
    
    @Override
    public String toString()
    {
    	return String.format(Locale.US, "Plan ID %d, Biller Plan ID %s, Name %s, price %s %s",
    			id, billerPlanId, title, price, priceCurrency);
    }
}
