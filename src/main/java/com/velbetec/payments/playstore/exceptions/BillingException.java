package com.velbetec.payments.playstore.exceptions;

import com.velbetec.payments.playstore.billing.BillingResult;

/**
 * A failed in-app billing call, with the result it ended with.
 */
public class BillingException extends Exception {
	private final BillingResult result;

	public BillingException(int response, String message) {
		this(new BillingResult(response, message));
	}

	public BillingException(BillingResult result) {
		super(result.getMessage());
		this.result = result;
	}

	public BillingResult getResult() {
		return result;
	}
}
