package com.lannotro.ftt;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * Keeps the system clipboard for native copy and paste.
 */
public class FTTClipboardMngr
{
	private static ClipboardManager mClipboard = null;

	public static void onStart(Context context)
	{
		mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
}
