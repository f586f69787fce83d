/*
 * Android dimension resource ids for trimmer frame and progress line heights.
 */
package app.trimmer;

public abstract class DimensionResources {
    public static int frames_video_height = 2131165453;
    public static int progress_video_line_height = 2131166208;
}
