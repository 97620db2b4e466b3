/*
 * Picks the EGL config the GL surface renders with: ES 3 first unless the user's API option is
 * GLES2, then ES 2. The static flag records which one was found, so chooseConfig has to run before
 * FTTContextFactory makes the context.
 */
package com.lannotro.ftt;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB888, depth-16 config that renders ES 3, unless the user chose GLES2 or there is
 * none; then one that renders ES 2. FTTContextFactory reads ChoseGLES3Config to make the matching
 * context.
 */
public class FTTConfigChooser
	implements GLSurfaceView.EGLConfigChooser
{
	/**
	 * These are the EGL renderable-type bits for ES 2 and ES 3, passed as the EGL_RENDERABLE_TYPE
	 * attribute.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_OPENGL_ES3_BIT = 64;

	static boolean mChoseGLES3Config = false;

	public static boolean ChoseGLES3Config()
	{
		return mChoseGLES3Config;
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		// Cleared first, so a fallback to ES 2 never keeps a true left by an earlier call.
		mChoseGLES3Config = false;
		if (FTTGraphicsOptions.GetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_USER) != FTTGraphicsOptions.API_SETTING_GLES2)
		{
			EGLConfig config = ChooseConfig(egl, display, EGL_OPENGL_ES3_BIT);
			if (config != null)
			{
				mChoseGLES3Config = true;
				return config;
			}
		}
		return ChooseConfig(egl, display, EGL_OPENGL_ES2_BIT);
	}

	private static EGLConfig ChooseConfig(EGL10 egl, EGLDisplay display, int iRenderableType)
	{
		int[] attrib_list = {
			EGL10.EGL_RED_SIZE, 8,
			EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_DEPTH_SIZE, 16,
			EGL10.EGL_RENDERABLE_TYPE, iRenderableType,
			EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		// Asks for at most one match. A failed call or zero matches gives null, which makes
		// chooseConfig fall back to ES 2 or return null to its caller.
		if (egl.eglChooseConfig(display, attrib_list, configs, 1, num_config) && num_config[0] > 0)
		{
			return configs[0];
		}
		return null;
	}
}
