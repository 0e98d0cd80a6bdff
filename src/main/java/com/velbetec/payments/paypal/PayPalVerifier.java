/*
 * Asks the purchase server whether a PayPal payment, identified by its pay key, was completed for
 * the given session and plan. Errors are passed on to the caller.
 */
package com.velbetec.payments.paypal;

import app.purchase.ApiRequest;
import app.purchase.LmsException;
import app.purchase.LmsResponse;

import java.io.IOException;

import org.xml.sax.SAXException;

public class PayPalVerifier {

	public static boolean verifyPayment(String sessionId, String payKey, long planId) throws IOException, SAXException, LmsException {
		ApiRequest req = ApiRequest.createGetRequest("SP PPWC", "VerifyPayPalPayment");

		req.addParameter("session_id", sessionId); 
		req.addParameter("payKey", payKey);
		req.addParameter("planId", Long.toString(planId));

		String result =  req.executeWithRetry();

		LmsResponse.BasicResponse basicResp = new LmsResponse.BasicResponse(result);
		// Only result code 0 counts as verified; any other code returns false without throwing.
		return basicResp.resultCode == 0;
	}
}
