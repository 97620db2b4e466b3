/*
 * Base GLSurfaceView renderer that initialises native code with the stored screen size when the GL
 * surface is created, and calls the native step once per frame on the GL thread.
 * setScreenWidthAndHeight must be called before surface creation, or nativeInit receives zeros.
 * Subclasses supply onSurfaceChanged.
 */
package com.lannotro.ftt;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class FTTGLRender implements GLSurfaceView.Renderer
{
	
	private int mScreenWidth;
	private int mScreenHeight;

	public void onDrawFrame(GL10 gl) 
	{
		FTTJNI.step();
	}
	
	public abstract void onSurfaceChanged(GL10 gl, int width, int height);

	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		FTTJNI.SetScreen(0, 0);
		
		// A mask of 0 selects no buffers, so nothing is cleared.
		gl.glClear(0);

		nativeInit(mScreenWidth, mScreenHeight);

	}

	public void onSurfaceDestroyed(GL10 gl, EGLConfig config) 
	{
	}

	public void onSurfaceLost()
	{
	}
	
	private static native void nativeInit(int w, int h);
	
	public void setScreenWidthAndHeight(int screenWidth, int screenHeight) {
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;

	}
}
