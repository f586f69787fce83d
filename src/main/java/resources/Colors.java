package resources;

import org.obreza.R;

/** Colour ids the bridge paints the system bars with. */
public abstract class Colors {

    public static final int black = R.color.black;
    public static final int navigation_bar_color_dark = R.color.navigation_bar_color_dark;
    public static final int navigation_bar_color_light = R.color.navigation_bar_color_light;
}
