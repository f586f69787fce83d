/*
 * Holds a flat table of 256 named int values whose names describe colors, tints, ripples and
 * selectors, with no methods, logic or setup beyond the field initializers. Other code reads a
 * field by name and passes the int on; nothing here looks a value up or checks it. The values rise
 * strictly from 2131099648 to 2131100896 in field order, so no two fields share a value. The
 * sequence has many jumps, so one value can't be worked out from another by arithmetic. Because
 * the fields are not final, they are shared mutable state for every class that reads them.
 */
package app.resources;

/**
 * Declared abstract with no abstract members, so it can't be created with new, yet the implicit
 * public constructor still allows a subclass; the fields are static, so reading them needs no
 * instance and a subclass would share them rather than hold its own. Since no field is final, none
 * is a constant expression: javac reads each at run time instead of inlining it, and none can
 * serve as a switch case label or an annotation element value.
 */
public abstract class ColorIds {
    /**
     * First and smallest value in the table, 2131099648; the next field holds 2131099649, and that
     * plus-one step continues down to 2131099680 before the first jump. Reassigning any field
     * changes what every reader sees, and with no volatile or locking, a write on one thread has
     * no guaranteed visibility on another thread without outside synchronization.
     */
    public static int abc_background_cache_hint_selector_material_dark = 2131099648;
    /**
     * Dark and light variants sit side by side and differ by one here, 2131099648 and 2131099649,
     * but that pairing is only how these values are laid out; nothing in this class ties a light
     * value to its dark partner, so each must be read from its own field.
     */
    public static int abc_background_cache_hint_selector_material_light = 2131099649;
    public static int abc_btn_colored_borderless_text_material = 2131099650;
    public static int abc_btn_colored_text_material = 2131099651;
    public static int abc_color_highlight_material = 2131099652;
    public static int abc_decor_view_status_guard = 2131099653;
    public static int abc_decor_view_status_guard_light = 2131099654;
    public static int abc_hint_foreground_material_dark = 2131099655;
    public static int abc_hint_foreground_material_light = 2131099656;
    public static int abc_primary_text_disable_only_material_dark = 2131099657;
    public static int abc_primary_text_disable_only_material_light = 2131099658;
    public static int abc_primary_text_material_dark = 2131099659;
    public static int abc_primary_text_material_light = 2131099660;
    public static int abc_search_url_text = 2131099661;
    public static int abc_search_url_text_normal = 2131099662;
    public static int abc_search_url_text_pressed = 2131099663;
    public static int abc_search_url_text_selected = 2131099664;
    public static int abc_secondary_text_material_dark = 2131099665;
    public static int abc_secondary_text_material_light = 2131099666;
    public static int abc_tint_btn_checkable = 2131099667;
    public static int abc_tint_default = 2131099668;
    public static int abc_tint_edittext = 2131099669;
    public static int abc_tint_seek_thumb = 2131099670;
    public static int abc_tint_spinner = 2131099671;
    public static int abc_tint_switch_track = 2131099672;
    public static int accent_material_dark = 2131099673;
    public static int accent_material_light = 2131099674;
    public static int androidx_core_ripple_material_light = 2131099675;
    public static int androidx_core_secondary_text_default_material_light = 2131099676;
    public static int background_floating_material_dark = 2131099677;
    public static int background_floating_material_light = 2131099678;
    public static int background_material_dark = 2131099679;
    public static int background_material_light = 2131099680;
    /**
     * The numbering jumps here from 2131099680 to 2131099683, passing over two values, so code
     * must not step from one field's value to the next by adding one; each value comes only from
     * its named field.
     */
    public static int belvedere_bottom_sheet_action_color = 2131099683;
    public static int belvedere_bottom_sheet_background = 2131099684;
    public static int belvedere_bottom_sheet_text_color = 2131099685;
    public static int belvedere_floating_action_menu_icon_color = 2131099686;
    public static int belvedere_floating_action_menu_item_background = 2131099687;
    public static int belvedere_floating_action_menu_item_icon_color = 2131099688;
    public static int belvedere_image_stream_status_bar_color = 2131099689;
    /**
     * Another jump, from 2131099689 to 2131099694; unit steps then resume through 2131099699.
     */
    public static int bright_foreground_disabled_material_dark = 2131099694;
    public static int bright_foreground_disabled_material_light = 2131099695;
    public static int bright_foreground_inverse_material_dark = 2131099696;
    public static int bright_foreground_inverse_material_light = 2131099697;
    public static int bright_foreground_material_dark = 2131099698;
    public static int bright_foreground_material_light = 2131099699;
    public static int button_material_dark = 2131099705;
    public static int button_material_light = 2131099706;
    public static int cardview_dark_background = 2131099709;
    public static int cardview_light_background = 2131099710;
    public static int cardview_shadow_end_color = 2131099711;
    public static int cardview_shadow_start_color = 2131099712;
    /**
     * The largest gap among the early values: 2131099712 on the line above, then 2131099775 here,
     * a difference of 63.
     */
    public static int design_bottom_navigation_shadow_color = 2131099775;
    public static int design_box_stroke_color = 2131099776;
    /**
     * Fields run in name order, so the design_dark_default_color entries (2131099777 to
     * 2131099789) come before the design_default_color entries (2131099790 to 2131099802), since
     * "dark" sorts before "default". A dark entry and its plain counterpart are 13 apart, for
     * example design_dark_default_color_background at 2131099777 and
     * design_default_color_background at 2131099790.
     */
    public static int design_dark_default_color_background = 2131099777;
    public static int design_dark_default_color_error = 2131099778;
    public static int design_dark_default_color_on_background = 2131099779;
    public static int design_dark_default_color_on_error = 2131099780;
    public static int design_dark_default_color_on_primary = 2131099781;
    public static int design_dark_default_color_on_secondary = 2131099782;
    public static int design_dark_default_color_on_surface = 2131099783;
    public static int design_dark_default_color_primary = 2131099784;
    public static int design_dark_default_color_primary_dark = 2131099785;
    public static int design_dark_default_color_primary_variant = 2131099786;
    public static int design_dark_default_color_secondary = 2131099787;
    public static int design_dark_default_color_secondary_variant = 2131099788;
    public static int design_dark_default_color_surface = 2131099789;
    public static int design_default_color_background = 2131099790;
    public static int design_default_color_error = 2131099791;
    public static int design_default_color_on_background = 2131099792;
    public static int design_default_color_on_error = 2131099793;
    public static int design_default_color_on_primary = 2131099794;
    public static int design_default_color_on_secondary = 2131099795;
    public static int design_default_color_on_surface = 2131099796;
    public static int design_default_color_primary = 2131099797;
    public static int design_default_color_primary_dark = 2131099798;
    public static int design_default_color_primary_variant = 2131099799;
    public static int design_default_color_secondary = 2131099800;
    public static int design_default_color_secondary_variant = 2131099801;
    public static int design_default_color_surface = 2131099802;
    public static int design_error = 2131099803;
    public static int design_fab_shadow_end_color = 2131099804;
    public static int design_fab_shadow_mid_color = 2131099805;
    public static int design_fab_shadow_start_color = 2131099806;
    public static int design_fab_stroke_end_inner_color = 2131099807;
    public static int design_fab_stroke_end_outer_color = 2131099808;
    public static int design_fab_stroke_top_inner_color = 2131099809;
    public static int design_fab_stroke_top_outer_color = 2131099810;
    public static int design_icon_tint = 2131099811;
    public static int design_snackbar_background_color = 2131099812;
    public static int dim_foreground_disabled_material_dark = 2131099813;
    public static int dim_foreground_disabled_material_light = 2131099814;
    public static int dim_foreground_material_dark = 2131099815;
    public static int dim_foreground_material_light = 2131099816;
    /**
     * Jump of 26, from 2131099816 to 2131099842; from here to 2131099876 the values come in pairs
     * separated by further jumps, to 2131099852 and then to 2131099875.
     */
    public static int error_color_material_dark = 2131099842;
    public static int error_color_material_light = 2131099843;
    public static int foreground_material_dark = 2131099852;
    public static int foreground_material_light = 2131099853;
    public static int highlighted_text_material_dark = 2131099875;
    public static int highlighted_text_material_light = 2131099876;
    /**
     * The widest jump in the table, from 2131099876 to 2131100471, a difference of 595, after
     * which the material_ names begin.
     */
    public static int material_blue_grey_800 = 2131100471;
    public static int material_blue_grey_900 = 2131100472;
    public static int material_blue_grey_950 = 2131100473;
    public static int material_cursor_color = 2131100474;
    public static int material_deep_teal_200 = 2131100475;
    public static int material_deep_teal_500 = 2131100476;
    /**
     * Jump of 75, from 2131100476 to 2131100551; the material_grey_ entries then run by ones
     * through 2131100557.
     */
    public static int material_grey_100 = 2131100551;
    public static int material_grey_300 = 2131100552;
    /**
     * Position follows the names as text, not the number inside them: material_grey_50
     * (2131100553) comes after material_grey_300 (2131100552) and before material_grey_600
     * (2131100554), because the character 5 sorts between 3 and 6. Code that needs shades in
     * numeric order has to sort them itself rather than rely on value order.
     */
    public static int material_grey_50 = 2131100553;
    public static int material_grey_600 = 2131100554;
    public static int material_grey_800 = 2131100555;
    public static int material_grey_850 = 2131100556;
    public static int material_grey_900 = 2131100557;
    /**
     * Another jump, from 2131100557 to 2131100562; the material_on_ entries then run in unit steps
     * for ten values through 2131100571.
     */
    public static int material_on_background_disabled = 2131100562;
    public static int material_on_background_emphasis_high_type = 2131100563;
    public static int material_on_background_emphasis_medium = 2131100564;
    public static int material_on_primary_disabled = 2131100565;
    public static int material_on_primary_emphasis_high_type = 2131100566;
    public static int material_on_primary_emphasis_medium = 2131100567;
    public static int material_on_surface_disabled = 2131100568;
    public static int material_on_surface_emphasis_high_type = 2131100569;
    public static int material_on_surface_emphasis_medium = 2131100570;
    public static int material_on_surface_stroke = 2131100571;
    /**
     * The slider and timepicker entries form one unbroken run of eleven values, 2131100624 to
     * 2131100634, after a jump from 2131100571.
     */
    public static int material_slider_active_tick_marks_color = 2131100624;
    public static int material_slider_active_track_color = 2131100625;
    public static int material_slider_halo_color = 2131100626;
    public static int material_slider_inactive_tick_marks_color = 2131100627;
    public static int material_slider_inactive_track_color = 2131100628;
    public static int material_slider_thumb_color = 2131100629;
    public static int material_timepicker_button_background = 2131100630;
    public static int material_timepicker_button_stroke = 2131100631;
    public static int material_timepicker_clock_text_color = 2131100632;
    public static int material_timepicker_clockface = 2131100633;
    public static int material_timepicker_modebutton_tint = 2131100634;
    /**
     * The mtrl_ entries begin at 2131100652 and climb by ones for forty values to 2131100691
     * before the next jump.
     */
    public static int mtrl_btn_bg_color_selector = 2131100652;
    public static int mtrl_btn_ripple_color = 2131100653;
    public static int mtrl_btn_stroke_color_selector = 2131100654;
    public static int mtrl_btn_text_btn_bg_color_selector = 2131100655;
    public static int mtrl_btn_text_btn_ripple_color = 2131100656;
    public static int mtrl_btn_text_color_disabled = 2131100657;
    public static int mtrl_btn_text_color_selector = 2131100658;
    public static int mtrl_btn_transparent_bg_color = 2131100659;
    public static int mtrl_calendar_item_stroke_color = 2131100660;
    public static int mtrl_calendar_selected_range = 2131100661;
    public static int mtrl_card_view_foreground = 2131100662;
    public static int mtrl_card_view_ripple = 2131100663;
    public static int mtrl_chip_background_color = 2131100664;
    public static int mtrl_chip_close_icon_tint = 2131100665;
    public static int mtrl_chip_surface_color = 2131100666;
    public static int mtrl_chip_text_color = 2131100667;
    public static int mtrl_choice_chip_background_color = 2131100668;
    public static int mtrl_choice_chip_ripple_color = 2131100669;
    public static int mtrl_choice_chip_text_color = 2131100670;
    public static int mtrl_error = 2131100671;
    public static int mtrl_fab_bg_color_selector = 2131100672;
    public static int mtrl_fab_icon_text_color_selector = 2131100673;
    public static int mtrl_fab_ripple_color = 2131100674;
    public static int mtrl_filled_background_color = 2131100675;
    public static int mtrl_filled_icon_tint = 2131100676;
    public static int mtrl_filled_stroke_color = 2131100677;
    public static int mtrl_indicator_text_color = 2131100678;
    public static int mtrl_navigation_bar_colored_item_tint = 2131100679;
    public static int mtrl_navigation_bar_colored_ripple_color = 2131100680;
    public static int mtrl_navigation_bar_item_tint = 2131100681;
    public static int mtrl_navigation_bar_ripple_color = 2131100682;
    public static int mtrl_navigation_item_background_color = 2131100683;
    public static int mtrl_navigation_item_icon_tint = 2131100684;
    public static int mtrl_navigation_item_text_color = 2131100685;
    public static int mtrl_on_primary_text_btn_text_color_selector = 2131100686;
    public static int mtrl_on_surface_ripple_color = 2131100687;
    public static int mtrl_outlined_icon_tint = 2131100688;
    public static int mtrl_outlined_stroke_color = 2131100689;
    public static int mtrl_popupmenu_overlay_color = 2131100690;
    public static int mtrl_scrim_color = 2131100691;
    /**
     * Jump from 2131100691 to 2131100696; the mtrl_tabs and mtrl_textinput entries then continue
     * by ones to 2131100706.
     */
    public static int mtrl_tabs_colored_ripple_color = 2131100696;
    public static int mtrl_tabs_icon_color_selector = 2131100697;
    public static int mtrl_tabs_icon_color_selector_colored = 2131100698;
    public static int mtrl_tabs_legacy_text_color_selector = 2131100699;
    public static int mtrl_tabs_ripple_color = 2131100700;
    public static int mtrl_text_btn_text_color_selector = 2131100701;
    public static int mtrl_textinput_default_box_stroke_color = 2131100702;
    public static int mtrl_textinput_disabled_color = 2131100703;
    public static int mtrl_textinput_filled_box_default_background_color = 2131100704;
    public static int mtrl_textinput_focused_box_stroke_color = 2131100705;
    public static int mtrl_textinput_hovered_box_stroke_color = 2131100706;
    /**
     * Only two values, 2131100709 and 2131100710, sit between the jumps on either side.
     */
    public static int notification_action_color_filter = 2131100709;
    public static int notification_icon_bg_color = 2131100710;
    public static int primary_dark_material_dark = 2131100715;
    public static int primary_dark_material_light = 2131100716;
    public static int primary_material_dark = 2131100717;
    public static int primary_material_light = 2131100718;
    public static int primary_text_default_material_dark = 2131100719;
    public static int primary_text_default_material_light = 2131100720;
    public static int primary_text_disabled_material_dark = 2131100721;
    public static int primary_text_disabled_material_light = 2131100722;
    /**
     * A gap of two: 2131100722 on the line before, then 2131100724 here, so even adjacent names
     * can't be assumed to differ by exactly one.
     */
    public static int ripple_material_dark = 2131100724;
    public static int ripple_material_light = 2131100725;
    public static int secondary_text_default_material_dark = 2131100726;
    public static int secondary_text_default_material_light = 2131100727;
    public static int secondary_text_disabled_material_dark = 2131100728;
    public static int secondary_text_disabled_material_light = 2131100729;
    public static int switch_thumb_disabled_material_dark = 2131100732;
    public static int switch_thumb_disabled_material_light = 2131100733;
    public static int switch_thumb_material_dark = 2131100734;
    public static int switch_thumb_material_light = 2131100735;
    public static int switch_thumb_normal_material_dark = 2131100736;
    public static int switch_thumb_normal_material_light = 2131100737;
    /**
     * The tooltip pair, 2131100745 and 2131100746, follows a jump of 8 from 2131100737.
     */
    public static int tooltip_background_dark = 2131100745;
    public static int tooltip_background_light = 2131100746;
    /**
     * The zui_ block is the last and longest unbroken run: forty-seven values from 2131100850 to
     * 2131100896, after a jump of 104 from 2131100746.
     */
    public static int zui_action_option_background_color = 2131100850;
    public static int zui_action_option_text_color = 2131100851;
    public static int zui_attachment_indicator_color_inactive = 2131100852;
    public static int zui_avatar_view_text_color = 2131100853;
    public static int zui_banner_lost_connection_background_color = 2131100854;
    public static int zui_banner_lost_connection_text_color = 2131100855;
    public static int zui_cell_pending_indicator_color = 2131100856;
    public static int zui_color_accent = 2131100857;
    /**
     * Text order again decides position: zui_color_black_07 (2131100858) comes before
     * zui_color_black_100 (2131100859), which comes before zui_color_black_12 (2131100860),
     * because "100" sorts before "12". Value order therefore says nothing about the number in a
     * name.
     */
    public static int zui_color_black_07 = 2131100858;
    public static int zui_color_black_100 = 2131100859;
    public static int zui_color_black_12 = 2131100860;
    public static int zui_color_black_13 = 2131100861;
    public static int zui_color_black_34 = 2131100862;
    public static int zui_color_black_38 = 2131100863;
    public static int zui_color_black_54 = 2131100864;
    public static int zui_color_black_60 = 2131100865;
    public static int zui_color_black_87 = 2131100866;
    public static int zui_color_disabled = 2131100867;
    public static int zui_color_grey_400 = 2131100868;
    public static int zui_color_light_grey = 2131100869;
    public static int zui_color_platinum = 2131100870;
    public static int zui_color_primary = 2131100871;
    public static int zui_color_primary_dark = 2131100872;
    public static int zui_color_red_300 = 2131100873;
    public static int zui_color_red_600 = 2131100874;
    public static int zui_color_surface_disabled = 2131100875;
    public static int zui_color_transparent = 2131100876;
    /**
     * The same text ordering puts zui_color_white_100 (2131100877) ahead of zui_color_white_60
     * (2131100878) and zui_color_white_80 (2131100879).
     */
    public static int zui_color_white_100 = 2131100877;
    public static int zui_color_white_60 = 2131100878;
    public static int zui_color_white_80 = 2131100879;
    public static int zui_divider_color = 2131100880;
    public static int zui_error_background_color = 2131100881;
    public static int zui_error_text_color = 2131100882;
    public static int zui_icon_background_color = 2131100883;
    public static int zui_input_box_hint_color = 2131100884;
    public static int zui_input_box_hint_color_disabled = 2131100885;
    public static int zui_input_box_hint_color_enabled = 2131100886;
    public static int zui_input_box_send_btn_color_inactive = 2131100887;
    public static int zui_notification_indicator_color = 2131100888;
    public static int zui_progress_toolbar_background_color = 2131100889;
    public static int zui_response_bubble_color = 2131100890;
    public static int zui_text_color_dark_primary = 2131100891;
    public static int zui_text_color_dark_secondary = 2131100892;
    public static int zui_text_color_light_primary = 2131100893;
    public static int zui_text_color_light_primary_dark = 2131100894;
    public static int zui_text_color_light_white = 2131100895;
    /**
     * Last and largest value, 2131100896, which is 1248 above the first field's 2131099648, so the
     * 256 fields are spread over 1249 possible values. It stays 16382751 below Integer.MAX_VALUE
     * (2147483647), so every value fits in an int, stays positive, and none is zero.
     */
    public static int zui_window_background_color = 2131100896;
}
