package com.lannotro.ftt;

import android.content.Context;

import org.json.JSONException;

/**
 * The one mount that MainActivity.doMount sets up with the activity and an id. It follows the
 * activity's pause and resume and lets the context go on destroy.
 */
public class FTTMountManager
{
	private static FTTMountManager mShared = null;

	Context mContext = null;
	int mId = 0;
	boolean mPaused = false;

	public static synchronized FTTMountManager shared()
	{
		if (mShared == null)
		{
			mShared = new FTTMountManager();
		}
		return mShared;
	}

	public void init(Context context, int id) throws JSONException
	{
		mContext = context;
		mId = id;
	}

	public void onPause()
	{
		mPaused = true;
	}

	public void onResume()
	{
		mPaused = false;
	}

	public void onDestroy()
	{
		mContext = null;
	}
}
