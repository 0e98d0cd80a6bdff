package com.velbetec.payments.playstore.utils.verification;

import android.text.TextUtils;

import app.telemetry.Logger;
import app.purchase.LmsException;
import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;
import com.velbetec.payments.playstore.utils.VerificationStatus;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * This class encompasses an inner static class that contains the most basic pieces of information for verified purchases.
 * It also offers a method that tries to verify them after being supplied with the purchase data and signature.
 *
 */
public class PurchaseDataParser {
  private static final SecureRandom RANDOM = new SecureRandom();
  /** Nonces of the Market requests under way; signed data that names another nonce is not ours. */
  private static final HashSet<Long> knownNonces = new HashSet<Long>();

  public static synchronized long generateNonce() {
    long nonce = RANDOM.nextLong();
    knownNonces.add(nonce);
    return nonce;
  }

  public static synchronized void removeNonce(long nonce) {
    knownNonces.remove(nonce);
  }

  /**
   * Parses the supplied data and signature, trying to verify them through {@link PurchaseApi}.
   * @param signedData The purchase data.
   * @param signature The signature of the purchase data.
   * @param base64PublicKey The key passed on to the verification.
   * @param plan The plan that was purchased.
   * @return list of purchases containing everything we care about, or null if the data could not be parsed.
   */
  public static ArrayList<VerifiedPurchase> parseSignedPurchases(String signedData, String signature, String base64PublicKey,
                                                                 PurchasePlan2 plan) {
    if (signedData == null) {
      Logger.error("SPplaystore.utils.security.MB_Security", "data is null");
      return null;
    }
    Logger.debug("SPplaystore.utils.security.MB_Security", "signedData: " + signedData);
    boolean verified = false;
    JSONObject json;
    final JSONArray orders;
    final boolean hasOrders;
    final int usedLength;
    try {
      json = new JSONObject(signedData);
      // Market (version 1) data carries the nonce of its request; it is used once
      if (json.has("nonce")) {
        long nonce = json.getLong("nonce");
        synchronized (PurchaseDataParser.class) {
          if (!knownNonces.remove(nonce)) {
            Logger.error("SPplaystore.utils.security.MB_Security", "nonce not found: " + nonce);
            return null;
          }
        }
      }
      hasOrders = json.has("orders");

      if(hasOrders) {
        orders = json.optJSONArray("orders");
        if(orders != null) {
          usedLength = orders.length();
        }
        else {
          usedLength = 1;
        }
      }
      else {
        orders = null;
        usedLength = 1;
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
      return null;
    }

    Exception exception = null;
    if (!TextUtils.isEmpty(signature)) {
      Logger.debug("SPplaystore.utils.security.MB_Security", "signature: " + signature);
      try {
          verified = PurchaseApi.reportAndroidMarketPurchasePlan(base64PublicKey, signedData, signature,plan);
      }
      catch (IOException ioe) {
        exception = ioe;
      } catch (LmsException e) {
        exception = e;
        Logger.errorWithThrowable("SPplaystore.utils.security.MB_Security", "signature does not match data.", e);
      } catch (SAXException e) {
        exception = e;
      }
    }

    final ArrayList<VerifiedPurchase> list = new ArrayList<VerifiedPurchase>();
    for (int i = 0; i < usedLength; ++i) {
      try {
          final JSONObject purchase = orders != null ? orders.getJSONObject(i) : json;
          VerificationStatus state = VerificationStatus.fromCode(purchase.getInt("purchaseState"));
          String productId = purchase.getString("productId");
          long purchaseTime = purchase.getLong("purchaseTime");
          String orderId = purchase.optString("orderId", "");
          String notificationId = purchase.has("notificationId") ? purchase.getString("notificationId") : null;
          String developerPayload = purchase.optString("developerPayload", null);

          // test products are always treated as verified
          boolean orderVerified = verified;
          if (productId.startsWith("android.test.")) {
            orderVerified = true;
          }
          if (state == VerificationStatus.PURCHASED && !orderVerified) {
            state = VerificationStatus.NOT_VERIFIED;
          }
          list.add(new VerifiedPurchase(state, notificationId, productId, orderId, purchaseTime, developerPayload, exception));
      }
      catch (JSONException e) {
        Logger.errorWithThrowable("SPplaystore.utils.security.MB_Security", "JSON exception: ", e);
        return null;
      }
    }
    return list;
  }

  /**
   * Encompasses the most basic pieces of information for a single verified purchase.
   */
  public static class VerifiedPurchase {
    /**
     * The state of the purchase.
     */
    public final VerificationStatus state;
    public final Exception error;
    public final String notificationId;
    public final String productId;
    public final String orderId;
    public final long purchaseTime;
    public final String developerPayload;

    public VerifiedPurchase(final VerificationStatus state, final String notificationId, final String productId, final String orderId,
                            final long purchaseTime, final String developerPayload, final Exception e) {
      this.state = state;
      this.error = e;
      this.notificationId = notificationId;
      this.productId = productId;
      this.orderId = orderId;
      this.purchaseTime = purchaseTime;
      this.developerPayload = developerPayload;
    }
  }
}
