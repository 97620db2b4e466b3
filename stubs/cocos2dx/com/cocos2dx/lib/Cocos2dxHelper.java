/*
 * Stand-in for the Cocos2d-x helper, which no registry serves: it keeps the activity that
 * FTTMainActivity hands it as the listener that the engine's dialogs and GL-thread calls reach.
 */
package com.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper
{
	private static Cocos2dxHelperListener sListener;

	public static void init(final Activity activity)
	{
		sListener = (Cocos2dxHelperListener) activity;
	}

	public interface Cocos2dxHelperListener
	{
		void showDialog(final String pTitle, final String pMessage);

		void runOnGLThread(final Runnable pRunnable);
	}
}
