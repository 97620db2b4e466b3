package com.lannotro.ftt;

import android.app.Activity;

/**
 * Keeps the activity that native key storage is reached through.
 */
public class FTTKCStorage
{
	private static Activity mActivity = null;

	public static void SetActivity(Activity activity)
	{
		mActivity = activity;
	}
}
