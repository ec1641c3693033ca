/*
 * Creates a String array of the requested size, so Stream.toArray returns String[] rather than
 * Object[].
 */
package com.valrerel.musicplayer.fragment;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction<String[]> {
    @Override
    public String[] apply(int value) {
        return new String[value];
    }
}
