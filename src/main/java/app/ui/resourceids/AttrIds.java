/*
 * Exposes theme attribute ids from R.attr as static fields, each copied once when the class
 * initialises.
 */
package app.ui.resourceids;

/**
 * Abstract with only static fields, so it cannot be instantiated directly and serves purely as a
 * holder.
 */
public abstract class AttrIds {
    /**
     * The fields are not final, so an assignment elsewhere would replace the id for every later
     * reader without changing R.attr itself.
     */
    public static int album_dropdown_count_color = R.attr.album_dropdown_count_color;
    public static int album_dropdown_title_color = R.attr.album_dropdown_title_color;
    public static int album_element_color = R.attr.album_element_color;
    public static int album_emptyView = R.attr.album_emptyView;
    public static int album_emptyView_textColor = R.attr.album_emptyView_textColor;
    public static int album_thumbnail_placeholder = R.attr.album_thumbnail_placeholder;
    public static int bottomToolbar_apply_textColor = R.attr.bottomToolbar_apply_textColor;
    public static int bottomToolbar_bg = R.attr.bottomToolbar_bg;
    public static int bottomToolbar_preview_textColor = R.attr.bottomToolbar_preview_textColor;
    public static int capture_textColor = R.attr.capture_textColor;
    public static int item_checkCircle_backgroundColor = R.attr.item_checkCircle_backgroundColor;
    public static int item_checkCircle_borderColor = R.attr.item_checkCircle_borderColor;
    public static int item_placeholder = R.attr.item_placeholder;
    public static int listPopupWindowStyle = R.attr.listPopupWindowStyle;
    public static int page_bg = R.attr.page_bg;
    public static int preview_bottomToolbar_apply_textColor = R.attr.preview_bottomToolbar_apply_textColor;
    public static int preview_bottomToolbar_back_textColor = R.attr.preview_bottomToolbar_back_textColor;
    public static int toolbar = R.attr.toolbar;
}
