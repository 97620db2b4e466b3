/*
 * Stand-in for the native engine libHero behind FTTJNI, which is not rebuilt here: a Robolectric
 * shadow that records every call the app makes, with its arguments, as "name(arg, arg)".
 * initializeVulkanEarly answers vulkanEarly, false unless a test sets it.
 */
package libhero;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

import com.lannotro.ftt.FTTJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(FTTJNI.class)
public class ShadowFTTJNI
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static boolean vulkanEarly = false;

	static void record(String name, Object... args)
	{
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
		{
			Object arg = args[i];
			if (arg instanceof int[])
				arg = Arrays.toString((int[]) arg);
			else if (arg instanceof float[])
				arg = Arrays.toString((float[]) arg);
			call.append(i > 0 ? ", " : "").append(arg);
		}
		calls.add(call.append(')').toString());
	}

	/** Each recorded call's name, in order. */
	public static List<String> names()
	{
		List<String> names = new ArrayList<>();
		synchronized (calls)
		{
			for (String call : calls)
				names.add(call.substring(0, call.indexOf('(')));
		}
		return names;
	}

	@Implementation protected static void appBecomeActive() { record("appBecomeActive"); }
	@Implementation protected static void appDestroyed() { record("appDestroyed"); }
	@Implementation protected static void appPaused() { record("appPaused"); }
	@Implementation protected static void appResignActive() { record("appResignActive"); }
	@Implementation protected static void appResumed() { record("appResumed"); }

	@Implementation protected static void AddTouch(float x, float y, int action, int pointerId) { record("AddTouch", x, y, action, pointerId); }
	@Implementation protected static void backButtonPressed() { record("backButtonPressed"); }
	@Implementation protected static void GetApkPath(String filePath) { record("GetApkPath", filePath); }
	/**
	 * getAssetManager, getJNIEnv and onVulkanSurfaceAcquired leave their argument out of the
	 * record, so tests can see that they were called but not with what.
	 */
	@Implementation protected static void getAssetManager(AssetManager assetManager) { record("getAssetManager"); }
	@Implementation protected static void getJNIEnv(Context mContext) { record("getJNIEnv"); }

	@Implementation
	protected static boolean initializeVulkanEarly()
	{
		record("initializeVulkanEarly");
		return vulkanEarly;
	}

	@Implementation protected static void onCreate() { record("onCreate"); }
	@Implementation protected static void onStart() { record("onStart"); }

	@Implementation protected static void NativeDialogButton(int buttonID) { record("NativeDialogButton", buttonID); }
	@Implementation protected static void nativeTouchesBegin(int id, float x, float y) { record("nativeTouchesBegin", id, x, y); }
	@Implementation protected static void nativeTouchesCancel(int[] ids, float[] x, float[] y) { record("nativeTouchesCancel", ids, x, y); }
	@Implementation protected static void nativeTouchesEnd(int id, float x, float y) { record("nativeTouchesEnd", id, x, y); }
	@Implementation protected static void nativeTouchesMove(int[] ids, float[] x, float[] y) { record("nativeTouchesMove", ids, x, y); }
	@Implementation protected static void NotificationAppLaunchedCB(String sID, String sTitle, String sBody) { record("NotificationAppLaunchedCB", sID, sTitle, sBody); }

	@Implementation protected static void onVulkanSurfaceAcquired(Surface i_window) { record("onVulkanSurfaceAcquired"); }
	@Implementation protected static void onVulkanSurfaceLost() { record("onVulkanSurfaceLost"); }
	@Implementation protected static void setDeviceModel(String model) { record("setDeviceModel", model); }
	@Implementation protected static void setExternalFilesDir(String path) { record("setExternalFilesDir", path); }
	@Implementation protected static void setIsAmazon() { record("setIsAmazon"); }
	@Implementation protected static void setupCallbacks() { record("setupCallbacks"); }
	@Implementation protected static void SetScreen(int width, int height) { record("SetScreen", width, height); }
	@Implementation protected static void SetScreenSize(float screenInches) { record("SetScreenSize", screenInches); }

	@Implementation protected static void step() { record("step"); }

	@Implementation
	protected static void worldOriUpdated(float x, float y, float z, float x2, float y2, float z2, float xNorm, float yNorm, float zNorm)
	{
		record("worldOriUpdated", x, y, z, x2, y2, z2, xNorm, yNorm, zNorm);
	}
}
