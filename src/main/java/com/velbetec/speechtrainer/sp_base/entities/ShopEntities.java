package com.velbetec.speechtrainer.sp_base.entities;

/**
 * The shop's enumerations: which state of a banner to show, and what the user may do with a unit.
 */
public class ShopEntities {

	public enum BannerStateType {
		OPEN_STATE,
		CLOSED_STATE,
		SHOP_STATE,
		OFFERING_STATE
	}

	/**
	 * From UnitAccessManager.getStatusForUnit: being downloaded, downloaded and open, downloaded
	 * but locked, open but not downloaded, or neither (locked).
	 */
	public enum UnitStatus {
		NONE,
		IN_DOWNLOAD_PROGRESS,
		ACCESSIBLE,
		INACCESSIBLE,
		DOWNLOADABLE
	}
}
