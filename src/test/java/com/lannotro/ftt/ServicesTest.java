/*
 * Exercises MainActivity's side services under Robolectric: world-orientation sensor listening
 * tied to the activity being in the foreground, emailing a file from external storage through a
 * content URI, Bugly calls, the mount and advertising-id helpers, logging of permission results,
 * immersive system UI and posting work to the GL thread. Sensors are added to the shadow
 * SensorManager before the activity is created so that it can find them, and engine calls are read
 * back from ShadowFTTJNI.calls.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;

import com.lannotro.story.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;

import libhero.ShadowFTTJNI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServicesTest extends AppTestBase
{
	/**
	 * Tests mask the decor flags with this set, so extra flags do not matter, but each of these
	 * six must be present.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

	/** Launches with a sensor of the given type, and answers the activity's sensor manager. */
	private ShadowSensorManager launchWithSensor(int iType)
	{
		// The sensor is added before launch so it already exists when the activity asks its sensor
		// manager for one.
		ShadowSensorManager sensors = shadowOf(context().getSystemService(SensorManager.class));
		sensors.addSensor(ShadowSensor.newInstance(iType));
		return shadowOf(launch().getSystemService(SensorManager.class));
	}

	@Test
	public void worldOrientationFollowsTheForegroundAndReachesTheEngine()
	{
		ShadowSensorManager sensors = launchWithSensor(Sensor.TYPE_ROTATION_VECTOR);
		// Enabling while resumed registers one listener; pause removes it and resume registers it
		// again.
		FTTSensorManager.enableWorldOri();
		assertEquals(1, sensors.getListeners().size());
		app.pause();
		assertEquals(0, sensors.getListeners().size());
		app.resume();
		assertEquals(1, sensors.getListeners().size());

		ShadowFTTJNI.calls.clear();
		// The expected matrix is built from the first four values; getRotationMatrixFromVector
		// ignores a fifth value, so the five-value event must give the same nine entries.
		float[] vector = { 0.1f, 0.2f, 0.3f, 0.9f, 0.5f };
		float[] r = new float[9];
		SensorManager.getRotationMatrixFromVector(r, new float[] { 0.1f, 0.2f, 0.3f, 0.9f });
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
				.setValues(vector).build());
		// One rotation event must produce exactly one engine call, carrying r[0] to r[8] in order.
		assertEquals(Collections.singletonList("worldOriUpdated(" + r[0] + ", " + r[1] + ", " + r[2] + ", " + r[3] + ", " + r[4] + ", "
				+ r[5] + ", " + r[6] + ", " + r[7] + ", " + r[8] + ")"), ShadowFTTJNI.calls);
		// An accelerometer event is ignored, so the record stays at one call.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, 0, 9.8f }).build());
		assertEquals(1, ShadowFTTJNI.calls.size());

		FTTSensorManager.disableWorldOri();
		assertEquals(0, sensors.getListeners().size());
	}

	@Test
	public void worldOrientationWaitsForTheForegroundAndASensor()
	{
		// With no rotation sensor present, enabling registers nothing.
		launch();
		FTTSensorManager.enableWorldOri();
		assertTrue(shadowOf(app.get().getSystemService(SensorManager.class)).getListeners().isEmpty());
		app.pause().stop().destroy();

		// A game rotation vector sensor also serves as a source; it is added before the activity
		// is created.
		shadowOf(context().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
		app = Robolectric.buildActivity(MainActivity.class, launchIntent()).create();
		ShadowSensorManager sensors = shadowOf(app.get().getSystemService(SensorManager.class));
		FTTSensorManager.enableWorldOri();
		// Enabling between create and start registers nothing until the activity is resumed.
		assertTrue(sensors.getListeners().isEmpty());
		app.start().resume();
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void emailAttachmentSendsAnExistingFile() throws IOException
	{
		MainActivity activity = launch();
		File file = new File(activity.getExternalFilesDir(null), "replay.png");
		file.createNewFile();

		// A name with no file behind it starts no activity.
		activity.EmailAttachment("Replay", "Watch this", "missing.png");
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.EmailAttachment("Replay", "Watch this", "replay.png");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Replay", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Watch this", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The file goes as a content URI ending in its name, and the receiver gets read permission
		// on it.
		Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertTrue(uri.getPath().endsWith("/replay.png"));
		assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void buglyCallsReachTheSdk()
	{
		launch();
		MainActivity.BuglySetAppVersion("1.0.41");
		MainActivity.BuglySetSceneTag(12);
		MainActivity.BuglyLogI("match", "kick-off");
		MainActivity.BuglyLogV("match", "half-time");

		assertEquals("1.0.41", CrashReport.getAppVer());
		assertEquals(12, CrashReport.getUserSceneTagId(context()));
		// All Robolectric log messages are searched, because the tag the two lines end up under is
		// not checked.
		StringBuilder logged = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			logged.append(item.msg).append('\n');
		assertTrue(logged.toString(), logged.indexOf("kick-off") >= 0 && logged.indexOf("half-time") >= 0);
	}

	@Test
	public void mountTakesTheActivityAndTheIdThreadLeavesTheGaidUnsetWithoutPlayServices() throws InterruptedException
	{
		MainActivity activity = launch();
		MainActivity.doMount(42);
		assertSame(activity, FTTMountManager.shared().mContext);
		assertEquals(42, FTTMountManager.shared().mId);

		// Without Play Services, the id thread must finish within 5 seconds, log under
		// FTTAdvertisingId and leave GetGAID null.
		Thread thread = FTTAdvertisingId.getIdThread(activity);
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertNull(FTTDeviceManager.GetGAID());
		assertFalse(ShadowLog.getLogsForTag("FTTAdvertisingId").isEmpty());
	}

	@Test
	public void deniedOrEmptyPermissionResultIsLogged()
	{
		MainActivity activity = launch();
		String[] permissions = { "android.permission.GET_ACCOUNTS" };
		activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
		activity.onRequestPermissionsResult(3, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		// Request code 2 with a grant and code 3 with a denial log no DENIED message; code 2 with
		// a denial and code 2 with empty arrays log one each, for the count of 2 below.
		assertTrue(ShadowLog.getLogsForTag("FTTMainActivity").stream().noneMatch(item -> item.msg.contains("DENIED")));
		activity.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		activity.onRequestPermissionsResult(2, new String[0], new int[0]);
		assertEquals(2, ShadowLog.getLogsForTag("FTTMainActivity").stream().filter(item -> item.msg.equals("PackageManager.PERMISSION_DENIED")).count());
	}

	@Test
	public void immersiveFlagsComeBackAndGlWorkRunsOnTheGlThread() throws InterruptedException
	{
		MainActivity activity = launch();
		View decor = activity.getWindow().getDecorView();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
		decor.setSystemUiVisibility(0);
		app.pause().resume();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
		decor.setSystemUiVisibility(0);
		// hideKeyBoard must also put the immersive flags back.
		activity.hideKeyBoard();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		CountDownLatch ran = new CountDownLatch(1);
		String[] thread = new String[1];
		// GLSurfaceView names its render thread "GLThread" plus an id, so the name proves the
		// runnable ran there; the latch waits up to 5 seconds for it.
		activity.runOnGLThread(() -> {
			thread[0] = Thread.currentThread().getName();
			ran.countDown();
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertTrue(thread[0], thread[0].startsWith("GLThread"));
	}
}
