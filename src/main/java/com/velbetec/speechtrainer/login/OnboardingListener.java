/*
 * Callbacks for the login and registration flow: start, completion, failures, Facebook
 * cancellation and missing purchase plans or banners.
 */
package com.velbetec.speechtrainer.login;

public interface OnboardingListener {
    void onLoginCompleted();
    void onLoginFailed(ResponseCode responseCode);
    void onFacebookLoginCancelled();
    void onPurchasePlansMissing();
    void onRegistrationFailed(RegistrationError error);
    void onLoginStarted();
    void onBannersMissing();
}
