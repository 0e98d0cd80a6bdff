package com.velbetec.speechtrainer.sp_base.entities;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.user.User.AccountType;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * License validity is static and read once when the class loads, so these methods do not see a
 * later license change.
 */
public class UnitAccessManager {

	private static UnitAccessManager mInstance = new UnitAccessManager();
	/**
	 * Flag if user has a valid license (true when the user is not a guest)
	 */
	private static boolean mLicenseIsValid = TrainerApplication.getUnitsService().isGuest() ? false : true;
	/**
	 * account type of the current user
	 */
	private AccountType mLicenseType = TrainerApplication.getUnitsService().getAccountType();
	
	/**
	 * based on current user status and current unit state :
	 * return the correct status of that unit
	 *
	 * a unit is open when the user has a valid license or the unit is free
	 *				
	 * @param ad - related unit
	 * @return {@link ShopEntities.UnitStatus}
	 */
	public static ShopEntities.UnitStatus getStatusForUnit(UnitMetadata ad){

		// Stays NONE for a unit that has no content and is not open.
		ShopEntities.UnitStatus res = ShopEntities.UnitStatus.NONE;
		// Free units are open even without a valid license.
		boolean isCategoryOpen = (mLicenseIsValid || ad.free);		

		boolean isDownloaded = ad.hasContent();

		/*
		 * Priorities are listed from highest to lowest
		 * If unit is in download progress (regardless any other parameter)
		 *                assign state : UnitStatus.IN_DOWNLOAD_PROGRESS
		 * if we have content for unit
		 *                if unit is open
		 *                        assign state :  UnitStatus.ACCESSIBLE
		 *                else
		 *                        assign state : UnitStatus.INACCESSIBLE
		 * else if unit is open
		 *                assign state : UnitStatus.DOWNLOADABLE
		 * otherwise UnitStatus.NONE
		 */


		if (DownloaderService.isDownloading(ad.unitId)){ 
			// An ongoing download takes priority over content and license state.
			res = ShopEntities.UnitStatus.IN_DOWNLOAD_PROGRESS;
		}				
		else if (isDownloaded  && isCategoryOpen){ // resource exists and has permission
			res = ShopEntities.UnitStatus.ACCESSIBLE; 
		}
		else if (isDownloaded && !isCategoryOpen){
			res = ShopEntities.UnitStatus.INACCESSIBLE; 
		}
		else if (!isDownloaded && isCategoryOpen){
			res = ShopEntities.UnitStatus.DOWNLOADABLE; 
		}
		return res;
	}
	
	/**
	 * based on current user status and current unit state :
	 * return the correct status of that unit
	 *
	 * a unit is open when the user has a valid license, the unit is free
	 * or the unit is contained in the given list of open units
	 *				
	 * @param ad - related unit
	 * @param currentOpenAds - units which are currently open
	 * @return {@link ShopEntities.UnitStatus}
	 */
	public static ShopEntities.UnitStatus getStatusForUnit(UnitMetadata ad,List<UnitMetadata> currentOpenAds){
		ShopEntities.UnitStatus res = ShopEntities.UnitStatus.NONE;		

		// currentOpenAds must not be null; membership relies on UnitMetadata equality.
		boolean isCategoryOpen = (mLicenseIsValid || ad.free || currentOpenAds.contains(ad));
		boolean isDownloaded = ad.hasContent();

		/*
		 * Priorities are listed from highest to lowest
		 * If unit is in download progress (regardless any other parameter)
		 *     assign state : UnitStatus.IN_DOWNLOAD_PROGRESS
		 * if we have content for unit
		 *     if unit is open
		 *          assign state :  UnitStatus.ACCESSIBLE
		 *     else
		 *          assign state : UnitStatus.INACCESSIBLE
		 * else if unit is open
		 *     assign state : UnitStatus.DOWNLOADABLE
		 * otherwise UnitStatus.NONE
		 */
		if (DownloaderService.isDownloading(ad.unitId)){
			// An ongoing download takes priority, as in the single-argument overload.
			res = ShopEntities.UnitStatus.IN_DOWNLOAD_PROGRESS;
		}				
		else if (isDownloaded  && isCategoryOpen){ // resource exists and has permission
			res = ShopEntities.UnitStatus.ACCESSIBLE; 
		}
		else if (isDownloaded && !isCategoryOpen){
			res = ShopEntities.UnitStatus.INACCESSIBLE; 
		}
		else if (!isDownloaded && isCategoryOpen){
			res = ShopEntities.UnitStatus.DOWNLOADABLE; 
		}

		return res;
	}

	/**
	 * get all units of the category the user may see.
	 * For subscribers the list is cut to the number of units stored
	 * for the category in the completion map.
	 * 
	 * @param category
	 * @return {@link List} of {@link UnitMetadata}
	 */
	public static List<UnitMetadata> getUnitsForUser(Category category){

		// Non-subscribers always get the full category list.
		boolean isSubscriber = TrainerApplication.getUnitsService().getAccountType().equals(AccountType.SUBSCRIPTION);
		List<UnitMetadata> allCatUintList = UnitProvider.getInstance().getUnitsForCategory(category);		

		if (isSubscriber){
			// The completion map value must be a Long, otherwise the cast throws.
			Long lastClosedUnit = (Long) TrainerApplication.getUnitsService().getCompletionMap().get(category.getId());
			// The copy keeps the provider's list untouched by the subList view taken below.
			List<UnitMetadata> allCatUnitsCopy = new ArrayList<UnitMetadata>(allCatUintList);
			/*
			 * when the stored count does not exceed the number of units,
			 * shorten the list to the first units up to that count
			 */
			if (lastClosedUnit != null){
				// With 10 units, a stored 4 returns the first 4 units and a stored 12 returns all
				// 10.
				if (lastClosedUnit.intValue() <= allCatUnitsCopy.size()){
					allCatUintList = allCatUnitsCopy.subList(0, lastClosedUnit.intValue());
				}
				else{
					allCatUintList = allCatUnitsCopy;
				}
			}									
		}
		return allCatUintList;
	}

	/**
	 * check whether the user has a valid license and the category is among the completed ids
	 * @param category {@link Category} to check
	 * @return true if the category is open, false otherwise
	 */
	public static boolean isCategoryOpen(Category category){
		Set<Long> completedIds = TrainerApplication.getUnitsService().getCompletedIds();
		// Both conditions are needed: a guest never sees a category as open, even when its id is
		// listed as completed.
		return (mLicenseIsValid && completedIds.contains(category.getId()));
	}
	
	
	public int getLastDoneUnit(Category category){
		int lastDone = TrainerApplication.getContentProvider().getCategoryLevel(category);
		return lastDone;
	}

}
