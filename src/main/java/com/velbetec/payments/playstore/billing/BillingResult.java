package com.velbetec.payments.playstore.billing;

import com.velbetec.payments.playstore.utils.BillingHelper;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a message (String).
 * A result may also carry extra information as {@link com.velbetec.payments.playstore.utils.BillingHelper.VerificationResult}
 */
public class BillingResult {
	private int code;
	private String message;
	private BillingHelper.VerificationResult details;

	/**
	 * A null or blank message is replaced by the code's description. Otherwise the description is
	 * appended, as in "msg (response: <description>)".
	 */
	public BillingResult (int response, String message) {
		this.code = response;
		if (message == null || message.trim().length() == 0) {
			this.message = BillingHelper.getResponseDescription(response);
		} else {
			this.message = message + " (response: " + BillingHelper.getResponseDescription(response) + ")";
		}
	}

	/**
	 * The only constructor that sets details; the two-argument form leaves them null.
	 */
	public BillingResult (int response, String message, BillingHelper.VerificationResult details) {
		this(response, message);
		this.details = details;
	}

	public String getMessage() {
		return message;
	}

	public int getResponseCode() {
		return code;
	}
	
	public BillingHelper.VerificationResult getDetails(){
		return details;
	}
	
	/**
	 * Only response code 0 counts as success.
	 */
	public boolean isSuccess() {
		return code == 0;
	}
	
	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
