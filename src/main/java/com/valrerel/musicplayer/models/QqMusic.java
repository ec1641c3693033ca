/*
 * Declares the QqMusic class with no fields, methods or constructors.
 */
package com.valrerel.musicplayer.models;

public class QqMusic {
}
