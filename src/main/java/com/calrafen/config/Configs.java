/*
 * Global switches: mutable debug and location flags, plus a fixed store-icon flag.
 */
package com.calrafen.config;

public class Configs {
	// 测试版本
	public static boolean DEBUG = false;
	
	// 定位开关
	public static boolean LOCATION = true;
	
	public static final boolean IS_SHOW_STORE_ICON = false;
}
