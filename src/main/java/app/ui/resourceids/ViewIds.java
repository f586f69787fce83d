/*
 * Static copies of R.id view ids, copied once when the class initialises.
 */
package app.ui.resourceids;

/**
 * Abstract with only static fields, so it serves as a holder and cannot be instantiated directly.
 */
public abstract class ViewIds {
    /**
     * An id from here only has meaning against a view hierarchy that contains it; findViewById
     * returns null when the current layout lacks that id.
     */
    public static int album_cover = R.id.album_cover;
    public static int album_media_count = R.id.album_media_count;
    public static int album_name = R.id.album_name;
    public static int back = R.id.back;
    public static int bottom_toolbar = R.id.bottom_toolbar;
    /**
     * StringIds also has button_apply and button_back, but these hold R.id values, so the fields
     * with the same name in the two classes are different ids.
     */
    public static int button_apply = R.id.button_apply;
    public static int button_back = R.id.button_back;
    public static int button_preview = R.id.button_preview;
    public static int check_view = R.id.check_view;
    public static int container = R.id.container;
    public static int empty_view = R.id.empty_view;
    public static int empty_view_content = R.id.empty_view_content;
    public static int gif = R.id.gif;
    public static int hint = R.id.hint;
    public static int image_view = R.id.image_view;
    public static int media_thumbnail = R.id.media_thumbnail;
    public static int original = R.id.original;
    public static int original_layout = R.id.original_layout;
    public static int pager = R.id.pager;
    public static int recyclerview = R.id.recyclerview;
    public static int root = R.id.root;
    public static int selected_album = R.id.selected_album;
    public static int title_group = R.id.title_group;
    public static int top_toolbar = R.id.top_toolbar;
    public static int video_duration = R.id.video_duration;
    public static int video_play_button = R.id.video_play_button;
}
