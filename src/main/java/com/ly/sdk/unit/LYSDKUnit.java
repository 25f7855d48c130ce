/*
 * Stores the context passed to the constructor and an inited flag. The flag starts false and
 * changes only through setInited. Every operation is a no-op by default, so a call the unit does
 * not override sends nothing back to the script, and isLogined answers false.
 */
package com.ly.sdk.unit;

import android.content.Context;

/**
 * The base of an SDK unit: LYSDKManager hands each of the script's calls to the unit it created.
 * A unit overrides the calls its SDK answers.
 */
public abstract class LYSDKUnit {

	private Context sContext;
	private boolean inited = false;

	public LYSDKUnit(Context app) {
		this.sContext = app;
	}

	public Context getSContext() {
		return sContext;
	}

	public boolean isInited() {
		return inited;
	}

	public void setInited(boolean inited) {
		this.inited = inited;
	}

	/**
	 * Nothing here sets inited; a unit that wants the flag set has to call setInited itself.
	 */
	public void doInit(Context context, String initString) {
	}

	public void doLogin(String loginString) {
	}

	public void doLogout(String logoutString) {
	}

	public boolean isLogined(String loginString) {
		return false;
	}

	public void doReport(String reportString) {
	}

	public void doPay(String payString) {
	}

	public void doResume() {
	}

	public void doPause() {
	}

	public void doStop() {
	}

	public void doDestory() {
	}

	public void doExit() {
	}
}
