/*
 * Stand-in for QuickSDK (an outside sign-in and billing service): the account service. login answers with the account put in with setAccount (what a player would enter on the SDK's login screen), or fails when there is none; logout signs it out; setGameRoleInfo keeps the role.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {

	private static final User instance = new User();

	private UserInfo account;
	private GameRoleInfo gameRoleInfo;

	public static User getInstance() {
		return instance;
	}

	public void setAccount(UserInfo account) {
		this.account = account;
	}

	public void login(Activity activity) {
		if (account == null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed("没有账号", "");
		} else {
			QuickSDK.getInstance().getLoginNotifier().onSuccess(account);
		}
	}

	public void logout(Activity activity) {
		account = null;
		QuickSDK.getInstance().getLogoutNotifier().onSuccess();
	}

	public GameRoleInfo getGameRoleInfo() {
		return gameRoleInfo;
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreateRole) {
		this.gameRoleInfo = gameRoleInfo;
	}
}
