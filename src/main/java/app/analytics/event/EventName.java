/*
 * Lists analytics event names, each carrying a display label that toString returns. Code that
 * turns a constant into text through toString, concatenation or String.valueOf gets the label,
 * while name() and valueOf(String) work with the constant name, so valueOf cannot parse a label
 * such as SplashClickStart. Labels repeat across constants, for example Started and Canceled in
 * several groups, so a label alone does not tell which constant produced it.
 */
package app.analytics.event;

public enum EventName {
    /**
     * Constants ending in Category reuse the label of the same-named EventCategory constant, such
     * as LearnCategory, but the two enums are separate types and cannot stand in for each other.
     */
    BannerCategory("Banner"),
    BannerClicked("clicked"),
    ClickFacebook("ClickFacebook"),
    ClickEmail("ClickEmail"),
    ClickGuest("ClickGuest"),
    /**
     * The label differs from the name here: ClickStart reports SplashClickStart, and ClickLogin
     * reports SplashClickLogin.
     */
    ClickStart("SplashClickStart"),
    ClickLogin("SplashClickLogin"),

    DownloadCategory("Download"),
    DownloadStateCancelled("CancelDownload"),
    DownloadStateFailed("FailedDownload"),
    DownloadStateFinished("FinishedDownload"),
    DownloadStateStarted("StartedDownload"),

    /**
     * FeedbackActionFeedback and FeedbackCategory share the label Feedback, and
     * FeedbackActionLogin shares Login with UserProfileLogin.
     */
    FeedbackActionCrash("Crash"),
    FeedbackActionFeedback("Feedback"),
    FeedbackActionLogin("Login"),
    FeedbackActionProblem("Problem"),
    FeedbackCategory("Feedback"),

    LearnCategory("Learn"),

    LevelCategory("Level"),
    /**
     * LevelGoToNext and QuizGoToNext both report GoToNext, and LevelShareSuccess matches
     * QuizShareLevelSuccess, so the label alone cannot tell a level event from a quiz event.
     */
    LevelGoToNext("GoToNext"),
    LevelShareSuccess("ShareLevelSuccess"),

    LicenseStateExpired("Expired"),
    LicenseStateLicensed("Licensed"),
    LicenseStateTrial("Trial"),

    ListeningActionAnswered("Answered"),
    ListeningActionCanceled("Canceled"),
    ListeningActionEnded("Ended"),
    ListeningActionListen("Listen"),
    ListeningActionSkipped("Skipped"),
    /**
     * ListeningActionStarted and ProgressStateStarted share a label, as do the matching Ended and
     * Canceled constants, and PurchaseActionCanceled also reports Canceled.
     */
    ListeningActionStarted("Started"),
    ListeningCategory("Listening"),
    MiscCategory("Misc"),
    MiscOperationsCategory("MiscOperations"),
    MiscOperationsOpenedAbout("OpenedAbout"),
    MiscOperationsOpenSideMenu("OpenSideMenu"),
    MiscSelectedLanguage("SelectedLanguage"),
    MiscClickToSelectTranslation("ClickToSelectTranslation"),
    MiscSplashScreenLoaded("SplashScreenLoaded"),

    /**
     * Several Navigation constants repeat the labels of unprefixed constants further down; for
     * instance, NavigationClickLesson and ClickLesson both give ClickLesson.
     */
    NavigationClickBack("ClickBack"),
    NavigationClickBackLesson("ClickBackLesson"),
    NavigationClickCategory("ClickCategory"),
    NavigationClickDefinitionInReview("ClickDefinitionInReview"),
    NavigationClickEmail("ClickEmail"),
    NavigationClickFacebook("ClickFacebook"),
    NavigationClickGoToQuiz("ClickGoToQuiz"),
    NavigationClickGuest("ClickGuest"),
    NavigationClickLesson("ClickLesson"),
    NavigationClickLockedItem("ClickLockedItem"),
    NavigationClickLockedSpeakItem("ClickLockedSpeakItem"),
    NavigationClickMyProfile("ClickMyProfile"),
    NavigationClickNext("ClickNext"),
    /**
     * The label is ClickNextListen, shorter than the constant name.
     */
    NavigationClickNextFromListen("ClickNextListen"),
    NavigationClickNextFromReview("ClickNextFromReview"),
    /**
     * Reports ClickShop, while PurchaseActionClickSmallShop reports ClickSmallShop.
     */
    NavigationClickSmallShop("ClickShop"),
    NavigationClickSwitchLanguage("ClickToSwitchLanguage"),
    NavigationSideMenuClick("SideMenuClick"),

    ProgressStateCanceled("Canceled"),
    ProgressStateEnded("Ended"),
    ProgressStateFailed("Failed"),
    ProgressStateStarted("Started"),

    PurchaseActionAkgnowledgeSelection("AcknowledgeSelection"),
    PurchaseActionCanceled("Canceled"),
    PurchaseActionClickSmallShop("ClickSmallShop"),
    PurchaseActionClickMainShop("ClickMainShop"),
    PurchaseActionClickBackFromShop("ClickBackFromShop"),

    PurchaseActionCommitToBuy("CommitToBuy"),
    /**
     * PurchaseActionFailed reports FailedAtStore, the same label as the FailedAtStore constant.
     */
    PurchaseActionFailed("FailedAtStore"),
    PurchaseActionUserCancelled("UserCancelled"),
    PurchaseActionAlreadyPurchased("AlreadyPurchased"),
    PurchaseActionFailedLMSConnection("FailedLMSConnection"),
    PurchaseActionFailedLMSRejected("FailedLMSRejected"),
    PurchaseActionFailedLMSResponseMalformed("FailedLMSResponseMalformed"),
    PurchaseActionFailedLMSUnknown("FailedLMSUnknown"),
    PurchaseActionRequested("Requested"),
    PurchaseActionRestore("Restore"),
    PurchaseActionSelectContent("SelectContent"),
    PurchaseActionSelected("Selected"),
    PurchaseActionUnsubscribe("Unsubscribe"),
    PurchaseActionLmsPush("LmsPush"),
    PurchaseActionSuccess("Success"),
    PurchaseActionSmsSent("SmsSent"),
    PurchaseCategory("Purchase"),

    QuizCategory("Quiz"),
    QuizContinueAfterQuiz("ContinueAfterQuiz"),
    /**
     * Some lines declare two constants; declaration order still sets the ordinal() values and the
     * order of values().
     */
    QuizExit("ExitQuiz"), QuizGoToNext("GoToNext"),
    QuizPause("PauseQuiz"), QuizRestart("Restart"),
    QuizResume("ResumeQuiz"), QuizRightAnswer("RightAnswer"),
    QuizShareLevelSuccess("ShareLevelSuccess"),
    QuizStart("StartQuiz"), QuizWrongAnswer("WrongAnswer"),
    SettingsCategory("Settings"),
    SettingsSoundEffects("SoundEffects"),
    SettingsUsageData("UsageData"), ShareActionApp("App"), ShareActionRecording("Recording"),
    ShareActionScores("Scores"), ShareCategory("Share"),
    SpeakingActionCanceled("DialogCanceled"),
    SpeakingActionFailedToRecognize("DialogFailedToRecognize"),
    SpeakingActionFinishedRecording("DialogFinishedRecording"),
    SpeakingActionPlayVideo("DialogPlayVideo"),
    SpeakingActionRecognized("DialogRecognizedRecording"),
    SpeakingActionRetried("DialogRetried"),
    SpeakingActionReviewClickToHearYourself("DialogReviewClickToHearYourself"),
    SpeakingActionReviewClickToListen("DialogReviewClickToListen"),
    SpeakingActionReviewClickToRecord("DialogReviewClickToRecord"),
    SpeakingActionSayAgain("DialogSayAgain"),
    SpeakingActionSayAgainAfterTips("DialogSayAgainAfterTips"),
    SpeakingActionScored("DialogScored"),
    /**
     * SpeakingActionSkipped reports DialogClickNext, not a skip label.
     */
    SpeakingActionSkipped("DialogClickNext"),
    SpeakingActionSpeak("Speak"),
    SpeakingActionVocab("Vocab"),
    SpeakingActionStarted("DialogStarted"),
    SpeakingActionStartRecording("DialogStartRecording"),
    SpeakingActionTips("DialogClickTips"),
    SpeakingCategory("Speaking"),
    UserProfileCategory("UserProfile"),
    UserProfileEdit("Edit"), UserProfileLogin("Login"),
    UserProfileLogout("Logout"), UserProfileRegister("Register"),
    UserProfileResetPassword("ResetPassword"),
    UserProfileRegisterLoginException("RegisterLoginException"),


    UserEnteredScreen("UserEnteredScreen"),
    UserLeftScreen("UserLeftScreen"),
    ClickMyProfileSmallIcon("ClickMyProfileSmallIcon"),
    DashboardLoaded("DashboardLoaded"),
    ClickBackOrHomeToExitSpalshScreen("ClickBackOrHomeToExitSpalshScreen"),
    DownloadPressed("DownloadPressed"),
    DownloadFirstData("DownloadFirstData"),
    Download50("Download50"),
    Download75("Download75"),
    DownloadZipExtracted("DownloadZipExtracted"),
    FailedConnection("FailedConnection"),
    /**
     * FailedDownload duplicates the label of DownloadStateFailed.
     */
    FailedDownload("FailedDownload"),
    SideMenuClick("SideMenuClick"),
    ClickUnitPicture("ClickUnitPicture"),
    ClickCategory("ClickCategory"),
    Shop("Shop"),
    SlideUnitPictures("SlideUnitPictures"),
    ClickOnUserProfile("ClickOnUserProfile"),
    ClickLesson_first("ClickLesson_first"),
    ClickLockedItem("ClickLockedItem"),
    ClickLesson("ClickLesson"),
    ClickMoreBanner("ClickMoreBanner"),
    ClickBack("ClickBack "),
    CloseFromBanner("CloseFromBanner"),
    ClickOnBuyBanner("ClickOnBuyBanner"),
    UserCanceled("UserCanceled"),
    /**
     * AlreadyPurchased and SelectContent repeat labels already used by the PurchaseAction
     * constants with the same suffix.
     */
    AlreadyPurchased("AlreadyPurchased"),
    BillingUnavailable("BillingUnavailable"),
    DeveloperError("DeveloperError"),
    GeneralError("GeneralError"),
    SelectContent("SelectContent"),
    FailedAtStore("FailedAtStore"),
    ItemUnavailable("ItemUnavailable"),
    ProductListClosed("ProductListClosed"),
    ClickToSelectTranslation("ClickToSelectTranslation"),
    ClickOnSilhouette("ClickOnSilhouette"),
    ClickOnLogin("ClickOnLogin"),
    ClickOnCamera("ClickOnCamera"),
    SelectCatalog("SelectCatalog"),
    SelectMethod("SelectMethod"),

    /**
     * UserRateApp's label matches EventCategory.UserRateApp; the semicolon after it ends the
     * constant list.
     */
    UserRateApp("UserRateApp")

    ;

    /**
     * Set once per constant by the constructor and returned by toString.
     */
    private final String label;

    EventName(final String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
