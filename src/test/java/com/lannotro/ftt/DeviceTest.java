/*
 * Checks FTTDeviceManager's device queries and actions against what Robolectric's shadows are made
 * to report. It covers battery, accounts, packages, power, audio, cutout, connectivity, display
 * sizes, time, device ids, toasts, vibration and an HTTP reachability check. Most state is set up
 * around launch, and each expected value is read back from the host source it came from.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lannotro.story.MainActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.TimeZone;

public class DeviceTest extends AppTestBase
{
	@Test
	public void deviceQueriesAnswerFromTheDevice()
	{
		// A sticky broadcast of level 45 out of 100, which the battery level is expected to give
		// as 0.45.
		context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(AccountManager.get(context())).addAccount(new Account("striker@example.com", "com.google"));
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.league";
		shadowOf(context().getPackageManager()).installPackage(other);
		// The installer name is read back below, and with it IsStoreVersion is expected to be
		// true.
		context().getPackageManager().setInstallerPackageName(context().getPackageName(), "com.android.vending");
		MainActivity activity = launch();
		// Power save and music state are set on the activity's own services, after launch.
		shadowOf(activity.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
		shadowOf(activity.getSystemService(AudioManager.class)).setIsMusicActive(true);
		// The host's window manager reports no cutout: the window is given one as a device's would be.
		ReflectionHelpers.setField(activity.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets", new WindowInsets.Builder()
				.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null)).build());

		assertEquals(Build.BRAND + " " + Build.MODEL, FTTDeviceManager.GetDeviceName());
		assertEquals(Build.VERSION.RELEASE, FTTDeviceManager.GetOS());
		assertEquals(Build.BOARD, FTTDeviceManager.GetBoard());
		// Language, country and currency follow the host's default en-US locale.
		assertEquals("en", FTTDeviceManager.GetLanguage());
		assertEquals("US", FTTDeviceManager.GetCountryCode());
		assertEquals("USD", FTTDeviceManager.GetCurrencyCode());
		assertEquals(0.45f, FTTDeviceManager.GetDeviceBatteryLevel(), 1e-6);
		assertEquals(activity.getResources().getDisplayMetrics().density, FTTDeviceManager.GetDeviceDisplayScale(), 0);
		assertTrue(FTTDeviceManager.GetAvailableMemory() >= 0);
		// The 80-pixel top cutout comes back in left, top, right, bottom order.
		assertArrayEquals(new int[] { 0, 80, 0, 0 }, FTTDeviceManager.GetSafeAreaInsets());
		assertEquals("com.android.vending", FTTDeviceManager.GetInstallerPackageName());
		assertTrue(FTTDeviceManager.IsStoreVersion());
		assertTrue(FTTDeviceManager.IsAppInstalled("com.example.league"));
		assertFalse(FTTDeviceManager.IsAppInstalled("com.example.cup"));
		assertEquals("striker@example.com", FTTDeviceManager.GetAccountUsername());
		assertTrue(FTTDeviceManager.GetPowerSaveMode());
		assertTrue(FTTDeviceManager.isMusicActive());
		assertTrue(FTTDeviceManager.GetCPUCores() >= 1);
		assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), FTTDeviceManager.GetDeviceID());
	}

	@Test
	public void connectivityCodes()
	{
		launch();
		ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
		// { type, subtype, connected or connecting (1) or disconnected (0), code }
		int[][] cases = {
			{ ConnectivityManager.TYPE_WIFI, 0, 1, 1 },
			{ ConnectivityManager.TYPE_ETHERNET, 0, 1, 2 },
			{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, 1, 4 },
			{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 1, 14 },
			{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_TD_SCDMA, 1, 21 },
			{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, 1, 3 },
			{ ConnectivityManager.TYPE_WIFI, 0, 0, 0 } };
		for (int[] c : cases)
		{
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, c[0], c[1], true,
					c[2] == 1 ? NetworkInfo.State.CONNECTING : NetworkInfo.State.DISCONNECTED));
			// The message names the type and subtype of a failing case. A connecting network
			// counts as connected, and a disconnected one gives 0.
			assertEquals(c[0] + "/" + c[1], c[3], FTTDeviceManager.GetInternetConnectivityType());
		}
		// No active network at all also gives 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, FTTDeviceManager.GetInternetConnectivityType());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void dpAndMillimetreConversions()
	{
		MainActivity activity = launch();
		// xxhdpi has density 3, so 10 dp is 30 px, and the expected 30.5 carries a further half
		// pixel.
		assertEquals(30.5f, FTTDeviceManager.ConversionDPtoPX(10), 1e-4);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		dm.widthPixels = 1080;
		dm.heightPixels = 1920;
		dm.xdpi = dm.ydpi = 400;
		dm.densityDpi = 400;
		// At 400 densityDpi, 1080 by 1920 pixels is 2.7 by 4.8 inches. The diagonal is about 5.51
		// inches, or 139.9 mm, truncated to 139.
		assertEquals(139, FTTDeviceManager.GetDeviceDiagonalSizeMM());
		dm.xdpi = dm.ydpi = 700;
		dm.densityDpi = 200;
		// xdpi rises to 700 while densityDpi falls to 200, and the answer grows to 279 (5.4 by 9.6
		// inches, about 279.8 mm). So densityDpi is the divisor, not xdpi.
		assertEquals(279, FTTDeviceManager.GetDeviceDiagonalSizeMM());
	}

	@Test
	public void monthsCountFromZeroAndTimezoneHoursTruncate()
	{
		launch();
		TimeZone saved = TimeZone.getDefault();
		try
		{
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			// Kolkata's +5:30 gives 5, so the half hour is dropped.
			assertEquals(5, FTTDeviceManager.GetTimezoneHourOffset());
			Calendar local = Calendar.getInstance();
			// Months are compared with Calendar.MONTH, so January is 0.
			assertEquals(local.get(Calendar.MONTH), FTTDeviceManager.GetLocalMonth());
			assertEquals(local.get(Calendar.YEAR), FTTDeviceManager.GetLocalYear());
			TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
			// St John's -3:30 gives -3, truncated toward zero rather than floored to -4.
			assertEquals(-3, FTTDeviceManager.GetTimezoneHourOffset());
		}
		finally
		{
			// Restored even on failure, so later tests do not run in a changed zone.
			TimeZone.setDefault(saved);
		}
		// The GMT fields are compared against a GMT calendar, whatever the default zone.
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		assertEquals(gmt.get(Calendar.MONTH), FTTDeviceManager.GetGMTMonth());
		assertEquals(gmt.get(Calendar.DAY_OF_MONTH), FTTDeviceManager.GetGMTDay());
		assertEquals(gmt.get(Calendar.YEAR), FTTDeviceManager.GetGMTYear());
	}

	@Test
	public void sharedAndroidIdFallsBackToTheTelephonyId()
	{
		MainActivity activity = launch();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The permission and a telephony device id give the fallback something to return.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

		// new String gives a separate instance, so this case passes only if the shared Android id
		// is matched by content, not by reference.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, new String("9774d56d682e549c"));
		FTTDeviceManager.SetActivity(activity);
		// With the shared id in place, the telephony id is returned instead.
		assertEquals("356938035643809", FTTDeviceManager.GetDeviceID());

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f7a3c9b2d4f60");
		FTTDeviceManager.SetActivity(activity);
		// A different Android id is returned unchanged.
		assertEquals("5e1f7a3c9b2d4f60", FTTDeviceManager.GetDeviceID());
	}

	@Test
	public void deviceActions() throws IOException
	{
		MainActivity activity = launch();
		app.windowFocusChanged(true);
		// With window focus, the toast appears once the main looper runs its posted work.
		FTTDeviceManager.SendToastMessage("Goal!", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Goal!", ShadowToast.getTextOfLatestToast());
		app.windowFocusChanged(false);
		FTTDeviceManager.SendToastMessage("Offside", 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Without focus the second toast is not shown, so the count stays at 1.
		assertEquals(1, ShadowToast.shownToastCount());

		FTTDeviceManager.Vibrate(200);
		assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		FTTDeviceManager.SetSustainedPerformanceMode(true);
		// The sustained performance flag is expected to stay clear in the window's private flags
		// on the host.
		assertEquals(0, activity.getWindow().getAttributes().privateFlags & WindowManager.LayoutParams.PRIVATE_FLAG_SUSTAINED_PERFORMANCE_MODE);

		// Port 0 lets the system pick a free loopback port. /ok answers 200 and every other path
		// answers 204, both with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 204, -1);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try
		{
			assertTrue(FTTDeviceManager.TestInternetConnectivity(base + "/ok"));
			// A 204 answer counts as no connectivity.
			assertFalse(FTTDeviceManager.TestInternetConnectivity(base + "/empty"));
		}
		finally
		{
			server.stop(0);
		}
		// Once the server has stopped the request cannot connect, and that is also expected to
		// give false.
		assertFalse(FTTDeviceManager.TestInternetConnectivity(base + "/ok"));
	}
}
