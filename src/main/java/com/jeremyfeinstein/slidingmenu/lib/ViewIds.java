/*
 * Holds a fixed table of named int identifiers as public static final fields, which other code
 * reads by name rather than by number. The class has no methods and no instance state. Every field
 * except one is a compile-time constant, so the Java compiler copies its value into any class that
 * references it. The exception, selected_view, is a blank final set in the static initializer, so
 * it is read at run time after the class is initialized.
 */
package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Declared final with no declared constructor, so the compiler supplies a public no-argument one;
 * an instance would carry no state, since every member is static.
 */
public final class ViewIds {
    /**
     * Values rise strictly in declaration order, so no two names share a number; a new entry that
     * reused an existing value would make two names compare equal.
     */
    public static final int action0 = 2131296296;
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
    public static final int actions = 2131296314;
    public static final int activity_chooser_view_content = 2131296315;
    public static final int add = 2131296316;
    /**
     * The numbers skip values between neighbours, as add is 2131296316 and alertTitle is
     * 2131296322, a gap of 6. The table therefore does not cover a continuous range, and one
     * field's value cannot be worked out from the one beside it.
     */
    public static final int alertTitle = 2131296322;
    public static final int async = 2131296332;
    public static final int blocking = 2131296354;
    public static final int bottom = 2131296355;
    public static final int buttonPanel = 2131296380;
    public static final int cancel_action = 2131296384;
    public static final int checkbox = 2131296413;
    public static final int chronometer = 2131296415;
    public static final int content = 2131296437;
    public static final int contentPanel = 2131296439;
    public static final int custom = 2131296448;
    public static final int customPanel = 2131296449;
    public static final int decor_content_parent = 2131296468;
    public static final int default_activity_button = 2131296469;
    public static final int edit_query = 2131296509;
    public static final int end = 2131296511;
    public static final int end_padder = 2131296512;
    public static final int expand_activities_button = 2131296519;
    public static final int expanded_menu = 2131296522;
    public static final int forever = 2131296533;
    public static final int fullscreen = 2131296540;
    public static final int group_divider = 2131296551;
    public static final int home = 2131296559;
    public static final int icon = 2131296561;
    public static final int icon_group = 2131296562;
    public static final int image = 2131296565;
    public static final int info = 2131296577;
    public static final int italic = 2131296582;
    public static final int left = 2131296603;
    public static final int line1 = 2131296616;
    public static final int line3 = 2131296617;
    public static final int listMode = 2131296618;
    public static final int list_item = 2131296619;
    public static final int margin = 2131296641;
    public static final int media_actions = 2131296644;
    public static final int message = 2131296647;
    public static final int multiply = 2131296656;
    public static final int none = 2131296669;
    public static final int normal = 2131296670;
    public static final int notification_background = 2131296673;
    public static final int notification_main_column = 2131296674;
    public static final int notification_main_column_container = 2131296675;
    public static final int parentPanel = 2131296694;
    public static final int progress_circular = 2131296741;
    public static final int progress_horizontal = 2131296743;
    public static final int radio = 2131296763;
    public static final int right = 2131296776;
    public static final int right_icon = 2131296778;
    public static final int right_side = 2131296779;
    public static final int screen = 2131296789;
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
    public static final int select_dialog_listview = 2131296808;
    /**
     * Has no initializer, which makes it a blank final that must be assigned exactly once before
     * class initialization ends. Because it is not a constant variable, it cannot serve as a
     * switch case label, and each read fetches the field instead of a copied literal.
     */
    public static final int selected_view;
    public static final int shortcut = 2131296827;
    public static final int slidingmenumain = 2131296844;
    public static final int spacer = 2131296852;
    public static final int split_action_bar = 2131296866;
    public static final int src_atop = 2131296869;
    public static final int src_in = 2131296870;
    public static final int src_over = 2131296871;
    public static final int start = 2131296876;
    public static final int status_bar_latest_event_content = 2131296887;
    public static final int submenuarrow = 2131296890;
    public static final int submit_area = 2131296891;
    public static final int tabMode = 2131296892;
    public static final int tag_transition_group = 2131296901;
    public static final int tag_unhandled_key_event_manager = 2131296902;
    public static final int tag_unhandled_key_listeners = 2131296903;
    public static final int text = 2131296907;
    public static final int text2 = 2131296908;
    public static final int textSpacerNoButtons = 2131296910;
    public static final int textSpacerNoTitle = 2131296911;
    public static final int time = 2131296921;
    public static final int title = 2131296922;
    public static final int titleDividerNoCustom = 2131296924;
    public static final int title_template = 2131296926;
    public static final int top = 2131296930;
    public static final int topPanel = 2131296931;
    public static final int uniform = 2131296949;
    public static final int up = 2131296971;
    /**
     * Last and largest value in the table; the step from up, at 2131296971, is 42.
     */
    public static final int wrap_content = 2131297013;

    static {
        // The single assignment the blank final needs, run once when the class is first
        // initialized. Its value 2131296810 keeps the ascending order, between
        // select_dialog_listview at 2131296808 and shortcut at 2131296827.
        selected_view = 2131296810;
    }
}
