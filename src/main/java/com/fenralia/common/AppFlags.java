package com.fenralia.common;

/**
 * Build-wide switches.
 */
public class AppFlags {
    /** True in a development build: requests then carry the dev markers. */
    public static boolean isDev = false;
}
