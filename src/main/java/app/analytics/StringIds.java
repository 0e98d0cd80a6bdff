/*
 * Holds fixed integer Android string resource ids as constants, so code can look up strings
 * without a generated resource class. GaTracker passes analytics_tracking_id and
 * analytics_commerce_tracking_id to Resources.getString to read its tracking ids.
 */
package app.analytics;

public final class StringIds {

    /**
     * These values must equal the ids the app's resource table gives the matching strings.
     * Otherwise getString returns another string or throws Resources.NotFoundException.
     */
    public static final int analytics_tracking_id = 2131689521;
    public static final int analytics_commerce_tracking_id = 2131689518;
    public static final int mixpanel_toekn = 2131689972;

    public static final int common_google_play_services_notification_channel_name = 2131689694;

    public static final int common_google_play_services_enable_button = 2131689688;
    public static final int common_google_play_services_enable_text = 2131689689;
    public static final int common_google_play_services_enable_title = 2131689690;

    public static final int common_google_play_services_install_button = 2131689691;
    public static final int common_google_play_services_install_text = 2131689692;
    public static final int common_google_play_services_install_title = 2131689693;

    public static final int common_google_play_services_notification_ticker = 2131689695;
    public static final int common_google_play_services_unknown_issue = 2131689696;
    public static final int common_google_play_services_unsupported_text = 2131689697;

    public static final int common_google_play_services_update_button = 2131689698;
    public static final int common_google_play_services_update_text = 2131689699;
    public static final int common_google_play_services_update_title = 2131689700;

    public static final int common_google_play_services_updating_text = 2131689701;
    public static final int common_google_play_services_wear_update_text = 2131689702;

    public static final int common_open_on_phone = 2131689703;
    public static final int common_signin_button_text = 2131689704;
    public static final int common_signin_button_text_long = 2131689705;
    /**
     * Like the others, this value has meaning only as an argument to a Resources string lookup.
     */
    public static final int status_bar_notification_info_overflow = 2131690256;

}
