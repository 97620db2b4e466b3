package com.lannotro.ftt;

import android.app.Activity;

/**
 * Keeps the activity that native email requests are sent through.
 */
public class FTTEmailManager
{
	private static Activity mActivity = null;

	public static void SetActivity(Activity activity)
	{
		mActivity = activity;
	}
}
