package com.fenriro.sdk.player;

/**
 * Which way the top of an input image points, in 90 degree steps clockwise.
 */
public enum Orientation {
    UP, RIGHT, DOWN, LEFT
}
