/*
 * Holds two public, non-final static int codes shared across the app.
 */
package com.calbetor.sunhome.vendor.utils;

public class Constants {
 
	
	public static int logout = 30;		// 退出登录
    public static int clientAddress = 20;
}
