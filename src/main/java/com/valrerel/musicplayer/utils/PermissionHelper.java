package com.valrerel.musicplayer.utils;

/**
 * The concrete PermissionUtils behind PermissionUtils.instance; every helper is static, so the
 * instance carries nothing of its own.
 */
public final class PermissionHelper extends PermissionUtils {
}
