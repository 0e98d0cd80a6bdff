/*
 * Lists parameter keys and values for analytics events, each with a label that toString returns,
 * so text conversion yields the label rather than the constant name.
 */
package app.analytics.event;

public enum ParamKey {

    About("About"),
    All("All"),
    BeforeOtherFunctions("BeforeOtherFunctions"),
    CategoryID("CategoryID"),
    ClickGuest("ClickGuest"),
    ContactUs("ContactUs"),
    ContentID("ContentID"),
    DashboardScreen("DashboardScreen"),
    Fail("Fail"),
    JoinUs("JoinUs"),
    LessonID("LessonID"),
    LoadingLicense("LoadingLicense"),
    LoadingMetadata("LoadingMetadata"),
    LoginAttemptEmail("LoginAttemptEmail"),
    LoginAttemptFB("LoginAttemptFB"),
    Name("Name"),
    NoLoginGUest("NoLoginGUest"),
    /**
     * Null's label is a single space, which is a non-empty string and not a null reference.
     */
    Null(" "),

    On("On"),
    Off("Off"),

    QuizID("QuizID"),
    RateUs("RateUs"),
    SendToFriend("SendToFriend"),


    Settings("Settings"),
    Success("Success"),
    UserName("UserName"),
    ValidEmailFalse("ValidEmailFalse"),
    ValidEmailTrue("ValidEmailTrue"),
    WrongPassword("WrongPassword"),

    /**
     * ExceptionIO and ExceptionSAX report IOException and SAXException rather than their constant
     * names.
     */
    ExceptionIO("IOException"),

    ExceptionSAX("SAXException")

    ;


    private final String label;

    ParamKey(final String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
