package com.fenriro.sdk.player;

/**
 * Rotation of an image, clockwise: UP is upright, RIGHT a quarter turn, DOWN upside down, LEFT
 * three quarters.
 */
public enum Orientation {
    UP,
    RIGHT,
    DOWN,
    LEFT
}
