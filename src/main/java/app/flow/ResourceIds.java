/*
 * Declares integer constants named after string resources, each holding a fixed literal value.
 * Code that uses them gets a matching resource only if the packaged resource table assigns those
 * same numbers.
 */
package app.flow;

public final class ResourceIds
{
  public static final int abc_action_bar_home_description = 2131689474;
  public static final int abc_action_bar_up_description = 2131689475;
  public static final int abc_action_menu_overflow_description = 2131689476;
  public static final int abc_action_mode_done = 2131689477;
  public static final int abc_activity_chooser_view_see_all = 2131689478;
  public static final int abc_activitychooserview_choose_application = 2131689479;
  public static final int abc_capital_off = 2131689480;
  public static final int abc_capital_on = 2131689481;
  public static final int abc_menu_alt_shortcut_label = 2131689482;
  public static final int abc_menu_ctrl_shortcut_label = 2131689483;
  public static final int abc_menu_delete_shortcut_label = 2131689484;
  public static final int abc_menu_enter_shortcut_label = 2131689485;
  public static final int abc_menu_function_shortcut_label = 2131689486;
  public static final int abc_menu_meta_shortcut_label = 2131689487;
  public static final int abc_menu_shift_shortcut_label = 2131689488;
  public static final int abc_menu_space_shortcut_label = 2131689489;
  public static final int abc_menu_sym_shortcut_label = 2131689490;
  public static final int abc_prepend_shortcut_label = 2131689491;
  public static final int abc_search_hint = 2131689492;
  public static final int abc_searchview_description_clear = 2131689493;
  public static final int abc_searchview_description_query = 2131689494;
  public static final int abc_searchview_description_search = 2131689495;
  public static final int abc_searchview_description_submit = 2131689496;
  public static final int abc_searchview_description_voice = 2131689497;
  public static final int abc_shareactionprovider_share_with = 2131689498;
  public static final int abc_shareactionprovider_share_with_application = 2131689499;
  public static final int abc_toolbar_collapse_description = 2131689500;
  /**
   * A blank final given its value once in the static block; since it has no constant-expression
   * initializer it is not a compile-time constant, so callers read it at runtime instead of
   * inlining it.
   */
  public static final int admob_unit_id_interstitial_ad;
  public static final int app_name = 2131689531;
  public static final int common_google_play_services_unknown_issue = 2131689696;
  public static final int facebook_unit_id_interstitial_ad = 2131689816;
  public static final int s1 = 2131690140;
  public static final int s2 = 2131690141;
  public static final int s3 = 2131690142;
  public static final int s4 = 2131690143;
  public static final int s5 = 2131690144;
  public static final int s6 = 2131690145;
  public static final int s7 = 2131690146;
  public static final int screen_indicator = 2131690156;
  public static final int search_menu_title = 2131690159;
  public static final int status_bar_notification_info_overflow = 2131690256;

  /**
   * Runs once at class initialization and must assign the blank final exactly once, or the class
   * does not compile.
   */
  static
  {
    admob_unit_id_interstitial_ad = 2131689508;
  }

}
