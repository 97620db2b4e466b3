/*
 * The app's start under its host, Robolectric: launches MainActivity from the manifest's launcher
 * intent, takes it through create, start, resume, a touch, pause, stop and destroy, and prints
 * what the engine stand-in (libhero.ShadowFTTJNI) was told. Run it with the README's start command.
 */
package host;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lannotro.story.MainActivity;

import libhero.ShadowFTTJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launch);
		app.create().start().resume();
		long now = SystemClock.uptimeMillis();
		app.get().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 340f, 0));
		app.pause().stop().destroy();
		synchronized (ShadowFTTJNI.calls)
		{
			for (String call : ShadowFTTJNI.calls)
			{
				System.out.println("engine: " + call);
			}
		}
	}
}
