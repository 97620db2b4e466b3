/*
 * Stand-in for the Cocos2d-x reflection helper, which no registry serves: it reads a static field
 * and calls a method by reflection, and answers null when either fails.
 */
package com.cocos2dx.lib;

import android.util.Log;

import java.lang.reflect.Method;

public class Cocos2dxReflectionHelper
{
	private static final String TAG = "Cocos2dxReflectionHelper";

	public static Object getConstantValue(final Class<?> aClass, final String constantName)
	{
		try
		{
			return aClass.getDeclaredField(constantName).get(aClass);
		}
		catch (Exception e)
		{
			Log.e(TAG, "can not find " + constantName + " in " + aClass.getName());
		}
		return null;
	}

	public static Object invokeInstanceMethod(final Object instance, final String methodName,
			final Class<?>[] parameterTypes, final Object[] parameters)
	{
		try
		{
			Method method = instance.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(instance, parameters);
		}
		catch (Exception e)
		{
			Log.e(TAG, "can not invoke " + methodName + " on " + instance.getClass().getName());
		}
		return null;
	}
}
