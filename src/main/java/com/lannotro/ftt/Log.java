/*
 * Provides android.util.Log-style methods with empty bodies, so calls through this class produce
 * no output.
 */
package com.lannotro.ftt;

public class Log
{
	static final boolean LOG = false;

	public static void v(String tag, String string)
	{
	}

	public static void e(String tag, String string)
	{
	}

	public static void d(String tag, String string)
	{
	}

	public static void i(String tag, String string)
    {
    }

    public static void w(String tag, String string)
    {
    }

}
