/*
 * Gives Java code a second name for ids from the generated R.id class. Each name is a public
 * static final int, so code can write ViewIds.x where it would otherwise write R.id.x. Each field
 * is set once, during static initialization, by reading its namesake in R.id, and nothing
 * reassigns it afterwards. The class has no methods and keeps no other state, so callers need no
 * set order of calls; the first read of any field initializes the class. Entries up to
 * highestConfidenceViewB are grouped by hand, while from ALT onward they follow String.compareTo
 * order of their names.
 */
package com.velbetec.speechtrainer.topica;

/**
 * IDEs and lint read the "unused" key to silence warnings about fields that nothing references.
 * The annotation has source retention, so it leaves the compiled class unchanged. Because it is
 * placed on the class, it covers every field. A field that has truly lost its last user therefore
 * raises no warning and can only be found by searching for its name.
 */
@SuppressWarnings("unused")
public final class ViewIds {
    /**
     * Entries from here to highestConfidenceViewB keep no sorted order. Names ending in ViewX or B
     * are spelled exactly as in R.id and must stay that way, because each initializer reads the
     * R.id field of the same name. After initialization ViewIds.backgroundWordViewX ==
     * R.id.backgroundWordViewX holds, and the same is true for every pair in the class.
     */
    public static final int backgroundWordViewX = R.id.backgroundWordViewX;
    /**
     * Java accepts one of these fields as a switch case label only if it is a constant variable.
     * That holds when the R.id field it copies is itself a final constant. When R.id fields are
     * not final, each field here is read at class initialization, and callers must compare ids
     * with if and == instead of switch.
     */
    public static final int wordViewX = R.id.wordViewX;
    public static final int overallScoreStarsViewX = R.id.overallScoreStarsViewX;
    /**
     * customTextToolbarViewX and customTextToolbar, further down, are separate R.id names. Each
     * resource name in a package gets its own id, so the two ints differ, and a view found with
     * one will not equal a comparison against the other.
     */
    public static final int customTextToolbarViewX = R.id.customTextToolbarViewX;
    public static final int inputAreaBackgroundViewX = R.id.inputAreaBackgroundViewX;
    /**
     * Each value is copied out of R.id when the class is compiled or initialized. If resources are
     * regenerated with new numbers, this class has to be rebuilt with them, or its fields will
     * disagree with the layouts.
     */
    public static final int speakAnimationViewX = R.id.speakAnimationViewX;
    public static final int imageTranslateViewX = R.id.imageTranslateViewX;
    /**
     * speak_animation and speakAnimationViewX differ only in spelling style, but they are two
     * distinct ids. Code that finds a view by one name and tests its id against the other never
     * matches.
     */
    public static final int speak_animation = R.id.speak_animation;
    /**
     * An id such as edit_btn or editText is only an int. It carries no view type and no layout, so
     * a lookup such as findViewById(ViewIds.editText) gives null when the inflated layout lacks
     * that id, and the caller chooses the view type it expects.
     */
    public static final int edit_btn = R.id.edit_btn;
    public static final int editText = R.id.editText;
    /**
     * back_btn, backBtnViewX, and back and back_button further down make four separate ids. A
     * click handler that checks only one of them ignores the other three.
     */
    public static final int back_btn = R.id.back_btn;
    public static final int backBtnViewX = R.id.backBtnViewX;
    /**
     * Names ending in a capital B, such as lockedImageViewB, are kept exactly as R.id spells them.
     * That suffix has no meaning in this class; it is just part of the name.
     */
    public static final int lockedImageViewB = R.id.lockedImageViewB;
    /**
     * This one unit_ entry sits in the hand-grouped block, while the other unit_ ids sit in the
     * sorted region further down. A search by prefix has to cover both places.
     */
    public static final int unit_download_progress_text = R.id.unit_download_progress_text;
    public static final int exerciseItemViewB = R.id.exerciseItemViewB;
    public static final int exerciseNumberViewB = R.id.exerciseNumberViewB;
    /**
     * Nothing here ties an id to the screen or layout that uses it. Where testNewScreenBtn or
     * goToCustomRecognitionScreenBtnB appears must be checked in the layout resources, not
     * inferred from this list.
     */
    public static final int testNewScreenBtn = R.id.testNewScreenBtn;
    public static final int goToCustomRecognitionScreenBtnB = R.id.goToCustomRecognitionScreenBtnB;
    /**
     * Three microphone ids follow, microphoneViewB, microphoneBtnViewX and microphone_btn. They
     * are independent ints, so code handling a microphone click has to name whichever one the
     * inflated layout actually declares.
     */
    public static final int microphoneViewB = R.id.microphoneViewB;
    public static final int microphoneBtnViewX = R.id.microphoneBtnViewX;
    public static final int microphone_btn = R.id.microphone_btn;
    /**
     * The three confidence entries hold view ids, not confidence numbers. Nothing in this class
     * stores or computes a score, so a displayed confidence has to be written into the view found
     * through one of these ids.
     */
    public static final int confidenceTextViewB = R.id.confidenceTextViewB;
    public static final int currentConfidenceViewB = R.id.currentConfidenceViewB;
    public static final int highestConfidenceViewB = R.id.highestConfidenceViewB;
    /**
     * The sorted region starts here and runs to the end, ordered as String.compareTo orders names.
     * That order puts uppercase before lowercase and digits before the underscore, so ALT through
     * SYM come before accessibility_action_clickable_span. A new entry keeps the order by going
     * where compareTo places its name.
     */
    public static final int ALT = R.id.ALT;
    public static final int CTRL = R.id.CTRL;
    public static final int FUNCTION = R.id.FUNCTION;
    /**
     * KeywordsCollectionBtnViewX sorts among the all-caps names because its first letter, K, is
     * uppercase. It falls between FUNCTION and META because F < K < M.
     */
    public static final int KeywordsCollectionBtnViewX = R.id.KeywordsCollectionBtnViewX;
    public static final int META = R.id.META;
    public static final int SHIFT = R.id.SHIFT;
    public static final int SYM = R.id.SYM;
    /**
     * accessibility_action_clickable_span comes before the numbered custom actions because 'a' in
     * action sorts before 'c' in custom.
     */
    public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
    /**
     * The 32 numbered custom action ids, 0 through 31, follow in text order rather than numeric
     * order. Fields cannot be reached by index, so code that needs the id for action n must build
     * its own array or switch from these names. The name does not yield the value: for example,
     * action_1 is not action_0 plus one unless R happens to number them that way.
     */
    public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
    /**
     * Text order puts _10 through _19 right after _1 and before _2, because '0' (48) sorts below
     * the end of the shorter name's successor. An entry numbered 32 would therefore go after _31
     * and before _4, not at the end of the run.
     */
    public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
    public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
    public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
    public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
    public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
    /**
     * action0 sorts before action_bar because the digit '0' (48) is below the underscore (95) in
     * character order.
     */
    public static final int action0 = R.id.action0;
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_text = R.id.action_text;
    /**
     * actions follows action_text because the underscore (95) sorts below 's' (115). The plural
     * name is thus placed after every action_ entry.
     */
    public static final int actions = R.id.actions;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public static final int add = R.id.add;
    public static final int adjust_height = R.id.adjust_height;
    public static final int adjust_width = R.id.adjust_width;
    /**
     * The three age group pairs are adultAgeGroup here, kidAgeGroup and teenAgeGroup. Name order
     * spreads them far apart, so code that handles all three groups must list each id on its own;
     * no range or loop over them exists.
     */
    public static final int adultAgeGroup = R.id.adultAgeGroup;
    public static final int adultAgeGroupIcon = R.id.adultAgeGroupIcon;
    public static final int ageGroupFormSection = R.id.ageGroupFormSection;
    public static final int alertTitle = R.id.alertTitle;
    public static final int all = R.id.all;
    public static final int always = R.id.always;
    public static final int anchored = R.id.anchored;
    /**
     * answer_coverage_background_during_dialog and answer_coverage_during_dialog share a long
     * prefix. They are still unrelated ints, and neither value can be derived from the other.
     */
    public static final int answer_coverage_background_during_dialog = R.id.answer_coverage_background_during_dialog;
    public static final int answer_coverage_during_dialog = R.id.answer_coverage_during_dialog;
    public static final int answer_number = R.id.answer_number;
    public static final int answer_text_view = R.id.answer_text_view;
    public static final int answers_layout = R.id.answers_layout;
    public static final int arrow_line = R.id.arrow_line;
    public static final int async = R.id.async;
    public static final int auto = R.id.auto;
    public static final int automatic = R.id.automatic;
    /**
     * back and back_button are separate from back_btn in the hand-grouped block. back_btn is not
     * repeated here, so each name appears once in the class even where similar names exist.
     */
    public static final int back = R.id.back;
    public static final int back_button = R.id.back_button;
    /**
     * The twelve banner entries run from banner to banners_container. banners_container comes last
     * because its 's' follows the underscore that the other banner_ names continue with.
     */
    public static final int banner = R.id.banner;
    public static final int banner_background = R.id.banner_background;
    public static final int banner_background_image = R.id.banner_background_image;
    public static final int banner_category_image = R.id.banner_category_image;
    public static final int banner_category_name = R.id.banner_category_name;
    public static final int banner_get_category = R.id.banner_get_category;
    public static final int banner_header_container = R.id.banner_header_container;
    public static final int banner_header_text = R.id.banner_header_text;
    public static final int banner_image = R.id.banner_image;
    public static final int banner_item = R.id.banner_item;
    public static final int banner_name = R.id.banner_name;
    public static final int banners_container = R.id.banners_container;
    public static final int barrier = R.id.barrier;
    public static final int beginning = R.id.beginning;
    public static final int blocking = R.id.blocking;
    public static final int bottom = R.id.bottom;
    /**
     * bottomBannerViewX sits in the sorted region, while most ViewX names sit in the hand-grouped
     * block. The suffix does not decide where an entry goes.
     */
    public static final int bottomBannerViewX = R.id.bottomBannerViewX;
    public static final int bottom_container = R.id.bottom_container;
    public static final int bottom_line = R.id.bottom_line;
    /**
     * box_count sorts after the bottom entries because "bo" is followed by 'x', and 'x' comes
     * after 't'.
     */
    public static final int box_count = R.id.box_count;
    public static final int browser_actions_header_text = R.id.browser_actions_header_text;
    public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
    public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
    /**
     * browser_actions_menu_items follows browser_actions_menu_item_text because the underscore
     * sorts below 's'. Item ids that differ by one letter sit apart.
     */
    public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
    public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
    /**
     * Eight btn_ entries start here. Many other buttons use a _btn or _button suffix instead, such
     * as login_btn, register_btn and ok_button, so finding every button id takes both a prefix
     * search and a suffix search.
     */
    public static final int btn_forgot_credentials = R.id.btn_forgot_credentials;
    public static final int btn_goto_facebook = R.id.btn_goto_facebook;
    public static final int btn_goto_guest = R.id.btn_goto_guest;
    public static final int btn_goto_policy = R.id.btn_goto_policy;
    public static final int btn_goto_signin = R.id.btn_goto_signin;
    public static final int btn_login = R.id.btn_login;
    public static final int btn_reset = R.id.btn_reset;
    public static final int btn_support = R.id.btn_support;
    public static final int bubble_left = R.id.bubble_left;
    /**
     * The plain name button comes first, then button1 through button5, then buttonPanel and
     * buttons. Digits (49 to 53) sort below 'P' (80), which sorts below 's'.
     */
    public static final int button = R.id.button;
    public static final int button1 = R.id.button1;
    public static final int button2 = R.id.button2;
    public static final int button3 = R.id.button3;
    public static final int button4 = R.id.button4;
    public static final int button5 = R.id.button5;
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int buttons = R.id.buttons;
    public static final int buy_button = R.id.buy_button;
    /**
     * cancel, cancel_action, cancel_button and cancel_changes are four separate ids. A handler
     * written for one does not receive clicks from views carrying the others.
     */
    public static final int cancel = R.id.cancel;
    public static final int cancel_action = R.id.cancel_action;
    public static final int cancel_button = R.id.cancel_button;
    public static final int cancel_changes = R.id.cancel_changes;
    /**
     * categories_table sorts before the category_ run because "categori" and "category" first
     * differ at 'i' versus 'y'.
     */
    public static final int catalog_body = R.id.catalog_body;
    public static final int catalog_container = R.id.catalog_container;
    public static final int categories_table = R.id.categories_table;
    /**
     * The category_ entries continue through category_unit_catalog. dashboard_category_ and
     * offering_category_ ids sort elsewhere under their own prefixes, so not every category id
     * shares this prefix.
     */
    public static final int category_additional_info = R.id.category_additional_info;
    public static final int category_buy_teaser = R.id.category_buy_teaser;
    public static final int category_coverage = R.id.category_coverage;
    public static final int category_coverage_background = R.id.category_coverage_background;
    public static final int category_description = R.id.category_description;
    public static final int category_difficulty_gauge_arrow = R.id.category_difficulty_gauge_arrow;
    public static final int category_difficulty_images_holder = R.id.category_difficulty_images_holder;
    public static final int category_difficulty_scale = R.id.category_difficulty_scale;
    public static final int category_image = R.id.category_image;
    public static final int category_info = R.id.category_info;
    public static final int category_list = R.id.category_list;
    public static final int category_mini_image = R.id.category_mini_image;
    public static final int category_name = R.id.category_name;
    public static final int category_server_image = R.id.category_server_image;
    public static final int category_side_circle = R.id.category_side_circle;
    public static final int category_text = R.id.category_text;
    public static final int category_title = R.id.category_title;
    public static final int category_unit_catalog = R.id.category_unit_catalog;
    /**
     * center, center_horizontal, center_star and center_vertical follow the rule that a name sorts
     * before every longer name it is a prefix of.
     */
    public static final int center = R.id.center;
    public static final int center_horizontal = R.id.center_horizontal;
    public static final int center_star = R.id.center_star;
    public static final int center_vertical = R.id.center_vertical;
    public static final int chains = R.id.chains;
    /**
     * checkbox, checked and, much later, unchecked are three ids. Nothing ties their values
     * together, so a check state cannot be worked out by comparing these ints.
     */
    public static final int checkbox = R.id.checkbox;
    public static final int checked = R.id.checked;
    public static final int chronometer = R.id.chronometer;
    public static final int clip_horizontal = R.id.clip_horizontal;
    public static final int clip_vertical = R.id.clip_vertical;
    /**
     * collapseActionView comes before collapsed because uppercase 'A' (65) sorts below 'd' (100).
     */
    public static final int collapseActionView = R.id.collapseActionView;
    public static final int collapsed = R.id.collapsed;
    /**
     * The ten entries from here through the tooltip top pointer share one long prefix. They sort
     * after collapsed and before commentEditText, because "com_" places the underscore below
     * "comm".
     */
    public static final int com_facebook_body_frame = R.id.com_facebook_body_frame;
    public static final int com_facebook_button_xout = R.id.com_facebook_button_xout;
    public static final int com_facebook_device_auth_instructions = R.id.com_facebook_device_auth_instructions;
    public static final int com_facebook_fragment_container = R.id.com_facebook_fragment_container;
    public static final int com_facebook_login_fragment_progress_bar = R.id.com_facebook_login_fragment_progress_bar;
    public static final int com_facebook_smart_instructions_0 = R.id.com_facebook_smart_instructions_0;
    public static final int com_facebook_smart_instructions_or = R.id.com_facebook_smart_instructions_or;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = R.id.com_facebook_tooltip_bubble_view_bottom_pointer;
    public static final int com_facebook_tooltip_bubble_view_text_body = R.id.com_facebook_tooltip_bubble_view_text_body;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = R.id.com_facebook_tooltip_bubble_view_top_pointer;
    /**
     * commentEditText follows the prefixed run because 'm' (109) is above the underscore. This
     * shows again that underscores sort before letters.
     */
    public static final int commentEditText = R.id.commentEditText;
    public static final int completed_level = R.id.completed_level;
    public static final int confirmation_code = R.id.confirmation_code;
    public static final int contact_support = R.id.contact_support;
    /**
     * container, container_center, content, contentContainer and contentPanel are five ids.
     * container and content first differ at their fifth letter, 'a' versus 'e'.
     */
    public static final int container = R.id.container;
    public static final int container_center = R.id.container_center;
    public static final int content = R.id.content;
    public static final int contentContainer = R.id.contentContainer;
    public static final int contentPanel = R.id.contentPanel;
    public static final int controls_shadow = R.id.controls_shadow;
    public static final int controls_wrapper = R.id.controls_wrapper;
    public static final int coordinator = R.id.coordinator;
    public static final int copyrightTextViewX = R.id.copyrightTextViewX;
    public static final int coverage_circle = R.id.coverage_circle;
    public static final int coverage_section = R.id.coverage_section;
    public static final int coverage_text = R.id.coverage_text;
    /**
     * custom, customPanel, customTextToolbar and the three custom_toast_ ids follow. Uppercase
     * letters sort before the underscore, so customTextToolbar lands before custom_toast_icon.
     */
    public static final int custom = R.id.custom;
    public static final int customPanel = R.id.customPanel;
    public static final int customTextToolbar = R.id.customTextToolbar;
    public static final int custom_toast_icon = R.id.custom_toast_icon;
    public static final int custom_toast_text = R.id.custom_toast_text;
    public static final int custom_toast_title = R.id.custom_toast_title;
    public static final int dark = R.id.dark;
    /**
     * The eleven dashboard_ entries run through dashboard_user_name. days_left follows them
     * because 's' is below 'y' at the third letter.
     */
    public static final int dashboard_category_buy_text = R.id.dashboard_category_buy_text;
    public static final int dashboard_category_coverage_graph = R.id.dashboard_category_coverage_graph;
    public static final int dashboard_category_coverage_text = R.id.dashboard_category_coverage_text;
    public static final int dashboard_category_image = R.id.dashboard_category_image;
    public static final int dashboard_category_name = R.id.dashboard_category_name;
    public static final int dashboard_category_new_indicator = R.id.dashboard_category_new_indicator;
    public static final int dashboard_facebook_user_image = R.id.dashboard_facebook_user_image;
    public static final int dashboard_profile_container = R.id.dashboard_profile_container;
    public static final int dashboard_profile_side_image = R.id.dashboard_profile_side_image;
    public static final int dashboard_user_image = R.id.dashboard_user_image;
    public static final int dashboard_user_name = R.id.dashboard_user_name;
    public static final int days_left = R.id.days_left;
    /**
     * decor_content_parent, default_activity_button and definition sort by their third and fourth
     * letters, c, f, then f-i. A new de- name goes wherever its letters place it.
     */
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int definition = R.id.definition;
    public static final int descriptionText = R.id.descriptionText;
    /**
     * The design_ entries are ordinary ids like the rest. Their prefix gives them no special
     * treatment here.
     */
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
    public static final int design_menu_item_text = R.id.design_menu_item_text;
    public static final int design_navigation_view = R.id.design_navigation_view;
    public static final int details_block = R.id.details_block;
    /**
     * The dialog_ entries run through dialog_stars_grade. dialog_next comes before
     * dialog_not_recognized because 'e' is below 'o'.
     */
    public static final int dialog_button = R.id.dialog_button;
    public static final int dialog_feedback = R.id.dialog_feedback;
    public static final int dialog_improve = R.id.dialog_improve;
    public static final int dialog_map_text = R.id.dialog_map_text;
    public static final int dialog_next = R.id.dialog_next;
    public static final int dialog_not_recognized = R.id.dialog_not_recognized;
    public static final int dialog_retry = R.id.dialog_retry;
    public static final int dialog_retry_container = R.id.dialog_retry_container;
    public static final int dialog_retry_text = R.id.dialog_retry_text;
    public static final int dialog_script = R.id.dialog_script;
    public static final int dialog_sentence_score = R.id.dialog_sentence_score;
    /**
     * dialog_sentence_score is followed by _0 through _3. With four single digits, text order and
     * numeric order agree. Code that picks one by a score value still has to map the number to a
     * field explicitly.
     */
    public static final int dialog_sentence_score_0 = R.id.dialog_sentence_score_0;
    public static final int dialog_sentence_score_1 = R.id.dialog_sentence_score_1;
    public static final int dialog_sentence_score_2 = R.id.dialog_sentence_score_2;
    public static final int dialog_sentence_score_3 = R.id.dialog_sentence_score_3;
    /**
     * dialog_skip, dialog_skip_container and dialog_skip_text follow the retry trio above in the
     * same pattern, but every id is independent.
     */
    public static final int dialog_skip = R.id.dialog_skip;
    public static final int dialog_skip_container = R.id.dialog_skip_container;
    public static final int dialog_skip_text = R.id.dialog_skip_text;
    public static final int dialog_stars_grade = R.id.dialog_stars_grade;
    public static final int dimensions = R.id.dimensions;
    public static final int direct = R.id.direct;
    public static final int disableHome = R.id.disableHome;
    /**
     * display_always is an id name here like any other. Its value is just an int and does not
     * change display behaviour by itself.
     */
    public static final int display_always = R.id.display_always;
    public static final int double_answer_logo = R.id.double_answer_logo;
    /**
     * download_progress_container and download_progress_text are separate from
     * unit_download_progress_text in the hand-grouped block and from unit_download_progress_bar
     * near the end.
     */
    public static final int download_progress_container = R.id.download_progress_container;
    public static final int download_progress_text = R.id.download_progress_text;
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int edit_details_block = R.id.edit_details_block;
    public static final int edit_details_button = R.id.edit_details_button;
    public static final int edit_query = R.id.edit_query;
    /**
     * emptyStarImage here and fullStarImage further down are a pair split by sort order. Code that
     * toggles between them has to name both fields.
     */
    public static final int emptyStarImage = R.id.emptyStarImage;
    public static final int end = R.id.end;
    public static final int end_padder = R.id.end_padder;
    /**
     * enterAlways and enterAlwaysCollapsed show that a name sorts before every longer name it
     * begins.
     */
    public static final int enterAlways = R.id.enterAlways;
    public static final int enterAlwaysCollapsed = R.id.enterAlwaysCollapsed;
    public static final int error = R.id.error;
    public static final int exitUntilCollapsed = R.id.exitUntilCollapsed;
    public static final int expand_activities_button = R.id.expand_activities_button;
    /**
     * expand_button comes before expanded because the underscore (95) is below 'e' (101).
     */
    public static final int expand_button = R.id.expand_button;
    public static final int expanded = R.id.expanded;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int facebook_user_image = R.id.facebook_user_image;
    public static final int female_icon = R.id.female_icon;
    /**
     * fill, fill_horizontal, fill_vertical and filled follow; filled comes last because 'e' is
     * above the underscore.
     */
    public static final int fill = R.id.fill;
    public static final int fill_horizontal = R.id.fill_horizontal;
    public static final int fill_vertical = R.id.fill_vertical;
    public static final int filled = R.id.filled;
    /**
     * finBottomDialogBubbleViewX and finTopDialogBubbleViewX are a pair placed by sort order. 'B'
     * before 'T' keeps them next to each other.
     */
    public static final int finBottomDialogBubbleViewX = R.id.finBottomDialogBubbleViewX;
    public static final int finTopDialogBubbleViewX = R.id.finTopDialogBubbleViewX;
    public static final int fixed = R.id.fixed;
    public static final int flag = R.id.flag;
    public static final int forever = R.id.forever;
    /**
     * forgot_password and forgot_password_prompt are separate from btn_forgot_credentials.
     * Handling a forgot-password action may involve any of these ids.
     */
    public static final int forgot_password = R.id.forgot_password;
    public static final int forgot_password_prompt = R.id.forgot_password_prompt;
    public static final int fragments_view_pager = R.id.fragments_view_pager;
    public static final int free_badge = R.id.free_badge;
    public static final int fullStarImage = R.id.fullStarImage;
    public static final int full_screen_video = R.id.full_screen_video;
    public static final int fullscreen = R.id.fullscreen;
    /**
     * genderSection, female_icon and male_icon are three ids placed far apart by sort order, so
     * gender-related code names each one on its own.
     */
    public static final int genderSection = R.id.genderSection;
    public static final int ghost_view = R.id.ghost_view;
    public static final int ghost_view_holder = R.id.ghost_view_holder;
    public static final int go_to_login = R.id.go_to_login;
    public static final int go_to_register = R.id.go_to_register;
    /**
     * gone comes after go_to_login and go_to_register because the underscore sorts below 'n'.
     */
    public static final int gone = R.id.gone;
    public static final int grade_section = R.id.grade_section;
    public static final int graduate_img = R.id.graduate_img;
    public static final int grey_layout_during_dialog = R.id.grey_layout_during_dialog;
    public static final int group_divider = R.id.group_divider;
    public static final int groups = R.id.groups;
    public static final int header = R.id.header;
    public static final int hidden = R.id.hidden;
    /**
     * The three high_score_ entries are view ids only. No score value is kept in this class.
     */
    public static final int high_score_notification = R.id.high_score_notification;
    public static final int high_score_stars_grade = R.id.high_score_stars_grade;
    public static final int high_score_text = R.id.high_score_text;
    public static final int home = R.id.home;
    public static final int homeAsUp = R.id.homeAsUp;
    public static final int icon = R.id.icon;
    public static final int icon_group = R.id.icon_group;
    public static final int icon_only = R.id.icon_only;
    public static final int ifRoom = R.id.ifRoom;
    /**
     * image, imageView, imageWordsListenViewX, then the image_view_ ids, then images. The order
     * follows 'V' < 'W' < '_' < 's'.
     */
    public static final int image = R.id.image;
    public static final int imageView = R.id.imageView;
    public static final int imageWordsListenViewX = R.id.imageWordsListenViewX;
    public static final int image_view_crop = R.id.image_view_crop;
    public static final int image_view_logo = R.id.image_view_logo;
    public static final int image_view_state_aspect_ratio = R.id.image_view_state_aspect_ratio;
    public static final int image_view_state_rotate = R.id.image_view_state_rotate;
    public static final int image_view_state_scale = R.id.image_view_state_scale;
    public static final int images = R.id.images;
    public static final int images_view_pager = R.id.images_view_pager;
    /**
     * indicator, info, inline, input and invisible sort by their third letter, d, f, l, p and v.
     */
    public static final int indicator = R.id.indicator;
    public static final int info = R.id.info;
    public static final int inline = R.id.inline;
    public static final int input = R.id.input;
    public static final int invisible = R.id.invisible;
    public static final int italic = R.id.italic;
    public static final int item_data_container = R.id.item_data_container;
    public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
    /**
     * kidAgeGroup and kidAgeGroupIcon sit between item_touch_helper_previous_elevation and
     * labeled, apart from their adult and teen counterparts.
     */
    public static final int kidAgeGroup = R.id.kidAgeGroup;
    public static final int kidAgeGroupIcon = R.id.kidAgeGroupIcon;
    public static final int labeled = R.id.labeled;
    /**
     * lang_flag, lang_list and lang_name come before language because "lang_" puts the underscore
     * below 'u'. The two spellings, lang_ and language_, are separate families of ids.
     */
    public static final int lang_flag = R.id.lang_flag;
    public static final int lang_list = R.id.lang_list;
    public static final int lang_name = R.id.lang_name;
    public static final int language = R.id.language;
    /**
     * languagePickerButton sorts before language_button because 'P' (80) is below the underscore
     * (95). languages and languages_list close the run.
     */
    public static final int languagePickerButton = R.id.languagePickerButton;
    public static final int language_button = R.id.language_button;
    public static final int language_flag = R.id.language_flag;
    public static final int language_layout = R.id.language_layout;
    public static final int languages = R.id.languages;
    public static final int languages_list = R.id.languages_list;
    /**
     * large and largeLabel show once more that a name sorts before its longer extensions.
     */
    public static final int large = R.id.large;
    public static final int largeLabel = R.id.largeLabel;
    public static final int layout_aspect_ratio = R.id.layout_aspect_ratio;
    public static final int layout_rotate_wheel = R.id.layout_rotate_wheel;
    public static final int layout_scale_wheel = R.id.layout_scale_wheel;
    /**
     * left, left_category, left_side_menu_button and left_star are separate ids. The right_ ids
     * further down mirror some of them, but nothing here links a left id to its right one.
     */
    public static final int left = R.id.left;
    public static final int left_category = R.id.left_category;
    public static final int left_side_menu_button = R.id.left_side_menu_button;
    public static final int left_star = R.id.left_star;
    /**
     * The level_ entries run through level_tile. next_level and completed_level sit elsewhere
     * under other prefixes.
     */
    public static final int level_complete_txt = R.id.level_complete_txt;
    public static final int level_name_text = R.id.level_name_text;
    public static final int level_score = R.id.level_score;
    public static final int level_score_message = R.id.level_score_message;
    public static final int level_score_mic_image = R.id.level_score_mic_image;
    public static final int level_strip_image = R.id.level_strip_image;
    public static final int level_tile = R.id.level_tile;
    /**
     * licenseExpirationStatusTextViewB is placed by sort order even though it ends in B like the
     * hand-grouped names.
     */
    public static final int licenseExpirationStatusTextViewB = R.id.licenseExpirationStatusTextViewB;
    public static final int light = R.id.light;
    /**
     * line1 and line3 are adjacent, and no entry named line2 appears in this class. Code must not
     * build these names by counting.
     */
    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;
    /**
     * listMode comes before list_item because 'M' is below the underscore, and
     * listview_background_shape comes after because 'v' is above it.
     */
    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int listview_background_shape = R.id.listview_background_shape;
    public static final int loading_circle_image = R.id.loading_circle_image;
    /**
     * The login_ entries include login_btn and five login_container ids. login_container sorts
     * before login_container_horizontal_split and its three numbered parts.
     */
    public static final int login_as_guest = R.id.login_as_guest;
    public static final int login_btn = R.id.login_btn;
    public static final int login_container = R.id.login_container;
    public static final int login_container_horizontal_split = R.id.login_container_horizontal_split;
    /**
     * Parts 1 to 3 are single digits, so text order matches numeric order here. Each part is still
     * an independent int.
     */
    public static final int login_container_horizontal_split_part1 = R.id.login_container_horizontal_split_part1;
    public static final int login_container_horizontal_split_part2 = R.id.login_container_horizontal_split_part2;
    public static final int login_container_horizontal_split_part3 = R.id.login_container_horizontal_split_part3;
    public static final int login_privacy_policy_2 = R.id.login_privacy_policy_2;
    public static final int login_with_email = R.id.login_with_email;
    public static final int login_with_facebook = R.id.login_with_facebook;
    /**
     * low_grade_sentences_num comes before lower_section_score_sentence because "low_" puts the
     * underscore below 'e'.
     */
    public static final int low_grade_sentences_num = R.id.low_grade_sentences_num;
    public static final int lower_section_score_sentence = R.id.lower_section_score_sentence;
    public static final int ltr = R.id.ltr;
    /**
     * lytCameraPick and lytGalleryPick are two ids whose names differ after the prefix, so they
     * are handled one by one.
     */
    public static final int lytCameraPick = R.id.lytCameraPick;
    public static final int lytGalleryPick = R.id.lytGalleryPick;
    public static final int main = R.id.main;
    /**
     * main_review_text here and secondary_review_text much later form a pair that sort order
     * splits.
     */
    public static final int main_review_text = R.id.main_review_text;
    public static final int male_icon = R.id.male_icon;
    public static final int margin = R.id.margin;
    public static final int masked = R.id.masked;
    public static final int medal_logo = R.id.medal_logo;
    public static final int media_actions = R.id.media_actions;
    /**
     * menu_crop and menu_loader are ids like the others. The menu_ prefix gives them no
     * menu-specific type here.
     */
    public static final int menu_crop = R.id.menu_crop;
    public static final int menu_loader = R.id.menu_loader;
    public static final int message = R.id.message;
    /**
     * micContainerViewX sorts before middle because 'c' is below 'd'. It is also separate from
     * every microphone id in the hand-grouped block.
     */
    public static final int micContainerViewX = R.id.micContainerViewX;
    public static final int middle = R.id.middle;
    public static final int mini = R.id.mini;
    /**
     * The two mtrl_ entries are plain ints here, like every other field in the class.
     */
    public static final int mtrl_child_content_container = R.id.mtrl_child_content_container;
    public static final int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
    public static final int multiply = R.id.multiply;
    public static final int my_english = R.id.my_english;
    public static final int my_profile = R.id.my_profile;
    public static final int name_block = R.id.name_block;
    /**
     * nativeLanguageSection and native_talker_video share the word native. 'L' sorts below the
     * underscore, so the camel-case name comes first.
     */
    public static final int nativeLanguageSection = R.id.nativeLanguageSection;
    public static final int native_talker_video = R.id.native_talker_video;
    public static final int navigation_header_container = R.id.navigation_header_container;
    /**
     * never and never_display are separate ids, as are always and display_always higher up.
     */
    public static final int never = R.id.never;
    public static final int never_display = R.id.never_display;
    public static final int new_items_notification = R.id.new_items_notification;
    public static final int next = R.id.next;
    public static final int next_level = R.id.next_level;
    public static final int next_unit_poster = R.id.next_unit_poster;
    public static final int none = R.id.none;
    /**
     * not_recognized_container sorts before noteDescriptionText because the underscore is below
     * 'e'. dialog_not_recognized is a third id for a similarly named view.
     */
    public static final int normal = R.id.normal;
    public static final int not_recognized_container = R.id.not_recognized_container;
    public static final int noteDescriptionText = R.id.noteDescriptionText;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int now_you_get_to_choose = R.id.now_you_get_to_choose;
    public static final int number_of_sentences_spoken = R.id.number_of_sentences_spoken;
    /**
     * off and on are ids, not booleans. Testing a view's id against them gives no on or off state.
     */
    public static final int off = R.id.off;
    public static final int offering_category_image = R.id.offering_category_image;
    public static final int offering_category_name = R.id.offering_category_name;
    public static final int offering_close_btn = R.id.offering_close_btn;
    /**
     * ok_btn and ok_button differ only after ok_b; 't' sorts before 'u'. Both exist, so each has
     * to be checked separately.
     */
    public static final int ok_btn = R.id.ok_btn;
    public static final int ok_button = R.id.ok_button;
    public static final int on = R.id.on;
    public static final int open_graph = R.id.open_graph;
    public static final int or = R.id.or;
    /**
     * orUnionBeforeFacebookLoginButton sorts after or and before outline. "or" is its prefix, and
     * "orU" vs "ou" puts 'r' first.
     */
    public static final int orUnionBeforeFacebookLoginButton = R.id.orUnionBeforeFacebookLoginButton;
    public static final int outline = R.id.outline;
    public static final int packed = R.id.packed;
    public static final int page = R.id.page;
    public static final int parallax = R.id.parallax;
    /**
     * parent, parentPanel and parent_matrix follow the uppercase-before-underscore rule.
     */
    public static final int parent = R.id.parent;
    public static final int parentPanel = R.id.parentPanel;
    public static final int parent_matrix = R.id.parent_matrix;
    /**
     * password_invalid_text here and username_invalid_text further down are separate ids for
     * similar messages.
     */
    public static final int password_invalid_text = R.id.password_invalid_text;
    /**
     * pause_quiz sits far from the quiz_ entries because it begins with a different word.
     * quiz_paused and quiz_paused_image are other ids again.
     */
    public static final int pause_quiz = R.id.pause_quiz;
    public static final int percent = R.id.percent;
    public static final int percentage_score = R.id.percentage_score;
    public static final int picture_block = R.id.picture_block;
    public static final int pin = R.id.pin;
    /**
     * The plan_ entries run from plan_background_image to plan_wrapper, and plans_list follows
     * them.
     */
    public static final int plan_background_image = R.id.plan_background_image;
    public static final int plan_description = R.id.plan_description;
    public static final int plan_image = R.id.plan_image;
    public static final int plan_lessons_number = R.id.plan_lessons_number;
    public static final int plan_name = R.id.plan_name;
    public static final int plan_price = R.id.plan_price;
    public static final int plan_wrapper = R.id.plan_wrapper;
    public static final int plans_list = R.id.plans_list;
    /**
     * playBtnViewX, playImageViewB and play_btn are three ids for play controls. Camel-case names
     * sort before the underscore one.
     */
    public static final int playBtnViewX = R.id.playBtnViewX;
    public static final int playImageViewB = R.id.playImageViewB;
    public static final int play_btn = R.id.play_btn;
    public static final int play_model_speaker = R.id.play_model_speaker;
    public static final int play_user_speaker = R.id.play_user_speaker;
    public static final int policy_underline = R.id.policy_underline;
    public static final int poweredByVelbetecViewX = R.id.poweredByVelbetecViewX;
    /**
     * product_tile and products_list sort by the sixth letter after "product", with the underscore
     * below 's'.
     */
    public static final int product_tile = R.id.product_tile;
    public static final int products_list = R.id.products_list;
    /**
     * The profile_ entries run through profile_save_button. profile_pic comes before
     * profile_pic_container.
     */
    public static final int profile_btn = R.id.profile_btn;
    public static final int profile_cancel_button = R.id.profile_cancel_button;
    public static final int profile_email_field = R.id.profile_email_field;
    public static final int profile_image = R.id.profile_image;
    public static final int profile_password_field = R.id.profile_password_field;
    public static final int profile_pic = R.id.profile_pic;
    public static final int profile_pic_container = R.id.profile_pic_container;
    public static final int profile_save_button = R.id.profile_save_button;
    /**
     * progress, progressBar, progressBarRegAsGuest, then progress_1 onward. 'B' (66) sorts below
     * the underscore, so the camel-case ids come first.
     */
    public static final int progress = R.id.progress;
    public static final int progressBar = R.id.progressBar;
    public static final int progressBarRegAsGuest = R.id.progressBarRegAsGuest;
    /**
     * progress_1 through progress_10 appear in text order 1, 10, 2 … 9, so _10 sits right after
     * _1. Ten ids exist. Code that fills them by a count must list the fields in numeric order
     * itself, for example an array of progress_1 … progress_10, rather than relying on source
     * order.
     */
    public static final int progress_1 = R.id.progress_1;
    public static final int progress_10 = R.id.progress_10;
    public static final int progress_2 = R.id.progress_2;
    public static final int progress_3 = R.id.progress_3;
    public static final int progress_4 = R.id.progress_4;
    public static final int progress_5 = R.id.progress_5;
    public static final int progress_6 = R.id.progress_6;
    public static final int progress_7 = R.id.progress_7;
    public static final int progress_8 = R.id.progress_8;
    public static final int progress_9 = R.id.progress_9;
    /**
     * progress_bar and progressBar are separate ids, as are progress_container and
     * progress_squares_container.
     */
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_container = R.id.progress_container;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int progress_squares_container = R.id.progress_squares_container;
    public static final int progress_text = R.id.progress_text;
    /**
     * question_number and question_text_view come before questions_container. A plural name sorts
     * after every underscore-extended form of its singular.
     */
    public static final int question_number = R.id.question_number;
    public static final int question_text_view = R.id.question_text_view;
    public static final int questions_container = R.id.questions_container;
    /**
     * The quiz_ entries run from quiz_average_grade to quiz_timer_container. quizes_ entries
     * follow because "quiz_" puts the underscore below 'e'.
     */
    public static final int quiz_average_grade = R.id.quiz_average_grade;
    public static final int quiz_average_grade_text = R.id.quiz_average_grade_text;
    public static final int quiz_info = R.id.quiz_info;
    public static final int quiz_logo = R.id.quiz_logo;
    public static final int quiz_main = R.id.quiz_main;
    public static final int quiz_paused = R.id.quiz_paused;
    public static final int quiz_paused_image = R.id.quiz_paused_image;
    public static final int quiz_percent = R.id.quiz_percent;
    public static final int quiz_score = R.id.quiz_score;
    public static final int quiz_section = R.id.quiz_section;
    public static final int quiz_timer = R.id.quiz_timer;
    public static final int quiz_timer_container = R.id.quiz_timer_container;
    public static final int quizes_numeric_score = R.id.quizes_numeric_score;
    public static final int quizes_title_score = R.id.quizes_title_score;
    public static final int radio = R.id.radio;
    /**
     * ratingBar and ratingBarContainer are separate. A view found with one does not answer a
     * lookup by the other.
     */
    public static final int ratingBar = R.id.ratingBar;
    public static final int ratingBarContainer = R.id.ratingBarContainer;
    /**
     * rec_result_bg and rec_result_frame come before recognitionPanelViewX because the underscore
     * sorts below 'o'.
     */
    public static final int rec_result_bg = R.id.rec_result_bg;
    public static final int rec_result_frame = R.id.rec_result_frame;
    public static final int recognitionPanelViewX = R.id.recognitionPanelViewX;
    public static final int recyclerKeywordsViewX = R.id.recyclerKeywordsViewX;
    public static final int register_btn = R.id.register_btn;
    /**
     * reset_email_input and reset_email_text are separate ids, as are btn_reset higher up.
     */
    public static final int reset_email_input = R.id.reset_email_input;
    public static final int reset_email_text = R.id.reset_email_text;
    /**
     * restart, resume and retry are three ids next to each other. dialog_retry and its container
     * and text are a separate trio.
     */
    public static final int restart = R.id.restart;
    public static final int resume = R.id.resume;
    public static final int retry = R.id.retry;
    /**
     * The right_ entries mirror some of the left_ ones by name only; their values are unrelated.
     */
    public static final int right = R.id.right;
    public static final int right_category = R.id.right_category;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    public static final int right_star = R.id.right_star;
    public static final int rootContainerView = R.id.rootContainerView;
    public static final int rotate_scroll_wheel = R.id.rotate_scroll_wheel;
    public static final int rtl = R.id.rtl;
    /**
     * saveButton, save_changes and profile_save_button are three ids for save actions. A save
     * handler must know which one its layout uses.
     */
    public static final int saveButton = R.id.saveButton;
    public static final int save_changes = R.id.save_changes;
    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
    public static final int save_overlay_view = R.id.save_overlay_view;
    public static final int scale_scroll_wheel = R.id.scale_scroll_wheel;
    public static final int screen = R.id.screen;
    public static final int script_image = R.id.script_image;
    public static final int script_user_profile_picture = R.id.script_user_profile_picture;
    /**
     * scroll, scrollIndicatorDown, scrollIndicatorUp, scrollView, then scrollable. Uppercase 'V'
     * sorts before lowercase 'a'.
     */
    public static final int scroll = R.id.scroll;
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    public static final int scrollView = R.id.scrollView;
    public static final int scrollable = R.id.scrollable;
    /**
     * Ten search_ entries run from search_badge to search_voice_btn, ordered by the word after the
     * prefix.
     */
    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int secondary_review_text = R.id.secondary_review_text;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    /**
     * selected and selected_view are separate. A selection state is not kept here; only the ints
     * are.
     */
    public static final int selected = R.id.selected;
    public static final int selected_view = R.id.selected_view;
    /**
     * sentence, sentenceTranslationViewX, then the sentence_ ids, then sentences_spoken and
     * sentences_stars_score. sentence_translation and sentenceTranslationViewX are two different
     * ids for similarly named views.
     */
    public static final int sentence = R.id.sentence;
    public static final int sentenceTranslationViewX = R.id.sentenceTranslationViewX;
    public static final int sentence_bg = R.id.sentence_bg;
    public static final int sentence_extended_bg = R.id.sentence_extended_bg;
    public static final int sentence_score_stars_image = R.id.sentence_score_stars_image;
    public static final int sentence_translation = R.id.sentence_translation;
    public static final int sentences_spoken = R.id.sentences_spoken;
    public static final int sentences_stars_score = R.id.sentences_stars_score;
    public static final int separator = R.id.separator;
    public static final int server_sentence = R.id.server_sentence;
    /**
     * share and the two share_level_ ids follow the prefix rule; the profile picture ids here are
     * separate from profile_pic.
     */
    public static final int share = R.id.share;
    public static final int share_level_fb_profile_pic = R.id.share_level_fb_profile_pic;
    public static final int share_level_user_profile_pic = R.id.share_level_user_profile_pic;
    /**
     * shop, shop_btn and shopping_cart; shop_btn comes first because the underscore sorts below
     * 'p'. sign_in_or_shop_button is another shop-related id elsewhere.
     */
    public static final int shop = R.id.shop;
    public static final int shop_btn = R.id.shop_btn;
    public static final int shopping_cart = R.id.shopping_cart;
    public static final int shortcut = R.id.shortcut;
    /**
     * showCustom, showHome and showTitle come before show_password because uppercase letters sort
     * below the underscore.
     */
    public static final int showCustom = R.id.showCustom;
    public static final int showHome = R.id.showHome;
    public static final int showTitle = R.id.showTitle;
    public static final int show_password = R.id.show_password;
    public static final int show_repeat_password = R.id.show_repeat_password;
    public static final int side_menu_bg_image = R.id.side_menu_bg_image;
    public static final int side_menu_item_text = R.id.side_menu_item_text;
    public static final int side_menu_list = R.id.side_menu_list;
    /**
     * sign_in_button and sign_in_or_shop_button use the sign_in spelling, while the signin_
     * entries that follow do not. Each spelling is a separate id.
     */
    public static final int sign_in_button = R.id.sign_in_button;
    public static final int sign_in_or_shop_button = R.id.sign_in_or_shop_button;
    public static final int signin_email_icon = R.id.signin_email_icon;
    public static final int signin_email_title = R.id.signin_email_title;
    public static final int signin_password_input = R.id.signin_password_input;
    public static final int signin_password_text = R.id.signin_password_text;
    public static final int signin_username_input = R.id.signin_username_input;
    public static final int signin_username_text = R.id.signin_username_text;
    public static final int slidingmenumain = R.id.slidingmenumain;
    public static final int small = R.id.small;
    public static final int smallLabel = R.id.smallLabel;
    /**
     * snackbar_action and snackbar_text are plain ids here.
     */
    public static final int snackbar_action = R.id.snackbar_action;
    public static final int snackbar_text = R.id.snackbar_text;
    public static final int snap = R.id.snap;
    public static final int snapMargins = R.id.snapMargins;
    public static final int sounds_category_list = R.id.sounds_category_list;
    public static final int spacer = R.id.spacer;
    /**
     * speak_again through speak_user_speech_bg_2 come before the speaking_ ids because "speak_"
     * puts the underscore below 'i'.
     */
    public static final int speak_again = R.id.speak_again;
    public static final int speak_app_subtitles_bg = R.id.speak_app_subtitles_bg;
    public static final int speak_map_text = R.id.speak_map_text;
    public static final int speak_user_speech_bg_1 = R.id.speak_user_speech_bg_1;
    public static final int speak_user_speech_bg_2 = R.id.speak_user_speech_bg_2;
    public static final int speaking_average_grade = R.id.speaking_average_grade;
    public static final int speaking_average_grade_text = R.id.speaking_average_grade_text;
    public static final int speaking_score = R.id.speaking_score;
    /**
     * splash_logo_group, splash_progress and splash_view come before split_action_bar because 'a'
     * is below 'i' at the fourth letter.
     */
    public static final int splash_logo_group = R.id.splash_logo_group;
    public static final int splash_progress = R.id.splash_progress;
    public static final int splash_view = R.id.splash_view;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int spread = R.id.spread;
    public static final int spread_inside = R.id.spread_inside;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int standard = R.id.standard;
    /**
     * starsImageViewB, stars_earned and stars_frame_layout come before start because 's' sorts
     * below 't' at the fifth letter.
     */
    public static final int starsImageViewB = R.id.starsImageViewB;
    public static final int stars_earned = R.id.stars_earned;
    public static final int stars_frame_layout = R.id.stars_frame_layout;
    public static final int start = R.id.start;
    /**
     * start_quiz sorts before startupLogoViewX because the underscore is below 'u'.
     * startupLogoViewX comes before startup_login_prompt because 'L' is below the underscore.
     */
    public static final int start_quiz = R.id.start_quiz;
    public static final int startupLogoViewX = R.id.startupLogoViewX;
    public static final int startup_login_prompt = R.id.startup_login_prompt;
    public static final int startup_login_prompt_underline = R.id.startup_login_prompt_underline;
    public static final int startup_logo = R.id.startup_logo;
    public static final int startup_logo_title = R.id.startup_logo_title;
    public static final int startup_options = R.id.startup_options;
    /**
     * state_aspect_ratio, state_rotate and state_scale are separate from the image_view_state_ ids
     * higher up, though the names repeat.
     */
    public static final int state_aspect_ratio = R.id.state_aspect_ratio;
    public static final int state_rotate = R.id.state_rotate;
    public static final int state_scale = R.id.state_scale;
    public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
    public static final int stretch = R.id.stretch;
    public static final int strip_image = R.id.strip_image;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit_area = R.id.submit_area;
    public static final int tabMode = R.id.tabMode;
    /**
     * tableRow, tableRow1 and tableRow3 appear, and no tableRow2 is present in this class. tabMode
     * sorts before them because 'M' is below 'l'.
     */
    public static final int tableRow = R.id.tableRow;
    public static final int tableRow1 = R.id.tableRow1;
    public static final int tableRow3 = R.id.tableRow3;
    /**
     * Each tag_ entry, like every field here, is an R.id value. That makes it usable as the key in
     * View.setTag(int, Object), which rejects keys that are not resource ids.
     */
    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;
    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
    public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    public static final int teenAgeGroup = R.id.teenAgeGroup;
    public static final int teenAgeGroupIcon = R.id.teenAgeGroupIcon;
    /**
     * text and text2 are adjacent, and no text1 appears. textInputLayout and the textSpacer
     * entries follow because uppercase sorts before the underscore.
     */
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int textInputLayout = R.id.textInputLayout;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int textStart = R.id.textStart;
    /**
     * text_input_password_toggle and the textinput_ entries are separate families. "text_" sorts
     * before "texti" because the underscore is below 'i'.
     */
    public static final int text_input_password_toggle = R.id.text_input_password_toggle;
    public static final int text_view_crop = R.id.text_view_crop;
    public static final int text_view_rotate = R.id.text_view_rotate;
    public static final int text_view_scale = R.id.text_view_scale;
    public static final int textinput_counter = R.id.textinput_counter;
    public static final int textinput_error = R.id.textinput_error;
    public static final int textinput_helper_text = R.id.textinput_helper_text;
    public static final int tile_background = R.id.tile_background;
    /**
     * time, title, titleDivider, titleDividerNoCustom, titleText, then title_template and
     * title_underline keep uppercase before the underscore.
     */
    public static final int time = R.id.time;
    public static final int title = R.id.title;
    public static final int titleDivider = R.id.titleDivider;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int titleText = R.id.titleText;
    public static final int title_template = R.id.title_template;
    public static final int title_underline = R.id.title_underline;
    /**
     * toolbar and toolbar_title are separate from customTextToolbar and customTextToolbarViewX.
     */
    public static final int toolbar = R.id.toolbar;
    public static final int toolbar_title = R.id.toolbar_title;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int total = R.id.total;
    public static final int total_numeric_coverage = R.id.total_numeric_coverage;
    public static final int touch_outside = R.id.touch_outside;
    /**
     * Five transition_ entries run from transition_current_scene to transition_transform.
     * translate, translate_to_text and the translation_ ids follow because 'i' sorts below 'l'.
     */
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
    public static final int translate = R.id.translate;
    public static final int translate_to_text = R.id.translate_to_text;
    public static final int translation_locale_flag = R.id.translation_locale_flag;
    public static final int translation_text = R.id.translation_text;
    /**
     * ucrop, ucrop_frame and ucrop_photobox are used exactly as named. Their values are ordinary
     * ids like every other field.
     */
    public static final int ucrop = R.id.ucrop;
    public static final int ucrop_frame = R.id.ucrop_frame;
    public static final int ucrop_photobox = R.id.ucrop_photobox;
    public static final int unchecked = R.id.unchecked;
    public static final int underline = R.id.underline;
    public static final int uniform = R.id.uniform;
    /**
     * The unit_ entries run from unit_coverage_percentage to unit_tiles.
     * unit_download_progress_text is the exception and sits in the hand-grouped block.
     */
    public static final int unit_coverage_percentage = R.id.unit_coverage_percentage;
    public static final int unit_download_indicator = R.id.unit_download_indicator;
    public static final int unit_download_progress_bar = R.id.unit_download_progress_bar;
    public static final int unit_general_status = R.id.unit_general_status;
    public static final int unit_image = R.id.unit_image;
    public static final int unit_list = R.id.unit_list;
    public static final int unit_lock_icon = R.id.unit_lock_icon;
    public static final int unit_name = R.id.unit_name;
    public static final int unit_preview_image = R.id.unit_preview_image;
    public static final int unit_progress = R.id.unit_progress;
    public static final int unit_side_banner = R.id.unit_side_banner;
    public static final int unit_stars = R.id.unit_stars;
    public static final int unit_status = R.id.unit_status;
    public static final int unit_teaser = R.id.unit_teaser;
    public static final int unit_tiles = R.id.unit_tiles;
    /**
     * unitsList and units_list are two separate ids. 'L' sorts below the underscore, so the
     * camel-case one comes first. Finding a list view by the wrong one gives a different result.
     */
    public static final int unitsList = R.id.unitsList;
    public static final int units_list = R.id.units_list;
    public static final int unknown = R.id.unknown;
    public static final int unlabeled = R.id.unlabeled;
    public static final int unpurchased_items_list = R.id.unpurchased_items_list;
    public static final int up = R.id.up;
    /**
     * useLogo sorts before used_hint_indicator_image_view because 'L' is below 'd'.
     * userSentenceBackgroundViewX follows because 'd' is below 'r'.
     */
    public static final int useLogo = R.id.useLogo;
    public static final int used_hint_indicator_image_view = R.id.used_hint_indicator_image_view;
    public static final int userSentenceBackgroundViewX = R.id.userSentenceBackgroundViewX;
    /**
     * The user_ entries run through user_stars. username_invalid_text and username_view come after
     * them because "user_" puts the underscore below 'n'.
     */
    public static final int user_avatar_container = R.id.user_avatar_container;
    public static final int user_details = R.id.user_details;
    public static final int user_edit_details = R.id.user_edit_details;
    public static final int user_edit_name = R.id.user_edit_name;
    public static final int user_edit_password = R.id.user_edit_password;
    public static final int user_feedback = R.id.user_feedback;
    public static final int user_info = R.id.user_info;
    public static final int user_login = R.id.user_login;
    public static final int user_mail = R.id.user_mail;
    public static final int user_name = R.id.user_name;
    public static final int user_password = R.id.user_password;
    public static final int user_password_repeat = R.id.user_password_repeat;
    public static final int user_profile_hand_image = R.id.user_profile_hand_image;
    public static final int user_profile_picture = R.id.user_profile_picture;
    public static final int user_profile_side_image = R.id.user_profile_side_image;
    /**
     * user_sentence_1 and user_sentence_2 each have an _indicator id that sorts right after them.
     * Only 1 and 2 exist, so code must not loop past 2 by building names.
     */
    public static final int user_sentence_1 = R.id.user_sentence_1;
    public static final int user_sentence_1_indicator = R.id.user_sentence_1_indicator;
    public static final int user_sentence_2 = R.id.user_sentence_2;
    public static final int user_sentence_2_indicator = R.id.user_sentence_2_indicator;
    public static final int user_sentence_container = R.id.user_sentence_container;
    public static final int user_silhouette = R.id.user_silhouette;
    public static final int user_stars = R.id.user_stars;
    public static final int username_invalid_text = R.id.username_invalid_text;
    public static final int username_view = R.id.username_view;
    /**
     * video_container, video_preview and video_view, along with native_talker_video and
     * full_screen_video, are separate ids for video-related views.
     */
    public static final int video_container = R.id.video_container;
    public static final int video_preview = R.id.video_preview;
    public static final int video_view = R.id.video_view;
    public static final int view_offset_helper = R.id.view_offset_helper;
    public static final int view_overlay = R.id.view_overlay;
    public static final int visible = R.id.visible;
    public static final int watch_map_text = R.id.watch_map_text;
    /**
     * webView and web_view are two different ids. web_title sorts between them because 'V' is
     * below the underscore and 't' is below 'v'.
     */
    public static final int webView = R.id.webView;
    public static final int web_title = R.id.web_title;
    public static final int web_view = R.id.web_view;
    public static final int wide = R.id.wide;
    public static final int withText = R.id.withText;
    /**
     * wrap and wrap_content are ids in R.id like the rest. Their ints are not layout size values.
     */
    public static final int wrap = R.id.wrap;
    public static final int wrap_content = R.id.wrap_content;
    /**
     * The four wrapper_ entries end the class. A new name that sorts after wrapper_states goes
     * after this block to keep the compareTo order.
     */
    public static final int wrapper_controls = R.id.wrapper_controls;
    public static final int wrapper_reset_rotate = R.id.wrapper_reset_rotate;
    public static final int wrapper_rotate_by_angle = R.id.wrapper_rotate_by_angle;
    public static final int wrapper_states = R.id.wrapper_states;
}
