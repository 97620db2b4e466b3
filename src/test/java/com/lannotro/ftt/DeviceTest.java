package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lannotro.story.MainActivity;

import org.junit.Test;

public class DeviceTest extends AppTestBase
{
	@Test
	public void sharedAndroidIdFallsBackToTheTelephonyId()
	{
		MainActivity activity = launch();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, new String("9774d56d682e549c"));
		FTTDeviceManager.SetActivity(activity);
		assertEquals("356938035643809", FTTDeviceManager.GetDeviceID());

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f7a3c9b2d4f60");
		FTTDeviceManager.SetActivity(activity);
		assertEquals("5e1f7a3c9b2d4f60", FTTDeviceManager.GetDeviceID());
	}
}
