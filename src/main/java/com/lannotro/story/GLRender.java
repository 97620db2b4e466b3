/*
 * Renderer whose only added behavior is logging each GL surface size change and forwarding it to
 * native code through FTTJNI.SetScreen.
 */
package com.lannotro.story;

import android.util.Log;

import com.lannotro.ftt.FTTGLRender;
import com.lannotro.ftt.FTTJNI;

import javax.microedition.khronos.opengles.GL10;

public class GLRender extends FTTGLRender
{				
	@Override
	public void onSurfaceChanged(GL10 gl, int _w, int _h)
	{
		Log.i("zml ", "onSurfaceChanged: " + _w + "   " + _h);
		FTTJNI.SetScreen(_w, _h);
	}
	

}
