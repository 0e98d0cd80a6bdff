/*
 * Talks to the purchase endpoints of the server's REST service. The report methods each send one
 * store's purchase details, mostly through ApiRequest and for InPlatPay through HttpRequest2
 * directly. Each returns true only when the parsed BasicResponse has result code 0. Plan lists are
 * fetched with a GET to PurchasePlan, kept in the shared static lastResponse and parsed by
 * PurchasePlansParser. Its SAX handler uses flags to track which element's text is arriving and
 * builds one PurchasePlan2 per closing Plan element.
 */
package app.purchase;

import app.purchase.LmsResponse.BasicResponse;
import app.telemetry.Logger;
import app.telemetry.http.HttpRequest2;
import app.telemetry.http.HttpResponse2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PurchaseApi
{
	private final static String logTag = "j";
	// Last API response
	public static String lastResponse;

	/**
	 * Posts AmazonAppstoreInAppPurchaseDone with plan_id as decimal text; exceptions from the
	 * request or from parsing the reply propagate to the caller.
	 */
	public static boolean reportAmazonPurchase(String session_id, String userID, String purchase_token, long plan_id) throws IOException, LmsException
	{
		ApiRequest req = ApiRequest.createPostRequest(logTag, "AmazonAppstoreInAppPurchaseDone");
		req.addParameter("session_id", session_id);
		req.addParameter("amazon_user_id", userID);
		req.addParameter("purchase_token", purchase_token);
		req.addParameter("plan_id", Long.toString(plan_id));
		
		String responseString = req.executeWithRetry();

		BasicResponse response = new BasicResponse(responseString);

		// Result code 0 means the server accepted the report; every other code yields false.
		if (response.resultCode == 0)
			return true;
		else
			return false;
	}

    /**
     * A null plan sends the report with no plan_id parameter at all.
     */
    public static boolean reportAndroidMarketPurchasePlan(String session_id, String base64SignedData, String signature, PurchasePlan2 plan) throws IOException, LmsException, SAXException {
        Long planId = null;
        if(plan!=null) planId = Long.valueOf(plan.id);
        return reportAndroidMarketPurchase(session_id, base64SignedData, signature, planId);
    }
    public static boolean reportAndroidMarketPurchase(String session_id, String base64SignedData, String signature, Long plan_id) throws IOException, LmsException, SAXException
    {
        ApiRequest req = ApiRequest.createPostRequest(logTag, "AndroidMarketInAppPurchaseDone");
        req.addParameter("session_id", session_id);
        req.addParameter("signed_data", base64SignedData);
        req.addParameter("signature", signature);
        if(plan_id!=null) req.addParameter("plan_id", Long.toString(plan_id.longValue()));

        String responseString = req.executeWithRetry();
        
        BasicResponse response = new BasicResponse(responseString);
        if(response.resultCode == 0)
            return true;
        else
            return false;
    }

	/**
	 * Sent as GET, unlike the other ApiRequest-based reports, but through the same quick-failure
	 * retry path.
	 */
	public static boolean reportBluePurchase(String session_id, String biller_transaction_id, String biller_plan_id, long plan_id) throws IOException, LmsException
	{
		final ApiRequest req = ApiRequest.createGetRequest(logTag, "BlueViaInAppPurchaseDone");
		req.addParameter("session_id", session_id);
		req.addParameter("transaction_id", biller_transaction_id);
		req.addParameter("biller_plan_id", biller_plan_id);
		req.addParameter("plan_id", Long.toString(plan_id));
		
		final String responseString = req.executeWithRetry();
		
		final BasicResponse response = new BasicResponse(responseString);
		if(response.resultCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Built directly on HttpRequest2 against the InPlatPay path, so it gets no quick-failure retry
	 * and no trimming of the reply.
	 */
	public static boolean reportInPlatPurchase(String session_id, long plan_id) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException
	{
		final String serverBaseUrl = LmsConfig.getServerConfig().getDeviceId();
		final String url = serverBaseUrl + "/services/velbetec_rest/InPlatPay";
		final HttpRequest2 req = new HttpRequest2(url, HttpRequest2.HttpMethod.GET);

		req.addParameter("session_id", session_id);			
		req.addParameter("plan_id", String.valueOf(plan_id));

		HttpResponse2 res = req.execute();
		String responseString;
		responseString = res.getBody();

		final BasicResponse response = new BasicResponse(responseString);
		if(response.resultCode == 0) {
			return true;
		} else {
			return false;
		}
	}

    public static boolean reportPayment(String session_id, String globalUserId,
            long plan_id, String transaction_id) throws IOException, LmsException
    {
        ApiRequest req = ApiRequest.createPostRequest(logTag, "Payment");
        req.addParameter("session_id", session_id);
        req.addParameter("biller_id", session_id);
        req.addParameter("plan_id", Long.toString(plan_id));
        req.addParameter("transaction_id", transaction_id);
        String responseString = req.executeWithRetry();

        BasicResponse response = new BasicResponse(responseString);
        if(response.resultCode == 0)
            return true;
        else
            return false;
    }

	/**
	 * verify_url and item_id are forwarded under the names verify_url and purchase_id.
	 */
	public static boolean reportSamsungPurchase(final String session_id, String transactionId,
            long plan_id, final String verify_url, final String item_id) throws IOException, LmsException
	{
        ApiRequest req = ApiRequest.createPostRequest(logTag, "SamsungInAppPurchaseDone");
        req.addParameter("session_id", session_id);
        req.addParameter("payment_id", transactionId);
        req.addParameter("plan_id", Long.toString(plan_id));
        req.addParameter("verify_url", verify_url);
        req.addParameter("purchase_id", item_id);

        String responseString = req.executeWithRetry();
        
        BasicResponse response = new BasicResponse(responseString);
        if(response.resultCode == 0)
            return true;
        else
            return false;
	}

	/**
	 * Returns the body of the most recent fetchPurchasePlans call, or null before any; the field
	 * is static, so every caller shares it.
	 */
	public static String getLastResponse()
	{
		return lastResponse;
	}

	public static PurchasePlan2[] getPurchasePlansForScope(String session_id, String biller_id, long scope_id) throws UnsupportedEncodingException, MalformedURLException, ProtocolException
	{
		String scope_type = null;
		Map<String, String> extraParams = new HashMap<String, String>();
		
		// Any scope_id above zero selects a unit, and zero or below selects the whole application
		// with no unit_id sent. For example, 42 sends unit_id=42 and scope=unit.
		final boolean unit_specific = scope_id > 0;
		if(unit_specific) {
			extraParams.put("unit_id", Long.toString(scope_id));
			scope_type = "unit";
		} else {
			scope_type = "application";
		}
		
		extraParams.put("scope", scope_type);
		
		return fetchPurchasePlans(session_id, biller_id, extraParams);
	}

	/**
	 * Gets the purchase plans from the server.
	 * 
	 * @return the plans' info
	 */
	public static PurchasePlan2[] fetchPurchasePlans(String session_id, String biller_id, Map<String, String> extraParams) throws UnsupportedEncodingException, MalformedURLException, ProtocolException
	{
		final String serverBaseUrl = LmsConfig.getServerConfig().getDeviceId();
		final String url = serverBaseUrl + "/services/velbetec_rest/PurchasePlan";
		final HttpRequest2 req = new HttpRequest2(url, HttpRequest2.HttpMethod.GET);
		
		req.setLogTag(logTag);
		req.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
			
		req.addParameter("session_id", session_id);
		req.addParameter("biller_id", biller_id);
		// Version code 15 and up asks for catalog_v3, and only in that case does app id 239 add
		// expp.
		if(LmsConfig.getAppConfig().getVersionCode() >= 15) {
			req.addParameter("catalog_v3", "true");
			
			if(LmsConfig.getAppConfig().getAppId() == 239) {
				// This writes into the caller's map, so the expp entry remains there after the
				// call returns.
				extraParams.put("expp", "true");
			}
		}
			
		// Extra parameters are added after the fixed ones, in HashMap iteration order, which is
		// not fixed.
		for(Map.Entry<String, String> entry: extraParams.entrySet()) {
			req.addParameter(entry.getKey(), entry.getValue());
		}

		final HttpResponse2 res = req.execute();
		// lastResponse is assigned before parsing, so it holds the body even if the parser throws.
		final String responseString = lastResponse = res.getBody();
		
		return new PurchasePlansParser(responseString).plans;
	}

	/**
	 * Any exception while parsing is logged with the full input and turns into a null return;
	 * fetchPurchasePlans does not catch parser errors this way.
	 */
	public static PurchasePlan2[] parsePurchasePlans(final String planXML)
	{
		PurchasePlan2[] plans = null;
		try
		{
			plans = new PurchasePlansParser(planXML).plans;
		}
		catch (final Exception e)
		{
			Logger.error(logTag, "Failed to parse purchase plans from string, string is -\n%s", planXML);
		}
		
		return plans;
	}
	
	public static class PurchasePlansParser extends LmsResponse
	{
		public final PurchasePlan2[] plans;
		
		public PurchasePlansParser(String response)
		{
			super(response);
			
			// Copies the handler's collected plans, in document order, into an array once the
			// LmsResponse constructor has returned.
			this.plans = ((PurchasePlansHandler)getHandler()).plans.toArray(new PurchasePlan2[0]);
		}

		@Override
		protected LmsHandler createHandler()
		{
			return new PurchasePlansHandler();
		}
		
		@Override
		public boolean isError(final int resultCode) {
			// Result code 10 is accepted as a non-error here alongside 0.
			return (resultCode != 0) && (resultCode != 10);
		}

		private static class PurchasePlansHandler extends LmsHandler
		{
			/**
			 * Each flag is set on its start tag and cleared on its end tag; characters() tests
			 * them in a fixed order, so only the first true flag receives the text.
			 */
			private boolean inPlans = false;
			private boolean inDescription = false;
			private boolean inCategories = false;
			private boolean inImageUrl = false;
			private boolean inColor = false;
			private boolean inStatus = false;
			
			/**
			 * Plan fields are staged here between a Plan start tag and its end tag, where they
			 * become one PurchasePlan2.
			 */
			private long planId;
			private String billerPlanId;
			private String title;
			private BigDecimal price;
			private String priceCurrency;
			private StringBuilder descriptionBuilder;
			private String imageUrl;
			private String categories;
			private String color;
			private String status;
			
			public ArrayList<PurchasePlan2> plans = new ArrayList<PurchasePlan2>();
			
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException
			{
				// Description text is appended chunk by chunk; the other fields are assigned from
				// the chunk received.
				if(inDescription && descriptionBuilder != null)
					descriptionBuilder.append(ch, start, length);
				else if(inCategories)
					categories = new String(ch, start, length);
				else if(inImageUrl)
					imageUrl = new String(ch, start, length);
				else if(inColor)
					color = new String(ch, start, length);
				else if(inStatus)
					status = new String(ch, start, length);
				// Text is passed to the base handler in every case, including text already used
				// above.
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException
			{
				// End tags of the tracked child elements only clear flags and do not reach the
				// base handler.
				if(localName.equals("Plans"))
					inPlans = false;
				else if (localName.equals("Description"))
					inDescription = false;
				else if(localName.equals("categories"))
					inCategories = false;
				else if(localName.equals("imageUrl"))
					inImageUrl = false;
				else if(localName.equals("color"))
					inColor = false;
				else if(localName.equals("status"))
					inStatus = false;
				else {
					// A Plan end tag builds the plan from the staged fields and still reaches the
					// base handler like every other untracked tag.
					if(localName.equals("Plan")) {
						// the description might contain \r\n, so convert the \r\n to \n
						final String descriptionString = descriptionBuilder.toString().replace("\r", "");
						
						final PurchasePlan2 plan = new PurchasePlan2(planId, billerPlanId, title, price, priceCurrency, descriptionString,
								imageUrl, categories, color, status);
						plans.add(plan);
					}
					
					super.endElement(uri, localName, qName);
				}
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				if(localName.equals("Plans"))
					inPlans = true;
				else if(inPlans && localName.equals("Plan")) {
					// id and price must be present and numeric, since Long.parseLong and new
					// BigDecimal throw otherwise; price "1.99" gives the exact decimal 1.99.
					planId = Long.parseLong(attributes.getValue("id"));
					billerPlanId = attributes.getValue("billerPlanId");
					title = attributes.getValue("title");
					price = new BigDecimal(attributes.getValue("price"));
					priceCurrency = attributes.getValue("priceCurrency");
					// A fresh builder per plan keeps descriptions from running together; color is
					// cleared so a plan without a color element gets null.
					descriptionBuilder = new StringBuilder();
					color = null;
				}
				else if (localName.equals("Description"))
					inDescription = true;
				else if(localName.equals("categories"))
					inCategories = true;
				else if(localName.equals("imageUrl"))
					inImageUrl = true;
				else if(localName.equals("color"))
					inColor = true;
				else if(localName.equals("status"))
					inStatus = true;
				else
					super.startElement(uri, localName, qName, attributes);
			}
		}
	}
}
