/*
 * Stores the main activity passed to Initialise and offers static root checks; in the shown code
 * each check returns false, including those that delegate to findBinary and isPackageInstalled.
 */
package com.lannotro.ftt;

import android.content.Context;

public class FTTRootUtil
{
    /**
     * Set from FTTMainActivity.onCreate through Initialise.
     */
    private static FTTMainActivity mActivity;

    public static void Initialise(FTTMainActivity Activity)
    {
        mActivity = Activity;
    }

    public static boolean DeviceRooted()
    {
        return false;
    }

    private static boolean checkRootMethod1()
    {
        return false;
    }

    private static boolean checkRootMethod2()
    {
        return false;
    }

    private static boolean checkRootMethod3()
    {
        return false;
    }

    private static boolean checkRootMethod4()
    {
        return findBinary("su");
    }

    private static boolean findBinary(String binaryName)
    {
        return false;
    }

    private static boolean isPackageInstalled(String packageName, Context context)
    {
        return false;
    }

    public static boolean checkRootMethod5(Context context)
    {
        return isPackageInstalled("eu.chainfire.supersu", context);
    }
}
