/*
 * Holds no members, and its private constructor blocks any instance.
 */
package io.flutter.plugins.flutter_video_cast;

public final class VideoCastUtil {

  private VideoCastUtil() {}

}
