/*
 * Checks FTTFileManager's listing, renaming and mask deletion against real files in the launched
 * activity's external files directory. Names are compared as sets because the order of a directory
 * listing is not fixed.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.TreeSet;

public class FilesTest extends AppTestBase
{
	private File dir;

	@Before
	public void launchApp()
	{
		// Runs after AppTestBase's @Before, so the engine record is cleared before launch.
		dir = launch().getExternalFilesDir(null);
	}

	private void files(String... names) throws IOException
	{
		for (String name : names)
		{
			new File(dir, name).createNewFile();
		}
	}

	private TreeSet<String> set(String... names)
	{
		return new TreeSet<>(Arrays.asList(names));
	}

	@Test
	public void engineListsRenamesAndDeletesItsFiles() throws IOException
	{
		files("a.dat", "b.txt", "save1.dat");

		assertEquals(2, FTTFileManager.GetFilesWithExtension(".dat"));
		// Indexes 0 and 1 are compared as a set, since their order is not asserted.
		assertEquals(set("a.dat", "save1.dat"), set(FTTFileManager.GetFileNameWithExtension(".dat", 0),
				FTTFileManager.GetFileNameWithExtension(".dat", 1)));
		FTTFileManager.RenameFile("b.txt", "c.txt");
		FTTFileManager.DeleteFilesWithMask("save*");

		assertEquals(set("a.dat", "c.txt"), set(dir.list()));
	}

	@Test
	public void masksDeleteExactlyTheFilesTheyName() throws IOException
	{
		String[] all = { "a.dat", "b.txt", "save1.dat", "oldsave1.dat", "a.dat.bak" };
		// Each row is a mask followed by the names it must leave. A * matches any run of
		// characters and the rest must match the whole name, so save* spares oldsave1.dat and
		// *.dat spares a.dat.bak.
		String[][] kept = {
			{ "save*", "a.dat", "b.txt", "oldsave1.dat", "a.dat.bak" },
			{ "save*.dat", "a.dat", "b.txt", "oldsave1.dat", "a.dat.bak" },
			{ "*.dat", "b.txt", "a.dat.bak" },
			{ "*save*", "a.dat", "b.txt", "a.dat.bak" },
			{ "a.dat", "b.txt", "save1.dat", "oldsave1.dat", "a.dat.bak" },
			{ "" },
			{ "*" } };
		for (String[] mask : kept)
		{
			files(all);
			FTTFileManager.DeleteFilesWithMask(mask[0]);
			assertEquals(mask[0], set(Arrays.copyOfRange(mask, 1, mask.length)), set(dir.list()));
			// An empty mask, like *, deletes every file, which empties the directory before the
			// next row.
			FTTFileManager.DeleteFilesWithMask("");
		}
	}

	@Test
	public void extensionIsASuffixAndRenameNeedsItsSource() throws IOException
	{
		files("a.dat", "bxdat", "data.txt");

		// The extension is a bare suffix, so dat also matches bxdat.
		assertEquals(2, FTTFileManager.GetFilesWithExtension("dat"));
		assertEquals(0, FTTFileManager.GetFilesWithExtension(".png"));
		// Renaming a missing file changes nothing, and no d.txt appears.
		FTTFileManager.RenameFile("missing.txt", "d.txt");
		FTTFileManager.RenameFile("data.txt", "a.dat.bak");

		assertEquals(set("a.dat", "a.dat.bak", "bxdat"), set(dir.list()));
	}
}
