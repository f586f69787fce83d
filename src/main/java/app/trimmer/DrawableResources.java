/*
 * Android drawable resource ids for the trimmer screens and dialogs. They are non-final static int
 * fields, so each id can be replaced at run time.
 */
package app.trimmer;

public abstract class DrawableResources {
    public static int back_white = 2131230857;
    public static int dialog_rounded_bg = 2131230987;
    public static int ic_play_video = 2131231297;
    public static int ic_proceed_error = 2131231298;
    public static int play_button = 2131232096;
    public static int rounded_textview_video_trim = 2131232142;
    public static int seek_left_handle = 2131232143;
    public static int seek_line = 2131232144;
    public static int seek_middle_handle = 2131232145;
    public static int seek_right_handle = 2131232146;
    public static int textview_blue_round = 2131232152;
}
