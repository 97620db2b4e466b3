package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** See EGLImpl: a context with no GL behind it. */
public class EGLContextImpl extends EGLContext
{
	public EGLContextImpl(long ctx)
	{
	}

	@Override
	public GL getGL()
	{
		return null;
	}
}
