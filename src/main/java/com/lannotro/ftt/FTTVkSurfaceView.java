/*
 * Runs a native Vulkan loop on a dedicated thread tied to a SurfaceView's lifetime. Surface, size
 * and pause callbacks arrive on the UI thread. They set flags on the VkThread under the single
 * static sVkThreadManager monitor, call notifyAll, then wait until the render thread acknowledges
 * them or exits. The render thread waits on that monitor until it is unpaused and has a surface of
 * non-zero size. It tells FTTJNI when the surface is acquired or lost and calls FTTJNI.step once
 * per pass. The thread starts on construction, is stopped on detach or finalization, and is
 * restarted on reattach.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public class FTTVkSurfaceView
	extends SurfaceView
	implements SurfaceHolder.Callback
{
	private final static String TAG = "VkSurfaceView";
	/**
	 * One monitor shared by all instances guards every VkThread flag; all waits and notifications
	 * go through it.
	 */
	private final static VkThreadManager sVkThreadManager = new VkThreadManager();
	/**
	 * The thread holds only this weak reference, so a running thread does not by itself keep the
	 * view reachable.
	 */
	private final WeakReference<FTTVkSurfaceView> mThisWeakRef = new WeakReference<FTTVkSurfaceView>(this);
	private VkThread mVkThread;
	/**
	 * Set on detach so the next attach knows the old thread has exited and starts a fresh one.
	 */
	private boolean mDetached;

	/**
	 * Creates a VkSurfaceView.
	 */
	public FTTVkSurfaceView(final Context context)
	{
		super(context);
		init();
	}

	/**
	 * Creates a VkSurfaceView. Called when inflating SurfaceView from XML.
	 */
	public FTTVkSurfaceView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		// set ourselves as the SurfaceHolder arbitrator, and start the VkThread
		getHolder().addCallback(this);
		mVkThread = new VkThread(mThisWeakRef);
		mVkThread.start();
	}

	/**
	 * When the view is collected, this stops the thread and waits for it before the superclass
	 * finalizer runs.
	 */
	@Override
	public void finalize() throws Throwable
	{
		try
		{
			android.util.Log.d(TAG, "finalize");
			if (mVkThread != null)
			{
				mVkThread.requestExitAndWait();
			}
		}
		finally
		{
			super.finalize();
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (mDetached) 
		{
			// The previous thread exited on detach, so start a new one.
			mVkThread = new VkThread(mThisWeakRef);
			mVkThread.start();
		}
		mDetached = false;
	}

	@Override
	public void onDetachedFromWindow()
	{
		// Blocks the UI thread until the render loop has returned and threadExiting has run.
		if (mVkThread != null) 
		{
			mVkThread.requestExitAndWait();
		}
		mDetached = true;
		super.onDetachedFromWindow();
	}


	public void onPause()
	{
		// Blocks until the render thread has seen the pause request or has exited.
		mVkThread.onPause();
	}

	public void onResume()
	{
		mVkThread.onResume();
	}

	public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h)
	{
		// Blocks until one step has run at the new size, unless the thread cannot draw.
		mVkThread.onWindowResize(w, h);
	}

	public void surfaceCreated(final SurfaceHolder holder)
	{
		// Returns once the render thread has passed the surface to FTTJNI.onVulkanSurfaceAcquired.
		mVkThread.surfaceCreated();
	}

	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		// Returns once the render thread has called FTTJNI.onVulkanSurfaceLost.
		mVkThread.surfaceDestroyed();
	}

	public void onSurfaceChanged(final boolean colorChanged, final boolean sizeChanged, final int w, final int h)
	{
	}



	public static class VkThreadManager
	{
		private static String TAG = "VkThreadManager";

		private VkThreadManager()
		{
		}

		/**
		 * Runs when any thread exits. Marking mExited and waking every waiter releases any
		 * UI-thread call blocked in its wait loop, because each of those loops stops once mExited
		 * is true.
		 */
		public synchronized void threadExiting(VkThread thread)
		{
			thread.mExited = true;
			notifyAll();
		}
	}

	public static class VkThread extends Thread
	{
		private final static String TAG = "VkThread";
		private boolean mShouldExit;
		private boolean mExited;
		/**
		 * Written by UI-thread calls; the render thread copies it into mPaused, which is how
		 * onPause learns its request was seen.
		 */
		private boolean mRequestPaused;
		private boolean mPaused;
		private boolean mHasSurface;
		/**
		 * True while native code holds no surface. It starts true because nothing has been
		 * acquired yet.
		 */
		private boolean mWaitingForSurface;
		private WeakReference<FTTVkSurfaceView> mVkSurfaceViewWeakRef;
		/**
		 * The render thread sets this one step after a size change; onWindowResize and onResume
		 * clear it and wait on it.
		 */
		private boolean mRenderComplete;
		/**
		 * Starts true so that the first drawable pass runs the size branch.
		 */
		private boolean mSizeChanged = true;
		private int mHeight = 0;
		private int mWidth = 0;

		VkThread(final WeakReference<FTTVkSurfaceView> pVkSurfaceViewWeakRef)
		{
			super();
			mWaitingForSurface = true;
			mVkSurfaceViewWeakRef = pVkSurfaceViewWeakRef;
		}

		/**
		 * Each pass holds the monitor only while it reads and updates flags; the sleep and
		 * FTTJNI.step run outside it.
		 */
		private void guardedRun() throws InterruptedException
		{
			boolean wantRenderNotification = false;
			boolean tellNativeSurfaceChanged = false;
			boolean tellNativeSurfaceAcquired = false;
			boolean needToWaitForRenderComplete = false;
			int width = 0;
			int height = 0;

			while (true)
			{
				synchronized (sVkThreadManager)
				{
					tellNativeSurfaceAcquired = false;
					while (true)
					{
						if (mShouldExit)
						{
							return;
						}

						if (mPaused != mRequestPaused)
						{
							mPaused = mRequestPaused;
							sVkThreadManager.notifyAll();
						}

						// A surface that went away is reported lost only once; setting
						// mWaitingForSurface prevents repeats and lets surfaceDestroyed return.
						if (!mHasSurface && !mWaitingForSurface)
						{
							mWaitingForSurface = true;
							FTTJNI.onVulkanSurfaceLost();
							sVkThreadManager.notifyAll();
						}

						if (mHasSurface && mWaitingForSurface)
						{
							FTTJNI.onVulkanSurfaceAcquired(mVkSurfaceViewWeakRef.get().getHolder().getSurface());
							tellNativeSurfaceAcquired = true;
							mWaitingForSurface = false;
							sVkThreadManager.notifyAll();
						}

						// Completes the handshake that a size change starts: this flag was set by
						// the step that followed the change.
						if (needToWaitForRenderComplete)
						{
							mRenderComplete = true;
							wantRenderNotification = false;
							needToWaitForRenderComplete = false;
							sVkThreadManager.notifyAll();
						}

						// Ready to draw?
						if (readyToDraw())
						{
							break;
						}
						
						// With nothing to do, the thread sleeps until a UI-thread call notifies
						// the monitor.
						sVkThreadManager.wait();
					}

					if (mSizeChanged)
					{
						// A real size change makes native code lose and re-acquire the surface.
						// For example, going from 1080x1920 to 1920x1080 gives 1080 != 1920, so
						// both calls run and width and height become 1920 and 1080. Because the
						// locals start at 0, this also happens on the first drawable pass.
						if (width != mWidth || height != mHeight)
						{
							width = mWidth;
							height = mHeight;
							FTTJNI.onVulkanSurfaceLost();
							FTTJNI.onVulkanSurfaceAcquired(mVkSurfaceViewWeakRef.get().getHolder().getSurface());
						}
						tellNativeSurfaceChanged = true;
						wantRenderNotification = true;
						mSizeChanged = false;
					}
					else
					{
						tellNativeSurfaceChanged = false;
					}

					sVkThreadManager.notifyAll();

					// finally, perform the deferred Vk calls

					if (tellNativeSurfaceAcquired)
					{
						onSurfaceChanged(true, false, width, height);
					}
				}

				if (tellNativeSurfaceChanged)
				{
					onSurfaceChanged(false, true, width, height);					
				}

				// A pause of 300,000 ns, about 0.3 ms, each pass, taken without the monitor so
				// UI-thread calls can get in.
				Thread.sleep(0, 300000);

				FTTJNI.step();
				// After a size change, this step sets needToWaitForRenderComplete; the next pass
				// then sets mRenderComplete, so onWindowResize returns only after one step at the
				// new size.
				if (wantRenderNotification)
				{
					needToWaitForRenderComplete = true;
				}
				// a surface acquired this frame requests a render notification after the next frame
				wantRenderNotification = tellNativeSurfaceAcquired;
			}
		}

		/*
		 * True when not paused and a surface with a non-zero size is available.
		 */
		private boolean readyToDraw()
		{
			return !mPaused && mHasSurface && mWidth > 0 && mHeight > 0;
		}

		public void onPause()
		{
			synchronized (sVkThreadManager)
			{
				mRequestPaused = true;
				sVkThreadManager.notifyAll();
				// Also stops waiting if the thread has exited, because an exited thread would
				// never set mPaused.
				while ((!mExited) && (!mPaused))
				{
					try
					{
						sVkThreadManager.wait();
					}
					catch (InterruptedException ex)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		public void onResume()
		{
			synchronized (sVkThreadManager)
			{
				mRequestPaused = false;
				mRenderComplete = false;
				sVkThreadManager.notifyAll();
				// Waits only while still paused; it returns once the render thread copies the
				// cleared request into mPaused.
				while ((!mExited) && (mPaused) && (!mRenderComplete))
				{
					try
					{
						sVkThreadManager.wait();
					}
					catch (InterruptedException ex)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		public void onSurfaceChanged(final boolean colorChanged, final boolean sizeChanged, final int w, final int h)
		{
			// If the view has been collected, the notification is dropped.
			final FTTVkSurfaceView view = mVkSurfaceViewWeakRef.get();
			if (view != null)
			{
				view.onSurfaceChanged(colorChanged, sizeChanged, w, h);
			}
		}

		public void onWindowResize(final int w, final int h)
		{
			synchronized (sVkThreadManager)
			{				
				mWidth = w;
				mHeight = h;
				mSizeChanged = true;

				mRenderComplete = false;

				// Wake up the render thread so that it can process the new
				// surface size.
				// It will tell us when it's done.
				sVkThreadManager.notifyAll();

				// Returns at once if the thread cannot draw (paused, no surface or zero size),
				// because it will not step until that changes.
				while (!mExited && !mPaused && !mRenderComplete && readyToDraw())
				{
					try
					{
						sVkThreadManager.wait();
					}
					catch (final InterruptedException ex)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		public void requestExitAndWait()
		{
			synchronized (sVkThreadManager)
			{
				// The render loop checks mShouldExit first on each wake-up and returns; the
				// finally block in run then sets mExited.
				mShouldExit = true;
				sVkThreadManager.notifyAll();
				while (!mExited)
				{
					try
					{
						sVkThreadManager.wait();
					}
					catch (final InterruptedException ex)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		@Override
		public void run()
		{
			setName("VkThread " + getId());

			try
			{
				// An interrupt ends the loop without a message, and the finally block still
				// reports the exit so that waiters are released.
				guardedRun();
			}
			catch (final InterruptedException e)
			{
			}
			finally
			{
				sVkThreadManager.threadExiting(this);
			}
		}

		public void surfaceCreated()
		{
			synchronized (sVkThreadManager)
			{
				mHasSurface = true;
				sVkThreadManager.notifyAll();
				// Waits until the render thread has reported acquisition, which clears
				// mWaitingForSurface.
				while ((mWaitingForSurface) && (!mExited))
				{
					try
					{
						sVkThreadManager.wait();
					}
					catch (final InterruptedException e)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		public void surfaceDestroyed()
		{
			synchronized (sVkThreadManager)
			{
				mHasSurface = false;
				sVkThreadManager.notifyAll();
				// Waits until the render thread has reported the loss, which sets
				// mWaitingForSurface again.
				while ((!mWaitingForSurface) && (!mExited))
				{
					try
					{
						sVkThreadManager.wait();
					}
					catch (final InterruptedException e)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
		}

	}

}
