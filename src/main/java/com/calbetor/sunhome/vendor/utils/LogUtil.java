/*
 * Static logging facade whose methods accept a message with an optional tag or throwable but have
 * empty bodies, so calls such as UpdateService's error logging emit nothing.
 */
package com.calbetor.sunhome.vendor.utils;

/**
 * LogCat全局管理类
 * 
 */
public class LogUtil {
	public static final String DEFAULT_TAG = "SunHome";
	// 日志已关闭，以下方法均不输出
	private static final boolean LOGGABLE = false;

	public static void v(String str) {
	}

	public static void v(String tag, String str) {
	}

	public static void i(String str) {
	}

	public static void i(String tag, String str) {
	}

	public static void e(String str) {
	}

	public static void e(String tag, String str) {
	}

	public static void e(String tag, String str, Throwable tr) {
	}

	public static void w(String str) {
	}

	public static void w(String tag, String str) {
	}

	public static void d(String str) {
	}

	public static void d(String tag, String str) {
	}
}
