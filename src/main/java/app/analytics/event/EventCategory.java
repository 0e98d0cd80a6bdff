/*
 * Names the category labels of analytics events; toString returns the label, so string
 * concatenation and String.valueOf print the label instead of the constant name, while name()
 * still gives the constant name.
 */
package app.analytics.event;

public enum EventCategory {

    AppCategory("Application"),
    BannerCategory("Banner"),
    DownloadCategory("Download"),
    DL("DL"),
    FeedbackCategory("Feedback"),
    LearnCategory("Learn"),
    Level("Level"),
    ListeningCategory("Listening"),
    MiscCategory("Misc"),
    MiscOperationsCategory("MiscOperations"),
    NavigationClickCategory("ClickCategory"),
    PurchaseCategory("Purchase"),
    QuizCategory("Quiz"),
    SettingsCategory("Settings"),
    ShareCategory("Share"),
    SpeakingCategory("Speaking"),
    UserProfileCategory("UserProfile"),
    UserScreenOperationCategory("UserScreenOperation"),

    Dashboard("Dashboard"),
    Catalog("Catalog"),
    CatalogPremium("Catalog  Premium"),
    CatalogPurchased("Catalog Purchased"),
    /**
     * Purchase shares its label with PurchaseCategory, and UserProfile shares its label with
     * UserProfileCategory, so a label does not identify a single constant.
     */
    Purchase("Purchase"),
    UserProfile("UserProfile"),
    Shop("Shop"),
    Login("Login"),

    UserRateApp("UserRateApp")


    ;




    private final String label;

    EventCategory(final String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }

}
