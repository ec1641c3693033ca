/*
 * The directions a drag on the player can be classified as, with NONE meaning that no swipe is
 * pending.
 */
package com.valrerel.musicplayer.fragment;

public enum SwipeDirection {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    NONE
}
