/*
 * Keeps the game's graphics choices (frame rate, quality and rendering API) in static maps keyed
 * by option and variant, plus a map recording which value of each option is available. Initialize
 * must run first: it stores the Context used by the file methods and the restart, and then
 * LoadFile reads the saved user choices. ApplySettings is the usual write path. It asks
 * SettingsNeedReboot whether the resolved quality or API would change, stores and saves the new
 * user values if any differ, and restarts the app when needed. For every option, 0 means AUTO, and
 * missing map entries read back as 0 or false.
 */
package com.lannotro.ftt;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class FTTGraphicsOptions
{
	protected static final String LOG_TAG = "FTTGraphicsOptions";

	/**
	 * VerifySetup and the aSettingNumValues table walk these indices from 0 up to
	 * GRAPHICS_OPTION_COUNT - 1, so a new option needs an index below the count and a matching
	 * entry in that table.
	 */
	public static final int GRAPHICS_OPTION_FPS = 0;
	public static final int GRAPHICS_OPTION_QUALITY = 1;
	public static final int GRAPHICS_OPTION_API = 2;
	public static final int GRAPHICS_OPTION_COUNT = 3;

	/**
	 * Every option's values start at AUTO = 0, so an absent map entry or a reset reads as AUTO;
	 * the NUM_ constants bound the clamping in LoadFile and the availability loop in VerifySetup.
	 */
	public static final int FPS_SETTING_AUTO = 0;
	public static final int FPS_SETTING_30FPS = 1;
	public static final int FPS_SETTING_60FPS = 2;
	public static final int NUM_FPS_SETTING = 3;

	public static final int QUALITY_SETTING_AUTO = 0;
	public static final int QUALITY_SETTING_FAST = 1;
	public static final int QUALITY_SETTING_BALANCED = 2;
	public static final int QUALITY_SETTING_HIGH = 3;
	public static final int QUALITY_SETTING_VHIGH = 4;
	public static final int NUM_QUALITY_SETTING = 5;

	public static final int API_SETTING_AUTO = 0;
	public static final int API_SETTING_GLES2 = 1;
	public static final int API_SETTING_GLES3 = 2;
	public static final int API_SETTING_VULKAN = 3;
	public static final int NUM_API_SETTING = 4;

	/**
	 * VARIANT_USER holds the player's choice, which may be AUTO; VARIANT_AUTO holds the concrete
	 * value that SettingsNeedReboot puts in place of an AUTO choice.
	 */
	public static final int VARIANT_USER = 0;
	public static final int VARIANT_AUTO = 1;
	public static final int VARIANT_COUNT = 2;

	/**
	 * Set only by Initialize. DeleteFile dereferences it unchecked, LoadFile and SaveFile catch
	 * the resulting exception, and RebootGame logs and returns.
	 */
	@SuppressLint("StaticFieldLeak")
	static Context mContext = null;
	static final String mFilename = "GraphicsOptions.bin";

	/**
	 * Written as the first int of the file; a file with any other version loads as all AUTO.
	 */
	static final int FILE_VERSION = 0;

	/**
	 * Maps MakeSettingKey keys to Integer values; with raw types, the casts in the getters are the
	 * only type check.
	 */
	static HashMap settingHashmap = new HashMap<>();
	/**
	 * Maps MakeAvailabilityKey keys to Boolean flags.
	 */
	static HashMap availabilityHashmap = new HashMap<>();

	/**
	 * Puts the option in the low 16 bits and the variant above them. For example, option 2 (API)
	 * with variant 1 (AUTO) gives 2 | 65536 = 65538.
	 */
	private static int MakeSettingKey( int i_iSetting, int i_iVariant )
	{
		return i_iSetting | ( i_iVariant << 16 );
	}

	private static int MakeAvailabilityKey( int i_iSetting, int i_iSettingValue )
	{
		// Same packing as MakeSettingKey, with a setting value in place of the variant. The key
		// lives in its own map, so it never clashes with setting keys.
		return i_iSetting | ( i_iSettingValue << 16 );
	}

	/**
	 * Resets only the user variant in memory to AUTO; VARIANT_AUTO entries and availability flags
	 * stay as they are.
	 */
	public static void DeleteFile()
	{
		mContext.deleteFile(mFilename);
		SetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER, FPS_SETTING_AUTO);
		SetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER, QUALITY_SETTING_AUTO);
		SetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER, API_SETTING_AUTO);
	}

	/**
	 * A missing entry returns 0, which is AUTO for every option.
	 */
	public static int GetGraphicsOption( int i_iSetting, int i_iVariant )
	{
		Object value = settingHashmap.get(MakeSettingKey(i_iSetting, i_iVariant));
		if(value == null)
			return 0;
		return ( int ) value;
	}

	/**
	 * A pair that was never set reports as unavailable.
	 */
	public static boolean GetOptionAvailability( int i_iSetting, int i_iSettingValue )
	{
		Object value = availabilityHashmap.get(MakeAvailabilityKey(i_iSetting, i_iSettingValue));
		if(value == null)
			return false;
		return ( boolean ) value;
	}

	public static void Initialize(Context i_Context)
	{
		mContext = i_Context;
		LoadFile();
	}

	/**
	 * The file holds four big-endian ints: version, FPS, quality and API. Each setting is clamped
	 * to its range, so a stored quality of 9 becomes min(9, 4) = 4, and -2 becomes 0.
	 */
	public static void LoadFile()
	{
		int iFPSSetting = 0;
		int iQualitySetting = 0;
		int iAPISetting = 0;
		try
		{
			FileInputStream fis = mContext.openFileInput(mFilename);
			if(fis != null)
			{
				DataInputStream dis = new DataInputStream(fis);
				int iVersion = dis.readInt();
				if(iVersion == FILE_VERSION)
				{
					iFPSSetting = dis.readInt();
					iFPSSetting = Math.max(0, Math.min(iFPSSetting, NUM_FPS_SETTING-1));
					iQualitySetting = dis.readInt();
					iQualitySetting = Math.max(0, Math.min(iQualitySetting, NUM_QUALITY_SETTING-1));
					iAPISetting = dis.readInt();
					iAPISetting = Math.max(0, Math.min(iAPISetting, NUM_API_SETTING-1));
					dis.close();
				}
			}
		}
		catch(Exception e)
		{
			// Any failure (no file, short file) discards values already read, so an error after
			// reading FPS still loads all AUTO.
			iFPSSetting = 0;
			iQualitySetting = 0;
			iAPISetting = 0;
		}
		// Runs on every path, so the user variant exists after a load even without a file, as
		// VerifySetup requires.
		SetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER, iFPSSetting);
		SetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER, iQualitySetting);
		SetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER, iAPISetting);
	}

	/**
	 * Schedules the app's launch intent 300 ms ahead with AlarmManager and then ends the process,
	 * so the app comes back in a fresh process. Every failure path only logs, and the app keeps
	 * running.
	 */
	public static void RebootGame()
	{
		Log.d(LOG_TAG, "RebootGame()");
		try
		{
			if(mContext != null)
			{
				PackageManager packageManager = mContext.getPackageManager();
				if( packageManager == null )
				{
					Log.d(LOG_TAG, "Was not able to restart application, PM null");
				}
				else
				{
					Intent mStartActivity = packageManager.getLaunchIntentForPackage(mContext.getPackageName());
					if( mStartActivity == null )
					{
						Log.d(LOG_TAG, "Was not able to restart application, mStartActivity null");
					}
					else
					{
						int mPendingIntentId = 123456;
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// FLAG_CANCEL_CURRENT drops any pending intent with the same request code,
						// so the alarm carries this intent.
						PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = ( AlarmManager ) mContext.getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, mPendingIntent);
						// Nothing after this runs on success, so callers must save first, as
						// ApplySettings does.
						System.exit(0);
					}
				}
			}
			else
				Log.d(LOG_TAG, "Was not able to restart application, Context null");
		}
		catch( Exception ex )
		{
			Log.d(LOG_TAG, "Was not able to restart application. Exception");
		}
	}

	/**
	 * Writes the same layout that LoadFile reads, without clamping; errors are only printed.
	 */
	public static void SaveFile()
	{
		int iFPSSetting = GetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER);
		int iQualitySetting = GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER);
		int iAPISetting = GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER);
		try
		{
			FileOutputStream fos = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
			if(fos != null)
			{
				DataOutputStream dos = new DataOutputStream(fos);
				dos.writeInt(FILE_VERSION);
				dos.writeInt(iFPSSetting);
				dos.writeInt(iQualitySetting);
				dos.writeInt(iAPISetting);
				dos.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void SetGraphicsOption( int i_iSetting, int i_iVariant, int i_iValue )
	{
		settingHashmap.put(MakeSettingKey(i_iSetting, i_iVariant), i_iValue);
	}

	public static void SetOptionAvailability( int i_iSetting, int i_iSettingValue, boolean i_bValue )
	{
		availabilityHashmap.put(MakeAvailabilityKey(i_iSetting, i_iSettingValue), i_bValue);
	}

	public static void ApplySettings( int i_iFPSSetting, int i_iQualitySetting, int i_iAPISetting )
	{
		// This must run before the new values are stored. SettingsNeedReboot compares against the
		// stored user values, which would equal the arguments afterwards and never call for a
		// restart.
		boolean bSettingsNeedReboot = SettingsNeedReboot(i_iFPSSetting, i_iQualitySetting, i_iAPISetting);
		if(i_iFPSSetting != GetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER) ||
		   i_iQualitySetting != GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER) ||
		   i_iAPISetting != GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER))
		{
			SetGraphicsOption(GRAPHICS_OPTION_FPS, VARIANT_USER, i_iFPSSetting);
			SetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER, i_iQualitySetting);
			SetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER, i_iAPISetting);
			// Saved before any restart, so the new choices survive the process exit.
			SaveFile();
		}
		if(bSettingsNeedReboot)
			RebootGame();
	}

	/**
	 * FPS is not compared, so a frame-rate change alone never restarts. AUTO on either side is
	 * first replaced by the VARIANT_AUTO value. For example, AUTO quality resolving to HIGH (3)
	 * and an explicit HIGH compare equal, so switching between them needs no restart.
	 */
	public static boolean SettingsNeedReboot( int i_iFPSSetting, int i_iQualitySetting, int i_iAPISetting )
	{
		boolean bSettingsNeedReboot = false;
		int iPreviousQualitySetting = GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_USER);
		int iPreviousAPISetting = GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_USER);

		if(i_iQualitySetting == QUALITY_SETTING_AUTO)
			i_iQualitySetting = GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_AUTO);
		if(i_iAPISetting == API_SETTING_AUTO)
			i_iAPISetting = GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_AUTO);
		if(iPreviousQualitySetting == QUALITY_SETTING_AUTO)
			iPreviousQualitySetting = GetGraphicsOption(GRAPHICS_OPTION_QUALITY, VARIANT_AUTO);
		if(iPreviousAPISetting == API_SETTING_AUTO)
			iPreviousAPISetting = GetGraphicsOption(GRAPHICS_OPTION_API, VARIANT_AUTO);

		if(i_iQualitySetting != iPreviousQualitySetting)
		{
			bSettingsNeedReboot = true;
		}
		else
		{
			if(i_iAPISetting != iPreviousAPISetting)
				bSettingsNeedReboot = true;
		}
		return bSettingsNeedReboot;
	}

	/**
	 * Returns true only when all 3 options have both variants set (6 keys) and every value of each
	 * option has an availability flag (3 + 5 + 4 = 12 keys). LoadFile sets only the user variant,
	 * so the rest must come through SetGraphicsOption and SetOptionAvailability.
	 */
	public static boolean VerifySetup()
	{
		for(int i = 0; i < GRAPHICS_OPTION_COUNT; ++i)
		{
			for(int j = 0; j < VARIANT_COUNT; ++j)
			{
				Object value = settingHashmap.get(MakeSettingKey(i, j));
				if(value == null)
				{
					return false;
				}
			}
		}
		// Indexed by option number, so its order must follow the GRAPHICS_OPTION constants.
		int[] aSettingNumValues = {NUM_FPS_SETTING, NUM_QUALITY_SETTING, NUM_API_SETTING};
		for(int i = 0; i < GRAPHICS_OPTION_COUNT; ++i)
		{
			for(int j = 0; j < aSettingNumValues[i]; ++j)
			{
				Object value = availabilityHashmap.get(MakeAvailabilityKey(i, j));
				if(value == null)
				{
					return false;
				}
			}
		}
		return true;
	}
}
