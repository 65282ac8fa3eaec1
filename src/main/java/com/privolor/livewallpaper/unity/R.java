package com.privolor.livewallpaper.unity;

/** Resource ids of this package, as findViewById and setContentView use them here. */
public final class R {
  /**
   * Table of view ids that findViewById uses in this package. Each value has to equal the id of the
   * same name in the packaged resources. If they differ, the lookup finds the wrong view or returns
   * null. Editing a number here never changes a layout.
   */
  public static final class id {
    public static final int accessibility_action_clickable_span = 2131427352;
  
    /**
     * Names sort as text, not by number, so action_10 through action_19 come before action_2. Values
     * rise in that same order, and gaps between them are allowed.
     */
    public static final int accessibility_custom_action_0 = 2131427353;
  
    public static final int accessibility_custom_action_1 = 2131427354;
  
    public static final int accessibility_custom_action_10 = 2131427355;
  
    public static final int accessibility_custom_action_11 = 2131427356;
  
    public static final int accessibility_custom_action_12 = 2131427357;
  
    public static final int accessibility_custom_action_13 = 2131427358;
  
    public static final int accessibility_custom_action_14 = 2131427359;
  
    public static final int accessibility_custom_action_15 = 2131427360;
  
    public static final int accessibility_custom_action_16 = 2131427361;
  
    public static final int accessibility_custom_action_17 = 2131427362;
  
    public static final int accessibility_custom_action_18 = 2131427363;
  
    public static final int accessibility_custom_action_19 = 2131427364;
  
    public static final int accessibility_custom_action_2 = 2131427365;
  
    public static final int accessibility_custom_action_20 = 2131427366;
  
    public static final int accessibility_custom_action_21 = 2131427367;
  
    public static final int accessibility_custom_action_22 = 2131427368;
  
    public static final int accessibility_custom_action_23 = 2131427369;
  
    public static final int accessibility_custom_action_24 = 2131427370;
  
    public static final int accessibility_custom_action_25 = 2131427371;
  
    public static final int accessibility_custom_action_26 = 2131427372;
  
    public static final int accessibility_custom_action_27 = 2131427373;
  
    public static final int accessibility_custom_action_28 = 2131427374;
  
    public static final int accessibility_custom_action_29 = 2131427375;
  
    public static final int accessibility_custom_action_3 = 2131427376;
  
    public static final int accessibility_custom_action_30 = 2131427377;
  
    public static final int accessibility_custom_action_31 = 2131427378;
  
    public static final int accessibility_custom_action_4 = 2131427379;
  
    public static final int accessibility_custom_action_5 = 2131427380;
  
    public static final int accessibility_custom_action_6 = 2131427381;
  
    public static final int accessibility_custom_action_7 = 2131427382;
  
    public static final int accessibility_custom_action_8 = 2131427383;
  
    public static final int accessibility_custom_action_9 = 2131427384;
  
    public static final int action0 = 2131427385;
  
    public static final int action_bar = 2131427389;
  
    public static final int action_bar_activity_content = 2131427390;
  
    public static final int action_bar_container = 2131427391;
  
    public static final int action_bar_root = 2131427392;
  
    public static final int action_bar_spinner = 2131427393;
  
    public static final int action_bar_subtitle = 2131427394;
  
    public static final int action_bar_title = 2131427395;
  
    public static final int action_container = 2131427396;
  
    public static final int action_context_bar = 2131427397;
  
    public static final int action_divider = 2131427398;
  
    public static final int action_image = 2131427399;
  
    public static final int action_menu_divider = 2131427400;
  
    public static final int action_menu_presenter = 2131427401;
  
    public static final int action_mode_bar = 2131427402;
  
    public static final int action_mode_bar_stub = 2131427403;
  
    public static final int action_mode_close_button = 2131427404;
  
    public static final int action_text = 2131427407;
  
    public static final int actions = 2131427408;
  
    public static final int activity_chooser_view_content = 2131427410;
  
    public static final int add = 2131427429;
  
    public static final int alertTitle = 2131427476;
  
    public static final int async = 2131427518;
  
    public static final int blocking = 2131427544;
  
    public static final int buttonPanel = 2131427588;
  
    public static final int cancel_action = 2131427622;
  
    public static final int checkbox = 2131427641;
  
    public static final int checked = 2131427642;
  
    public static final int chronometer = 2131427645;
  
    public static final int content = 2131427665;
  
    public static final int contentPanel = 2131427666;
  
    public static final int custom = 2131427711;
  
    public static final int customPanel = 2131427712;
  
    public static final int decor_content_parent = 2131427720;
  
    public static final int default_activity_button = 2131427721;
  
    public static final int dialog_button = 2131427735;
  
    public static final int edit_query = 2131427829;
  
    public static final int end_padder = 2131427838;
  
    public static final int exo_artwork = 2131427843;
  
    public static final int exo_buffering = 2131427844;
  
    public static final int exo_content_frame = 2131427846;
  
    public static final int exo_controller = 2131427847;
  
    public static final int exo_controller_placeholder = 2131427848;
  
    public static final int exo_duration = 2131427849;
  
    public static final int exo_error_message = 2131427850;
  
    public static final int exo_ffwd = 2131427851;
  
    public static final int exo_next = 2131427856;
  
    public static final int exo_overlay = 2131427857;
  
    public static final int exo_pause = 2131427858;
  
    public static final int exo_play = 2131427859;
  
    public static final int exo_position = 2131427860;
  
    public static final int exo_prev = 2131427861;
  
    public static final int exo_progress = 2131427862;
  
    public static final int exo_repeat_toggle = 2131427864;
  
    public static final int exo_rew = 2131427865;
  
    public static final int exo_shuffle = 2131427867;
  
    public static final int exo_shutter = 2131427868;
  
    public static final int exo_subtitles = 2131427870;
  
    public static final int exo_track_selection_view = 2131427872;
  
    public static final int expand_activities_button = 2131427874;
  
    public static final int expanded_menu = 2131427875;
  
    public static final int fill = 2131427885;
  
    public static final int fit = 2131427889;
  
    public static final int fixed_height = 2131427896;
  
    public static final int fixed_width = 2131427897;
  
    public static final int forever = 2131427900;
  
    public static final int frameLayoutForUnity = 2131427930;
  
    public static final int group_divider = 2131427941;
  
    public static final int home = 2131427957;
  
    public static final int icon = 2131427969;
  
    public static final int icon_group = 2131427970;
  
    public static final int image = 2131427977;
  
    public static final int info = 2131427994;
  
    public static final int italic = 2131428001;
  
    public static final int line1 = 2131428031;
  
    public static final int line3 = 2131428032;
  
    public static final int listMode = 2131428034;
  
    public static final int list_item = 2131428036;
  
    public static final int media_actions = 2131428102;
  
    public static final int message = 2131428105;
  
    public static final int multiply = 2131428163;
  
    public static final int none = 2131428204;
  
    public static final int normal = 2131428205;
  
    public static final int notification_background = 2131428214;
  
    public static final int notification_main_column = 2131428215;
  
    public static final int notification_main_column_container = 2131428216;
  
    public static final int off = 2131428217;
  
    public static final int on = 2131428226;
  
    public static final int parentPanel = 2131428242;
  
    public static final int progress_circular = 2131428275;
  
    public static final int progress_horizontal = 2131428276;
  
    public static final int radio = 2131428277;
  
    public static final int right_icon = 2131428316;
  
    public static final int right_side = 2131428318;
  
    public static final int screen = 2131428333;
  
    public static final int scrollIndicatorDown = 2131428336;
  
    public static final int scrollIndicatorUp = 2131428337;
  
    public static final int scrollView = 2131428338;
  
    public static final int search_badge = 2131428340;
  
    public static final int search_bar = 2131428341;
  
    public static final int search_button = 2131428343;
  
    public static final int search_close_btn = 2131428344;
  
    public static final int search_edit_frame = 2131428345;
  
    public static final int search_go_btn = 2131428346;
  
    public static final int search_mag_icon = 2131428347;
  
    public static final int search_plate = 2131428348;
  
    public static final int search_src_text = 2131428349;
  
    public static final int search_voice_btn = 2131428363;
  
    public static final int select_dialog_listview = 2131428364;
  
    public static final int shortcut = 2131428375;
  
    public static final int spacer = 2131428392;
  
    public static final int split_action_bar = 2131428396;
  
    public static final int src_atop = 2131428402;
  
    public static final int src_in = 2131428403;
  
    public static final int src_over = 2131428404;
  
    public static final int status_bar_latest_event_content = 2131428414;
  
    public static final int submenuarrow = 2131428424;
  
    public static final int submit_area = 2131428425;
  
    public static final int surface_view = 2131428429;
  
    public static final int tabMode = 2131428432;
  
    public static final int tag_accessibility_actions = 2131428436;
  
    public static final int tag_accessibility_clickable_spans = 2131428437;
  
    public static final int tag_accessibility_heading = 2131428438;
  
    public static final int tag_accessibility_pane_title = 2131428439;
  
    public static final int tag_screen_reader_focusable = 2131428443;
  
    public static final int tag_transition_group = 2131428445;
  
    public static final int tag_unhandled_key_event_manager = 2131428446;
  
    public static final int tag_unhandled_key_listeners = 2131428447;
  
    /**
     * A blank final given its value in the static block. That makes it no compile-time constant, so
     * other classes read it at run time instead of copying the number into their own code.
     * TestExoPlayerActivity looks up its SurfaceView with it.
     */
    public static final int test_exoplayer_surface;
  
    public static final int text = 2131428450;
  
    public static final int text2 = 2131428451;
  
    public static final int textSpacerNoButtons = 2131428453;
  
    public static final int textSpacerNoTitle = 2131428454;
  
    public static final int texture_view = 2131428471;
  
    public static final int time = 2131428472;
  
    public static final int title = 2131428476;
  
    public static final int titleDividerNoCustom = 2131428478;
  
    public static final int title_template = 2131428483;
  
    public static final int topPanel = 2131428489;
  
    public static final int unchecked = 2131428514;
  
    public static final int uniform = 2131428515;
  
    /**
     * Also a blank final assigned in the static block, so it is read at run time like
     * test_exoplayer_surface.
     */
    public static final int unity_main_apply_wallpaper;
  
    public static final int up = 2131428520;
  
    public static final int wrap_content = 2131428594;
  
    public static final int zoom = 2131428601;
  
    static {
      // Each blank final must be assigned exactly once here, or the class does not compile. The
      // value keeps the ascending order: 2131428449 falls between tag_unhandled_key_listeners
      // (2131428447) and text (2131428450).
      test_exoplayer_surface = 2131428449;
      // 2131428517 falls between uniform (2131428515) and up (2131428520).
      unity_main_apply_wallpaper = 2131428517;
    }
  }

  /**
   * Table of layout ids for this package. Each value has to equal the layout id of the same name in
   * the packaged resources, or setContentView inflates the wrong layout or fails.
   */
  public static final class layout {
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
}
