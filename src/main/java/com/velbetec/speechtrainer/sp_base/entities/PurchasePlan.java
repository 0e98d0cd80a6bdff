package com.velbetec.speechtrainer.sp_base.entities;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.util.AppUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shares the Result root with BannerListMetadata; plans sit inside a Plans wrapper element.
 */
@Root(name="Result")
public class PurchasePlan {
	
	private static final String TAG = PurchasePlan.class.getSimpleName();
	@Element(name="ResultCode", required=false)
	private Integer mResultCode;
	@Element(name="SystemError", required=false)
	private String mSystemError;
	@Element( name = "Plans", required = false)
    private Plans mPlans;
	private HashMap<Long,Plan> mPlansMap = null;
	
	/**
	 * Wrapper for the inline Plan entries; its list stays null when it holds no Plan entries.
	 */
	@Root(name="Plans")
	public static class Plans{
		@ElementList( entry = "Plan", inline = true, required = false, name = "Plan" )
	    private List<Plan> mPlans;
		
		public List<Plan> getPlans(){
			return mPlans;
		}
	}
	
	/**
	 * try to parse the incoming xml
	 * @param xmlText {@link String} which contains the Result tag
	 * @return {@link PurchasePlan} parsed if correct type , null otherwise
	 */
	public static PurchasePlan fromString(String xmlText) {
		// Returns null for null input or any parse failure; the failure is logged with the full
		// XML text.
		PurchasePlan resList = null;
		if (xmlText!=null){
			try{
				Serializer serializer = new Persister();				
				resList = serializer.read(PurchasePlan.class, xmlText);	
			}
			catch(Exception e){
				String stackTrace = AppUtils.getStackTraceString(e);
				Logger.error(TAG ,"An excpetion with messege %s when trying to init purchase plans from text %s with stack trace %s",e.getMessage(),xmlText,stackTrace);
			}
		}
		return resList;
	}
	
	/**
	 * Keys plans by id; duplicate ids keep the last plan. Without a Plans element the map stays
	 * empty.
	 */
	private void initPlansMap(){
		mPlansMap = new HashMap<Long, Plan>();
		Plans plans = mPlans;
		if (plans!=null && plans.getPlans()!=null){
			List<Plan> planList = plans.getPlans();
			for (Plan plan : planList) {
				mPlansMap.put(plan.getId(),plan);			
			}
		}
		
	}
	
	/**
	 * The map is built on first use and not rebuilt afterwards.
	 */
	public Plan getPlan(Long planId){
		if (mPlansMap==null){
			initPlansMap();
		}
		return mPlansMap.get(planId);
	}

	/**
	 * Gives a fresh empty list when Plans or its list is absent, otherwise the parsed list itself.
	 */
	public List<Plan> getPlans(){
		List<Plan> res = new ArrayList<Plan>();
		if (mPlans!=null && mPlans.getPlans()!=null){
			res = mPlans.getPlans();			
		}
		return res;
	}
	
	
	/**
	 * get all plans
	 * @return {@link HashMap} of {@link Plan} with keys are related plan id
	 */
	public HashMap<Long, Plan> getPlansMap() {
		// Returns the cached map itself, so changes by the caller are seen by getPlan.
		if (mPlansMap==null){
			initPlansMap();
		}
		return mPlansMap;
	}
	
	
	/**
	 * flag if the result code is ok (0 if ok , otherwise errors occurred)
	 * @return true if ok, false otherwise
	 */
	public boolean isOk(){
		// A missing ResultCode counts as failure.
		return  (mResultCode!=null && mResultCode.intValue()==0);
	}
}
