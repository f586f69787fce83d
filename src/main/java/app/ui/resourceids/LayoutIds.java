/*
 * Static copies of R.layout ids, taken when the class initialises.
 */
package app.ui.resourceids;

public abstract class LayoutIds {
    /**
     * Each value is a layout resource id to pass to an inflater or setContentView; reassigning a
     * field changes which layout later callers get.
     */
    public static int activity_matisse = R.layout.activity_matisse;
    public static int activity_media_preview = R.layout.activity_media_preview;
    public static int album_list_item = R.layout.album_list_item;
    public static int fragment_media_selection = R.layout.fragment_media_selection;
    public static int fragment_preview_item = R.layout.fragment_preview_item;
    public static int media_grid_content = R.layout.media_grid_content;
    public static int media_grid_item = R.layout.media_grid_item;
    public static int photo_capture_item = R.layout.photo_capture_item;
}
