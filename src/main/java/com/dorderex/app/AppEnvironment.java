/*
 * Static holder for the platform name returned by platformName(), plus a shared instance field
 * that getInstance() returns as it is.
 */
package com.dorderex.app;

public class AppEnvironment {
	private final static String TAG = "AppEnvironment";

    private static String platform = "Android";

	private static AppEnvironment instance;

	public static AppEnvironment getInstance() {
		return instance;
	}

	public static void init() {
	}

	public static String platformName() {
		return platform;
	}
}
