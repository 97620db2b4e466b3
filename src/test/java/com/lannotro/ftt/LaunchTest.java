/*
 * Launches MainActivity with the engine calls recorded by ShadowFTTJNI, then checks four things:
 * the order and arguments of the engine calls made through create, start and resume; that the
 * content root holds exactly one GLES surface, even after a stop and restart; and that the cuid
 * kept in shared preferences is made on the first launch, given to Bugly as its user id and reused
 * by a second launch.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Build;
import android.widget.FrameLayout;

import com.lannotro.story.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;

import libhero.ShadowFTTJNI;

import org.junit.Test;

import java.util.Arrays;

public class LaunchTest extends AppTestBase
{
	@Test
	public void launchTellsTheEngineShowsTheGlesSurfaceAndSetsUpBugly()
	{
		MainActivity activity = launch();

		// Only names are compared here, in call order, with getJNIEnv expected three times; the
		// device-dependent arguments are checked one by one below.
		assertEquals(Arrays.asList("getJNIEnv", "setupCallbacks", "setIsAmazon", "onCreate", "GetApkPath",
				"SetScreenSize", "getJNIEnv", "getAssetManager", "setExternalFilesDir", "onStart", "getJNIEnv",
				"setDeviceModel", "appResumed"), ShadowFTTJNI.names());
		assertTrue(ShadowFTTJNI.calls.contains("GetApkPath(" + activity.getApplicationInfo().sourceDir + ")"));
		assertTrue(ShadowFTTJNI.calls.contains("setExternalFilesDir(" + activity.getExternalFilesDir(null).getAbsolutePath() + ")"));
		assertTrue(ShadowFTTJNI.calls.contains("setDeviceModel(" + Build.MODEL + ")"));
		// Index 5 is SetScreenSize in the list above, recorded as "SetScreenSize(x)", so
		// substring(14, length - 1) drops the 14-character prefix "SetScreenSize(" and the closing
		// parenthesis; "SetScreenSize(5.5)" leaves "5.5".
		String screenSize = ShadowFTTJNI.calls.get(5);
		assertTrue(Float.parseFloat(screenSize.substring(14, screenSize.length() - 1)) > 0);

		FrameLayout root = root(activity);
		assertEquals(1, root.getChildCount());
		assertTrue(root.getChildAt(0) instanceof FTTSurfaceView);

		// A second onStart, after stop, adds no other surface.
		app.pause().stop().restart().start().resume();
		assertSame(root, root(activity));
		assertEquals(1, root.getChildCount());

		SharedPreferences prefs = activity.getSharedPreferences("jsjdd", 0);
		// An empty string here means no cuid was stored, which the next assertion rejects.
		String cuid = prefs.getString("cuid", "");
		assertFalse(cuid.isEmpty());
		assertEquals(cuid, CrashReport.getUserId());
		app.pause().stop().destroy();

		// The second launch must keep the stored cuid rather than write a new one.
		launch();
		assertEquals(cuid, prefs.getString("cuid", ""));
		assertEquals(cuid, CrashReport.getUserId());
	}
}
