/*
 * Forwards input from an OpenGL view to native code. Joystick axes and gamepad keys are written
 * straight into FTTDeviceManager on the UI thread. Touches are copied out of each MotionEvent and
 * handed to the renderer thread with queueEvent, so the FTTJNI touch handlers run on the GL
 * thread. The renderer must be attached with setFootballGLRender before the view is first laid
 * out, because onSizeChanged passes each new size to it.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public
class FTTSurfaceView
	extends GLSurfaceView
{
	/**
	 * Set by setFootballGLRender, which also installs it as the view's renderer; later it receives
	 * every screen size change.
	 */
	private FTTGLRender			mGLRender;
	/**
	 * When false, only pointer id 0 (or action index 0) is forwarded; it starts true and nothing
	 * in this class changes it.
	 */
	private boolean				mMultipleTouchEnabled = true;


	public
	FTTSurfaceView(final Context context)
	{
		super(context);
	}

	public
	FTTSurfaceView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	public
	void
	setFootballGLRender(final FTTGLRender renderer)
	{
		mGLRender = renderer;
		setRenderer(renderer);
	}

	@Override
	public 
	boolean 
	onGenericMotionEvent(MotionEvent event)
	{            
	    // Check that the event came from a joystick since a generic motion event
	    // could be almost anything.
    	InputDevice device = event.getDevice();
	    // Returning false leaves non-joystick motion events to the default handling.
	    if (device == null || (device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
	        return false;
	    }

	    float axisX;
	    float axisY;
        InputDevice.MotionRange xRange = device.getMotionRange(MotionEvent.AXIS_X);
        float xMin = xRange.getMin();
        float xMax = xRange.getMax();
        axisX = event.getAxisValue(MotionEvent.AXIS_X);
        axisY = event.getAxisValue(MotionEvent.AXIS_Y);
	    // Axis values are stored as the device reports them, with no scaling by the device's
	    // motion range.
	    FTTDeviceManager.SetControllerAxisX(axisX);
	    FTTDeviceManager.SetControllerAxisY(axisY);

	    return true;
	}

	@Override
	public
	boolean
	onKeyDown (int keyCode, KeyEvent event)
	{
		// Keys from KEYCODE_BUTTON_A onward map to bits 0-27 of the button mask; for example, the
		// key two codes after KEYCODE_BUTTON_A sets 1 << 2 = 4.
		int buttonIndex = keyCode - KeyEvent.KEYCODE_BUTTON_A;
		if( buttonIndex >= 0 && buttonIndex < 28 )
		{
			FTTDeviceManager.SetControllerButtons(1 << buttonIndex);
			return true;
		}
		else
		{
			// The four key codes starting at KEYCODE_DPAD_UP take the top bits 28-31, so the third
			// of them sets 1 << 30.
			buttonIndex = keyCode - KeyEvent.KEYCODE_DPAD_UP;
			if( buttonIndex >= 0 && buttonIndex < 4 )
			{
				FTTDeviceManager.SetControllerButtons(1 << (28 + buttonIndex));
				return true;
			}
		}

		// Any other key is reported as unhandled, so the platform processes it.
		return false;
	}

	@Override
	public
	boolean
	onKeyUp(int keyCode, KeyEvent event)
	{
		// Uses the same key-to-bit mapping as onKeyDown, but clears the bit when the key is
		// released.
		int buttonIndex = keyCode - KeyEvent.KEYCODE_BUTTON_A;
		if( buttonIndex >= 0 && buttonIndex < 28 )
		{
			FTTDeviceManager.ClearControllerButtons(1 << buttonIndex);
			return true;
		}
		else
		{
			buttonIndex = keyCode - KeyEvent.KEYCODE_DPAD_UP;
			if( buttonIndex >= 0 && buttonIndex < 4 )
			{
				FTTDeviceManager.ClearControllerButtons(1 << (28 + buttonIndex));
				return true;
			}
		}

		return false;
	}

	@Override
	protected
	void
	onSizeChanged(final int width, final int height, final int previousWidth, final int previousHeight)
	{
		// The renderer learns the new size before the superclass handles it, so mGLRender must
		// already be set here.
		mGLRender.setScreenWidthAndHeight(width,  height);
		super.onSizeChanged(width, height, previousWidth, previousHeight);
	}

	@Override
	public
	boolean
	onTouchEvent(MotionEvent e)
	{
		final int pointerCount = e.getPointerCount();
		// Pointer data is copied into arrays because the queued runnables run later on the
		// renderer thread, after this handler has returned.
		final int ids[] = new int[pointerCount];
		final float xs[] = new float[pointerCount];
		final float ys[] = new float[pointerCount];

		for(int i=0; i<pointerCount; i++)
		{
			ids[i] = e.getPointerId(i);
			xs[i] = e.getX(i);
			ys[i] = e.getY(i);
		}

		// Masking strips the pointer-index bits, so multi-touch down and up actions match their
		// base constants.
		switch(e.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// On the first finger down the event holds only that pointer, so index 0 is the
				// one that began.
				final int id0 = ids[0];
				final float x0 = xs[0];
				final float y0 = ys[0];
				queueEvent(
					new Runnable()
					{
						public void run()
						{
							FTTJNI.nativeTouchesBegin(id0, x0, y0);
						}
					});
				return true;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// In single-touch mode only the pointer with id 0 is sent, as a one-element move;
				// if no pointer has id 0, the move is dropped.
				if( !mMultipleTouchEnabled )
				{
					for(int i=0; i<pointerCount; i++)
					{
						if( ids[i] != 0 )
							continue;

						final int idsT[] = { 0 };
						final float xsT[] = { xs[i] };
						final float ysT[] = { ys[i] };
						queueEvent(
							new Runnable()
							{
								public void run()
								{
									FTTJNI.nativeTouchesMove(idsT, xsT, ysT);
								}
							});
						return true;
					}
					return true;
				}
				queueEvent(
					new Runnable()
					{
						public void run()
						{
							FTTJNI.nativeTouchesMove(ids, xs, ys);
						}
					});
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				final int id0 = ids[0];
				final float x0 = xs[0];
				final float y0 = ys[0];
				queueEvent(
					new Runnable()
					{
						public void run()
						{
							FTTJNI.nativeTouchesEnd(id0, x0, y0);
						}
					});
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				// Shifting by ACTION_POINTER_ID_SHIFT gives the index of the pointer that went up;
				// in single-touch mode any index other than 0 is ignored.
				final int actionIndex = e.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				if( !mMultipleTouchEnabled && actionIndex != 0 )
				{
					break;
				}

				final int idPointerUp = e.getPointerId(actionIndex);
				final float xPointerUp = e.getX(actionIndex);
				final float yPointerUp = e.getY(actionIndex);
				queueEvent(
					new Runnable()
					{
						public void run()
						{
							FTTJNI.nativeTouchesEnd(idPointerUp, xPointerUp, yPointerUp);
						}
					});
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// Uses the same index extraction as ACTION_POINTER_UP, but here it starts a native
				// touch for the added pointer.
				final int actionIndex = e.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				if( !mMultipleTouchEnabled && actionIndex != 0 )
				{
					break;
				}

				final int idPointerDown = e.getPointerId(actionIndex);
				final float xPointerDown = e.getX(actionIndex);
				final float yPointerDown = e.getY(actionIndex);
				queueEvent(
					new Runnable()
					{
						public void run()
						{
							FTTJNI.nativeTouchesBegin(idPointerDown, xPointerDown, yPointerDown);
						}
					});
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				// Cancellation uses the same single-touch filtering as ACTION_MOVE.
				if( !mMultipleTouchEnabled )
				{
					for(int i=0; i<pointerCount; i++)
					{
						if( ids[i] != 0 )
							continue;

						final int idsT[] = { 0 };
						final float xsT[] = { xs[i] };
						final float ysT[] = { ys[i] };
						queueEvent(
							new Runnable()
							{
								public void run()
								{
									FTTJNI.nativeTouchesCancel(idsT, xsT, ysT);
								}
							});
						return true;
					}
					return true;
				}
				queueEvent(
					new Runnable()
					{
						public void run()
						{
							FTTJNI.nativeTouchesCancel(ids, xs, ys);
						}
					});
				break;
			}
			default:
			{
				break;
			}
		}

		// Every touch event is reported as consumed, including action types this method ignores.
		return true;
	};
}
