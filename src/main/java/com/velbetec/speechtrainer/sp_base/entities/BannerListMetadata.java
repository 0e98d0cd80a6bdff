package com.velbetec.speechtrainer.sp_base.entities;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.util.AppUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Root(name="Result")
public class BannerListMetadata implements Serializable{

	private final static String TAG = BannerListMetadata.class.getSimpleName();
	private static final long serialVersionUID = -4864468027033844799L;
	@Element(name="ResultCode", required=false)
	private Integer mResultCode;
	@Element(name="SystemError", required=false)
	private String mSystemError;
	@ElementList(entry = "banner", inline = true, required = false, name = "banner")
	private List<Banner> mBanners;
	private HashMap<Long,Banner> mBannersMap = null;
	private List<Long> mPlanIds = null;

	/**
	 * try to parse the incoming xml
	 * @param xmlText {@link String} which contains the Result tag
	 * @return {@link BannerListMetadata} parsed if correct type , null otherwise
	 */
	public static BannerListMetadata fromString(String xmlText) {
		// Returns null for null input or any parse failure; the failure is logged together with
		// the full XML text.
		BannerListMetadata resList = null;
		if (xmlText!=null){
			try{
				Serializer serializer = new Persister();				
				resList = serializer.read(BannerListMetadata.class, xmlText);	
			}
			catch(Exception e){
				String stackTrace = AppUtils.getStackTraceString(e);
				Logger.error(TAG ,"An excpetion with messege %s when trying to init bannerlistmetadata from text %s with stack trace %s",e.getMessage(),xmlText,stackTrace);
			}
		}
		return resList;
	}

	/**
	 * Keys banners by related category id; when two banners share a category, the later one in the
	 * list wins. An absent banner list gives an empty map.
	 */
	private void initBannersMap(){
		mBannersMap = new HashMap<Long, Banner>();
		if (mBanners!=null){
			for (Banner banner : mBanners) {
				mBannersMap.put(banner.getRelatedCategoryId(),banner);
			}
		}
	}

	/**
	 * get the banner for needed category id (relatedCategoryId)
	 * @param contentId {@link Long} of related category
	 * @return {@link Banner} banner if exists for this category, null otherwise
	 */
	public Banner getBannerForCategoryId(Long contentId){
		// The map is built on first lookup and not rebuilt afterwards.
		if (mBannersMap==null){
			initBannersMap();
		}		
		return mBannersMap.get(contentId);
	}

	/**
	 * get all relevant banners
	 * @return {@link List} of {@link Banner}
	 */
	public List<Banner> getBanners(){
		if (mBanners==null){
			if (mBannersMap==null){
				initBannersMap();
			}
			// Only reached when the XML had no banner entries, so this yields an empty list that
			// is then kept for later calls.
			mBanners = new ArrayList<Banner>(mBannersMap.values());
		}
		return mBanners;
	}
	/**
	 * get the list result code (0 if ok , otherwise errors occurred, -9 if missing)
	 * @return ResultCode
	 */
	public int getResultCode() {

		// -9 stands for a missing ResultCode element.
		int resCode = -9;
		if (mResultCode!=null){
			resCode = mResultCode.intValue();
		}
		return resCode;
	}
	/**
	 * flag if the return metadata is ok
	 * @return true if ok, false otherwise
	 */
	public boolean isOk(){
		// A missing ResultCode reads as -9 through getResultCode, so it is not ok.
		return (getResultCode() == 0);
	}

}
