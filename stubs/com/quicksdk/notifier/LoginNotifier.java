/*
 * Stand-in for QuickSDK (an outside sign-in and billing service): the notifier for the SDK's login screen.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
	void onSuccess(UserInfo userInfo);

	void onCancel();

	void onFailed(String message, String trace);
}
