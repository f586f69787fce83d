/*
 * Holds a static flag, assertionsOff, which the static initializer fixes at false.
 */
package io.flutter.plugins.g_videoplayer;

@SuppressWarnings({"ConstantConditions"})
class AssertionSwitch {
  static final boolean assertionsOff;
  static {
    assertionsOff = false;
  }
}
