/*
 * A final class with no members; its private constructor prevents instances.
 */
package io.flutter.plugins.g_videoplayer;

public final class ResourceIds {
  private ResourceIds() {}
}
