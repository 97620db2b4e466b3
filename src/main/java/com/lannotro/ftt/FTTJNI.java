/*
 * Declares the native entry points that Java code calls into: app lifecycle events, touch and
 * back-button input, asset manager and path setup, Vulkan surface hand-off, screen size, device
 * flags, dialog and notification callbacks, and the per-frame step. Every member is a static
 * native method, so the class holds no state and each call goes straight to its native
 * implementation. Calling one before the library implementing it is loaded throws
 * UnsatisfiedLinkError.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

public class FTTJNI
{
	public static native void appBecomeActive();
	public static native void appDestroyed();
	public static native void appPaused();
	public static native void appResignActive();
	public static native void appResumed();

	public static native void AddTouch( float x, float y, int action, int pointerId );
	public static native void backButtonPressed();
	public static native void GetApkPath( String filePath );
	public static native void getAssetManager( AssetManager assetManager );
	public static native void getJNIEnv( Context mContext );
	public static native boolean initializeVulkanEarly();
	public static native void onCreate();
	public static native void onStart();

	public static native void NativeDialogButton( int buttonID );
	public static native void nativeTouchesBegin( int id, float x, float y);
	/**
	 * Cancel and move pass three arrays (ids, x and y), where begin and end pass a single id and
	 * point.
	 */
	public static native void nativeTouchesCancel( int[] ids, float[] x, float[] y);
	public static native void nativeTouchesEnd( int id, float x, float y);
	public static native void nativeTouchesMove( int[] ids, float[] x, float[] y);
	public static native void NotificationAppLaunchedCB( String sID, String sTitle, String sBody);

	public static native void onVulkanSurfaceAcquired( Surface i_window );
	public static native void onVulkanSurfaceLost();
	public static native void setDeviceModel( String model );
	public static native void setExternalFilesDir( String path );
	public static native void setIsAmazon();
	public static native void setupCallbacks();
	public static native void SetScreen( int width, int height);
	public static native void SetScreenSize( float screenInches );

	public static native void step();

	public static native void worldOriUpdated( float x, float y, float z, float x2, float y2, float z2, float xNorm, float yNorm, float zNorm );

}
