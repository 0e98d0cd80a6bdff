package com.velbetec.payments.market;

/**
 * Values of the Market billing service (in-app billing API version 1).
 */
public class Consts {
	/** The request id of a request that the Market did not take up (nothing to track). */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	/** The Market's response codes, in the order of their numeric values. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** An unknown code counts as RESULT_ERROR. */
		public static ResponseCode fromCode(int code) {
			ResponseCode[] values = values();
			return code < 0 || code >= values.length ? RESULT_ERROR : values[code];
		}
	}
}
