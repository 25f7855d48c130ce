/*
 * Checks and requests READ_PHONE_STATE through the static AppActivity.activity, which must already
 * be set. doPermission only starts the request, using AppActivity.reqPermission as the request
 * code, and returns at once.
 */
package com.valberio.fish;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The phone-state permission. The answer to doPermission arrives in
 * AppActivity.onRequestPermissionsResult.
 */
public class PermissionUtil {

	/** Set once the game script has asked for the permission. */
	public static boolean jsInitDone = false;

	/**
	 * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the permission it is
	 * given.
	 */
	public static int checkSelfPer(String permission) {
		return ContextCompat.checkSelfPermission(AppActivity.activity, permission);
	}

	public static void doPermission() {
		ActivityCompat.requestPermissions(AppActivity.activity,
				new String[] { Manifest.permission.READ_PHONE_STATE },
				AppActivity.reqPermission);
	}
}
