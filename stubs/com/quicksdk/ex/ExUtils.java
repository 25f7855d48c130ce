/*
 * Stand-in for QuickSDK (an outside sign-in and billing service): the error log helper.
 */
package com.quicksdk.ex;

import android.util.Log;

public class ExUtils {
	public static void printThrowableInfo(Throwable throwable) {
		Log.e("ExUtils", Log.getStackTraceString(throwable));
	}
}
