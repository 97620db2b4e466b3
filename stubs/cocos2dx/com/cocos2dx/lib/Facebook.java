/*
 * Plain stand-in for the Facebook sign-in service, which is not rebuilt here: it only keeps the
 * activity that it is started with.
 */
package com.cocos2dx.lib;

import android.app.Activity;

public class Facebook
{
	private static Activity sActivity;

	public static void init(final Activity activity)
	{
		sActivity = activity;
	}

	public static void onPause()
	{
	}

	public static void onResume()
	{
	}
}
