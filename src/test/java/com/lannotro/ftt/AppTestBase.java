package com.lannotro.ftt;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.calrelio.soccer.blitz.R;

import com.lannotro.story.MainActivity;

import libhero.ShadowFTTJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches MainActivity as the manifest does, with a clean engine record, and ends it after each
 * test so that the app's statics do not carry over.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected ActivityController<MainActivity> app;

	@Before
	public void clearEngine()
	{
		ShadowFTTJNI.calls.clear();
		ShadowFTTJNI.vulkanEarly = false;
		FTTMainActivity.ms_bEnterSafeMode = false;
		FTTGraphicsOptions.settingHashmap.clear();
		FTTGraphicsOptions.availabilityHashmap.clear();
	}

	@After
	public void endApp()
	{
		if (app != null && !app.get().isDestroyed())
		{
			app.destroy();
		}
	}

	protected static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	protected static Intent launchIntent()
	{
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	protected MainActivity launch(Intent intent)
	{
		app = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().visible();
		return app.get();
	}

	protected MainActivity launch()
	{
		return launch(launchIntent());
	}

	protected static FrameLayout root(MainActivity activity)
	{
		return activity.findViewById(R.id.root);
	}

	/** Sets a flag of FTTBootManager's preferences, read at the next create. */
	protected static void bootFlag(String key, boolean value)
	{
		context().getSharedPreferences(FTTBootManager.PREFS_NAME, 0).edit().putBoolean(key, value).commit();
	}

	/** A touch event with one pointer for each (id, x, y) triple. */
	protected static MotionEvent touch(int action, float... idXY)
	{
		int count = idXY.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) idXY[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = idXY[3 * i + 1];
			coords[i].y = idXY[3 * i + 2];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Waits up to five seconds for the engine's record to reach count calls. */
	protected static void awaitCalls(int count) throws InterruptedException
	{
		for (int i = 0; i < 500 && ShadowFTTJNI.calls.size() < count; i++)
		{
			Thread.sleep(10);
		}
	}
}
