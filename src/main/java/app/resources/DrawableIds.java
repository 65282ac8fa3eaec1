/*
 * Maps drawable names to fixed int IDs, exposed as public static final fields read through the
 * class name. Values rise strictly with the alphabetical order of the names, so no two fields
 * share an ID, but runs are separated by gaps, such as the jump from 2131230848 to 2131230997.
 * Most fields get their value in the declaration itself; ten are declared without one and filled
 * in by the static block at the end, which runs once when the class is first initialized. The
 * class is abstract, so it cannot be instantiated with new.
 */
package app.resources;

/**
 * Drawable resource IDs.
 */
public abstract class DrawableIds {
    /**
     * This field and every other one with an inline value is a compile-time constant, so javac
     * copies the number into each class that reads it; changing a value here means recompiling
     * those classes too, or they keep the old number.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230770;
    public static final int abc_action_bar_item_background_material = 2131230771;
    public static final int abc_btn_borderless_material = 2131230772;
    public static final int abc_btn_check_material = 2131230773;
    public static final int abc_btn_check_material_anim = 2131230774;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230775;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230776;
    public static final int abc_btn_colored_material = 2131230777;
    public static final int abc_btn_default_mtrl_shape = 2131230778;
    public static final int abc_btn_radio_material = 2131230779;
    public static final int abc_btn_radio_material_anim = 2131230780;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230781;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230782;
    /**
     * The two switch entries skip straight from 00001 to 00012 while their IDs stay consecutive,
     * 2131230783 and 2131230784, so the numeric suffix in a name does not predict the ID.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230783;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230784;
    public static final int abc_cab_background_internal_bg = 2131230785;
    public static final int abc_cab_background_top_material = 2131230786;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230787;
    public static final int abc_control_background_material = 2131230788;
    public static final int abc_dialog_material_background = 2131230789;
    public static final int abc_edit_text_material = 2131230790;
    public static final int abc_ic_ab_back_material = 2131230791;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230792;
    public static final int abc_ic_clear_material = 2131230793;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230794;
    public static final int abc_ic_go_search_api_material = 2131230795;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230796;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230797;
    public static final int abc_ic_menu_overflow_material = 2131230798;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230799;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230800;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230801;
    public static final int abc_ic_search_api_material = 2131230802;
    public static final int abc_ic_voice_search_api_material = 2131230803;
    public static final int abc_item_background_holo_dark = 2131230804;
    public static final int abc_item_background_holo_light = 2131230805;
    public static final int abc_list_divider_material = 2131230806;
    public static final int abc_list_divider_mtrl_alpha = 2131230807;
    public static final int abc_list_focused_holo = 2131230808;
    public static final int abc_list_longpressed_holo = 2131230809;
    public static final int abc_list_pressed_holo_dark = 2131230810;
    public static final int abc_list_pressed_holo_light = 2131230811;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230812;
    public static final int abc_list_selector_background_transition_holo_light = 2131230813;
    public static final int abc_list_selector_disabled_holo_dark = 2131230814;
    public static final int abc_list_selector_disabled_holo_light = 2131230815;
    public static final int abc_list_selector_holo_dark = 2131230816;
    public static final int abc_list_selector_holo_light = 2131230817;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230818;
    public static final int abc_popup_background_mtrl_mult = 2131230819;
    public static final int abc_ratingbar_indicator_material = 2131230820;
    public static final int abc_ratingbar_material = 2131230821;
    public static final int abc_ratingbar_small_material = 2131230822;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230823;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230824;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230825;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230826;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230827;
    public static final int abc_seekbar_thumb_material = 2131230828;
    public static final int abc_seekbar_tick_mark_material = 2131230829;
    public static final int abc_seekbar_track_material = 2131230830;
    public static final int abc_spinner_mtrl_am_alpha = 2131230831;
    public static final int abc_spinner_textfield_background_material = 2131230832;
    public static final int abc_star_black_48dp = 2131230833;
    public static final int abc_star_half_black_48dp = 2131230834;
    public static final int abc_switch_thumb_material = 2131230835;
    public static final int abc_switch_track_mtrl_alpha = 2131230836;
    public static final int abc_tab_indicator_material = 2131230837;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230838;
    public static final int abc_text_cursor_material = 2131230839;
    public static final int abc_text_select_handle_left_mtrl = 2131230840;
    public static final int abc_text_select_handle_middle_mtrl = 2131230841;
    public static final int abc_text_select_handle_right_mtrl = 2131230842;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230843;
    public static final int abc_textfield_default_mtrl_alpha = 2131230844;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230845;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230846;
    public static final int abc_textfield_search_material = 2131230847;
    /**
     * Ends the unbroken run that began at 2131230770: each of these entries is exactly one above
     * the previous, so inserting a name inside the run would force every later ID in it to shift.
     */
    public static final int abc_vector_test = 2131230848;
    /**
     * The value jumps here from 2131230848 to 2131230997; IDs are ordered but not contiguous, so
     * code must not compute one ID from another by adding an offset.
     */
    public static final int avd_hide_password = 2131230997;
    public static final int avd_show_password = 2131230998;
    public static final int btn_checkbox_checked_mtrl = 2131231017;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231018;
    public static final int btn_checkbox_unchecked_mtrl = 2131231019;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231020;
    public static final int btn_radio_off_mtrl = 2131231033;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231034;
    public static final int btn_radio_on_mtrl = 2131231035;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231036;
    public static final int design_fab_background = 2131231068;
    public static final int design_ic_visibility = 2131231069;
    public static final int design_ic_visibility_off = 2131231070;
    /**
     * Declared without a value, so it is not a compile-time constant: it cannot be used as a
     * switch case label, it is read from the field at run time, and reading it triggers class
     * initialization. The static block sets it to 2131231071, the slot between its neighbours
     * 2131231070 and 2131231072.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 2131231072;
    public static final int ic_arrow_back_black_24 = 2131231153;
    public static final int ic_clear_black_24 = 2131231163;
    public static final int ic_clock_black_24dp = 2131231164;
    public static final int ic_keyboard_black_24dp = 2131231180;
    public static final int ic_m3_chip_check = 2131231188;
    public static final int ic_m3_chip_checked_circle = 2131231189;
    public static final int ic_m3_chip_close = 2131231190;
    public static final int ic_mtrl_checked_circle = 2131231197;
    public static final int ic_mtrl_chip_checked_black = 2131231198;
    public static final int ic_mtrl_chip_checked_circle = 2131231199;
    public static final int ic_mtrl_chip_close_circle = 2131231200;
    public static final int ic_search_black_24 = 2131231217;
    public static final int m3_appbar_background = 2131231281;
    public static final int m3_avd_hide_password = 2131231282;
    public static final int m3_avd_show_password = 2131231283;
    public static final int m3_password_eye = 2131231284;
    public static final int m3_popupmenu_background_overlay = 2131231285;
    public static final int m3_radiobutton_ripple = 2131231286;
    public static final int m3_selection_control_ripple = 2131231287;
    public static final int m3_tabs_background = 2131231288;
    public static final int m3_tabs_line_indicator = 2131231289;
    public static final int m3_tabs_rounded_line_indicator = 2131231290;
    public static final int m3_tabs_transparent_background = 2131231291;
    public static final int material_cursor_drawable = 2131231292;
    /**
     * Blank final like the one above; its value 2131231293 is assigned in the static block and
     * sits between 2131231292 and 2131231294, keeping the ascending order.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 2131231294;
    /**
     * Also assigned in the static block, to 2131231295, between 2131231294 above and 2131231296
     * below.
     */
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231296;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231297;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231298;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231299;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231300;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231301;
    public static final int mtrl_bottomsheet_drag_handle = 2131231331;
    /**
     * This and the next two fields are blank finals set in the static block to the consecutive
     * values 2131231332, 2131231333 and 2131231334, which continue into 2131231335 on the first
     * inline entry after them.
     */
    public static final int mtrl_checkbox_button;
    public static final int mtrl_checkbox_button_checked_unchecked;
    public static final int mtrl_checkbox_button_icon;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231335;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231336;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231337;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231338;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231339;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231340;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231341;
    public static final int mtrl_dialog_background = 2131231342;
    /**
     * With the next field this takes 2131231343 and 2131231344 from the static block, between
     * 2131231342 and 2131231345.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 2131231345;
    /**
     * Filled by the static block with 2131231346, the single slot between 2131231345 and
     * 2131231347.
     */
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_check_mark = 2131231347;
    public static final int mtrl_ic_checkbox_checked = 2131231348;
    public static final int mtrl_ic_checkbox_unchecked = 2131231349;
    public static final int mtrl_ic_error = 2131231350;
    public static final int mtrl_ic_indeterminate = 2131231351;
    public static final int mtrl_navigation_bar_item_background = 2131231352;
    public static final int mtrl_popupmenu_background = 2131231353;
    public static final int mtrl_popupmenu_background_overlay = 2131231354;
    /**
     * The switch thumb entries 2131231355 to 2131231364 are consecutive in the same alphabetical
     * order as their names, so pressed_checked follows pressed rather than grouping with
     * checked_pressed.
     */
    public static final int mtrl_switch_thumb = 2131231355;
    public static final int mtrl_switch_thumb_checked = 2131231356;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231357;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231358;
    public static final int mtrl_switch_thumb_pressed = 2131231359;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231360;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231361;
    public static final int mtrl_switch_thumb_unchecked = 2131231362;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231363;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231364;
    public static final int mtrl_switch_track = 2131231365;
    public static final int mtrl_switch_track_decoration = 2131231366;
    public static final int mtrl_tabs_default_indicator = 2131231367;
    /**
     * Last of the blank finals, assigned 2131231368 in the static block; the next inline value is
     * 2131231371, so two IDs in between have no field here.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 2131231371;
    public static final int notification_bg = 2131231372;
    public static final int notification_bg_low = 2131231373;
    public static final int notification_bg_low_normal = 2131231374;
    public static final int notification_bg_low_pressed = 2131231375;
    public static final int notification_bg_normal = 2131231376;
    public static final int notification_bg_normal_pressed = 2131231377;
    public static final int notification_icon_background = 2131231378;
    public static final int notification_template_icon_bg = 2131231379;
    public static final int notification_template_icon_low_bg = 2131231380;
    public static final int notification_tile_bg = 2131231381;
    public static final int notify_panel_notification_icon_bg = 2131231382;
    /**
     * After the notification run ends at 2131231382 the values jump to 2131231466 and then skip
     * one more ID before the tooltip entries, again showing the gaps between groups.
     */
    public static final int test_level_drawable = 2131231466;
    public static final int tooltip_frame_dark = 2131231468;
    /**
     * Highest ID in the class; any new entry that sorts after this name would need a larger value
     * to keep the ascending order.
     */
    public static final int tooltip_frame_light = 2131231469;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Java requires each blank final static field to be assigned exactly once before
        // initialization finishes, so removing one of these lines, or declaring a new field
        // without a value and not adding it here, is a compile error.
        design_password_eye = 2131231071;
        material_ic_calendar_black_24dp = 2131231293;
        material_ic_edit_black_24dp = 2131231295;
        mtrl_checkbox_button = 2131231332;
        mtrl_checkbox_button_checked_unchecked = 2131231333;
        // Each assigned value matches the position its field's name holds in the declaration list
        // above; for example, 2131231334 fits after 2131231333 and before the inline 2131231335.
        mtrl_checkbox_button_icon = 2131231334;
        mtrl_dropdown_arrow = 2131231343;
        mtrl_ic_arrow_drop_down = 2131231344;
        mtrl_ic_cancel = 2131231346;
        // The block runs a single time, on first initialization, so these ten values are fixed for
        // the life of the class, and later reads of the fields all see them.
        navigation_empty_icon = 2131231368;
    }
}
