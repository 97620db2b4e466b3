package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL;

/**
 * The host has no native EGL or GL, and Robolectric loads javax.microedition.khronos outside its
 * sandbox, so the framework's EGLImpl and EGLContextImpl cannot load there. These two take their
 * place on the test class path so that EGL10's constants can; the tests drive FTTConfigChooser
 * and FTTContextFactory with a fake EGL10.
 */
public class EGLImpl implements EGL
{
}
