/*
 * Mirrors R.drawable ids in static int fields that are copied at class initialisation.
 */
package app.ui.resourceids;

public abstract class DrawableIds {
    /**
     * These hold resource ids, not drawables, so a caller still has to resolve each one through
     * Resources or a Context before use.
     */
    public static int gettr_ic_check_white = R.drawable.gettr_ic_check_white;
    public static int ic_arrow_drop_down = R.drawable.ic_arrow_drop_down;
    public static int ic_check_bg = R.drawable.ic_check_bg;
    public static int ic_empty_dracula = R.drawable.ic_empty_dracula;
    public static int ic_gif = R.drawable.ic_gif;
    public static int ic_no_check = R.drawable.ic_no_check;
    public static int ic_photo_camera = R.drawable.ic_photo_camera;
    public static int ic_play_circle_outline = R.drawable.ic_play_circle_outline;
    public static int icon_back = R.drawable.icon_back;
    public static int icon_dropdown = R.drawable.icon_dropdown;
}
