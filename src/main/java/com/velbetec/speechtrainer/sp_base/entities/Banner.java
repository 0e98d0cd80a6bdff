package com.velbetec.speechtrainer.sp_base.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * Maps one "banner" element; every attribute and child is optional, so absent ones leave 0 or
 * null.
 */
@Root(name = "banner")
public class Banner implements Serializable{

	private final static String TAG = Banner.class.getSimpleName();
	private static final long serialVersionUID = 6699008566646218436L;
	@Attribute(name="Id",required=false)
	private long mId;
	/**
	 * The attribute is named categoryIds but is read into a single long, which also keys the
	 * banner map in BannerListMetadata.
	 */
	@Attribute(name="categoryIds",required=false)
	private long mRelatedCategoryId;
	@Attribute(name="weight",required=false)
	private int mWeight;
	@Element(name="open",required=false)
	private OpenState mOpenState;
	@Element(name="closed",required=false)
	private ClosedState mClosedState;
	@Element(name="shop",required=false)
	private ShopState mShopState;
	@Element(name="offering",required=false)
	private OfferingState mOfferingState;

	/**
	 * get banner weight for selection
	 * @return weight
	 */
	public int getBannerWeight(){
		return mWeight;
	}
	/**
	 * get banner id
	 * @return id
	 */
	public long getId(){
		return mId;
	}
	
	/**
	 * get category id related to this banner
	 * @return related cat id
	 */
	public long getRelatedCategoryId(){
		return mRelatedCategoryId;
	}
	/**
	 * get the correct state for banner
	 * @param stateType desired state type
	 * @return {@link State} state if exists , null otherwise
	 */
	public State getState(ShopEntities.BannerStateType stateType){
		// Returns null when the requested state element was absent from the XML or the type has no
		// case here.
		State resMetadata = null;
		switch (stateType) {
		case OPEN_STATE:
			resMetadata = mOpenState;
			break;

		case CLOSED_STATE:
			resMetadata = mClosedState;
			break;

		case SHOP_STATE:
			resMetadata = mShopState;
			break;
			
		case OFFERING_STATE:
			resMetadata = mOfferingState;
			break;
			
		default:
			break;
		}
		return  resMetadata;		
	}
}
