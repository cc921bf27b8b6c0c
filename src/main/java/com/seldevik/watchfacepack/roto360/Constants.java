/*
 * Two string constants shared in this package: a preferences name and a launcher-icon-hidden key.
 */
package com.seldevik.watchfacepack.roto360;

public class Constants {
    public static final String PREFERENCES = "ROTO_360_PREFS";

    public static final String KEY_LAUNCHER_ICON_HIDDEN  =  "LAUNCHER_ICON_HIDDEN";
}
