/*
 * Manages files in the app's external files directory, falling back to the internal files
 * directory when external storage is unavailable. Initialise must supply the activity before any
 * other call. GetFilesWithExtension caches matching names in a static array, and
 * GetFileNameWithExtension indexes that cache, so the count call must come first and indexes must
 * stay below the count. DeleteFilesWithMask removes names matching a pattern in which '*' stands
 * for any run of characters.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.io.FilenameFilter;

public class FTTFileManager
{
    private static Activity mActivity = null;
    private static String[] listFiles;
    private static final String LOG_TAG = "FTTFileManager";

    public static void DeleteFilesWithMask(String sPattern)
    {
    	File sdCard = mActivity.getExternalFilesDir(null);
    	if (sdCard == null)
    	{
    		sdCard = mActivity.getFilesDir();
    	}
	
    	String [] aFileNames = sdCard.list();

    	String [] aMask = null;
    	if (sPattern != null)
    	{
    		// A limit of -1 keeps trailing empty pieces, so "*.sav" splits into ["", ".sav"] and
    		// "a*" into ["a", ""], preserving whether the pattern starts or ends with '*'.
    		aMask = sPattern.split("\\*", -1);
    	}
    	
    	for (int i = 0; i < aFileNames.length; i++)
    	{
    		boolean bMatched = true;
    		// An empty pattern skips every test, so every file in the directory is deleted.
    		if (sPattern.length() > 0)
    		{
    			// A pattern with no '*' splits into one piece and must equal the whole file name.
    			if (aMask.length != 1)
    			{
    				String sTest = aFileNames[i];
    				for (int j = 0; j < aMask.length; j++)
    				{
    					// Example: pattern "save*.dat" and name "save01.dat". Piece "save" is
    					// found at 0, as required, leaving "01.dat". The last piece ".dat" ends
    					// that remainder, so the file matches.
    					int iPos = j < aMask.length - 1 ? sTest.indexOf(aMask[j]) : sTest.endsWith(aMask[j]) ? sTest.length() - aMask[j].length() : -1;
    					// Pieces must occur in order, each searched after the previous match. The
    					// first piece must start the name unless the pattern begins with '*', and
    					// the last must end it unless the pattern ends with '*'.
    					if (iPos >= 0 && (j != 0 || sPattern.charAt(0) == '*' || iPos == 0))
    					{
    						sTest = sTest.substring((iPos + aMask[j].length()));
    					}
    					else
    					{
    						bMatched = false;
    						break;
    					}
    				}
    			}
    			else if (sPattern.equals(aFileNames[i])) 
    			{
    				bMatched = true;
    			}
    			else
    			{
    				bMatched = false;
    			}
    		}
    	
    	
    		if (bMatched)
    		{
    			File file = new File(sdCard, aFileNames[i]);
    			file.delete();
    		}
    	}
    }
	


    public static String GetFileNameWithExtension(String sExt, int iIndex)
    {
    	// sExt is not used; the result comes from the array filled by the last
    	// GetFilesWithExtension call.
    	return listFiles[iIndex];
    }

    
    
	public static int GetFilesWithExtension(String sExt) 
	{
		File sdCard = mActivity.getExternalFilesDir(null);
		if (sdCard == null)
		{
			sdCard = mActivity.getFilesDir();
		}
		GenericExtFilter filter = new GenericExtFilter(sExt);
		listFiles = sdCard.list(filter);
		return listFiles.length;
	}
    
    public static void Initialise(Activity activity) 
    {
        mActivity = activity;
    }

	public static void RenameFile(String sOldName, String sNewName)
	{
		Application mApplication = mActivity.getApplication();
       	
    	File sdCard = mApplication.getExternalFilesDir(null);
    	if (sdCard == null)
    	{
    		sdCard = mApplication.getFilesDir();
    	}
    	String base = sdCard.toString();
		// Nothing happens when the old file does not exist; an existing file at the new name is
		// left to renameTo.
		File oldFile = new File(base + "/" + sOldName);
        if (oldFile.exists())
        {
        	File newFile = new File(base + "/" + sNewName);
        	oldFile.renameTo(newFile);
    	}
	}	
	
	
	public static class GenericExtFilter implements FilenameFilter 
	{

		private String ext;

		public GenericExtFilter(String ext) 
		{
			this.ext = ext;
		}

		public boolean accept(File dir, String name) 
		{
			// A plain case-sensitive suffix test, so the extension is passed with its dot, e.g.
			// ".png".
			return (name.endsWith(ext));
		}
	}
	

}
