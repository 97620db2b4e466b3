/*
 * Drives MainActivity through launch intents, lifecycle steps, touches, keys and joystick motion.
 * It then checks what reached the engine record in ShadowFTTJNI and the static state of
 * FTTMountManager and FTTDeviceManager. Most tests clear the record after launch, so only the
 * calls of the steps under test are compared.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lannotro.story.MainActivity;

import libhero.ShadowFTTJNI;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;

import java.util.Arrays;
import java.util.Collections;

public class ActivityTest extends AppTestBase
{
	@Test
	public void notificationLaunchTellsTheEngine()
	{
		// The body extra is empty, so the expected callback carries the default extra, Kick-off,
		// in its place.
		launch(launchIntent().putExtra("fromNotification", true).putExtra("id", "7").putExtra("title", "Match")
				.putExtra("body", "").putExtra("default", "Kick-off"));
		assertTrue(ShadowFTTJNI.calls.contains("NotificationAppLaunchedCB(7, Match, Kick-off)"));

		ShadowFTTJNI.calls.clear();
		app.newIntent(new Intent().putExtra("fromNotification", true).putExtra("id", "8").putExtra("title", "Cup")
				.putExtra("body", "Final"));
		// An intent without fromNotification must add nothing: the record holds only the call for
		// id 8.
		app.newIntent(new Intent().putExtra("id", "9"));
		assertEquals(Collections.singletonList("NotificationAppLaunchedCB(8, Cup, Final)"), ShadowFTTJNI.calls);
	}

	@Test
	public void lifecycleReachesTheEngineAndTheMount()
	{
		launch();
		ShadowFTTJNI.calls.clear();

		app.pause();
		// Pause and resume also reach the shared mount's paused flag.
		assertTrue(FTTMountManager.shared().mPaused);
		app.resume();
		assertFalse(FTTMountManager.shared().mPaused);
		app.windowFocusChanged(true);
		app.windowFocusChanged(false);
		// Stop adds no call here, so the expected list has one appPaused for this pause, then
		// appDestroyed.
		app.pause().stop().destroy();

		assertEquals(Arrays.asList("appPaused", "appResumed", "appBecomeActive", "appResignActive", "appPaused",
				"appDestroyed"), ShadowFTTJNI.names());
	}

	@Test
	public void safeModeSkipsTheEngineOnPauseAndResumeAndStopSendsPaused()
	{
		bootFlag(FTTBootManager.KEY_SAFE_MODE, true);
		launch();
		assertFalse(ShadowFTTJNI.names().contains("appResumed"));
		ShadowFTTJNI.calls.clear();

		app.pause().resume();
		assertEquals(Collections.emptyList(), ShadowFTTJNI.calls);
		// In safe mode the pause before stop sends nothing, and stop sends appPaused once.
		app.pause().stop();
		assertEquals(Collections.singletonList("appPaused()"), ShadowFTTJNI.calls);
	}

	@Test
	public void touchesOnTheActivityAndTheGlesViewReachTheEngine() throws InterruptedException
	{
		MainActivity activity = launch();
		ShadowFTTJNI.calls.clear();

		// The activity reports each pointer of a move as AddTouch(x, y, action, id), here with
		// action 2 for both ids 3 and 5.
		activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 10, 20, 5, 30, 40));
		// Action 5 with pointer index 1 in the bits above ACTION_POINTER_INDEX_SHIFT reports only
		// the pointer at that index, id 5, not id 3.
		activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 10, 20, 5, 30, 40));
		assertEquals(Arrays.asList("AddTouch(10.0, 20.0, 2, 3)", "AddTouch(30.0, 40.0, 2, 5)", "AddTouch(30.0, 40.0, 5, 5)"),
				ShadowFTTJNI.calls);

		ShadowFTTJNI.calls.clear();
		FTTSurfaceView view = (FTTSurfaceView) root(activity).getChildAt(0);
		// The GL view sends down and up as single values for one pointer, and move and cancel as
		// arrays over every pointer. A pointer-up ends only the pointer at its index, id 5.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 3, 10, 20));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 11, 21, 5, 30, 40));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 11, 21, 5, 30, 40));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 3, 12, 22));
		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 3, 12, 22));
		// Polls for the five calls, since the view's calls may be recorded after onTouchEvent has
		// returned.
		awaitCalls(5);
		assertEquals(Arrays.asList("nativeTouchesBegin(3, 10.0, 20.0)", "nativeTouchesMove([3, 5], [11.0, 30.0], [21.0, 40.0])",
				"nativeTouchesEnd(5, 30.0, 40.0)", "nativeTouchesEnd(3, 12.0, 22.0)", "nativeTouchesCancel([3], [12.0], [22.0])"),
				ShadowFTTJNI.calls);
	}

	@Test
	public void backGoesToTheEngineAndMenuIsConsumed()
	{
		MainActivity activity = launch();
		ShadowFTTJNI.calls.clear();

		activity.onBackPressed();
		assertEquals(Collections.singletonList("backButtonPressed()"), ShadowFTTJNI.calls);
		// Back is handed to the engine, and the activity keeps running.
		assertFalse(activity.isFinishing());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void gamepadSetsButtonBitsAndAxes()
	{
		FTTSurfaceView view = (FTTSurfaceView) root(launch()).getChildAt(0);
		// Button keys map to bits by their distance from BUTTON_A, 0 to 27; D-pad up and right
		// take bits 28 and 31.
		int[] keys = { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_A + 3, KeyEvent.KEYCODE_BUTTON_A + 27,
				KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT };
		for (int key : keys)
		{
			assertTrue(view.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		}
		// A+28 and D-pad centre have no bit, so they are refused and change nothing.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_BUTTON_A + 28, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A + 28)));
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertEquals(1 | 1 << 3 | 1 << 27 | 1 << 28 | 1 << 31, FTTDeviceManager.GetControllerButtons());

		view.onKeyUp(KeyEvent.KEYCODE_BUTTON_A + 3, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A + 3));
		view.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		// Releasing A+3 and up clears bits 3 and 28. Releasing keys that are already up in the
		// loop below still ends at 0.
		assertEquals(1 | 1 << 27 | 1 << 31, FTTDeviceManager.GetControllerButtons());
		for (int key : keys)
		{
			view.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals(0, FTTDeviceManager.GetControllerButtons());

		InputDevice stick = InputDeviceBuilder.newBuilder().setSources(InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, -0.25f);
		// The event's device id is 0, so the joystick device is attached through the event's
		// shadow instead.
		MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_JOYSTICK, 0);
		((ShadowInputEvent) Shadow.extract(motion)).setDevice(stick);
		assertTrue(view.onGenericMotionEvent(motion));
		assertEquals(0.5f, FTTDeviceManager.GetControllerAxisX(), 0);
		assertEquals(-0.25f, FTTDeviceManager.GetControllerAxisY(), 0);
		// A touch event with source 0 is not taken as joystick motion.
		assertFalse(view.onGenericMotionEvent(touch(MotionEvent.ACTION_MOVE, 0, 1, 1)));
	}
}
