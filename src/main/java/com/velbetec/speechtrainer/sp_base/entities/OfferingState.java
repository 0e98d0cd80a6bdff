/*
 * Turns the comma-separated plan id string in mPlanIds into a list of Long values. The list is
 * parsed on the first request and cached in mRelatedPlanIds.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import app.telemetry.Logger;

import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Root(name="offering")
public class OfferingState extends State implements Serializable{

	private final static String TAG = OfferingState.class.getSimpleName();
	private static final long serialVersionUID = 6532272889035786658L;	
	private List<Long> mRelatedPlanIds = null;

	/**
	 * get related plan IDS (parsed and separated by commas as declared in XML)
	 * @return {@link List} of {@link Long}
	 */
	public List<Long> getRelatedPlanIds(){
		
		// The list is built once, so later calls return the same list object, and changes made to
		// it by callers persist.
		if (mRelatedPlanIds==null){
			mRelatedPlanIds = new ArrayList<Long>();
			// A null or blank string gives an empty list. For example, "12, 7" splits into "12"
			// and " 7"; Long.parseLong does not trim, so only 12 is kept.
			if (mPlanIds!=null && mPlanIds.trim().length()>0){
				String[] sPlanIds = mPlanIds.split(",");
				for (String sPlanId : sPlanIds) {					
					try{
						Long lId =Long.parseLong(sPlanId);
						mRelatedPlanIds.add(lId);
					}
					catch(Exception e){
						// A bad entry is logged and skipped, and the entries after it still parse.
						Logger.error(TAG ,"Crashed while trying to parse planIds");
					}
				}				
			}
			else{
				mRelatedPlanIds = new ArrayList<Long>();
			}
		}
		
		return mRelatedPlanIds;
	}	
}
