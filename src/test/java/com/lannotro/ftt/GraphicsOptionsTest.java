/*
 * Checks FTTGraphicsOptions: saving and reloading user settings, clamping and version checks on
 * the stored file, when a change needs a reboot, and setup verification. Each option has a user
 * and an auto variant, and a user value of 0 resolves to the auto one.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import java.io.DataOutputStream;
import java.io.IOException;

public class GraphicsOptionsTest extends AppTestBase
{
	private static int user(int iSetting)
	{
		return FTTGraphicsOptions.GetGraphicsOption(iSetting, FTTGraphicsOptions.VARIANT_USER);
	}

	private static void store(int... values) throws IOException
	{
		// Writes the ints as big-endian four-byte values into the options file, then reloads them
		// with Initialize.
		try (DataOutputStream out = new DataOutputStream(context().openFileOutput(FTTGraphicsOptions.mFilename, Context.MODE_PRIVATE)))
		{
			for (int value : values)
				out.writeInt(value);
		}
		FTTGraphicsOptions.Initialize(context());
	}

	@Test
	public void appliedSettingsAreSavedLoadedAndDeleted()
	{
		launch();
		// After launch, value 1 of option 2 is available and value 3 is not.
		assertTrue(FTTGraphicsOptions.GetOptionAvailability(2, 1));
		assertFalse(FTTGraphicsOptions.GetOptionAvailability(2, 3));

		FTTGraphicsOptions.ApplySettings(FTTGraphicsOptions.FPS_SETTING_60FPS, 0, 0);
		// Clearing the map before Initialize shows that the value comes back from the saved file.
		FTTGraphicsOptions.settingHashmap.clear();
		FTTGraphicsOptions.Initialize(context());
		assertEquals(FTTGraphicsOptions.FPS_SETTING_60FPS, user(FTTGraphicsOptions.GRAPHICS_OPTION_FPS));

		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_QUALITY, FTTGraphicsOptions.VARIANT_AUTO, 3);
		// DeleteFile removes the file and resets the user FPS to 0, but the auto quality stays.
		FTTGraphicsOptions.DeleteFile();
		assertFalse(context().getFileStreamPath(FTTGraphicsOptions.mFilename).exists());
		assertEquals(0, user(FTTGraphicsOptions.GRAPHICS_OPTION_FPS));
		assertEquals(3, FTTGraphicsOptions.GetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_QUALITY, FTTGraphicsOptions.VARIANT_AUTO));
	}

	@Test
	public void storedValuesAreClampedAndAnUnknownVersionReadsAsAuto() throws IOException
	{
		// Out-of-range values are clamped: FPS 7 to 2, quality -1 to 0, API 9 to 3.
		store(FTTGraphicsOptions.FILE_VERSION, 7, -1, 9);
		assertEquals(2, user(FTTGraphicsOptions.GRAPHICS_OPTION_FPS));
		assertEquals(0, user(FTTGraphicsOptions.GRAPHICS_OPTION_QUALITY));
		assertEquals(3, user(FTTGraphicsOptions.GRAPHICS_OPTION_API));

		// A newer file version is not read, so all three user values stay 0.
		store(FTTGraphicsOptions.FILE_VERSION + 1, 1, 2, 1);
		assertEquals(0, user(FTTGraphicsOptions.GRAPHICS_OPTION_FPS) + user(FTTGraphicsOptions.GRAPHICS_OPTION_QUALITY)
				+ user(FTTGraphicsOptions.GRAPHICS_OPTION_API));

		// A file without the API value is not taken up, so FPS reads 0, not 1.
		store(FTTGraphicsOptions.FILE_VERSION, 1, 2);
		assertEquals(0, user(FTTGraphicsOptions.GRAPHICS_OPTION_FPS));
	}

	@Test
	public void rebootIsNeededOnlyWhenResolvedQualityOrApiChanges()
	{
		FTTGraphicsOptions.Initialize(context());
		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_QUALITY, FTTGraphicsOptions.VARIANT_AUTO, 3);
		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_API, FTTGraphicsOptions.VARIANT_AUTO, 3);

		// The arguments are the new FPS, quality and API, where 0 resolves to the auto 3. So (2,
		// 0, 0) changes only FPS, and (0, 3, 3) resolves to the current values.
		assertFalse(FTTGraphicsOptions.SettingsNeedReboot(2, 0, 0));
		assertFalse(FTTGraphicsOptions.SettingsNeedReboot(0, 3, 3));
		// Quality 2 or API 1 differs from the resolved 3, so a reboot is needed.
		assertTrue(FTTGraphicsOptions.SettingsNeedReboot(0, 2, 0));
		assertTrue(FTTGraphicsOptions.SettingsNeedReboot(0, 0, 1));

		FTTGraphicsOptions.SetGraphicsOption(FTTGraphicsOptions.GRAPHICS_OPTION_QUALITY, FTTGraphicsOptions.VARIANT_USER, 3);
		// The user quality is now 3 and a new 0 resolves to the auto 3, so the resolved quality
		// does not change.
		assertFalse(FTTGraphicsOptions.SettingsNeedReboot(0, 0, 0));
	}

	@Test
	public void setupIsVerifiedOnlyWithEveryEntry()
	{
		int[] aNumValues = { FTTGraphicsOptions.NUM_FPS_SETTING, FTTGraphicsOptions.NUM_QUALITY_SETTING, FTTGraphicsOptions.NUM_API_SETTING };
		for (int i = 0; i < FTTGraphicsOptions.GRAPHICS_OPTION_COUNT; i++)
		{
			for (int j = 0; j < aNumValues[i]; j++)
				FTTGraphicsOptions.SetOptionAvailability(i, j, j == 0);
			FTTGraphicsOptions.SetGraphicsOption(i, FTTGraphicsOptions.VARIANT_USER, 0);
		}
		// Availability for every value plus the user settings is not enough while the auto
		// settings are unset.
		assertFalse(FTTGraphicsOptions.VerifySetup());

		for (int i = 0; i < FTTGraphicsOptions.GRAPHICS_OPTION_COUNT; i++)
			FTTGraphicsOptions.SetGraphicsOption(i, FTTGraphicsOptions.VARIANT_AUTO, 0);
		assertTrue(FTTGraphicsOptions.VerifySetup());

		// The key is option | value << 16, so this removes option 2's value 3.
		FTTGraphicsOptions.availabilityHashmap.remove(2 | 3 << 16);
		assertFalse(FTTGraphicsOptions.VerifySetup());
	}
}
