/*
 * Table of named int values, one public static field each, grouped by name prefix and ascending in
 * declaration order from 2131558400 to 2131558804. The class is abstract and has no instance
 * members, so it is read only through its static fields. The fields are not final, so they are not
 * compile-time constants: readers fetch them at run time, a switch cannot use them as case labels,
 * and an assignment anywhere changes the value every later reader sees.
 */
package app.resources;

public abstract class LayoutResources {
    /**
     * The abc_ run is 28 consecutive values, 2131558400 through 2131558427, each one above the
     * field before it.
     */
    public static int abc_action_bar_title_item = 2131558400;
    public static int abc_action_bar_up_container = 2131558401;
    public static int abc_action_menu_item_layout = 2131558402;
    public static int abc_action_menu_layout = 2131558403;
    public static int abc_action_mode_bar = 2131558404;
    public static int abc_action_mode_close_item_material = 2131558405;
    public static int abc_activity_chooser_view = 2131558406;
    public static int abc_activity_chooser_view_list_item = 2131558407;
    public static int abc_alert_dialog_button_bar_material = 2131558408;
    public static int abc_alert_dialog_material = 2131558409;
    public static int abc_alert_dialog_title_material = 2131558410;
    public static int abc_cascading_menu_item_layout = 2131558411;
    public static int abc_dialog_title_material = 2131558412;
    public static int abc_expanded_menu_layout = 2131558413;
    public static int abc_list_menu_item_checkbox = 2131558414;
    public static int abc_list_menu_item_icon = 2131558415;
    public static int abc_list_menu_item_layout = 2131558416;
    public static int abc_list_menu_item_radio = 2131558417;
    public static int abc_popup_menu_header_item_layout = 2131558418;
    public static int abc_popup_menu_item_layout = 2131558419;
    public static int abc_screen_content_include = 2131558420;
    public static int abc_screen_simple = 2131558421;
    public static int abc_screen_simple_overlay_action_mode = 2131558422;
    public static int abc_screen_toolbar = 2131558423;
    public static int abc_search_dropdown_item_icons_2line = 2131558424;
    public static int abc_search_view = 2131558425;
    public static int abc_select_dialog_material = 2131558426;
    public static int abc_tooltip = 2131558427;
    /**
     * The belvedere_ run is nine consecutive values, 2131558436 through 2131558444.
     */
    public static int belvedere_bottom_sheet = 2131558436;
    public static int belvedere_dialog = 2131558437;
    public static int belvedere_dialog_row = 2131558438;
    public static int belvedere_floating_action_menu = 2131558439;
    public static int belvedere_floating_action_menu_item = 2131558440;
    public static int belvedere_image_stream = 2131558441;
    public static int belvedere_stream_list_item = 2131558442;
    public static int belvedere_stream_list_item_genric_file = 2131558443;
    public static int belvedere_stream_list_item_square_static = 2131558444;
    /**
     * custom_dialog, 2131558459, starts a run of 16 consecutive values that the design_ fields
     * continue up to 2131558474.
     */
    public static int custom_dialog = 2131558459;
    public static int design_bottom_navigation_item = 2131558460;
    public static int design_bottom_sheet_dialog = 2131558461;
    public static int design_layout_snackbar = 2131558462;
    public static int design_layout_snackbar_include = 2131558463;
    public static int design_layout_tab_icon = 2131558464;
    public static int design_layout_tab_text = 2131558465;
    public static int design_menu_item_action_area = 2131558466;
    public static int design_navigation_item = 2131558467;
    public static int design_navigation_item_header = 2131558468;
    public static int design_navigation_item_separator = 2131558469;
    public static int design_navigation_item_subheader = 2131558470;
    public static int design_navigation_menu = 2131558471;
    public static int design_navigation_menu_item = 2131558472;
    public static int design_text_input_end_icon = 2131558473;
    public static int design_text_input_start_icon = 2131558474;
    /**
     * The material_ run is 14 consecutive values, 2131558616 through 2131558629.
     */
    public static int material_chip_input_combo = 2131558616;
    public static int material_clock_display = 2131558617;
    public static int material_clock_display_divider = 2131558618;
    public static int material_clock_period_toggle = 2131558619;
    public static int material_clock_period_toggle_land = 2131558620;
    public static int material_clockface_textview = 2131558621;
    public static int material_clockface_view = 2131558622;
    public static int material_radial_view_group = 2131558623;
    public static int material_textinput_timepicker = 2131558624;
    public static int material_time_chip = 2131558625;
    public static int material_time_input = 2131558626;
    public static int material_timepicker = 2131558627;
    public static int material_timepicker_dialog = 2131558628;
    public static int material_timepicker_textinput_display = 2131558629;
    /**
     * The mtrl_ alert fields take 2131558648 through 2131558653; the remaining mtrl_ fields, from
     * mtrl_calendar_day on, form a separate consecutive run of 23 values, 2131558655 through
     * 2131558677.
     */
    public static int mtrl_alert_dialog = 2131558648;
    public static int mtrl_alert_dialog_actions = 2131558649;
    public static int mtrl_alert_dialog_title = 2131558650;
    public static int mtrl_alert_select_dialog_item = 2131558651;
    public static int mtrl_alert_select_dialog_multichoice = 2131558652;
    public static int mtrl_alert_select_dialog_singlechoice = 2131558653;
    public static int mtrl_calendar_day = 2131558655;
    public static int mtrl_calendar_day_of_week = 2131558656;
    public static int mtrl_calendar_days_of_week = 2131558657;
    public static int mtrl_calendar_horizontal = 2131558658;
    public static int mtrl_calendar_month = 2131558659;
    public static int mtrl_calendar_month_labeled = 2131558660;
    public static int mtrl_calendar_month_navigation = 2131558661;
    public static int mtrl_calendar_months = 2131558662;
    public static int mtrl_calendar_vertical = 2131558663;
    public static int mtrl_calendar_year = 2131558664;
    public static int mtrl_layout_snackbar = 2131558665;
    public static int mtrl_layout_snackbar_include = 2131558666;
    public static int mtrl_navigation_rail_item = 2131558667;
    public static int mtrl_picker_actions = 2131558668;
    public static int mtrl_picker_dialog = 2131558669;
    public static int mtrl_picker_fullscreen = 2131558670;
    public static int mtrl_picker_header_dialog = 2131558671;
    public static int mtrl_picker_header_fullscreen = 2131558672;
    public static int mtrl_picker_header_selection_text = 2131558673;
    public static int mtrl_picker_header_title_text = 2131558674;
    public static int mtrl_picker_header_toggle = 2131558675;
    public static int mtrl_picker_text_input_date = 2131558676;
    public static int mtrl_picker_text_input_date_range = 2131558677;
    /**
     * The notification_ fields come in consecutive pairs: 2131558680 and 2131558681, 2131558688
     * and 2131558689, then 2131558693 and 2131558694.
     */
    public static int notification_action = 2131558680;
    public static int notification_action_tombstone = 2131558681;
    public static int notification_template_custom_big = 2131558688;
    public static int notification_template_icon_group = 2131558689;
    public static int notification_template_part_chronometer = 2131558693;
    public static int notification_template_part_time = 2131558694;
    /**
     * The three select_dialog_ fields are consecutive, 2131558716 through 2131558718, and the
     * spinner field after them holds 2131558722.
     */
    public static int select_dialog_item_material = 2131558716;
    public static int select_dialog_multichoice_material = 2131558717;
    public static int select_dialog_singlechoice_material = 2131558718;
    public static int support_simple_spinner_dropdown_item = 2131558722;
    /**
     * The zui_ run is the longest in the table: 38 consecutive values from 2131558767 through
     * 2131558804.
     */
    public static int zui_activity_messaging = 2131558767;
    public static int zui_banner_lost_connection = 2131558768;
    public static int zui_cell_action_options = 2131558769;
    public static int zui_cell_agent_file_view = 2131558770;
    public static int zui_cell_agent_image_view = 2131558771;
    public static int zui_cell_agent_message_view = 2131558772;
    public static int zui_cell_agent_response_label = 2131558773;
    public static int zui_cell_articles_response = 2131558774;
    public static int zui_cell_end_user_file_view = 2131558775;
    public static int zui_cell_end_user_image_view = 2131558776;
    public static int zui_cell_end_user_message = 2131558777;
    public static int zui_cell_file_content = 2131558778;
    public static int zui_cell_response_options = 2131558779;
    public static int zui_cell_response_options_stacked = 2131558780;
    public static int zui_cell_system_message = 2131558781;
    public static int zui_cell_typing_indicator = 2131558782;
    public static int zui_layout_navbar = 2131558783;
    public static int zui_messaging_dialog = 2131558784;
    public static int zui_response_options_option = 2131558785;
    public static int zui_response_options_selected_option = 2131558786;
    public static int zui_view_action_option = 2131558787;
    public static int zui_view_action_options_content = 2131558788;
    public static int zui_view_agent_file_cell_content = 2131558789;
    public static int zui_view_agent_image_cell_content = 2131558790;
    public static int zui_view_article = 2131558791;
    public static int zui_view_article_suggestion = 2131558792;
    public static int zui_view_articles_response_content = 2131558793;
    public static int zui_view_attachments_indicator = 2131558794;
    public static int zui_view_avatar = 2131558795;
    public static int zui_view_end_user_file_cell_content = 2131558796;
    public static int zui_view_end_user_image_cell_content = 2131558797;
    public static int zui_view_end_user_message_cell_content = 2131558798;
    public static int zui_view_input_box = 2131558799;
    public static int zui_view_messaging = 2131558800;
    public static int zui_view_response_options_content = 2131558801;
    public static int zui_view_system_message = 2131558802;
    public static int zui_view_text_response_content = 2131558803;
    /**
     * 2131558804 is the largest value here, 15924843 below Integer.MAX_VALUE of 2147483647, so
     * every value fits in an int; no two fields in the table share a value.
     */
    public static int zui_view_typing_indicator_content = 2131558804;
}
