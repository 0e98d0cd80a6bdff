package com.velbetec.speechtrainer.sp_base.entities;

import org.simpleframework.xml.Attribute;

import java.io.Serializable;

/**
 * What a banner shows in one of its states (open, closed, shop, offering): a title, a background
 * and an icon image, and for offerings the related plan ids ("1,2"). Every attribute is optional.
 */
public class State implements Serializable {

	private static final long serialVersionUID = 3329152730457185270L;

	@Attribute(name = "title", required = false)
	private String mTitle;

	@Attribute(name = "backgroundImageUrl", required = false)
	private String mBackgroundImageUrl;

	@Attribute(name = "iconImageUrl", required = false)
	private String mIconImageUrl;

	@Attribute(name = "planIds", required = false)
	protected String mPlanIds;

	public String getTitle() {
		return mTitle;
	}

	public String getBackgroundImageUrl() {
		return mBackgroundImageUrl;
	}

	public String getIconImageUrl() {
		return mIconImageUrl;
	}
}
