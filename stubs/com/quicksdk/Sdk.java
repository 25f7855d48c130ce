/*
 * Stand-in for QuickSDK (an outside sign-in and billing service): the SDK's entry point. Each call is kept in calls, in order; init keeps the product code in AppConfig and answers the InitNotifier, and exit answers the ExitNotifier.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

import com.quicksdk.utility.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class Sdk {

	private static final Sdk instance = new Sdk();

	public final List<String> calls = new ArrayList<String>();

	public static Sdk getInstance() {
		return instance;
	}

	/**
	 * Answers onSuccess at once and never onFailed, unlike QuickSDK, whose init can fail.
	 */
	public void init(Activity activity, String productCode, String productKey) {
		calls.add("init");
		AppConfig.getInstance().setProductCode(productCode);
		QuickSDK.getInstance().getInitNotifier().onSuccess();
	}

	public void exit(Activity activity) {
		calls.add("exit");
		QuickSDK.getInstance().getExitNotifier().onSuccess();
	}

	public void onCreate(Activity activity) {
		calls.add("onCreate");
	}

	public void onStart(Activity activity) {
		calls.add("onStart");
	}

	public void onRestart(Activity activity) {
		calls.add("onRestart");
	}

	public void onResume(Activity activity) {
		calls.add("onResume");
	}

	public void onPause(Activity activity) {
		calls.add("onPause");
	}

	public void onStop(Activity activity) {
		calls.add("onStop");
	}

	public void onDestroy(Activity activity) {
		calls.add("onDestroy");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult");
	}

	public void onNewIntent(Intent intent) {
		calls.add("onNewIntent");
	}
}
