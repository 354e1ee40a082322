/*
 * Global switches read directly by other code; DEBUG and LOCATION are not final, so they can be
 * changed at run time.
 */
package com.calrafen.main.config;

public class Config {
    public static  boolean DEBUG = false;
    public static final boolean IS_SHOW_STORE_ICON = false;
    public static boolean LOCATION = true;
}
