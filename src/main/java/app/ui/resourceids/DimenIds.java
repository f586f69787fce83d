/*
 * Static copies of R.dimen ids, taken when the class initialises; as in the other id holders, the
 * fields are mutable and the class is abstract.
 */
package app.ui.resourceids;

public abstract class DimenIds {
    public static int album_item_height = R.dimen.album_item_height;
    public static int logo_height = R.dimen.logo_height;
    public static int logo_width = R.dimen.logo_width;
    public static int media_grid_size = R.dimen.media_grid_size;
    public static int media_grid_spacing = R.dimen.media_grid_spacing;
    public static int overall_title_bar_height = R.dimen.overall_title_bar_height;
}
