/*
 * Checks signed purchase data for the current session and plan through PurchaseDataParser and
 * folds the per-purchase outcomes into one VerificationResult. When a purchase fails verification
 * with an error, the data, signature and plan id are joined by @@ and saved to default shared
 * preferences with an error code. PlaystoreUtils.retryPurchase splits its input string on the same
 * separator into these three parts.
 */
package com.velbetec.payments.playstore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.purchase.LmsException;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.playstore.utils.verification.PurchaseDataParser;

import java.util.List;

public class PlaystoreVerifier extends BillingHelper {

    private final PurchasePlan2 purchasePlan;

    private final String lmsSessionId;

    public PlaystoreVerifier(Context context, String lmsSessionId, PurchasePlan2 purchasePlan) {
        super(context, null);
        this.lmsSessionId = lmsSessionId;
        this.purchasePlan = purchasePlan;
    }

    @Override
    public BillingHelper.VerificationResult verifyPurchase(String purchaseData, String purchaseSignature) {
        final String SEP = "@@";
        // A null list returns an empty result, with no flag or error set.
        List<PurchaseDataParser.VerifiedPurchase> verifiedPurchases = PurchaseDataParser.parseSignedPurchases(purchaseData, purchaseSignature, lmsSessionId, purchasePlan);

        BillingHelper.VerificationResult results = new BillingHelper.VerificationResult();
        if(verifiedPurchases != null) {
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
            boolean purchaseNotVerified = true;

            for(PurchaseDataParser.VerifiedPurchase verifiedPurchase : verifiedPurchases) {
                // purchaseNotVerified stays true only while every purchase seen so far is
                // NOT_VERIFIED. For states VERIFIED then NOT_VERIFIED it is false after each, so
                // setAnyVerified(true) is called both times.
                purchaseNotVerified = purchaseNotVerified && verifiedPurchase.state == VerificationStatus.NOT_VERIFIED;
                results.setAnyVerified(!purchaseNotVerified);

                if(verifiedPurchase.state == VerificationStatus.NOT_VERIFIED &&
                        verifiedPurchase.error != null) {
                    // verification failed - save purchase data to shared prefs so it can be delivered to the server later
                    String storedData = purchaseData + SEP + purchaseSignature + SEP + purchasePlan.id;
                    int error = -1;
                    if (verifiedPurchase.error instanceof LmsException) {
                        error = ((LmsException) verifiedPurchase.error).getErrorCode();

                        // LMS codes 103 and 104 are not stored; any other LMS code is saved with
                        // the data and overwrites an earlier entry under the same keys.
                        if (error != 104 && error != 103) {
                            settings.putString("com.velbetec.lms.services.PURCHASE_DATA", storedData);
                            settings.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", error);
                            settings.commit();
                        }
                    } else {
                        // not an LMS error, stored with error code -1
                        settings.putString("com.velbetec.lms.services.PURCHASE_DATA", storedData);
                        settings.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", error);
                        settings.commit();
                    }

                    results.setError(verifiedPurchase.error);
                }

                // further purchases are only checked while one of them has been verified
                if (purchaseNotVerified) {
                    // If the first purchase is NOT_VERIFIED, the loop stops there and later
                    // purchases are never examined.
                    break;
                }
            }
        }

        return results;
    }

}
