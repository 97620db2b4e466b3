/*
 * Creates the EGL contexts for a GLSurfaceView and records which OpenGL ES version was obtained.
 * When FTTConfigChooser reports that a GLES3 config was chosen, it tries an ES 3 context first. If
 * EGL reports an error, it falls back to ES 2 and updates FTTGraphicsOptions: GLES3 is marked
 * unavailable and, when Vulkan is not available, the API option is set to GLES2. The resulting
 * version is packed into a static field that GetGLESVersion returns.
 */
package com.lannotro.ftt;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class FTTContextFactory
    implements GLSurfaceView.EGLContextFactory
{

	/**
	 * EGL10 does not define the client-version attribute key, so it is declared here for the
	 * attribute lists below.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 12440;
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_OPENGL_ES3_BIT = 64;
    
    /**
     * Packed version with the major number in the upper 16 bits and the minor number in the lower
     * 16 bits; it stays 0 until createContext has run.
     */
    static int openGLESContextVersion = 0;

    public static int GetGLESVersion()
    {
    	return openGLESContextVersion;
    }
    public static void SetOpenGLESVersion(int iMajor, int iMinor)
    {
    	// Example: (3,0) gives 3<<16 = 196608, and (2,0) gives 131072.
    	openGLESContextVersion = (iMajor <<16) | iMinor;
    }
    
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) 
    {
	    int[] attrib_list_gles3 = { EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };
	    int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
	    
	    EGLContext context = EGL10.EGL_NO_CONTEXT;
	    
	    if(FTTConfigChooser.ChoseGLES3Config())
	    {
		    context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list_gles3);
		    
		    // The version is recorded before the error check, and the fallback branch overwrites
		    // it with 2.0 if the ES 3 attempt failed.
		    SetOpenGLESVersion(3,0);
		    
		    //failed to create an OpenGLES3.0 context
	        if (egl.eglGetError() != EGL10.EGL_SUCCESS) 
	        {	       
	        	// eglGetError reports the result of the most recent EGL call, so the check has to
	        	// come directly after eglCreateContext, with no EGL call in between.
	        	if (!FTTGraphicsOptions.GetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_VULKAN))
	        	{
	        		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_AUTO, FTTGraphicsOptions.API_SETTING_GLES2);
	        	}
	        	FTTGraphicsOptions.SetOptionAvailability(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.API_SETTING_GLES3, false);
	        	
	        	// The failed attempt is destroyed before the ES 2 retry, which creates a fresh
	        	// context from the same display and config.
	        	egl.eglDestroyContext(display, context);//delete the context we created
	        	
	        	//do old OpenGLES2.0 context creation
	        	context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);	            	
		        SetOpenGLESVersion(2,0);
	        } 

	    }        
	    else
	    {
	    	SetOpenGLESVersion(2,0);
	    	
	        context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
	    }
    	
        // An ES 2 creation failure is not checked here; the value from eglCreateContext is passed
        // back to GLSurfaceView unchanged.
        return context;
    }

    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
    {
        egl.eglDestroyContext(display, context);
    }
}
