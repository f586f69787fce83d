/*
 * Static copies of R.string ids, read once at class initialisation so that code can refer to
 * string resources through this holder.
 */
package app.ui.resourceids;

public abstract class StringIds {
    /**
     * Values are ids, not text; callers resolve them with getString so that the current locale's
     * translation is used.
     */
    public static int album_name_all = R.string.album_name_all;
    public static int button_apply = R.string.button_apply;
    /**
     * Several entries come in pairs, such as button_apply with button_apply_default and
     * error_over_count with error_over_count_default; both ids of each pair are kept here, and
     * which one is shown is decided by callers.
     */
    public static int button_apply_default = R.string.button_apply_default;
    public static int button_back = R.string.button_back;
    public static int button_ok = R.string.button_ok;
    public static int button_original = R.string.button_original;
    public static int button_preview = R.string.button_preview;
    public static int button_sure = R.string.button_sure;
    public static int button_sure_default = R.string.button_sure_default;
    public static int empty_text = R.string.empty_text;
    public static int error_file_type = R.string.error_file_type;
    public static int error_no_video_activity = R.string.error_no_video_activity;
    public static int error_over_count = R.string.error_over_count;
    public static int error_over_count_default = R.string.error_over_count_default;
    public static int error_over_original_count = R.string.error_over_original_count;
    public static int error_over_original_size = R.string.error_over_original_size;
    /**
     * Fields are not final, so swapping one id here affects every later reader.
     */
    public static int error_over_quality = R.string.error_over_quality;
    public static int error_type_conflict = R.string.error_type_conflict;
    public static int error_under_quality = R.string.error_under_quality;
    public static int need_storage_permission_toast = R.string.need_storage_permission_toast;
    public static int photo_grid_capture = R.string.photo_grid_capture;
    public static int title_image = R.string.title_image;
    public static int title_video = R.string.title_video;
}
