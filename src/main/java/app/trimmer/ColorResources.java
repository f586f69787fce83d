/*
 * Android color resource ids for the trimmer screens, held in non-final static fields, so each can
 * be reassigned at run time.
 */
package app.trimmer;

public abstract class ColorResources {
    public static int background_progress_color = 2131099681;
    public static int background_video_color = 2131099682;
    public static int black_translucent = 2131099693;
    public static int line_button = 2131100034;
    public static int line_color = 2131100035;
    public static int progress_color = 2131100723;
    public static int shadow_color = 2131100730;
}
