/*
 * Holds a flat table of named int values, one public static field per name, with no methods or
 * logic, so the whole file is data that other code reads by field name. The names run in
 * character-code order, where '_' sorts before any letter (abc_text_cursor_material precedes
 * abc_textfield_activated_mtrl_alpha). The values rise strictly in that same order, so every value
 * is distinct and no two names share one. The values are not contiguous: several jumps are traced
 * below, so no field's value can be worked out from a neighbour's by counting lines.
 */
package drawables;

/**
 * Declared abstract and with only the implicit constructor, the class cannot be created with new,
 * and its members are read through the class name, as in DrawableResources.abc_vector_test. The
 * fields are static but not final, so they are not compile-time constants. Java reads their
 * current value at run time instead of copying it into callers, and any code can reassign one,
 * which could break the ordering described for this table. For the same reason, none of them can
 * serve as a case label in a switch statement, since case labels need constant expressions.
 */
public abstract class DrawableResources {

  /**
   * The smallest value in the table is 2131230766. From here down to
   * abc_spinner_textfield_background_material each value is exactly one above the last: 63 entries
   * covering 2131230766 through 2131230828. To keep both orderings, a new entry must sort between
   * its neighbours by name and also take a value strictly between theirs. Inside a run of
   * consecutive values like this one there is no free value to take.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 2131230766;
  public static int abc_action_bar_item_background_material = 2131230767;
  public static int abc_btn_borderless_material = 2131230768;
  public static int abc_btn_check_material = 2131230769;
  public static int abc_btn_check_material_anim = 2131230770;
  public static int abc_btn_check_to_on_mtrl_000 = 2131230771;
  public static int abc_btn_check_to_on_mtrl_015 = 2131230772;
  public static int abc_btn_colored_material = 2131230773;
  public static int abc_btn_default_mtrl_shape = 2131230774;
  public static int abc_btn_radio_material = 2131230775;
  public static int abc_btn_radio_material_anim = 2131230776;
  public static int abc_btn_radio_to_on_mtrl_000 = 2131230777;
  public static int abc_btn_radio_to_on_mtrl_015 = 2131230778;
  public static int abc_btn_switch_to_on_mtrl_00001 = 2131230779;
  public static int abc_btn_switch_to_on_mtrl_00012 = 2131230780;
  public static int abc_cab_background_internal_bg = 2131230781;
  public static int abc_cab_background_top_material = 2131230782;
  public static int abc_cab_background_top_mtrl_alpha = 2131230783;
  public static int abc_control_background_material = 2131230784;
  public static int abc_dialog_material_background = 2131230785;
  public static int abc_edit_text_material = 2131230786;
  public static int abc_ic_ab_back_material = 2131230787;
  public static int abc_ic_arrow_drop_right_black_24dp = 2131230788;
  public static int abc_ic_clear_material = 2131230789;
  public static int abc_ic_commit_search_api_mtrl_alpha = 2131230790;
  public static int abc_ic_go_search_api_material = 2131230791;
  public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230792;
  public static int abc_ic_menu_cut_mtrl_alpha = 2131230793;
  public static int abc_ic_menu_overflow_material = 2131230794;
  public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230795;
  public static int abc_ic_menu_selectall_mtrl_alpha = 2131230796;
  public static int abc_ic_menu_share_mtrl_alpha = 2131230797;
  public static int abc_ic_search_api_material = 2131230798;
  public static int abc_ic_voice_search_api_material = 2131230799;
  public static int abc_item_background_holo_dark = 2131230800;
  public static int abc_item_background_holo_light = 2131230801;
  public static int abc_list_divider_material = 2131230802;
  public static int abc_list_divider_mtrl_alpha = 2131230803;
  public static int abc_list_focused_holo = 2131230804;
  public static int abc_list_longpressed_holo = 2131230805;
  public static int abc_list_pressed_holo_dark = 2131230806;
  public static int abc_list_pressed_holo_light = 2131230807;
  public static int abc_list_selector_background_transition_holo_dark = 2131230808;
  public static int abc_list_selector_background_transition_holo_light = 2131230809;
  public static int abc_list_selector_disabled_holo_dark = 2131230810;
  public static int abc_list_selector_disabled_holo_light = 2131230811;
  public static int abc_list_selector_holo_dark = 2131230812;
  public static int abc_list_selector_holo_light = 2131230813;
  public static int abc_menu_hardkey_panel_mtrl_mult = 2131230814;
  public static int abc_popup_background_mtrl_mult = 2131230815;
  public static int abc_ratingbar_indicator_material = 2131230816;
  public static int abc_ratingbar_material = 2131230817;
  public static int abc_ratingbar_small_material = 2131230818;
  public static int abc_scrubber_control_off_mtrl_alpha = 2131230819;
  public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230820;
  public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230821;
  public static int abc_scrubber_primary_mtrl_alpha = 2131230822;
  public static int abc_scrubber_track_mtrl_alpha = 2131230823;
  public static int abc_seekbar_thumb_material = 2131230824;
  public static int abc_seekbar_tick_mark_material = 2131230825;
  public static int abc_seekbar_track_material = 2131230826;
  public static int abc_spinner_mtrl_am_alpha = 2131230827;
  public static int abc_spinner_textfield_background_material = 2131230828;
  /**
   * The first gap: the value jumps from 2131230828 to 2131230831, skipping two numbers.
   */
  public static int abc_switch_thumb_material = 2131230831;
  public static int abc_switch_track_mtrl_alpha = 2131230832;
  public static int abc_tab_indicator_material = 2131230833;
  public static int abc_tab_indicator_mtrl_alpha = 2131230834;
  public static int abc_text_cursor_material = 2131230835;
  /**
   * The value jumps from 2131230835 to 2131230839, skipping three numbers, so a neighbour's value
   * plus one gives the wrong result here.
   */
  public static int abc_textfield_activated_mtrl_alpha = 2131230839;
  public static int abc_textfield_default_mtrl_alpha = 2131230840;
  public static int abc_textfield_search_activated_mtrl_alpha = 2131230841;
  public static int abc_textfield_search_default_mtrl_alpha = 2131230842;
  public static int abc_textfield_search_material = 2131230843;
  public static int abc_vector_test = 2131230844;
  /**
   * The value jumps from 2131230844 to 2131230855, skipping ten numbers between the last abc_
   * entry and the first avd_ entry.
   */
  public static int avd_hide_password = 2131230855;
  public static int avd_show_password = 2131230856;
  /**
   * One number, 2131230857, is skipped between the two avd_ entries and this group.
   */
  public static int belvedere_fam_icon_add = 2131230858;
  public static int belvedere_fam_icon_add_file = 2131230859;
  public static int belvedere_fam_icon_close = 2131230860;
  public static int belvedere_fam_icon_send = 2131230861;
  public static int belvedere_ic_camera = 2131230862;
  public static int belvedere_ic_camera_black = 2131230863;
  public static int belvedere_ic_check_bg = 2131230864;
  public static int belvedere_ic_check_circle = 2131230865;
  public static int belvedere_ic_close = 2131230866;
  public static int belvedere_ic_collections = 2131230867;
  public static int belvedere_ic_file = 2131230868;
  public static int belvedere_ic_image = 2131230869;
  public static int belvedere_round_corner_background = 2131230870;
  public static int belvedere_toolbar_shadow = 2131230871;
  public static int btn_checkbox_checked_mtrl = 2131230872;
  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230873;
  public static int btn_checkbox_unchecked_mtrl = 2131230874;
  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230875;
  public static int btn_radio_off_mtrl = 2131230876;
  public static int btn_radio_off_to_on_mtrl_animation = 2131230877;
  public static int btn_radio_on_mtrl = 2131230878;
  public static int btn_radio_on_to_off_mtrl_animation = 2131230879;
  /**
   * The value jumps by 103, from 2131230879 to 2131230982, so the 102 numbers in between belong to
   * no field in this table.
   */
  public static int design_fab_background = 2131230982;
  public static int design_ic_visibility = 2131230983;
  public static int design_ic_visibility_off = 2131230984;
  public static int design_password_eye = 2131230985;
  public static int design_snackbar_background = 2131230986;
  /**
   * The value jumps from 2131230986 to 2131231105, and the next line jumps again, to 2131231142.
   * Entries sharing a name prefix can therefore sit far apart in value.
   */
  public static int ic_clock_black_24dp = 2131231105;
  public static int ic_keyboard_black_24dp = 2131231142;
  /**
   * Only from here do values step by one again, through 2131231289 for the four ic_mtrl_ entries.
   * The next line then jumps to 2131231987.
   */
  public static int ic_mtrl_checked_circle = 2131231286;
  public static int ic_mtrl_chip_checked_black = 2131231287;
  public static int ic_mtrl_chip_checked_circle = 2131231288;
  public static int ic_mtrl_chip_close_circle = 2131231289;
  public static int material_cursor_drawable = 2131231987;
  public static int material_ic_calendar_black_24dp = 2131231988;
  public static int material_ic_clear_black_24dp = 2131231989;
  public static int material_ic_edit_black_24dp = 2131231990;
  public static int material_ic_keyboard_arrow_left_black_24dp = 2131231991;
  public static int material_ic_keyboard_arrow_next_black_24dp = 2131231992;
  public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231993;
  public static int material_ic_keyboard_arrow_right_black_24dp = 2131231994;
  public static int material_ic_menu_arrow_down_black_24dp = 2131231995;
  public static int material_ic_menu_arrow_up_black_24dp = 2131231996;
  /**
   * The value jumps from 2131231996 to 2131232047. Within the mtrl_ block further jumps follow:
   * 2131232051 to 2131232055, 2131232055 to 2131232057, and 2131232058 to 2131232072.
   */
  public static int mtrl_dialog_background = 2131232047;
  public static int mtrl_dropdown_arrow = 2131232048;
  public static int mtrl_ic_arrow_drop_down = 2131232049;
  public static int mtrl_ic_arrow_drop_up = 2131232050;
  public static int mtrl_ic_cancel = 2131232051;
  public static int mtrl_ic_error = 2131232055;
  public static int mtrl_navigation_bar_item_background = 2131232057;
  public static int mtrl_popupmenu_background = 2131232058;
  public static int mtrl_tabs_default_indicator = 2131232072;
  public static int navigation_empty_icon = 2131232073;
  public static int notification_action_background = 2131232074;
  public static int notification_bg = 2131232075;
  public static int notification_bg_low = 2131232076;
  public static int notification_bg_low_normal = 2131232077;
  public static int notification_bg_low_pressed = 2131232078;
  public static int notification_bg_normal = 2131232079;
  public static int notification_bg_normal_pressed = 2131232080;
  public static int notification_icon_background = 2131232081;
  /**
   * One number, 2131232082, is skipped here, between notification_icon_background and
   * notification_template_icon_bg.
   */
  public static int notification_template_icon_bg = 2131232083;
  public static int notification_template_icon_low_bg = 2131232084;
  public static int notification_tile_bg = 2131232085;
  public static int notify_panel_notification_icon_bg = 2131232086;
  /**
   * The value jumps from 2131232086 to 2131232153, and the next group continues with jumps to
   * 2131232174 and 2131232176.
   */
  public static int tooltip_frame_dark = 2131232153;
  public static int tooltip_frame_light = 2131232154;
  public static int zg_toolbar_shadow = 2131232174;
  public static int zs_create_ticket_fab = 2131232176;
  public static int zs_help_conversations_icon_dark = 2131232177;
  public static int zs_help_conversations_icon_light = 2131232178;
  public static int zs_help_ic_expand_more = 2131232179;
  public static int zs_help_ic_expand_more_black_24dp = 2131232180;
  public static int zs_help_ic_list_dark = 2131232181;
  public static int zs_help_ic_list_light = 2131232182;
  public static int zs_help_separator = 2131232183;
  public static int zs_ic_thumb_down = 2131232184;
  public static int zs_ic_thumb_up = 2131232185;
  /**
   * The value jumps from 2131232185 to 2131232206, even though the names on either side share the
   * same zs_ prefix.
   */
  public static int zs_toolbar_search_icon = 2131232206;
  public static int zs_toolbar_search_icon_disabled = 2131232207;
  public static int zs_toolbar_search_selector = 2131232208;
  public static int zs_vote_button_disabled_shadow = 2131232209;
  public static int zs_vote_button_enabled_shadow = 2131232210;
  public static int zs_vote_button_shadow_selector = 2131232211;
  /**
   * After one skipped number, 2131232212, the last block runs without gaps: 31 entries from
   * 2131232213 to 2131232243.
   */
  public static int zui_avatar_bot_default = 2131232213;
  public static int zui_avd_typing_indicator = 2131232214;
  public static int zui_background_agent_cell = 2131232215;
  public static int zui_background_attachments_indicator_counter = 2131232216;
  public static int zui_background_cell_errored = 2131232217;
  public static int zui_background_cell_file = 2131232218;
  public static int zui_background_cell_options_content = 2131232219;
  public static int zui_background_cell_options_footer = 2131232220;
  public static int zui_background_composer_disabled = 2131232221;
  public static int zui_background_composer_inactive = 2131232222;
  public static int zui_background_composer_pressed = 2131232223;
  public static int zui_background_composer_selected = 2131232224;
  public static int zui_background_end_user_cell = 2131232225;
  public static int zui_background_progressbar = 2131232226;
  public static int zui_background_response_option = 2131232227;
  public static int zui_background_response_option_selected = 2131232228;
  public static int zui_background_supplementary_label = 2131232229;
  public static int zui_background_typing_indicator_dot = 2131232230;
  public static int zui_cell_option_background = 2131232231;
  public static int zui_composer = 2131232232;
  public static int zui_ic_article = 2131232233;
  public static int zui_ic_attach_file = 2131232234;
  public static int zui_ic_back = 2131232235;
  public static int zui_ic_default_avatar_16 = 2131232236;
  public static int zui_ic_insert_drive_file = 2131232237;
  public static int zui_ic_send = 2131232238;
  public static int zui_ic_status_fail = 2131232239;
  public static int zui_ic_status_pending = 2131232240;
  public static int zui_ic_status_sent = 2131232241;
  public static int zui_shadow_toolbar = 2131232242;
  /**
   * This last entry holds the largest value in the table, 2131232243. Under the ordering rule, a
   * name sorting after it by character code would need a larger value.
   */
  public static int zui_view_stacked_response_options_divider = 2131232243;
}
