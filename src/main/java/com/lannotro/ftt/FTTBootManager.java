package com.lannotro.ftt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Answers the boot-time questions from two flags in the app's SharedPreferences: whether to start
 * in safe mode and whether Vulkan must not be tried. Both are false when unset.
 */
public class FTTBootManager
{
	public static final String PREFS_NAME = "FTTBootManager";
	public static final String KEY_SAFE_MODE = "EnterSafeMode";
	public static final String KEY_PREVENT_VULKAN = "PreventVulkan";

	private static Context mContext = null;

	public static void SetContext(Context context)
	{
		mContext = context;
	}

	public static boolean ShouldEnterSafeMode()
	{
		return GetFlag(KEY_SAFE_MODE);
	}

	public static boolean PreventVulkan()
	{
		return GetFlag(KEY_PREVENT_VULKAN);
	}

	private static boolean GetFlag(String key)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}
}
