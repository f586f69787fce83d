/*
 * Holds numeric identifiers for integer resources as public static int fields that are read by
 * name. Like DrawableIds, it has no methods, and its values rise in the order of the field names
 * with no repeats, from 2131427328 to 2131427424.
 */
package app.resources2;

/**
 * Provide IDs for integer resources.
 */
public abstract class IntegerIds {
    /**
     * The first nine fields run consecutively from 2131427328 to 2131427336. The next value, on
     * config_tooltipAnimTime, is 2131427338, so the numbering is not contiguous.
     */
    public static int abc_config_activityDefaultDur = 2131427328;
    public static int abc_config_activityShortDur = 2131427329;
    public static int app_bar_elevation_anim_duration = 2131427330;
    public static int belvedere_fam_animation_delay_subsequent_item = 2131427331;
	public static int belvedere_fam_animation_duration = 2131427332;
	public static int belvedere_fam_animation_rotation_angle = 2131427333;	
    public static int belvedere_image_stream_column_count = 2131427334;
    public static int bottom_sheet_slide_duration = 2131427335;
    public static int cancel_button_image_alpha = 2131427336;
    public static int config_tooltipAnimTime = 2131427338;
    public static int design_snackbar_text_max_lines = 2131427340;
    public static int design_tab_indicator_anim_duration_ms = 2131427341;
    public static int hide_password_duration = 2131427345;
    /**
     * The values jump from 2131427345 to 2131427382, then rise by one per field through
     * material_motion_path at 2131427388.
     */
    public static int material_motion_duration_long_1 = 2131427382;
    public static int material_motion_duration_long_2 = 2131427383;
    public static int material_motion_duration_medium_1 = 2131427384;
    public static int material_motion_duration_medium_2 = 2131427385;
    public static int material_motion_duration_short_1 = 2131427386;
    public static int material_motion_duration_short_2 = 2131427387;
	public static int material_motion_path = 2131427388;
	/**
	 * The nine fields from here through mtrl_chip_anim_duration run from 2131427394 to 2131427402
	 * with no gap.
	 */
	public static int mtrl_badge_max_character_count = 2131427394;
    public static int mtrl_btn_anim_delay_ms = 2131427395;
    public static int mtrl_btn_anim_duration_ms = 2131427396;
    public static int mtrl_calendar_header_orientation = 2131427397;
    public static int mtrl_calendar_selection_text_lines = 2131427398;
    public static int mtrl_calendar_year_selector_span = 2131427399;
    public static int mtrl_card_anim_delay_ms = 2131427400;
    public static int mtrl_card_anim_duration_ms = 2131427401;
    public static int mtrl_chip_anim_duration = 2131427402;
    public static int mtrl_tab_indicator_anim_duration_ms = 2131427411;
    public static int show_password_duration = 2131427417;
	public static int status_bar_notification_info_maxnum = 2131427418;
    /**
     * The last five fields are consecutive, 2131427420 to 2131427424, and end on the highest value
     * in the class.
     */
    public static int zs_request_file_attachment_downloading_cell_alpha = 2131427420;
    public static int zs_request_menu_send_btn_alpha_inactive = 2131427421;
    public static int zs_request_message_composer_animation_duration = 2131427422;
    public static int zs_request_rtl_support_scale_x = 2131427423;
    public static int zui_rtl_support_scale_x = 2131427424;
}
