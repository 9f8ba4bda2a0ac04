/*
 * Holds orientation constants plus mutable static globals: app key and id, a debug-log switch and
 * a logging listener.
 */
package lorvaria.sdk.common;

import lorvaria.sdk.listen.OnLoggingListener;

/**
 * 方便常用变量引用
 * 
 */
public class GDSDKCommon {
	public final static int ACTIVITY_SCREENORIENTATION_L = 1;// 横屏
	public final static int ACTIVITY_SCREENORIENTATION_P = 2;// 竖屏
	public static String APPkey = "";
	public static String APPId  = "0";

	public static boolean DEBUG = false;//是否输出日志
	public static OnLoggingListener loggiliste;
}
