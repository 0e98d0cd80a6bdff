package com.velbetec.speechtrainer.login;

/**
 * Callbacks for the onboarding steps. A failed registration is reported through a
 * RegistrationError.
 */
public interface OnboardingListener {
    void onLoginCompleted();
    void onPermissionsRequired(ResponseCode responseCode);
    void onBack();
    void onContinue();
    void onRegistrationFailed(RegistrationError error);
    void onLoginSuccess();
    void onFinish();
}
