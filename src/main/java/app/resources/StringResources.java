/*
 * Table of named int values in public static fields, grouped by name prefix and ascending in
 * declaration order from 2131951617 to 2131953180. Every value lies above the largest one in
 * LayoutResources, 2131558804, so the two tables share no value. As there, the fields are not
 * final: they are read at run time, cannot serve as switch case labels, and can be reassigned by
 * any code.
 */
package app.resources;

public abstract class StringResources {
    /**
     * The abc_ run is 27 consecutive values, 2131951617 through 2131951643.
     */
    public static int abc_action_bar_home_description = 2131951617;
    public static int abc_action_bar_up_description = 2131951618;
    public static int abc_action_menu_overflow_description = 2131951619;
    public static int abc_action_mode_done = 2131951620;
    public static int abc_activity_chooser_view_see_all = 2131951621;
    public static int abc_activitychooserview_choose_application = 2131951622;
    public static int abc_capital_off = 2131951623;
    public static int abc_capital_on = 2131951624;
    public static int abc_menu_alt_shortcut_label = 2131951625;
    public static int abc_menu_ctrl_shortcut_label = 2131951626;
    public static int abc_menu_delete_shortcut_label = 2131951627;
    public static int abc_menu_enter_shortcut_label = 2131951628;
    public static int abc_menu_function_shortcut_label = 2131951629;
    public static int abc_menu_meta_shortcut_label = 2131951630;
    public static int abc_menu_shift_shortcut_label = 2131951631;
    public static int abc_menu_space_shortcut_label = 2131951632;
    public static int abc_menu_sym_shortcut_label = 2131951633;
    public static int abc_prepend_shortcut_label = 2131951634;
    public static int abc_search_hint = 2131951635;
    public static int abc_searchview_description_clear = 2131951636;
    public static int abc_searchview_description_query = 2131951637;
    public static int abc_searchview_description_search = 2131951638;
    public static int abc_searchview_description_submit = 2131951639;
    public static int abc_searchview_description_voice = 2131951640;
    public static int abc_shareactionprovider_share_with = 2131951641;
    public static int abc_shareactionprovider_share_with_application = 2131951642;
    public static int abc_toolbar_collapse_description = 2131951643;
    /**
     * appbar_scrolling_view_behavior stands alone at 2131951655.
     */
    public static int appbar_scrolling_view_behavior = 2131951655;
    /**
     * The belvedere_ run is 19 consecutive values, 2131951661 through 2131951679;
     * bottom_sheet_behavior continues it with 2131951680, and the field after that jumps to
     * 2131951683.
     */
    public static int belvedere_dialog_camera = 2131951661;
    public static int belvedere_dialog_gallery = 2131951662;
    public static int belvedere_fam_desc_collapse_fam = 2131951663;
    public static int belvedere_fam_desc_expand_fam = 2131951664;
    public static int belvedere_fam_desc_open_gallery = 2131951665;
    public static int belvedere_fam_desc_open_google_photos = 2131951666;
    public static int belvedere_image_stream_file_too_large = 2131951667;
    public static int belvedere_image_stream_title = 2131951668;
    public static int belvedere_image_stream_unknown_app = 2131951669;
    public static int belvedere_navigate_to_settings = 2131951670;
    public static int belvedere_permissions_denied = 2131951671;
    public static int belvedere_permissions_rationale = 2131951672;
    public static int belvedere_sdk_fpa_suffix_v2 = 2131951673;
    public static int belvedere_stream_item_camera_tile_desc = 2131951674;
    public static int belvedere_stream_item_select_file_desc = 2131951675;
    public static int belvedere_stream_item_select_image_desc = 2131951676;
    public static int belvedere_stream_item_unselect_file_desc = 2131951677;
    public static int belvedere_stream_item_unselect_image_desc = 2131951678;
    public static int belvedere_toolbar_desc_collapse = 2131951679;
    public static int bottom_sheet_behavior = 2131951680;
    public static int bottomsheet_action_expand_halfway = 2131951683;
    /**
     * Four consecutive values, 2131951747 through 2131951750: the three character_counter_ fields,
     * then clear_text_end_icon_content_description.
     */
    public static int character_counter_content_description = 2131951747;
    public static int character_counter_overflowed_content_description = 2131951748;
    public static int character_counter_pattern = 2131951749;
    public static int clear_text_end_icon_content_description = 2131951750;
    /**
     * Single values and one short run follow: 2131951813, then 2131951880 through 2131951882, then
     * 2131951911 and 2131951913.
     */
    public static int error_icon_content_description = 2131951813;
    public static int exposed_dropdown_menu_content_description = 2131951880;
    public static int fab_transformation_scrim_behavior = 2131951881;
    public static int fab_transformation_sheet_behavior = 2131951882;
    public static int hide_bottom_view_on_scroll_behavior = 2131951911;
    public static int icon_content_description = 2131951913;
    /**
     * item_view_role_description, 2131952477, sits alone between the lower values and the
     * material_ fields.
     */
    public static int item_view_role_description = 2131952477;
    /**
     * The material_ fields ascend from 2131952560 to 2131952581 in three consecutive stretches:
     * 2131952560 to 2131952561, 2131952563 to 2131952573, and 2131952575 to 2131952581.
     */
    public static int material_clock_display_divider = 2131952560;
    public static int material_clock_toggle_content_description = 2131952561;
    public static int material_hour_selection = 2131952563;
    public static int material_hour_suffix = 2131952564;
    public static int material_minute_selection = 2131952565;
    public static int material_minute_suffix = 2131952566;
    public static int material_motion_easing_accelerated = 2131952567;
    public static int material_motion_easing_decelerated = 2131952568;
    public static int material_motion_easing_emphasized = 2131952569;
    public static int material_motion_easing_linear = 2131952570;
    public static int material_motion_easing_standard = 2131952571;
    public static int material_slider_range_end = 2131952572;
    public static int material_slider_range_start = 2131952573;
    public static int material_timepicker_am = 2131952575;
    public static int material_timepicker_clock_mode_description = 2131952576;
    public static int material_timepicker_hour = 2131952577;
    public static int material_timepicker_minute = 2131952578;
    public static int material_timepicker_pm = 2131952579;
    public static int material_timepicker_select_time = 2131952580;
    public static int material_timepicker_text_input_mode_description = 2131952581;
    /**
     * The mtrl_ fields span 2131952624 to 2131952675, mostly in short consecutive stretches; for
     * example, the three invalid-format fields and invalid_range take 2131952651 through
     * 2131952654.
     */
    public static int mtrl_badge_numberless_content_description = 2131952624;
    public static int mtrl_chip_close_icon_content_description = 2131952636;
    public static int mtrl_exceed_max_badge_number_content_description = 2131952637;
    public static int mtrl_exceed_max_badge_number_suffix = 2131952638;
    public static int mtrl_picker_a11y_next_month = 2131952639;
    public static int mtrl_picker_a11y_prev_month = 2131952640;
    public static int mtrl_picker_announce_current_selection = 2131952642;
    public static int mtrl_picker_cancel = 2131952644;
    public static int mtrl_picker_confirm = 2131952645;
    public static int mtrl_picker_date_header_selected = 2131952646;
    public static int mtrl_picker_date_header_title = 2131952647;
    public static int mtrl_picker_date_header_unselected = 2131952648;
    public static int mtrl_picker_day_of_week_column_header = 2131952649;
    public static int mtrl_picker_invalid_format = 2131952651;
    public static int mtrl_picker_invalid_format_example = 2131952652;
    public static int mtrl_picker_invalid_format_use = 2131952653;
    public static int mtrl_picker_invalid_range = 2131952654;
    /**
     * These eight picker fields are consecutive, 2131952656 through 2131952663, from the year
     * navigation description to mtrl_picker_save.
     */
    public static int mtrl_picker_navigate_to_year_description = 2131952656;
    public static int mtrl_picker_out_of_range = 2131952657;
    public static int mtrl_picker_range_header_only_end_selected = 2131952658;
    public static int mtrl_picker_range_header_only_start_selected = 2131952659;
    public static int mtrl_picker_range_header_selected = 2131952660;
    public static int mtrl_picker_range_header_title = 2131952661;
    public static int mtrl_picker_range_header_unselected = 2131952662;
    public static int mtrl_picker_save = 2131952663;
    /**
     * The six text-input hint and abbreviation fields are consecutive, 2131952665 through
     * 2131952670.
     */
    public static int mtrl_picker_text_input_date_hint = 2131952665;
    public static int mtrl_picker_text_input_date_range_end_hint = 2131952666;
    public static int mtrl_picker_text_input_date_range_start_hint = 2131952667;
    public static int mtrl_picker_text_input_day_abbr = 2131952668;
    public static int mtrl_picker_text_input_month_abbr = 2131952669;
    public static int mtrl_picker_text_input_year_abbr = 2131952670;
    /**
     * The four toggle fields are consecutive, 2131952672 through 2131952675.
     */
    public static int mtrl_picker_toggle_to_calendar_input_mode = 2131952672;
    public static int mtrl_picker_toggle_to_day_selection = 2131952673;
    public static int mtrl_picker_toggle_to_text_input_mode = 2131952674;
    public static int mtrl_picker_toggle_to_year_selection = 2131952675;
    /**
     * The password_ and path_ fields form five consecutive values, 2131952706 through 2131952710.
     */
    public static int password_toggle_content_description = 2131952706;
    public static int path_password_eye = 2131952707;
    public static int path_password_eye_mask_strike_through = 2131952708;
    public static int path_password_eye_mask_visible = 2131952709;
    public static int path_password_strike_through = 2131952710;
    /**
     * Two single values, 2131953024 and 2131953037, sit between the path_ fields and the zui_ run.
     */
    public static int search_menu_title = 2131953024;
    public static int status_bar_notification_info_overflow = 2131953037;
    /**
     * The zui_ run is the longest in the table: 37 consecutive values, 2131953144 through
     * 2131953180.
     */
    public static int zui_attachment_indicator_accessibility = 2131953144;
    public static int zui_attachment_indicator_n_attachments_selected_accessibility = 2131953145;
    public static int zui_attachment_indicator_no_attachments_selected_accessibility = 2131953146;
    public static int zui_attachment_indicator_one_attachments_selected_accessibility = 2131953147;
    public static int zui_bot_label = 2131953148;
    public static int zui_button_label_no = 2131953149;
    public static int zui_button_label_yes = 2131953150;
    public static int zui_cell_text_suggested_article_header = 2131953151;
    public static int zui_cell_text_suggested_articles_header = 2131953152;
    public static int zui_default_bot_name = 2131953153;
    public static int zui_dialog_email_error = 2131953154;
    public static int zui_dialog_email_hint = 2131953155;
    public static int zui_failed_message_copy = 2131953156;
    public static int zui_failed_message_delete = 2131953157;
    public static int zui_failed_message_retry = 2131953158;
    public static int zui_hint_type_message = 2131953159;
    public static int zui_label_connecting = 2131953160;
    public static int zui_label_dialog_delete_btn = 2131953161;
    public static int zui_label_dialog_retry_btn = 2131953162;
    public static int zui_label_failed = 2131953163;
    public static int zui_label_reconnecting = 2131953164;
    public static int zui_label_reconnecting_failed = 2131953165;
    public static int zui_label_send = 2131953166;
    public static int zui_label_sent = 2131953167;
    public static int zui_label_tap_retry = 2131953168;
    public static int zui_message_log_article_opened_formatter = 2131953169;
    public static int zui_message_log_article_suggestion_message = 2131953170;
    public static int zui_message_log_attachment_sending_failed = 2131953171;
    public static int zui_message_log_default_visitor_name = 2131953172;
    public static int zui_message_log_message_attachment_type_not_supported = 2131953173;
    public static int zui_message_log_message_attachments_not_supported = 2131953174;
    public static int zui_message_log_message_failed_to_send = 2131953175;
    public static int zui_message_log_message_file_exceeds_max_size = 2131953176;
    public static int zui_message_log_transfer_option_selection_formatter = 2131953177;
    public static int zui_retry_button_label = 2131953178;
    public static int zui_toolbar_title = 2131953179;
    /**
     * 2131953180 is the largest value here, 15530467 below Integer.MAX_VALUE of 2147483647, so
     * every value fits in an int; no two fields in the table share a value.
     */
    public static int zui_unable_open_file = 2131953180;
}
