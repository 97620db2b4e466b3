package com.lannotro.ftt;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the advertising id off the UI thread and hands it to FTTDeviceManager.SetGAID. Without
 * Google Play services the failure is logged and the GAID stays unset.
 */
public class FTTAdvertisingId
{
	private static final String LOG_TAG = "FTTAdvertisingId";

	public static Thread getIdThread(final Context context)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
					FTTDeviceManager.SetGAID(info.getId());
				}
				catch (Exception e)
				{
					Log.w(LOG_TAG, "No advertising id: " + e);
				}
			}
		});
		thread.start();
		return thread;
	}
}
