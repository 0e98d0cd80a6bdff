/*
 * Integer resource identifiers held as named constants. ApplicationConfig passes three of them,
 * lms_api_version, platform_id and vendor_id, to Resources.getInteger.
 */
package com.velbetec.speechtrainer;

public final class ResourceIds {
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int cancel_button_image_alpha = 2131361797;
    public static final int config_tooltipAnimTime = 2131361798;
    public static final int default_circle_indicator_orientation = 2131361799;
    public static final int default_request_code = 2131361800;
    public static final int ga_dispatchPeriod = 2131361803;
    public static final int google_play_services_version = 2131361804;
    /**
     * Its integer value is handed to the telemetry base constructor as the API version.
     */
    public static final int lms_api_version = 2131361806;
    /**
     * Must resolve to a positive integer, or ApplicationConfig throws while reading the platform
     * ID.
     */
    public static final int platform_id = 2131361811;
    public static final int practiceReminderNotificationDefaultFrequency_inDays = 2131361812;
    public static final int quizQuestionTimeout_inSeconds = 2131361813;
    public static final int slide_animation_duration = 2131361815;
    public static final int status_bar_notification_info_maxnum = 2131361816;
    public static final int time_of_day_to_notify_at = 2131361817;
    public static final int translation_flag_padding = 2131361818;
    public static final int ucrop_progress_loading_anim_time = 2131361819;
    public static final int units_zip_version = 2131361820;
    /**
     * Read only when neither the preference store nor shared preferences holds a vendor ID; a
     * nonpositive value makes ApplicationConfig throw.
     */
    public static final int vendor_id = 2131361821;
}
