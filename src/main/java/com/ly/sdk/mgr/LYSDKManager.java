/*
 * Sends the game script's calls to one SDK unit and turns the unit's results back into script
 * text. Every static entry point goes through getInstance().getSDKUnit(), so init has to run
 * first: until then the unit, activity and GL view are null, and the entry points, runOnUiThread
 * and nativeCallback all throw a NullPointerException. Results travel the other way when a unit
 * calls nativeCallback, which packs four fields into JSON and queues a script call on the GL
 * view's thread.
 */
package com.ly.sdk.mgr;

import android.app.Activity;
import android.util.Log;

import com.ly.sdk.unit.LYSDKUnit;
import com.ly.sdk.unit.LYSDKUnitQuick;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the game script and the SDK unit: the script calls the static methods, and hears back
 * through nativeCallback, which runs LYSDKManager.nativeCallback(result) in the script.
 */
public class LYSDKManager {

	private static final String TAG = "LYSDKManager";
	private static LYSDKManager instance = null;

	private Activity activity = null;
	private Cocos2dxGLSurfaceView glSurfaceView = null;
	private LYSDKUnit sdkUnit = null;

	public static LYSDKManager getInstance() {
		if (instance == null) {
			instance = new LYSDKManager();
		}
		return instance;
	}

	/**
	 * Each call builds a fresh LYSDKUnitQuick, so a second init drops the old unit together with
	 * its inited flag.
	 */
	public void init(Activity activity, Cocos2dxGLSurfaceView glSurfaceView) {
		this.activity = activity;
		this.glSurfaceView = glSurfaceView;
		this.sdkUnit = new LYSDKUnitQuick(activity);
	}

	public LYSDKUnit getSDKUnit() {
		return sdkUnit;
	}

	public void runOnUiThread(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	public void nativeCallback(String action, boolean success, int code, String msg) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("action", action);
			jsonObject.put("success", success);
			jsonObject.put("code", code);
			// Under org.json rules a null msg removes the key instead of storing null, so the
			// script then gets no msg field at all.
			jsonObject.put("msg", msg);
		} catch (JSONException e) {
			// A failed put is only printed; the callback still goes out with whatever keys were
			// put before it.
			e.printStackTrace();
		}
		// For action doLogin with code 0 this reads
		// LYSDKManager.nativeCallback({"action":"doLogin","success":true,"code":0,"msg":...});
		// toString escapes the quotes inside msg, so they cannot break the script.
		final String script = "LYSDKManager.nativeCallback(" + jsonObject.toString() + ")";
		Log.d(TAG, script);
		// The script is queued for the GL view's thread rather than run here, so nativeCallback
		// returns before the script runs.
		glSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	/* 以下由游戏脚本调用 */

	public static void doLogin(String loginString) {
		// This entry point and the ones after it hand the script's string to the current unit
		// untouched, with no parsing or checks.
		getInstance().getSDKUnit().doLogin(loginString);
	}

	public static void doLogout(String logoutString) {
		getInstance().getSDKUnit().doLogout(logoutString);
	}

	public static boolean isLogined(String loginString) {
		return getInstance().getSDKUnit().isLogined(loginString);
	}

	public static void doReport(String reportString) {
		getInstance().getSDKUnit().doReport(reportString);
	}

	public static void doPay(String payString) {
		getInstance().getSDKUnit().doPay(payString);
	}

	public static void doExit() {
		getInstance().getSDKUnit().doExit();
	}
}
