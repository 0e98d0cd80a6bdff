/*
 * Holds int id constants for the app's raw resources, one per name; with its private constructor
 * it serves only as a namespace of constants.
 */
package com.velbetec.speechtrainer;

public final class R$raw {
    private R$raw() { }

    /**
     * Values rise by one in declaration order, which follows the alphabetical order of the names.
     */
    public static final int dialog_bad_job = 2131623936;
    public static final int dialog_good_job = 2131623937;
    public static final int download_complete = 2131623938;
    public static final int download_start = 2131623939;
    public static final int ettr_login_flow_definition = 2131623940;
    public static final int ettr_unit_flow_definitions = 2131623941;
    public static final int example_ettr_unit_flow_definitions = 2131623942;
    public static final int intro = 2131623943;
    public static final int level_complete = 2131623944;
    public static final int locked = 2131623945;
    public static final int mic_open = 2131623946;
    public static final int quiz_bad_job = 2131623947;
    public static final int quiz_good_job = 2131623948;
    public static final int quiz_right_answer = 2131623949;
    public static final int quiz_tik = 2131623950;
    public static final int quiz_wrong_answer = 2131623951;
    public static final int sentence_web_view = 2131623952;
    public static final int test_v4 = 2131623953;
}
