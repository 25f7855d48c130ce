/*
 * Stand-in for QuickSDK (an outside sign-in and billing service): the notifier for an account switch made in the SDK's own screens.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
	void onSuccess(UserInfo userInfo);

	void onFailed(String message, String trace);

	void onCancel();
}
