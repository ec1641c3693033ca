/*
 * Stand-in for sardine-android's model class Allprop (not served by any registry): the empty
 * <D:allprop/> element of a PROPFIND body, asking for every property.
 */
package com.thegrizzlylabs.sardineandroid.model;

public class Allprop {
}
