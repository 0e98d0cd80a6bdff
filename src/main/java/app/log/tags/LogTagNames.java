/*
 * Holds the shared log tags, each built once in the static initializer from a short name: general
 * tags through asLogTagGeneral and UI tags through asLogTagUI. Because the values come from method
 * calls, they are not compile-time constants. So they cannot serve as switch case labels, and
 * other classes read them from this class at run time rather than inlining them.
 */
package app.log.tags;

public final class LogTagNames {
    public static final String DEVICE_ID_TAG;
    public static final String DOWNLOADER_SERVICE_TAG;
    public static final String FACEBOOK_TAG;
    public static final String GENDER_AGE_TAG;
    public static final String GOOGLE_INTERSTITIAL_TAG;
    public static final String HTTP_RESPONSE_TAG;
    public static final String INTERSTITIAL_AD_TAG;
    public static final String IN_APP_BILLING_TAG;
    public static final String LAUNCH_SCREEN_TAG;
    public static final String LEARNING_UNIT_TAG;
    public static final String LICENSE_TAG;
    public static final String LOGIN_TAG;
    public static final String LOGIN_UI_TAG;
    public static final String RECOGNIZER_TAG;
    public static final String UNIT_DELETION_UI_TAG;
    public static final String UI_TAG;
    public static final String WORD_COLORING_TAG;

    static {
        LogTagsKt.asLogTagGeneral("CURRENT");
        // Example: asLogTagUI("ui") gives ".sp_feature.ui.UI".
        UI_TAG = LogTagsKt.asLogTagUI("ui");
        // General tags get an empty suffix and so end with a dot, as in
        // ".sp_feature.HttpResponse.".
        HTTP_RESPONSE_TAG = LogTagsKt.asLogTagGeneral("HttpResponse");
        LogTagsKt.asLogTagUI("categoryUnitsListUI");
        LEARNING_UNIT_TAG = LogTagsKt.asLogTagGeneral("learningUnit");
        LogTagsKt.asLogTagUI("unitMenu");
        GENDER_AGE_TAG = LogTagsKt.asLogTagGeneral("genderAge");
        DOWNLOADER_SERVICE_TAG = LogTagsKt.asLogTagGeneral("downloaderService");
        IN_APP_BILLING_TAG = LogTagsKt.asLogTagGeneral("inAppBilling");
        DEVICE_ID_TAG = LogTagsKt.asLogTagGeneral("deviceId");
        RECOGNIZER_TAG = LogTagsKt.asLogTagGeneral("recognizer");
        FACEBOOK_TAG = LogTagsKt.asLogTagGeneral("facebook");
        LICENSE_TAG = LogTagsKt.asLogTagGeneral("license");
        WORD_COLORING_TAG = LogTagsKt.asLogTagGeneral("wordColoring");
        INTERSTITIAL_AD_TAG = LogTagsKt.asLogTagGeneral("interstitialAd");
        GOOGLE_INTERSTITIAL_TAG = LogTagsKt.asLogTagGeneral("googleInterstitial.google");
        LOGIN_TAG = LogTagsKt.asLogTagGeneral("login");
        // UI tag example: "loginUI" becomes ".sp_feature.loginUI.UI", distinct from LOGIN_TAG's
        // ".sp_feature.login.".
        LOGIN_UI_TAG = LogTagsKt.asLogTagUI("loginUI");
        LAUNCH_SCREEN_TAG = LogTagsKt.asLogTagUI("launchScreen");
        UNIT_DELETION_UI_TAG = LogTagsKt.asLogTagUI("unitDeletionUI");
    }
}
