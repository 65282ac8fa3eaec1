package com.privolor.livewallpaper.unity;

/**
 * Table of layout ids for this package. Each value has to equal the layout id of the same name in
 * the packaged resources, or setContentView inflates the wrong layout or fails.
 */
public abstract class R$layout {
  public static final int abc_action_bar_title_item = 2131623936;
  
  public static final int abc_action_bar_up_container = 2131623937;
  
  public static final int abc_action_menu_item_layout = 2131623938;
  
  public static final int abc_action_menu_layout = 2131623939;
  
  public static final int abc_action_mode_bar = 2131623940;
  
  public static final int abc_action_mode_close_item_material = 2131623941;
  
  public static final int abc_activity_chooser_view = 2131623942;
  
  public static final int abc_activity_chooser_view_list_item = 2131623943;
  
  public static final int abc_alert_dialog_button_bar_material = 2131623944;
  
  public static final int abc_alert_dialog_material = 2131623945;
  
  public static final int abc_alert_dialog_title_material = 2131623946;
  
  public static final int abc_cascading_menu_item_layout = 2131623947;
  
  public static final int abc_dialog_title_material = 2131623948;
  
  public static final int abc_expanded_menu_layout = 2131623949;
  
  public static final int abc_list_menu_item_checkbox = 2131623950;
  
  public static final int abc_list_menu_item_icon = 2131623951;
  
  public static final int abc_list_menu_item_layout = 2131623952;
  
  public static final int abc_list_menu_item_radio = 2131623953;
  
  public static final int abc_popup_menu_header_item_layout = 2131623954;
  
  public static final int abc_popup_menu_item_layout = 2131623955;
  
  public static final int abc_screen_content_include = 2131623956;
  
  public static final int abc_screen_simple = 2131623957;
  
  public static final int abc_screen_simple_overlay_action_mode = 2131623958;
  
  public static final int abc_screen_toolbar = 2131623959;
  
  public static final int abc_search_dropdown_item_icons_2line = 2131623960;
  
  public static final int abc_search_view = 2131623961;
  
  public static final int abc_select_dialog_material = 2131623962;
  
  public static final int abc_tooltip = 2131623963;
  
  /**
   * Blank final assigned in the static block, so callers read it at run time.
   * TestExoPlayerActivity inflates this layout.
   */
  public static final int activity_test_exoplayer;
  
  public static final int activity_unity;
  
  public static final int custom_dialog = 2131624035;
  
  public static final int exo_list_divider = 2131624082;
  
  public static final int exo_playback_control_view = 2131624083;
  
  public static final int exo_player_control_view = 2131624084;
  
  public static final int exo_player_view = 2131624085;
  
  public static final int exo_simple_player_view = 2131624086;
  
  public static final int exo_track_selection_dialog = 2131624087;
  
  public static final int fragment_unity_player = 2131624111;
  
  public static final int notification_action = 2131624220;
  
  public static final int notification_action_tombstone = 2131624221;
  
  public static final int notification_media_action = 2131624223;
  
  public static final int notification_media_cancel_action = 2131624224;
  
  public static final int notification_template_big_media = 2131624226;
  
  public static final int notification_template_big_media_custom = 2131624227;
  
  public static final int notification_template_big_media_narrow = 2131624228;
  
  public static final int notification_template_big_media_narrow_custom = 2131624229;
  
  public static final int notification_template_custom_big = 2131624230;
  
  public static final int notification_template_icon_group = 2131624231;
  
  public static final int notification_template_lines_media = 2131624232;
  
  public static final int notification_template_media = 2131624233;
  
  public static final int notification_template_media_custom = 2131624234;
  
  public static final int notification_template_part_chronometer = 2131624235;
  
  public static final int notification_template_part_time = 2131624236;
  
  public static final int select_dialog_item_material = 2131624246;
  
  public static final int select_dialog_multichoice_material = 2131624247;
  
  public static final int select_dialog_singlechoice_material = 2131624248;
  
  public static final int support_simple_spinner_dropdown_item = 2131624249;
  
  static {
    // Each blank final is assigned exactly once. 2131623976 keeps the ascending order, falling
    // between abc_tooltip (2131623963) and custom_dialog (2131624035).
    activity_test_exoplayer = 2131623976;
    activity_unity = 2131623977;
  }
}
