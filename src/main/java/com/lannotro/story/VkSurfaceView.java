/*
 * Vulkan surface view that reports surface changes to native code: a destroyed surface sets the
 * screen size to zero and a reset passes the new size. If both flags are set, the zero size goes
 * first and the new size last.
 */
package com.lannotro.story;

import android.content.Context;
import android.util.AttributeSet;

import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTVkSurfaceView;

public class VkSurfaceView extends FTTVkSurfaceView {
	private static final String TAG = "VKSurfaceView";

	public VkSurfaceView(Context context) {
		super(context);
	}

	public VkSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSurfaceChanged(boolean surfaceDestroyed, boolean resetSurface, int _w, int _h) {
		if (surfaceDestroyed) {
			FTTJNI.SetScreen(0, 0);
		}
		if (resetSurface) {
			FTTJNI.SetScreen(_w, _h);
		}
	}
}
