/*
 * Holds a lookup table indexed by SwipeDirection ordinal that gives UP 1, DOWN 2, LEFT 3, RIGHT 4
 * and NONE 5. It is filled once, in a static block, when the class is first loaded.
 */
package com.valrerel.musicplayer.fragment;

// Maps SwipeDirection ordinals to switch case indices.
public abstract class DirectionSwitchMap {
    /**
     * The array is sized to the enum's current constant count, and a slot that is never assigned
     * keeps the value 0.
     */
    public static final int[] $SwitchMap$com$liux$musicplayer$fragment$SwipeDirection = new int[SwipeDirection.values().length];

    static {
        // Each assignment is wrapped separately, so a constant that is absent at run time leaves
        // only its own slot at 0, and the other entries still get filled.
        try {
            $SwitchMap$com$liux$musicplayer$fragment$SwipeDirection[SwipeDirection.UP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$liux$musicplayer$fragment$SwipeDirection[SwipeDirection.DOWN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$liux$musicplayer$fragment$SwipeDirection[SwipeDirection.LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$liux$musicplayer$fragment$SwipeDirection[SwipeDirection.RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$liux$musicplayer$fragment$SwipeDirection[SwipeDirection.NONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
