/*
 * A mutable options holder; the plugin's setMixWithOthers sets mixWithOthers.
 */
package io.flutter.plugins.g_videoplayer;

public class VideoPlayerOptions {
    public boolean mixWithOthers;
}
