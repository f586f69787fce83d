package ly.img.android.pesdk.backend.model.state.layer;

import ly.img.android.R;

/**
 * Style of snapping propagators
 */
public final class SnappingStyle {

    /**
     * Color for position snapping
     */
    public static int posSnapLineColorAttr = R.attr.brivatix_editor_position_snap_indicator_color;
    /**
     * Color for rotation snapping
     */
    public static int rotationSnapLineColorAttr = R.attr.brivatix_editor_rotation_snap_indicator_color;

    /**
     * Color for bounding box snapping
     */
    public static int boundingBoxSnapLineColorAttr = R.attr.brivatix_editor_bounding_snap_indicator_color;


    private SnappingStyle() {
    }

    /**
     * Singleton instance
     */
    public static final SnappingStyle INSTANCE = new SnappingStyle();
}
