/*
 * Holds one always-true switch, ENABLED, parsed from a string at class load.
 */
package com.fenralia.ztzs;

public final class  FeatureFlags {

    public static final boolean ENABLED =
            Boolean.parseBoolean("true");
}
