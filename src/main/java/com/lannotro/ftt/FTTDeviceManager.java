/*
 * Gives static access to device, locale, clock, network, power and display information, and holds
 * gamepad state that other code writes and reads back. SetActivity must run before any query that
 * uses mActivity, because it stores that activity, takes a battery snapshot and resolves the
 * device ID. Controller buttons form a bitmask: SetControllerButtons adds bits and
 * ClearControllerButtons removes them, and the axes are plain stored values.
 * TestInternetConnectivity runs an HTTP request on a pool thread and blocks its caller for up to
 * three seconds waiting for the answer.
 */
package com.lannotro.ftt;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public abstract class FTTDeviceManager
{	
	/**
	 * Set only by SetActivity. Most methods dereference it without a null check, so calling them
	 * first throws NullPointerException.
	 */
	public static Activity mActivity = null;
	public static String sGAID = null;
	public static String sDeviceID = null;
	
    /**
     * Sticky ACTION_BATTERY_CHANGED intent captured once in SetActivity. Battery readings
     * therefore reflect that moment and are not refreshed later.
     */
    public static Intent batteryStatus;
    
	/**
	 * Bitmask of currently held buttons; bits stay set until cleared explicitly.
	 */
	static int iControllerButtons = 0;
	static float fCtrollerAxisX = 0.f;
	static float fCtrollerAxisY = 0.f;

	static boolean bControllerConnected = false;

	/**
	 * Returns "" for null or empty input and otherwise upper-cases only the first character, e.g.
	 * "pixel 7" becomes "Pixel 7".
	 */
	private static String CapitalizeFirstCharacter(String s)
	{   
		if(s == null || s.length() == 0)
			return "";

		char first = s.charAt(0);
	    if (Character.isUpperCase(first))
	    	return s;
	    else
	    	return Character.toUpperCase(first) + s.substring(1);  
	}    

	/**
	 * Tests each input device's source bits for the gamepad and joystick classes. A match only
	 * writes a log entry; bControllerConnected is changed solely through SetControllerConnected.
	 */
	public static void CheckControllerConnected()
	{
		int[] deviceIds = InputDevice.getDeviceIds();
		
		for (int i = 0; i < deviceIds.length; i++) 
		{
			   InputDevice device = InputDevice.getDevice(deviceIds[i]);
			   // An ID returned by getDeviceIds may no longer resolve to a device by the time it
			   // is looked up.
			   if (device == null)
				   continue;
			   int sources = device.getSources();

			   // Verify that the device has gamepad buttons, control sticks, or both.
			   if ( (sources & InputDevice.SOURCE_GAMEPAD)
			    == InputDevice.SOURCE_GAMEPAD) {
				   Log.d("", "");
			   }
			   
			   if (((sources & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)) {
				   Log.d("", "");
			   }
		}
	
	}
	
	public static void ClearControllerButtons(int iButtonMask)
    {
		// Removes only the masked bits: held 0b0111 with mask 0b0010 leaves 0b0101.
		iControllerButtons&=~iButtonMask;		
    }
	
    /**
     * Multiplies the argument by the display density and adds 0.5 so that a later truncation
     * rounds to nearest; e.g. 10 at density 2.75 gives 27.5 + 0.5 = 28.0. The result is still a
     * float.
     */
    public static float ConversionDPtoPX(int iPX)
    {
    	float fPX=0.5f;
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	fPX+=iPX*metrics.density;
    	return fPX;
    }
	
	public static String GetAccountUsername()
	{
		// Uses the first account of type com.google and returns null when none is visible to the
		// app.
		AccountManager accManager = AccountManager.get(mActivity.getApplicationContext());
		Account[] accounts = accManager.getAccountsByType("com.google");
		Account account = accounts.length > 0 ? accounts[0] : null;

		if (account != null) 
		{
		    return account.name;
		} 
		
		return null;
	}	
	
    public static int GetAvailableMemory()
    {
    	// Measures free space on external storage, not RAM: available blocks times block size in
    	// bytes, divided by 2^20. E.g. 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes,
    	// which gives 7812 MB after truncation.
    	StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    	
    	long sdAvailSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    	long iFreeMem = sdAvailSize/1048576;//in mb
   		Log.d("MEM", "Free Memory: " + iFreeMem +"MB");
   		return (int) iFreeMem;
    }
	
	public static String GetBoard()
	{
		return android.os.Build.BOARD;
	}	
	
    public static int GetCPUCores() 
    {
    	// Accepts names that are "cpu" followed only by digits (cpu0, cpu7), so entries such as
    	// cpufreq or cpuidle are not counted.
    	class CpuFilter implements FileFilter 
    	{
	        @Override
	        public boolean accept(File pathname) 
	        {
		        //Check if filename is "cpu", followed by one or more digits
	            if(Pattern.matches("cpu[0-9]+", pathname.getName())) 
	            {
	            	return true;
	            }
	            return false;
	        }
    	}    	
        // listFiles returns null when the directory cannot be read; the resulting exception is
        // caught and 1 is reported.
        try 
	    {
		    //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
		    //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());
		    //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
		    //Default to return 1 core
		    return 1;
	    }
    }

	public static float GetControllerAxisX()
	{
		return fCtrollerAxisX;
	}
	public static float GetControllerAxisY()
	{
		return fCtrollerAxisY;
	}
	
	public static int GetControllerButtons()
	{
		return iControllerButtons;
	}
	
    public static boolean GetControllerConnected()
    {
    	return bControllerConnected;
    }
	
	public static String GetCountryCode()
	{
    	return GetLocale().getCountry();
	}
	
	public static String GetCurrencyCode()
	{
		Context context = mActivity.getApplicationContext();
        // Currency.getInstance throws when the locale has no country part (a plain "en", for
        // example), and that case returns null.
        Locale locale = context.getResources().getConfiguration().locale;
        String currencyCode = null;
        try
        {
        	Currency currency = Currency.getInstance(locale);
        	currencyCode = currency.getCurrencyCode();
        }catch (Exception e)
        {
        	currencyCode = null;
    		Log.d("FTT", "FTT CUR no Currency Instance" + locale.toString());        	
        }
        
        return currencyCode;
	}
	
	public static String GetDefaultLanguageISO3()
	{
    	// Returns Locale.toString(), e.g. "en_US", rather than a three-letter code.
    	return GetLocale().toString();        	
	}
	
	public static float GetDeviceBatteryLevel()
	{
	    // Reads the snapshot taken in SetActivity, e.g. 45/100 gives 0.45. If both extras are
	    // missing, -1/-1 gives 1.0.
	    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        
	    return (float) level / scale;
	}
	
    /**
     * Converts each pixel dimension to inches via DPI, then to millimetres (×25.4), and takes the
     * hypotenuse. Example: 1080×2340 at 420 dpi gives 65.31 mm by 141.51 mm, a diagonal of about
     * 155.9, returned as 155.
     */
    public static int GetDeviceDiagonalSizeMM()
    {
    	DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
		float widthMm;
		float heightMm;
		float diagSizeMm;

		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;
		int densityDpi = displayMetrics.densityDpi;

		float xDpi = displayMetrics.xdpi;
		float yDpi = displayMetrics.ydpi;        
		float averageDpi = 0.5F * (xDpi + yDpi); 

		// Use the reported x/y DPI unless it disagrees with densityDpi by more than a factor of 1.5
		if(averageDpi <= densityDpi * 1.5F && averageDpi * 1.5F >= densityDpi)
		{
			widthMm= (widthPixels / xDpi) * 25.4f;
			heightMm= (heightPixels / yDpi) * 25.4f;
		}
		else
		{       
			// Example of this branch: xdpi and ydpi of 160 with densityDpi 480 give 160 × 1.5 =
			// 240, which is below 480, so densityDpi is used for both axes.
			Log.d("FTT", "Big mismatch in DPI values (xDpi=" + xDpi + "yDpi=" + yDpi + "densityDpi=" + densityDpi
					+ ") Trusting densityDpi");
			widthMm= (widthPixels / (float)densityDpi) * 25.4f;
			heightMm= (heightPixels / (float)densityDpi) * 25.4f;
		}
		diagSizeMm = (float)java.lang.Math.sqrt((widthMm*widthMm) + (heightMm*heightMm));
    	
		// Truncated toward zero, not rounded.
		return (int) diagSizeMm;
    }

    public static float GetDeviceDisplayScale() 
    {
        return mActivity.getResources().getDisplayMetrics().density;
    }
	
    public static String GetDeviceID()
    {
    	return sDeviceID;
    }
    
    public static String GetDeviceInformationString() 
    {
    	return "Device ID: "+GetDeviceID()+                                                                                                                                                            
    	", Device Type: "+GetDeviceType()+                                                                                                                                                   
    	", OS: "+GetOS()+                                                                                                                                                                    
    	", Board: "+GetBoard()+                                                                                                                                                              
    	", Display: "+GetDisplay()+                                                                                                                                                          
    	", Hardware: "+GetHardware();
    }
    
	public static String GetDeviceName()
	{
		return Build.BRAND + " " + Build.MODEL;
	}

	/**
	 * Returns the model alone when it already starts with the maker's name (case-insensitive) or
	 * when maker plus model exceed 16 characters. Example: "samsung" + "SM-G991B" is 15
	 * characters, so the result is "Samsung SM-G991B".
	 */
	public static String GetDeviceNameForDisplay()
	{
		String make = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.toLowerCase().startsWith(make.toLowerCase()) || (make.length() + model.length()) > 16)
        	return CapitalizeFirstCharacter(model);
        else
        	return CapitalizeFirstCharacter(make)+" "+model;
	}
	
    public static String GetDeviceType() 
    {
    	return Build.MANUFACTURER+" "+Build.MODEL;
    }
    
    public static String GetDeviceTypeAndOS() 
    {
    	return GetDeviceType()+" "+Build.VERSION.RELEASE;
    }
    
	public static String GetDisplay()
	{
		return Build.DISPLAY;
	}
	
	public static long GetElapsedRealtime()
	{
		// Whole seconds since boot, counting time spent in deep sleep.
		return (SystemClock.elapsedRealtime()/1000);
	}
	
    public static String GetGAID()
    {
		return sGAID;
    }    
	
	/**
	 * Each GMT getter formats a fresh Date, so separate calls for hours and then minutes can
	 * straddle a boundary.
	 */
	public static int GetGMTDay()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return  Integer.parseInt(dateFormat.format(new Date()));
	}	
	
	public static int GetGMTHours()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return  Integer.parseInt(dateFormat.format(new Date()));
	}
	
	public static int GetGMTMinutes()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("mm");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return  Integer.parseInt(dateFormat.format(new Date()));
	}
	
	public static int GetGMTMonth()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Zero-based month, so January is 0, while the other fields keep their calendar values.
		return  Integer.parseInt(dateFormat.format(new Date()))-1;
	}
	
	public static int GetGMTSeconds()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return  Integer.parseInt(dateFormat.format(new Date()));
	}

	public static int GetGMTYear()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return  Integer.parseInt(dateFormat.format(new Date()));
	}
	
    public static String GetHardware()
    {
    	return Build.HARDWARE;
    }	

    public static String GetInstallerPackageName()
    {
    	// Returns null when no installer is recorded for this package, for example a sideloaded
    	// install.
    	return mActivity.getPackageManager().getInstallerPackageName(mActivity.getPackageName());
    }	
    
    public static int GetInternetConnectivity()
    {
		return 0;
    }    
    
    public static int GetInternetConnectivityType()
    {
    	// Returns this method's own code set: 0 disconnected, 1 Wi-Fi, 2 Ethernet, 3 other, and 4
    	// to 21 for mobile subtypes. These are not TelephonyManager's constant values, so each
    	// mapping must stay as written.
    	ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);  

    	NetworkInfo ni = cm.getActiveNetworkInfo();  
    	// A network that is still connecting counts as connected here.
    	if (ni != null && ni.isConnectedOrConnecting()) 
    	{  
    		if(ni.getType() ==  ConnectivityManager.TYPE_WIFI)
    		{
    			return 1;// WIFI
    		}

    		if(ni.getType() ==  ConnectivityManager.TYPE_ETHERNET)
    		{
    			return 2;// ETHERNET
    		}

    		//mobile, figure out what kind
    		switch(ni.getSubtype())
    		{
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return 4;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return 5;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return 6;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return 15;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return 10;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return 11;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return 9;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					return 7;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return 8;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					return 16;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return 18;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return 12;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return 14;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return 13;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return 17;
				case TelephonyManager.NETWORK_TYPE_GSM:
					return 19;
				case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
					return 21;
				case TelephonyManager.NETWORK_TYPE_IWLAN:
					return 20;
				default:
					return 3;// OTHER
    		}
    	}
    	else
    	{
			return 0;// DISCONNECTED
    	}
    }
    
	public static String GetLanguage()
	{
    	return GetLocale().getLanguage();
	}

	public static int GetLocalDay()
	{
		// The local getters use the device's default time zone; GetLocalMonth is zero-based like
		// GetGMTMonth.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
		return  Integer.parseInt(dateFormat.format(new Date()));
	}	
	
	public static int GetLocalHours()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
		return  Integer.parseInt(dateFormat.format(new Date()));
	}
	
	public static int GetLocalMinutes()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("mm");
		return  Integer.parseInt(dateFormat.format(new Date()));
	}
	
	public static int GetLocalMonth()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
		return  Integer.parseInt(dateFormat.format(new Date()))-1;
	}
	
	public static int GetLocalSeconds()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("ss");
		return  Integer.parseInt(dateFormat.format(new Date()));
	}

	public static int GetLocalYear()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		return  Integer.parseInt(dateFormat.format(new Date()));
	}	
	
	/**
	 * On API 24 and above it takes the first entry of the user's locale list; earlier versions
	 * expose only the single configuration locale.
	 */
	private static Locale GetLocale()
	{
		Context context = mActivity.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 24) 
        {
        	return context.getResources().getConfiguration().getLocales().get(0);
        } 
        else    
        {
        	return context.getResources().getConfiguration().locale;
        }  
    }

    public static String GetMake()
    {
    	return android.os.Build.MANUFACTURER;
    }
    
    public static String GetModel()
    {
    	return android.os.Build.MODEL;
    }

	
    public static String GetOS()
    {
		return Build.VERSION.RELEASE;
    }
    
    public static String GetPlatformVersion()
    {
        return Build.VERSION.SDK;
    }
    
    public static boolean GetPowerSaveMode()
    {
    	// Below Lollipop the platform has no power-save query, so false is reported.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    	{
    		PowerManager oPowerMan = (PowerManager)mActivity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
    		return oPowerMan.isPowerSaveMode();
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Returns {left, top, right, bottom} in pixels. All four are zero when below API 28, with no
     * activity, before the root view has window insets, or when the display has no cutout.
     */
    public static int[] GetSafeAreaInsets()
    {
		int[] insets = new int[4];
		
		// Check if we're running on an OS version where we can read safe area insets.
		// The four entries hold the left, top, right and bottom safe area insets
		if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 
		{
			Window window = mActivity.getWindow();

			if ((window != null) 
					&& (window.getDecorView() != null) 
					&& (window.getDecorView().getRootView() != null) 
					&& (window.getDecorView().getRootView().getRootWindowInsets() != null)) 
			{
				DisplayCutout cutout =
						window.getDecorView().getRootView().getRootWindowInsets().getDisplayCutout();
		    
				if (cutout != null) 
				{
					insets[0] = cutout.getSafeInsetLeft();
					insets[1] = cutout.getSafeInsetTop();
					insets[2] = cutout.getSafeInsetRight();
					insets[3] = cutout.getSafeInsetBottom();
				}
			}
		}
		return insets;
    }

    public static int GetTimezoneHourOffset()
	{
		TimeZone zone = TimeZone.getDefault();
		// getRawOffset ignores daylight saving, and integer division truncates toward zero:
		// UTC+5:30 (19,800,000 ms) gives 5, and UTC-3:30 gives -3.
		return zone.getRawOffset() / (60*60*1000);
	}
    
    public static boolean IsAppInstalled(String uri) 
    {
    	PackageManager pm = mActivity.getPackageManager();
    	boolean app_installed = false;
    	try
    	{
    		// The argument is used as a package name; an unknown name throws
    		// NameNotFoundException, which yields false.
    		PackageInfo info = pm.getPackageInfo(uri, 0);
    		app_installed = info != null;
    	}
    	catch (PackageManager.NameNotFoundException e)
    	{
    		app_installed = false;
    	}
    	return app_installed;
    }
    
    public static boolean IsStoreVersion() 
    {
    	try
    	{
    		// A non-empty installer name means true; any throwable, including a missing activity,
    		// yields false.
    		return !TextUtils.isEmpty(GetInstallerPackageName());
    	}
    	catch(Throwable ex)
    	{
    		return false;
    	}

    }
    
    public static boolean isMusicActive() 
    {
    	AudioManager am = (AudioManager) mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    	return am.isMusicActive();
    }	
    
    public static void SendToastMessage(final String sMessage, final int iLength)
    {
    	// The Thread object is used only as a Runnable: its run executes on the UI thread, and no
    	// new thread is started.
    	mActivity.runOnUiThread(new Thread(new Runnable() 
    	{
    		public void run() 
    		{
    			// These conditions are checked when the UI thread runs the task, so the toast is
    			// dropped if the activity has lost focus or is finishing by then.
    			if(mActivity != null && mActivity.hasWindowFocus() && !mActivity.isFinishing())
    			{
					Toast.makeText(mActivity, sMessage, iLength).show();
    			}
    		}
    	}));
    }
	
    /**
     * The order matters: mActivity must be stored first, because both the battery query and the
     * device-ID lookup go through it.
     */
    public static void SetActivity(Activity activity) 
    {
        mActivity = activity;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver does not subscribe to anything; it only returns the current
        // sticky battery intent.
        batteryStatus = mActivity.getApplicationContext().registerReceiver(null, ifilter);  
        
        String deviceID = Settings.Secure.getString(mActivity.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);        
        if ("9774d56d682e549c".equals(deviceID))//known shared ANDROID_ID value, fall back to the telephony device ID
        {
            TelephonyManager telephonyManager = ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE));
            String dID = telephonyManager.getDeviceId();
            // Both branches leave sDeviceID equal to dID, including when it is null.
            if(dID==null)
            {
            	sDeviceID = null;
            }
            else
            {
            	sDeviceID = dID;
            }            
        }
        else
        {
            sDeviceID = deviceID;
        }
        
        
    }
    
	public static void SetControllerAxisX(float fAxis)
	{
		fCtrollerAxisX = fAxis;
	}

	public static void SetControllerAxisY(float fAxis)
	{
		fCtrollerAxisY = fAxis;
	}
	
	public static void SetControllerButtons(int iButtonMask)
    {
		// ORs the bits in, so presses accumulate until ClearControllerButtons removes them.
		iControllerButtons|=iButtonMask;		
    }
	
    public static void SetControllerConnected(boolean bConnected)
    {
    	bControllerConnected = bConnected;
    }
    
    public static void SetGAID(String id)
    {
		sGAID = id;
    }
	
	public static void SetSustainedPerformanceMode(final boolean bEnable)
	{
		// Does nothing below API 24 or when the device reports no sustained-performance support;
		// the window change itself is posted to the UI thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
		    PowerManager powerManager = (PowerManager)mActivity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		    if (powerManager.isSustainedPerformanceModeSupported())
		    {
		        if(bEnable)
		        {
		        	mActivity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                       	mActivity.getWindow().setSustainedPerformanceMode(true);
	                    }
	                });
		        }
		        else
		        {
		        	mActivity.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                       	mActivity.getWindow().setSustainedPerformanceMode(false);
	                    }
	                });
		        }
		    }
		}
	}
	
    /**
     * Blocks the calling thread for up to 3000 ms. A timeout, an interruption or a failure inside
     * the task all return false. The task may keep running afterwards, since its own connect and
     * read timeouts are 5 s each.
     */
    public static boolean TestInternetConnectivity(final String uri) 
    {  
        TestInternetConnectivityTask mTask = new TestInternetConnectivityTask(); 
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri); 
        try 
        {
        	return mTask.get(3000, TimeUnit.MILLISECONDS); 
        } 
        catch(Exception e) 
        {
        }
        return false;
    }

    public static void Vibrate(int msec) 
    {
        Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(msec);
    }  
    
    
    /**
     * Only an HTTP 200 response counts as connected. A URL whose connection is not an
     * HttpURLConnection throws ClassCastException, which is not caught here and surfaces as a
     * failed get in TestInternetConnectivity.
     */
    private static class TestInternetConnectivityTask extends AsyncTask<String, Void, Boolean> 
    { 
        @Override 
        protected Boolean doInBackground(String... args) 
        { 
            try 
            { 
            	HttpURLConnection urlc = (HttpURLConnection) (new URL(args[0]).openConnection());
            	urlc.setRequestProperty("User-Agent", "ConnectionTest");
            	urlc.setRequestProperty("Connection", "close");
            	urlc.setConnectTimeout(5000);
            	urlc.setReadTimeout(5000);
					urlc.connect();
					boolean bResult = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
					urlc.disconnect();
					return bResult;
            } 
            catch (IOException e) 
            { 
               Log.e("FTT", "Exception occured while checking for Internet connection: ", e); 
               return false; 
            } 
        } 
    }     
}
