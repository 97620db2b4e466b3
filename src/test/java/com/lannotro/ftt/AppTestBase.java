package com.lannotro.ftt;

import android.content.Context;
import android.content.Intent;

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
		app = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume();
		return app.get();
	}

	protected MainActivity launch()
	{
		return launch(launchIntent());
	}
}
