/*
 * Holds one flat table of named int constants and nothing else: there are no methods and no
 * mutable state, so callers only read the fields statically. The 645 fields are listed in
 * character-code order of their names, and their values rise strictly down that order, so no two
 * fields share a value. The values are not contiguous: they run from 2131296263 to 2131297017, and
 * several numbers in that span belong to no field. Because every field is a compile-time constant,
 * a class that reads one stores its own copy of the number when it is compiled.
 */
package com.velbetec.speechtrainer;

/**
 * Declared final so no subclass can extend or shadow the table. No constructor is written, so the
 * compiler supplies a default one, but nothing here needs an instance because every member is
 * static.
 */
public final class ViewIds {
    /**
     * Values start here and each later field's value is larger than the one above it. A new field
     * should keep both orders, name and value. If two fields shared a value, a switch naming both
     * as case labels would fail to compile as a duplicate label. Changing a number here also means
     * recompiling every class that reads it, or those classes keep the old value.
     */
    public static final int accessibility_action_clickable_span = 2131296263;
    /**
     * The numbered custom actions 0 to 31 take 32 consecutive values, 2131296264 to 2131296295,
     * but in name order rather than numeric order: _0 is 2131296264, _1 is 2131296265, _10 is
     * 2131296266 and _2 is 2131296276. So action n's value cannot be found by adding n to _0. For
     * n = 2 that sum gives 2131296266, which belongs to _10.
     */
    public static final int accessibility_custom_action_0 = 2131296264;
    public static final int accessibility_custom_action_1 = 2131296265;
    /**
     * Names compare character by character, so _10 through _19 sort after _1 and before _2. The
     * same rule places _30 and _31 between _3 and _4 further down.
     */
    public static final int accessibility_custom_action_10 = 2131296266;
    public static final int accessibility_custom_action_11 = 2131296267;
    public static final int accessibility_custom_action_12 = 2131296268;
    public static final int accessibility_custom_action_13 = 2131296269;
    public static final int accessibility_custom_action_14 = 2131296270;
    public static final int accessibility_custom_action_15 = 2131296271;
    public static final int accessibility_custom_action_16 = 2131296272;
    public static final int accessibility_custom_action_17 = 2131296273;
    public static final int accessibility_custom_action_18 = 2131296274;
    public static final int accessibility_custom_action_19 = 2131296275;
    public static final int accessibility_custom_action_2 = 2131296276;
    public static final int accessibility_custom_action_20 = 2131296277;
    public static final int accessibility_custom_action_21 = 2131296278;
    public static final int accessibility_custom_action_22 = 2131296279;
    public static final int accessibility_custom_action_23 = 2131296280;
    public static final int accessibility_custom_action_24 = 2131296281;
    public static final int accessibility_custom_action_25 = 2131296282;
    public static final int accessibility_custom_action_26 = 2131296283;
    public static final int accessibility_custom_action_27 = 2131296284;
    public static final int accessibility_custom_action_28 = 2131296285;
    public static final int accessibility_custom_action_29 = 2131296286;
    public static final int accessibility_custom_action_3 = 2131296287;
    public static final int accessibility_custom_action_30 = 2131296288;
    public static final int accessibility_custom_action_31 = 2131296289;
    public static final int accessibility_custom_action_4 = 2131296290;
    public static final int accessibility_custom_action_5 = 2131296291;
    public static final int accessibility_custom_action_6 = 2131296292;
    public static final int accessibility_custom_action_7 = 2131296293;
    public static final int accessibility_custom_action_8 = 2131296294;
    public static final int accessibility_custom_action_9 = 2131296295;
    /**
     * This run continues the previous one with no gap: _9 ends at 2131296295 and action0 is
     * 2131296296. Because '0' has a lower character code than '_', action0 precedes every action_
     * name.
     */
    public static final int action0 = 2131296296;
    /**
     * The action-prefixed names from action0 through actions take 19 consecutive values,
     * 2131296296 to 2131296314, since no other name sorts among them.
     */
    public static final int action_bar = 2131296297;
    public static final int action_bar_activity_content = 2131296298;
    public static final int action_bar_container = 2131296299;
    public static final int action_bar_root = 2131296300;
    public static final int action_bar_spinner = 2131296301;
    public static final int action_bar_subtitle = 2131296302;
    public static final int action_bar_title = 2131296303;
    public static final int action_container = 2131296304;
    public static final int action_context_bar = 2131296305;
    public static final int action_divider = 2131296306;
    public static final int action_image = 2131296307;
    public static final int action_menu_divider = 2131296308;
    public static final int action_menu_presenter = 2131296309;
    public static final int action_mode_bar = 2131296310;
    public static final int action_mode_bar_stub = 2131296311;
    public static final int action_mode_close_button = 2131296312;
    public static final int action_text = 2131296313;
    /**
     * actions (2131296314) follows action_text (2131296313) because 's' has a higher character
     * code than '_'. The plural name therefore sorts after every action_ name, not beside action0.
     */
    public static final int actions = 2131296314;
    public static final int activity_chooser_view_content = 2131296315;
    public static final int add = 2131296316;
    public static final int adjust_height = 2131296317;
    public static final int adjust_width = 2131296318;
    /**
     * Camel-case and underscore names are mixed in one sequence. adultAgeGroup (2131296319) comes
     * after adjust_width (2131296318) only because 'u' follows 'j' at the third character, not
     * because names are grouped by style.
     */
    public static final int adultAgeGroup = 2131296319;
    public static final int adultAgeGroupIcon = 2131296320;
    public static final int ageGroupFormSection = 2131296321;
    public static final int alertTitle = 2131296322;
    /**
     * This is the first gap. alertTitle is 2131296322 and anchored is 2131296325, so the two
     * numbers in between belong to no field. Code must not assume that a field's value plus one is
     * the value of the next field in the list.
     */
    public static final int anchored = 2131296325;
    /**
     * Another gap of two numbers: anchored is 2131296325 and answer_number is 2131296328. The
     * three answer fields after it are consecutive again, 2131296328 to 2131296330.
     */
    public static final int answer_number = 2131296328;
    public static final int answer_text_view = 2131296329;
    public static final int answers_layout = 2131296330;
    public static final int arrow_line = 2131296331;
    public static final int async = 2131296332;
    public static final int auto = 2131296333;
    public static final int automatic = 2131296334;
    public static final int back = 2131296335;
    /**
     * back (2131296335) and back_button (2131296338) are adjacent in name order but three apart in
     * value, leaving two numbers between them unused.
     */
    public static final int back_button = 2131296338;
    public static final int banner = 2131296340;
    public static final int banner_background = 2131296341;
    public static final int banner_background_image = 2131296342;
    public static final int banner_category_image = 2131296343;
    public static final int banner_category_name = 2131296344;
    public static final int banner_get_category = 2131296345;
    public static final int banner_header_container = 2131296346;
    public static final int banner_header_text = 2131296347;
    public static final int banner_image = 2131296348;
    public static final int banner_item = 2131296349;
    public static final int banner_name = 2131296350;
    public static final int banners_container = 2131296351;
    public static final int blocking = 2131296354;
    public static final int bottom = 2131296355;
    /**
     * Upper-case letters have lower character codes than '_', so bottomBannerViewX (2131296356)
     * sorts before bottom_container (2131296357) even though both share the bottom prefix.
     */
    public static final int bottomBannerViewX = 2131296356;
    public static final int bottom_container = 2131296357;
    public static final int bottom_line = 2131296358;
    public static final int box_count = 2131296359;
    public static final int browser_actions_header_text = 2131296360;
    public static final int browser_actions_menu_item_icon = 2131296361;
    public static final int browser_actions_menu_item_text = 2131296362;
    public static final int browser_actions_menu_items = 2131296363;
    public static final int browser_actions_menu_view = 2131296364;
    /**
     * btn_forgot_credentials to btn_support hold eight consecutive values, 2131296365 to
     * 2131296372. bubble_left (2131296373) follows because 'u' sorts after 't' at the second
     * character.
     */
    public static final int btn_forgot_credentials = 2131296365;
    public static final int btn_goto_facebook = 2131296366;
    public static final int btn_goto_guest = 2131296367;
    public static final int btn_goto_policy = 2131296368;
    public static final int btn_goto_signin = 2131296369;
    public static final int btn_login = 2131296370;
    public static final int btn_reset = 2131296371;
    public static final int btn_support = 2131296372;
    public static final int bubble_left = 2131296373;
    /**
     * button and button1 to button5 hold the consecutive values 2131296374 to 2131296379, so
     * within this run buttonN equals button1 plus N minus 1. For N = 3 that is 2131296375 + 2 =
     * 2131296377, which matches button3. The relation holds only while no new name sorts between
     * them.
     */
    public static final int button = 2131296374;
    public static final int button1 = 2131296375;
    public static final int button2 = 2131296376;
    public static final int button3 = 2131296377;
    public static final int button4 = 2131296378;
    public static final int button5 = 2131296379;
    public static final int buttonPanel = 2131296380;
    public static final int buttons = 2131296381;
    public static final int buy_button = 2131296382;
    public static final int cancel = 2131296383;
    public static final int cancel_action = 2131296384;
    public static final int cancel_button = 2131296385;
    public static final int cancel_changes = 2131296386;
    public static final int catalog_body = 2131296387;
    public static final int catalog_container = 2131296388;
    public static final int categories_table = 2131296389;
    public static final int category_additional_info = 2131296390;
    public static final int category_buy_teaser = 2131296391;
    public static final int category_coverage = 2131296392;
    public static final int category_coverage_background = 2131296393;
    public static final int category_description = 2131296394;
    public static final int category_difficulty_gauge_arrow = 2131296395;
    public static final int category_difficulty_images_holder = 2131296396;
    public static final int category_difficulty_scale = 2131296397;
    public static final int category_image = 2131296398;
    public static final int category_info = 2131296399;
    public static final int category_list = 2131296400;
    public static final int category_mini_image = 2131296401;
    public static final int category_name = 2131296402;
    public static final int category_server_image = 2131296403;
    public static final int category_side_circle = 2131296404;
    public static final int category_text = 2131296405;
    public static final int category_title = 2131296406;
    public static final int category_unit_catalog = 2131296407;
    public static final int center = 2131296408;
    /**
     * center_star is 2131296410, two above center (2131296408), and checkbox jumps to 2131296413.
     * Gaps like these recur through the list, and nothing in this class explains them.
     */
    public static final int center_star = 2131296410;
    public static final int checkbox = 2131296413;
    public static final int checked = 2131296414;
    public static final int chronometer = 2131296415;
    /**
     * collapsed (2131296419) is four above chronometer (2131296415), leaving three unused numbers.
     */
    public static final int collapsed = 2131296419;
    /**
     * The ten fields sharing the com_ prefix run consecutively from 2131296420 to 2131296429
     * because no other name sorts among them.
     */
    public static final int com_facebook_body_frame = 2131296420;
    public static final int com_facebook_button_xout = 2131296421;
    public static final int com_facebook_device_auth_instructions = 2131296422;
    public static final int com_facebook_fragment_container = 2131296423;
    public static final int com_facebook_login_fragment_progress_bar = 2131296424;
    public static final int com_facebook_smart_instructions_0 = 2131296425;
    public static final int com_facebook_smart_instructions_or = 2131296426;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296427;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131296428;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296429;
    /**
     * commentEditText follows at 2131296430. After the shared letters 'com', the '_' of the
     * prefixed names has a lower code than the 'm' of 'comment', so the prefixed group comes
     * first.
     */
    public static final int commentEditText = 2131296430;
    public static final int completed_level = 2131296431;
    public static final int confirmation_code = 2131296433;
    public static final int contact_support = 2131296434;
    public static final int container = 2131296435;
    public static final int container_center = 2131296436;
    public static final int content = 2131296437;
    public static final int contentContainer = 2131296438;
    public static final int contentPanel = 2131296439;
    public static final int controls_shadow = 2131296440;
    public static final int controls_wrapper = 2131296441;
    public static final int coverage_circle = 2131296444;
    public static final int coverage_section = 2131296445;
    public static final int coverage_text = 2131296446;
    public static final int custom = 2131296448;
    public static final int customPanel = 2131296449;
    public static final int custom_toast_icon = 2131296452;
    public static final int custom_toast_text = 2131296453;
    public static final int custom_toast_title = 2131296454;
    public static final int dark = 2131296455;
    /**
     * The eleven dashboard_ fields are consecutive, 2131296456 to 2131296466. days_left
     * (2131296467) follows because 'y' sorts after 's' at the third character.
     */
    public static final int dashboard_category_buy_text = 2131296456;
    public static final int dashboard_category_coverage_graph = 2131296457;
    public static final int dashboard_category_coverage_text = 2131296458;
    public static final int dashboard_category_image = 2131296459;
    public static final int dashboard_category_name = 2131296460;
    public static final int dashboard_category_new_indicator = 2131296461;
    public static final int dashboard_facebook_user_image = 2131296462;
    public static final int dashboard_profile_container = 2131296463;
    public static final int dashboard_profile_side_image = 2131296464;
    public static final int dashboard_user_image = 2131296465;
    public static final int dashboard_user_name = 2131296466;
    public static final int days_left = 2131296467;
    public static final int decor_content_parent = 2131296468;
    public static final int default_activity_button = 2131296469;
    public static final int definition = 2131296470;
    public static final int descriptionText = 2131296471;
    public static final int details_block = 2131296477;
    public static final int dialog_button = 2131296478;
    public static final int dialog_feedback = 2131296479;
    public static final int dialog_improve = 2131296480;
    public static final int dialog_map_text = 2131296481;
    public static final int dialog_next = 2131296482;
    public static final int dialog_not_recognized = 2131296483;
    public static final int dialog_retry = 2131296484;
    public static final int dialog_retry_container = 2131296485;
    public static final int dialog_retry_text = 2131296486;
    public static final int dialog_script = 2131296487;
    /**
     * dialog_sentence_score and its suffixes _0 to _3 take five consecutive values, 2131296488 to
     * 2131296492. Here the suffix does match the offset: _k equals 2131296489 + k, so _3 is
     * 2131296492. Unlike the custom actions above, no two-digit suffix breaks the run.
     */
    public static final int dialog_sentence_score = 2131296488;
    public static final int dialog_sentence_score_0 = 2131296489;
    public static final int dialog_sentence_score_1 = 2131296490;
    public static final int dialog_sentence_score_2 = 2131296491;
    public static final int dialog_sentence_score_3 = 2131296492;
    public static final int dialog_skip = 2131296493;
    public static final int dialog_skip_container = 2131296494;
    public static final int dialog_skip_text = 2131296495;
    public static final int dialog_stars_grade = 2131296496;
    /**
     * display_always at 2131296500 is four above dialog_stars_grade (2131296496), so three numbers
     * between them are unused.
     */
    public static final int display_always = 2131296500;
    public static final int double_answer_logo = 2131296501;
    public static final int download_progress_container = 2131296502;
    public static final int download_progress_text = 2131296503;
    public static final int drawerLayout = 2131296504;
    public static final int edit_details_block = 2131296507;
    public static final int edit_details_button = 2131296508;
    public static final int edit_query = 2131296509;
    public static final int emptyStarImage = 2131296510;
    public static final int end = 2131296511;
    public static final int end_padder = 2131296512;
    public static final int error = 2131296515;
    public static final int expand_activities_button = 2131296519;
    public static final int expand_button = 2131296520;
    public static final int expanded = 2131296521;
    public static final int expanded_menu = 2131296522;
    public static final int facebook_user_image = 2131296523;
    public static final int female_icon = 2131296524;
    /**
     * finBottomDialogBubbleViewX and finTopDialogBubbleViewX are adjacent (2131296529, 2131296530)
     * and sit five above female_icon (2131296524).
     */
    public static final int finBottomDialogBubbleViewX = 2131296529;
    public static final int finTopDialogBubbleViewX = 2131296530;
    public static final int flag = 2131296532;
    public static final int forever = 2131296533;
    public static final int forgot_password = 2131296534;
    public static final int forgot_password_prompt = 2131296535;
    public static final int fragments_view_pager = 2131296536;
    public static final int free_badge = 2131296537;
    public static final int fullStarImage = 2131296538;
    public static final int full_screen_video = 2131296539;
    public static final int fullscreen = 2131296540;
    public static final int genderSection = 2131296541;
    public static final int ghost_view = 2131296542;
    public static final int ghost_view_holder = 2131296543;
    public static final int go_to_login = 2131296545;
    public static final int go_to_register = 2131296546;
    public static final int gone = 2131296547;
    public static final int grade_section = 2131296548;
    public static final int graduate_img = 2131296549;
    public static final int group_divider = 2131296551;
    public static final int header = 2131296553;
    public static final int hidden = 2131296554;
    public static final int high_score_notification = 2131296555;
    public static final int high_score_stars_grade = 2131296556;
    public static final int high_score_text = 2131296557;
    public static final int home = 2131296559;
    public static final int icon = 2131296561;
    public static final int icon_group = 2131296562;
    public static final int icon_only = 2131296563;
    /**
     * image, imageView and image_view_crop step by two each (2131296565, 2131296567, 2131296569).
     * 'V' sorts before '_', which is why the camel-case name comes between the other two.
     */
    public static final int image = 2131296565;
    public static final int imageView = 2131296567;
    public static final int image_view_crop = 2131296569;
    public static final int image_view_logo = 2131296570;
    public static final int image_view_state_aspect_ratio = 2131296571;
    public static final int image_view_state_rotate = 2131296572;
    public static final int image_view_state_scale = 2131296573;
    public static final int images = 2131296574;
    public static final int images_view_pager = 2131296575;
    public static final int indicator = 2131296576;
    public static final int info = 2131296577;
    public static final int inline = 2131296578;
    public static final int input = 2131296579;
    public static final int invisible = 2131296581;
    public static final int italic = 2131296582;
    public static final int item_data_container = 2131296583;
    public static final int item_touch_helper_previous_elevation = 2131296584;
    public static final int kidAgeGroup = 2131296585;
    public static final int kidAgeGroupIcon = 2131296586;
    public static final int lang_flag = 2131296588;
    public static final int lang_list = 2131296589;
    public static final int lang_name = 2131296590;
    public static final int language = 2131296591;
    /**
     * language (2131296591) is followed by languagePickerButton (2131296592) and then the
     * language_ names. A prefix on its own sorts first, an upper-case letter next and '_' after
     * that.
     */
    public static final int languagePickerButton = 2131296592;
    public static final int language_button = 2131296593;
    public static final int language_flag = 2131296594;
    public static final int language_layout = 2131296595;
    public static final int languages = 2131296596;
    public static final int languages_list = 2131296597;
    public static final int large = 2131296598;
    public static final int layout_aspect_ratio = 2131296600;
    public static final int layout_rotate_wheel = 2131296601;
    public static final int layout_scale_wheel = 2131296602;
    public static final int left = 2131296603;
    public static final int left_category = 2131296604;
    public static final int left_side_menu_button = 2131296605;
    public static final int left_star = 2131296606;
    public static final int level_complete_txt = 2131296607;
    public static final int level_name_text = 2131296608;
    public static final int level_score = 2131296609;
    public static final int level_score_message = 2131296610;
    public static final int level_score_mic_image = 2131296611;
    public static final int level_strip_image = 2131296612;
    public static final int level_tile = 2131296613;
    public static final int light = 2131296615;
    /**
     * line1 (2131296616) and line3 (2131296617) are consecutive even though no line2 is declared,
     * so the number after line1 belongs to line3. A digit in a name cannot be read as an offset in
     * general.
     */
    public static final int line1 = 2131296616;
    public static final int line3 = 2131296617;
    public static final int listMode = 2131296618;
    public static final int list_item = 2131296619;
    public static final int listview_background_shape = 2131296620;
    public static final int loading_circle_image = 2131296621;
    /**
     * The ten login_ fields run from 2131296623 to 2131296632. The number just before them,
     * 2131296622, belongs to no field, because loading_circle_image is 2131296621.
     */
    public static final int login_as_guest = 2131296623;
    public static final int login_btn = 2131296624;
    public static final int login_container = 2131296625;
    public static final int login_container_horizontal_split = 2131296626;
    public static final int login_container_horizontal_split_part1 = 2131296627;
    public static final int login_container_horizontal_split_part2 = 2131296628;
    public static final int login_container_horizontal_split_part3 = 2131296629;
    public static final int login_privacy_policy_2 = 2131296630;
    public static final int login_with_email = 2131296631;
    public static final int login_with_facebook = 2131296632;
    public static final int low_grade_sentences_num = 2131296633;
    public static final int lower_section_score_sentence = 2131296634;
    public static final int ltr = 2131296635;
    public static final int lytCameraPick = 2131296636;
    public static final int lytGalleryPick = 2131296637;
    public static final int main = 2131296638;
    public static final int main_review_text = 2131296639;
    public static final int male_icon = 2131296640;
    public static final int margin = 2131296641;
    public static final int medal_logo = 2131296643;
    public static final int media_actions = 2131296644;
    public static final int menu_crop = 2131296645;
    public static final int menu_loader = 2131296646;
    public static final int message = 2131296647;
    public static final int micContainerViewX = 2131296648;
    /**
     * multiply (2131296656) follows micContainerViewX (2131296648). This is the widest gap in the
     * list: seven numbers, 2131296649 to 2131296655, belong to no field.
     */
    public static final int multiply = 2131296656;
    public static final int my_english = 2131296657;
    public static final int my_profile = 2131296658;
    public static final int name_block = 2131296659;
    public static final int nativeLanguageSection = 2131296660;
    public static final int native_talker_video = 2131296661;
    public static final int never_display = 2131296664;
    public static final int new_items_notification = 2131296665;
    public static final int next = 2131296666;
    public static final int next_level = 2131296667;
    public static final int next_unit_poster = 2131296668;
    public static final int none = 2131296669;
    public static final int normal = 2131296670;
    public static final int not_recognized_container = 2131296671;
    public static final int noteDescriptionText = 2131296672;
    public static final int notification_background = 2131296673;
    public static final int notification_main_column = 2131296674;
    public static final int notification_main_column_container = 2131296675;
    public static final int now_you_get_to_choose = 2131296676;
    public static final int number_of_sentences_spoken = 2131296677;
    public static final int off = 2131296678;
    public static final int offering_category_image = 2131296679;
    public static final int offering_category_name = 2131296680;
    public static final int offering_close_btn = 2131296681;
    public static final int ok_btn = 2131296682;
    public static final int ok_button = 2131296683;
    public static final int on = 2131296684;
    public static final int open_graph = 2131296685;
    public static final int or = 2131296686;
    public static final int orUnionBeforeFacebookLoginButton = 2131296687;
    public static final int packed = 2131296690;
    public static final int page = 2131296691;
    public static final int parent = 2131296693;
    public static final int parentPanel = 2131296694;
    public static final int parent_matrix = 2131296695;
    public static final int password_invalid_text = 2131296696;
    public static final int pause_quiz = 2131296697;
    public static final int percent = 2131296698;
    public static final int picture_block = 2131296700;
    /**
     * The eight plan_ fields hold 2131296702 to 2131296709. 2131296701, between picture_block and
     * this run, is unused.
     */
    public static final int plan_background_image = 2131296702;
    public static final int plan_description = 2131296703;
    public static final int plan_image = 2131296704;
    public static final int plan_lessons_number = 2131296705;
    public static final int plan_name = 2131296706;
    public static final int plan_price = 2131296707;
    public static final int plan_wrapper = 2131296708;
    public static final int plans_list = 2131296709;
    public static final int play_model_speaker = 2131296713;
    public static final int play_user_speaker = 2131296714;
    public static final int policy_underline = 2131296715;
    public static final int product_tile = 2131296717;
    public static final int products_list = 2131296718;
    public static final int profile_btn = 2131296719;
    public static final int profile_cancel_button = 2131296720;
    public static final int profile_email_field = 2131296721;
    public static final int profile_image = 2131296722;
    public static final int profile_password_field = 2131296723;
    public static final int profile_pic = 2131296724;
    public static final int profile_pic_container = 2131296725;
    public static final int profile_save_button = 2131296726;
    public static final int progress = 2131296727;
    public static final int progressBar = 2131296728;
    public static final int progressBarRegAsGuest = 2131296729;
    /**
     * progress_1 to progress_10 fill ten consecutive values in name order: _1 is 2131296730, _10
     * is 2131296731 and _2 is 2131296732. For n from 2 to 9 the value is 2131296730 + n, while _10
     * sits at 2131296730 + 1. For example, _9 = 2131296730 + 9 = 2131296739.
     */
    public static final int progress_1 = 2131296730;
    public static final int progress_10 = 2131296731;
    public static final int progress_2 = 2131296732;
    public static final int progress_3 = 2131296733;
    public static final int progress_4 = 2131296734;
    public static final int progress_5 = 2131296735;
    public static final int progress_6 = 2131296736;
    public static final int progress_7 = 2131296737;
    public static final int progress_8 = 2131296738;
    public static final int progress_9 = 2131296739;
    /**
     * Digits sort before letters, so all ten numbered progress names come before progress_bar
     * (2131296740). progress_bar in turn precedes the other progress_ names by letter.
     */
    public static final int progress_bar = 2131296740;
    public static final int progress_circular = 2131296741;
    public static final int progress_container = 2131296742;
    public static final int progress_horizontal = 2131296743;
    public static final int progress_squares_container = 2131296744;
    public static final int progress_text = 2131296745;
    public static final int question_number = 2131296746;
    public static final int question_text_view = 2131296747;
    public static final int questions_container = 2131296748;
    /**
     * quiz_average_grade through quizes_title_score hold 14 consecutive values, 2131296749 to
     * 2131296762. The quizes_ names come after the quiz_ names because 'e' sorts after '_'.
     */
    public static final int quiz_average_grade = 2131296749;
    public static final int quiz_average_grade_text = 2131296750;
    public static final int quiz_info = 2131296751;
    public static final int quiz_logo = 2131296752;
    public static final int quiz_main = 2131296753;
    public static final int quiz_paused = 2131296754;
    public static final int quiz_paused_image = 2131296755;
    public static final int quiz_percent = 2131296756;
    public static final int quiz_score = 2131296757;
    public static final int quiz_section = 2131296758;
    public static final int quiz_timer = 2131296759;
    public static final int quiz_timer_container = 2131296760;
    public static final int quizes_numeric_score = 2131296761;
    public static final int quizes_title_score = 2131296762;
    public static final int radio = 2131296763;
    public static final int ratingBar = 2131296764;
    public static final int ratingBarContainer = 2131296765;
    public static final int rec_result_bg = 2131296766;
    public static final int rec_result_frame = 2131296767;
    /**
     * register_btn (2131296770) is three above rec_result_frame (2131296767), leaving two unused
     * numbers.
     */
    public static final int register_btn = 2131296770;
    public static final int reset_email_input = 2131296771;
    public static final int reset_email_text = 2131296772;
    public static final int restart = 2131296773;
    public static final int resume = 2131296774;
    public static final int retry = 2131296775;
    public static final int right = 2131296776;
    public static final int right_category = 2131296777;
    public static final int right_icon = 2131296778;
    public static final int right_side = 2131296779;
    public static final int right_star = 2131296780;
    public static final int rotate_scroll_wheel = 2131296782;
    public static final int rtl = 2131296783;
    public static final int saveButton = 2131296784;
    public static final int save_changes = 2131296785;
    public static final int save_non_transition_alpha = 2131296786;
    public static final int save_overlay_view = 2131296787;
    public static final int scale_scroll_wheel = 2131296788;
    public static final int screen = 2131296789;
    public static final int script_image = 2131296790;
    public static final int script_user_profile_picture = 2131296791;
    public static final int scrollIndicatorDown = 2131296793;
    public static final int scrollIndicatorUp = 2131296794;
    public static final int scrollView = 2131296795;
    public static final int search_badge = 2131296797;
    public static final int search_bar = 2131296798;
    public static final int search_button = 2131296799;
    public static final int search_close_btn = 2131296800;
    public static final int search_edit_frame = 2131296801;
    public static final int search_go_btn = 2131296802;
    public static final int search_mag_icon = 2131296803;
    public static final int search_plate = 2131296804;
    public static final int search_src_text = 2131296805;
    public static final int search_voice_btn = 2131296806;
    public static final int secondary_review_text = 2131296807;
    public static final int select_dialog_listview = 2131296808;
    public static final int selected_view = 2131296810;
    public static final int sentence = 2131296811;
    public static final int sentence_bg = 2131296813;
    public static final int sentence_extended_bg = 2131296814;
    public static final int sentence_score_stars_image = 2131296815;
    public static final int sentence_translation = 2131296816;
    public static final int sentences_spoken = 2131296817;
    public static final int sentences_stars_score = 2131296818;
    public static final int separator = 2131296819;
    public static final int server_sentence = 2131296820;
    public static final int share = 2131296821;
    public static final int share_level_fb_profile_pic = 2131296822;
    public static final int share_level_user_profile_pic = 2131296823;
    public static final int shop = 2131296824;
    public static final int shop_btn = 2131296825;
    public static final int shopping_cart = 2131296826;
    public static final int shortcut = 2131296827;
    /**
     * show_password (2131296831) is four above shortcut (2131296827), so three numbers between
     * them belong to no field.
     */
    public static final int show_password = 2131296831;
    public static final int show_repeat_password = 2131296832;
    public static final int side_menu_bg_image = 2131296833;
    public static final int side_menu_item_text = 2131296834;
    public static final int side_menu_list = 2131296835;
    public static final int sign_in_button = 2131296836;
    public static final int sign_in_or_shop_button = 2131296837;
    public static final int signin_email_icon = 2131296838;
    public static final int signin_email_title = 2131296839;
    public static final int signin_password_input = 2131296840;
    public static final int signin_password_text = 2131296841;
    public static final int signin_username_input = 2131296842;
    public static final int signin_username_text = 2131296843;
    public static final int slidingmenumain = 2131296844;
    public static final int small = 2131296845;
    /**
     * sounds_category_list (2131296851) follows small (2131296845), leaving five unused numbers,
     * 2131296846 to 2131296850.
     */
    public static final int sounds_category_list = 2131296851;
    public static final int spacer = 2131296852;
    public static final int speak_again = 2131296854;
    public static final int speak_animation = 2131296855;
    public static final int speak_app_subtitles_bg = 2131296856;
    public static final int speak_map_text = 2131296857;
    public static final int speak_user_speech_bg_1 = 2131296858;
    public static final int speak_user_speech_bg_2 = 2131296859;
    public static final int speaking_average_grade = 2131296860;
    public static final int speaking_average_grade_text = 2131296861;
    public static final int speaking_score = 2131296862;
    public static final int splash_logo_group = 2131296863;
    public static final int splash_progress = 2131296864;
    public static final int splash_view = 2131296865;
    public static final int split_action_bar = 2131296866;
    public static final int spread = 2131296867;
    public static final int spread_inside = 2131296868;
    public static final int src_atop = 2131296869;
    public static final int src_in = 2131296870;
    public static final int src_over = 2131296871;
    public static final int standard = 2131296872;
    public static final int stars_earned = 2131296874;
    public static final int stars_frame_layout = 2131296875;
    public static final int start = 2131296876;
    public static final int start_quiz = 2131296877;
    public static final int startup_login_prompt = 2131296879;
    public static final int startup_login_prompt_underline = 2131296880;
    public static final int startup_logo = 2131296881;
    public static final int startup_logo_title = 2131296882;
    public static final int startup_options = 2131296883;
    public static final int state_aspect_ratio = 2131296884;
    public static final int state_rotate = 2131296885;
    public static final int state_scale = 2131296886;
    public static final int status_bar_latest_event_content = 2131296887;
    public static final int strip_image = 2131296889;
    public static final int submenuarrow = 2131296890;
    public static final int submit_area = 2131296891;
    public static final int tabMode = 2131296892;
    /**
     * The eight tag_ fields are consecutive, 2131296896 to 2131296903. They follow tabMode
     * (2131296892) after a gap of three, and 'b' sorts before 'g', which is why tabMode comes
     * first.
     */
    public static final int tag_accessibility_actions = 2131296896;
    public static final int tag_accessibility_clickable_spans = 2131296897;
    public static final int tag_accessibility_heading = 2131296898;
    public static final int tag_accessibility_pane_title = 2131296899;
    public static final int tag_screen_reader_focusable = 2131296900;
    public static final int tag_transition_group = 2131296901;
    public static final int tag_unhandled_key_event_manager = 2131296902;
    public static final int tag_unhandled_key_listeners = 2131296903;
    public static final int teenAgeGroup = 2131296904;
    public static final int teenAgeGroupIcon = 2131296905;
    public static final int testNewScreenBtn = 2131296906;
    public static final int text = 2131296907;
    /**
     * '2' sorts before 'S', so text2 (2131296908) precedes the textSpacer names. The number
     * between them, 2131296909, is unused.
     */
    public static final int text2 = 2131296908;
    public static final int textSpacerNoButtons = 2131296910;
    public static final int textSpacerNoTitle = 2131296911;
    public static final int text_view_crop = 2131296914;
    public static final int text_view_rotate = 2131296915;
    public static final int text_view_scale = 2131296916;
    public static final int tile_background = 2131296920;
    public static final int time = 2131296921;
    public static final int title = 2131296922;
    public static final int titleDivider = 2131296923;
    public static final int titleDividerNoCustom = 2131296924;
    public static final int titleText = 2131296925;
    public static final int title_template = 2131296926;
    public static final int title_underline = 2131296927;
    public static final int toolbar = 2131296928;
    public static final int toolbar_title = 2131296929;
    public static final int top = 2131296930;
    public static final int topPanel = 2131296931;
    public static final int total = 2131296932;
    public static final int total_numeric_coverage = 2131296933;
    /**
     * The five transition_ fields hold 2131296935 to 2131296939. 2131296934, between
     * total_numeric_coverage and this run, belongs to no field.
     */
    public static final int transition_current_scene = 2131296935;
    public static final int transition_layout_save = 2131296936;
    public static final int transition_position = 2131296937;
    public static final int transition_scene_layoutid_cache = 2131296938;
    public static final int transition_transform = 2131296939;
    public static final int translate = 2131296940;
    public static final int translate_to_text = 2131296941;
    public static final int translation_locale_flag = 2131296942;
    public static final int translation_text = 2131296943;
    public static final int ucrop = 2131296944;
    public static final int ucrop_frame = 2131296945;
    public static final int ucrop_photobox = 2131296946;
    public static final int unchecked = 2131296947;
    public static final int underline = 2131296948;
    public static final int uniform = 2131296949;
    /**
     * The sixteen unit_ fields from unit_coverage_percentage to unit_tiles are consecutive,
     * 2131296950 to 2131296965.
     */
    public static final int unit_coverage_percentage = 2131296950;
    public static final int unit_download_indicator = 2131296951;
    public static final int unit_download_progress_bar = 2131296952;
    public static final int unit_download_progress_text = 2131296953;
    public static final int unit_general_status = 2131296954;
    public static final int unit_image = 2131296955;
    public static final int unit_list = 2131296956;
    public static final int unit_lock_icon = 2131296957;
    public static final int unit_name = 2131296958;
    public static final int unit_preview_image = 2131296959;
    public static final int unit_progress = 2131296960;
    public static final int unit_side_banner = 2131296961;
    public static final int unit_stars = 2131296962;
    public static final int unit_status = 2131296963;
    public static final int unit_teaser = 2131296964;
    public static final int unit_tiles = 2131296965;
    /**
     * unitsList (2131296966) follows every unit_ name because 's' sorts after '_'. units_list
     * (2131296967) comes next because 'L' sorts before '_'. The two names differ only in style yet
     * hold different values, so the exact spelling decides which number a reader gets.
     */
    public static final int unitsList = 2131296966;
    public static final int units_list = 2131296967;
    public static final int unknown = 2131296968;
    public static final int unpurchased_items_list = 2131296970;
    public static final int up = 2131296971;
    public static final int used_hint_indicator_image_view = 2131296973;
    /**
     * userSentenceBackgroundViewX (2131296974) sorts before the user_ names because 'S' precedes
     * '_'. Those names then run from 2131296976, so 2131296975 is unused.
     */
    public static final int userSentenceBackgroundViewX = 2131296974;
    public static final int user_details = 2131296976;
    public static final int user_edit_details = 2131296977;
    public static final int user_edit_name = 2131296978;
    public static final int user_edit_password = 2131296979;
    public static final int user_feedback = 2131296980;
    public static final int user_info = 2131296981;
    public static final int user_login = 2131296982;
    public static final int user_mail = 2131296983;
    public static final int user_name = 2131296984;
    public static final int user_password = 2131296985;
    public static final int user_password_repeat = 2131296986;
    public static final int user_profile_hand_image = 2131296987;
    public static final int user_profile_picture = 2131296988;
    public static final int user_profile_side_image = 2131296989;
    /**
     * user_sentence_1 and user_sentence_2 are each followed by an _indicator field, so the values
     * alternate: 2131296990 and 2131296991 for the first pair, 2131296992 and 2131296993 for the
     * second. The step between the two sentence fields is therefore 2, not 1.
     */
    public static final int user_sentence_1 = 2131296990;
    public static final int user_sentence_1_indicator = 2131296991;
    public static final int user_sentence_2 = 2131296992;
    public static final int user_sentence_2_indicator = 2131296993;
    public static final int user_sentence_container = 2131296994;
    public static final int user_silhouette = 2131296995;
    public static final int user_stars = 2131296996;
    public static final int username_invalid_text = 2131296997;
    public static final int username_view = 2131296998;
    public static final int video_container = 2131296999;
    public static final int video_preview = 2131297000;
    /**
     * video_view (2131297001) and view_overlay (2131297003) are two apart. From here to the end,
     * single unused numbers appear at 2131297002, 2131297004 and 2131297006.
     */
    public static final int video_view = 2131297001;
    public static final int view_overlay = 2131297003;
    public static final int watch_map_text = 2131297005;
    public static final int web_title = 2131297007;
    public static final int web_view = 2131297008;
    public static final int wide = 2131297009;
    public static final int wrap = 2131297012;
    public static final int wrap_content = 2131297013;
    public static final int wrapper_controls = 2131297014;
    public static final int wrapper_reset_rotate = 2131297015;
    public static final int wrapper_rotate_by_angle = 2131297016;
    /**
     * wrapper_states holds the highest value, 2131297017, which is 754 above the first field
     * (2131296263). That range has 755 numbers for 645 fields, so 110 are unassigned. A number
     * falling inside the range does not mean any field here holds it.
     */
    public static final int wrapper_states = 2131297017;
}
